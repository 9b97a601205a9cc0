package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralia.goodlock.appLock.LockSettingActivity;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Settings of the other version: SettingActivityV2, started by intent, and the two widget managers it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsV2Test {

    @Test
    public void settingsListShowsSwitchesAndOpensEachChildsScreen() {
        TestSupport.launchToLockScreen();
        AppDataMgr.setKnockEnable(true);
        Utils.setNotWeather(true);
        SettingActivityV2 settings = openSettings();
        ExpandableListView list = settings.findViewById(R.id.ex_list);

        assertEquals(6, list.getExpandableListAdapter().getGroupCount());
        assertEquals(LockScreenUtil.getInstance().isEnableLockScreen(), isOn(list, 0, 0));
        assertEquals(AppLockUtil.getInstance().isEnableAppLock(), isOn(list, 1, 0));
        assertTrue(isOn(list, 1, 1));
        assertFalse(isOn(list, 3, 1));

        Intent appLock = tap(settings, list, 1, 0);
        assertEquals(LockSettingActivity.class.getName(), appLock.getComponent().getClassName());
        assertTrue(appLock.getBooleanExtra("is_from_setting_dialog_of_lockScreen", false));
        // The weather is hidden, so the temperature row opens nothing.
        assertNull(tap(settings, list, 3, 2));
        assertEquals(WeatherVisibleSettingActivity.class.getName(), tap(settings, list, 3, 1).getComponent().getClassName());
        Intent tip = tap(settings, list, 4, 0);
        assertEquals(Intent.ACTION_VIEW, tip.getAction());
        assertEquals(Uri.parse(settings.getString(R.string.tip_url_en)), tip.getData());
    }

    @Test
    public void hidingTheWeatherRedrawsItsSwitchAndClosesTheTemperatureRow() {
        TestSupport.launchToLockScreen();
        Utils.setNotWeather(false);
        SettingActivityV2 settings = openSettings();
        ExpandableListView list = settings.findViewById(R.id.ex_list);
        TestSupport.layOut(settings.getWindow().getDecorView());
        assertTrue(isOn(list, 3, 1));

        WeatherVisibleSettingActivity weather = Robolectric.buildActivity(WeatherVisibleSettingActivity.class, tap(settings, list, 3, 1)).setup().get();
        weather.findViewById(R.id.visible_on_off_btn).performClick();
        weather.findViewById(R.id.ok_btn).performClick();
        TestSupport.layOut(settings.getWindow().getDecorView());

        assertFalse(isOn(list, 3, 1));
        assertNull(tap(settings, list, 3, 2));
    }

    @Test
    public void widgetManagerTurnsAWidgetOffAndReordersForTheLockScreen() {
        TestSupport.launchToLockScreen();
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
        assertEquals(Arrays.asList(names.get(2), names.get(1)), shown);
        assertEquals(names.get(2), AppDataMgr.getInstance().getClipWidget());
        assertTrue(AppDataMgr.getInstance().getWidgetDataList().get(0).isClip());
    }

    @Test
    public void miniHomeWidgetManagerTurnsAPageOffAndReordersForTheMiniHome() {
        TestSupport.launchToLockScreen();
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

    private static SettingActivityV2 openSettings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivityV2.class);
        return Robolectric.buildActivity(SettingActivityV2.class, intent).setup().get();
    }

    /** Puts the first three rows on, in their order, and the others off; returns the three class names. */
    private static List<String> putThreeOn(ArrayList<WidgetData> rows, boolean lockScreen) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).setEnable(i < 3);
            rows.get(i).setOrder(i);
            rows.get(i).setClip(false);
            if (i < 3) {
                names.add(rows.get(i).getClassName());
            }
        }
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
        int header = list.getHeaderViewsCount();
        list.getAdapter().getView(header, null, list).findViewById(R.id.check_box).performClick();
        manage.findViewById(R.id.order_change_btn).performClick();
        list.performItemClick(null, header + 2, 0);
        list.performItemClick(null, header + 1, 0);
        manage.findViewById(R.id.back_layout).performClick();
        assertFalse(manage.isFinishing());
        manage.findViewById(R.id.ok_btn).performClick();
        assertTrue(manage.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());
    }

    private static boolean isOn(ExpandableListView list, int group, int child) {
        TextView toggle = list.getExpandableListAdapter().getChildView(group, child, false, null, list)
                .findViewById(R.id.toggle_on_off_txt);
        return list.getContext().getString(R.string.toggle_on_txt).equals(toggle.getText().toString());
    }

    /** Taps a row of the settings list; returns the screen it started, or null. */
    private static Intent tap(Activity settings, ExpandableListView list, int group, int child) {
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        return shadowOf(settings).getNextStartedActivity();
    }
}
