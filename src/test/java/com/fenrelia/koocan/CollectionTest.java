/*
 * Robolectric tests of the favourites screen. Each test writes albums to the database with
 * favourite, launches the app through AppHost, and drives it by tapping visible labels or view
 * ids. It then checks the screen text, the extras of the activity that opens, or the database.
 * Screen text is compared as labels joined by " | " in on-screen order, so the expected strings
 * follow the layout: the tab bar comes first, then the rows of the current page.
 */
package com.fenrelia.koocan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenrelia.koocan.activity.CollectionActivity;
import com.fenrelia.koocan.activity.HotFullPlayActivity;
import com.fenrelia.koocan.activity.PlayActivity;
import com.fenrelia.koocan.activity.SubjectActivity;
import com.fenrelia.koocan.bean.Subcategory;
import com.fenrelia.koocan.db.Album;
import com.fenrelia.koocan.db.VodDao;
import com.fenrelia.koocan.utils.DateTimeUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

    /** A favourite as PlayFragment.setFavState (typeId 0), SubjectFragment.onSaveClick (1) or HotFragment (2) writes it. */
    static void favourite(int typeId, String code, String title, String type, String saveTime) {
        Album album = new Album();
        album.setAlbumType(type);
        album.setAlbumCode(code);
        album.setAlbumPic("/img/" + code + ".png");
        album.setAlbumTitle(title);
        album.setTypeId(typeId);
        // Only video favourites get an update count and a total. The 8 set here is what the list
        // shows as "Updated to 8 episodes".
        if (typeId == 0) {
            album.setAlbumUpdate(8);
            album.setTotalNum(20);
            album.setSimilarCode("similar-" + code);
        }
        // Hot favourites carry a stream code, which reaches HotFullPlayActivity as its
        // "stream_code" extra: code h1 gives "stream-h1".
        if (typeId == 2) {
            album.setStreamCode("stream-" + code);
        }
        // Topic favourites are stored without a save time, so callers pass null for them.
        if (typeId != 1) {
            album.setSaveTime(saveTime);
        }
        // The row goes into the database before launch, so the favourites screen finds it when it
        // opens.
        new VodDao(RuntimeEnvironment.getApplication()).addAlbums(album);
    }

    /**
     * Taps a tab and lets the pager slide to its page. The host neither draws frames nor moves the
     * clock while idling, so this does both for the slide, as a display would.
     */
    private static void tapTab(String label) {
        AppHost.tap(label);
        // Thirty steps of 20 ms move the clock about 600 ms in all. Each step draws the decor view
        // into a bitmap the window's size, so the pager's slide advances between idles.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            View decor = AppHost.current().getWindow().getDecorView();
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    @Test
    public void videoFavouriteShowsAndIsDeleted() {
        favourite(0, "p1", "Journey", "teleplay", DateTimeUtils.getCurTime());
        AppHost.launch();
        AppHost.tap("Mine");
        AppHost.tap("My favourites");
        assertTrue(AppHost.current() instanceof CollectionActivity);
        // The first video row follows "Hot" directly, with its update line before its title.
        assertTrue(AppHost.screen(), AppHost.screen().contains("Edit | Videos | Topics | Hot | Updated to 8 episodes | Journey"));

        AppHost.tap("Edit");
        AppHost.tap("Journey");
        // In edit mode a tap selects a row instead of opening it, and the delete button counts the
        // selection.
        assertTrue(AppHost.screen(), AppHost.screen().contains("Cancel") && AppHost.screen().contains("Select all | Delete(1)"));
        AppHost.tap("Delete(1)");
        assertTrue(AppHost.screen(), AppHost.screen().startsWith("Back | My favourites | Videos | Topics | Hot | No favourites yet"));
        // Checks that the album of type 0 is gone from the database, not just from the list.
        assertFalse(new VodDao(RuntimeEnvironment.getApplication()).queryZJByAlbumCode("p1", 0));
    }

    @Test
    public void editModeFollowsTheFavouritePages() {
        // The two save times are a day apart, so the expected order is fixed: Night Film, then
        // Journey.
        favourite(0, "p1", "Journey", "teleplay", "2020-01-01 10:00");
        favourite(0, "p2", "Night Film", "movie", "2020-01-02 10:00");
        AppHost.launch();
        AppHost.start(new Intent(AppHost.current(), CollectionActivity.class));
        // newest first
        assertTrue(AppHost.screen(), AppHost.screen().contains("Night Film | Updated to 8 episodes | Journey"));

        AppHost.tap("Edit");
        AppHost.tap("Select all");
        assertTrue(AppHost.screen(), AppHost.screen().contains("Delete(2)"));
        // A second "Select all" clears the selection, and the button falls back to a plain
        // "Delete" with no count.
        AppHost.tap("Select all");
        assertTrue(AppHost.screen(), AppHost.screen().contains("Select all | Delete | Updated"));
        // Selects only Journey, so the delete removes one of the two rows.
        AppHost.tap("Journey");
        AppHost.tap("Delete(1)");
        // a deletion that leaves favourites ends edit mode and keeps the edit button
        assertTrue(AppHost.screen(), AppHost.screen().startsWith("Back | My favourites | Edit | Videos"));
        assertTrue(AppHost.screen(), AppHost.screen().contains("Night Film") && !AppHost.screen().contains("Journey") && !AppHost.screen().contains("Select all"));

        // an empty page has no edit button; the page with favourites brings it back
        tapTab("Topics");
        assertFalse(AppHost.screen(), AppHost.screen().contains("Edit"));
        tapTab("Videos");
        assertTrue(AppHost.screen(), AppHost.screen().contains("Edit"));
    }

    @Test
    public void tapOpensEachKindOfFavourite() {
        favourite(0, "p1", "Journey", "teleplay", DateTimeUtils.getCurTime());
        favourite(1, "t1", "Summer Topic", "topic", null);
        favourite(2, "h1", "Hot News", "news", DateTimeUtils.getCurTime());
        AppHost.launch();
        AppHost.start(new Intent(AppHost.current(), CollectionActivity.class));

        AppHost.tap("Journey");
        Activity play = AppHost.current();
        assertTrue(play instanceof PlayActivity);
        // Opening from favourites gives enterType 1, while taps on the home page give 0.
        assertEquals(1, play.getIntent().getIntExtra("enterType", 0));
        assertEquals("p1", play.getIntent().getStringExtra("code"));
        assertEquals("teleplay", play.getIntent().getStringExtra("type"));
        // Finishing the player returns to the favourites screen, so the next tab tap lands there.
        play.finish();

        tapTab("Topics");
        AppHost.tap("@topic_fav_item_img");
        Activity subject = AppHost.current();
        assertTrue(subject instanceof SubjectActivity);
        Subcategory data = (Subcategory) subject.getIntent().getSerializableExtra("data");
        assertEquals("t1", data.getCode());
        // The stored picture path travels in the first webmedia entry of the Subcategory extra.
        assertEquals("/img/t1.png", data.getWebmedia().get(0).getImageurl());
        subject.finish();

        tapTab("Hot");
        AppHost.tap("@hot_fav_play");
        Activity hot = AppHost.current();
        assertTrue(hot instanceof HotFullPlayActivity);
        assertEquals("stream-h1", hot.getIntent().getStringExtra("stream_code"));
        assertEquals("Hot News", hot.getIntent().getStringExtra("stream_title"));
    }

    /** A tall screen shows eight hot favourites at once. */
    @Test
    @Config(qualifiers = "h2400dp")
    public void replayStaysWithThePlayedHotFavourite() {
        // Twenty hot favourites, Hot 10 to Hot 29, are saved on January 10 to 29. Hot 29 is
        // therefore newest and heads the list.
        for (int i = 10; i <= 29; i++) {
            favourite(2, "h" + i, "Hot " + i, "news", "2020-01-" + i + " 10:00");
        }
        AppHost.launch();
        AppHost.start(new Intent(AppHost.current(), CollectionActivity.class));
        tapTab("Hot");
        // The play control tapped belongs to the top row, Hot 29, as the check after returning
        // shows.
        AppHost.tap("@hot_fav_play");
        AppHost.current().finish();
        // Gives the favourites screen time to resume and rebind after the player closes.
        AppHost.idleFor(300);
        assertTrue(AppHost.screen(), AppHost.screen().contains("Replay | Share | Hot 29 | Hot 28"));
        // a tap on another row, then the played row scrolls away: no other favourite offers its replay
        AppHost.tap("Hot 22");
        RecyclerView list = (RecyclerView) AppHost.current().findViewById(R.id.fragment_hot_recycler);
        // Moves the eighth row, Hot 22, to 20 px above the top edge. Hot 29 to Hot 23 leave the
        // screen and their views can be reused, while Hot 22 stays partly visible.
        list.scrollBy(0, list.getChildAt(7).getTop() + 20);
        AppHost.idleFor(100);
        assertTrue(AppHost.screen(), AppHost.screen().contains("Hot 22"));
        // The replay offer stayed with Hot 29 and did not follow a reused row view.
        assertFalse(AppHost.screen(), AppHost.screen().contains("Replay"));
    }
}
