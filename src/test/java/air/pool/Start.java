package air.pool;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.NativeBridge;

import ex.view.BootView;
import ex.view.MainViewCocos;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric as Android would, then plays the Lua game's side of the bridge:
 * each line of standard input is an act number and its arguments (separated by spaces, or by "|"
 * when the line has one), passed to NativeBridge.dispatch. Ends at the end of input. Graphics are
 * drawn for real, so the share cards (1201, 1301) have their size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    static void runLooper() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(BootView.class).setup();
        Intent next = null;
        while (next == null) {
            runLooper();
            next = shadowOf(App.ins()).getNextStartedActivity();
        }
        Robolectric.buildActivity(MainViewCocos.class, next).setup();
        runLooper();
        System.out.println("> the game view is up: type an act and its arguments, e.g. 1401 name Ann");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            String[] parts = line.split("\\s+", 2);
            String rest = parts.length > 1 ? parts[1] : "";
            String[] argv = rest.contains("|") ? rest.split("\\s*\\|\\s*") : rest.split("\\s+");
            String answer;
            try {
                answer = NativeBridge.dispatch(Integer.parseInt(parts[0]), String.join("```WXD&3LEE`", argv));
            } catch (RuntimeException e) {
                answer = "error: " + e;
            }
            System.out.println("< " + answer);
            runLooper();
        }
    }
}
