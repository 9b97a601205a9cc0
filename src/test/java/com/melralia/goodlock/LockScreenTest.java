/*
 * Exercises the lock screen activity against a stub server that is started once for the whole
 * class. It checks what the first page shows. It checks that moving the vertical pager to page 0
 * releases the lock screen and that a screen-off broadcast relaunches it through the service. It
 * checks how an over-long slogan is trimmed. The database is reset before each test, while the
 * AppDataMgr and LockScreenUtil singletons hold the settings each test sets before launching.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.FragmentsClassesPagerAdapter;
import com.melralia.goodlock.fragment.GoodLockScreenFragment;
import com.melralia.goodlock.fragment.widget.WidgetFlipClockFragment;
import com.melralia.goodlock.service.GoodLockService;
import com.melralia.goodlock.stubserver.StubServer;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.view.GoodLockNoticeView;
import com.melralia.goodlock.view.SmartViewPager;
import com.melralia.goodlock.view.VerticalPager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/** The lock screen page: what it shows, releasing it by swiping to page 0, and screen-off bringing it back. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    @BeforeClass
    public static void startServer() {
        // One server serves the whole class; the notice check below waits on its version reply.
        StubServer.getInstance().start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.getInstance().stop();
    }

    /** A new install: DBMgr keeps its open database in statics, which would carry earlier tests' rows. */
    @Before
    public void freshDatabase() {
        TestSupport.freshDatabase();
    }

    @Test
    public void lockScreenShowsWallpaperSloganWeatherAndNotices() {
        // An earlier version check has run: from now on new store items come up as notices.
        AppDataMgr.getInstance().setShowNotice(true);
        GoodLockActivity activity = TestSupport.launchToLockScreen();
        GoodLockScreenFragment lockScreen = lockScreenOf(activity);
        assertNotNull(lockScreen);

        TextView slogan = activity.findViewById(R.id.slogan_txt);
        // Compared with whatever slogan is stored, so the check holds whatever value earlier steps
        // left.
        assertEquals(AppDataMgr.getInstance().getSlogan(), slogan.getText().toString());
        // The wallpaper drawable may be set after launch, so it is polled.
        TestSupport.waitFor(() -> ((ImageView) activity.findViewById(R.id.activity_main_image)).getDrawable() != null);

        // The clock widget next to the first page shows today's date.
        SmartViewPager widgets = activity.findViewById(R.id.fragment_composite_central_pager);
        // Page 1 is selected and the looper idled so that page's fragment exists before it is
        // fetched.
        widgets.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        Fragment clock = ((FragmentsClassesPagerAdapter) widgets.getAdapter()).getFragment(1);
        assertEquals(WidgetFlipClockFragment.class, clock.getClass());
        String date = ((TextView) clock.getView().findViewById(R.id.date_mm_dd_aaa_txt)).getText().toString();
        // Only the day of the month is looked for, and the full text is the failure message; on
        // the 7th, for example, any text containing "7" passes.
        assertTrue(date, date.contains(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH))));

        TextView area = activity.findViewById(R.id.weather_summary_area_txt);
        // With no area stored, the summary is expected to read the no-area string.
        assertEquals(activity.getString(R.string.weather_summary_no_area_txt), area.getText().toString());

        // The version reply of the server lists new wallpapers and widgets: their notices come up.
        GoodLockNoticeView notices = activity.findViewById(R.id.goodlock_notice_view);
        TestSupport.waitFor(() -> notices.getNoticeCount() > 0);
    }

    @Test
    public void swipeToTopPageReleasesAndScreenOffBringsItBack() {
        // The lock screen was turned on in an earlier run (as the intro's start button does).
        Application app = RuntimeEnvironment.getApplication();
        // The NormalType run type, together with a started service, stands for the lock screen
        // having been turned on earlier.
        AppDataMgr.getInstance().setLockscreenRunType(Constants.LockScreenState.NormalType.toString());
        LockScreenUtil.getInstance().startGoodLockService(app);
        // The recorded intent is kept so the service can be built from it after the activity has
        // been released.
        Intent service = shadowOf(app).getNextStartedService();
        GoodLockActivity activity = TestSupport.launchToLockScreen();
        VerticalPager pager = activity.findViewById(R.id.activity_main_vertical_pager);
        // Page 1 is the lock screen; moving to page 0 is what releases it.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(LockScreenUtil.getInstance().isRunLockScreen());

        pager.setCurrentItem(0);
        // 200 ms of looper time lets the page change settle and the release run.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
        assertFalse(LockScreenUtil.getInstance().isRunLockScreen());

        // The service is created and started with the recorded intent so it can respond to the
        // screen-off broadcast sent next.
        Robolectric.buildService(GoodLockService.class, service).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        // The relaunch appears as the next activity the application started.
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(GoodLockActivity.class.getName(), again.getComponent().getClassName());
    }

    @Test
    public void tooLongSloganIsCutKeepingItsEmoji() {
        GoodLockActivity activity = TestSupport.launchToLockScreen();
        activity.findViewById(R.id.slogan_txt).performClick();
        InputSloganActivity input = TestSupport.openNext(activity);
        EditText edit = input.findViewById(R.id.slogan_edit_txt);
        edit.setText("\uD83D\uDE00" + "a".repeat(95));   // 96 bytes in EUC-KR, over the 90 allowed
        input.findViewById(R.id.ok_btn).performClick();
        // 96 bytes is 6 over the 90 allowed, so six "a" characters go (95 becomes 89) while the
        // leading two characters stay whole.
        assertEquals("\uD83D\uDE00" + "a".repeat(89), AppDataMgr.getInstance().getSlogan());
    }

    /**
     * Searches the fragments the support manager currently holds and returns null when none is a
     * lock screen fragment, which the assertNotNull then reports.
     */
    private static GoodLockScreenFragment lockScreenOf(GoodLockActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof GoodLockScreenFragment) {
                return (GoodLockScreenFragment) f;
            }
        }
        return null;
    }
}
