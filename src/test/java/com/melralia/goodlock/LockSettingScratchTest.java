package com.melralia.goodlock;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Scratch: builds each screen directly (to be removed). */
@RunWith(RobolectricTestRunner.class)
public class LockSettingScratchTest {
    private void build(Class<? extends Activity> c) {
        TestSupport.grantAllPermissions();
        Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup();
    }
    @Test public void v2() { build(LockScreenSettingActivityV2.class); }
    @Test public void v1() { build(LockScreenSettingActivity.class); }
    @Test public void pattern() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RegisterPatternStepActivity.class);
        i.putExtra("register_type", RegisterPatternStepActivity.RegisterType.Init);
        Robolectric.buildActivity(RegisterPatternStepActivity.class, i).setup();
    }
    @Test public void voice() { build(RegisterVoiceStepActivity.class); }
    @Test public void confirm() { build(ConfirmAllLockActivity.class); }
    @Test public void knock() { build(KnockSettingActivity.class); }
    @Test public void quick() { build(QuickMenuManageActivityV2.class); }
    @Test public void slogan() { build(InputSloganActivity.class); }
    @Test public void floating() { new com.melralia.goodlock.alllock.AllLockFloatingView(RuntimeEnvironment.getApplication()); }
}
