/* Stand-in for AndroidX's ActivityCompat: a plain replacement (AndroidX is not served by the
 * reachable registries); not the library's code. */
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Calls the platform directly, with no API-level branch as in AndroidX.
        activity.requestPermissions(permissions, requestCode);
    }
}
