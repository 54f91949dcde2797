/*
 * Boots the app from the shipped asset config and builds the game activity from the intent the
 * boot started. The versionName check confirms that the asset config was read. After the main
 * looper is drained, the banner must share the iframe's parent and the iframe must start hidden.
 */
package ex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import air.pool.App;
import air.pool.Boot;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootTest {

    @Test
    public void bootReadsAssetConfigAndOpensGameView() throws Exception {
        Intent next = Boot.boot(8000);
        App app = App.ins();
        assertNotNull("MainViewCocos was not started", next);
        assertEquals(MainViewCocos.class.getName(), next.getComponent().getClassName());
        assertEquals("2", app.g.conf.get("versionName"));

        MainViewCocos main = Robolectric.buildActivity(MainViewCocos.class, next).setup().get();
        // Runs work posted during setup before the banner's parent is compared.
        shadowOf(Looper.getMainLooper()).idle();
        View banner = app.g.ad.getViewBy("banner");
        assertNotNull(main.iframe.getParent());
        assertSame(main.iframe.getParent(), banner.getParent());
        assertEquals(View.GONE, main.iframe.getVisibility());
    }
}
