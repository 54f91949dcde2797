/* Stand-in for the VK SDK class VKApi: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.vk.sdk.api;

import com.vk.sdk.api.methods.VKApiUsers;

/** Entry point to the VK API method groups. */
public final class VKApi {

    private VKApi() {
    }

    public static VKApiUsers users() {
        return new VKApiUsers();
    }
}
