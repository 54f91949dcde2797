/*
 * Drives the voice commands of NativeBridge.dispatch under Robolectric and checks their effect
 * through Android's media shadows. The recorder helper reads AudioRecordManager's private recorder
 * field by reflection, so each step can see whether a recording is live, with null meaning none.
 * The first test records, stops, cancels and plays back in that order, because playback reuses the
 * file the first recording left. The second test denies the microphone and expects the
 * Language.id(17) toast and no recorder.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import air.pool.App;
import air.pool.Boot;

import alib.AudioRecordManager;
import alib.Language;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Looper;

import ex.view.MainViewCocos;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    /**
     * Joins the fields of a 1801 request, which are the file name, the output format and the
     * maximum duration.
     */
    static final String SEP = "```WXD&3LEE`";

    static ShadowMediaRecorder recorder() throws Exception {
        Field f = AudioRecordManager.class.getDeclaredField("recorder");
        f.setAccessible(true);
        // The singleton's private field is read by name, so this helper breaks if that field is
        // renamed. Shadow.extract then exposes the settings the recorder was given.
        MediaRecorder r = (MediaRecorder) f.get(AudioRecordManager.ins());
        return r == null ? null : Shadow.extract(r);
    }

    @Test
    public void recordsStopsCancelsAndPlays() throws Exception {
        Boot.main();
        shadowOf(App.ins()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        File data = App.ins().getFilesDir();
        NativeBridge.dispatch(1801, "a.aac" + SEP + MediaRecorder.OutputFormat.AAC_ADTS + SEP + "5000");
        // Draining the main looper runs any work the command posted before the recorder is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowMediaRecorder rec = recorder();
        assertEquals(new File(data, "a.aac").getPath(), rec.getOutputPath());
        assertEquals(MediaRecorder.OutputFormat.AAC_ADTS, rec.getOutputFormat());
        assertEquals(5000, rec.getMaxDuration());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, rec.getState());
        // While recording, 1804 answers "0". Then 1802 stops the recording, returns the absolute
        // path and leaves the field null.
        assertEquals("0", NativeBridge.dispatch(1804, ""));
        assertEquals(new File(data, "a.aac").getAbsolutePath(), NativeBridge.dispatch(1802, ""));
        assertNull(recorder());

        // The output format may also be given as a plain number string.
        NativeBridge.dispatch(1801, "b.aac" + SEP + "2" + SEP + "3000");
        shadowOf(Looper.getMainLooper()).idle();
        // 1803 cancels the recording. The recorder is cleared, b.aac is not left on disk, and a
        // later 1802 returns an empty string.
        NativeBridge.dispatch(1803, "");
        assertNull(recorder());
        assertFalse(new File(data, "b.aac").exists());
        assertEquals("", NativeBridge.dispatch(1802, ""));

        String path = new File(data, "a.aac").getAbsolutePath();
        // Robolectric's media player only prepares sources that have registered MediaInfo. The
        // 1234 ms duration set here is what 1805 returns as text.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1234, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Captures the shadow of the player that 1805 creates, so its state can be checked after
        // 1805 and 1806.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = shadow);
        assertEquals("1234", NativeBridge.dispatch(1805, path));
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        NativeBridge.dispatch(1806, "");
        assertEquals(ShadowMediaPlayer.State.STOPPED, player[0].getState());
    }

    @Test
    public void deniedMicrophoneShowsString17() throws Exception {
        MainViewCocos main = Boot.main();
        shadowOf(App.ins()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        NativeBridge.dispatch(1801, "c.aac" + SEP + "2" + SEP + "3000");
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        // Robolectric only records the request, so the denial is delivered by hand with the
        // request's own code and permissions.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, asked,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(Language.id(17), ShadowToast.getTextOfLatestToast());
        assertNull(recorder());
    }
}
