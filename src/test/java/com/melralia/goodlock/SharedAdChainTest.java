/*
 * Checks the order in which banner views are added to an ad container while no ad loads. Each test
 * opens a screen, runs the main looper, and lists the classes of the container's children in
 * order. The memo input screen shows the order changing with the locale. The widget option
 * screen's box banner is run one task at a time to show that its chain ends.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.applovin.mediation.ads.MaxAdView;
import com.kakao.adfit.ads.ba.BannerAdView;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.fragment.PageManagementTab1Fragment;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.util.MemoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** BaseActivity's banner falls back through its ADType order while the stand-ins find no ad, then stops. */
@RunWith(RobolectricTestRunner.class)
public class SharedAdChainTest {

    @Test
    public void otherLocalesTryNativeThenAppLovinThenAdfit() {
        MemoInputActivity memo = openNewMemo();
        // The container ends up with an AppLovin view, then an AdFit view, and mAdType holds the
        // last type tried.
        assertEquals(List.of(MaxAdView.class, BannerAdView.class), bannerTypes(memo));
        assertEquals(Constants.ADType.Adfit, memo.mAdType);
        // Running out of banner types leaves the activity open.
        assertFalse(memo.isFinishing());
    }

    @Test
    @Config(qualifiers = "ko")
    public void koreanTriesAdfitThenNativeThenAppLovin() {
        MemoInputActivity memo = openNewMemo();
        // Under the Korean locale the two views come in the reverse order, and mAdType ends on
        // Applovin.
        assertEquals(List.of(BannerAdView.class, MaxAdView.class), bannerTypes(memo));
        assertEquals(Constants.ADType.Applovin, memo.mAdType);
        assertFalse(memo.isFinishing());
    }

    /** The widget option screen's box banner tries AdFit, then AppLovin once, and stops. */
    @Test
    @Config(qualifiers = "ko")
    public void koreanBoxBannerStopsAfterAdfitThenAppLovin() {
        LockScreenDecorationActivity decoration = DecorationHubTest.openDecoration();
        // The widget list belongs to PageManagementTab1Fragment on the second tab.
        decoration.findViewById(R.id.tab_2_layout).performClick();
        ShadowLooper.idleMainLooper();
        ListView found = null;
        for (androidx.fragment.app.Fragment f : decoration.getSupportFragmentManager().getFragments()) {
            if (f instanceof PageManagementTab1Fragment) {
                found = f.getView().findViewById(R.id.list);
            }
        }
        // The list is copied into an effectively final local so the lambda below can use it.
        ListView widgets = found;
        TestSupport.waitFor(() -> widgets.getAdapter() != null);
        widgets.getAdapter().getView(0, null, widgets).findViewById(R.id.thumbnail_layout).performClick();
        Intent intent = shadowOf(decoration).getNextStartedActivity();
        // Only create() is run. The looper loop below then drives whatever the screen posts.
        WidgetOptionSettingActivity option = Robolectric.buildActivity(WidgetOptionSettingActivity.class, intent).create().get();
        // runs what is due now, a bounded number of times: a chain that never stops keeps the looper busy
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The loop stops after 100 tasks. If the chain never ends, the isIdle check then fails
        // instead of the test hanging.
        for (int i = 0; i < 100 && !main.isIdle(); i++) {
            main.runOneTask();
        }
        assertTrue(main.isIdle());
        FrameLayout box = option.findViewById(R.id.box_banner_ad_view).findViewById(R.id.box_banner_ad_container);
        assertEquals(List.of(BannerAdView.class, MaxAdView.class), types(box));
    }

    /** The lock screen's memo tile opens a new memo (id -1) with the next index and its colour. */
    private static MemoInputActivity openNewMemo() {
        GoodLockActivity lockScreen = TestSupport.launchToLockScreen();
        // The index and the colour come from MemoUtils, so the memo matches a new one the lock
        // screen tile would create.
        int index = MemoUtils.getNewMemoIndex();
        Intent intent = new Intent(lockScreen, MemoInputActivity.class);
        intent.putExtra("memo_id", -1L);
        intent.putExtra("memo_index", index);
        intent.putExtra("color_type", MemoUtils.getNewColorType(index));
        MemoInputActivity memo = Robolectric.buildActivity(MemoInputActivity.class, intent).setup().get();
        // Idling after setup lets the posted banner steps run before the container is read.
        ShadowLooper.idleMainLooper();
        return memo;
    }

    private static List<Class<?>> bannerTypes(MemoInputActivity memo) {
        return types(memo.findViewById(R.id.ad_banner_container));
    }

    /**
     * Children are listed in container order, which is the order in which they were added.
     */
    private static List<Class<?>> types(FrameLayout container) {
        List<Class<?>> types = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            types.add(child.getClass());
        }
        return types;
    }
}
