/*
 * Robolectric tests of live favourites, run through the LiveHost and AppHost helpers on
 * MainActivity's live page. Each test stars or unstars a channel from a category row, the
 * favourites tab or the full-screen player. It then checks both the VodDao channel rows and what
 * the screen shows. The full-screen steps run in a fixed order: tap the fullscreen icon, rotate,
 * tap the video container, then tap the save icon. Leaving full screen takes a back press and
 * rotate(false).
 */
package com.fenrelia.koocan;

import android.support.v4.app.Fragment;
import android.view.View;

import com.fenrelia.koocan.activity.MainActivity;
import com.fenrelia.koocan.db.LiveChannelTitle;
import com.fenrelia.koocan.db.VodDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Live favourites: the star of a row or of the full-screen player, and the favourites tab that lists them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveFavouriteTest {

    @Test
    public void aStarredChannelIsListedInTheFavouritesTab() {
        // openLivePage returns only once four live categories are saved and a channel plays, so
        // row 0 of category "0" already exists here.
        final MainActivity main = LiveHost.openLivePage();
        VodDao db = new VodDao(main);
        // Row 0 of the first category is the news24 channel, as the database check below confirms.
        AppHost.tap(LiveHost.row(LiveHost.tab(main, "0"), 0).findViewById(R.id.iv_live_fav));
        assertTrue(db.queryLiveChannelByCode("news24"));
        // The star's tag carries the favourite state, so reading it checks the row itself and not
        // only the database.
        assertEquals(true, LiveHost.row(LiveHost.tab(main, "0"), 0).findViewById(R.id.iv_live_fav).getTag());

        // openTab waits only for the page to scroll in; its list can fill later, hence the poll
        // below.
        final Fragment favourites = LiveHost.openTab(main, "Favourites", "live_fav");
        AppHost.waitFor("the favourites", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LiveHost.rows(favourites).size() == 1;
            }
        });
        // A row's screen text begins with the channel name, followed by the other texts of the
        // row.
        assertTrue(LiveHost.rows(favourites).get(0).startsWith("News 24 | "));

        // Its star there takes it off the list.
        AppHost.tap(LiveHost.row(favourites, 0).findViewById(R.id.iv_live_fav));
        assertFalse(db.queryLiveChannelByCode("news24"));
        // The list empties at once, with no waiting, and the empty-state reminder takes its place.
        assertTrue(LiveHost.rows(favourites).isEmpty());
        assertEquals(View.VISIBLE, favourites.getView().findViewById(R.id.no_fav_reminder_rl).getVisibility());

        // The full-screen star adds the channel playing, and the favourites tab shows it again.
        AppHost.tap("@icon_fullscreen");
        AppHost.rotate(true);
        View screen = LiveHost.player(main).getView();
        AppHost.tap(screen.findViewById(R.id.video_container));
        AppHost.tap(screen.findViewById(R.id.icon_save));
        // The full-screen star saves the channel now playing, which is still news24 from
        // openLivePage.
        assertTrue(db.queryLiveChannelByCode("news24"));
        main.onBackPressed();
        AppHost.rotate(false);
        // The favourites page fills again only after full screen is left, so it is polled.
        AppHost.waitFor("the favourite from full screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LiveHost.rows(favourites).size() == 1;
            }
        });
        assertTrue(LiveHost.rows(favourites).get(0).startsWith("News 24 | "));
    }

    @Test
    public void unstarringTheRowAboveThePlayingOneLeavesTheNextRowToPlayOnATap() {
        final MainActivity main = LiveHost.openLivePage();
        for (int i = 0; i < 3; i++) {
            AppHost.tap(LiveHost.row(LiveHost.tab(main, "0"), i).findViewById(R.id.iv_live_fav));
        }
        final Fragment favourites = LiveHost.openTab(main, "Favourites", "live_fav");
        AppHost.waitFor("the favourites", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LiveHost.rows(favourites).size() == 3;
            }
        });
        AppHost.tap(LiveHost.row(favourites, 1));
        // playing reads the player's currentPlayUrl field by reflection.
        assertTrue(LiveHost.playing(main).endsWith("/stream/world1/1.ts"));
        AppHost.tap(LiveHost.row(favourites, 0).findViewById(R.id.iv_live_fav));
        assertTrue(LiveHost.rows(favourites).get(1).startsWith("Sports One | "));
        AppHost.tap(LiveHost.row(favourites, 1));
        assertTrue(LiveHost.playing(main).endsWith("/stream/sports1/1.ts"));
    }

    @Test
    public void beforeAnyChannelTheFullScreenStarSavesNothing() {
        // The app is launched directly, not through openLivePage, so the categories can be
        // replaced before the live page opens.
        AppHost.startRegistered();
        final MainActivity main = (MainActivity) AppHost.launch();
        final VodDao db = new VodDao(main);
        AppHost.waitFor("the home page to save the live categories", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting for the home page's four categories lets that save finish before they
                // are deleted, so the replacement below stays.
                return db.queryAllLiveChannelTitle().size() == 4;
            }
        });
        // The only live category has no channels.
        db.deleteAllLiveChannelTitles();
        LiveChannelTitle radio = new LiveChannelTitle();
        radio.setCode("live_radio");
        radio.setName("Radio");
        db.saveLiveChannelTitle(radio);
        AppHost.tap("Live");
        AppHost.tap("@icon_fullscreen");
        AppHost.rotate(true);
        View screen = LiveHost.player(main).getView();
        AppHost.tap(screen.findViewById(R.id.video_container));
        AppHost.tap(screen.findViewById(R.id.icon_save));
        // With no channel ever playing, the full-screen star writes no channel row.
        assertTrue(db.queryAllLiveChannel().isEmpty());
    }
}
