/*
 * Plays the Unity engine and the Android device under Robolectric, so the plug-in's static entry
 * points can be driven by text lines. Each line goes through run, which hands it to launch, the
 * looper clock, the account manager, a push service start, the process importance, or a reflective
 * call. Then settle repeats until nothing changes: it starts the app's own activities and services
 * the code asked for, returns activity results to their callers, and prints notifications,
 * vibrations and new log lines. The activity stack, pending for-result records and the
 * seen-notification, vibration and log counters live on the instance, so one host keeps state for
 * a whole script.
 */
package com.customer.example;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;

/**
 * The Unity-host example: it plays the engine's and the device's part, under Robolectric. It
 * launches the game's activity, then runs a script (-Dscript=FILE, examples/basic.txt by default)
 * line by line, as the game's scripts call the plug-in by name:
 * <pre>
 * # a comment, printed
 * Class._TAG_Method [argument]    calls a public static method (no argument, or one JSON string)
 * launch [JSON extras]            (re)launches the game's activity; the extra "data" is its URI
 * wait MILLISECONDS               lets time pass, so delayed handlers run
 * account TYPE NAME               adds a device account (com.google, com.facebook.auth.login)
 * push JSON                       delivers a push message to the manifest's messaging service
 * background | foreground         sends the game to the background, or brings it back
 * </pre>
 * After each line the main looper runs, activities the app starts in its own package are started
 * in turn (results go back to the caller), its services are started, and other intents and new
 * notifications are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    /**
     * Packages searched, in this order, for a class named without a package; the first that loads
     * wins, so a class name present in two packages resolves to the earlier one.
     */
    private static final String[] PACKAGES = {"com.customer", "com.customer.advertisementSys",
            "com.customer.appsflyerService", "com.customer.billManage", "com.customer.customerService_aihelp",
            "com.customer.fb", "com.customer.firebaseService", "com.customer.googleSignIn", "com.customer.rate"};

    /** Log tags not printed: the platform's own, and the messages to the game (printed already). */
    private static final List<String> QUIET_TAGS = List.of("LifecycleMonitor", "OverlayConfig", "WindowOnBackDispatcher", "UnitySendMessage");

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of the activities started so far, the newest on top; the top is taken as the
     * caller when a for-result start is recorded.
     */
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /**
     * Pending results, keyed by the started activity: whom to call back, and with which request
     * code, once it finishes.
     */
    private final Map<Activity, Request> requests = new HashMap<>();
    /**
     * For-result records reported by Robolectric that have not yet been matched to a started
     * intent; unmatched ones stay here for later passes.
     */
    private final List<ShadowActivity.IntentForResult> forResults = new ArrayList<>();
    /** Intents the app started outside its own package (share, settings), in order. */
    public final List<Intent> outsideIntents = new ArrayList<>();
    /**
     * The newest game activity; null until the first launch, which is also when the device id and
     * signature are installed. Settle never tears it down.
     */
    private ActivityController<UnityPlayerActivity> game;
    /**
     * Compared by identity, so each notification object is printed once, even when another one
     * equals it.
     */
    private final Set<Notification> notificationsSeen = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * How many ShadowLog entries were already printed; settle prints only the entries from this
     * index on.
     */
    private int logsSeen;
    /**
     * The last vibration pattern printed, or null when the vibrator was idle, so a continuing
     * vibration is not printed again after every line.
     */
    private String lastVibration;

    @Test
    public void run() throws Exception {
        // The script path comes from the system property script, with examples/basic.txt as the
        // default; every line runs in order on this same host, so state carries from line to line.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "examples/basic.txt")))) {
            run(line);
        }
    }

    /** Runs one script line; answers what a called method returns. */
    public Object run(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty()) {
            return null;
        }
        if (line.startsWith("#")) {
            System.out.println(line);
            return null;
        }
        System.out.println("> " + line);
        // At most two parts, so the argument keeps its spaces: "CommonFunc._TAG_NativeLog spin
        // finished" calls NativeLog with "spin finished".
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : null;
        Object result = null;
        switch (words[0]) {
            case "launch":
                launch(rest == null ? new JSONObject() : new JSONObject(rest));
                break;
            case "wait":
                // Advances the main looper's clock by the given milliseconds, running the handlers
                // whose delay falls inside it; a missing number throws.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(rest)));
                break;
            case "account":
                String[] account = rest.split("\\s+");
                // The script gives TYPE then NAME, while Account takes the name first, hence the
                // swapped indexes.
                shadowOf(AccountManager.get(app)).addAccount(new Account(account[1], account[0]));
                break;
            case "push":
                // Setting the package lets settle resolve the started service in this app's
                // manifest; each JSON key becomes a string extra.
                app.startService(extras(new Intent(FirebaseMessagingService.ACTION), new JSONObject(rest))
                        .setPackage(app.getPackageName()));
                break;
            case "background":
            case "foreground":
                setInFront(words[0].equals("foreground"));
                break;
            default:
                // A call before any launch launches the game first, so the plug-in runs with the
                // game's activity set up.
                if (game == null) {
                    launch(new JSONObject());
                }
                result = call(words[0], rest);
                System.out.println("  = " + result);
        }
        // Each line that returns normally ends by letting the device settle, so whatever the line
        // started or posted shows up before the next line runs.
        settle();
        return result;
    }

    private void launch(JSONObject extras) throws Exception {
        // Only the first launch sets up the device, so relaunches keep the same id and signature.
        // ORing in the sign bit keeps the hex id at 16 digits: a nextLong of 0x1 gives
        // "8000000000000001".
        if (game == null) {
            // the device has its id, and installed the app signed with the example's certificate
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                    Long.toHexString(new SecureRandom().nextLong() | Long.MIN_VALUE));
            String pem = new String(Files.readAllBytes(Paths.get("examples/debug-cert.pem")));
            // The armor lines are stripped and the MIME decoder skips line breaks, leaving the
            // certificate bytes that become the package's only signature.
            byte[] certificate = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new Signature[] {new Signature(certificate)};
        }
        Intent intent = new Intent(app, UnityPlayerActivity.class);
        if (extras.has("data")) {
            // The data key is removed from the JSON before the extras are copied, so it becomes
            // the intent's URI and not also a string extra.
            intent.setData(Uri.parse((String) extras.remove("data")));
        }
        // setup takes the new activity through create, start and resume; any earlier game
        // controller stays in the deque.
        game = Robolectric.buildActivity(UnityPlayerActivity.class, extras(intent, extras)).setup();
        activities.push(game);
        // A launch always reports the game in front, whatever background line came before it.
        setInFront(true);
    }

    private static Intent extras(Intent intent, JSONObject extras) throws Exception {
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            intent.putExtra(key, extras.getString(key));
        }
        return intent;
    }

    private void setInFront(boolean front) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        // Code that reads the running processes then sees this app as foreground or cached; the
        // list holds only this one process.
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private static Object call(String name, String argument) throws Exception {
        // The method name follows the last dot; a name with no dot fails at substring(0, -1).
        int dot = name.lastIndexOf('.');
        String className = name.substring(0, dot);
        Class<?> cls = null;
        for (String pkg : PACKAGES) {
            try {
                // A class name that contains a dot is taken as already qualified and loaded as it
                // stands; otherwise each package prefix is tried in turn.
                cls = Class.forName(className.contains(".") ? className : pkg + "." + className);
                break;
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        if (cls == null) {
            throw new ClassNotFoundException(className);
        }
        // With an argument only the one-String overload is looked up, and without one only the
        // no-arg overload; either must be public, and it is invoked as static.
        Method method = argument == null ? cls.getMethod(name.substring(dot + 1))
                : cls.getMethod(name.substring(dot + 1), String.class);
        try {
            return argument == null ? method.invoke(null) : method.invoke(null, argument);
        } catch (InvocationTargetException e) {
            // An exception thrown inside the plug-in method is printed and answered as null, so
            // the script goes on; lookup failures still propagate.
            System.out.println("  ! " + e.getCause());
            return null;
        }
    }

    /** Runs the main looper and plays the device until nothing more happens. */
    private void settle() throws Exception {
        // Each pass runs the looper, then handles what it started. A newly started own activity or
        // service, or a finished activity, means another pass, since its setup or teardown can
        // post more work.
        boolean again = true;
        while (again) {
            shadowOf(Looper.getMainLooper()).idle();
            again = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                ShadowActivity.IntentForResult forResult;
                // Drains the for-result records first, so the intent just taken can be matched to
                // its request code.
                while ((forResult = shadowOf(app).getNextStartedActivityForResult()) != null) {
                    forResults.add(forResult);
                }
                int requestCode = -1;
                for (Iterator<ShadowActivity.IntentForResult> it = forResults.iterator(); it.hasNext(); ) {
                    ShadowActivity.IntentForResult started = it.next();
                    // filterEquals compares action, data, type, component, package and categories,
                    // but not extras; when several records match, the last one's code is used and
                    // all of them are removed.
                    if (started.intent.filterEquals(intent)) {
                        requestCode = started.requestCode;
                        it.remove();
                    }
                }
                // A request code of -1 means a plain start with no result expected.
                again |= startActivity(intent, requestCode);
            }
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                again = true;
                startService(intent);
            }
            for (ActivityController<? extends Activity> controller : activities) {
                Activity activity = controller.get();
                // Only one finishing activity is handled per pass. The loop breaks at once because
                // the deque was just changed while it was being iterated, and the next pass looks
                // again. The game is never removed here.
                if (controller != game && activity.isFinishing()) {
                    activities.remove(controller);
                    Request request = requests.remove(activity);
                    if (request != null) {
                        // The result code and intent the finished activity set are handed to its
                        // caller's onActivityResult before the finished one is destroyed.
                        shadowOf(request.caller()).callOnActivityResult(request.code(),
                                shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                    }
                    controller.pause().stop().destroy();
                    again = true;
                    break;
                }
            }
        }
        // Once nothing more happens, notifications, vibration and new logs are reported as a
        // summary of the line's effects.
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            if (notificationsSeen.add(notification)) {
                System.out.println("  notification on " + notification.getChannelId() + ": "
                        + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                        + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        // Arrays.toString of the pattern, so a pattern of 0 and 100 prints as "[0, 100]".
        String vibration = vibrator.isVibrating() ? Arrays.toString(vibrator.getPattern()) : null;
        if (vibration != null && !vibration.equals(lastVibration)) {
            System.out.println("  vibration " + vibration);
        }
        lastVibration = vibration;
        // Only the entries added since the last settle are printed; entries with quiet tags are
        // skipped but still counted.
        for (ShadowLog.LogItem item : ShadowLog.getLogs().subList(logsSeen, ShadowLog.getLogs().size())) {
            if (!QUIET_TAGS.contains(item.tag)) {
                System.out.println("  log " + item.tag + ": " + item.msg);
            }
        }
        logsSeen = ShadowLog.getLogs().size();
    }

    /** Starts an activity of the app's own package, for result when requestCode >= 0; prints any other intent. */
    @SuppressWarnings("unchecked")
    private boolean startActivity(Intent intent, int requestCode) throws Exception {
        // Intents with no component, a component in another package, or the game activity itself
        // are printed and kept in outsideIntents instead of being started; returning false asks
        // for no further pass.
        String own = app.getPackageName();
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(own)
                || intent.getComponent().getClassName().equals(UnityPlayerActivity.class.getName())) {
            System.out.println("  intent " + intent + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
            outsideIntents.add(intent);
            return false;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        if (requestCode >= 0) {
            // The caller is read from the top of the stack before the new controller is pushed,
            // which is why this runs before push.
            requests.put(controller.get(), new Request(activities.peek().get(), requestCode));
        }
        activities.push(controller);
        controller.setup();
        // True makes settle run another pass for whatever the new activity posted or started.
        return true;
    }

    /**
     * Who started an activity for a result, and the request code to hand back.
     */
    private record Request(Activity caller, int code) {
    }

    /** Starts a service of the app's own package that the intent resolves to. */
    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        // Resolved against the services the manifest declares; an intent that no service takes is
        // printed and dropped.
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null) {
            System.out.println("  service intent " + intent);
            return;
        }
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
        // Each start builds a new service instance, creates it and delivers one start command with
        // flags 0 and start id 1.
        Robolectric.buildService(cls, intent).create().startCommand(0, 1);
    }
}
