/* Stand-in for the cocos2d-x engine's Cocos2dxRenderer: a plain replacement so the app runs under
 * Robolectric; not the engine's code. The next drawn frame answers a pending snapshot with a
 * picture of the game view (the placeholder colour). */
package org.cocos2dx.lib;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;

public class Cocos2dxRenderer {

    static final int GAME_COLOR = 0xFF1B3A5C;

    public static boolean isSkipRender = false;

    public static SnapshotCallback snapshot;

    public interface SnapshotCallback {
        void onComplete(Bitmap bitmap);
    }

    void onDrawFrame(View view) {
        SnapshotCallback callback = snapshot;
        if (isSkipRender || callback == null) {
            return;
        }
        snapshot = null;
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        int width = view.getWidth() > 0 ? view.getWidth() : dm.widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight() : dm.heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(GAME_COLOR);
        callback.onComplete(bitmap);
    }
}
