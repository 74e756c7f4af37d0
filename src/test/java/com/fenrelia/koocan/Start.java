package com.fenrelia.koocan;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): Robolectric is the host that creates the application and launches
 * the launcher activity; this prints what the screen shows and saves a screenshot, then does the
 * same after each tap given in -Dstart.taps (labels or @id names, separated by ';').
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        long wait = Long.getLong("start.seconds", 5) * 1000;
        AppHost.launch();
        AppHost.idleFor(wait);
        show("start");
        String taps = System.getProperty("start.taps", "");
        for (String label : taps.isEmpty() ? new String[0] : taps.split(";")) {
            AppHost.tap(label.trim());
            AppHost.idleFor(wait);
            show(label.trim());
        }
    }

    private static int shots;

    private static void show(String step) throws Exception {
        Activity activity = AppHost.current();
        View screen = activity.getWindow().getDecorView();
        System.out.println("SCREEN after " + step + " on " + activity.getClass().getSimpleName() + ": " + AppHost.screenText(screen));
        String png = System.getProperty("start.screenshot", "target/start") + "-" + shots++ + ".png";
        AppHost.screenshot(screen, png);
        System.out.println("SCREENSHOT " + png);
    }
}
