/* Stand-in for the VK SDK class VKApiUsers: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.vk.sdk.api.methods;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

/** The "users" method group. */
public class VKApiUsers {

    public VKRequest get(VKParameters parameters) {
        return new VKRequest("users.get", parameters);
    }
}
