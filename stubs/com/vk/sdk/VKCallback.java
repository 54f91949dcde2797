/* Stand-in for the VK SDK interface VKCallback: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.vk.sdk;

import com.vk.sdk.api.VKError;

/** The answer to a VK operation. */
public interface VKCallback<RESULT> {

    void onResult(RESULT result);

    void onError(VKError error);
}
