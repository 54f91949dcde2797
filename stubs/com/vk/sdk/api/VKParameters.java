/* Stand-in for the VK SDK class VKParameters: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.vk.sdk.api;

import java.util.HashMap;

/** The parameters of a VK request. */
public class VKParameters extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    /** Builds parameters from alternating keys and values. */
    public static VKParameters from(Object... keysAndValues) {
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("keys and values must come in pairs");
        }
        VKParameters parameters = new VKParameters();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            parameters.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return parameters;
    }
}
