/*
 * Drives NativeBridge.dispatch with numeric command codes and a string argument and checks each
 * effect on the Robolectric app. The tests cover echo and launch arguments, URL placeholder
 * filling, toasts, the system name and version line, and the keep-screen-on flag. They also cover
 * finishing the activity, analytics events, a shell command answered through a script callback,
 * snapshot and card sharing, copying a link, and a key-value store.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.pool.App;
import air.pool.Boot;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import ex.view.MainViewCocos;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NativeBridgeTest {

    /**
     * Separator joined between the fields of a multi-part argument.
     */
    static final String S = "```WXD&3LEE`";

    /**
     * Runs the main-looper tasks due within the next 300 ms, which here post toasts and start
     * share intents.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void basics() throws Exception {
        MainViewCocos main = Boot.main();
        assertEquals("test success:hi", NativeBridge.dispatch(3, "hi"));
        JSONObject argv = new JSONObject(NativeBridge.dispatch(4, ""));
        assertEquals("myself", argv.getString("chanName"));
        assertEquals(1, argv.getInt("appNo"));
        // $NO and $CN are replaced by appNo 1 and chanName myself, the launch arguments read just
        // above.
        assertEquals("http://h/1/myself", NativeBridge.dispatch(5, "http://h/$NO/$CN"));
        NativeBridge.dispatch(400, "hello");
        idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals("android", NativeBridge.dispatch(1000, "getSysName"));
        // The answer must be three dotted numbers joined by " | "; only the shape is checked.
        assertTrue(NativeBridge.dispatch(1500, "").matches("[\\d.]+ \\| [\\d.]+ \\| [\\d.]+"));
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        NativeBridge.dispatch(1501, "1");
        // Masking with the flag tests that one bit alone, so other window flags do not affect the
        // result.
        assertEquals(keepOn, main.getWindow().getAttributes().flags & keepOn);
        NativeBridge.dispatch(1501, "0");
        assertEquals(0, main.getWindow().getAttributes().flags & keepOn);
        NativeBridge.dispatch(900, "");
        assertTrue(main.isFinishing());
    }

    @Test
    public void statsReachAnalytics() throws Exception {
        Boot.main();
        // events is the list the analytics object records into; clearing it and comparing the last
        // six keeps earlier boot events out of the check.
        List<String> events = App.ins().g.mFirebaseAnalytics.events;
        events.clear();
        NativeBridge.dispatch(601, "lobby");
        NativeBridge.dispatch(602, "game" + S + "win" + S + "t1");
        NativeBridge.dispatch(603, "boom");
        // Four fields give an event with name, label and value; the expected strings list
        // parameter keys alphabetically, as in load {label=t2, name=map, value=250}.
        NativeBridge.dispatch(604, "load" + S + "map" + S + "t2" + S + "250");
        NativeBridge.dispatch(605, "pay" + S + "fail" + S + "t3" + S + "7");
        NativeBridge.dispatch(606, "u42");
        assertEquals(Arrays.asList("screen_view {screen_name=lobby}", "game {action=win, label=t1}",
                "app_exception {description=boom}", "load {label=t2, name=map, value=250}",
                "pay {action=fail, label=t3, value=7}", "user_id {id=u42}"),
                events.subList(events.size() - 6, events.size()));
    }

    @Test
    public void runCommand() throws Exception {
        Boot.main();
        NativeBridge.dispatch(1105, "echo hi there");
        // The command runs in the background, so the test polls up to 5000 ms for NativeOnRunCmd,
        // which carries the command and its output joined by the separator.
        assertTrue(Boot.until(() -> Boot.lua("NativeOnRunCmd") != null, 5000));
        assertEquals("NativeOnRunCmd(echo hi there" + S + "hi there)", Boot.lua("NativeOnRunCmd"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareCardsAndLink() throws Exception {
        MainViewCocos main = Boot.main();
        App app = App.ins();
        NativeBridge.dispatch(1201, "");
        idle();
        // Only cache files named snapshot_ count, so a length of 1 means the command wrote exactly
        // one shot.
        File[] shots = app.g.PATH_CACHE.listFiles((dir, name) -> name.startsWith("snapshot_"));
        assertEquals(1, shots.length);
        assertTrue(shots[0].length() > 0);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals("content", view.getScheme());
        // The content URI's path ends with the file's absolute path, which ties the viewer intent
        // to the saved snapshot.
        assertTrue(view.getData().getPath().endsWith(shots[0].getAbsolutePath()));

        NativeBridge.dispatch(1202, "");
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link joins Boot.HOST with the channel and app number checked in basics.
        assertEquals(Boot.HOST + "/app?cn=myself&no=1", clip.getPrimaryClip().getItemAt(0).getText());

        // 1301 returns the card file path at once; the file's content and its view intent are
        // checked only after idling.
        String card = NativeBridge.dispatch(1301, "");
        idle();
        assertTrue(new File(card).length() > 0);
        assertTrue(shadowOf(main).getNextStartedActivity().getData().getPath().endsWith(card));
    }

    @Test
    public void keyValueStore() throws Exception {
        Boot.main();
        NativeBridge.dispatch(1401, "name" + S + "Ann");
        assertEquals("Ann", NativeBridge.dispatch(1402, "name"));
        // An unknown key answers an empty string, not null.
        assertEquals("", NativeBridge.dispatch(1402, "nobody"));
    }
}
