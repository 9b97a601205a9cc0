package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.Profile;
import com.melralia.goodlock.data.WidgetData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.SharedpreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the screens set (lock on, run type, login profile, widget list) is there again after a restart. */
@RunWith(RobolectricTestRunner.class)
public class SharedPrefsTest {

    @Test
    public void settingsAndWidgetListSurviveRestart() {
        Application app = RuntimeEnvironment.getApplication();
        AppDataMgr appData = AppDataMgr.getInstance();
        LockScreenUtil.getInstance().startGoodLockService(app);
        appData.setLockscreenRunType(Constants.LockScreenState.NormalType.toString());
        appData.setSlogan("carpe diem");
        // The profile as a login stores it.
        Profile profile = new Profile();
        profile.setMemberId(1001L);
        profile.setName("Kim");
        assertTrue(DBMgr.getInstance().addProfile(profile));
        appData.setLogin(true);
        appData.setLoginMemberId(1001L);
        // The widget screen switches the first enabled widget off.
        WidgetData widget = appData.getWidgetDataList().get(0);
        assertTrue(widget.isEnable());
        widget.setEnable(false);
        assertTrue(DBMgr.getInstance().updateWidget(widget));

        // A new process: fresh managers that load what was stored.
        SharedpreferenceUtils.getInstance().init(app);
        AppDataMgr restarted = new AppDataMgr();
        restarted.loadData(app);

        assertTrue(LockScreenUtil.getInstance().isEnableLockScreen());
        assertEquals(Constants.LockScreenState.NormalType.toString(), restarted.getLockscreenRunType());
        assertEquals("carpe diem", restarted.getSlogan());
        assertTrue(restarted.isLogin());
        assertEquals("Kim", restarted.getProfile().getName());
        assertEquals(1001L, restarted.getLoginMemberId());
        // The lock screen's list holds the enabled widgets only.
        assertNull(restarted.getWidgetData(widget.getClassName()));
        assertEquals(appData.getWidgetDataList().size() - 1, restarted.getWidgetDataList().size());
    }
}
