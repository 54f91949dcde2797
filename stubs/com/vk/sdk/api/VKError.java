/* Stand-in for the VK SDK class VKError: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.vk.sdk.api;

/** A VK error code. */
public class VKError {

    public static final int VK_CANCELED = -102;

    public int errorCode;

    public VKError(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "VKError{errorCode=" + errorCode + "}";
    }
}
