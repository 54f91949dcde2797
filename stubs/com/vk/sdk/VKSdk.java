/* Stand-in for the VK SDK class VKSdk: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

import com.vk.sdk.api.VKError;

/**
 * VK login. The login screen is started for a result; its answer is the device account
 * when a test has set one and the screen returned RESULT_OK, otherwise a cancellation.
 */
public final class VKSdk {

    public static final int LOGIN_REQUEST_CODE = 282;

    static final String LOGIN_ACTION = "com.vk.sdk.LOGIN";

    private static VKAccessToken deviceAccount;

    private VKSdk() {
    }

    public static void login(Activity activity, String... scope) {
        // The scope is ignored here; the SDK asks the user for these permissions.
        activity.startActivityForResult(new Intent(LOGIN_ACTION), LOGIN_REQUEST_CODE);
    }

    /** Handles the login screen's result; false when the result is not the login's. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data,
            VKCallback<VKAccessToken> callback) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return false;
        }
        VKAccessToken account = deviceAccount;
        if (resultCode == Activity.RESULT_OK && account != null) {
            VKAccessToken.setCurrentToken(account);
            if (callback != null) {
                callback.onResult(account);
            }
        } else if (callback != null) {
            callback.onError(new VKError(VKError.VK_CANCELED));
        }
        return true;
    }

    public static void logout() {
        VKAccessToken.setCurrentToken(null);
    }

    /** Test hook: the VK account signed in on the device, or null for none. */
    public static void setDeviceAccount(VKAccessToken account) {
        deviceAccount = account;
    }

    /** Forgets the device account (between tests). */
    public static void reset() {
        deviceAccount = null;
    }
}
