/* Stand-in for the Facebook SDK class LoginManager: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Facebook login. The login screen is not rebuilt: the user signs in with the device
 * account when a test has set one, otherwise cancels. The answer is posted on the main looper.
 */
public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private static AccessToken deviceAccount;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * The manager is ignored here; the SDK delivers the login result through it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final AccessToken account = deviceAccount;
        final FacebookCallback<LoginResult> target = callback;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (account != null) {
                AccessToken.setCurrentAccessToken(account);
                if (target != null) {
                    target.onSuccess(new LoginResult(account));
                }
            } else if (target != null) {
                target.onCancel();
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** Test hook: the Facebook account signed in on the device, or null for none. */
    public static void setDeviceAccount(AccessToken account) {
        deviceAccount = account;
    }

    /** Forgets the device account (between tests). */
    public static void reset() {
        deviceAccount = null;
    }
}
