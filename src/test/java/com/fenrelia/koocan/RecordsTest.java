/*
 * Tests the play-history screen. Each test seeds records through MineTest.played, with a code,
 * title, program type, episode index, played time and date. It then opens RecordsActivity from
 * Mine or directly and compares the joined screen text. The tests cover grouping by date,
 * edit-mode checking, deleting and clearing in both the screen and VodDao, and a tap that reopens
 * the program in PlayActivity.
 */
package com.fenrelia.koocan;

import android.app.Activity;
import android.content.Intent;

import com.fenrelia.koocan.activity.PlayActivity;
import com.fenrelia.koocan.activity.RecordsActivity;
import com.fenrelia.koocan.db.VodDao;
import com.fenrelia.koocan.utils.DateTimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    private static String daysAgo(int days) {
        // Formats the time the given number of days before now; 2 or 3 days falls under "Last 7
        // days", and 10 or 20 under "Earlier".
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(DateTimeUtils.getDateBefore(new Date(), days));
    }

    private static void openRecords() {
        AppHost.launch();
        AppHost.start(new Intent(AppHost.current(), RecordsActivity.class));
    }

    @Test
    public void recordPlayedTodayShowsUnderTodayAndIsDeleted() {
        MineTest.played("p1", "Journey", "teleplay", 2, 0, DateTimeUtils.getCurTime());
        AppHost.launch();
        AppHost.tap("Mine");
        AppHost.tap("Play history");
        assertTrue(AppHost.current() instanceof RecordsActivity);
        // The stored index 2 shows as "Watched to 3 episodes": the zero-based index plus one.
        assertEquals("Back | Play history | Edit | Today | Updated to 12 episodes | Journey | Watched to 3 episodes |", AppHost.screen());

        AppHost.tap("Edit");
        AppHost.tap("@record_img_cover");
        AppHost.tap("Delete(1)");
        assertEquals("Back | Play history | No play history yet |", AppHost.screen());
        VodDao dao = new VodDao(RuntimeEnvironment.getApplication());
        assertTrue(dao.queryAllAlbumByType(3).isEmpty());
        // Deleting the record also removes its link rows, which are keyed by code and index, such
        // as "p1-2".
        assertTrue(dao.queryLinkByMediaCode("p1-2").isEmpty());
    }

    @Test
    public void recordsAreGroupedByWhenTheyWerePlayed() {
        MineTest.played("old", "Old Film", "movie", 0, 30000, daysAgo(10));
        MineTest.played("week", "Week Show", "variety", 4, 0, daysAgo(3));
        MineTest.played("now", "Now Series", "teleplay", 0, 0, DateTimeUtils.getCurTime());
        // Midnight of the current date still counts as Today.
        MineTest.played("now2", "Morning News Film", "movie", 0, 500, DateTimeUtils.getCurDate() + " 00:00");
        openRecords();
        // A variety program counts in "issue" instead of "episodes"; the movie played 30000 shows
        // "30 sec", and the movie played 500 shows no "Watched to" line.
        assertEquals("Back | Play history | Edit"
                + " | Today | Updated to 12 episodes | Now Series | Watched to 1 episodes"
                + " | Updated to 12 episodes | Morning News Film"
                + " | Last 7 days | Updated to 12 issue | Week Show | Watched to 5 issue"
                + " | Earlier | Updated to 12 episodes | Old Film | Watched to 30 sec |", AppHost.screen());
    }

    @Test
    public void editModeDeletesCheckedRecordsOrClearsAll() {
        MineTest.played("a", "Alpha", "teleplay", 0, 0, DateTimeUtils.getCurTime());
        MineTest.played("b", "Beta", "teleplay", 0, 0, daysAgo(2));
        MineTest.played("c", "Gamma", "teleplay", 0, 0, daysAgo(20));
        openRecords();

        AppHost.tap("Edit");
        AppHost.tap("@record_img_cover");
        // The delete button shows the count of checked records, and "Clear all" appears only in
        // edit mode.
        assertTrue(AppHost.screen(), AppHost.screen().contains("Clear all | Delete(1)"));
        // a tap on a checked cover unchecks it; cancel leaves the records as they were
        AppHost.tap("@record_img_cover");
        assertTrue(AppHost.screen(), AppHost.screen().contains("Clear all | Delete |"));
        AppHost.tap("Cancel");
        assertTrue(AppHost.screen(), AppHost.screen().contains("Alpha") && !AppHost.screen().contains("Clear all"));

        AppHost.tap("Edit");
        AppHost.tap("@record_img_cover");
        AppHost.tap("Delete(1)");
        assertTrue(AppHost.screen(), !AppHost.screen().contains("Alpha") && AppHost.screen().contains("Beta") && AppHost.screen().contains("Gamma"));
        // After a delete the screen leaves edit mode: "Edit" is back and "Clear all" is gone.
        assertTrue(AppHost.screen(), AppHost.screen().contains("| Edit |") && !AppHost.screen().contains("Clear all"));

        AppHost.tap("Edit");
        AppHost.tap("Clear all");
        assertEquals("Back | Play history | No play history yet |", AppHost.screen());
        VodDao dao = new VodDao(RuntimeEnvironment.getApplication());
        assertTrue(dao.queryAllAlbumByType(3).isEmpty());
        assertTrue(dao.queryLinkByMediaCode("c-0").isEmpty());
    }

    @Test
    public void tapReopensTheProgram() {
        MineTest.played("p1", "Journey", "teleplay", 2, 0, DateTimeUtils.getCurTime());
        openRecords();
        AppHost.tap("@record_img_cover");
        Activity play = AppHost.current();
        assertTrue(play instanceof PlayActivity);
        // A history tap passes enterType 1, the record's code and the similarCode that was saved
        // with the record.
        assertEquals(1, play.getIntent().getIntExtra("enterType", 0));
        assertEquals("p1", play.getIntent().getStringExtra("code"));
        assertEquals("similar-p1", play.getIntent().getStringExtra("similarCode"));
    }
}
