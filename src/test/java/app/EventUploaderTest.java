/*
 * Runs a local /receipt server that refuses the first POST with 500 and accepts later ones with
 * 201. It saves one event through EventUploader and checks that it is posted with sys=1. After the
 * refusal the event stays in the "__S__" preferences, and it is posted again once the delay has
 * passed, leaving the queue empty.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.pool.App;
import air.pool.Boot;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventUploaderTest {

    @Test
    public void savedEventIsPostedAgainAfterTheConfigDelayUntilAccepted() throws Exception {
        // a new process has no upload running (another test's may have been cut off)
        Field uploading = EventUploader.class.getDeclaredField("uploading");
        uploading.setAccessible(true);
        uploading.set(null, false);

        List<String> posts = Collections.synchronizedList(new ArrayList<String>());
        HttpServer server = Boot.serve("/receipt", exchange -> {
            posts.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " " + new String(exchange.getRequestBody().readAllBytes()));
            // The first request gets 500 and every later one 201, so one retry is enough to empty
            // the queue.
            Boot.reply(exchange, posts.size() == 1 ? 500 : 201, new byte[0]);
        });
        try {
            Boot.boot(8000);
            SharedPreferences queue = App.ins().getSharedPreferences("__S__", Context.MODE_PRIVATE);
            EventUploader.save("{\"order\":\"A1\"}");
            assertTrue(Boot.until(() -> posts.size() == 1, 5000));
            assertEquals("POST sys=1 {\"order\":\"A1\"}", posts.get(0));

            // refused: kept, and sent again after the config's 30 s
            Thread.sleep(300);
            // Advancing 29 s, just short of the 30 s delay, must not cause a second post; the
            // sleeps around it give the background sender time to act.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
            Thread.sleep(300);
            assertEquals(1, posts.size());
            assertEquals(1, queue.getAll().size());
            assertTrue(Boot.until(() -> posts.size() == 2 && queue.getAll().isEmpty(), 5000));
        } finally {
            server.stop(0);
        }
    }
}
