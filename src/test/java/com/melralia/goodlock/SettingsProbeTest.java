package com.melralia.goodlock;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Temporary probe (removed before the report). */
@RunWith(RobolectricTestRunner.class)
public class SettingsProbeTest {
    private void probe(Class<? extends Activity> c) {
        try {
            Robolectric.buildActivity(c).setup().get();
            ShadowLooper.idleMainLooper();
            System.out.println("PROBE OK " + c.getSimpleName());
        } catch (Throwable t) {
            System.out.println("PROBE FAIL " + c.getSimpleName());
            t.printStackTrace(System.out);
        }
    }
    @Test public void a() { TestSupport.grantAllPermissions(); probe(SettingActivity.class); }
    @Test public void b() { TestSupport.grantAllPermissions(); probe(DetailSettingActivity.class); }
    @Test public void c() { TestSupport.grantAllPermissions(); probe(WeatherInfoActivity.class); }
    @Test public void d() { TestSupport.grantAllPermissions(); probe(WeatherSelectAreaActivity.class); }
    @Test public void e() { TestSupport.grantAllPermissions(); probe(WeatherSelectAreaSubActivity.class); }
    @Test public void f() { TestSupport.grantAllPermissions(); probe(MusicPlayListActivity.class); }
    @Test public void g() { TestSupport.grantAllPermissions(); probe(MusicPlayListDetailActivity.class); }
    @Test public void h() { TestSupport.grantAllPermissions(); probe(MusicPlayListInputTitleActivity.class); }
    @Test public void i() { TestSupport.grantAllPermissions(); probe(MusicPlayListLoadActivity.class); }
    @Test public void j() { TestSupport.grantAllPermissions(); probe(MusicPlayListSelectActivity.class); }
    @Test public void k() { TestSupport.grantAllPermissions(); probe(MusicSortActivity.class); }
    @Test public void l() { TestSupport.grantAllPermissions(); probe(LyricsActivity.class); }
    @Test public void m() { TestSupport.grantAllPermissions(); probe(VideoPlayActivity.class); }
    @Test public void n() { TestSupport.grantAllPermissions(); probe(TestActivity.class); }
    @Test public void o() { TestSupport.grantAllPermissions(); probe(TestWeatherActivity.class); }
    @Test public void p() { TestSupport.grantAllPermissions(); probe(TestCalendarActivity.class); }
    @Test public void q() { TestSupport.grantAllPermissions(); probe(com.melralia.goodlock.store.LockScreenDecorationActivity.class); }
}
