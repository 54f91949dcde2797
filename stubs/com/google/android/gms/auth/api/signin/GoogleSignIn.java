/* Stand-in for the Google Play services class GoogleSignIn: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Google sign-in. The sign-in screen is not rebuilt: its result is the device account
 * when a test has set one, otherwise a cancellation (status 12501).
 */
public final class GoogleSignIn {

    private static final int SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount deviceAccount;
    private static GoogleSignInAccount lastSignedIn;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        // The options are ignored here; the library's sign-in asks for what they request.
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedIn;
    }

    /** The result of the sign-in screen. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = deviceAccount;
        if (account != null && data != null) {
            lastSignedIn = account;
            return Task.forResult(account);
        }
        return Task.forFailure(new ApiException(SIGN_IN_CANCELLED));
    }

    static void signOut() {
        lastSignedIn = null;
    }

    /** Test hook: the Google account signed in on the device, or null for none. */
    public static void setDeviceAccount(GoogleSignInAccount account) {
        deviceAccount = account;
    }

    /** Forgets the device account and the last signed-in account (between tests). */
    public static void reset() {
        deviceAccount = null;
        lastSignedIn = null;
    }
}
