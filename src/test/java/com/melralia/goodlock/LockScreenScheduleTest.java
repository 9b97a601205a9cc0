package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.melralia.goodlock.fragment.FragmentsClassesPagerAdapter;
import com.melralia.goodlock.fragment.widget.WidgetFlipClockFragment;
import com.melralia.goodlock.view.SmartViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/** A day's schedules on a clock widget; "more" opens the day's schedule popup. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenScheduleTest {

    private static final int EVENTS_TODAY = 8;

    @Test
    public void moreSchedulesOnTheFlipClockOpenTheDayPopup() {
        Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        GoodLockActivity lock = TestSupport.launchToLockScreen();

        SmartViewPager pager = lock.findViewById(R.id.fragment_composite_central_pager);
        FragmentsClassesPagerAdapter adapter = (FragmentsClassesPagerAdapter) pager.getAdapter();
        int flip = -1;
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
        TestSupport.waitFor(() -> more.getVisibility() == View.VISIBLE);
        more.performClick();

        ScheduleListPopupActivity popup = TestSupport.openNext(lock);
        ListView list = popup.findViewById(R.id.list);
        assertEquals(EVENTS_TODAY, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    /** The device's calendar: one Google calendar with eight events today. */
    public static class DeviceCalendar extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPath().startsWith("/calendars")) {
                cursor.addRow(new Object[] {1L, "Personal", "me@example.com", "com.google", 1});
            } else if (uri.getPath().startsWith("/instances")) {
                Calendar start = Calendar.getInstance();
                start.set(Calendar.HOUR_OF_DAY, 9);
                start.set(Calendar.MINUTE, 0);
                for (int i = 0; i < EVENTS_TODAY; i++) {
                    long begin = start.getTimeInMillis() + i * 3600_000L;
                    cursor.addRow(new Object[] {"Meeting " + (i + 1), begin, begin + 1800_000L, 0, null});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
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
