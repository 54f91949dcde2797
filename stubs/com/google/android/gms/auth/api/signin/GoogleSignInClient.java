/* Stand-in for the Google Play services class GoogleSignInClient: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/** Opens the sign-in screen and signs out. */
public class GoogleSignInClient {

    static final String SIGN_IN_ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    GoogleSignInClient() {
    }

    /** The intent that opens the sign-in screen. */
    public Intent getSignInIntent() {
        return new Intent(SIGN_IN_ACTION);
    }

    /** Signs out: there is no last signed-in account afterwards. */
    public Task<Void> signOut() {
        // Done at once; the library's sign-out is asynchronous.
        GoogleSignIn.signOut();
        return Task.forResult(null);
    }
}
