package com.fenrelia.koocan;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): Robolectric is the host that creates the application and launches
 * the launcher activity; this prints what the screen shows and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Activity activity = AppHost.launch();
        AppHost.idleFor(Long.getLong("start.seconds", 5) * 1000);
        View screen = activity.getWindow().getDecorView();
        System.out.println("SCREEN " + activity.getClass().getSimpleName() + ": " + AppHost.screenText(screen));
        String png = System.getProperty("start.screenshot", "target/start.png");
        AppHost.screenshot(screen, png);
        System.out.println("SCREENSHOT " + png);
    }
}
