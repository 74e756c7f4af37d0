/*
 * Exercises the Hot tab of the main page: paging and refresh of its list, the inline HotPlayer
 * with pause, seek, replay, full screen and the direction lock, favourites and share on a row, and
 * the player's answer to network changes. openHotPage fills the static fields main, hot and list,
 * and every helper here reads them, so it must run first in each test and in HotFullPlayTest,
 * which calls it too. network changes the connection through Robolectric's ConnectivityManager
 * shadow and a connectivity broadcast, and snapshot builds a page straight from the hot programs
 * in the JSON data file.
 */
package com.fenrelia.koocan;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrelia.koocan.activity.MainActivity;
import com.fenrelia.koocan.app.AppInfoHelper;
import com.fenrelia.koocan.bean.ProgramObjectBean;
import com.fenrelia.koocan.db.Album;
import com.fenrelia.koocan.db.VodDao;
import com.fenrelia.koocan.fragment.HotFragment;
import com.fenrelia.koocan.utils.SharedPreferencesUtil;
import com.fenrelia.koocan.view.HotPlayer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HotPageTest {

    /**
     * Static so the helpers and other test classes can reach the page; each call of openHotPage
     * replaces all three.
     */
    static MainActivity main;
    static HotFragment hot;
    static RecyclerView list;

    /** The registered app on its hot page, with the first page of the hot category listed. */
    static void openHotPage() {
        AppHost.startRegistered();
        main = (MainActivity) AppHost.launch();
        // The home page stores the hot category code in shared preferences; Hot is tapped only
        // once it is non-empty, because with an empty code the tab shows its no-network notice
        // instead of loading.
        AppHost.waitFor("the home page to save the hot category", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !"".equals(SharedPreferencesUtil.get(main, HotFragment.HOT_CODE, ""));
            }
        });
        AppHost.tap("Hot");
        // The fragment is found by type in the manager's list; if more than one matched, the last
        // would be kept.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HotFragment) {
                hot = (HotFragment) f;
            }
        }
        list = (RecyclerView) main.findViewById(R.id.recyclerView_hot);
        AppHost.waitFor("the first page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
    }

    /** Waits until the row's player plays and its clock has moved. */
    static void waitForPlaying(final HotPlayer player) {
        AppHost.waitFor("playing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A positive time shows the clock has moved, not only that play has been asked
                // for.
                return player.isPlaying() && player.getTime() > 0;
            }
        });
    }

    /** Swipes up until the list shows its last row. */
    static void scrollToEnd() {
        // The count is read once, so rows that a page load appends during the swipes do not move
        // the target.
        int count = list.getAdapter().getItemCount();
        // At most 40 swipes, each dragging up by three list heights, stopping once the last
        // adapter position is visible; the cap ends the loop if the list never gets there.
        for (int i = 0; i < 40 && ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition() < count - 1; i++) {
            AppHost.drag(list, 0.5f, -3 * list.getHeight());
        }
    }

    static void waitForRows(final int count) {
        AppHost.waitFor(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An exact match, so a wait for 40 rows does not pass early at 20 or late at 45.
                return list.getAdapter().getItemCount() == count;
            }
        });
    }

    static View row(int position) {
        // The position must be laid out, otherwise findViewHolderForAdapterPosition returns null
        // and this throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String title(int position) {
        return ((TextView) row(position).findViewById(R.id.hotVideoTitle)).getText().toString();
    }

    /** The device joins the network of the given type (-1: none) and the system says so. */
    static void network(int type) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // For -1 the active network info is null, meaning no connection; otherwise a connected,
        // available NetworkInfo of that type with subtype 0.
        shadowOf(connectivity).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast is what the app's receivers hear; changing the shadow alone tells none of
        // them.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Whether the image view draws the drawable. */
    static boolean shows(ImageView view, int drawable) {
        // sameAs compares the pixels, so the check holds although the view and the resources hold
        // different drawable objects; both must be BitmapDrawables or the casts throw.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(((BitmapDrawable) main.getResources().getDrawable(drawable)).getBitmap());
    }

    static int visibility(int id) {
        return AppHost.current().findViewById(id).getVisibility();
    }

    @Test
    public void listsTheHotProgramsAndLoadsOlderPagesAtTheEnd() throws IOException {
        openHotPage();
        // The first page holds 20 rows, the newest program on top.
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("City marathon draws a record field", title(0));

        // a page that fails to come is asked for again at the next end
        String epg = AppInfoHelper.getmEpgServer();
        int closedPort;
        // A port is bound and released when the socket closes, so nothing listens there and
        // requests to it fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        HomeRecommendTest.switchEpgServer("127.0.0.1:" + closedPort);
        // Reaching the end with the server unreachable makes the request for page 2, which fails.
        scrollToEnd();
        AppHost.idleFor(1000);
        HomeRecommendTest.switchEpgServer(epg);
        // With the server back, one more swipe at the end asks for page 2 again.
        AppHost.drag(list, 0.5f, -list.getHeight());
        waitForRows(40);
        scrollToEnd();
        // Pages bring 20, 20 and 5 rows: 20 + 20 + 5 = 45.
        waitForRows(45);
        scrollToEnd();
        assertEquals("Town hall clock rings again after repair", title(44));
        // past total_pages nothing more is asked for
        AppHost.drag(list, 0.5f, -list.getHeight());
        // After the last page the swipe above is given a second to bring rows; the count must stay
        // 45.
        AppHost.idleFor(1000);
        assertEquals(45, list.getAdapter().getItemCount());
    }

    @Test
    public void pullToRefreshAddsOnlyNewerProgramsAndPagingSkipsWhatIsListed() {
        openHotPage();
        // the list as the first page was before the newest program came out
        hot.addDefaultItem(snapshot(1, 21));
        // snapshot(1, 21) has just replaced the list with programs 1 to 20 of the data file,
        // leaving out index 0, the newest; the list's parent is the pull-to-refresh layout.
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        // Dragging down by half the list's height starts the pull.
        AppHost.drag(list, 0.5f, list.getHeight() / 2f);
        assertTrue(refresh.isRefreshing());
        // See spinnerAnimationEnds: the page hears of the spinner's end only through this call.
        spinnerAnimationEnds(refresh);
        AppHost.waitFor("the refresh", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !refresh.isRefreshing();
            }
        });
        // 21 is the 20 listed plus the one newer program, index 0, which the refresh puts on top
        // without repeating the others.
        assertEquals(21, list.getAdapter().getItemCount());
        assertEquals("City marathon draws a record field", title(0));
        assertEquals("Night market reopens on the river bank", title(1));

        // page 2 begins with the last program listed, which stays listed once
        scrollToEnd();
        // 40 rows: page 2 holds indexes 20 to 39, and index 20 is already listed, so 21 + 19 = 40.
        waitForRows(40);
        // Row 21 is scrolled into view so that it has a view holder for title.
        list.scrollToPosition(21);
        AppHost.idleFor(100);
        assertEquals("Rare bird spotted in the wetland reserve", title(20));
        assertEquals("Bus drivers test electric buses", title(21));

        // a pull (what it calls) that brings nothing, from a category with no programs, or finds no hot
        // category saved, ends its spinner too
        SharedPreferencesUtil.put(main, HotFragment.HOT_CODE, "topic");
        refresh.setRefreshing(true);
        hot.onRefresh();
        AppHost.idleFor(1000);
        assertFalse(refresh.isRefreshing());
        // With an empty code the spinner ends at once, with no idle time, and the no-network
        // notice shows.
        SharedPreferencesUtil.put(main, HotFragment.HOT_CODE, "");
        refresh.setRefreshing(true);
        hot.onRefresh();
        assertFalse(refresh.isRefreshing());
        assertEquals(View.VISIBLE, hot.getView().findViewById(R.id.no_net_remind_rl).getVisibility());
    }

    /**
     * The pull's spinner tells the page when its animation ends, through the view's onAnimationEnd. Robolectric
     * runs view animations by itself without that call, so it is made here as the framework makes it.
     */
    private static void spinnerAnimationEnds(SwipeRefreshLayout refresh) {
        for (int i = 0; i < refresh.getChildCount(); i++) {
            View child = refresh.getChildAt(i);
            // The spinner child is matched by its simple class name rather than by its type.
            if (child.getClass().getSimpleName().equals("CircleImageView")) {
                try {
                    // onAnimationEnd is protected in View, so it is looked up there and made
                    // accessible; the call still reaches the child's own override.
                    Method end = View.class.getDeclaredMethod("onAnimationEnd");
                    end.setAccessible(true);
                    end.invoke(child);
                } catch (ReflectiveOperationException e) {
                    // A reflection failure ends the test as an assertion failure.
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** Programs from..to-1 of the hot category as the EPG data holds them, as one page. */
    private static ProgramObjectBean snapshot(int from, int to) {
        // The path is read relative to the directory the tests run in.
        try (Reader in = new FileReader("stubs/data/epg-hot.json")) {
            // The file's top object holds programs.hot, an array of program objects, newest first.
            JsonArray hot = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("programs").getAsJsonArray("hot");
            JsonObject page = new JsonObject();
            JsonArray objects = new JsonArray();
            // For example snapshot(1, 21) copies indexes 1 to 20, twenty programs.
            for (int i = from; i < to; i++) {
                objects.add(hot.get(i));
            }
            // total_pages 3 keeps paging open after this page.
            page.addProperty("total_pages", 3);
            page.add("objects", objects);
            return new Gson().fromJson(page, ProgramObjectBean.class);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void playsARowWithPauseSeekAndReplayAtTheEnd() {
        openHotPage();
        // The first playButton found is row 0's.
        AppHost.tap("@playButton");
        final HotPlayer player = hot.getHotPlay();
        waitForPlaying(player);
        // While the inline player plays, the row's own control overlay is hidden.
        assertEquals(View.GONE, row(0).findViewById(R.id.adapter_player_control).getVisibility());

        AppHost.tap("@re_play_pause");
        assertFalse(player.isPlaying());
        // A paused player's time stays the same across 500 ms of idle time.
        long paused = player.getTime();
        AppHost.idleFor(500);
        assertEquals(paused, player.getTime());
        AppHost.tap("@re_play_pause");
        assertTrue(player.isPlaying());

        // a touch near the end of the seek bar seeks there; the end brings back the row with replay
        AppHost.drag(main.findViewById(R.id.seekBar_control), 0.99f, 0);
        // The seek moved the clock past 100000, near the end of the program.
        assertTrue(String.valueOf(player.getTime()), player.getTime() > 100000);
        AppHost.waitFor("the end", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(0).findViewById(R.id.play_control_centre_ll).getVisibility() == View.VISIBLE;
            }
        });
        // At the end the row shows its replay controls in place of the play button.
        assertEquals(View.GONE, row(0).findViewById(R.id.playButton).getVisibility());
        AppHost.tap("Replay");
        // The player is fetched from the fragment again after Replay rather than reused.
        HotPlayer replay = hot.getHotPlay();
        waitForPlaying(replay);
        // A time under 100000 shows replay started from the beginning rather than going on from
        // near the end.
        assertTrue(replay.getTime() < 100000);
        assertEquals(View.GONE, row(0).findViewById(R.id.adapter_player_control).getVisibility());
    }

    @Test
    public void fullScreenByButtonOrRotationHidesTheMenu() {
        openHotPage();
        AppHost.tap("@playButton");
        HotPlayer player = hot.getHotPlay();
        waitForPlaying(player);

        AppHost.tap("Full screen");
        // Full screen only asks for landscape; rotate then applies the configuration the page
        // reacts to.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        AppHost.rotate(true);
        assertTrue(player.isFullScreen());
        assertEquals(View.GONE, visibility(R.id.ll_menu_below));
        assertEquals(View.GONE, visibility(R.id.hot_title));
        assertEquals(View.VISIBLE, visibility(R.id.play_control_top_rl));
        assertTrue(player.isPlaying());
        // In full screen the current-time label is set in by the px2dp_48px dimension.
        assertEquals((int) main.getResources().getDimension(R.dimen.px2dp_48px),
                ((ViewGroup.MarginLayoutParams) main.findViewById(R.id.tv_control_time_current).getLayoutParams()).leftMargin);
        // held sideways a little short of level, the device hands the turn to the sensor
        PlayTest.tilt(70);
        // A tilt of 70 degrees, short of level, makes the request SENSOR.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, main.getRequestedOrientation());

        // the direction lock keeps landscape and hides the bars until it is undone; each hint shows 3 s
        TextView hint = (TextView) main.findViewById(R.id.no_net_remind_tv);
        AppHost.tap("@direction_lock");
        // The lock holds landscape and hides the bottom bar while its hint shows.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        assertEquals(View.GONE, visibility(R.id.re_control_bottom));
        assertEquals(main.getString(R.string.play_lock_screen), hint.getText().toString());
        AppHost.idleFor(2000);
        AppHost.tap("@direction_lock");
        assertEquals(View.VISIBLE, visibility(R.id.re_control_bottom));
        // Undoing the lock gives the turn back as FULL_SENSOR and shows the bars again.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, main.getRequestedOrientation());
        AppHost.idleFor(1500);
        // The unlock hint is still shown 1500 ms later, within its 3 s.
        assertEquals(View.VISIBLE, hint.getVisibility());
        // a network break (told 7 s after it) that comes soon after a hint keeps its notice
        network(-1);
        // 4.5 s after the break the bars may have hidden themselves, so a tap on the surface
        // brings the lock button back.
        AppHost.idleFor(4500);
        if (visibility(R.id.direction_lock) != View.VISIBLE) {
            AppHost.tap("@surfaceView");
        }
        // Two taps show a fresh hint; 4 s later is 8.5 s after the break, past the 7 s, and the
        // break notice has replaced the hint.
        AppHost.tap("@direction_lock");
        AppHost.tap("@direction_lock");
        AppHost.idleFor(4000);
        assertEquals(main.getString(R.string.net_remind_net_break), hint.getText().toString());
        assertEquals(View.VISIBLE, hint.getVisibility());
        // The connection is restored for the steps that follow.
        network(ConnectivityManager.TYPE_WIFI);

        // Back leaves full screen
        main.onBackPressed();
        // Back from full screen asks for portrait; rotate(false) applies it.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        AppHost.rotate(false);
        assertFalse(player.isFullScreen());
        assertEquals(View.VISIBLE, visibility(R.id.ll_menu_below));
        assertEquals(View.VISIBLE, visibility(R.id.hot_title));

        // turning the device, once held upright after Back, goes full screen as well
        AppHost.turnDevice(false);
        // The device held upright and then turned sideways enters full screen, and upright again
        // leaves it.
        AppHost.turnDevice(true);
        assertTrue(player.isFullScreen());
        assertEquals(View.GONE, visibility(R.id.ll_menu_below));
        AppHost.turnDevice(false);
        assertEquals(View.VISIBLE, visibility(R.id.ll_menu_below));
    }

    @Test
    public void favouriteFromTheRowOrFullScreenAndShare() {
        openHotPage();
        VodDao dao = new VodDao(main);
        // The heart of row 0, whose drawable shows the favourite state.
        ImageView heart = (ImageView) row(0).findViewById(R.id.collectionImageView);
        AppHost.tap("@collectionImageView");
        assertTrue(shows(heart, R.drawable.hot_collect_seleted));
        // Type 2 is the kind hot favourites are saved under; the code, stream code, type and
        // poster path come from the row's program.
        List<Album> favourites = dao.queryAllAlbumByType(2);
        assertEquals(1, favourites.size());
        assertEquals("hot01", favourites.get(0).getAlbumCode());
        assertEquals("hot01v", favourites.get(0).getStreamCode());
        assertEquals("news", favourites.get(0).getAlbumType());
        assertEquals("/api/epg/images/hot01_poster.png", favourites.get(0).getAlbumPic());
        AppHost.tap("@collectionImageView");
        assertFalse(dao.queryZJByAlbumCode("hot01", 2));
        assertTrue(shows(heart, R.drawable.hot_collect_normal));

        AppHost.tap("@shareImageView");
        // Share only shows the no_share toast.
        assertEquals(main.getString(R.string.no_share), ShadowToast.getTextOfLatestToast());

        // in full screen the heart shows the row's favourite and changes it
        AppHost.tap("@playButton");
        waitForPlaying(hot.getHotPlay());
        AppHost.rotate(true);
        // The full-screen heart's tag is false, since the row's favourite was removed above.
        assertEquals(Boolean.FALSE, main.findViewById(R.id.iv_play_fav).getTag());
        AppHost.tap("@player_controller_video_fav");
        // The full-screen heart writes to the same table, so the row's heart then finds and
        // removes it.
        assertTrue(dao.queryZJByAlbumCode("hot01", 2));
        AppHost.rotate(false);
        AppHost.tap("@collectionImageView");
        assertFalse(dao.queryZJByAlbumCode("hot01", 2));
    }

    @Test
    public void mobileNetworkPausesWithAPromptAndTheTapPlaysOn() {
        openHotPage();
        AppHost.tap("@playButton");
        final HotPlayer player = hot.getHotPlay();
        waitForPlaying(player);

        // Moving to a mobile network pauses the player and shows a prompt.
        network(ConnectivityManager.TYPE_MOBILE);
        AppHost.waitFor("the mobile network prompt", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibility(R.id.mobile_net_remind_ll) == View.VISIBLE;
            }
        });
        assertFalse(player.isPlaying());
        // Tapping the prompt hides it and plays on.
        AppHost.tap("@mobile_net_remind_ll");
        assertEquals(View.GONE, visibility(R.id.mobile_net_remind_ll));
        assertTrue(player.isPlaying());

        // Losing the network shows the break notice and pauses.
        network(-1);
        AppHost.waitFor("the network break", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibility(R.id.no_net_remind_tv) == View.VISIBLE;
            }
        });
        assertEquals(main.getString(R.string.net_remind_net_break), ((TextView) main.findViewById(R.id.no_net_remind_tv)).getText().toString());
        assertFalse(player.isPlaying());

        // Back on Wi-Fi the player resumes without a tap and the notice goes away.
        network(ConnectivityManager.TYPE_WIFI);
        AppHost.waitFor("Wi-Fi", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.isPlaying();
            }
        });
        assertEquals(View.GONE, visibility(R.id.no_net_remind_tv));
    }
}
