/*
 * Exercises the live player inside MainActivity. It covers tapping a channel row, full screen with
 * its channel, source and guide lists, and play, pause, mute, sensor rotation and the direction
 * lock. It also covers the mobile data prompt and replay after player errors. Each test opens the
 * live page through LiveHost and reaches the LivePlayFragment and its view from there. Turning the
 * screen takes two steps: the app requests an orientation, then AppHost.rotate applies the turn,
 * and full screen is asserted only after the second. Stream changes are awaited with playsSoon.
 */
package com.fenrelia.koocan;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrelia.koocan.activity.MainActivity;
import com.fenrelia.koocan.bean.event.UpdateChannelEvent;
import com.fenrelia.koocan.bean.live.LiveProgramBean;
import com.fenrelia.koocan.fragment.LivePlayFragment;
import com.fenrelia.koocan.utils.SharedPreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live player: a tapped channel plays; full screen with its source, channel and guide lists; its controls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LivePlayerTest {

    @Test
    public void aTappedChannelPlaysAndFullScreenChangesChannelAndSourceAndShowsTheGuide() {
        final MainActivity main = LiveHost.openLivePage();
        // Row 1 of the All tab is World Report; its channel world1 becomes the saved last channel.
        AppHost.tap(LiveHost.row(LiveHost.tab(main, "0"), 1));
        playsSoon(main, "/stream/world1/1.ts");
        assertEquals("world1", SharedPreferencesUtil.get(main, "live_last_play_chanel", ""));

        LivePlayFragment player = LiveHost.player(main);
        View screen = player.getView();
        // The fullscreen button only requests landscape; the layout checks follow AppHost.rotate.
        AppHost.tap("@icon_fullscreen");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        AppHost.rotate(true);
        assertTrue(player.isFullScreen());
        assertEquals(View.GONE, main.findViewById(R.id.ll_menu_below).getVisibility());
        // In full screen the bottom menu is hidden and the play container fills the height.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, LiveHost.live(main).getPlayContainer().getLayoutParams().height);

        // Each list below is reached by first tapping the picture to bring up the controls.
        AppHost.tap(screen.findViewById(R.id.video_container));
        assertEquals("World Report HD", ((TextView) screen.findViewById(R.id.text_title)).getText().toString());
        AppHost.tap(LiveHost.in(screen, "Channels"));
        View channels = screen.findViewById(R.id.layout_channel_list);
        assertEquals(View.VISIBLE, channels.getVisibility());
        assertEquals(6, ((RecyclerView) screen.findViewById(R.id.recycler_channel)).getAdapter().getItemCount());
        // In the joined text, World Report is directly followed by Sports One.
        assertTrue(AppHost.screenText(channels), AppHost.screenText(channels).contains("World Report | Sports One |"));
        AppHost.tap(LiveHost.in(channels, "Sports One"));
        // Choosing a channel closes the list before the new stream starts.
        assertEquals(View.GONE, channels.getVisibility());
        playsSoon(main, "/stream/sports1/1.ts");
        // The page's list follows the channel chosen in full screen.
        assertEquals("sports1", SharedPreferencesUtil.get(main, "live_last_play_chanel", ""));

        AppHost.tap(screen.findViewById(R.id.video_container));
        AppHost.tap(LiveHost.in(screen, "Source"));
        View sources = screen.findViewById(R.id.recycler_source);
        // Sports One has exactly two sources; picking the second switches the address to its path
        // ending in /2.ts.
        assertEquals("Source 1 | Source 2 |", AppHost.screenText(sources));
        AppHost.tap(LiveHost.in(sources, "Source 2"));
        playsSoon(main, "/stream/sports1/2.ts");

        AppHost.tap(screen.findViewById(R.id.video_container));
        AppHost.tap(LiveHost.in(screen, "Guide"));
        View guide = screen.findViewById(R.id.recycler_foreshow);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // The pattern reads the first guide row as a start time, a title and the word Live.
        assertTrue(AppHost.screenText(guide), AppHost.screenText(guide).matches("\\d\\d:\\d\\d \\| \\S.* \\| Live \\|.*"));

        // Back closes the open list first, then leaves full screen.
        main.onBackPressed();
        // The first back press only hides the guide; the player stays in full screen.
        assertEquals(View.GONE, guide.getVisibility());
        assertTrue(player.isFullScreen());
        main.onBackPressed();
        // The second back press requests portrait; the layout is checked after the turn arrives.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        AppHost.rotate(false);
        assertFalse(player.isFullScreen());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_menu_below).getVisibility());
        assertTrue(LiveHost.video(main).isPlaying());

        // While another page shows, a tab hands the player a channel without asking it to play: it plays when
        // the live page shows again.
        AppHost.tap("Home");
        @SuppressWarnings("unchecked")
        List<LiveProgramBean> all = (List<LiveProgramBean>) LiveHost.field(LiveHost.tab(main, "0"), "mData");
        // The event carries the All list and index 0, which is News 24; its first source is
        // awaited once the live page is back.
        EventBus.getDefault().post(new UpdateChannelEvent(all, 0, false, "0"));
        AppHost.tap("Live");
        playsSoon(main, "/stream/news24/1.ts");
    }

    @Test
    public void playPauseMuteRotationAndDirectionLock() {
        final MainActivity main = LiveHost.openLivePage();
        LivePlayFragment player = LiveHost.player(main);
        View screen = player.getView();

        // The play icon toggles: the first tap pauses, the second resumes.
        AppHost.tap("@icon_play");
        assertFalse(LiveHost.video(main).isPlaying());
        AppHost.tap("@icon_play");
        assertTrue(LiveHost.video(main).isPlaying());

        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // Volume is set to 5 first, so the mute toggle has a non-zero level to bring back, and
        // unmuting must return exactly 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        AppHost.tap("@icon_silence");
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        AppHost.tap("@icon_silence");
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The device is turned sideways, a little short of level: the sensor hands the orientation to the system,
        // which turns the screen.
        OrientationEventListener sensor = (OrientationEventListener) LiveHost.field(player, "myOrientationEventListener");
        sensor.onOrientationChanged(70);
        // At 70 degrees the requested orientation becomes SENSOR, and AppHost.rotate then delivers
        // the landscape turn.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, main.getRequestedOrientation());
        AppHost.rotate(true);
        assertTrue(player.isFullScreen());
        assertEquals(View.GONE, main.findViewById(R.id.ll_menu_below).getVisibility());

        AppHost.tap(screen.findViewById(R.id.video_container));
        AppHost.tap(screen.findViewById(R.id.direction_lock));
        // Locking pins LANDSCAPE and puts the notice in text_net_notify.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        TextView hint = (TextView) screen.findViewById(R.id.text_net_notify);
        assertEquals("Screen locked", hint.getText().toString());
        assertEquals(View.VISIBLE, hint.getVisibility());
        // While locked a tap on the picture only shows or hides the lock.
        AppHost.tap(screen.findViewById(R.id.video_container));
        assertEquals(View.GONE, screen.findViewById(R.id.live_control_panel_landscape).getVisibility());
        // A second tap shows the lock again so it can be tapped to unlock.
        AppHost.tap(screen.findViewById(R.id.video_container));
        AppHost.tap(screen.findViewById(R.id.direction_lock));
        assertEquals("Screen unlocked", hint.getText().toString());
        // Unlocking hands the orientation back as FULL_SENSOR, not the SENSOR set by the listener.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, main.getRequestedOrientation());

        // Turned upright again, the screen follows and the menu comes back.
        sensor.onOrientationChanged(0);
        AppHost.rotate(false);
        assertFalse(player.isFullScreen());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_menu_below).getVisibility());
    }

    @Test
    public void onMobileDataThePlayerAsksFirstAndItReconnectsAfterNetworkErrors() {
        final MainActivity main = LiveHost.openLivePage();
        LivePlayFragment player = LiveHost.player(main);
        View screen = player.getView();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With mobile data reported as the connected network, tapping row 2, Sports One, brings up
        // the reminder in place of playback.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

        AppHost.tap(LiveHost.row(LiveHost.tab(main, "0"), 2));
        final View ask = screen.findViewById(R.id.mobile_net_reminder_ll);
        AppHost.waitFor("the mobile data question", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ask.getVisibility() == View.VISIBLE;
            }
        });
        assertFalse(LiveHost.video(main).isPlaying());
        // Tapping the reminder lets the first source of Sports One play, and the reminder hides.
        AppHost.tap(ask);
        playsSoon(main, "/stream/sports1/1.ts");
        assertEquals(View.GONE, ask.getVisibility());

        // A dropped connection: the player plays the same address again.
        LiveHost.video(main).stopPlayback();
        // onError is called directly with a null player. Stopping playback first means playsSoon
        // can pass only on a fresh start, not on the old stream still running.
        player.onError(null, -5);
        assertEquals("Network unavailable, please check your connection", ((TextView) screen.findViewById(R.id.text_net_notify)).getText().toString());
        playsSoon(main, "/stream/sports1/1.ts");
        // A timeout: again.
        LiveHost.video(main).stopPlayback();
        player.onError(null, -2001);
        playsSoon(main, "/stream/sports1/1.ts");
        // It played in between, so the next drop is tried again at once, not two seconds later.
        LiveHost.video(main).stopPlayback();
        player.onError(null, -11);
        // 1500 ms is under the two seconds named above, so playing here shows the retry came at
        // once.
        AppHost.idleFor(1500);
        assertTrue(LiveHost.video(main).isPlaying());
        // An address that is not a stream is not tried again.
        LiveHost.video(main).stopPlayback();
        player.onError(null, -2);
        // After the same wait nothing plays, so no retry happened.
        AppHost.idleFor(1500);
        assertFalse(LiveHost.video(main).isPlaying());
    }

    @Test
    public void aChannelWithoutAnAliasIsListedByItsName() throws Exception {
        final MainActivity main = LiveHost.openLivePage();
        List<?> channels = (List<?>) LiveHost.field(LiveHost.tab(main, "0"), "mData");
        // The guide gives the second channel no alias.
        Field alias = LiveProgramBean.class.getDeclaredField("alias");
        alias.setAccessible(true);
        alias.set(channels.get(1), null);
        AppHost.tap(LiveHost.row(LiveHost.tab(main, "0"), 1));
        assertTrue(AppHost.screenText(LiveHost.row(LiveHost.tab(main, "0"), 1)).startsWith("world1 | "));
        AppHost.tap("@icon_fullscreen");
        AppHost.rotate(true);
        View screen = LiveHost.player(main).getView();
        AppHost.tap(screen.findViewById(R.id.video_container));
        AppHost.tap(LiveHost.in(screen, "Channels"));
        // The full-screen list shows the same name between its neighbours.
        assertTrue(AppHost.screenText(screen.findViewById(R.id.layout_channel_list)).contains("News 24 | world1 | Sports One |"));
    }

    /**
     * Both conditions are required: after stopPlayback the address still matches, so the address
     * alone would pass on a stopped player.
     */
    private static void playsSoon(final MainActivity main, final String stream) {
        AppHost.waitFor("the player to play " + stream, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LiveHost.playing(main).endsWith(stream) && LiveHost.video(main).isPlaying();
            }
        });
    }
}
