/*
 * Schedules and handles two repeating alarms: tid 1 shows a fixed reminder, and tid 2 fetches
 * update data and notifies when a newer version exists. start and start2 write their settings to
 * shared preferences ("timer" and "timer2"), then set an RTC alarm whose broadcast Intent carries
 * the tid. onReceive reads the settings back by tid, increments a "times" counter and posts
 * through Noter.pushMessage. The tid is also the PendingIntent request code, which lets
 * getTimerIntent tell whether that alarm is still scheduled.
 */
package alib;

import air.pool.App;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.HashMap;

public class Timer extends android.content.BroadcastReceiver {
    private static PendingIntent getTimerIntent(int _tid) {
        Context activityCtx = App.ins().getApplicationContext();
        Intent intent = new Intent(activityCtx, Timer.class);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists. Intents that differ
        // only in extras match, so the request code _tid is what tells the two timers apart.
        return PendingIntent.getBroadcast(activityCtx, _tid, intent, PendingIntent.FLAG_NO_CREATE);
    }

    public static void del( int _tid ) {
        // Does nothing when no PendingIntent for _tid exists.
        PendingIntent pIntent = getTimerIntent(_tid);
        if (pIntent != null) {
            Context activityCtx = App.ins().getApplicationContext();
            AlarmManager alarm = (AlarmManager) activityCtx.getSystemService(Context.ALARM_SERVICE);
            // Cancels both the alarm and the PendingIntent, so getTimerIntent returns null
            // afterwards.
            alarm.cancel(pIntent);
            pIntent.cancel();
        }
    }

    public static void start( boolean fForceFresh, long now1970ms, int repeatIntervalSec, String message ) {
        int tid = 1;

        boolean fExists = getTimerIntent(tid) != null;

        // Without fForceFresh, an alarm that is already scheduled keeps its old settings and this
        // call changes nothing.
        if( ! fForceFresh && fExists ) {
            return;
        }

        Timer.del(tid);

        try {
            Context activityCtx = App.ins();

            SharedPreferences prefs = activityCtx.getSharedPreferences("timer", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Clears values from any earlier start before writing the new ones.
            editor.clear();
            editor.putInt("tid", tid);
            editor.putInt("times", 0);
            editor.putLong("now1970ms", now1970ms );
            editor.putInt("repeatIntervalSec", repeatIntervalSec);
            editor.putString("message", message );
            editor.putString("title", Envir.getAppName());
            // commit() writes synchronously, so the settings are stored before the alarm that
            // reads them is set.
            editor.commit();

            Context appCtx = App.ins().getApplicationContext();

            Intent intent = new Intent(appCtx, Timer.class);
            intent.putExtra("tid", tid);
            PendingIntent pIntent = PendingIntent.getBroadcast(appCtx, tid, intent, 0);
            AlarmManager alarm = (AlarmManager) appCtx.getSystemService(Context.ALARM_SERVICE);

            // The multiply is done in long, so long intervals do not overflow. 3600 s gives
            // 3600000 ms.
            long repeatIntervalMs = repeatIntervalSec * 1000L;
            // The first broadcast comes one interval after now1970ms. RTC does not wake a sleeping
            // device, and delivery time may vary.
            alarm.setRepeating(AlarmManager.RTC, now1970ms + repeatIntervalMs, repeatIntervalMs, pIntent);
        }
        catch( Exception _e ) {
            Patch.trace("Time.start:%s",_e.toString());
        }
    }

    /**
     * Same steps as start, but for tid 2, with settings in "timer2" plus the version, update URL,
     * channel name and number that onReceive uses for the update check.
     */
    public static void start2( boolean fForceFresh, long now1970ms, int repeatIntervalSec, String message, float curVersion, String updateCheckUrl, String chanName, int no ) {
        int tid = 2;
        boolean fExists = getTimerIntent(tid) != null;

        if( ! fForceFresh && fExists ) {
            return;
        }

        Timer.del(tid);

        try {
            Context activityCtx = App.ins();

            // "timer" + tid gives "timer2", separate from start's "timer" file.
            SharedPreferences prefs = activityCtx.getSharedPreferences("timer" + tid, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.putInt("tid", tid);
            editor.putInt("times", 0);
            editor.putLong("now1970ms", now1970ms );
            editor.putInt("repeatIntervalSec", repeatIntervalSec);
            editor.putString("message", message );
            editor.putString("title", Envir.getAppName());
            editor.putFloat("curVersion",curVersion);
            editor.putString("updateCheckUrl", updateCheckUrl );
            editor.putString("chanName", chanName);
            editor.putInt("no", no);
            editor.commit();

            Context appCtx = App.ins().getApplicationContext();

            Intent intent = new Intent(appCtx, Timer.class);
            intent.putExtra("tid", tid);
            PendingIntent pIntent = PendingIntent.getBroadcast(appCtx, tid, intent, 0);
            AlarmManager alarm = (AlarmManager) appCtx.getSystemService(Context.ALARM_SERVICE);

            long repeatIntervalMs = repeatIntervalSec * 1000L;
            alarm.setRepeating(AlarmManager.RTC, now1970ms + repeatIntervalMs, repeatIntervalMs, pIntent);

        }
        catch( Exception _e ) {
            Patch.trace("Time.start2:%s",_e.toString());
        }
    }

    @Override
    public void onReceive(final Context context, Intent timerIntent) {
        try {
        // Missing extras make getExtras() null; the outer catch then drops the broadcast.
        int tid = timerIntent.getExtras().getInt("tid");

        if( tid == 1 ) {

        SharedPreferences prefs = context.getSharedPreferences("timer", Context.MODE_PRIVATE);
        int times = prefs.getInt("times", 0) + 1;
        String message = prefs.getString("message", "");
        String title = prefs.getString("title", "");

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("times", times);
        editor.commit();

        String hostAppPkg = context.getPackageName();

        PackageManager pm = context.getPackageManager();

        Intent launchIntent = pm.getLaunchIntentForPackage(hostAppPkg);

            // Tapping the reminder opens the app's launch activity.
            PendingIntent appMain = PendingIntent.getActivity(context, tid, launchIntent, 0);
        Noter.pushMessage(context, message, title, appMain );
        }
        else if( tid == 2 ) {

        SharedPreferences prefs2 = context.getSharedPreferences("timer" + tid, Context.MODE_PRIVATE);
        int times = prefs2.getInt("times", 0) + 1;
        String message = prefs2.getString("message", "");
        String title = prefs2.getString("title", "");
        // Defaults apply when the file lacks a key; a missing curVersion becomes 65535.0f, so only
        // a larger appVer leads to a notification.
        float curVersion = prefs2.getFloat("curVersion",65535.0f);
        String updateCheckUrl = prefs2.getString("updateCheckUrl", "");
        String chanName = prefs2.getString("chanName", "myself");
        int no = prefs2.getInt("no", 0);

        String hostAppPkg = context.getPackageName();

        SharedPreferences.Editor editor = prefs2.edit();
        editor.putInt("times", times);
        editor.commit();

        // The network fetch runs on a new thread because onReceive runs on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                   // A null parse result ends the check without a notification.
                   Object jsonObj = DataIo.jsonStrToObj(DataIo.decodeBase64(DataIo.binToUtf8(DataIo.urlToBin(updateCheckUrl, false, 600, 300, 1200))));

                   if( jsonObj == null ) {
                       return;
                   }

                   //{appUpdate:{selectors:{...},slots:[...]}}

                   Object appUpdate = ((HashMap)jsonObj).get("appUpdate");
                   Object selectors = ((HashMap)appUpdate).get("selectors");

                   // The channel name picks a slot index from selectors, and a missing entry means
                   // slot 0. Example: selectors {"gp":1} with chanName "gp" reads slots[1].
                   Object slotNo = ((HashMap)selectors).get(chanName);
                   int slotIndex = 0;
                   if( slotNo != null ) {
                        slotIndex = (Integer)slotNo;
                   }
                    Object slots = ((HashMap)appUpdate).get("slots");
                    HashMap slot = (HashMap)((Object[])slots)[slotIndex];
                    // JSON numbers arrive as Double, or as Integer when appVer is a whole number.
                    float appVer = ((Number)slot.get("appVer")).floatValue();

                   // Example: curVersion 1.2 and appVer 1.3 lead to a notification; equal values
                   // do not.
                   if( curVersion < appVer ) {

                       String downloadUrl = null;

                       // with the Play Store the update is offered there, else by the slot's download url
                       boolean fInstalled = false;
                      // getPackageInfo throws when the Play Store is absent, leaving fInstalled
                      // false.
                      try {
                          PackageManager pm = context.getPackageManager();
                          PackageInfo pi = pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
                          if( pi != null ) {
                              fInstalled = true;
                          }
                      }
                      catch( Throwable _t ) {
                      }

                      try {
                          Intent intent = null;
                          if (fInstalled) {

                              String marketUrl = "market://details?id=" + hostAppPkg;

                              intent = new Intent();
                              intent.setAction(Intent.ACTION_VIEW);
                              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                              intent.setData(Uri.parse(marketUrl));
                          } else {
                              downloadUrl = (String) slot.get("downloadUrl");
                              // Example: the template "$CN-{version}" with chanName "web" and
                              // appVer 2.5 becomes "web-2.5". A whole number such as 2 becomes
                              // "2.0".
                              downloadUrl = downloadUrl.replace("$NO", "" + no);
                              downloadUrl = downloadUrl.replace("$CN", chanName);
                              downloadUrl = downloadUrl.replace("{version}", "" + appVer);

                              intent = new Intent();
                              intent.setAction(Intent.ACTION_VIEW);
                              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                              intent.setData(Uri.parse(downloadUrl));
                          }

                        // Each "VER" in the stored message is replaced with the new version, for
                        // example "2.5".
                        String message2 =  message.replace("VER", String.valueOf(appVer));

                        PendingIntent appMain = PendingIntent.getActivity(context, tid, intent, 0);
                        Noter.pushMessage(context,message2, title, appMain );
                      }
                      catch( Throwable t ) {
                          t.printStackTrace();
                      }
                    }

                }
                catch( Throwable _t ) {
                    _t.printStackTrace();
                }
            }
        }).start();
        }

    }
    catch( Exception _e ) {
    }
    }
}
