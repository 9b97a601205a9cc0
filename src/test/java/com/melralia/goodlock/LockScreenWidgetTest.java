/*
 * Enables every widget class named in ALL_WIDGETS, launches the lock screen and pages through the
 * widget pager. Each page must hold the enabled widget's fragment in the order of the stored list,
 * with the guide page last, and each fragment's view must be shown. enableAllWidgets writes the
 * enable flags and any missing rows straight into the widget table before launch, so the pager is
 * built from that data.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.melralia.goodlock.data.WidgetData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.FragmentsClassesPagerAdapter;
import com.melralia.goodlock.fragment.widget.WidgetGuidePageFragment;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.view.SmartViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The widget pager of the lock screen shows every enabled widget, then the guide page. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenWidgetTest {

    /**
     * Simple class names; pages are matched by getSimpleName, and the array length is the expected
     * number of enabled widgets.
     */
    private static final String[] ALL_WIDGETS = {
            "WidgetTimeNotiFragment", "WidgetTimeNotiV2Fragment", "WidgetVerticalTimeFragment", "WidgetFlipClockFragment",
            "WidgetMusicPlayerFragment", "WidgetMusicPlayerCircleFragment", "WidgetMusicPlayerBFragment",
            "WidgetCalendarFragment", "WidgetClockNeonFragment", "WidgetClockBrownFragment", "WidgetClockTreeFragment",
            "WidgetClockFancyFragment", "WidgetClockTransparentFragment", "WidgetClockRubyFragment",
            "WidgetClockLuxuryFragment", "WidgetClockLuxury2Fragment", "WidgetClockAntiqueFragment",
            "WidgetTypoClockRedBoxFragment", "WidgetTypoClockLineBoxFragment", "WidgetTypoClockRedBandVFragment",
            "WidgetTypoClockLineBandVFragment", "WidgetVerticalWeeklyScheduleFragment", "WidgetMonthCalendarFragment",
            "WidgetClockSquareLuxuryFragment", "WidgetClockSquareJewelryFragment", "WidgetClockBigFragment",
            "WidgetPhotoSloganFragment", "WidgetNoPhotoSloganFragment", "WidgetTypoClockVerticalFragment",
            "WidgetTypoClockMiddleFragment", "WidgetTypoClockBigFragment", "WidgetEmptyFragment",
            "WidgetTypoClockHorizontalBigFragment"};

    @Test
    public void widgetPagerWalksEveryEnabledWidget() {
        TestSupport.grantAllPermissions();
        enableAllWidgets();

        GoodLockActivity activity = TestSupport.launchToLockScreen();
        List<String> enabled = new ArrayList<>();
        for (WidgetData data : AppDataMgr.getInstance().getWidgetDataList()) {
            enabled.add(data.getClassName());
        }
        // A stored row outside this list would make the counts differ and fail here.
        assertEquals(ALL_WIDGETS.length, enabled.size());

        SmartViewPager pager = activity.findViewById(R.id.fragment_composite_central_pager);
        FragmentsClassesPagerAdapter adapter = (FragmentsClassesPagerAdapter) pager.getAdapter();
        // One page more than the widgets, for the guide page.
        assertEquals(enabled.size() + 1, adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            pager.setCurrentItem(i, false);
            // Idling after each selection lets the pager create the page before it is fetched.
            ShadowLooper.idleMainLooper();
            Fragment widget = adapter.getFragment(i);
            assertNotNull("widget " + i, widget);
            // With the 33 names here, pages 0 to 32 are widgets in stored order and page 33 is the
            // guide.
            String expected = i < enabled.size() ? enabled.get(i) : WidgetGuidePageFragment.class.getSimpleName();
            assertEquals(expected, widget.getClass().getSimpleName());
            assertNotNull(expected + " has no view", widget.getView());
            // isShown requires the view and all its ancestors to be visible and attached, so a
            // selected but hidden page fails.
            assertTrue(expected + " is not shown", widget.getView().isShown());
        }
    }

    /** Turns every widget on, as the page management screen does, keeping the rows already there. */
    private static void enableAllWidgets() {
        // Existing rows are switched on in place and written back in one update, which keeps their
        // order.
        ArrayList<WidgetData> rows = DBMgr.getInstance().getWidgetDBConnector().getItems();
        List<String> present = new ArrayList<>();
        for (WidgetData row : rows) {
            row.setEnable(true);
            present.add(row.getClassName());
        }
        DBMgr.getInstance().getWidgetDBConnector().updateItem(rows);
        // New rows are numbered after the existing ones: with 5 rows present, the first added
        // widget gets 5 and the next gets 6.
        int order = rows.size();
        for (String name : ALL_WIDGETS) {
            // Names already in the table are skipped so no class gets a second row.
            if (!present.contains(name)) {
                WidgetData data = new WidgetData(name, order++, true);
                data.setClassName(name);
                DBMgr.getInstance().getWidgetDBConnector().addItem(data);
            }
        }
    }
}
