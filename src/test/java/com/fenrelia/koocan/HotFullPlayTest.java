/*
 * Checks the full-screen player reached from the Hot list of the favourites page. The first hot
 * row is made a favourite, found through Mine, played in HotFullPlayActivity in landscape, run to
 * its end and replayed. The player helper digs the HotPlayer out of the activity's container, and
 * waitForCollection blocks until the favourites page is back on top showing Replay. Both are used
 * again after each hand-off between the two activities, since each start of the player gives a
 * fresh activity.
 */
package com.fenrelia.koocan;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.fenrelia.koocan.activity.CollectionActivity;
import com.fenrelia.koocan.activity.HotFullPlayActivity;
import com.fenrelia.koocan.view.HotPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HotFullPlayTest {

    /**
     * The player is the container's first child; it is looked up anew for each player activity
     * shown.
     */
    private static HotPlayer player(Activity full) {
        return (HotPlayer) ((ViewGroup) full.findViewById(R.id.hot_full_play_container)).getChildAt(0);
    }

    private static void waitForCollection() {
        AppHost.waitFor("the favourites to offer replay", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both must hold: the activity on top is the favourites page, and its window has a
                // view with the text Replay, which the row shows once playback has ended.
                return AppHost.current() instanceof CollectionActivity
                        && AppHost.find(AppHost.current().getWindow().getDecorView(), "Replay") != null;
            }
        });
    }

    @Test
    public void aHotFavouritePlaysFullScreenAndComesBackWithReplay() {
        HotPageTest.openHotPage();
        // The heart on the first hot row makes it a favourite, which the Hot tab of My favourites
        // then lists.
        AppHost.tap("@collectionImageView");
        AppHost.tap("Mine");
        AppHost.tap("My favourites");
        AppHost.tap("Hot");
        AppHost.idleFor(500);
        AppHost.tap("@hot_fav_play");

        Activity full = AppHost.current();
        // On failure the message shows which activity is on top and its screen text.
        assertTrue(full + " " + AppHost.screenText(full.getWindow().getDecorView()), full instanceof HotFullPlayActivity);
        HotPlayer player = player(full);
        HotPageTest.waitForPlaying(player);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, full.getRequestedOrientation());
        // rotate applies the landscape configuration the activity asked for, so the top bar's text
        // is laid out before it is read.
        AppHost.rotate(true);
        assertTrue(AppHost.screenText(full.getWindow().getDecorView()), AppHost.screenText(full.getWindow().getDecorView())
                .startsWith("Back | City marathon draws a record field | "));

        // the end closes the player; the hot tab then offers replay and share on that row
        AppHost.drag(full.findViewById(R.id.seekBar_control), 0.99f, 0);
        waitForCollection();
        Activity collection = AppHost.current();
        assertEquals(View.GONE, collection.findViewById(R.id.hot_fav_play).getVisibility());
        assertEquals(View.VISIBLE, collection.findViewById(R.id.play_control_centre_ll).getVisibility());

        // replay plays it again, and Back in the player's top bar turns the screen and leaves
        AppHost.tap("Replay");
        full = AppHost.current();
        assertTrue(full instanceof HotFullPlayActivity);
        HotPageTest.waitForPlaying(player(full));
        AppHost.tap("Back");
        // Back turns the screen to portrait before leaving, so the orientation is checked on the
        // player activity's own resources.
        assertEquals(Configuration.ORIENTATION_PORTRAIT, full.getResources().getConfiguration().orientation);
        waitForCollection();
        assertEquals(View.VISIBLE, AppHost.current().findViewById(R.id.play_control_centre_ll).getVisibility());
    }
}
