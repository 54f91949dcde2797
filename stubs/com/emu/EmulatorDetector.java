/* Stand-in for an emulator detector library: a small working replacement; not the library's code.
 * It tells an emulator by the build's fingerprint, model, hardware and product. */
package com.emu;

import android.content.Context;
import android.os.Build;

public class EmulatorDetector {

    public interface OnEmulatorDetectorListener {
        void onResult(boolean isEmulator);
    }

    public static EmulatorDetector with(Context context) {
        return new EmulatorDetector();
    }

    /** The listener may be null. */
    public void detect(OnEmulatorDetectorListener listener) {
        boolean emulator = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk");
        if (listener != null) {
            listener.onResult(emulator);
        }
    }
}
