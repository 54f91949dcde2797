/* Stand-in for the VK SDK class VKResponse: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.vk.sdk.api;

import org.json.JSONObject;

/** The answer to a VK request. */
public class VKResponse {

    public JSONObject json;

    public VKResponse(JSONObject json) {
        this.json = json;
    }
}
