/*
 * Robolectric tests that drive the search page through AppHost as a user would: rankings, search
 * results, saved history and the intents that start playback. Each test gets a fresh search page
 * from openSearch, and all typing goes through searchFor, which taps Search only for non-empty
 * text. The typed history is read back directly through SaveSearchHistoryUtil.getData.
 */
package com.fenrelia.koocan;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.fenrelia.koocan.activity.PlayActivity;
import com.fenrelia.koocan.activity.SearchActivity;
import com.fenrelia.koocan.bean.ProgramBean;
import com.fenrelia.koocan.utils.SaveSearchHistoryUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * The page opened by openSearch; every test asserts on this same activity.
     */
    private Activity search;

    /** Opens the search page from the home page's search bar. */
    @Before
    public void openSearch() {
        // The search bar is tapped by its label only after the home page has been idled for 1700
        // ms, and whatever activity is current after another 1200 ms is kept as the search page.
        AppHost.startRegistered();
        AppHost.launch();
        AppHost.idleFor(1700);
        AppHost.tap("Search programs");
        AppHost.idleFor(1200);
        search = AppHost.current();
    }

    @Test
    public void rankingsShowTheHomePageRankCategoriesAndPlay() {
        // The home bar opens the page with search_type "type_all"; screenText joins the visible
        // texts with " | ", so each ranking line below is a heading followed by its titles.
        assertTrue(search instanceof SearchActivity);
        assertEquals("type_all", search.getIntent().getStringExtra("search_type"));
        String screen = AppHost.screenText(search.getWindow().getDecorView());
        assertTrue(screen, screen.contains("TV ranking | The Harbour Line | Northern Lights Hotel"));
        assertTrue(screen, screen.contains("Movie ranking | Steel Horizon"));
        assertTrue(screen, screen.contains("Variety ranking | Sing Along Saturday"));

        AppHost.touch(AppHost.find(search.getWindow().getDecorView(), "Northern Lights Hotel"));
        // Robolectric records started activities instead of launching them, so the play intent is
        // read back here.
        Intent play = shadowOf(search).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("tv02", ((ProgramBean) play.getSerializableExtra("info")).getProgram_code());
    }

    @Test
    public void searchListsTheTitleFirstKeepsItAndOpensIt() {
        searchFor("harbour line");
        // The holder for position 0 exists only because the list was laid out during the idle in
        // searchFor.
        View first = ((RecyclerView) search.findViewById(R.id.rv_search_result)).findViewHolderForAdapterPosition(0).itemView;
        assertTrue(AppHost.screenText(first).startsWith("The Harbour Line | Actor: "));
        // History keeps the text exactly as typed, here in lower case.
        assertEquals(Arrays.asList("harbour line"), SaveSearchHistoryUtil.getData(search));

        first.findViewById(R.id.search_result_play).performClick();
        Intent play = shadowOf(search).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("tv01", ((ProgramBean) play.getSerializableExtra("info")).getProgram_code());
        assertEquals("teleplay", play.getStringExtra("type"));
        // The default -1 makes a missing enterType extra fail rather than pass as 0.
        assertEquals(0, play.getIntExtra("enterType", -1));
    }

    /**
     * Full rows hold the results (title matched in any case); the ranked programs follow as small
     * rows, also when nothing matched. An empty text searches nothing.
     */
    @Test
    public void resultsComeBeforeTheRankedProgramsAndEmptyTextSearchesNothing() {
        // Three spaces count as non-empty in searchFor, so Search is tapped; the page still stays
        // on its home view and saves nothing.
        searchFor("   ");
        assertEquals(View.VISIBLE, search.findViewById(R.id.sv_search_home).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.ll_search_result).getVisibility());
        assertTrue(SaveSearchHistoryUtil.getData(search).isEmpty());

        searchFor("HARBOUR");
        RecyclerView.Adapter adapter = ((RecyclerView) search.findViewById(R.id.rv_search_result)).getAdapter();
        // With "HARBOUR", 2 titles match in spite of the case, and 8, 6 and 4 ranked programs
        // follow: 20 rows. Row 1 is the last result (type 0) and row 2 the first ranked one (type
        // 1).
        assertEquals(2 + 8 + 6 + 4, adapter.getItemCount());
        assertEquals(0, adapter.getItemViewType(1));
        assertEquals(1, adapter.getItemViewType(2));
        assertEquals(View.GONE, search.findViewById(R.id.tv_search_empty).getVisibility());

        searchFor("no such title");
        // The adapter read after the previous search is asserted again, which holds only while the
        // activity refills that same adapter. No match leaves the 18 ranked rows, starting at row
        // 0.
        assertEquals(8 + 6 + 4, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_search_empty).getVisibility());
    }

    /** Newest first, a repeated text moves to the front, at most ten kept; a tap searches again; clear forgets all. */
    @Test
    public void historyKeepsTheTenNewestFirst() {
        for (int i = 1; i <= 11; i++) {
            SaveSearchHistoryUtil.insertData(search, "t" + i);
        }
        SaveSearchHistoryUtil.insertData(search, "t5");
        // After t1 to t11 the list is t11 down to t2, with t1 dropped at ten; t5 then leaves its
        // place and goes to the front.
        assertEquals(Arrays.asList("t5", "t11", "t10", "t9", "t8", "t7", "t6", "t4", "t3", "t2"), SaveSearchHistoryUtil.getData(search));

        searchFor("Wild");
        // Setting an empty text without tapping brings back the home view, where "Wild" now leads
        // and t2 has been pushed out.
        searchFor("");
        String screen = AppHost.screenText(search.getWindow().getDecorView());
        assertTrue(screen, screen.contains("Search history | Clear | Wild | t5 | t11 | t10 | t9 | t8 | t7 | t6 | t4 | t3 | TV ranking"));

        AppHost.tap("t5");
        assertEquals("t5", ((EditText) search.findViewById(R.id.et_search)).getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_search_result).getVisibility());
        // a text that holds the separator stays one entry
        searchFor("Tom & Jerry");
        // The earlier tap on t5 saved it again ahead of Wild, which is why t5 sits between the new
        // text and Wild.
        assertEquals(Arrays.asList("Tom & Jerry", "t5", "Wild"), SaveSearchHistoryUtil.getData(search).subList(0, 3));
        searchFor("");
        AppHost.tap("Clear");
        assertTrue(SaveSearchHistoryUtil.getData(search).isEmpty());
        assertFalse(AppHost.screenText(search.getWindow().getDecorView()).contains("Search history"));
    }

    /**
     * Empty text is only set, never submitted; 300 ms of idling lets the results show after the
     * tap.
     */
    private void searchFor(String text) {
        ((EditText) search.findViewById(R.id.et_search)).setText(text);
        if (!text.isEmpty()) {
            AppHost.tap("Search");
            AppHost.idleFor(300);
        }
    }
}
