/*
 * Boots the app, then fires the alarms that boot schedules, found by their repeat interval, and
 * checks the notification each one posts. The reminder timer posts text built from language
 * strings 3 and 4. The update timer fetches the config from a local HTTP server and announces a
 * raised appVer. Last, a deleted timer is started again and its alarm is looked up.
 */
package alib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.pool.App;
import air.pool.Boot;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {

    /**
     * Returns the first scheduled alarm whose repeat interval equals intervalMs, or null when none
     * matches; the interval is how the test tells the boot timers apart.
     */
    static ScheduledAlarm alarm(List<ScheduledAlarm> alarms, long intervalMs) {
        for (ScheduledAlarm alarm : alarms) {
            if (alarm.getIntervalMs() == intervalMs) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void bootSetsBothTimersAndEachPostsItsNotification() throws Exception {
        assertNotNull(Boot.boot(8000));
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) App.ins().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        NotificationManager notes = (NotificationManager) App.ins().getSystemService(Context.NOTIFICATION_SERVICE);

        // timer 1 (config longTimeNoSee: 86400 s) reminds with strings 3 and 4
        alarm(alarms, 86400 * 1000L).operation.send();
        // Sending the PendingIntent only queues the broadcast; idling the main looper delivers it,
        // so the notification exists before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf(notes).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(Language.id(3) + "(" + Language.id(4) + ")", posted.get(0).extras.getString(Notification.EXTRA_TEXT));

        // timer 2 (updateAlarmPush: 43200 s) reads the config at URL A; a newer version is announced,
        // whether the config writes it with a fraction or as a whole number
        String[][] versions = {{"2.5", "2.5"}, {"3", "3.0"}};
        for (int i = 0; i < versions.length; i++) {
            // Each pass adds one notification to those already posted, so pass 0 waits for 2 and
            // pass 1 for 3; the local is effectively final so the lambda can use it.
            int count = i + 2;
            // Serves the bundled config with appVer changed from 1.0 to 2.5, then to 3; the
            // expected text in versions[i][1] shows the whole number 3 announced as 3.0.
            HttpServer server = Boot.serveConf(Boot.assetConf().replaceFirst("\"appVer\": 1.0", "\"appVer\": " + versions[i][0]));
            try {
                alarm(alarms, 43200 * 1000L).operation.send();
                // The config fetch is not finished by a looper idle, so the test polls for up to
                // 5000 ms for the count to reach this pass's value.
                assertTrue(Boot.until(() -> shadowOf(notes).getAllNotifications().size() == count, 5000));
            } finally {
                // Stopping in finally means a failed wait does not leave this pass's server
                // running.
                server.stop(0);
            }
            String text = Language.id(14) + " " + versions[i][1] + "(" + Language.id(15) + ")";
            assertEquals(text, shadowOf(notes).getAllNotifications().get(i + 1).extras.getString(Notification.EXTRA_TEXT));
        }

        // a deleted timer is set again without force
        Timer.del(1);
        // Force is false right after the delete; the check below expects an alarm interval of
        // 60000 ms, the 60 passed here times 1000.
        Timer.start(false, System.currentTimeMillis(), 60, "m");
        assertNotNull(alarm(shadowOf((AlarmManager) App.ins().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms(), 60000L));
    }
}
