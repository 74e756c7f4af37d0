/*
 * Robolectric tests of programme reminders, run on a tall screen configuration. Programmes are
 * booked in the channel guide popup, found by LiveHost.window with the id order_channel_name, or
 * in the full-screen guide. Three stores are then checked together: LiveOrder rows in VodDao, the
 * "live_order_chanel" preference of channel codes each ended by "&", and the alarms in
 * ShadowAlarmManager. The orders tab is reached through the favourites tab, and its list is polled
 * because it fills later. Firing an alarm shows a dialog whose Watch now deletes the order and
 * plays the channel.
 */
package com.fenrelia.koocan;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;

import com.fenrelia.koocan.activity.MainActivity;
import com.fenrelia.koocan.bean.live.AdvanceBean;
import com.fenrelia.koocan.bean.live.LiveProgramBean;
import com.fenrelia.koocan.db.LiveOrder;
import com.fenrelia.koocan.db.VodDao;
import com.fenrelia.koocan.fragment.LiveItemFragment;
import com.fenrelia.koocan.utils.SharedPreferencesUtil;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Programme reminders: ordered and cancelled in a channel's guide popup or the full-screen guide, listed
 * and cancelled in the orders tab; at the alarm a dialog offers to watch the channel. (A tall phone screen,
 * so that the popup shows four rows of the guide.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class LiveOrderTest {

    /**
     * The pattern captures a guide row's start time (group 1) and programme name (group 2) from
     * the screen text of a row with a Book button.
     */
    private static final Pattern TIME = Pattern.compile("(\\d\\d:\\d\\d) \\| Book \\| ([^|]+) \\|");

    @Test
    public void thePopupOrdersRemindersTheOrdersTabListsThemAndCancelsThem() throws Exception {
        // A channel whose code holds this one's was ordered before.
        SharedPreferencesUtil.put(RuntimeEnvironment.getApplication(), "live_order_chanel", "cnews24&");
        MainActivity main = LiveHost.openLivePage();
        VodDao db = new VodDao(main);
        AppHost.tap(LiveHost.row(LiveHost.tab(main, "0"), 0).findViewById(R.id.iv_live_order));
        View popup = LiveHost.window("order_channel_name");
        // The popup opens on the channel name, a time and "Live", the programme on air.
        assertTrue(AppHost.screenText(popup), AppHost.screenText(popup).matches("News 24 \\| \\d\\d:\\d\\d \\| Live \\| .*"));
        // Two programmes a few minutes ahead.
        View guide = popup.findViewById(R.id.recyclerView_channel_order);
        AppHost.tap(LiveHost.in(LiveHost.row(guide, 2), "Book"));
        AppHost.tap(LiveHost.in(LiveHost.row(guide, 3), "Book"));
        assertTrue(AppHost.screenText(LiveHost.row(guide, 2)).contains("| Booked |"));
        assertTrue(AppHost.screenText(LiveHost.row(guide, 3)).contains("| Booked |"));
        List<LiveOrder> orders = db.queryLiveOrderDataByCode("news24");
        assertEquals(2, orders.size());
        // The seeded "cnews24&" contains "news24", yet the code is still appended, so the match is
        // on whole "&"-ended entries.
        assertEquals("cnews24&news24&", SharedPreferencesUtil.get(main, "live_order_chanel", ""));
        // Each order has its alarm at the programme's start, today in China's time, as the guide gives it.
        List<ShadowAlarmManager.ScheduledAlarm> alarms = LiveHost.alarms().getScheduledAlarms();
        // Each booking schedules exactly one alarm.
        assertEquals(2, alarms.size());
        for (LiveOrder order : orders) {
            // startOf turns the stored "HH:mm" into today's time in GMT+08:00, and alarmAt needs
            // the trigger time to match it to the millisecond.
            assertTrue(alarmAt(alarms, startOf(order.getStart_time())));
        }
        // Tapping the shade closes the popup.
        AppHost.tap(popup.findViewById(R.id.view_shade));

        final Fragment ordersTab = openOrdersTab(main);
        AppHost.waitFor("the orders", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Three rows: the channel's heading row and one row for each of the two orders.
                return LiveHost.rows(ordersTab).size() == 3;
            }
        });
        List<String> rows = LiveHost.rows(ordersTab);
        assertEquals("News 24 |", rows.get(0));
        assertTrue(rows.get(1), rows.get(1).matches("\\d\\d:\\d\\d \\| Cancel \\| .+ \\|"));

        // Cancelling one keeps the channel's heading while it has another order; cancelling that one too empties the list.
        AppHost.tap(LiveHost.in(LiveHost.row(ordersTab, 1), "Cancel"));
        // One cancel removes the order's row, its database record and its alarm together.
        assertEquals(1, db.queryLiveOrderDataByCode("news24").size());
        assertEquals(1, LiveHost.alarms().getScheduledAlarms().size());
        assertEquals(2, LiveHost.rows(ordersTab).size());
        assertEquals("News 24 |", LiveHost.rows(ordersTab).get(0));
        AppHost.tap(LiveHost.in(LiveHost.row(ordersTab, 1), "Cancel"));
        assertTrue(db.queryLiveOrderDataByCode("news24").isEmpty());
        assertTrue(LiveHost.alarms().getScheduledAlarms().isEmpty());
        // With no orders left, the empty-state reminder shows.
        assertEquals(View.VISIBLE, ordersTab.getView().findViewById(R.id.no_order_reminder_rl).getVisibility());
    }

    @Test
    public void theFullScreenGuideOrdersWithTheSameAlarmAsThePopup() throws Exception {
        SharedPreferencesUtil.put(RuntimeEnvironment.getApplication(), "live_order_chanel", "cnews24&");
        MainActivity main = LiveHost.openLivePage();
        VodDao db = new VodDao(main);
        // Entering the full-screen guide takes the same steps as the full-screen star, then a tap
        // on "Guide".
        AppHost.tap("@icon_fullscreen");
        AppHost.rotate(true);
        View screen = LiveHost.player(main).getView();
        AppHost.tap(screen.findViewById(R.id.video_container));
        AppHost.tap(LiveHost.in(screen, "Guide"));
        View guide = screen.findViewById(R.id.recycler_foreshow);
        AppHost.tap(LiveHost.in(LiveHost.row(guide, 2), "Book"));
        assertTrue(AppHost.screenText(LiveHost.row(guide, 2)).contains("| Booked |"));
        List<LiveOrder> orders = db.queryLiveOrderDataByCode("news24");
        assertEquals(1, orders.size());
        // The order id is the hash of the code followed by the start time, e.g. "news24" +
        // "20:30". The order helper below builds ids the same way.
        assertEquals(("news24" + orders.get(0).getStart_time()).hashCode(), orders.get(0).getLive_order_id());
        assertEquals("cnews24&news24&", SharedPreferencesUtil.get(main, "live_order_chanel", ""));
        List<ShadowAlarmManager.ScheduledAlarm> alarms = LiveHost.alarms().getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertTrue(alarmAt(alarms, startOf(orders.get(0).getStart_time())));
        // The alarm's PendingIntent carries the order id as its request code; the popup cancel
        // below removes this same alarm.
        assertEquals(orders.get(0).getLive_order_id(), shadowOf(alarms.get(0).operation).getRequestCode());

        // The popup shows it as ordered, and cancelling it there cancels that alarm.
        main.onBackPressed();
        main.onBackPressed();
        AppHost.rotate(false);
        AppHost.tap(LiveHost.row(LiveHost.tab(main, "0"), 0).findViewById(R.id.iv_live_order));
        // The row shown as "Booked" in the popup cancels the order when tapped.
        AppHost.tap(LiveHost.in(LiveHost.window("order_channel_name"), "Booked"));
        assertTrue(db.queryLiveOrderDataByCode("news24").isEmpty());
        assertTrue(LiveHost.alarms().getScheduledAlarms().isEmpty());
        // Only "news24&" leaves the preference; the seeded "cnews24&" stays.
        assertEquals("cnews24&", SharedPreferencesUtil.get(main, "live_order_chanel", ""));
    }

    @Test
    public void atTheAlarmTheDialogOffersTheChannelAndWatchPlaysIt() {
        MainActivity main = LiveHost.openLivePage();
        VodDao db = new VodDao(main);
        // A programme a minute or two ahead on the news channel.
        AppHost.tap(LiveHost.row(LiveHost.tab(main, "0"), 0).findViewById(R.id.iv_live_order));
        View popup = LiveHost.window("order_channel_name");
        // The first bookable programme's time and name are read before booking, to build the
        // expected dialog text.
        Matcher next = TIME.matcher(AppHost.screenText(popup));
        assertTrue(next.find());
        AppHost.tap(LiveHost.in(popup, "Book"));
        AppHost.tap(popup.findViewById(R.id.view_shade));
        // Switching to world1 means Watch now must change the channel back.
        AppHost.tap(LiveHost.row(LiveHost.tab(main, "0"), 1));
        assertTrue(LiveHost.playing(main).endsWith("/stream/world1/1.ts"));

        ShadowAlarmManager alarms = LiveHost.alarms();
        // The next alarm is fired directly instead of waiting for its time, and idleFor lets the
        // dialog come up.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        AppHost.idleFor(300);
        Dialog dialog = AppHost.dialog();
        assertEquals("Booked programme | News 24: " + next.group(2).trim() + " starts at " + next.group(1) + ". Watch it now? | Dismiss | Watch now |",
                AppHost.screenText(dialog.getWindow().getDecorView()));
        AppHost.tap(LiveHost.in(dialog.getWindow().getDecorView(), "Watch now"));
        assertFalse(dialog.isShowing());
        // Watching the reminded programme also deletes its order.
        assertTrue(db.queryLiveOrderDataByCode("news24").isEmpty());

        // The activity shown after Watch now is read through AppHost.current, since it may not be
        // main.
        final MainActivity shown = (MainActivity) AppHost.current();
        AppHost.waitFor("the reminded channel to play", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LiveHost.playing(shown).endsWith("/stream/news24/1.ts") && LiveHost.video(shown).isPlaying();
            }
        });
    }

    @Test
    public void thePopupLeavesOutProgrammesThatHaveEnded() throws Exception {
        MainActivity main = LiveHost.openLivePage();
        // The page has kept a programme that ended since the guide came.
        @SuppressWarnings("unchecked")
        List<LiveProgramBean> channels = (List<LiveProgramBean>) LiveHost.field(LiveHost.tab(main, "0"), "mData");
        // A programme running 00:00-00:01 is inserted at the front of the guide.
        channels.get(0).getAdvance().add(0, new Gson().fromJson("{\"range\": \"00:00-00:01\", \"name\": \"Night Owls\"}", AdvanceBean.class));
        AppHost.tap(LiveHost.row(LiveHost.tab(main, "0"), 0).findViewById(R.id.iv_live_order));
        String popup = AppHost.screenText(LiveHost.window("order_channel_name"));
        assertFalse(popup, popup.contains("Night Owls"));
        // The popup's programme on air is one of the home data's, not the inserted one.
        assertTrue(popup, popup.matches("News 24 \\| \\d\\d:\\d\\d \\| Live \\| (Headlines|Weather|Markets|Traffic) \\| .*"));
        assertFalse(AppHost.screenText(LiveHost.row(LiveHost.tab(main, "0"), 0)).contains("Night Owls"));

        // One on air until midnight has not ended, for the ten-minute refresh nor for the popup; the refresh's
        // timer thread leaves the list to the main thread.
        SimpleDateFormat china = new SimpleDateFormat("HH:mm");
        china.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        // Late Movie starts a minute ago in GMT+08:00 and runs until 00:00, so it is on air.
        String start = china.format(new Date(System.currentTimeMillis() - 60000));
        // The check runs only when start lies strictly between 00:00 and 23:59.
        if (start.compareTo("00:00") > 0 && start.compareTo("23:59") < 0) {
            AppHost.tap(LiveHost.window("order_channel_name").findViewById(R.id.view_shade));
            List<AdvanceBean> guide = channels.get(1).getAdvance();
            guide.add(0, new Gson().fromJson("{\"range\": \"" + start + "-00:00\", \"name\": \"Late Movie\"}", AdvanceBean.class));
            guide.add(0, new Gson().fromJson("{\"range\": \"00:00-00:01\", \"name\": \"Night Owls\"}", AdvanceBean.class));
            // UpdateAdvanceTask is a nested class whose constructor takes the LiveItemFragment. It
            // is built by reflection and run on its own thread, as its timer would run it.
            Constructor<?> refresh = Class.forName(LiveItemFragment.class.getName() + "$UpdateAdvanceTask").getDeclaredConstructor(LiveItemFragment.class);
            refresh.setAccessible(true);
            Thread timer = new Thread((Runnable) refresh.newInstance(LiveHost.tab(main, "0")));
            timer.start();
            timer.join();
            // When the thread ends the list is unchanged, because the task leaves the change to
            // the main thread.
            assertEquals("Night Owls", guide.get(0).getName());
            AppHost.idleFor(100);
            // Idling the main looper applies the update, which dropped Night Owls and kept Late
            // Movie first.
            assertEquals("Late Movie", guide.get(0).getName());
            AppHost.tap(LiveHost.row(LiveHost.tab(main, "0"), 1).findViewById(R.id.iv_live_order));
            popup = AppHost.screenText(LiveHost.window("order_channel_name"));
            // The popup for World Report shows Late Movie as the programme on air.
            assertTrue(popup, popup.matches("World Report \\| \\d\\d:\\d\\d \\| Live \\| Late Movie \\| .*"));
        }
    }

    @Test
    public void theOrdersTabFollowsRemindersCancelledInFullScreen() {
        MainActivity main = LiveHost.openLivePage();
        AppHost.tap(LiveHost.row(LiveHost.tab(main, "0"), 0).findViewById(R.id.iv_live_order));
        View popup = LiveHost.window("order_channel_name");
        View guide = popup.findViewById(R.id.recyclerView_channel_order);
        AppHost.tap(LiveHost.in(LiveHost.row(guide, 2), "Book"));
        AppHost.tap(popup.findViewById(R.id.view_shade));
        final Fragment ordersTab = openOrdersTab(main);
        AppHost.waitFor("the order", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two rows: the channel heading and the single order.
                return LiveHost.rows(ordersTab).size() == 2;
            }
        });

        AppHost.tap("@icon_fullscreen");
        AppHost.rotate(true);
        View screen = LiveHost.player(main).getView();
        AppHost.tap(screen.findViewById(R.id.video_container));
        AppHost.tap(LiveHost.in(screen, "Guide"));
        // Tapping "Booked" in the full-screen guide cancels the order booked in the popup.
        AppHost.tap(LiveHost.in(screen.findViewById(R.id.recycler_foreshow), "Booked"));
        main.onBackPressed();
        main.onBackPressed();
        AppHost.rotate(false);
        // The orders tab is checked with no waiting, right after leaving full screen.
        assertTrue(LiveHost.rows(ordersTab).isEmpty());
        assertEquals(View.VISIBLE, ordersTab.getView().findViewById(R.id.no_order_reminder_rl).getVisibility());
    }

    @Test
    public void ordersWhoseStartHasPassedLeaveTheListAndTheDatabase() {
        VodDao db = new VodDao(RuntimeEnvironment.getApplication());
        db.saveLiveOrder(order("world1", "00:00", "Morning Show"));
        db.saveLiveOrder(order("world1", "23:59", "Late Show"));
        db.saveLiveOrder(order("sports1", "00:00", "Early Match"));
        db.saveLiveOrder(order("d1", "00:00", "Dawn News"));
        SharedPreferencesUtil.put(RuntimeEnvironment.getApplication(), "live_order_chanel", "world1&sports1&d1&");
        MainActivity main = LiveHost.openLivePage();

        final Fragment ordersTab = openOrdersTab(main);
        AppHost.waitFor("the orders", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only world1's 23:59 order survives, under its heading row.
                return LiveHost.rows(ordersTab).size() == 2;
            }
        });
        assertTrue(LiveHost.rows(ordersTab).get(1), LiveHost.rows(ordersTab).get(1).endsWith("| Cancel | Late Show |"));
        // queryLiveOrderByCodeAndTime gives a count, which drops to zero once a passed order is
        // deleted.
        assertEquals(0, db.queryLiveOrderByCodeAndTime("world1", "00:00"));
        assertEquals(0, db.queryLiveOrderByCodeAndTime("sports1", "00:00"));
        // Codes left with no order drop out of the preference, so only "world1&" remains.
        assertEquals("world1&", SharedPreferencesUtil.get(main, "live_order_chanel", ""));
    }

    /**
     * The favourites tab is opened first, then the Book tab; the orders page is returned once it
     * has scrolled in.
     */
    private static Fragment openOrdersTab(MainActivity main) {
        LiveHost.openTab(main, "Favourites", "live_fav");
        return LiveHost.openTab(main, "Book", "live_order");
    }

    private static LiveOrder order(String code, String start, String name) {
        LiveOrder order = new LiveOrder();
        order.setProgram_code(code);
        order.setStart_time(start);
        order.setTitle(code);
        order.setAlias(code.startsWith("world") ? "World Report" : "Sports One");
        order.setAdvance_name(name);
        // The id follows the same code-plus-start hash that the app's bookings use.
        order.setLive_order_id((code + start).hashCode());
        return order;
    }

    /** The time, in milliseconds, of "HH:mm" today in China's time. */
    private static long startOf(String start) throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        time.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        // The day is formatted in GMT+08:00 before the time is added, so the China date is used
        // even when the device's date differs.
        return time.parse(day.format(new Date()) + " " + start).getTime();
    }

    private static boolean alarmAt(List<ShadowAlarmManager.ScheduledAlarm> alarms, long at) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            // Exact equality means an alarm must fall on the minute, with zero seconds and
            // milliseconds.
            if (alarm.triggerAtTime == at) {
                return true;
            }
        }
        return false;
    }
}
