/*
 * Opens the detail settings from item 0 of the decoration screen's settings grid. It then checks
 * that the left-bottom and right-bottom check boxes write their flags to AppDataMgr.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AdapterView;
import android.widget.CheckBox;

import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.util.AppDataMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings: the decoration screen's settings tab, then the detail settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void detailSettingsFromSettingsTabChangeBottomLeftTextAndThumbnail() {
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        lock.findViewById(R.id.bottom_setting_img_btn).performClick();
        LockScreenDecorationActivity decoration = TestSupport.openNext(lock);
        AdapterView<?> menu = decoration.findViewById(R.id.grid_view);
        menu.performItemClick(null, 0, 0);
        DetailSettingActivity detail = TestSupport.openNext(decoration);

        // The first left-bottom box turns on weather in the slogan area and stays ticked. The
        // third turns on the flag that disables left-bottom info.
        detail.findViewById(R.id.setting_left_bottom_menu_1_chk).performClick();
        assertTrue(AppDataMgr.getInstance().isShowWeatherOnSloganArea());
        assertTrue(((CheckBox) detail.findViewById(R.id.setting_left_bottom_menu_1_chk)).isChecked());
        detail.findViewById(R.id.setting_left_bottom_menu_3_chk).performClick();
        assertTrue(AppDataMgr.getInstance().isDisableLeftBottomInfo());

        // "hide" twice (the ticked box keeps its choice), then "show"; the right-bottom flag follows
        for (boolean hide : new boolean[]{true, true, false}) {
            // A tap on the hide box when it is already ticked must leave both flags true rather
            // than flip them. Only the show box clears them.
            detail.findViewById(hide ? R.id.setting_right_bottom_menu_2_chk : R.id.setting_right_bottom_menu_1_chk).performClick();
            assertEquals(hide, AppDataMgr.getInstance().isHideWallpaperThumb());
            // The thumbnail flag and the right-bottom-info flag are both set by the same pair of
            // boxes.
            assertEquals(hide, AppDataMgr.getInstance().isDisableRightBottomInfo());
        }
    }
}
