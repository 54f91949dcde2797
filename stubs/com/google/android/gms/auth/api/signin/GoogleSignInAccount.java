/* Stand-in for the Google Play services class GoogleSignInAccount: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/** A signed-in Google account; never expires. Short method names are the ones the app calls. */
public class GoogleSignInAccount {

    private final String id;
    private final String email;
    private final String displayName;
    private final String givenName;
    private final String familyName;
    private final Uri photoUrl;

    public GoogleSignInAccount(String id, String email, String displayName, String givenName,
            String familyName, Uri photoUrl) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.givenName = givenName;
        this.familyName = familyName;
        this.photoUrl = photoUrl;
    }

    /** Is expired. */
    public boolean E() {
        return false;
    }

    /** Display name. */
    public String h() {
        return displayName;
    }

    /** Given name. */
    public String n() {
        return givenName;
    }

    /** Family name. */
    public String l() {
        return familyName;
    }

    /** Email. */
    public String i() {
        return email;
    }

    /** Id. */
    public String p() {
        return id;
    }

    /** Photo URL. */
    public Uri u() {
        return photoUrl;
    }
}
