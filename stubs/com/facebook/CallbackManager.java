/* Stand-in for the Facebook SDK interface CallbackManager: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.facebook;

import android.content.Intent;

/** Receives activity results for the SDK; the stand-in login never answers through them. */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        private Factory() {
        }

        /** Returns a manager that handles no activity result. */
        public static CallbackManager create() {
            // Always false; the SDK's manager routes login results to registered callbacks.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
