/*
 * Checks the boot's update steps against a local server, with the test swapping the config between
 * boots. App updates of types 2, 8 and 4 go through answerPrompt, which starts a boot, waits for a
 * new alert dialog and clicks one of its buttons. The native library test watches the boot's error
 * line and the static load URI of Cocos2dxActivity. The boots in each test run in sequence on
 * shared app storage, so the APK downloaded by one boot is what the next boot offers to install.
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

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Read by the /conf/a handler at request time, so each boot gets the config assigned last.
     */
    String conf;
    /** The library download waits until the test watches the boot's error line. */
    CountDownLatch watching = new CountDownLatch(1);

    /**
     * Serves three paths: the config, an APK read from target/update.apk (which must exist before
     * the test runs), and a library zip held back until watching is released or 5 s pass.
     */
    HttpServer server() throws Exception {
        HttpServer server = Boot.serve("/conf/a", exchange -> Boot.reply(exchange, 200, GameServer.encode(conf).getBytes()));
        server.createContext("/apk/", exchange -> Boot.reply(exchange, 200, Files.readAllBytes(new File("target/update.apk").toPath())));
        server.createContext("/so/", exchange -> {
            try {
                watching.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
            Boot.reply(exchange, 200, zip("libgame_1.so", "elf"));
        });
        return server;
    }

    /**
     * Builds one zip entry in memory. Closing the stream in try-with-resources writes the zip's
     * directory before the bytes are returned.
     */
    static byte[] zip(String name, String text) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes());
        }
        return bytes.toByteArray();
    }

    /**
     * Rewrites the first update slot with type 2 and appVer 1.0 to the given type and version.
     * replaceFirst takes a regex, so \\s* accepts any spacing. Every empty md5 in the config is
     * filled, because String.replace changes all matches.
     */
    static String appUpdate(int type, String appVer, String md5) {
        return Boot.assetConf().replaceFirst("\"type\": 2,\\s*\"appVer\": 1.0", "\"type\": " + type + ", \"appVer\": " + appVer)
                .replace("\"md5\": \"\"", "\"md5\": \"" + md5 + "\"");
    }

    /** Boots until the update prompt shows, and answers it. */
    static String answerPrompt(int button) throws Exception {
        // Kept so the wait below ends only on a new dialog, not on one left over from an earlier
        // boot.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Boot.start();
        assertTrue(Boot.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 5000));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(prompt).getMessage().toString();
        // The looper is drained after the click so the button's action, such as starting an
        // intent, is done before the caller checks.
        prompt.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    @Test
    public void appUpdatePromptAndItsActions() throws Exception {
        HttpServer server = server();
        try {
            // type 2: the browser opens the slot's URL with its variables filled
            conf = appUpdate(2, "9.5", "");
            String message = answerPrompt(AlertDialog.BUTTON_POSITIVE);
            // The message shows the version with two decimals, so 9.5 appears as 9.50.
            assertTrue(message.contains(Language.id(6)) && message.contains(Language.id(7)) && message.contains("9.50"));
            Intent open = shadowOf(App.ins()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals(Boot.HOST + "/download?cn=myself&no=1", open.getDataString());
            // After the browser opens, the prompt line shows Language string 9.
            assertEquals(Language.id(9), Boot.last._textPrompt.getText().toString());

            // type 8 refused: the boot stops
            conf = appUpdate(8, "9.5", "");
            answerPrompt(AlertDialog.BUTTON_NEGATIVE);
            assertEquals(Language.id(9), Boot.last._textPrompt.getText().toString());
            // A null next activity shows that this boot started nothing after the refusal.
            assertNull(shadowOf(App.ins()).getNextStartedActivity());

            // This is the third boot in the test, so location is granted to keep the location
            // prompt from holding it.
            shadowOf(App.ins()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
            // type 4: the APK is downloaded and checked while the boot goes on ...
            File apk = new File(App.ins().getCacheDir(), "app_update.apk");
            String md5 = DataIo.getHexMd5ByFile(new File("target/update.apk"));
            // The config carries the upper-case form of the md5, while DataIo.getHexMd5ByFile
            // gives lower case, and the cached APK is still expected to match.
            conf = appUpdate(4, "9.5", md5.toUpperCase());
            assertNotNull(Boot.boot(8000));
            // The boot starts the game before the download ends, so the test polls up to 5 s for
            // the cached file's md5.
            assertTrue(Boot.until(() -> md5.equals(DataIo.getHexMd5ByFile(apk)), 5000));
            // ... and on the next boot the newer APK there is offered for install
            assertTrue(answerPrompt(AlertDialog.BUTTON_POSITIVE).contains(Language.id(16)));
            // The install intent has the APK MIME type and a content URI whose path ends with the
            // cached file's absolute path.
            Intent install = shadowOf(App.ins()).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("content", install.getData().getScheme());
            assertTrue(install.getData().getPath().endsWith(apk.getAbsolutePath()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void nativeLibraryUpdateForTheDeviceAbi() throws Exception {
        // Static, so it is cleared first. Otherwise a value from an earlier test could mask a
        // failed load.
        Cocos2dxActivity.cocos2dluaLoadUri = null;
        // The soUpdate map is keyed by the lower-cased first ABI the device reports, so the entry
        // matches whichever ABI Robolectric presents.
        String abi = Build.SUPPORTED_ABIS[0].toLowerCase();
        // %s takes the md5. The error text below shows that $CN in fileName becomes myself.
        String so = "\"soUpdate\": {\"" + abi + "\": {\"maxAppVer\": 9.0, \"fileName\": \"so_$CN.zip\", \"loadName\": \"libgame_$NO.so\","
                + " \"downloadUrl\": \"" + Boot.HOST + "/so/{fileName}\", \"md5\": \"%s\"}}";
        HttpServer server = server();
        try {
            // a wrong md5: the error shows and the boot goes on without the library
            conf = Boot.assetConf().replace("\"soUpdate\": {}", String.format(so, "0123"));
            // Boot.start returns first, and the server holds the zip until watching is released,
            // so the error text is set only after the watcher is attached.
            Boot.start();
            StringBuilder errors = new StringBuilder();
            Boot.last._textError.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                public void afterTextChanged(Editable s) { errors.append(s).append('\n'); }
            });
            watching.countDown();
            assertTrue(Boot.until(() -> shadowOf(App.ins()).peekNextStartedActivity() != null, 8000));
            assertTrue(errors.toString(), errors.toString().startsWith("Error md5 code of file:so_myself.zip\n"));
            assertNull(Cocos2dxActivity.cocos2dluaLoadUri);

            File zip = new File(App.ins().getCacheDir(), "so.zip");
            DataIo.binToFile(zip("libgame_1.so", "elf"), zip);
            // watching was already released during the first boot, so this download is served at
            // once.
            conf = Boot.assetConf().replace("\"soUpdate\": {}", String.format(so, DataIo.getHexMd5ByFile(zip)));
            assertNotNull(Boot.boot(8000));
            // With a matching md5, the zip is unpacked under __so__ and the load URI points at the
            // extracted library.
            File lib = new File(App.ins().getFilesDir(), "__so__/libgame_1.so");
            assertEquals("elf", DataIo.fileToUtf8(lib));
            assertEquals(lib.getAbsolutePath(), Cocos2dxActivity.cocos2dluaLoadUri);
        } finally {
            server.stop(0);
        }
    }
}
