/*
 * Tests the course screens under Robolectric with the local server. The first test seeds
 * favourites, lessons and history, then checks the "my courses" list: a row's title and progress,
 * the daily line, opening a course, and deletion with its effect on favourites and history. The
 * other tests check progress on recycled rows, that a null book list empties both course adapters,
 * and that a two-lesson category still shows its list. After each test, closeOpened closes what
 * the test opened.
 */
package com.tormevex.etool.xgnyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormevex.backend.Backend;
import com.tormevex.etool.R;
import com.tormevex.etool.etata.NewTataActicleMenuActivity;
import com.tormevex.etool.etata.TataActicle;
import com.tormevex.etool.tingshu.TingshuDataMan;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static com.tormevex.etool.kouyu.KouyuTest.closeOpened;
import static com.tormevex.etool.kouyu.KouyuTest.host;
import static com.tormevex.etool.kouyu.KouyuTest.waitFor;

@RunWith(RobolectricTestRunner.class)
public class XgnyyIndexFragmentTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @After
    public void closeScreens() {
        // Closes what the previous test opened, so the hosted fragments don't carry over between
        // tests.
        closeOpened();
    }

    /**
     * Builds an article with only the id, title and type the adapters read.
     */
    private static TataActicle acticle(long id, String title, String type) {
        TataActicle ta = new TataActicle();
        ta.setId(id);
        ta.setTitle(title);
        ta.setType(type);
        return ta;
    }

    @Test
    public void myCoursesShowAFavouriteWithItsProgressAndDeleteIt() throws Exception {
        // a course kept as the menu screen's "添加课程" keeps it, one of its two lessons heard
        TataActicle course = acticle(51, "新概念第一册 第1课", TataActicle.TYPE_MENU);
        // Course 51 is made a favourite, its menu saved under "51", its two lessons saved, and one
        // of them (3101) marked as heard.
        TingshuDataMan.getDataMan().addFavor("51");
        TingshuDataMan.getDataMan().saveTingshuMenu(course, "51");
        XgnyyDataMan.getDataMan().saveMenuInfos("51", Arrays.asList(acticle(3101, "a", "listen"), acticle(3102, "b", "listen")));
        XgnyyDataMan.getDataMan().addHistory("3101");

        FragmentActivity activity = host(new XgnyyIndexFragment());
        final ListView list = (ListView) activity.findViewById(R.id.xListView);
        final TextView dailyLine = (TextView) activity.findViewById(R.id.dailyLineText);
        // Waits for a course row after the list's first child and for the daily line; both load
        // asynchronously.
        waitFor(() -> list.getChildCount() > 1 && dailyLine.getText().length() > 0);
        assertEquals("Every day is a new beginning.", dailyLine.getText().toString());
        View row = list.getChildAt(1);
        assertEquals("新概念第一册 第1课", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // One of two lessons heard gives "1/2" and a progress of 50, since 1 × 100 / 2 = 50.
        assertEquals("1/2", ((TextView) row.findViewById(R.id.subtitle)).getText().toString());
        assertEquals(50, ((SeekBar) row.findViewById(R.id.studyProgress)).getProgress());
        // The add-course button is hidden while a favourite course exists.
        assertEquals(View.GONE, activity.findViewById(R.id.addCourseBtn).getVisibility());

        list.performItemClick(row, 1, 1);
        assertEquals(NewTataActicleMenuActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A long click asks for confirmation. Its positive button deletes the course.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getChildCount() == 1);
        // Deleting the course removes the favourite, shows the add-course button again and clears
        // the history of its lessons.
        assertTrue(TingshuDataMan.getDataMan().listFavors().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.addCourseBtn).getVisibility());
        assertFalse(XgnyyDataMan.getDataMan().isHistory("3101"));
    }

    @Test
    public void aRecycledCourseRowShowsNoProgressForACourseWithoutSavedLessons() {
        // Course 52 has two saved lessons with one heard; course 53 has no saved lessons.
        XgnyyDataMan.getDataMan().saveMenuInfos("52", Arrays.asList(acticle(3201, "a", "listen"), acticle(3202, "b", "listen")));
        XgnyyDataMan.getDataMan().addHistory("3201");
        Activity activity = Robolectric.setupActivity(Activity.class);
        XgnyyCourseProgressAdapter adapter = new XgnyyCourseProgressAdapter(activity,
                new ArrayList<>(Arrays.asList(acticle(52, "heard", TataActicle.TYPE_MENU), acticle(53, "new", TataActicle.TYPE_MENU))));
        View row = adapter.getView(0, null, new FrameLayout(activity));
        assertEquals(50, ((SeekBar) row.findViewById(R.id.studyProgress)).getProgress());
        // The view from row 0, which showed 50, is reused for course 53. Its progress must be
        // reset to 0, not left at 50.
        row = adapter.getView(1, row, new FrameLayout(activity));
        assertEquals(0, ((SeekBar) row.findViewById(R.id.studyProgress)).getProgress());
    }

    @Test
    public void aNullListEmptiesTheCourseLists() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ListView list = new ListView(activity);
        XgnyyCourseListAdapter<TataActicle> courseList = new XgnyyCourseListAdapter<>(activity, new ArrayList<>(Arrays.asList(new TataActicle())));
        list.setAdapter(courseList);
        // A null list clears the adapter instead of throwing. The same holds for the second
        // adapter below.
        courseList.addBooks(null);
        assertEquals(0, list.getCount());
        XgnyyCourseAdapter<TataActicle> course = new XgnyyCourseAdapter<>(activity, new ArrayList<>(Arrays.asList(new TataActicle())));
        list.setAdapter(course);
        course.addBooks(null);
        assertEquals(0, list.getCount());
    }

    @Test
    public void aCourseHeaderListsEvenTwoLessons() throws Exception {
        Activity home = Robolectric.setupActivity(Activity.class);
        // Opens the category screen for one book through the helper's intent.
        XgnyyForwardHelper.toXgnyyCategoryActicleActivity(home, "xgnyy_book1", "新概念第一册");
        Activity list = Robolectric.buildActivity(XgnyyCategoryActicleActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        final GridView grid = (GridView) list.findViewById(R.id.topicList);
        // A category with only two lessons still fills the grid, and the no-list button stays
        // hidden.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals(View.GONE, list.findViewById(R.id.noListViewBtn).getVisibility());
    }
}
