package com.fenrelia.koocan;

import android.app.AlarmManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.fenrelia.koocan.activity.MainActivity;
import com.fenrelia.koocan.db.VodDao;
import com.fenrelia.koocan.fragment.LiveFragment;
import com.fenrelia.koocan.fragment.LiveItemFragment;
import com.fenrelia.koocan.fragment.LiveOrderFragment;
import com.fenrelia.koocan.fragment.LivePlayFragment;
import com.pili.pldroid.player.widget.PLVideoView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** What the live tests do as a user and read off the live page; the host's part is AppHost's. */
final class LiveHost {

    private LiveHost() {
    }

    /** The registered app on its live page, once the first category's channels play. */
    static MainActivity openLivePage() {
        AppHost.startRegistered();
        final MainActivity main = (MainActivity) AppHost.launch();
        AppHost.waitFor("the home page to save the live categories", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the "All" category and its three subcategories of the home data
                return new VodDao(main).queryAllLiveChannelTitle().size() == 4;
            }
        });
        AppHost.tap("Live");
        AppHost.waitFor("a channel to play", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(tab(main, "0")).size() > 0 && video(main).isPlaying();
            }
        });
        return main;
    }

    static LiveFragment live(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LiveFragment) {
                return (LiveFragment) f;
            }
        }
        throw new IllegalStateException("no live page");
    }

    /** The page of the live pager with this type: a category index as text, "live_fav" or "live_order". */
    static Fragment tab(MainActivity main, String type) {
        for (Fragment f : live(main).getChildFragmentManager().getFragments()) {
            if ((f instanceof LiveItemFragment || f instanceof LiveOrderFragment) && type.equals(f.getArguments().getString("type"))) {
                return f;
            }
        }
        throw new IllegalStateException("no live tab " + type);
    }

    static LivePlayFragment player(MainActivity main) {
        for (Fragment f : live(main).getChildFragmentManager().getFragments()) {
            if (f instanceof LivePlayFragment) {
                return (LivePlayFragment) f;
            }
        }
        throw new IllegalStateException("no live player");
    }

    static PLVideoView video(MainActivity main) {
        return (PLVideoView) main.findViewById(R.id.video_view_live);
    }

    /** The URL the live player plays now. */
    static String playing(MainActivity main) {
        return (String) field(player(main), "currentPlayUrl");
    }

    /** The row a page's list shows for the item at this position. */
    static View row(Fragment page, int position) {
        RecyclerView list = (RecyclerView) page.getView().findViewById(page instanceof LiveOrderFragment ? R.id.live_order_recycleView : R.id.recyclerView_live_info);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of each row a page's list shows, one string per row. */
    static List<String> rows(Fragment page) {
        List<String> rows = new ArrayList<>();
        View view = page.getView();
        if (view == null) {
            return rows;
        }
        RecyclerView list = (RecyclerView) view.findViewById(page instanceof LiveOrderFragment ? R.id.live_order_recycleView : R.id.recyclerView_live_info);
        if (list.getVisibility() == View.VISIBLE && ((View) list.getParent()).getVisibility() == View.VISIBLE) {
            for (int i = 0; i < list.getChildCount(); i++) {
                rows.add(AppHost.screenText(list.getChildAt(i)));
            }
        }
        return rows;
    }

    /** The view shown as the label inside this one: a row, a list, a popup. */
    static View in(View view, String label) {
        View found = AppHost.find(view, label);
        if (found == null) {
            throw new IllegalStateException("nothing shown as " + label + " in " + AppHost.screenText(view));
        }
        return found;
    }

    /** The top-most window that shows a view with this id name, or null. */
    static View window(String idName) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View root = windows.getRootView(names[i]);
            if (AppHost.find(root, "@" + idName) != null) {
                return root;
            }
        }
        return null;
    }

    /** A tab of the live page, tapped, once its page has scrolled in. */
    static Fragment openTab(MainActivity main, String title, String type) {
        AppHost.tap(in(live(main).getView().findViewById(R.id.tab_layout), title));
        final Fragment page = tab(main, type);
        AppHost.waitFor("the " + title + " page to scroll in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.getView() != null && page.getView().getLeft() == ((View) page.getView().getParent()).getScrollX();
            }
        });
        return page;
    }

    /** The row a list shows for the item at this position. */
    static View row(View list, int position) {
        return ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView;
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
