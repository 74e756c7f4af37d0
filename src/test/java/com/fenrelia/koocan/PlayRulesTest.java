/*
 * Checks play screen rules with PlayTest's helpers. It covers the end of the episode list, paging
 * episode numbers by fifteen, and picking variety issues from both the strip and the full list. It
 * also covers opening a program by its code alone, and pausing and resuming as the network
 * changes. Tests clear ShadowLog just before the action under test, so an empty VLC log afterwards
 * means that action started no playback. After every test the app is left through
 * PlayTest.leaveTheApp.
 */
package com.fenrelia.koocan;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenrelia.koocan.activity.PlayActivity;
import com.fenrelia.koocan.activity.SelectEpisodeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static com.fenrelia.koocan.PlayTest.open;
import static com.fenrelia.koocan.PlayTest.scrollTo;
import static com.fenrelia.koocan.PlayTest.tapControl;
import static com.fenrelia.koocan.PlayTest.text;
import static com.fenrelia.koocan.PlayTest.turnDevice;
import static com.fenrelia.koocan.PlayTest.waitPlaying;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the play screen's jobs rest on: episode bounds and pages, the two ways in (program given
 * or only its code), and the network states.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {

    @Test
    public void nextAfterTheLastEpisodePlaysNothingAndLeavesFullScreen() {
        PlayActivity play = open("tv_all", "tv01");
        scrollTo(R.id.play_episode_fl);
        // Episode 3 is the last of tv01.
        AppHost.tap("3");
        waitPlaying("tv01e03");
        // The direction control and a device turn put the player in full screen before next is
        // pressed.
        tapControl("@controller_direction_rl");
        turnDevice();
        ShadowLog.clear();
        tapControl("@controller_play_next_rl");
        AppHost.idleFor(1500);
        assertTrue(ShadowLog.getLogsForTag("VLC").isEmpty());
        // Back out of full screen, the direction control shows and the next control is hidden.
        assertEquals(View.VISIBLE, play.findViewById(R.id.controller_direction_rl).getVisibility());
        assertEquals(View.GONE, play.findViewById(R.id.controller_play_next_rl).getVisibility());
    }

    @Test
    public void episodesArePagedByFifteen() {
        open("cartoon_all", "ct04");
        scrollTo(R.id.play_episode_fl);
        // Sixteen episodes make two pages. The second range names both ends even though it holds
        // one episode.
        assertTrue(AppHost.screen(), AppHost.screen().contains("All 16 episodes | More | 1-15 | 16-16 | 1 | 2 |"));
        AppHost.tap("16-16");
        AppHost.idleFor(300);
        ShadowLog.clear();
        AppHost.tap("16");
        waitPlaying("ct04e16");

        // The full list holds every episode and marks the one playing.
        scrollTo(R.id.play_episode_fl);
        AppHost.tap("@play_episode_more");
        assertTrue(AppHost.current() instanceof SelectEpisodeActivity);
        // The full list runs on to episode 16, past the first page of fifteen.
        assertTrue(AppHost.screen(), AppHost.screen().endsWith("| 14 | 15 | 16 |"));
    }

    @Test
    public void varietyPicksFromItsStripAndItsListInTwoColumns() {
        open("variety_all", "va02");
        scrollTo(R.id.play_episode_fl);
        // The strip lists issues by date labels; the third label plays episode e03.
        assertTrue(AppHost.screen(), AppHost.screen().contains("Updated to issue 3 of 12 | More | 20240302 | 20240309 | 20240316 |"));
        ShadowLog.clear();
        AppHost.tap("20240316");
        waitPlaying("va02e03");
        scrollTo(R.id.play_episode_fl);
        AppHost.tap("@play_tain_episode_more");
        assertTrue(AppHost.current() instanceof SelectEpisodeActivity);
        ShadowLog.clear();
        AppHost.tap("20240309");
        waitPlaying("va02e02");
    }

    @Test
    public void onlyTheCodeLoadsTheProgramAndAnUnknownCodePlaysNothing() {
        AppHost.startRegistered();
        AppHost.launch();
        ShadowLog.clear();
        AppHost.start(byCode("va01", "variety"));
        waitPlaying("va01e01");
        assertTrue(AppHost.screen(), AppHost.screen().contains("Sing Along Saturday | More"));
        scrollTo(R.id.play_episode_fl);
        assertTrue(AppHost.screen(), AppHost.screen().contains("Updated to issue 2 of 12"));
        // one gap between issues, however the program came
        RecyclerView strip = (RecyclerView) AppHost.current().findViewById(R.id.fragemt_tain_episode_rv);
        // The gap is the second child's left edge minus the first child's right edge, and it must
        // be 16 px.
        assertEquals(16, strip.getChildAt(1).getLeft() - strip.getChildAt(0).getRight());

        ShadowLog.clear();
        AppHost.start(byCode("no-such-program", "teleplay"));
        AppHost.idleFor(1500);
        assertTrue(ShadowLog.getLogsForTag("VLC").isEmpty());
        // An unknown code leaves the title text empty.
        assertEquals("", text(R.id.play_info_title));
    }

    @Test
    public void lostNetworkPausesWithItsNoticeAndWifiResumes() {
        open("tv_all", "tv01");
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network plus the connectivity broadcast stands for losing the network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // NetService tells a lost network after its delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        AppHost.idleFor(300);
        assertEquals("unReach", AppHost.netState());
        assertEquals(View.VISIBLE, AppHost.current().findViewById(R.id.net_remind_tv).getVisibility());
        // The current time is read twice, 1200 ms apart; equal text means playback is paused.
        String paused = text(R.id.player_controller_time_current);
        AppHost.idleFor(1200);
        assertEquals(paused, text(R.id.player_controller_time_current));

        PlayTest.onNetwork(ConnectivityManager.TYPE_WIFI);
        AppHost.idleFor(1200);
        assertEquals(View.GONE, AppHost.current().findViewById(R.id.net_remind_tv).getVisibility());
        // compareTo compares the texts character by character, so this relies on both readings
        // having the same format.
        assertTrue(paused.compareTo(text(R.id.player_controller_time_current)) < 0);
    }

    @Test
    public void mobileNetworkDuringPlayPausesWithThePrompt() {
        open("tv_all", "tv01");
        // Unlike the lost network, no delay is run before the reminder is checked.
        PlayTest.onNetwork(ConnectivityManager.TYPE_MOBILE);
        assertEquals(View.VISIBLE, AppHost.current().findViewById(R.id.mobile_net_reminder_ll).getVisibility());
        String paused = text(R.id.player_controller_time_current);
        AppHost.idleFor(1200);
        assertEquals(paused, text(R.id.player_controller_time_current));
        // Tapping the reminder resumes playback from the paused time.
        AppHost.tap("@mobile_net_reminder_ll");
        AppHost.idleFor(1200);
        assertTrue(paused.compareTo(text(R.id.player_controller_time_current)) < 0);
    }

    @After
    public void leaveTheApp() {
        PlayTest.leaveTheApp();
    }

    /** The intent the play records and favourites build: only the program's code (enterType 1). */
    private static Intent byCode(String code, String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class);
        intent.putExtra("enterType", 1);
        intent.putExtra("type", type);
        intent.putExtra("code", code);
        // similarCode is variety_all for every call, the teleplay code included.
        intent.putExtra("similarCode", "variety_all");
        return intent;
    }
}
