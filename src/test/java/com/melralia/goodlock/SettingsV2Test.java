/*
 * Exercises SettingActivityV2, built directly from an intent, through its expandable list. The
 * list is used in two ways: each row's on/off label is read from a child view the adapter builds,
 * and rows are tapped by group and child so the intent each one starts can be checked. The weather
 * visibility screen, the two widget managers and the wallpaper picker are then built from those
 * same intents and driven in turn. Their results are read back through AppDataMgr. The widget
 * tests seed the database rows before settings opens. The photo test carries a saved photo across
 * two picker instances.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melralia.goodlock.appLock.LockSettingActivity;
import com.melralia.goodlock.data.Wallpaper;
import com.melralia.goodlock.data.WidgetData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.AppLockUtil;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Settings of the other version: SettingActivityV2, started by intent, and the widget managers and wallpaper picker it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsV2Test {

    @Test
    public void settingsListShowsSwitchesAndOpensEachChildsScreen() {
        TestSupport.launchToLockScreen();
        // Knock and the weather choice are set before the screen is built, so the switches it
        // draws reflect those values.
        AppDataMgr.setKnockEnable(true);
        Utils.setNotWeather(true);
        SettingActivityV2 settings = openSettings();
        ExpandableListView list = settings.findViewById(R.id.ex_list);

        assertEquals(6, list.getExpandableListAdapter().getGroupCount());
        // Group 0 and group 1, child 0, are compared with the utilities' own state rather than
        // fixed values.
        assertEquals(LockScreenUtil.getInstance().isEnableLockScreen(), isOn(list, 0, 0));
        assertEquals(AppLockUtil.getInstance().isEnableAppLock(), isOn(list, 1, 0));
        assertTrue(isOn(list, 1, 1));
        assertFalse(isOn(list, 3, 1));

        Intent appLock = tap(settings, list, 1, 0);
        assertEquals(LockSettingActivity.class.getName(), appLock.getComponent().getClassName());
        // App lock opens with is_from_setting_dialog_of_lockScreen set to true.
        assertTrue(appLock.getBooleanExtra("is_from_setting_dialog_of_lockScreen", false));
        // The weather is hidden, so the temperature row opens nothing.
        assertNull(tap(settings, list, 3, 2));
        assertEquals(WeatherVisibleSettingActivity.class.getName(), tap(settings, list, 3, 1).getComponent().getClassName());
        // Row 4/0 opens the tip page with ACTION_VIEW on the URI parsed from the tip_url_en
        // string.
        Intent tip = tap(settings, list, 4, 0);
        assertEquals(Intent.ACTION_VIEW, tip.getAction());
        assertEquals(Uri.parse(settings.getString(R.string.tip_url_en)), tip.getData());
    }

    @Test
    public void hidingTheWeatherRedrawsItsSwitchAndClosesTheTemperatureRow() {
        TestSupport.launchToLockScreen();
        // The weather starts out shown, so the 3/1 switch is on before the visibility screen is
        // used.
        Utils.setNotWeather(false);
        SettingActivityV2 settings = openSettings();
        ExpandableListView list = settings.findViewById(R.id.ex_list);
        TestSupport.layOut(settings.getWindow().getDecorView());
        assertTrue(isOn(list, 3, 1));

        // The visibility screen is built from the intent the settings row started. Its button
        // switches visibility off, and OK saves the change.
        WeatherVisibleSettingActivity weather = Robolectric.buildActivity(WeatherVisibleSettingActivity.class, tap(settings, list, 3, 1)).setup().get();
        weather.findViewById(R.id.visible_on_off_btn).performClick();
        weather.findViewById(R.id.ok_btn).performClick();
        // The settings window is laid out again so the list redraws with the new weather choice
        // before the switch is read.
        TestSupport.layOut(settings.getWindow().getDecorView());

        assertFalse(isOn(list, 3, 1));
        assertNull(tap(settings, list, 3, 2));
    }

    @Test
    public void widgetManagerTurnsAWidgetOffAndReordersForTheLockScreen() {
        TestSupport.launchToLockScreen();
        // Seeds the lock screen widget table with three enabled rows in order, then makes the
        // third one the clip widget.
        List<String> names = putThreeOn(DBMgr.getInstance().getWidgetList(), true);
        AppDataMgr.getInstance().setClipWidget(names.get(2));
        SettingActivityV2 settings = openSettings();
        Intent opened = tap(settings, settings.findViewById(R.id.ex_list), 2, 0);
        WidgetManageActivity manage = Robolectric.buildActivity(WidgetManageActivity.class, opened).setup().get();

        turnFirstOffAndMoveThirdUp(manage);

        List<String> shown = new ArrayList<>();
        for (WidgetData data : AppDataMgr.getInstance().getWidgetDataList()) {
            shown.add(data.getClassName());
        }
        // With the first row unticked and the third moved above the second, the enabled list holds
        // the third row, then the second.
        assertEquals(Arrays.asList(names.get(2), names.get(1)), shown);
        assertEquals(names.get(2), AppDataMgr.getInstance().getClipWidget());
        // The clip choice stays with its widget as it moves, so the first entry is the one marked
        // as clip.
        assertTrue(AppDataMgr.getInstance().getWidgetDataList().get(0).isClip());
    }

    @Test
    public void miniHomeWidgetManagerTurnsAPageOffAndReordersForTheMiniHome() {
        TestSupport.launchToLockScreen();
        // The mini-home list gets the same seeding with no clip. The same edits must give the same
        // order.
        List<String> names = putThreeOn(DBMgr.getInstance().getMiniHomeWidgetList(), false);
        SettingActivityV2 settings = openSettings();
        Intent opened = tap(settings, settings.findViewById(R.id.ex_list), 2, 1);
        MiniHomeWidgetManageActivity manage = Robolectric.buildActivity(MiniHomeWidgetManageActivity.class, opened).setup().get();

        turnFirstOffAndMoveThirdUp(manage);

        List<String> shown = new ArrayList<>();
        for (WidgetData data : AppDataMgr.getInstance().getMiniHomeWidgetDataList()) {
            shown.add(data.getClassName());
        }
        assertEquals(Arrays.asList(names.get(2), names.get(1)), shown);
        assertEquals("", AppDataMgr.getInstance().getClipMiniHomeWidget());
    }

    @Test
    public void photoConfirmedOnTheFirstMyPhotoPageShowsThereWhenThePickerOpensAgain() throws Exception {
        TestSupport.launchToLockScreen();
        DecorationMyPhotoTest.installApp("com.android.camera.action.CROP", true);
        // A 90 by 160 bitmap is the cropped photo. Its width, 90, is what identifies it when the
        // picker opens again.
        Bitmap picture = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);

        // the first my-photo page: a photo from the gallery, the crop app's output where it is told, OK and confirm
        ActivityController<WallpaperActivity> first = openPicker();
        WallpaperActivity picker = first.get();
        // The my-photo section is chosen first, then the add button on the page the pager is
        // showing.
        picker.findViewById(R.id.div_txt_myphoto).performClick();
        shownPage(picker).findViewById(R.id.add_photo_img).performClick();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        DecorationMyPhotoTest.answer(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // peek reads the crop intent without removing it from the queue of intents started for a
        // result.
        Uri cropped = shadowOf(picker).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the app's provider names the shared storage "external"
        try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), cropped.getPath().substring("/external/".length())))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        DecorationMyPhotoTest.answer(picker, Activity.RESULT_OK, null);
        // The test waits for the title's right-hand button to be enabled before pressing OK.
        TestSupport.waitFor(() -> picker.findViewById(R.id.title_right_txt).isEnabled());
        picker.findViewById(R.id.ok_btn).performClick();
        MyPhotoConfirmActivity confirm = TestSupport.openNext(picker);
        // Choosing lock screen only on the confirm screen finishes that screen, and the test waits
        // for that.
        confirm.findViewById(R.id.only_lockscreen_img).performClick();
        TestSupport.waitFor(confirm::isFinishing);
        // leaving the picker frees the photos it holds
        first.pause().stop().destroy();

        // opened again, the picker shows the photo on that page, and OK takes it to the confirm screen
        WallpaperActivity again = openPicker().get();
        ImageView shown = shownPage(again).findViewById(R.id.bg_img);
        // The page's bitmap must be 90 wide, the width of the photo saved in the first run.
        assertEquals(picture.getWidth(), ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        again.findViewById(R.id.ok_btn).performClick();
        MyPhotoConfirmActivity confirmAgain = TestSupport.openNext(again);
        // The wallpaper passed to the confirm screen has type my_photo_type1.
        assertEquals("my_photo_type1", ((Wallpaper) confirmAgain.getIntent().getParcelableExtra("wallpaper")).getType());
    }

    /**
     * setup() runs create, start, resume and makes the activity visible, so the list exists before
     * any row is read or tapped.
     */
    private static SettingActivityV2 openSettings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivityV2.class);
        return Robolectric.buildActivity(SettingActivityV2.class, intent).setup().get();
    }

    /** The settings' wallpaper row opens the picker. */
    private static ActivityController<WallpaperActivity> openPicker() {
        SettingActivityV2 settings = openSettings();
        // Row 1/2 of the settings list is tapped, and the picker is built from the intent it
        // started. The controller is returned so a test can later pause, stop and destroy it.
        return Robolectric.buildActivity(WallpaperActivity.class, tap(settings, settings.findViewById(R.id.ex_list), 1, 2)).setup();
    }

    /** The page the picker shows. */
    private static View shownPage(WallpaperActivity picker) {
        // Layout and an idle looper are needed before the pager's current item and its page
        // fragments are settled.
        TestSupport.layOut(picker.getWindow().getDecorView());
        ShadowLooper.idleMainLooper();
        int shown = ((ViewPager) picker.findViewById(R.id.view_pager)).getCurrentItem();
        for (Fragment page : picker.getSupportFragmentManager().getFragments()) {
            // Pages are matched by the int position argument each one carries, not by their place
            // in the fragment list.
            if (page.getArguments().getInt("position") == shown) {
                return page.getView();
            }
        }
        throw new AssertionError("no page " + shown);
    }

    /** Puts the first three rows on, in their order, and the others off; returns the three class names. */
    private static List<String> putThreeOn(ArrayList<WidgetData> rows, boolean lockScreen) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            // Every row is rewritten: an index below 3 is enabled, the order equals the index, and
            // the clip flag is cleared. With five rows, rows 0 to 2 are on and rows 3 and 4 are
            // off.
            rows.get(i).setEnable(i < 3);
            rows.get(i).setOrder(i);
            rows.get(i).setClip(false);
            if (i < 3) {
                names.add(rows.get(i).getClassName());
            }
        }
        // The rows go back through the DBMgr update for their own list, lock screen or mini home.
        if (lockScreen) {
            DBMgr.getInstance().updateWidget(rows);
        } else {
            DBMgr.getInstance().updateMiniHomeWidget(rows);
        }
        return names;
    }

    /** Unticks the first row, moves the third row to the second place in order mode, leaves it and saves. */
    private static void turnFirstOffAndMoveThirdUp(Activity manage) {
        ListView list = manage.findViewById(R.id.list);
        // With header views present, adapter positions count the headers too, so each data row's
        // position is offset by the header count.
        int header = list.getHeaderViewsCount();
        list.getAdapter().getView(header, null, list).findViewById(R.id.check_box).performClick();
        manage.findViewById(R.id.order_change_btn).performClick();
        // In order mode, the two taps pick the row and then its new place, in that order.
        list.performItemClick(null, header + 2, 0);
        list.performItemClick(null, header + 1, 0);
        // Back from order mode only leaves that mode, so the screen must still be open. Only OK
        // finishes it, with RESULT_OK.
        manage.findViewById(R.id.back_layout).performClick();
        assertFalse(manage.isFinishing());
        manage.findViewById(R.id.ok_btn).performClick();
        assertTrue(manage.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());
    }

    /**
     * Builds a new child view from the adapter and compares its label with the on text, so the
     * value comes from the adapter's data and not from a view on screen.
     */
    private static boolean isOn(ExpandableListView list, int group, int child) {
        TextView toggle = list.getExpandableListAdapter().getChildView(group, child, false, null, list)
                .findViewById(R.id.toggle_on_off_txt);
        return list.getContext().getString(R.string.toggle_on_txt).equals(toggle.getText().toString());
    }

    /** Taps a row of the settings list; returns the screen it started, or null. */
    private static Intent tap(Activity settings, ExpandableListView list, int group, int child) {
        // The packed group and child become a flat list position, which counts the group headers
        // and expanded children above the row. Only rows in expanded groups have one.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        // getNextStartedActivity removes the intent it returns, so each tap's read sees only what
        // that tap started, or null.
        return shadowOf(settings).getNextStartedActivity();
    }
}
