package ex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import air.pool.App;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootTest {

    @Test
    public void bootReadsAssetConfigAndOpensGameView() throws Exception {
        BootView boot = Robolectric.buildActivity(BootView.class).setup().get();
        App app = (App) RuntimeEnvironment.getApplication();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("MainViewCocos was not started", next);
        assertEquals(MainViewCocos.class.getName(), next.getComponent().getClassName());
        assertEquals("2", app.g.conf.get("versionName"));

        MainViewCocos main = Robolectric.buildActivity(MainViewCocos.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View banner = app.g.ad.getViewBy("banner");
        assertNotNull(main.iframe.getParent());
        assertSame(main.iframe.getParent(), banner.getParent());
        assertEquals(View.GONE, main.iframe.getVisibility());
    }
}
