package air.pool;

import static org.robolectric.Shadows.shadowOf;

import alib.DataIo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.NativeBridge;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.wxapi.WeChatApiServer;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import ex.view.BootView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import server.GameServer;

/**
 * The start command. Starts the app under Robolectric as Android would and acts as the device:
 * it opens the app's activities from the intents that start them, prints what the app shows
 * ([screen], [closed], [opens], [toast], [dialog], [permission], [notification], [clipboard],
 * [keep screen on], [web], [boot ...]) and reads the user's lines from standard input: an act
 * number and its arguments (separated by spaces, or by "|" when the line has one) for
 * NativeBridge.dispatch, or back, ok, no, allow, deny, account NAME, js METHOD ARG, wait SECONDS,
 * restart. After each line the device runs until the app waits for the user. Ends at the end of
 * input. Graphics are drawn for real, so the share cards (1201, 1301) have their size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * The most real time one step sleeps.
     */
    static final long STEP_MS = 20;

    final App app = App.ins();
    /**
     * A spare activity's shadow, used only to read the app's activity starts with their request
     * codes.
     */
    final ShadowActivity instrumentation = shadowOf(new Activity());
    final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    final NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** The app's activities, the top one last; the top is resumed while the app is in front. */
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * False during wait: opening or closing then pauses nothing, as the app is in the background.
     */
    boolean foreground = true;
    /** An outside screen opened for a result (a sign-in screen), and the activity it answers. */
    Intent screen;
    Activity screenFor;
    boolean account;
    WeChatApiServer weChat;
    /** The last permission request, not yet answered, and the activity that made it. */
    PermissionsRequest permission;
    Activity permissionFor;
    /** The wall clock's lead over the real one: the time that wait let pass. */
    long skewMs;

    int toasts;
    int luaCalls;
    long lastEventMs;
    /**
     * Keyed by identity. Holds what was already printed, and for windows and web views the last
     * value printed.
     */
    final Map<Object, Object> shown = new IdentityHashMap<>();

    public static void main(String[] args) {
        // A value given on the command line is kept.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // a file that exists is playable media
        ShadowMediaPlayer.setMediaInfoProvider(source -> new File(
                (String) ReflectionHelpers.getField(source, "dataSource")).exists() ? new ShadowMediaPlayer.MediaInfo() : null);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Every clip the app puts is printed.
        clipboard.addPrimaryClipChangedListener(() -> say("[clipboard] " + clipboard.getPrimaryClip().getItemAt(0).getText()));
        // The boot settings are JSON text stored in that asset.
        HashMap<?, ?> settings = (HashMap<?, ?>) DataIo.jsonStrToObj(DataIo.assetToUtf8("app_logo.png"));
        weChat = WeChatApiServer.start((String) settings.get("wxApiUrl"));
        // -Dserver=FOLDER: the game's server stand-in serves that folder at the remote config's address
        String folder = System.getProperty("server");
        // Without -Dserver no game server runs.
        GameServer game = folder == null ? null
                : GameServer.start((String) settings.get("confUrlA"), (String) settings.get("confUrlB"), new File(folder));
        launch();
        settle();
        System.out.println("> the app is up: type an act and its arguments (e.g. 1401 name Ann), or back, ok, no, "
                + "allow, deny, account NAME, js METHOD ARG, wait SECONDS, restart");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            try {
                handle(line);
            } catch (Exception e) {
                // A failing line is printed and input goes on; the device still settles.
                System.out.println("error: " + e);
            }
            settle();
        }
        weChat.stop();
        if (game != null) {
            game.stop();
        }
    }

    void handle(String line) throws Exception {
        // The first word picks the command; the rest is its argument text.
        String[] parts = line.split("\\s+", 2);
        String rest = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "back":
                back();
                break;
            case "ok":
            case "no":
                // Buttons are matched by the platform's own ok and no labels.
                press(app.getString(parts[0].equals("ok") ? android.R.string.ok : android.R.string.no));
                break;
            case "allow":
            case "deny":
                answerPermission(parts[0].equals("allow"));
                break;
            case "account":
                account(rest);
                break;
            case "js":
                js(rest.split("\\s+", 2));
                break;
            case "wait":
                pass(Long.parseLong(rest) * 1000);
                break;
            case "restart":
                // Every activity finishes, observe closes them, then the app starts again from the
                // launcher.
                for (ActivityController<? extends Activity> c : stack) {
                    c.get().finish();
                }
                observe();
                launch();
                break;
            default:
                // "|" lets an argument hold spaces: "1401 name | Ann Lee" gives name and Ann Lee.
                // dispatch gets them joined with that separator.
                String[] argv = rest.contains("|") ? rest.split("\\s*\\|\\s*") : rest.split("\\s+");
                System.out.println("< " + NativeBridge.dispatch(Integer.parseInt(parts[0]), String.join("```WXD&3LEE`", argv)));
        }
    }

    /** The user starts the app from the launcher. */
    void launch() {
        foreground = true;
        // Starting from the application context needs a new task, as Android requires outside an
        // activity.
        app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    void say(String text) {
        System.out.println(text);
        // Any printed event resets the quiet time settle waits for.
        lastEventMs = System.currentTimeMillis();
    }

    /** Runs the device until the app waits for the user: a dialog, a permission request or a
     * sign-in screen waits, or nothing has happened for a while (2 s on the boot screen). */
    void settle() throws InterruptedException {
        long start = System.currentTimeMillis();
        while (true) {
            step(STEP_MS);
            long now = System.currentTimeMillis();
            // The first 300 ms always run, so work the line started has time to show.
            if (now - start < 300) {
                continue;
            }
            // Stops at anything waiting for the user, and after 2 minutes at most.
            if (dialog() != null || permission != null || screen != null || now - start > 120000) {
                return;
            }
            // The boot screen needs 2 s of quiet; other screens 300 ms.
            if (now - lastEventMs >= (top() instanceof BootView ? 2000 : 300)) {
                return;
            }
        }
    }

    /** Lets ms pass on the main looper (and as much real time for the app's threads). */
    void step(long ms) throws InterruptedException {
        // Real sleep is capped, so step(60000) sleeps 20 ms yet moves the looper 60 s.
        Thread.sleep(Math.min(ms, STEP_MS));
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
            observe();
        } catch (Exception e) {
            // App exceptions are printed and the device keeps running.
            say("[crash] " + e);
        }
    }

    Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Shows what changed since the last look, and opens and closes activities as Android would. */
    void observe() throws Exception {
        // lifecycle calls run the looper, which may start or finish more
        while (true) {
            List<IntentForResult> started = new ArrayList<>();
            for (IntentForResult s; (s = instrumentation.getNextStartedActivityForResult()) != null; ) {
                // Starts come out newest first; inserting at the front opens them in the order
                // they were made.
                started.add(0, s);
            }
            shadowOf(app).clearNextStartedActivities();
            for (IntentForResult s : started) {
                open(s.intent, s.requestCode);
            }
            // Ends only when a round neither opens nor closes anything.
            if (started.isEmpty() && !closeFinished()) {
                break;
            }
        }
        // With an account on the device, a sign-in screen is answered OK at once.
        if (screen != null && account) {
            answerScreen(Activity.RESULT_OK, new Intent());
        }

        List<Toast> shownToasts = shadowOf(app).getShownToasts();
        // toasts counts those printed, so only new ones print.
        for (; toasts < shownToasts.size(); toasts++) {
            say("[toast] " + ReflectionHelpers.getField(Shadow.extract(shownToasts.get(toasts)), "text"));
        }
        Dialog dialog = dialog();
        // put returns null only the first time, so each dialog prints once.
        if (dialog instanceof AlertDialog && shown.put(dialog, dialog) == null) {
            List<CharSequence> labels = new ArrayList<>();
            for (Button button : buttons(dialog)) {
                labels.add(button.getText());
            }
            say("[dialog] " + shadowOf((AlertDialog) dialog).getMessage().toString().replace("\r", "") + " " + labels);
        }
        for (ActivityController<? extends Activity> c : stack) {
            PermissionsRequest request = shadowOf(c.get()).getLastRequestedPermission();
            // Each request prints once; the latest becomes the one allow and deny answer.
            if (request != null && shown.put(request, request) == null) {
                permission = request;
                permissionFor = c.get();
                say("[permission] " + String.join(" ", request.requestedPermissions));
            }
        }
        for (Notification n : shadowOf(notes).getAllNotifications()) {
            if (shown.put(n, n) == null) {
                say("[notification] " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        Activity top = top();
        if (top != null) {
            Boolean on = (top.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
            // A window counts as off until seen, so only an on flag or a later change prints.
            if (!on.equals(shown.getOrDefault(top.getWindow(), false))) {
                shown.put(top.getWindow(), on);
                say("[keep screen on] " + on);
            }
        }
        for (ActivityController<? extends Activity> c : stack) {
            for (View view : views(c.get().getWindow().getDecorView(), new ArrayList<>())) {
                String url = view instanceof WebView ? shadowOf((WebView) view).getLastLoadedUrl() : null;
                if (url != null && shown.get(view) != url) {
                    shown.put(view, url);
                    say("[web] " + url);
                }
            }
        }
        // Calls into the game count as activity, so settle keeps going while they come.
        if (luaCalls != Cocos2dxLuaJavaBridge.calls.size()) {
            luaCalls = Cocos2dxLuaJavaBridge.calls.size();
            lastEventMs = System.currentTimeMillis();
        }
    }

    static List<View> views(View view, List<View> into) {
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /** An activity of the app opens over the top one; another app's screen is only shown. */
    void open(Intent intent, int requestCode) throws Exception {
        ComponentName component = intent.getComponent();
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            // The request itself is read from the activity's shadow in observe.
            return; // the permission prompt: see [permission]
        }
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            say("[opens] " + intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "")
                    + (intent.getType() != null ? " " + intent.getType() : ""));
            // A start for a result waits as a sign-in screen; its answer goes to the activity now
            // on top.
            if (requestCode >= 0) {
                screen = intent;
                screenFor = top();
            }
            return;
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // As on a device: the covered activity pauses before the new one is created and stops
        // after it resumes.
        if (below != null && foreground) {
            below.pause();
        }
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        say("[screen] " + type.getSimpleName());
        ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent).create();
        // The boot lines are printed and watched before start, so changes made while starting are
        // caught.
        if (next.get() instanceof BootView) {
            BootView boot = (BootView) next.get();
            String[] names = {"logo", "step", "prompt", "error"};
            TextView[] lines = {boot._textLogo, boot._textStep, boot._textPrompt, boot._textError};
            // Stops at the first missing view; later lines go unwatched.
            for (int i = 0; i < lines.length && lines[i] != null; i++) {
                String line = "[boot " + names[i] + "] ";
                say(line + lines[i].getText());
                lines[i].addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence text, int start, int before, int count) {
                    }

                    public void afterTextChanged(Editable text) {
                        say(line + text);
                    }
                });
            }
        }
        next.start().postCreate(null).resume().visible().topActivityResumed(true);
        stack.add(next);
        if (below != null && foreground) {
            below.windowFocusChanged(false).stop();
        }
        next.windowFocusChanged(true);
        // Opening an activity brings the app to the front.
        foreground = true;
    }

    /** Closes the activities that finished; the one that comes to the top resumes and gets the
     * window focus. */
    boolean closeFinished() {
        Activity oldTop = top();
        List<ActivityController<? extends Activity>> closing = new ArrayList<>();
        // Scanning from the top down puts the highest finished activity first in closing.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                closing.add(stack.remove(i));
            }
        }
        if (closing.isEmpty()) {
            return false;
        }
        // Pausing, stopping and uncovering happen only when the app is in front and its top
        // activity is among those closing.
        boolean topCloses = foreground && closing.get(0).get() == oldTop;
        boolean uncovered = topCloses && !stack.isEmpty();
        if (topCloses) {
            closing.get(0).pause();
        }
        if (uncovered) {
            // The uncovered activity resumes before the closed one is destroyed, as on a device.
            stack.get(stack.size() - 1).restart().resume();
        }
        for (ActivityController<? extends Activity> c : closing) {
            say("[closed] " + c.get().getClass().getSimpleName());
            if (topCloses && c == closing.get(0)) {
                // Only the top got paused, so only it is stopped; every closing one is destroyed.
                c.stop();
            }
            c.destroy();
        }
        if (uncovered) {
            stack.get(stack.size() - 1).windowFocusChanged(true);
        }
        return true;
    }

    /** The dialog that shows over an activity of the app, or null. */
    Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context owner = dialogs.get(i).getContext();
            // A dialog's context may wrap its activity; unwrapping finds the owner.
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            // Newest first; dialogs of covered activities are ignored.
            if (dialogs.get(i).isShowing() && owner == top()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** The buttons that show on an alert dialog. */
    static List<Button> buttons(Dialog dialog) {
        List<Button> buttons = new ArrayList<>();
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            // Other dialogs give no buttons.
            Button button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which) : null;
            if (button != null && button.getVisibility() == View.VISIBLE) {
                buttons.add(button);
            }
        }
        return buttons;
    }

    void press(String label) {
        for (Button button : buttons(dialog())) {
            if (label.contentEquals(button.getText())) {
                button.performClick();
                return;
            }
        }
        // Nothing is clicked when no button matches.
        say("no " + label + " button shows");
    }

    /** The back key: it closes a sign-in screen, else goes to the dialog or the top activity. */
    void back() {
        // A waiting sign-in screen takes the key and answers CANCELED with no data.
        if (screen != null) {
            answerScreen(Activity.RESULT_CANCELED, null);
            return;
        }
        Dialog dialog = dialog();
        Activity top = top();
        // A key press is sent as down then up.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            if (dialog != null) {
                dialog.dispatchKeyEvent(key);
            } else if (top != null) {
                top.dispatchKeyEvent(key);
            }
        }
        if (dialog == null && top != null && top.isFinishing()) {
            // Robolectric's onBackPressed finishes past the activity's own finish(); a device calls it
            top.finish();
        }
    }

    void answerScreen(int resultCode, Intent data) {
        Intent request = screen;
        // Cleared before delivery, so the result handler can open another screen.
        screen = null;
        shadowOf(screenFor).receiveResult(request, resultCode, data);
    }

    void answerPermission(boolean allow) {
        if (permission == null) {
            say("no permission request waits");
            return;
        }
        String[] names = permission.requestedPermissions;
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(app).grantPermissions(names);
        } else {
            shadowOf(app).denyPermissions(names);
        }
        PermissionsRequest request = permission;
        // Cleared before delivery, so the handler can make a new request.
        permission = null;
        // The answer goes to the activity that asked, even if another is on top.
        permissionFor.onRequestPermissionsResult(request.requestCode, names, results);
    }

    /** Puts an account on the device for the Facebook, Google, VK and WeChat sign-ins. */
    void account(String name) {
        String id = name.toLowerCase(Locale.ROOT).replaceAll("\\W", "");
        String email = id + "@example.com";
        LoginManager.setDeviceAccount(new AccessToken("fb-" + id, name, email));
        GoogleSignIn.setDeviceAccount(new GoogleSignInAccount("gl-" + id, email, name, name, "", null));
        VKSdk.setDeviceAccount(new VKAccessToken("vk-" + id, name, "", email));
        WXAPIFactory.setDeviceAccount("wx-" + id);
        weChat.addAccount("wx-" + id, name);
        // From now on observe answers sign-in screens OK.
        account = true;
    }

    /** Calls a method of the "MyWebView" interface of the page that shows, as its script would
     * (on the WebView's own bridge thread). */
    void js(String[] call) throws Exception {
        Object bridge = null;
        // Only the top activity's visible web views count; the last one found wins.
        for (View view : top() == null ? new ArrayList<View>() : views(top().getWindow().getDecorView(), new ArrayList<>())) {
            if (view instanceof WebView && view.isShown()) {
                bridge = shadowOf((WebView) view).getJavascriptInterface("MyWebView");
            }
        }
        for (Method method : bridge == null ? new Method[0] : bridge.getClass().getMethods()) {
            if (method.getName().equals(call[0]) && method.isAnnotationPresent(JavascriptInterface.class)) {
                Object target = bridge;
                // A method gets either nothing or the one string, null when the line gave none.
                Object[] args = method.getParameterCount() == 0 ? new Object[0] : new Object[] {call.length > 1 ? call[1] : null};
                Thread thread = new Thread(() -> {
                    try {
                        method.invoke(target, args);
                    } catch (ReflectiveOperationException e) {
                        // The exception the method threw is printed.
                        say("[crash] " + e.getCause());
                    }
                }, "JavaBridge");
                thread.start();
                // Waits, so the call has finished before settle runs.
                thread.join();
                return;
            }
        }
        say(bridge == null ? "no page shows" : "the page has no " + call[0]);
    }

    /** The app goes to the background, ms pass on the looper and the wall clock, due alarms fire,
     * then the app comes back. */
    void pass(long ms) throws Exception {
        ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null) {
            // The app goes to the background: the top pauses, loses focus and stops.
            top.pause().windowFocusChanged(false).stop();
        }
        foreground = false;
        while (true) {
            ScheduledAlarm next = null;
            long dueIn = Long.MAX_VALUE;
            for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                boolean wall = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
                // Wall alarms are measured against the wall clock plus skewMs, others against the
                // looper's elapsed time.
                long in = alarm.getTriggerAtMs() - (wall ? System.currentTimeMillis() + skewMs : SystemClock.elapsedRealtime());
                if (in < dueIn) {
                    // An overdue alarm counts as due now.
                    dueIn = Math.max(0, in);
                    next = alarm;
                }
            }
            // Alarms due after the remaining time stay scheduled.
            if (next == null || dueIn > ms) {
                break;
            }
            // For wait 10 with one alarm due in 3 s: step 3 s, fire it, then step the last 7 s.
            step(dueIn);
            // The looper moves but the wall clock does not, so skewMs records the lead.
            skewMs += dueIn;
            ms -= dueIn;
            // Fired one at a time, so an alarm that schedules another is seen in the next round.
            alarms.fireAlarm(next);
        }
        step(ms);
        skewMs += ms;
        if (top != null) {
            // The app comes back: the top restarts, resumes and regains focus.
            top.restart().resume().windowFocusChanged(true);
        }
        foreground = true;
    }
}
