/* Stand-in for the RootBeer root check: a small working replacement (the app reads a static isRoot
 * that the published library lacks); not the library's code. */
package com.scottyab.rootbeer;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class RootBeer {

    /** The result of the last check. */
    public static boolean isRoot;

    private static final String[] SU_PATHS = {
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su",
        "/system/sd/xbin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"
    };

    public RootBeer(Context context) {
    }

    /** Test-signed builds and an su binary count as root. */
    public boolean isRootedWithoutBusyBoxCheck() {
        // Only these two checks; the library runs many more.
        boolean rooted = Build.TAGS != null && Build.TAGS.contains("test-keys");
        for (String path : SU_PATHS) {
            rooted |= new File(path).exists();
        }
        isRoot = rooted;
        return rooted;
    }
}
