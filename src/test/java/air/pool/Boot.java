package air.pool;

import static org.robolectric.Shadows.shadowOf;

import alib.DataIo;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import ex.view.BootView;
import ex.view.MainViewCocos;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.Robolectric;

import server.GameServer;

/**
 * Test support: runs the boot as Android would, lets real threads and the main looper work, and
 * serves HTTP on the address the boot settings name (127.0.0.1:8630).
 */
public final class Boot {

    public static final String HOST = "http://127.0.0.1:8630";

    /** The BootView of the last boot. */
    public static BootView last;

    /** Lets real threads work while the main looper's clock moves on, until cond holds. */
    public static boolean until(BooleanSupplier cond, long realMs) throws InterruptedException {
        // realMs bounds real time only: 8000 allows about 400 rounds, moving the looper up to
        // about 40 s.
        long end = System.currentTimeMillis() + realMs;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return true;
    }

    /** Starts BootView as Android would; its posted work waits for the main looper. */
    public static BootView start() {
        // Cleared so lua() sees only this boot's calls.
        Cocos2dxLuaJavaBridge.calls.clear();
        // Cleared so boot() returns an activity started by this boot.
        shadowOf(App.ins()).clearNextStartedActivities();
        return last = Robolectric.buildActivity(BootView.class).setup().get();
    }

    /** Starts BootView and returns the next activity it starts (null after timeout). */
    public static Intent boot(long realMs) throws InterruptedException {
        start();
        Intent[] next = new Intent[1];
        // The array carries the found intent out of the lambda.
        until(() -> (next[0] = shadowOf(App.ins()).getNextStartedActivity()) != null, realMs);
        return next[0];
    }

    /** Boots and opens the game view as Android would. */
    public static MainViewCocos main() throws InterruptedException {
        Intent next = boot(8000);
        MainViewCocos main = Robolectric.buildActivity(MainViewCocos.class, next).setup().get();
        // Runs the work the new activity posted during setup.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The shipped config as JSON text. */
    public static String assetConf() {
        // The asset holds the config base64-encoded.
        return DataIo.decodeBase64(DataIo.assetToUtf8("app_conf.json"));
    }

    /** An HTTP server on 127.0.0.1:8630; stop it with stop(0). */
    public static HttpServer serve(String path, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create();
        for (int tries = 0; ; tries++) {
            try {
                // the port is released a moment after another test's server stops
                server.bind(new InetSocketAddress("127.0.0.1", 8630), 0);
                break;
            } catch (java.net.BindException e) {
                // 600 tries 100 ms apart wait about 60 s before the bind error is thrown.
                if (tries == 600) {
                    throw e;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException stop) {
                    // An interrupt ends the wait with the bind error.
                    throw e;
                }
            }
        }
        server.createContext(path, handler);
        server.start();
        return server;
    }

    /** Serves the config JSON, encoded, at the boot settings' remote URL A. */
    public static HttpServer serveConf(String json) throws IOException {
        byte[] body = GameServer.encode(json).getBytes();
        return serve("/conf/a", exchange -> reply(exchange, 200, body));
    }

    public static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        // HttpServer takes -1 as "no body"; 0 would mean a chunked body of unknown length.
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The last call into the game with that name, as "name(value)", or null. */
    public static String lua(String name) {
        // The list is locked while scanned; scanning from the end finds the latest call.
        synchronized (Cocos2dxLuaJavaBridge.calls) {
            for (int i = Cocos2dxLuaJavaBridge.calls.size() - 1; i >= 0; i--) {
                if (Cocos2dxLuaJavaBridge.calls.get(i).startsWith(name + "(")) {
                    return Cocos2dxLuaJavaBridge.calls.get(i);
                }
            }
        }
        return null;
    }
}
