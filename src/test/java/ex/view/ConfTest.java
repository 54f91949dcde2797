/*
 * Checks which of three config sources a boot takes: a remote copy from a local HTTP server, the
 * cached copy under __ver_ctrl__/1.0, and the shipped asset. withVersion stamps each copy with a
 * versionName and a mark in its rate path, so rateUrl tells which copy won. The boots in the first
 * test run in order on shared app storage. The remote copy is cached, a remote copy of another
 * version is ignored, an older cache gives way to the asset, and a newer cache wins. The second
 * test covers a slow remote body that is cut off by the time limit.
 */
package ex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.pool.App;
import air.pool.Boot;

import alib.DataIo;
import alib.Language;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ConfTest {

    static String rateUrl() {
        return (String) App.ins().g.conf.get("rateUrl");
    }

    /**
     * Sets versionName and puts mark in place of the rate path. For example, mark "old" turns a
     * URL containing /rate? into one containing /old?. The asset itself keeps /rate?.
     */
    static String withVersion(String json, String version, String mark) {
        return json.replace("\"versionName\": \"2\"", "\"versionName\": \"" + version + "\"").replace("/rate?", "/" + mark + "?");
    }

    @Test
    public void remoteConfigIsCachedAndLaterBootsTakeTheNewerCopy() throws Exception {
        String asset = Boot.assetConf();
        HttpServer server = Boot.serveConf(withVersion(asset, "2", "remote"));
        Boot.boot(8000);
        server.stop(0);
        assertTrue(rateUrl().contains("/remote?"));
        File cache = new File(App.ins().getFilesDir(), "__ver_ctrl__/1.0/app_conf.json");
        // The cache file holds the Base64 text that GameServer.encode wrote, so it is decoded
        // before the JSON is parsed.
        assertEquals("2", ((java.util.HashMap) DataIo.jsonStrToObj(DataIo.decodeBase64(DataIo.fileToUtf8(cache)))).get("versionName"));

        // a remote config of another version than the settings' confVer is not taken
        server = Boot.serveConf(withVersion(asset, "3", "other"));
        assertNotNull(Boot.boot(8000));
        server.stop(0);
        // Still /remote?, so the boot used the copy cached by the first boot and not the version-3
        // copy.
        assertTrue(rateUrl().contains("/remote?"));

        // no server: a cached copy older than the asset gives way to it; from the third run on the
        // location prompt comes first
        DataIo.utf8ToFile(GameServer.encode(withVersion(asset, "1", "old")), cache);
        // Null, because this boot stops at the location prompt instead of starting the game until
        // the prompt is answered.
        assertNull(Boot.boot(5000));
        assertTrue(rateUrl().contains("/rate?"));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Language.id(17), shadowOf(prompt).getMessage().toString());
        // Even the negative button leads on to the system permission request, which is checked
        // next.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(Boot.last).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is delivered by hand with request code 1024, and the game activity then
        // starts.
        Boot.last.onRequestPermissionsResult(1024, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent next = shadowOf(App.ins()).getNextStartedActivity();
        assertEquals(MainViewCocos.class.getName(), next.getComponent().getClassName());

        // a newer cached copy wins
        shadowOf(App.ins()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // With location already granted, this boot is not held by the prompt. versionName 5 beats
        // the asset's 2, so the cached /newer? URL is used.
        DataIo.utf8ToFile(GameServer.encode(withVersion(asset, "5", "newer")), cache);
        assertNotNull(Boot.boot(5000));
        assertTrue(rateUrl().contains("/newer?"));
    }

    @Test
    public void remoteConfigOfUnknownLengthCutByTheTimeLimitIsNotTaken() throws Exception {
        HttpServer server = Boot.serve("/conf/a", exchange -> {
            // A length of 0 makes HttpServer send a chunked body, so the client cannot know the
            // size in advance.
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            try {
                // Ten bytes sent 300 ms apart take about 3000 ms, which is longer than the 1800 ms
                // limit passed below.
                for (int i = 0; i < 10; i++) {
                    out.write('x');
                    out.flush();
                    Thread.sleep(300);
                }
            } catch (InterruptedException e) {
            }
            out.close();
        });
        // Each byte arrives well within the 900 ms timeouts, so only the 1800 ms total limit can
        // make this read give null.
        try {
            // the boot's timeouts and time limit for a remote config
            assertNull(DataIo.urlToBin(Boot.HOST + "/conf/a", false, 900, 900, 1800));
        } finally {
            server.stop(0);
        }
    }
}
