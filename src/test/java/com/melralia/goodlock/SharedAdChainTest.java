package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.kakao.adfit.ads.ba.BannerAdView;
import com.melralia.goodlock.constants.Constants;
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
        assertEquals(List.of(MaxAdView.class, BannerAdView.class), bannerTypes(memo));
        assertEquals(Constants.ADType.Adfit, memo.mAdType);
        assertFalse(memo.isFinishing());
    }

    @Test
    @Config(qualifiers = "ko")
    public void koreanTriesAdfitThenNativeThenAppLovin() {
        MemoInputActivity memo = openNewMemo();
        assertEquals(List.of(BannerAdView.class, MaxAdView.class), bannerTypes(memo));
        assertEquals(Constants.ADType.Applovin, memo.mAdType);
        assertFalse(memo.isFinishing());
    }

    /** The lock screen's memo tile opens a new memo (id -1) with the next index and its colour. */
    private static MemoInputActivity openNewMemo() {
        GoodLockActivity lockScreen = TestSupport.launchToLockScreen();
        int index = MemoUtils.getNewMemoIndex();
        Intent intent = new Intent(lockScreen, MemoInputActivity.class);
        intent.putExtra("memo_id", -1L);
        intent.putExtra("memo_index", index);
        intent.putExtra("color_type", MemoUtils.getNewColorType(index));
        MemoInputActivity memo = Robolectric.buildActivity(MemoInputActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return memo;
    }

    private static List<Class<?>> bannerTypes(MemoInputActivity memo) {
        FrameLayout container = memo.findViewById(R.id.ad_banner_container);
        List<Class<?>> types = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            types.add(child.getClass());
        }
        return types;
    }
}
