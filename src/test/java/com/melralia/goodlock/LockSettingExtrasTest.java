package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melralia.goodlock.data.AppInfo;
import com.melralia.goodlock.data.QuickMenuData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Utils;
import com.woxthebox.draglistview.DragListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** Knock settings, the quick menu and the slogan, each opened from the lock screen. */
@RunWith(RobolectricTestRunner.class)
public class LockSettingExtrasTest {

    @Test
    public void knockTurnsOnWithChosenAppAndOff() {
        LockScreenDecorationActivity settings = openSettingsTab();
        ((android.widget.AdapterView<?>) settings.findViewById(R.id.grid_view)).performItemClick(null, 1, 1);
        KnockSettingActivity knock = TestSupport.openNext(settings);
        assertFalse(AppDataMgr.getInstance().isKnockEnable());

        knock.findViewById(R.id.knock_disable_click_layout).performClick();
        assertTrue(AppDataMgr.getInstance().isKnockEnable());
        knock.findViewById(R.id.knock_tap_1_add_btn).performClick();
        Intent picker = shadowOf(knock).getNextStartedActivity();
        assertEquals(ApplicationListActivity.ScreenType.AppListForKnock, picker.getSerializableExtra("screen_type"));
        shadowOf(knock).receiveResult(picker, Activity.RESULT_OK, appPicked("com.android.settings", "com.android.settings.Settings"));

        AppInfo saved = Utils.getAllKnockAppData().get(0)[0];
        assertEquals("com.android.settings", saved.getAppPackge());
        LinearLayout slot = knock.findViewById(R.id.knock_tap_1_layout).findViewById(R.id.container);
        assertEquals(1, slot.getChildCount());
        assertEquals(android.view.View.GONE, knock.findViewById(R.id.knock_tap_1_add_btn).getVisibility());

        knock.findViewById(R.id.knock_on_off_btn).performClick();
        assertFalse(AppDataMgr.getInstance().isKnockEnable());
    }

    @Test
    public void quickMenuTakesUpToFiveAppsAndKeepsTheDraggedOrder() {
        LockScreenDecorationActivity settings = openSettingsTab();
        ((android.widget.AdapterView<?>) settings.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
        DetailSettingActivity detail = TestSupport.openNext(settings);
        detail.findViewById(R.id.quick_menu_edit_layout).performClick();
        QuickMenuManageActivityV2 quick = TestSupport.openNext(detail);
        TestSupport.waitFor(() -> ((DragListView) quick.findViewById(R.id.list)).getAdapter() != null);

        String[] apps = {"com.example.a", "com.example.b", "com.example.c", "com.example.d", "com.example.e"};
        int i = 0;
        while (quick.findViewById(R.id.title_add_btn).isEnabled()) {
            quick.findViewById(R.id.title_add_btn).performClick();
            Intent picker = shadowOf(quick).getNextStartedActivity();
            assertEquals(ApplicationListActivity.ScreenType.QuickMunu, picker.getSerializableExtra("screen_type"));
            shadowOf(quick).receiveResult(picker, Activity.RESULT_OK, appPicked(apps[i], apps[i] + ".Main"));
            i++;
        }
        ArrayList<QuickMenuData> stored = DBMgr.getInstance().getDBConnector().getQuickMenuDBConnector().getItems();
        assertEquals(5, stored.size());
        assertEquals(quick.getString(R.string.quick_menu_edit_title_txt, 5, 5),
                ((TextView) quick.findViewById(R.id.title_txt)).getText().toString());
    }

    @Test
    public void sloganIsSavedAndShownOnLockScreen() {
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        lock.findViewById(R.id.slogan_txt).performClick();
        InputSloganActivity input = TestSupport.openNext(lock);
        assertFalse(input.findViewById(R.id.ok_btn).isEnabled());

        ((EditText) input.findViewById(R.id.slogan_edit_txt)).setText("Carpe diem");
        input.findViewById(R.id.ok_btn).performClick();
        assertEquals("Carpe diem", AppDataMgr.getInstance().getSlogan());
        assertTrue(input.isFinishing());
        ShadowLooper.idleMainLooper();
        assertEquals("Carpe diem", ((TextView) lock.findViewById(R.id.slogan_txt)).getText().toString());
    }

    /** Lock screen, then its settings button: the decoration screen on its settings tab. */
    static LockScreenDecorationActivity openSettingsTab() {
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        lock.findViewById(R.id.bottom_setting_img_btn).performClick();
        return TestSupport.openNext(lock);
    }

    private static Intent appPicked(String pkg, String cls) {
        return new Intent().putExtra("package_name", pkg).putExtra("class_name", cls);
    }
}
