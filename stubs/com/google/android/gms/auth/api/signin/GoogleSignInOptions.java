/* Stand-in for the Google Play services class GoogleSignInOptions: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.google.android.gms.auth.api.signin;

/** What a sign-in asks for. */
public class GoogleSignInOptions {

    /** The default sign-in. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, false);

    private final boolean requestEmail;
    private final boolean requestId;

    private GoogleSignInOptions(boolean requestEmail, boolean requestId) {
        this.requestEmail = requestEmail;
        this.requestId = requestId;
    }

    public static class Builder {

        private boolean requestEmail;
        private boolean requestId;

        public Builder(GoogleSignInOptions options) {
            if (options != null) {
                requestEmail = options.requestEmail;
                requestId = options.requestId;
            }
        }

        public Builder requestEmail() {
            requestEmail = true;
            return this;
        }

        public Builder requestId() {
            requestId = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestEmail, requestId);
        }
    }
}
