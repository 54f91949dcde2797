/* Stand-in for AndroidX's FileProvider: a plain replacement (AndroidX is not served by the
 * reachable registries); not the library's code. It shares every file under the "root" path. */
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        // Unlike AndroidX, this reads no configured paths and never throws for a file outside
        // them.
        return new Uri.Builder().scheme("content").authority(authority)
                .path("/root" + file.getAbsolutePath()).build();
    }
}
