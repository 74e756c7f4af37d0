/*
 * Tests the Mine page: its history strip of played programs, the play screen an entry opens, and
 * the rows leading to records, favourites and settings. Records go straight into the database
 * through VodDao in played. The page is then left and shown again so it reloads them.
 */
package com.fenrelia.koocan;

import android.app.Activity;
import android.content.Intent;

import com.fenrelia.koocan.activity.CollectionActivity;
import com.fenrelia.koocan.activity.PlayActivity;
import com.fenrelia.koocan.activity.RecordsActivity;
import com.fenrelia.koocan.activity.SettingActivity;
import com.fenrelia.koocan.db.Album;
import com.fenrelia.koocan.db.Links;
import com.fenrelia.koocan.db.VodDao;
import com.fenrelia.koocan.utils.DateTimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /** Writes a play record as PlayFragment.restoreElapseMsec does: the album (typeId 3) and its episode link. */
    static void played(String code, String title, String type, int playIndex, long playTime, String saveTime) {
        // Each call uses a new VodDao on the application context and writes one album row and one
        // link row. The media code is the album code, a hyphen and the play index.
        VodDao dao = new VodDao(RuntimeEnvironment.getApplication());
        Album album = new Album();
        album.setAlbumCode(code);
        album.setAlbumPic("/img/" + code + ".png");
        album.setAlbumTitle(title);
        album.setAlbumType(type);
        album.setAlbumUpdate(12);
        album.setTotalNum(20);
        album.setPlayIndex(playIndex);
        album.setPlayTime(playTime);
        album.setSaveTime(saveTime);
        album.setTypeId(3);
        // similarCode comes from the code, so the intent extras can be checked against it.
        album.setSimilarCode("similar-" + code);
        dao.addAlbums(album);
        Links link = new Links();
        link.setAlbumCode(code);
        link.setMediaCode(code + "-" + playIndex);
        link.setRecordTime(playTime);
        dao.addLinks(link);
    }

    @Test
    public void historyStripShowsWhatWasPlayedAndReopensIt() {
        AppHost.launch();
        AppHost.idleFor(300);
        AppHost.tap("Mine");
        // The page is first built with no records, so later records can only appear through a
        // reload.
        assertFalse(AppHost.screen().contains("Journey"));

        // Played after the page was built: the page reloads when it shows again, as SqlObserver tells it.
        played("p1", "Journey", "teleplay", 2, 0, DateTimeUtils.getCurTime());
        played("p2", "Night Film", "movie", 0, 125000, DateTimeUtils.getCurTime());
        AppHost.tap("Home");
        AppHost.tap("Mine");
        String screen = AppHost.screen();
        // Play index 2 reads as 3 episodes, so the stored index counts from zero.
        assertTrue(screen, screen.contains("Journey | Watched to 3 episodes"));
        // 125000 ms is 2 min 5 s and shows as 2 min.
        assertTrue(screen, screen.contains("Night Film | Watched to 2 min"));

        AppHost.tap("Journey");
        Activity play = AppHost.current();
        assertTrue(play instanceof PlayActivity);
        Intent intent = play.getIntent();
        // enterType 1 is the entry by code; the extras carry the album's code, type and similar
        // code.
        assertEquals(1, intent.getIntExtra("enterType", 0));
        assertEquals("p1", intent.getStringExtra("code"));
        assertEquals("teleplay", intent.getStringExtra("type"));
        assertEquals("similar-p1", intent.getStringExtra("similarCode"));
    }

    @Test
    public void rowsOpenRecordsCollectionAndSettings() {
        AppHost.launch();
        AppHost.tap("Mine");
        AppHost.tap("Play history");
        assertTrue(AppHost.current() instanceof RecordsActivity);
        // Back returns to the Mine page so the next row can be tapped.
        AppHost.tap("Back");
        AppHost.tap("My favourites");
        assertTrue(AppHost.current() instanceof CollectionActivity);
        AppHost.tap("Back");
        AppHost.tap("Settings");
        assertTrue(AppHost.current() instanceof SettingActivity);
    }
}
