/* Stand-in for the cocos2d-x engine's Cocos2dxActivity: a plain replacement so the app runs under
 * Robolectric; not the engine's code. It shows a solid game placeholder in mFrameLayout, runs the
 * "GL thread" work on the main looper and draws a frame every 16 ms while resumed. */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

public class Cocos2dxActivity extends Activity {

    /** The game library to load, set by the boot when a native library update is in place. */
    public static String cocos2dluaLoadUri;

    protected RelativeLayout mFrameLayout;

    private final Handler glHandler = new Handler(Looper.getMainLooper());
    private final Cocos2dxRenderer renderer = new Cocos2dxRenderer();
    private boolean paused = true;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            renderer.onDrawFrame(mFrameLayout);
            glHandler.postDelayed(this, 16);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrameLayout = new RelativeLayout(this);
        View game = new View(this);
        game.setBackgroundColor(Cocos2dxRenderer.GAME_COLOR);
        mFrameLayout.addView(game, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setContentView(mFrameLayout);
        System.out.println("[cocos] start lua=" + cocos2dluaLoadUri + " assets=" + Cocos2dxHelper.sAssetUri);
    }

    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }

    public void _pause() {
        paused = true;
        glHandler.removeCallbacks(frame);
    }

    public void _resume() {
        if (paused) {
            paused = false;
            glHandler.post(frame);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        _resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        _pause();
    }
}
