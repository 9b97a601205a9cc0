package com.melralia.goodlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.melralia.goodlock.fragment.minihome.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko")
public class MiniHomeScratchTest {
    public static class Host extends BaseActivity {
        @Override
        protected void onCreate(Bundle b) {
            super.onCreate(b);
            FrameLayout f = new FrameLayout(this);
            f.setId(12345);
            setContentView(f);
        }
    }

    private void frag(Class<? extends Fragment> c) {
        try {
            Host h = Robolectric.buildActivity(Host.class).setup().get();
            h.getSupportFragmentManager().beginTransaction().add(12345, c.newInstance()).commitNow();
            ShadowLooper.idleMainLooper();
            System.out.println("SCRATCH OK " + c.getSimpleName());
        } catch (Throwable t) {
            System.out.println("SCRATCH FAIL " + c.getSimpleName());
            t.printStackTrace(System.out);
        }
    }

    private void act(Class<? extends Activity> c) {
        try {
            Robolectric.buildActivity(c, new Intent()).setup();
            ShadowLooper.idleMainLooper();
            System.out.println("SCRATCH OK " + c.getSimpleName());
        } catch (Throwable t) {
            System.out.println("SCRATCH FAIL " + c.getSimpleName());
            t.printStackTrace(System.out);
        }
    }

    @Test
    public void all() {
        TestSupport.grantAllPermissions();
        frag(MiniHomeContactFragment.class);
        frag(MiniHomeAppFragment.class);
        frag(MiniHomeFavoriteSiteFragment.class);
        frag(MiniHomeMemoFragment.class);
        frag(MiniHomeBusFragment.class);
        act(ContactManageActivity.class);
        act(ContactListLoadActivity.class);
        act(ApplicationListActivity.class);
        act(ApplicationManageActivity.class);
        act(FavoriteSiteManageActivity.class);
        act(FavoriteSiteAddActivity.class);
        act(MemoInputActivity.class);
        act(MemoManageActivity.class);
        act(BusStationSearchActivity.class);
        act(BusStationSelectActivity.class);
        act(BusStationManageActivity.class);
        act(BusStationListEditActivity.class);
        act(SearchActivity.class);
        act(ContactGroupDetailActivity.class);
        act(DeleteContactGroupMemberActivity.class);
        act(ContactInGroupSelectActivity.class);
        act(com.melralia.goodlock.dialog.QuickHubContactDialogActivity.class);
        act(com.melralia.goodlock.dialog.GroupAddActivity.class);
    }
}
