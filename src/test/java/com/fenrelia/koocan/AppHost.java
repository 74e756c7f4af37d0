package com.fenrelia.koocan;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrelia.koocan.app.AppInfoHelper;
import com.fenrelia.koocan.app.CrashApplication;
import com.kb.helper.UserRegisterHelper;
import com.kb.kbmodule.kbjnic;
import com.kb.udppush.KbPlayerMessageService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.UUID;

import standin.StandInServers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run, shared by the start command and the tests: launch the manifest's
 * launcher activity, bring up each activity the app starts and go back when one finishes, let the
 * main looper run while background work answers, tap what the screen shows, read and draw it.
 */
public final class AppHost {

    private static final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private static final String NET_STATUS = "com.android.my.action_net_status_change";
    private static final long REGISTER_WAIT = 20000;
    /** The stream module's play port, and the push service's UDP port (the app fixes both). */
    private static final int PLAY_PORT = 10200;
    /**
     * Names the latest start of the JVM's test environments (Robolectric keeps one per configuration). The app
     * that a later start supersedes ends, as its process would: its push listener and stream module let go of
     * the play port.
     */
    private static final String RUN = "apphost.run";
    private static final Object lock = new Object();
    private static String run = "";
    private static KbPlayerMessageService pushService;
    private static Thread watcher;

    private AppHost() {
    }

    /**
     * Starts the app on a network, as a device would, and waits until it has registered with the AAA stand-in
     * (net_type "3A_OK" and AppInfoHelper names the EPG stand-in). Call before launch().
     */
    public static void startRegistered() {
        String address = startNetwork();
        long end = System.currentTimeMillis() + REGISTER_WAIT;
        while (!"3A_OK".equals(netState()) || !address.equals(AppInfoHelper.getmEpgServer())) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("no registration with the AAA stand-in at " + address + ": net_type " + netState());
            }
            idleFor(50);
        }
    }

    /**
     * The host's part: runs the stand-in servers and writes the AAA address setting, reports a connected Wi-Fi
     * network, brings up the services the app starts and binds, and delivers the connectivity broadcast. Returns
     * the stand-in servers' address.
     */
    private static String startNetwork() {
        // The screens of the last run here are gone with its process.
        stack.clear();
        frame = null;
        String address = StandInServers.start();
        Application app = RuntimeEnvironment.getApplication();
        synchronized (lock) {
            endApp();
            run = UUID.randomUUID().toString();
            System.setProperty(RUN, run);
        }
        watchRuns();
        awaitPlayPort();
        // A new process starts unregistered; the JVM keeps the app's statics of the last test.
        CrashApplication.isRegisterSuccess = false;
        AppInfoHelper.getSharedPre().edit().putString(UserRegisterHelper.KEY_DEFAULT_ADDRESS, address)
                .putString(UserRegisterHelper.KEY_BACKUP_ADDRESS, address).commit();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The service the app binds runs, and the binding hands its binder on.
        Intent push = new Intent(app, KbPlayerMessageService.class);
        KbPlayerMessageService service = Robolectric.buildService(KbPlayerMessageService.class, push).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(push, push.getComponent(), service.onBind(push));
        synchronized (lock) {
            pushService = service;
        }
        Intent started;
        int startId = 0;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (!push.filterEquals(started)) {
                Robolectric.buildService(serviceClass(started), started).create().startCommand(0, ++startId);
            }
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(50);
        return address;
    }

    /** Ends the app of the last start here: its push listener and stream module stop. Call holding lock. */
    private static void endApp() {
        if (pushService != null) {
            pushService.stopUdpListner();
            pushService = null;
            new kbjnic().destoryJniModule(1);
        }
    }

    /** Once per test environment: ends its app when a start in another one supersedes it. */
    private static void watchRuns() {
        if (watcher != null) {
            return;
        }
        watcher = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (lock) {
                    if (!run.equals(System.getProperty(RUN))) {
                        endApp();
                    }
                }
            }
        }, "apphost-runs");
        watcher.setDaemon(true);
        watcher.start();
    }

    /** Waits a little for an app that has just ended to let go of the play port. */
    private static void awaitPlayPort() {
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            try (DatagramSocket udp = new DatagramSocket(PLAY_PORT);
                 ServerSocket tcp = new ServerSocket(PLAY_PORT, 1, InetAddress.getLoopbackAddress())) {
                return;
            } catch (IOException busy) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** The net_type of the app's last network-state broadcast, or null. */
    public static String netState() {
        Intent sticky = RuntimeEnvironment.getApplication().registerReceiver(null, new IntentFilter(NET_STATUS));
        return sticky == null ? null : sticky.getStringExtra("net_type");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent) {
        try {
            return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The dialog shown last of those showing over the app, or null. */
    public static Dialog dialog() {
        List<Dialog> showing = dialogs();
        return showing.isEmpty() ? null : showing.get(showing.size() - 1);
    }

    /** The current activity's window and the windows shown over it (dialogs, pop-ups), bottom first. */
    public static List<View> windows() {
        View screen = current().getWindow().getDecorView();
        List<View> all = ((ShadowWindowManagerImpl) Shadow.extract(current().getWindowManager())).getViews();
        List<View> shown = new ArrayList<>();
        for (View window : all.subList(Math.max(0, all.indexOf(screen)), all.size())) {
            if (window.isShown()) {
                shown.add(window);
            }
        }
        if (!shown.contains(screen)) {
            shown.add(0, screen);
        }
        return shown;
    }

    public static boolean isDialog(View window) {
        for (Dialog dialog : dialogs()) {
            if (dialog.getWindow().getDecorView() == window) {
                return true;
            }
        }
        return false;
    }

    /** The dialogs showing over the app, in the order they were shown. */
    public static List<Dialog> dialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                showing.add(dialog);
            }
        }
        return showing;
    }

    public static Activity launch() {
        stack.clear();
        frame = null;
        Context app = RuntimeEnvironment.getApplication();
        // The services of the app's own start are the registration's part (startRegistered); follow() runs those started later.
        while (shadowOf((Application) app).getNextStartedService() != null) {
        }
        // The device reads its turns with an accelerometer.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts an activity of the app from the given intent, as the system would. */
    public static Activity start(Intent intent) {
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent), intent).setup();
        stack.push(controller);
        return controller.get();
    }

    public static Activity current() {
        follow();
        return stack.peek().get();
    }

    /** Brings up the activity that the current one started, or returns to the previous one when it finished. */
    private static void follow() {
        while (!stack.isEmpty()) {
            Activity top = stack.peek().get();
            Boolean fixed = asked(top);
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(top.getPackageName())) {
                ActivityController<? extends Activity> running = reusedFor(next);
                if (running == null) {
                    start(next);
                } else if (running == stack.peek()) {
                    running.newIntent(next);
                } else {
                    stack.pop().pause().stop().destroy();
                    while (stack.peek() != running) {
                        stack.pop().destroy();
                    }
                    running.newIntent(next).restart().resume();
                }
            } else if (top.isFinishing() && stack.size() > 1) {
                ActivityController<? extends Activity> finished = stack.pop().pause().stop().destroy();
                Activity below = stack.peek().get();
                ShadowActivity.IntentForResult asked = shadowOf(below).peekNextStartedActivityForResult();
                if (asked != null && asked.intent.filterEquals(finished.getIntent())) {
                    shadowOf(below).getNextStartedActivityForResult();
                    shadowOf(below).callOnActivityResult(asked.requestCode, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                }
                stack.peek().restart().resume();
            } else if (fixed != null && fixed != landscape()) {
                turn(top, fixed);
            } else {
                runStartedServices();
                fireDueAlarms();
                return;
            }
        }
    }

    /** The running activity that takes the intent as a new one (singleTask, or singleTop on top), or null. */
    private static ActivityController<? extends Activity> reusedFor(Intent intent) {
        int mode;
        try {
            mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return null;
        }
        for (ActivityController<? extends Activity> running : stack) {
            if (running.get().getComponentName().equals(intent.getComponent())
                    && (mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_TOP && running == stack.peek())) {
                return running;
            }
        }
        return null;
    }

    /** Fires each alarm the app set whose time has come. */
    private static void fireDueAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            if (alarm.triggerAtTime <= (wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) {
                alarms.fireAlarm(alarm);
            }
        }
    }

    /** Runs each service that the app has started since launch, as the system would. */
    private static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(serviceClass(started), started).create().startCommand(0, 1);
        }
    }

    private static Canvas frame;

    /** Draws the current screen, as the display would each frame, so that scrolls and slides move on. */
    private static void drawFrame() {
        if (stack.isEmpty()) {
            return;
        }
        View root = stack.peek().get().getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
            frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        }
        root.draw(frame);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper for the given time, its clock moving with the real one, so that replies
     * from other threads and delayed messages are delivered.
     */
    public static void idleFor(long millis) {
        long last = System.currentTimeMillis();
        long end = last + millis;
        do {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - last));
            last = now;
            follow();
            drawFrame();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    /**
     * Taps the first shown view whose text is the label, or whose id name is the label after '@',
     * with a finger's down and up at its centre, as a user would; a dialog showing is searched first.
     */
    public static void tap(String label) {
        tap(shown(label));
    }

    /** Taps the view as a finger would and follows what it starts. */
    static void tap(View target) {
        touch(target);
        idleFor(300);
    }

    /** Swipes the shown view found as tap finds it upwards by its height, as a finger scrolls a list on. */
    public static void swipeUp(String label) {
        View target = shown(label);
        drag(target, 0.5f, -target.getHeight());
        idleFor(300);
    }

    /** The view found as tap finds it; a user waits up to five seconds for it to show. */
    private static View shown(String label) {
        View target = null;
        for (long end = System.currentTimeMillis() + 5000; target == null && System.currentTimeMillis() < end; ) {
            List<View> shown = windows();
            for (int i = shown.size() - 1; i >= 0 && target == null; i--) {
                target = find(shown.get(i), label);
            }
            if (target == null) {
                idleFor(50);
            }
        }
        if (target == null) {
            throw new IllegalStateException("nothing shown as " + label + " on " + current().getClass().getSimpleName()
                    + ": " + screen());
        }
        return target;
    }

    /** A finger presses the view at the fraction fx of its width, moves by dy and rests before it lifts, so nothing flings. */
    static void drag(View view, float fx, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() * fx;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; dy != 0 && i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y + dy, 0));
        idleFor(50);
    }

    /** A finger's down and up at the middle of the shown part of the view, in its window; what it starts is left to the caller. */
    static void touch(View target) {
        android.graphics.Rect visible = new android.graphics.Rect();
        target.getGlobalVisibleRect(visible);
        View root = target.getRootView();
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, visible.exactCenterX(), visible.exactCenterY(), 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, visible.exactCenterX(), visible.exactCenterY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after thirty seconds. */
    static void waitFor(String what, java.util.concurrent.Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("waited in vain for " + what + " on " + screen());
                }
                idleFor(50);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen turns as the window manager turns it for the current activity, which handles the change itself; a turn to the screen's orientation changes nothing. */
    static void rotate(boolean landscape) {
        Activity activity = current();
        if (landscape != landscape()) {
            turn(activity, landscape);
        }
        idleFor(300);
    }

    private static void turn(Activity activity, boolean landscape) {
        RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
        android.content.res.Configuration config = new android.content.res.Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        activity.getResources().updateConfiguration(config, RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
        activity.onConfigurationChanged(config);
    }

    private static boolean landscape() {
        return RuntimeEnvironment.getApplication().getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The orientation that the activity fixes, landscape or portrait; null when it leaves the turn to the sensor or the screen as it is. */
    private static Boolean asked(Activity activity) {
        switch (activity.getRequestedOrientation()) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                return true;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                return false;
            default:
                return null;
        }
    }

    /**
     * A hand turns the device: the accelerometer reads gravity along the device's side or its length, and the screen
     * turns with it when the current activity lets the sensor turn it.
     */
    static void turnDevice(boolean landscape) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                landscape ? new float[]{-SensorManager.GRAVITY_EARTH, 0, 0} : new float[]{0, SensorManager.GRAVITY_EARTH, 0}).build());
        int follows = current().getRequestedOrientation();
        if (follows == ActivityInfo.SCREEN_ORIENTATION_SENSOR || follows == ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR) {
            rotate(landscape);
        } else {
            idleFor(300);
        }
    }

    /** Presses the back key on the current screen. */
    public static void back() {
        current().onBackPressed();
        idleFor(300);
    }

    /** Types the text into the shown field found as tap finds it. */
    public static void type(String label, String text) {
        View field = find(current().getWindow().getDecorView(), label);
        if (!(field instanceof android.widget.EditText)) {
            throw new IllegalStateException("no field shown as " + label + " on " + current().getClass().getSimpleName());
        }
        ((android.widget.EditText) field).setText(text);
        idleFor(300);
    }

    static View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (label.startsWith("@") ? view.getId() > 0 && label.substring(1).equals(idName(view))
                : view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            // Only a view that is on the screen can be touched (a pager's other pages are not).
            return view.getGlobalVisibleRect(new android.graphics.Rect()) ? view : null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The texts that the current activity's window shows. */
    public static String screen() {
        return screenText(current().getWindow().getDecorView());
    }

    /** The texts that are shown on the screen, in layout order. */
    public static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && !besideScreen(view)) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Whether the view lies left or right of its window, as a pager's other pages do. */
    private static boolean besideScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return view.isAttachedToWindow() && (at[0] >= view.getRootView().getWidth() || at[0] + view.getWidth() <= 0);
    }

    /** Draws the view; over the current activity's window also each dialog showing, centred on a dimmed screen. */
    public static void screenshot(View view, String path) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        if (!stack.isEmpty() && view == stack.peek().get().getWindow().getDecorView()) {
            for (View top : windows()) {
                if (top == view) {
                    continue;
                }
                canvas.save();
                if (isDialog(top)) {
                    canvas.drawColor(Color.argb(0x99, 0, 0, 0));
                    canvas.translate((bitmap.getWidth() - top.getWidth()) / 2f, (bitmap.getHeight() - top.getHeight()) / 2f);
                } else {
                    android.view.WindowManager.LayoutParams at = (android.view.WindowManager.LayoutParams) top.getLayoutParams();
                    canvas.translate(at.x, at.y);
                }
                top.draw(canvas);
                canvas.restore();
            }
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
