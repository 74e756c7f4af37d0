package com.fenrelia.koocan;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fenrelia.koocan.activity.MainActivity;
import com.fenrelia.koocan.bean.ProgramObjectBean;
import com.fenrelia.koocan.fragment.HomeItemFragment;
import com.fenrelia.koocan.view.banner.BannerView;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.fenrelia.koocan.HomeRecommendTest.assertPlay;
import static com.fenrelia.koocan.HomeRecommendTest.launchHome;
import static com.fenrelia.koocan.HomeRecommendTest.page;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A typed tab of the home page (TV Series): banner, second-level tabs, pages of 18 programs from the EPG stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTypedTabTest {

    /** A wide screen gives each cover its full width, so its place in the row shows. */
    @Test
    @Config(qualifiers = "w640dp")
    public void tvTabShowsBannerAndTabsAndLoadsTheNextPageOnScrolling() {
        MainActivity activity = launchHome();
        AppHost.tap("TV Series");
        Fragment tv = page(activity, 1);
        final RecyclerView list = (RecyclerView) tv.getView().findViewById(R.id.recycler_main);
        final BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        AppHost.waitFor("the page to load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getData().size() == 18 && adapter.getHeaderLayoutCount() == 1;
            }
        });
        // The tab asks for its first page again once the banner is in; that answer comes too.
        AppHost.idleFor(1000);
        assertEquals("[All, Drama, Crime]", tabs(tv).toString());
        BannerView banner = (BannerView) list.findViewById(R.id.home_recommended_banner);
        assertEquals(3, banner.getViewPager().getAdapter().getCount());
        banner.getViewPager().setCurrentItem(0, false);
        AppHost.touch(banner.getViewPager());
        assertPlay(shadowOf(activity).getNextStartedActivity(), "tv01", "teleplay", "tv_all");

        list.scrollBy(0, 20000);
        AppHost.waitFor("the page to load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getData().size() == 20;
            }
        });
        assertCoversInPlace(list);
        // Page 3 is past the end: the footer says so and the list stays.
        list.scrollBy(0, 20000);
        AppHost.waitFor("the page to load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View end = list.findViewById(R.id.layout_over_view);
                return end != null && end.isShown();
            }
        });
        assertEquals(20, adapter.getData().size());

        // Pulled down, the tab shows its first page again.
        ((SwipeRefreshLayout.OnRefreshListener) tv).onRefresh();
        AppHost.waitFor("the page to load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getData().size() == 18;
            }
        });

        // A program with none of its episodes out yet shows no count, whatever the row showed before.
        ((HomeItemFragment) tv).onSuccess(new Gson().fromJson("{\"page\": 1, \"objects\": [{\"title\": \"Coming Soon\", \"total_num\": 6, \"streaming\": []}]}", ProgramObjectBean.class));
        AppHost.idleFor(300);
        assertEquals("Coming Soon", ((TextView) list.getChildAt(1).findViewById(R.id.text_title)).getText().toString());
        assertEquals("", ((TextView) list.getChildAt(1).findViewById(R.id.text_update)).getText().toString());
    }

    @Test
    public void secondTabListsItsProgramsWithoutBannerAndOpensThem() {
        MainActivity activity = launchHome();
        AppHost.tap("TV Series");
        final RecyclerView list = (RecyclerView) page(activity, 1).getView().findViewById(R.id.recycler_main);
        final BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        AppHost.waitFor("the page to load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getData().size() == 18 && adapter.getHeaderLayoutCount() == 1;
            }
        });
        AppHost.idleFor(1000);
        AppHost.tap("Crime");
        AppHost.waitFor("the page to load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getData().size() == 7 && adapter.getHeaderLayoutCount() == 0;
            }
        });
        AppHost.touch(list.getChildAt(0));
        assertPlay(shadowOf(activity).getNextStartedActivity(), "tv03", "teleplay", "tv_crime");

        // All, loaded before, answers late from the cache; the tab picked next keeps its own programs.
        AppHost.touch(AppHost.find(activity.getWindow().getDecorView(), "All"));
        AppHost.tap("Drama");
        AppHost.idleFor(1000);
        assertEquals(13, adapter.getData().size());
    }

    /** Each program's cover sits right, in the middle or left, by its place in the rows of three under the banner. */
    private static void assertCoversInPlace(RecyclerView list) {
        int width = Math.round(105 * list.getResources().getDisplayMetrics().density);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View cover = row.findViewById(R.id.layout_cover);
            if (cover != null) {
                int place = (list.getChildLayoutPosition(row) - 1) % 3;
                assertEquals(width, cover.getWidth());
                assertEquals(place == 0 ? row.getWidth() - width : place == 1 ? (row.getWidth() - width) / 2 : 0, cover.getLeft());
            }
        }
    }

    private static List<String> tabs(Fragment typed) {
        TabLayout tabs = (TabLayout) typed.getView().findViewById(R.id.tab_layout_type);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.add(tabs.getTabAt(i).getText().toString());
        }
        return out;
    }
}
