/*
 * Drives schedule display through a fake calendar content provider registered under the calendar
 * authority. One test walks the widget pager to the flip clock and counts the rows in the popup
 * that its "more" label opens. One checks where a month view puts a schedule dot when the default
 * zone is UTC+9. One asks WidgetHelper for a two-week range that holds a weekly overnight
 * instance. The static instance field is shared between the third test and the provider: when set,
 * it replaces the generated day of events, and the test clears it in finally.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melralia.goodlock.data.ScheduleDayInfo;
import com.melralia.goodlock.fragment.FragmentsClassesPagerAdapter;
import com.melralia.goodlock.fragment.widget.WidgetFlipClockFragment;
import com.melralia.goodlock.view.CalendarView;
import com.melralia.goodlock.view.SmartViewPager;
import com.melralia.goodlock.widget.helper.WidgetHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** A day's schedules on a clock widget; "more" opens the day's schedule popup. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenScheduleTest {

    /**
     * The provider generates this many rows and the popup test expects the same count, so the two
     * cannot drift apart.
     */
    private static final int EVENTS_TODAY = 8;
    /** When set, the one instance the device calendar holds instead of today's events. */
    private static Object[] instance;

    @Test
    public void moreSchedulesOnTheFlipClockOpenTheDayPopup() {
        Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        GoodLockActivity lock = TestSupport.launchToLockScreen();

        SmartViewPager pager = lock.findViewById(R.id.fragment_composite_central_pager);
        FragmentsClassesPagerAdapter adapter = (FragmentsClassesPagerAdapter) pager.getAdapter();
        int flip = -1;
        // Each page is selected and the main looper idled before its fragment is fetched, so the
        // pager has a chance to create that page first.
        for (int i = 0; i < adapter.getCount(); i++) {
            pager.setCurrentItem(i, false);
            ShadowLooper.idleMainLooper();
            if (adapter.getFragment(i) instanceof WidgetFlipClockFragment) {
                flip = i;
                break;
            }
        }
        Fragment clock = adapter.getFragment(flip);
        View more = clock.getView().findViewById(R.id.more_schedule_txt);
        // Polled rather than asserted at once, since the label's visibility may change only after
        // the calendar query has completed.
        TestSupport.waitFor(() -> more.getVisibility() == View.VISIBLE);
        more.performClick();

        ScheduleListPopupActivity popup = TestSupport.openNext(lock);
        ListView list = popup.findViewById(R.id.list);
        // Header and footer rows are subtracted so only schedule rows are compared with the eight
        // events the provider returns.
        assertEquals(EVENTS_TODAY, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void monthCalendarDotSitsOnTheScheduleDayAtUtcPlusNine() {
        // The previous default zone is kept so finally can restore it; the default is process-wide
        // and later tests would otherwise run in UTC+9.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        try {
            CalendarView view = new CalendarView(Robolectric.buildActivity(Activity.class).setup().get());
            // at() builds its Calendar in the default zone, so this is 02:00 on 10 March in Seoul,
            // or 17:00 on 9 March in UTC.
            view.updateCalendarView(at(2024, Calendar.MARCH, 10, 2)); // 02:00 there is still the 9th in UTC
            TestSupport.layOut(view);
            // 10:00 on 15 March in Seoul is 01:00 UTC on the same day.
            ScheduleDayInfo meeting = new ScheduleDayInfo("Meeting", "", 15, 0, 0, 0, at(2024, Calendar.MARCH, 15, 10));
            view.updateSchedule(new ArrayList<>(Arrays.asList(meeting)));

            ViewGroup grid = view.findViewById(R.id.calendar_day_grid);
            // Stays -1 when no cell reads 15, which then fails the comparison with 1; if several
            // cells read 15, the last one wins.
            int dots = -1;
            for (int i = 0; i < grid.getChildCount(); i++) {
                View cell = grid.getChildAt(i);
                if (((TextView) cell.findViewById(R.id.calendar_day_txt)).getText().toString().equals("15")) {
                    dots = ((ViewGroup) cell.findViewById(R.id.schedule_indicator_layout)).getChildCount();
                }
            }
            assertEquals(1, dots);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void weeklyScheduleOverTheWeekendIsListedOnSaturdayAndSunday() {
        Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        long begin = at(2024, Calendar.FEBRUARY, 3, 22).getTimeInMillis(); // Saturday 22:00 to Sunday 02:00
        // Values follow the cursor columns in the order they are requested: title, begin, end, a 0
        // column and a weekly-on-Saturday rule; begin plus 4 hours (14,400,000 ms) ends at 02:00
        // on Sunday.
        instance = new Object[] {"Night shift", begin, begin + 4 * 3600_000L, 0, "FREQ=WEEKLY;BYDAY=SA"};
        try {
            // Initialised with the application context before getSchedule is called on the same
            // instance.
            WidgetHelper.getInstance().initScheduleWidgetHelper(RuntimeEnvironment.getApplication());
            List<Integer> days = new ArrayList<>();
            // A one-element array lets the callback set the flag, since a local captured by a
            // lambda must be effectively final.
            boolean[] done = {false};
            // The provider returns this single 3 February row for any instances query, so the
            // expected days come from that one row crossing midnight.
            WidgetHelper.getInstance().getSchedule(at(2024, Calendar.JANUARY, 28, 0).getTimeInMillis(),
                    at(2024, Calendar.FEBRUARY, 10, 23).getTimeInMillis(), results -> {
                        for (ScheduleDayInfo info : results) {
                            days.add(info.day);
                        }
                        done[0] = true;
                    });
            TestSupport.waitFor(() -> done[0]);
            // Days of the month, in the order the callback received them: Saturday the 3rd, then
            // Sunday the 4th.
            assertEquals(Arrays.asList(3, 4), days);
        } finally {
            // Cleared even when the test fails, so later provider queries get the generated events
            // again.
            instance = null;
        }
    }

    /**
     * Builds the time in the default zone; clear() zeroes seconds and milliseconds so the results
     * are exact, and the month uses the zero-based Calendar constants.
     */
    private static Calendar at(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, 0);
        return calendar;
    }

    /** The device's calendar: one Google calendar with eight events today. */
    public static class DeviceCalendar extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Columns come from the caller's projection, so each row below must list its values in
            // the order the code under test requests them.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPath().startsWith("/calendars")) {
                cursor.addRow(new Object[] {1L, "Personal", "me@example.com", "com.google", 1});
            } else if (uri.getPath().startsWith("/instances") && instance != null) {
                cursor.addRow(instance);
            } else if (uri.getPath().startsWith("/instances")) {
                // start keeps today's date and the current seconds, and only the hour and minute
                // are set; the events begin at 09:00, 10:00 up to 16:00 and each lasts 30 minutes
                // (1,800,000 ms).
                Calendar start = Calendar.getInstance();
                start.set(Calendar.HOUR_OF_DAY, 9);
                start.set(Calendar.MINUTE, 0);
                for (int i = 0; i < EVENTS_TODAY; i++) {
                    long begin = start.getTimeInMillis() + i * 3600_000L;
                    cursor.addRow(new Object[] {"Meeting " + (i + 1), begin, begin + 1800_000L, 0, null});
                }
            }
            // Any other path gets an empty cursor that still has the projection's columns.
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Type lookups and writes return null or 0; only query returns data.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
