/*
 * Checks how the boot unpacks the shipped iso_base.zip into __iso3__ and applies iso updates
 * listed in the config. The first boot unpacks the asset and records the zip's md5 in a .unzipped
 * marker, and the Cocos asset URI then points at the unpacked tree. Later boots fetch the config
 * from a local server whose handler reads the conf field on each request. The download handler is
 * held on a latch until the prompt shows a "load:" line, which proves that progress is shown. A
 * last boot points at a file that is not served and expects "load fail!" while the boot still
 * finishes.
 */
package ex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.pool.App;
import air.pool.Boot;

import alib.DataIo;

import android.Manifest;
import android.text.Editable;
import android.text.TextWatcher;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class IsoTest {

    /**
     * Read by the /conf/a handler at request time, so assigning it before a boot changes what that
     * boot downloads.
     */
    String conf;
    /**
     * Volatile because the server thread awaits it while the test thread replaces it and counts it
     * down. Each call of bootWatchingPrompt makes a fresh latch.
     */
    volatile CountDownLatch progressShown;

    /**
     * Fills the asset config's empty isoUpdates list with one update holding a single type-1 file.
     * The handler at /iso/patch_n-1.zip shows that "patch_n-$NO.zip" is requested at that path.
     */
    static String isoUpdate(String fileName, String md5) {
        return Boot.assetConf().replace("\"isoUpdates\": []", "\"isoUpdates\": [{\"rumTimes\": 0, \"minAppVer\": 0.0, \"maxAppVer\": 0.0,"
                + " \"chans\": [\"myself\"], \"maxPreLoadMs\": 20000, \"downloadHost\": \"" + Boot.HOST + "\", \"files\": [{\"type\": 1,"
                + " \"fileName\": \"" + fileName + "\", \"url\": \"{DU}/iso/{FN}\", \"md5\": \"" + md5 + "\"}]}]");
    }

    /** Boots, and returns what the prompt line showed meanwhile. */
    StringBuilder bootWatchingPrompt() throws Exception {
        progressShown = new CountDownLatch(1);
        StringBuilder shown = new StringBuilder();
        // The watcher is added right after Boot.start returns, so it records prompt text set from
        // then on.
        Boot.start()._textPrompt.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                shown.append(s).append('\n');
                // A line starting with "load:" counts as progress and releases the held download.
                if (s.toString().startsWith("load:")) {
                    progressShown.countDown();
                }
            }
        });
        // peek leaves the started intent in place instead of consuming it.
        assertTrue(Boot.until(() -> shadowOf(App.ins()).peekNextStartedActivity() != null, 8000));
        return shown;
    }

    @Test
    public void isoAssetsUnpackOnceAndUpdatesDownloadWithProgress() throws Exception {
        File data = App.ins().getFilesDir();
        File iso = new File(data, "__iso3__");
        File lua = new File(iso, "src/main.lua");
        assertNotNull(Boot.boot(8000));
        assertTrue(lua.exists());
        // The marker holds the md5 of the zip it was unpacked from.
        assertEquals(DataIo.getHexMd5ByFile(new File(data, "__ver_ctrl__/1.0/iso_base.zip")),
                DataIo.fileToUtf8(new File(data, "__ver_ctrl__/1.0/iso_base.zip.unzipped")));
        assertEquals(iso.getAbsolutePath() + "/", Cocos2dxHelper.sAssetUri);
        // Edits main.lua so that any second unpack of the asset would overwrite "changed" and fail
        // the check below.
        DataIo.utf8ToFile("changed", lua);

        File patch = new File(App.ins().getCacheDir(), "patch.zip");
        DataIo.binToFile(UpdateTest.zip("src/patch.lua", "patched"), patch);
        conf = isoUpdate("patch_n-$NO.zip", DataIo.getHexMd5ByFile(patch));
        HttpServer server = Boot.serve("/conf/a", exchange -> Boot.reply(exchange, 200, GameServer.encode(conf).getBytes()));
        // The response waits up to 5 s for a "load:" line. If that wait times out, the file is
        // still sent and only the count check fails.
        server.createContext("/iso/patch_n-1.zip", exchange -> {
            try {
                progressShown.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
            Boot.reply(exchange, 200, DataIo.fileToBin(patch));
        });
        try {
            // the shipped asset is not unpacked again; the update is downloaded with progress, then unzipped
            StringBuilder shown = bootWatchingPrompt();
            // The prompt history is the failure message, so a failure shows what was displayed.
            assertEquals(shown.toString(), 0, progressShown.getCount());
            assertEquals("changed", DataIo.fileToUtf8(lua));
            assertEquals("patched", DataIo.fileToUtf8(new File(iso, "src/patch.lua")));

            // a failed download shows "load fail!" and the boot goes on (third run: location granted)
            shadowOf(App.ins()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
            // No context serves /iso/missing.zip, so the server answers 404 and the download
            // fails.
            conf = isoUpdate("missing.zip", "00");
            shown = bootWatchingPrompt();
            assertTrue(shown.toString(), shown.toString().contains("load fail!\n"));
        } finally {
            server.stop(0);
        }
    }
}
