/*
 * Drives the home page's topic tab through the actions on its first row. It waits until the three
 * topics are laid out, then checks that the save icon writes the first topic into the local album
 * table under type 1 and that a second touch removes it, with the icon's tag following each state.
 * It then checks that share only shows a toast and that touching the picture starts the subject
 * page with the topic passed as a serializable extra. launchHome and page come from
 * HomeRecommendTest; AppHost does the taps and the waiting.
 */
package com.fenrelia.koocan;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenrelia.koocan.activity.MainActivity;
import com.fenrelia.koocan.activity.SubjectActivity;
import com.fenrelia.koocan.bean.Subcategory;
import com.fenrelia.koocan.db.Album;
import com.fenrelia.koocan.db.VodDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static com.fenrelia.koocan.HomeRecommendTest.launchHome;
import static com.fenrelia.koocan.HomeRecommendTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The topic tab of the home page: the topics of the EPG stand-in, saved in the local DB, shared, opened. A wide screen shows the whole tab strip. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp")
public class HomeTopicTest {

    @Test
    public void topicIsSavedAndUnsavedSharedAndOpened() {
        MainActivity activity = launchHome();
        AppHost.tap("Topics");
        final RecyclerView list = (RecyclerView) page(activity, 6).getView().findViewById(R.id.recycler_main);
        AppHost.waitFor("the page to load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait needs three adapter items, at least one laid-out child and the list's
                // left edge at x 0, so the pager has finished sliding to this tab before row 0 is
                // read and touched.
                int[] at = new int[2];
                list.getLocationInWindow(at);
                return list.getAdapter().getItemCount() == 3 && list.getChildCount() > 0 && at[0] == 0;
            }
        });
        View row = list.getChildAt(0);
        // The expected text is the row's title and description joined by " | ", the form
        // screenText gives.
        assertEquals("Ocean Stories | Films and documentaries about the sea. |", AppHost.screenText(row));

        // A DAO on the same activity reads back what the row's save touch wrote.
        VodDao db = new VodDao(activity);
        AppHost.touch(row.findViewById(R.id.item_img_save));
        // Type 1 is the kind the topic row saves under; queryZJByAlbumCode with the same 1 checks
        // the removal further down.
        List<Album> saved = db.queryAllAlbumByType(1);
        assertEquals(1, saved.size());
        assertEquals("topic_ocean", saved.get(0).getAlbumCode());
        assertEquals("topic", saved.get(0).getAlbumType());
        assertEquals("Ocean Stories", saved.get(0).getAlbumTitle());
        assertEquals("/api/epg/images/topic_ocean_topic.png", saved.get(0).getAlbumPic());
        // The icon's tag holds the saved state as a Boolean: true after the first touch, false
        // after the second.
        assertTrue((Boolean) row.findViewById(R.id.item_img_save).getTag());
        AppHost.touch(row.findViewById(R.id.item_img_save));
        assertFalse(db.queryZJByAlbumCode("topic_ocean", 1));
        assertFalse((Boolean) row.findViewById(R.id.item_img_save).getTag());

        AppHost.touch(row.findViewById(R.id.item_img_share));
        assertEquals("Sharing is not available", ShadowToast.getTextOfLatestToast());

        AppHost.touch(row.findViewById(R.id.item_img));
        // getNextStartedActivity returns the intent the touch fired, without that activity
        // running.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubjectActivity.class.getName(), open.getComponent().getClassName());
        Subcategory topic = (Subcategory) open.getSerializableExtra("data");
        assertEquals("topic_ocean", topic.getCode());
        // The topic in the extra carries its two media entries with it.
        assertEquals(2, topic.getWebmedia().size());
    }
}
