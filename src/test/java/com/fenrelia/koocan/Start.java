package com.fenrelia.koocan;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.fenrelia.koocan.app.AppInfoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): Robolectric is the host that creates the application and launches
 * the launcher activity; this prints what the screen shows and saves a screenshot, then does the
 * same after each tap given in -Dstart.taps (labels or @id names, separated by ';'; label=text
 * types the text into that field; !back presses the back key; ^label swipes that view up; ~N waits N seconds;
 * %land and %port turn the device).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        long wait = Long.getLong("start.seconds", 5) * 1000;
        AppHost.startRegistered();
        System.out.println("NET " + AppHost.netState() + ": registered, EPG server " + AppInfoHelper.getmEpgServer()
                + ", product " + AppInfoHelper.getmProductCode());
        AppHost.launch();
        AppHost.idleFor(wait);
        show("start");
        String taps = System.getProperty("start.taps", "");
        for (String label : taps.isEmpty() ? new String[0] : taps.split(";")) {
            String[] typed = label.split("=", 2);
            if (typed.length == 2) {
                AppHost.type(typed[0].trim(), typed[1]);
            } else if ("!back".equals(label.trim())) {
                AppHost.back();
            } else if (label.trim().startsWith("~")) {
                AppHost.idleFor(Long.parseLong(label.trim().substring(1)) * 1000);
            } else if (label.trim().startsWith("%")) {
                AppHost.turnDevice("%land".equals(label.trim()));
            } else if (label.trim().startsWith("^")) {
                AppHost.swipeUp(label.trim().substring(1));
            } else {
                AppHost.tap(label.trim());
            }
            AppHost.idleFor(wait);
            show(label.trim());
        }
    }

    private static int shots;

    private static void show(String step) throws Exception {
        Activity activity = AppHost.current();
        View screen = activity.getWindow().getDecorView();
        System.out.println("SCREEN after " + step + " on " + activity.getClass().getSimpleName() + ": " + AppHost.screenText(screen));
        for (View window : AppHost.windows()) {
            if (window != screen) {
                System.out.println((AppHost.isDialog(window) ? "DIALOG" : "POPUP") + " after " + step + ": " + AppHost.screenText(window));
            }
        }
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            View shown = notification.contentView.apply(activity, new FrameLayout(activity));
            System.out.println("NOTIFICATION after " + step + ": " + AppHost.screenText(shown));
        }
        String png = System.getProperty("start.screenshot", "target/start") + "-" + shots++ + ".png";
        AppHost.screenshot(screen, png);
        System.out.println("SCREENSHOT " + png);
    }
}
