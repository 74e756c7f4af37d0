/*
 * Checks that the launcher intent opens MainActivity and that the bottom menu switches the visible
 * page fragment. The page helper returns the first attached fragment of a given type and fails the
 * test if there is none.
 */
package com.fenrelia.koocan;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;

import com.fenrelia.koocan.activity.MainActivity;
import com.fenrelia.koocan.fragment.MainFragment;
import com.fenrelia.koocan.fragment.MineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherStartsMainActivityAndMenuSwitchesPages() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // setup() takes the activity through create, start and resume, so the page fragments exist
        // before they are searched.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Fragment home = page(activity, MainFragment.class);
        Fragment mine = page(activity, MineFragment.class);
        assertTrue(home.isVisible() && home.getUserVisibleHint());
        assertFalse(mine.isVisible());

        LinearLayout menu = (LinearLayout) activity.findViewById(R.id.ll_menu_below);
        // Menu child 3 opens the Mine page; the item itself must also become selected.
        menu.getChildAt(3).performClick();
        assertTrue(mine.isVisible() && mine.getUserVisibleHint());
        // The home page must lose both its visibility and its user visible hint.
        assertFalse(home.isVisible() || home.getUserVisibleHint());
        assertTrue(menu.getChildAt(3).isSelected());
    }

    private static Fragment page(MainActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        // An AssertionError makes a missing page show up as a test failure.
        throw new AssertionError(type.getSimpleName() + " is not a page");
    }
}
