/*
 * Exercises the game activity's web views and back key through NativeBridge commands. Boot.lua
 * reports the last Lua call made under a given name, which is how each web result or exit is
 * observed. The first test checks the banner layout, closing the iframe with back, and the
 * two-press exit. The second test covers the external pages opened by 700, 800 and 1101, the
 * in-app LinkView opened by 1102, and the iframe commands 1103 and 1104. For each web view, a
 * back2 call on its MyWebView interface returns a value to Lua.
 */
package ex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.pool.App;
import air.pool.Boot;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import app.NativeBridge;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainViewTest {

    /**
     * Advances the main looper 300 ms instead of only running tasks already due, so work posted
     * with a short delay also runs.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * A full press needs both DOWN and UP events. The idle afterwards lets its effects and toasts
     * land.
     */
    static void back(MainViewCocos main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void bannerIframeAndBackKey() throws Exception {
        MainViewCocos main = Boot.main();
        View banner = App.ins().g.ad.getViewBy("banner");
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        // The banner is pinned to the bottom of the same layout that holds the iframe.
        assertEquals(RelativeLayout.TRUE, lp.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertSame(main.iframe.getParent(), banner.getParent());
        assertEquals(View.GONE, main.iframe.getVisibility());

        MyJavascriptInterfaceMain.inited = false;
        NativeBridge.dispatch(1103, Boot.HOST + "/page");
        idle();
        // Back while the iframe is open closes it and reports null to Lua instead of starting the
        // exit sequence.
        back(main);
        assertEquals(View.GONE, main.iframe.getVisibility());
        assertEquals("NativeBridgeCocosOnWebViewCall(null)", Boot.lua("NativeBridgeCocosOnWebViewCall"));

        // With no iframe open, the first back only shows a toast, and a second back calls
        // NativeBridgeCocosOnAppExit.
        back(main);
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertNull(Boot.lua("NativeBridgeCocosOnAppExit"));
        back(main);
        assertEquals("NativeBridgeCocosOnAppExit()", Boot.lua("NativeBridgeCocosOnAppExit"));
    }

    @Test
    public void pagesLinkViewAndIframe() throws Exception {
        MainViewCocos main = Boot.main();
        App app = App.ins();
        // 700 and 800 start activities whose URLs carry the cn and no query values, read here from
        // the app's shadow.
        NativeBridge.dispatch(700, "");
        idle();
        assertEquals(Boot.HOST + "/rate?cn=myself&no=1", shadowOf(app).getNextStartedActivity().getDataString());
        NativeBridge.dispatch(800, "");
        idle();
        assertEquals(Boot.HOST + "/app?cn=myself&no=1", shadowOf(app).getNextStartedActivity().getDataString());
        // 1101 hands the URL to another app through ACTION_VIEW, while 1102 opens it inside
        // LinkView.
        NativeBridge.dispatch(1101, Boot.HOST + "/news");
        idle();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Boot.HOST + "/news", web.getDataString());

        NativeBridge.dispatch(1102, Boot.HOST + "/link");
        idle();
        // The LinkView intent is taken from the main activity's shadow, since it is the main
        // activity that started it.
        LinkView link = Robolectric.buildActivity(LinkView.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(Boot.HOST + "/link", link.webView.getUrl());
        ((MyJavascriptInterfaceLink) shadowOf(link.webView).getJavascriptInterface("MyWebView")).back2("fromLink");
        // back2 finishes LinkView, and its argument reaches Lua after the main window regains
        // focus, which onWindowFocusChanged simulates.
        assertTrue(link.isFinishing());
        assertSame(main, app.currentActivity);
        main.onWindowFocusChanged(true);
        idle();
        assertEquals("NativeBridgeCocosOnWebViewCall(fromLink)", Boot.lua("NativeBridgeCocosOnWebViewCall"));

        NativeBridge.dispatch(1103, Boot.HOST + "/frame");
        idle();
        assertEquals(View.VISIBLE, main.iframe.getVisibility());
        assertEquals(Boot.HOST + "/frame", main.iframe.getUrl());
        NativeBridge.dispatch(1104, "say \"hi\"");
        idle();
        // 1104 loads a javascript: URL that calls OnWebViewCall with the text as a quoted string.
        // For example, say "hi" becomes "say \"hi\"".
        assertEquals("javascript:OnWebViewCall(\"say \\\"hi\\\"\");", main.iframe.getUrl());
        ((MyJavascriptInterfaceMain) shadowOf(main.iframe).getJavascriptInterface("MyWebView")).back2("fromFrame");
        idle();
        // back2 from the iframe hides it and forwards its argument to Lua.
        assertEquals(View.GONE, main.iframe.getVisibility());
        assertEquals("NativeBridgeCocosOnWebViewCall(fromFrame)", Boot.lua("NativeBridgeCocosOnWebViewCall"));
    }
}
