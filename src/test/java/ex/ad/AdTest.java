package ex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.pool.App;
import air.pool.Boot;

import alib.DataIo;
import alib.Envir;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import app.NativeBridge;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import ex.view.BootView;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class AdTest {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsRewardBannerAndSwitchesAdsOff() throws Exception {
        Boot.main();
        // an interstitial plays through and lets the next ad show
        assertEquals("1", NativeBridge.dispatch(501, "launch"));
        idle();
        // Drops the bridge calls from the launch ad, so the next checks see only later ones.
        Cocos2dxLuaJavaBridge.calls.clear();
        // loaded: shown and played through, the reward reaches the game under the alias
        assertEquals("1", NativeBridge.dispatch(501, "reward"));
        idle();
        assertEquals("NativeBridgeCocosOnRewardAd({\"name\":\"reward\",\"value\":1})", Boot.lua("NativeBridgeCocosOnRewardAd"));
        // closed before the reward: -1; asked again while it reloads: "0" and value 0; then loaded
        assertEquals("1", NativeBridge.dispatch(501, "video"));
        ((RewardedVideoAd) App.ins().g.ad.getUnit("video").get("ins")).closeBeforeReward();
        // From here on the list holds only what follows the early close.
        Cocos2dxLuaJavaBridge.calls.clear();
        assertEquals("0", NativeBridge.dispatch(501, "reward"));
        idle();
        // Order counts: the close's -1, then the refused request's 0, then the loaded callback of
        // the reloaded unit.
        assertEquals("[NativeBridgeCocosOnRewardAd({\"name\":\"video\",\"value\":-1}), "
                + "NativeBridgeCocosOnRewardAd({\"name\":\"reward\",\"value\":0}), "
                + "NativeBridgeCocosOnLoadedAd(ca-app-pub-0000000000000000/0000000004)]", Cocos2dxLuaJavaBridge.calls.toString());
        // Once reloaded, the alias shows again.
        assertEquals("1", NativeBridge.dispatch(501, "reward"));
        idle();
        // banner shown, then hidden by 502
        View banner = App.ins().g.ad.getViewBy("banner");
        assertEquals("1", NativeBridge.dispatch(501, "banner"));
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        NativeBridge.dispatch(502, "banner");
        idle();
        assertEquals(View.GONE, banner.getVisibility());
        // ad-free from now on, also on the next boot (a run that would load the launch ad)
        NativeBridge.dispatch(503, "1");
        assertTrue(App.ins().g.isAd0);
        assertNotNull(Boot.boot(8000));
        assertTrue(App.ins().g.isAd0);
        assertEquals("launch", App.ins().g.launchAdName);
        // The launch unit is not loaded on an ad-free boot.
        assertNull(App.ins().g.ad.getUnit("launch").get("load"));
    }

    @Test
    public void loadedLaunchAdEntersEarlyAndRandZeroIsRefused() throws Exception {
        App.ins().getSharedPreferences("boot", 0).edit().putInt("runTimes", 1).commit();
        // a config cached by an earlier run, with a unit switched off
        String conf = Boot.assetConf().replace("\"reward\": \"video\"",
                "\"reward\": \"video\", \"off\": {\"type\": 3, \"rand\": 0.0, \"ids\": [\"x\"]}");
        // Put where the boot reads its cached config, under this app version's folder, encoded the
        // way the server's reply is.
        DataIo.utf8ToFile(GameServer.encode(conf), new File(App.ins().getFilesDir(), "__ver_ctrl__/" + Envir.getAppVer() + "/app_conf.json"));
        BootView boot = Robolectric.buildActivity(BootView.class).setup().get();
        long[] at = new long[1];
        Intent[] next = new Intent[1];
        Boot.until(() -> {
            // from the end of the ISO step the boot waits for the launch ad
            if (at[0] == 0 && boot._textStep.getText().toString().startsWith("●●●●")) {
                at[0] = SystemClock.uptimeMillis();
            }
            // Keeps the started intent, so the game view can be built from it.
            return (next[0] = shadowOf(App.ins()).getNextStartedActivity()) != null;
        }, 8000);
        assertNotNull(next[0]);
        assertNotNull(App.ins().g.ad.getUnit("off"));
        assertTrue(App.ins().g.ad.getLoaded("launch"));
        // The launch ad was already loaded, so the boot enters the game less than 3000 ms after
        // the ISO step ends.
        assertTrue(SystemClock.uptimeMillis() - at[0] < 3000);
        Robolectric.buildActivity(ex.view.MainViewCocos.class, next[0]).setup();
        idle();
        Cocos2dxLuaJavaBridge.calls.clear();
        // A unit with rand 0.0 is created, but a show request returns an empty string and sends
        // nothing to the game.
        assertEquals("", NativeBridge.dispatch(501, "off"));
        idle();
        assertNull(Boot.lua("NativeBridgeCocosOnRewardAd"));
    }
}
