package com.fenrelia.koocan;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fenrelia.koocan.activity.MainActivity;
import com.fenrelia.koocan.view.banner.BannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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

    @Test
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

    private static List<String> tabs(Fragment typed) {
        TabLayout tabs = (TabLayout) typed.getView().findViewById(R.id.tab_layout_type);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.add(tabs.getTabAt(i).getText().toString());
        }
        return out;
    }
}
