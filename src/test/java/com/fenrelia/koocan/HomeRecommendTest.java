/*
 * Robolectric tests of the home page's recommend tab and the pager tabs around it. They run with
 * native graphics on a 3600dp tall screen, so every section gets laid out. launchHome registers,
 * launches MainActivity and waits until the documentary section is visible, which the tests treat
 * as "data loaded". page then finds MainFragment and takes a tab fragment from its pager adapter.
 * The tests read titles, item counts and visibilities from that fragment's view, touch items and
 * check the intent the shadow activity queued, or check the preferences and live channel titles
 * the load stored. switchEpgServer changes the EPG address for the whole process, so the test that
 * changes it puts the old one back in finally.
 */
package com.fenrelia.koocan;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenrelia.koocan.activity.MainActivity;
import com.fenrelia.koocan.activity.PlayActivity;
import com.fenrelia.koocan.app.AppInfoHelper;
import com.fenrelia.koocan.bean.HomeRecommendItemBean;
import com.fenrelia.koocan.bean.ProgramBean;
import com.fenrelia.koocan.db.LiveChannelTitle;
import com.fenrelia.koocan.db.VodDao;
import com.fenrelia.koocan.fragment.MainFragment;
import com.fenrelia.koocan.fragment.RecommendFragment;
import com.fenrelia.koocan.utils.SharedPreferencesUtil;
import com.fenrelia.koocan.view.banner.BannerView;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.kb.helper.KBNetBossUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recommend tab of the home page, filled from the EPG stand-in's data (stubs/data/epg-home.json). A tall
 * screen shows every section, as a user scrolling down would see them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h3600dp")
public class HomeRecommendTest {

    @Test
    public void recommendTabShowsBannerSectionsTabTitlesAndSavesCodesForOtherPages() {
        MainActivity activity = launchHome();
        View recommend = page(activity, 0).getView();

        ViewPager banner = ((BannerView) recommend.findViewById(R.id.home_recommended_banner)).getViewPager();
        // The banner has four pages, read one at a time by texts.
        assertEquals(4, banner.getAdapter().getCount());
        assertEquals("[The Harbour Line, Steel Horizon, Sing Along Saturday, Wild Coasts]", texts(banner));
        // Sections in sequence order, whatever order the server lists them in; titles are the server's names.
        assertEquals("Just Added", sectionTitle(recommend, R.id.frame_newest));
        assertEquals("Popular Series", sectionTitle(recommend, R.id.frame_tv));
        assertEquals("Blockbusters", sectionTitle(recommend, R.id.frame_movie));
        assertEquals("Variety Picks", sectionTitle(recommend, R.id.frame_variety));
        assertEquals("For Kids", sectionTitle(recommend, R.id.frame_child));
        assertEquals("Real Stories", sectionTitle(recommend, R.id.frame_document));
        assertEquals("Topics:Ocean Stories", sectionTitle(recommend, R.id.frame_special));
        // At most six programs a section; the newest first.
        assertEquals(6, section(recommend, R.id.frame_newest).getAdapter().getItemCount());
        // The first TV program shows its update count from the loaded data.
        assertEquals("Updated to 3 episodes", ((TextView) section(recommend, R.id.frame_tv).getChildAt(0).findViewById(R.id.text_update)).getText().toString());
        // Variety has only four programs, under the six-program cap, so all four show.
        assertEquals(4, section(recommend, R.id.frame_variety).getAdapter().getItemCount());
        // After a successful load the no-network view stays hidden.
        assertEquals(View.GONE, recommend.findViewById(R.id.no_net_remind_rl).getVisibility());

        SlidingTabLayout tabs = (SlidingTabLayout) activity.findViewById(R.id.tab_layout);
        List<String> titles = new ArrayList<>();
        // Seven tabs: Featured, then one per section. Their positions match the pager positions
        // the "more" test expects, 3 for Variety and 6 for Topics.
        for (int i = 0; i < 7; i++) {
            titles.add(tabs.getTitleView(i).getText().toString());
        }
        assertEquals("[Featured, TV Series, Movies, Variety, Kids, Documentary, Topics]", titles.toString());

        // The load stores section codes in preferences under fixed keys for other pages to read.
        // It writes live channel titles to the database.
        assertEquals("hot", SharedPreferencesUtil.get(activity, "hotCode", ""));
        assertEquals("rank_tv", SharedPreferencesUtil.get(activity, "tv", ""));
        assertEquals("rank_movie", SharedPreferencesUtil.get(activity, "movie", ""));
        assertEquals("rank_variety", SharedPreferencesUtil.get(activity, "variety", ""));
        List<String> live = new ArrayList<>();
        for (LiveChannelTitle title : new VodDao(activity).queryAllLiveChannelTitle()) {
            live.add(title.getCode() + "=" + title.getName());
        }
        assertEquals("[live=All, live_news=News, live_sports=Sports, live_movies=Movies]", live.toString());
    }

    @Test
    public void bannerAndSectionTapsOpenPlayActivityWithTheProgram() {
        MainActivity activity = launchHome();
        View recommend = page(activity, 0).getView();

        // The banner moves on by itself; the tap is on its first page.
        ViewPager banner = ((BannerView) recommend.findViewById(R.id.home_recommended_banner)).getViewPager();
        // Moves to page 0 without animation, so the touch lands on the first banner entry
        // whichever page the banner has scrolled to.
        banner.setCurrentItem(0, false);
        AppHost.touch(banner);
        // getNextStartedActivity removes the intent it returns, so each later call sees only the
        // intent from the next touch.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertPlay(play, "tv01", "teleplay", "rec_newest");
        assertEquals(0, play.getIntExtra("enterType", -1));

        // The newest section mixes types: each program goes with its own type.
        AppHost.touch(section(recommend, R.id.frame_newest).getChildAt(1));
        assertPlay(shadowOf(activity).getNextStartedActivity(), "mv01", "movie", "rec_newest");
        AppHost.touch(section(recommend, R.id.frame_document).getChildAt(2));
        play = shadowOf(activity).getNextStartedActivity();
        assertPlay(play, "dc03", "documentary", "rec_document");
        assertEquals(0, play.getIntExtra("enterType", -1));
    }

    @Test
    public void moreSwitchesTheHomePagerToTheSectionsTab() {
        MainActivity activity = launchHome();
        View recommend = page(activity, 0).getView();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);

        // Each section's "more" switches the home pager to that section's tab.
        AppHost.touch(recommend.findViewById(R.id.frame_variety).findViewById(R.id.layout_more));
        assertEquals(3, pager.getCurrentItem());
        // Returns to the recommend page and lets the pager settle before the next touch.
        pager.setCurrentItem(0, false);
        AppHost.idleFor(200);
        AppHost.touch(recommend.findViewById(R.id.frame_special).findViewById(R.id.layout_more));
        assertEquals(6, pager.getCurrentItem());
        // The newest section has no "more".
        assertEquals(View.GONE, recommend.findViewById(R.id.frame_newest).findViewById(R.id.layout_more).getVisibility());
    }

    @Test
    public void failureShowsTheNoNetworkViewAndPullToRefreshLoadsThePage() throws Exception {
        AppHost.startRegistered();
        // Keeps the working EPG address so it can be restored after the failure.
        String epg = AppInfoHelper.getmEpgServer();
        int closedPort;
        // Binding port 0 gives a free port; closing the socket leaves a port nothing listens on,
        // so requests to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The address changes before launch, so the first load of every tab fails.
        switchEpgServer("127.0.0.1:" + closedPort);
        try {
            MainActivity activity = (MainActivity) AppHost.launch();
            final View recommend = page(activity, 0).getView();
            AppHost.waitFor("the page to load", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return recommend.findViewById(R.id.no_net_remind_rl).getVisibility() == View.VISIBLE;
                }
            });
            // With no data the sections stay hidden.
            assertEquals(View.GONE, recommend.findViewById(R.id.frame_tv).getVisibility());
            // The typed tabs have nothing to show either.
            ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1, false);
            // Lets the newly selected tab lay out and finish its failed load before its view is
            // read.
            AppHost.idleFor(500);
            assertEquals(View.VISIBLE, page(activity, 1).getView().findViewById(R.id.no_net_remind_rl).getVisibility());
            // The topic tab, pulled down with nothing to show, ends its spinner (what a pull calls).
            ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(6, false);
            AppHost.idleFor(500);
            SwipeRefreshLayout topics = (SwipeRefreshLayout) page(activity, 6).getView().findViewById(R.id.refreshLayout);
            // Turns the spinner on by hand, as the pull gesture does before calling onRefresh.
            topics.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) page(activity, 6)).onRefresh();
            // Checked right after onRefresh returns: with nothing to show, the spinner turns off
            // straight away.
            assertFalse(topics.isRefreshing());
            ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(0, false);

            // The working server comes back before the refresh, so this reload can succeed.
            switchEpgServer(epg);
            // What the refresh layout calls when pulled down.
            ((RecommendFragment) page(activity, 0)).onRefresh();
            AppHost.waitFor("the page to load", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Waits for both conditions, because the no-network view may hide before the
                    // sections are filled.
                    return recommend.findViewById(R.id.no_net_remind_rl).getVisibility() == View.GONE
                            && recommend.findViewById(R.id.frame_tv).getVisibility() == View.VISIBLE;
                }
            });
            assertEquals("Popular Series", sectionTitle(recommend, R.id.frame_tv));
            assertEquals(4, ((BannerView) recommend.findViewById(R.id.home_recommended_banner)).getViewPager().getAdapter().getCount());
        } finally {
            // Restores the address even if a check fails. It is held through AppInfoHelper's
            // static methods, so later tests in the same process would otherwise inherit the
            // closed port.
            switchEpgServer(epg);
        }
    }

    @Test
    public void tabTitlesTakeTheServerNameInChineseAndTheEnglishNameElsewhere() {
        // The default locale is set for the whole JVM, so it is saved here and restored in
        // finally.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        try {
            MainActivity activity = launchHome();
            SlidingTabLayout tabs = (SlidingTabLayout) activity.findViewById(R.id.tab_layout);
            // The tabs were built under Chinese, so they show the server's names.
            assertEquals("精选", tabs.getTitleView(0).getText().toString());
            assertEquals("电视剧", tabs.getTitleView(1).getText().toString());

            // Changing the locale after the load only affects titles set later. This is why
            // dispatchTypeData is called directly with a bean parsed by Gson.
            Locale.setDefault(Locale.US);
            MainFragment home = (MainFragment) page(activity, 0).getParentFragment();
            // Position 2 is the movies tab: with en_name "Films" and a US locale, it shows
            // "Films".
            home.dispatchTypeData(2, new Gson().fromJson("{\"code\":\"movie\",\"name\":\"电影\",\"en_name\":\"Films\",\"sequence\":3,\"subcategory\":[]}", HomeRecommendItemBean.class));
            assertEquals("Films", tabs.getTitleView(2).getText().toString());
            // No English name: the name stands.
            home.dispatchTypeData(3, new Gson().fromJson("{\"code\":\"variety\",\"name\":\"综艺\",\"sequence\":4,\"subcategory\":[]}", HomeRecommendItemBean.class));
            assertEquals("综艺", tabs.getTitleView(3).getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    // ------------------------------------------------------------------ shared by the home tests

    /** Registers with the stand-ins, launches the app and lets the home page load. */
    static MainActivity launchHome() {
        AppHost.startRegistered();
        final MainActivity activity = (MainActivity) AppHost.launch();
        AppHost.waitFor("the page to load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A visible documentary section marks the end of loading for every caller of
                // launchHome.
                return activity.findViewById(R.id.frame_document).getVisibility() == View.VISIBLE;
            }
        });
        return activity;
    }

    /** The home page's tab fragment at the pager position. */
    static Fragment page(MainActivity activity, int position) {
        MainFragment home = null;
        // The loop keeps the last MainFragment found. If there is none, home stays null and the
        // next line throws.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) {
                home = (MainFragment) f;
            }
        }
        // Reads the pager through MainFragment's mViewPager field and returns whatever the
        // adapter's getItem gives for the position.
        return ((android.support.v4.app.FragmentPagerAdapter) home.mViewPager.getAdapter()).getItem(position);
    }

    static void assertPlay(Intent play, String programCode, String type, String similarCode) {
        // A null intent means nothing was started and fails here, before the field checks. The
        // program code is read from the serialized ProgramBean in "info".
        assertNotNull(play);
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(programCode, ((ProgramBean) play.getSerializableExtra("info")).getProgram_code());
        assertEquals(type, play.getStringExtra("type"));
        assertEquals(similarCode, play.getStringExtra("similarCode"));
    }

    private static String sectionTitle(View recommend, int frame) {
        View section = recommend.findViewById(frame);
        // Asserts visibility first, so a hidden section fails the test instead of yielding a stale
        // title.
        assertEquals(View.VISIBLE, section.getVisibility());
        return ((TextView) section.findViewById(R.id.text_title)).getText().toString();
    }

    private static RecyclerView section(View recommend, int frame) {
        // Each section frame holds its own list with id recycler, and searching within the frame
        // picks that section's list.
        return (RecyclerView) recommend.findViewById(frame).findViewById(R.id.recycler);
    }

    /** The titles of the banner's pages, in order. */
    private static String texts(ViewPager banner) {
        List<String> out = new ArrayList<>();
        // For each page, moves there without animation and idles 100 ms. It then takes the child
        // whose left edge equals the pager's scroll position, because the pager also keeps
        // neighbouring pages as children.
        for (int i = 0; i < banner.getAdapter().getCount(); i++) {
            banner.setCurrentItem(i, false);
            AppHost.idleFor(100);
            for (int c = 0; c < banner.getChildCount(); c++) {
                if (banner.getChildAt(c).getLeft() == banner.getScrollX()) {
                    // The " |" separators from the screen text are dropped, so each page gives a
                    // plain title such as "Steel Horizon".
                    out.add(AppHost.screenText(banner.getChildAt(c)).replace(" |", ""));
                }
            }
        }
        // Goes back to page 0, so later touches start from the first banner entry.
        banner.setCurrentItem(0, false);
        return out.toString();
    }

    /** Points the app at another EPG server, as its failover to the next registered address does. */
    static void switchEpgServer(String address) {
        HashMap<String, String> params = new HashMap<>();
        // Builds the parameters the way registration supplies them: an encrypted EPG address and
        // product code. The product code stays the same and only the address changes.
        params.put("epgip", KBNetBossUtils.encrypt(address, "<DECRYPT_KEY>"));
        params.put("productcode", KBNetBossUtils.encrypt(AppInfoHelper.getmProductCode(), "<DECRYPT_KEY>"));
        AppInfoHelper.initParameters(params);
        // initParameters only stores the new parameters; setmEpgServerNext then makes the app use
        // the new address.
        AppInfoHelper.setmEpgServerNext();
    }
}
