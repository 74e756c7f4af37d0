/*
 * Drives the live page of MainActivity under Robolectric with native graphics. It checks the
 * category tab titles, the rows each category lists and which channel the page starts playing. It
 * also checks a pull to refresh that reloads one category. The last played channel passes between
 * test and page through the live_last_play_chanel preference, which two tests set before the page
 * opens. Loads that finish later are waited on with AppHost.waitFor rather than read at once.
 */
package com.fenrelia.koocan;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenrelia.koocan.activity.MainActivity;
import com.fenrelia.koocan.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The live page's category tabs: channels with their guide, pull to refresh, and a channel that plays on its own. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LivePageTest {

    @Test
    public void categoryTabsListTheirChannelsWithTheProgrammeOnAirAndTheFirstPlays() {
        final MainActivity main = LiveHost.openLivePage();
        // The titles come from the ViewPager's adapter, so the order asserted below is the pager's
        // page order.
        PagerAdapter tabs = ((ViewPager) LiveHost.live(main).getView().findViewById(R.id.view_pager_live)).getAdapter();
        StringBuilder titles = new StringBuilder();
        // Each title gets " | " after it, so six tabs give six separators, the last one trailing.
        for (int i = 0; i < tabs.getCount(); i++) {
            titles.append(tabs.getPageTitle(i)).append(" | ");
        }
        assertEquals("All | News | Sports | Movies | Favourites | Book | ", titles.toString());

        // Each row is compared as joined text: the channel name, then the programme on air, each
        // followed by " | ".
        List<String> all = LiveHost.rows(LiveHost.tab(main, "0"));
        // The pattern allows any of four programme titles, so the assertion holds whichever is on
        // air; the whole list is the failure message.
        assertTrue(all.toString(), all.get(0).matches("News 24 \\| (Headlines|Weather|Markets|Traffic) \\|"));
        assertTrue(all.toString(), all.get(1).startsWith("World Report | "));
        // Nothing was played before, so the first channel plays, from its first source.
        assertEquals("news24", SharedPreferencesUtil.get(main, "live_last_play_chanel", ""));
        assertTrue(LiveHost.playing(main).endsWith("/stream/news24/1.ts"));

        // Tab "2" is Sports; its rows are waited for because they are not there at once.
        final Fragment sports = LiveHost.openTab(main, "Sports", "2");
        AppHost.waitFor("the sports channels", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LiveHost.rows(sports).size() == 2;
            }
        });
        assertTrue(LiveHost.rows(sports).get(0).startsWith("Sports One | "));
        assertTrue(LiveHost.rows(sports).get(1).startsWith("Sports Two | "));

        // A finger pulls the list down and the spinner starts; at the end of its animation, which the host
        // does not report to the view, it calls the page's refresh. The category is asked for again and its
        // answer replaces the list.
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) sports.getView().findViewById(R.id.refreshLayout);
        // mData is read by reflection and kept as the same list object. The wait below compares
        // its first element by identity, so it passes only when the refresh put new entries in the
        // list.
        final List<?> channels = (List<?>) LiveHost.field(sports, "mData");
        final Object before = channels.get(0);
        pull(refresh);
        // The pull alone must start the spinner; the refresh callback is then called by hand, as
        // the comment above explains.
        assertTrue(refresh.isRefreshing());
        ((SwipeRefreshLayout.OnRefreshListener) sports).onRefresh();
        AppHost.waitFor("the refreshed list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All three must hold: still two channels, a new first entry, and the spinner
                // stopped.
                return channels.size() == 2 && channels.get(0) != before && !refresh.isRefreshing();
            }
        });
        assertEquals(2, LiveHost.rows(sports).size());
        // Refreshing a category must not interrupt the channel that was already playing.
        assertTrue(LiveHost.video(main).isPlaying());
        assertTrue(LiveHost.playing(main).endsWith("/stream/news24/1.ts"));
    }

    @Test
    public void theSavedChannelPlaysOnItsOwn() {
        SharedPreferencesUtil.put(RuntimeEnvironment.getApplication(), "live_last_play_chanel", "cinema2");
        MainActivity main = LiveHost.openLivePage();
        // With cinema2 saved, its first source plays in place of the list's first channel.
        assertTrue(LiveHost.playing(main).endsWith("/stream/cinema2/1.ts"));
        // Its row is the highlighted one.
        TextView name = (TextView) LiveHost.row(LiveHost.tab(main, "0"), 5).findViewById(R.id.tv_channel_name);
        assertEquals("Movie Max", name.getText().toString());
        assertEquals(main.getResources().getColor(R.color.color_ff8400), name.getCurrentTextColor());
    }

    @Test
    public void aSavedChannelNoLongerListedGivesWayToTheFirst() {
        // closed9 is in no category, so the page behaves as if nothing were saved.
        SharedPreferencesUtil.put(RuntimeEnvironment.getApplication(), "live_last_play_chanel", "closed9");
        MainActivity main = LiveHost.openLivePage();
        assertTrue(LiveHost.playing(main).endsWith("/stream/news24/1.ts"));
    }

    /**
     * Sends a downward drag to the root view, so normal touch dispatch reaches the
     * SwipeRefreshLayout. The drag starts 10 px below the view's top edge, centred across its
     * width.
     */
    private static void pull(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + 10;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 20 ms and 40 px apart: after 200 ms the finger is 400 px down. The ACTION_UP
        // at 240 ms lifts at that same point.
        for (int step = 1; step <= 10; step++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x, y + step * 40, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 240, MotionEvent.ACTION_UP, x, y + 400, 0));
        // Lets 500 ms pass so the release can play out before the caller checks isRefreshing.
        AppHost.idleFor(500);
    }
}
