/*
 * Drives the app's play screen end to end under Robolectric. Most tests register the app, launch
 * it, and start PlayActivity with an intent built as the home screen builds it. They then wait
 * until the player logs a "playing" line under the "VLC" tag for the expected media code. After
 * that they tap controls, tilt or rotate the device, and read back views, toasts, the requested
 * orientation and VodDao rows. ShadowLog is cleared just before each start or episode switch, so
 * waitPlaying can only match the new playback; the @After method clears the AAA error and finishes
 * activities back to MainActivity.
 */
package com.fenrelia.koocan;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrelia.koocan.activity.DetailActivity;
import com.fenrelia.koocan.activity.MainActivity;
import com.fenrelia.koocan.activity.PlayActivity;
import com.fenrelia.koocan.activity.SelectEpisodeActivity;
import com.fenrelia.koocan.app.AppInfoHelper;
import com.fenrelia.koocan.app.CrashApplication;
import com.fenrelia.koocan.bean.ProgramBean;
import com.fenrelia.koocan.bean.ProgramObjectBean;
import com.fenrelia.koocan.db.Album;
import com.fenrelia.koocan.db.VodDao;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kb.helper.KBErrorMessageUtil;
import com.kb.helper.UserRegisterHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the play screen, from a program tap, with the app registered to the stand-ins and the
 * player stand-in reading the stream module's local URL on a real clock.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    @Test
    public void programTappedOnHomePlaysItsFirstEpisode() {
        AppHost.startRegistered();
        AppHost.launch();
        // Idles in 50 ms steps, at most 300 of them (15 s), until the home list shows the program
        // title it is about to tap.
        for (int i = 0; i < 300 && !AppHost.screen().contains("The Harbour Line"); i++) {
            AppHost.idleFor(50);
        }
        // Clearing the log here means waitPlaying below can only match the playback this tap
        // starts, not any earlier line.
        ShadowLog.clear();
        AppHost.tap("The Harbour Line");
        assertTrue(AppHost.current() instanceof PlayActivity);
        waitPlaying("tv01e01");
        // Read once playing has begun, so a later differing value shows that the clock of the
        // player advances.
        String before = text(R.id.player_controller_time_current);
        AppHost.idleFor(1200);
        assertFalse("the time runs", before.equals(text(R.id.player_controller_time_current)));
        // The total is shown with a leading slash; the media runs 1:59.
        assertEquals("/01:59", text(R.id.player_controller_time_total));
    }

    @Test
    public void playPauseStopsAndRunsTheTime() {
        open("tv_all", "tv01");
        // The first tap pauses, so the time must stay fixed through 1.5 s of idling; the second
        // tap resumes it.
        tapControl("@controller_play_pause_rl");
        String paused = text(R.id.player_controller_time_current);
        AppHost.idleFor(1500);
        assertEquals(paused, text(R.id.player_controller_time_current));
        tapControl("@controller_play_pause_rl");
        AppHost.idleFor(1500);
        assertFalse(paused.equals(text(R.id.player_controller_time_current)));
    }

    @Test
    public void seekBarTapSeeksThere() {
        open("tv_all", "tv01");
        // The middle of the bar is half of the 2 minutes of media.
        tapControl("@sdk_media_controller_seek");
        AppHost.idleFor(500);
        // Both strings are zero-padded mm:ss, so plain string comparison orders them as times:
        // "01:00".compareTo("00:59") > 0, while "00:30" would fail.
        assertTrue(text(R.id.player_controller_time_current), text(R.id.player_controller_time_current).compareTo("00:59") >= 0);
    }

    @Test
    public void nextEpisodeButtonPlaysTheNextOne() {
        open("tv_all", "tv01");
        // The activity only requests landscape here; turnDevice then performs the rotation, so the
        // next button is tapped from the full-screen control bar.
        tapControl("@controller_direction_rl");
        turnDevice();
        ShadowLog.clear();
        tapControl("@controller_play_next_rl");
        waitPlaying("tv01e02");
    }

    @Test
    public void episodeTabPicksAnEpisode() {
        open("tv_all", "tv01");
        scrollTo(R.id.play_episode_fl);
        ShadowLog.clear();
        // "3" is the episode label in the episode tab, so the tap starts the third media code,
        // tv01e03.
        AppHost.tap("3");
        waitPlaying("tv01e03");
    }

    @Test
    public void fullEpisodeListPicksAnEpisodeAndReturns() {
        open("tv_all", "tv01");
        scrollTo(R.id.play_episode_fl);
        AppHost.tap("@play_episode_more");
        assertTrue(AppHost.current() instanceof SelectEpisodeActivity);
        // screen() joins the visible texts with " | " and ends with " |", so the list screen holds
        // exactly the back button, the title and the three episode numbers.
        assertEquals("Back | The Harbour Line | 1 | 2 | 3 |", AppHost.screen());
        ShadowLog.clear();
        AppHost.tap("2");
        assertTrue(AppHost.current() instanceof PlayActivity);
        waitPlaying("tv01e02");
    }

    @Test
    public void fullScreenPanelPicksAnEpisode() {
        open("tv_all", "tv01");
        tapControl("@controller_direction_rl");
        turnDevice();
        tapControl("@player_controller_eposode");
        ShadowLog.clear();
        AppHost.tap("3");
        waitPlaying("tv01e03");
    }

    @Test
    public void fullScreenAndBackByThePlayerAndByTheBackKey() {
        PlayActivity play = open("tv_all", "tv01");
        // held sideways a little short of level, the device hands the turn to the sensor
        tilt(70);
        // tilt(70) gives the accelerometer a reading close to landscape, and the activity answers
        // by handing orientation to the sensor.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, play.getRequestedOrientation());
        tapControl("@controller_direction_rl");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.getRequestedOrientation());
        turnDevice();
        assertFullScreen(play, true);

        // In full screen the player's back button only returns to portrait; the activity stays
        // open, which the isFinishing checks confirm.
        tapControl("@controller_back_rl");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, play.getRequestedOrientation());
        turnDevice();
        assertFullScreen(play, false);
        assertFalse(play.isFinishing());

        tapControl("@controller_direction_rl");
        turnDevice();
        // The back key behaves like the player's back button while full screen: it requests
        // portrait instead of finishing the activity.
        play.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, play.getRequestedOrientation());
        turnDevice();
        assertFullScreen(play, false);
        assertFalse(play.isFinishing());
    }

    @Test
    public void lockPinsTheScreenAndHidesTheControls() {
        PlayActivity play = open("tv_all", "tv01");
        tapControl("@controller_direction_rl");
        turnDevice();
        // The lock keeps landscape pinned, hides the control bar and disables the seek bar; a
        // second tap shows the bar again.
        AppHost.tap("@player_lock");
        assertEquals("Screen locked", toast());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.getRequestedOrientation());
        assertEquals(View.GONE, play.findViewById(R.id.sdk_media_controller).getVisibility());
        assertFalse(play.findViewById(R.id.sdk_media_controller_seek).isEnabled());

        AppHost.tap("@player_lock");
        assertEquals("Screen unlocked", toast());
        assertEquals(View.VISIBLE, play.findViewById(R.id.sdk_media_controller).getVisibility());
    }

    @Test
    public void mobileNetworkHoldsPlayUntilThePromptIsTappedOrTheSettingIsOff() {
        AppHost.startRegistered();
        // The network is set before launch, so the app already sees a mobile connection when the
        // player opens.
        onNetwork(ConnectivityManager.TYPE_MOBILE);
        AppHost.launch();
        ProgramBean bean = program("tv_all", "tv01");
        ShadowLog.clear();
        AppHost.start(playIntent(bean, "tv_all"));
        AppHost.idleFor(1500);
        assertEquals(View.VISIBLE, AppHost.current().findViewById(R.id.mobile_net_reminder_ll).getVisibility());
        // No VLC log lines means the player has not started while the reminder is shown.
        assertTrue(ShadowLog.getLogsForTag("VLC").isEmpty());
        AppHost.tap("@mobile_net_reminder_ll");
        waitPlaying("tv01e01");
        AppHost.current().onBackPressed();

        AppHost.tap("Mine");
        AppHost.tap("Settings");
        // Turning this setting switch off makes the next play start with no reminder.
        AppHost.tap("@setting_net_remind_switch");
        ShadowLog.clear();
        AppHost.start(playIntent(bean, "tv_all"));
        waitPlaying("tv01e01");
        assertEquals(View.GONE, AppHost.current().findViewById(R.id.mobile_net_reminder_ll).getVisibility());
    }

    @Test
    public void favouriteOnShowsInTheCollectionAndReopensThere() {
        open("tv_all", "tv01");
        tapControl("@controller_fav_rl");
        // The fav control confirms with a toast and marks its own view as selected.
        assertEquals("Added to favourites", toast());
        assertTrue(AppHost.current().findViewById(R.id.player_controller_video_fav).isSelected());
        tapControl("@controller_back_rl");

        AppHost.tap("Mine");
        AppHost.tap("My favourites");
        assertTrue(AppHost.screen(), AppHost.screen().contains("The Harbour Line"));
        ShadowLog.clear();
        AppHost.tap("The Harbour Line");
        // Opening from favourites passes enterType 1, the same value a play-history tap passes in
        // RecordsTest.
        assertEquals(1, AppHost.current().getIntent().getIntExtra("enterType", 0));
        waitPlaying("tv01e01");
        assertTrue(AppHost.current().findViewById(R.id.player_controller_video_fav).isSelected());

        tapControl("@controller_fav_rl");
        assertEquals("Removed from favourites", toast());
        // After removal the DAO answers false for the album code with type 0.
        assertFalse(new VodDao(RuntimeEnvironment.getApplication()).queryZJByAlbumCode("tv01", 0));
    }

    @Test
    public void leavingWritesThePlayRecordWhichReopensTheProgram() {
        open("tv_all", "tv01");
        scrollTo(R.id.play_episode_fl);
        ShadowLog.clear();
        AppHost.tap("2");
        waitPlaying("tv01e02");
        AppHost.idleFor(1000);
        tapControl("@controller_back_rl");
        assertFalse(AppHost.current() instanceof PlayActivity);

        VodDao dao = new VodDao(RuntimeEnvironment.getApplication());
        // Type 3 rows are the play records; RecordsTest empties the same type when it clears the
        // history.
        List<Album> records = dao.queryAlbumByType("tv01", 3);
        assertEquals(1, records.size());
        // The play index is zero-based: the tap on episode "2" is stored as 1.
        assertEquals(1, records.get(0).getPlayIndex());
        assertEquals("tv_all", records.get(0).getSimilarCode());
        // At least the 1000 of idling while the episode played is saved as the record time of its
        // link row.
        assertTrue(dao.queryLinkByMediaCode("tv01e02").get(0).getRecordTime() >= 1000);

        AppHost.tap("Mine");
        ShadowLog.clear();
        AppHost.tap("The Harbour Line");
        // The history entry reopens the program by its code extra rather than by a passed bean.
        assertEquals("tv01", AppHost.current().getIntent().getStringExtra("code"));
        waitPlaying("tv01e01");
        assertTrue(AppHost.screen(), AppHost.screen().contains("The Harbour Line | More | Actor: Lin Qiao, Mark Hale"));
    }

    @Test
    public void similarProgramReplacesThePlayScreen() {
        PlayActivity first = open("tv_all", "tv01");
        String title = program("tv_all", "tv02").getTitle();
        // Gives the similar-programs list time to load before scrolling to it.
        AppHost.idleFor(500);
        scrollTo(R.id.play_similar_fl);
        ShadowLog.clear();
        AppHost.tap(title);
        // The similar tap finishes the current play screen and starts a new PlayActivity, so only
        // one player is left running.
        assertTrue(first.isFinishing());
        assertTrue(AppHost.current() instanceof PlayActivity);
        waitPlaying("tv02e01");
        assertTrue(AppHost.screen(), AppHost.screen().contains(title + " | More"));
    }

    @Test
    public void infoTabAndDetailScreenShowTheProgram() {
        open("tv_all", "tv01");
        assertTrue(AppHost.screen(), AppHost.screen().contains("The Harbour Line | More | Actor: Lin Qiao, Mark Hale | Director: Huang Jie"
                + " | Genre: Drama | Year: 2020 | Region: China |"));
        AppHost.tap("@play_info_more");
        assertTrue(AppHost.current() instanceof DetailActivity);
        assertTrue(AppHost.screen(), AppHost.screen().contains("The Harbour Line | Updated to 03 episodes | Year: 2020 | Genre: Drama"
                + " | Director: Huang Jie | Actor: Lin Qiao, Mark Hale"));
        assertTrue(AppHost.screen(), AppHost.screen().endsWith("The Harbour Line: a drama series. |"));

        // Back on the player the same episode plays again: leaving the screen moves on to no other episode.
        ShadowLog.clear();
        AppHost.tap("@detail_back");
        waitPlaying("tv01e01");
    }

    @Test
    public void authErrorOfTheRegistrationRefusesPlayWithItsToast() {
        AppHost.startRegistered();
        AppHost.launch();
        ProgramBean bean = program("tv_all", "tv01");
        // The serial of the first refused device in aaa.json re-registers the app, so the AAA
        // error is set before play starts.
        register(data("aaa.json").getAsJsonArray("refused").get(0).getAsJsonObject().get("sn").getAsString());
        ShadowLog.clear();
        AppHost.start(playIntent(bean, "tv_all"));
        AppHost.idleFor(1500);
        // The toast is the auth error type "CA5-" followed by the refusal message, and the player
        // never starts.
        assertEquals("CA5-This product is not available to your account", toast());
        assertTrue(ShadowLog.getLogsForTag("VLC").isEmpty());
    }

    @After
    public void clearAaaError() {
        // The error state of KBErrorMessageUtil is static, so it is cleared here to keep a refusal
        // from reaching the next test.
        KBErrorMessageUtil.setEmptyErrorMsg();
        leaveTheApp();
    }

    // ---------------------------------------------------------------------------------------------

    /** Goes back to the main screen, so that no player of this test plays on into the next one. */
    static void leaveTheApp() {
        // Finishes at most 10 activities, idling between finishes so each one is destroyed before
        // the next check.
        for (int i = 0; i < 10 && !(AppHost.current() instanceof MainActivity); i++) {
            AppHost.current().finish();
            AppHost.idleFor(50);
        }
    }

    /** Opens the program of the category as HomeItemFragment does (info, type, similarCode) and waits until it plays. */
    static PlayActivity open(String category, String code) {
        // Registration and launch come first because the program lookup below needs the EPG server
        // and product code that registration sets.
        AppHost.startRegistered();
        AppHost.launch();
        ProgramBean bean = program(category, code);
        ShadowLog.clear();
        PlayActivity play = (PlayActivity) AppHost.start(playIntent(bean, category));
        // The first streaming entry is the episode that plays first, such as tv01e01 for tv01.
        waitPlaying(bean.getStreaming().get(0).getMediacode());
        return play;
    }

    static Intent playIntent(ProgramBean bean, String similarCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class);
        // These three extras are what PlayActivity reads: the program bean, its type and the
        // category used for similar programs.
        intent.putExtra("info", bean);
        intent.putExtra("type", bean.getProgram_type());
        intent.putExtra("similarCode", similarCode);
        return intent;
    }

    /** Reports the network the device is on, as the system does, and waits until the app has told it. */
    static void onNetwork(int type) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        // Sending CONNECTIVITY_ACTION makes the app's receiver read the new active network, as a
        // real network change would.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        String state = type == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile_net";
        // Waits up to 100 × 50 ms = 5 s for the app's net state to become "wifi" or "mobile_net",
        // then asserts it.
        for (int i = 0; i < 100 && !state.equals(AppHost.netState()); i++) {
            AppHost.idleFor(50);
        }
        assertEquals(state, AppHost.netState());
    }

    /** Registers the device of this serial number again, as NetService does, and waits for the answer. */
    static void register(String sn) {
        // A one-element array lets the anonymous listener set the flag the loop below polls.
        final boolean[] done = new boolean[1];
        UserRegisterHelper helper = new UserRegisterHelper(sn, RuntimeEnvironment.getApplication().getPackageName(),
                AppInfoHelper.getSharedPre(), AppInfoHelper.getGroupAAAipList());
        helper.setRegisterListener(new UserRegisterHelper.RegisterListener() {
            @Override
            public void setRegisterState(boolean isPass) {
            }

            @Override
            public void onComplete(boolean isPass, int errorCode) {
                // Stores the outcome in CrashApplication, as the app does for its own
                // registration.
                CrashApplication.isRegisterSuccess = isPass;
                done[0] = true;
            }

            @Override
            public void initApplicationParams(HashMap<String, String> map) {
            }
        });
        helper.execute();
        // Allows up to 10 s of idling for onComplete; the assert fails if it never came.
        for (int i = 0; i < 200 && !done[0]; i++) {
            AppHost.idleFor(50);
        }
        assertTrue(done[0]);
    }

    static JsonObject data(String name) {
        try {
            // The path is relative to the working directory; an IOException is rethrown unchecked
            // so callers need no throws clause.
            return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data", name)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text of the last toast, whether a plain or a custom one. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            // With no toast this returns null, so an assertEquals on a message fails and shows
            // null.
            return null;
        }
        // A custom toast's text comes from its views; removing " |" turns the joined "Screen
        // locked |" into "Screen locked".
        return toast.getView() == null ? ShadowToast.getTextOfLatestToast().toString()
                : AppHost.screenText(toast.getView()).replace(" |", "");
    }

    static void assertFullScreen(PlayActivity play, boolean fullScreen) {
        assertEquals(fullScreen ? View.GONE : View.VISIBLE, play.findViewById(R.id.play_bottom_sv).getVisibility());
        // Full screen is tested by the FLAG_FULLSCREEN bit of the window, alongside the hidden
        // bottom scroll view and direction button.
        assertEquals(fullScreen, (play.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(fullScreen ? View.GONE : View.VISIBLE, play.findViewById(R.id.controller_direction_rl).getVisibility());
    }

    /** A program of a category, as the EPG stand-in lists it. */
    static ProgramBean program(String category, String code) {
        try {
            // The category's program list comes over HTTP from the EPG server that registration
            // recorded, and every returned object is scanned for the code.
            URL url = new URL("http://" + AppInfoHelper.getmEpgServer() + "/api/epg/product/" + AppInfoHelper.getmProductCode()
                    + "/category/" + category + "/program?results_per_page=0");
            ProgramObjectBean page = new Gson().fromJson(new InputStreamReader(url.openStream(), "UTF-8"), ProgramObjectBean.class);
            for (ProgramBean bean : page.getObjects()) {
                if (bean.getProgram_code().equals(code)) {
                    return bean;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Reached only when the page holds no program of that code.
        throw new IllegalStateException(code + " is not in " + category);
    }

    /** Waits until the player stand-in reports playing the stream module's URL of the media code. */
    static void waitPlaying(String mediaCode) {
        // The full local stream URL of the media code followed by a space must begin the log
        // message.
        String playing = "playing http://127.0.0.1:10200/" + mediaCode + ".ts ";
        // A 15 s wall-clock deadline rather than idle steps, since the player runs on a real
        // clock.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VLC")) {
                if (item.msg.startsWith(playing)) {
                    // The extra 300 ms lets the screen pick up the new playback state before the
                    // caller reads it.
                    AppHost.idleFor(300);
                    return;
                }
            }
            AppHost.idleFor(100);
        }
        // The failure lists every VLC log line, showing what was played instead.
        fail("not played: " + mediaCode + " " + ShadowLog.getLogsForTag("VLC"));
    }

    /** Taps a button of the player's control bar, first tapping the player to show the bar if it has hidden. */
    static void tapControl(String id) {
        // The control bar hides itself, so when it is not visible a tap on the player area shows
        // it first.
        if (AppHost.current().findViewById(R.id.sdk_media_controller).getVisibility() != View.VISIBLE) {
            AppHost.tap("@fragment_play_pc");
        }
        AppHost.tap(id);
    }

    /** Swipes the info, episodes and similar programs until the top of the part shows. */
    static void scrollTo(int part) {
        View view = AppHost.current().findViewById(part);
        ((ScrollView) AppHost.current().findViewById(R.id.play_bottom_sv)).scrollTo(0, view.getTop());
        AppHost.idleFor(300);
    }

    static String text(int id) {
        return ((TextView) AppHost.current().findViewById(id)).getText().toString();
    }

    /** A hand holds the device turned clockwise by the angle from upright; the accelerometer reads it. */
    static void tilt(int degrees) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Gravity is split over x and y by the angle: tilt(70) gives a = 20°, x = −9.81·cos20° ≈
        // −9.22, y = 9.81·sin20° ≈ 3.36; tilt(0) gives x = 0, y = 9.81.
        double a = Math.toRadians(90 - degrees);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                new float[]{(float) (-SensorManager.GRAVITY_EARTH * Math.cos(a)), (float) (SensorManager.GRAVITY_EARTH * Math.sin(a)), 0}).build());
        AppHost.idleFor(100);
    }

    /** Turns the device to the orientation the activity asks for, as a user would; the activity handles the change itself. */
    static void turnDevice() {
        // Rotates to landscape when the activity requests landscape, and to portrait for any other
        // request.
        AppHost.rotate(AppHost.current().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
