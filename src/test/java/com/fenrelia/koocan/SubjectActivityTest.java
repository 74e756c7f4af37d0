/*
 * Robolectric tests of the topic page, opened with the Subcategory that openTopic builds and
 * passes as the "data" extra. The tests check the program list, the play intent's extras, saving
 * and unsaving through VodDao, the share toast and leaving with Back.
 */
package com.fenrelia.koocan;

import android.app.Activity;
import android.content.Intent;

import com.fenrelia.koocan.activity.PlayActivity;
import com.fenrelia.koocan.activity.SubjectActivity;
import com.fenrelia.koocan.bean.ProgramBean;
import com.fenrelia.koocan.bean.Subcategory;
import com.fenrelia.koocan.bean.WebmediaBean;
import com.fenrelia.koocan.db.Album;
import com.fenrelia.koocan.db.VodDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubjectActivityTest {

    private Activity subject;

    /** Opens the topic "Ocean Stories" as the topic favourites do: code, name and its "special_topic" image only. */
    @Before
    public void openTopic() {
        AppHost.startRegistered();
        Activity main = AppHost.launch();
        AppHost.idleFor(1700);
        // Only code, name and one image of media_type special_topic are set; the page must fill in
        // the rest by itself, here with 2200 ms of idling after start.
        Subcategory topic = new Subcategory();
        topic.setCode("topic_ocean");
        topic.setName("Ocean Stories");
        WebmediaBean image = new WebmediaBean();
        image.setMedia_type("special_topic");
        image.setImageurl("/api/epg/images/topic_ocean_topic.png");
        List<WebmediaBean> webmedia = new ArrayList<>();
        webmedia.add(image);
        topic.setWebmedia(webmedia);
        subject = AppHost.start(new Intent(main, SubjectActivity.class).putExtra("data", topic));
        AppHost.idleFor(2200);
    }

    @Test
    public void topicShowsItsProgramsAndPlaysOne() {
        String screen = AppHost.screenText(subject.getWindow().getDecorView());
        // The topic name heads the list, and each program title follows its "Complete" label.
        assertTrue(screen, screen.contains("Ocean Stories | Complete | Wild Coasts | Complete | Ocean Giants | Blue Depths"));

        AppHost.touch(AppHost.find(subject.getWindow().getDecorView(), "Ocean Giants"));
        Intent play = shadowOf(subject).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("dc02", ((ProgramBean) play.getSerializableExtra("info")).getProgram_code());
        assertEquals("documentary", play.getStringExtra("type"));
        // A topic's programs are played with the topic code as similarCode, so the player can look
        // up programs from the same topic.
        assertEquals("topic_ocean", play.getStringExtra("similarCode"));
        assertEquals(0, play.getIntExtra("enterType", -1));
    }

    @Test
    public void topicIsSavedUnsavedSharedAndLeft() {
        VodDao vodDao = new VodDao(subject);
        AppHost.tap("@subject_save");
        // The first tap stores an album of type "topic", with the topic's name and the URL of its
        // special_topic image as the picture.
        Album saved = vodDao.queryAlbumByType("topic_ocean", 1).get(0);
        assertEquals("topic", saved.getAlbumType());
        assertEquals("Ocean Stories", saved.getAlbumTitle());
        assertEquals("/api/epg/images/topic_ocean_topic.png", saved.getAlbumPic());
        AppHost.tap("@subject_save");
        // A second tap on the same button deletes it again.
        assertFalse(vodDao.queryZJByAlbumCode("topic_ocean", 1));

        AppHost.tap("@subject_share");
        assertEquals(subject.getString(R.string.no_share), ShadowToast.getTextOfLatestToast());
        AppHost.tap("Back");
        assertTrue(subject.isFinishing());
    }
}
