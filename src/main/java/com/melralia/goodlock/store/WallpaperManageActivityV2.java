/*
 * An activity with a collapsible header that scrolls away over two tabs of list fragments. The
 * header holds a horizontally paged wallpaper strip. The offset of the visible list is clamped and
 * passed to applyScroll, which moves the header, title and tab strip. The same offset goes to
 * propagateScrollY, which moves the other tab pages so they stay aligned. onCreate loads an
 * interstitial and a rewarded video ad, then runs loadDimens, initViews and setupListeners in that
 * order, because each step reads fields set by the one before. Tapping the back area shows the
 * interstitial, and closing it finishes the activity.
 */
package com.melralia.goodlock.store;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.melralia.goodlock.BaseActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.aos.CacheFragmentStatePagerAdapter;
import com.melralia.goodlock.aos.CustomViewPager;
import com.melralia.goodlock.aos.FlexibleSpaceWithImageBaseFragment;
import com.melralia.goodlock.aos.FlexibleSpaceWithImageListViewFragment;
import com.melralia.goodlock.aos.SlidingTabLayout;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.github.ksoichiro.android.observablescrollview.Scrollable;
import com.melralia.goodlock.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class WallpaperManageActivityV2 extends BaseActivity implements View.OnClickListener {

	private static final String TAG = WallpaperManageActivityV2.class.getSimpleName();
	/**
	 * Upper bound added to 1 for the title scale, so the title is drawn between 1.0 and 1.3 times
	 * its size.
	 */
	protected static final float MAX_TEXT_SCALE_DELTA = 0.3f;

	private InterstitialAd mInterstitialAd;
	private RewardedVideoAd mRewardedVideoAd;

	private CustomViewPager mainPager;
	private ViewPager flexibleViewPager;
	private SlidingTabLayout slidingTabs;

	/**
	 * Pixel heights set by loadDimens; imageHeight - tabHeight is the farthest the header can be
	 * scrolled away.
	 */
	private int imageHeight;
	private int tabHeight;

	private TabFragmentAdapter tabAdapter;

	/**
	 * Called at creation and again whenever a rewarded video closes, so a new video can be ready
	 * for the next back press.
	 */
	private void loadRewardedAd(){
		mRewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID",
				new AdRequest.Builder().build());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flexiblespacewithimagewithviewpagertab);

		// Runs before either ad object is created, so both are built on an initialized ad library.
		MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		mInterstitialAd.loadAd(new AdRequest.Builder().build());

		mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
		loadRewardedAd();

		loadDimens();
		initViews();
		setupListeners();
	}

	@Override
	protected void onResume() {
		// The rewarded ad is paused, resumed and destroyed along with the activity lifecycle.
		mRewardedVideoAd.resume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		mRewardedVideoAd.pause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mRewardedVideoAd.destroy(this);
		super.onDestroy();
	}

	/**
	 * Acts only when s is the view with id scroll inside the current page's fragment. Events from
	 * any other page are dropped, including any raised while propagateScrollY moves those pages. A
	 * missing fragment or view also ends the call silently.
	 */
	public void onScrollChanged(int scrollY, Scrollable s) {
		Logger.d(TAG, "kht onScrollChanged() " + scrollY);
		final FlexibleSpaceWithImageBaseFragment currentFragment = (FlexibleSpaceWithImageBaseFragment) tabAdapter.getItemAt(mainPager.getCurrentItem());
		if (currentFragment == null) {
			return;
		}
		final View view = currentFragment.getView();
		if (view == null) {
			return;
		}
		final Scrollable currentScrollable = (Scrollable) view.findViewById(R.id.scroll);
			if (currentScrollable == null) {
				return;
			}
		if (currentScrollable == s) {
			int scrollH = scrollY;
			// Clamps the offset to the collapse range; with imageHeight 600 and tabHeight 100, a
			// scrollY of 750 becomes 500.
			int adjustedScrollY = Math.min(scrollH, imageHeight - tabHeight);
			applyScroll(adjustedScrollY, false);
			propagateScrollY(adjustedScrollY);
		}
	}

	/**
	 * Positions the header layout, title and tabs from the clamped offset scrolly. When allowStart
	 * is true, the tabs animate over 200 ms instead of jumping; the calls here pass false.
	 */
	private void applyScroll(int scrolly, boolean allowStart) {
		int flexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
		int flexibleSpaceAndToolbarHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);

		FrameLayout flexibleLayout = (FrameLayout) findViewById(R.id.flexible_layout);
		View overlayView = findViewById(R.id.overlay);
		TextView title1Txt = (TextView) findViewById(R.id.title);

		overlayView.setVisibility(View.GONE);

		// Translate overlay and image
		float flexibleRange = (flexibleSpaceImageHeight - getActionBarSize());

		int scrollY = -scrolly;
		// Moves the header up by the scroll offset, clamped between tab_height - 720 and 0, so at
		// offset 0 it stays in place.
		ViewHelper.setTranslationY(flexibleLayout, ScrollUtils.getFloat(scrollY, flexibleSpaceAndToolbarHeight - 720, 0));

		// Scale title text
		float scale = 1 + ScrollUtils.getFloat((flexibleRange - scrolly - flexibleSpaceAndToolbarHeight) / flexibleRange, 0, MAX_TEXT_SCALE_DELTA);
		// Pivot Y is 0, so scaling grows the title downward from its top edge. Pivot X comes from
		// updateTitlePivot and depends on layout direction.
		updateTitlePivot(title1Txt);
		ViewHelper.setPivotY(title1Txt, 0);
		ViewHelper.setScaleX(title1Txt, scale);
		ViewHelper.setScaleY(title1Txt, scale);

		// Translate title text
		int maxTitleTranslationY = flexibleSpaceImageHeight
				- flexibleSpaceAndToolbarHeight
				- getActionBarSize();
		// Example: image 600, tab 100 and action bar 100 give a maximum of 400. Offset 0 puts the
		// title at 400 and offset 400 at 0. This value is not clamped, so the title keeps rising
		// past 0.
		int titleTranslationY = maxTitleTranslationY - scrolly;
		ViewHelper.setTranslationY(title1Txt, titleTranslationY);

		// Translate tab
		ViewPropertyAnimator.animate(slidingTabs).cancel();
		// The tab translation is imageHeight - tabHeight - scrolly, clamped to 0..imageHeight -
		// tabHeight. With 600 and 100, offset 0 gives 500, and any offset of 500 or more gives 0,
		// pinning the tabs to the top.
		float tabTranslationY = ScrollUtils.getFloat(scrollY + imageHeight - tabHeight, 0, imageHeight - tabHeight);
		if (allowStart) {
			ViewPropertyAnimator.animate(slidingTabs).translationY(tabTranslationY).setDuration(200).start();
		} else {
			ViewHelper.setTranslationY(slidingTabs, tabTranslationY);
		}
	}

	/**
	 * The caller passes the title itself, and findViewById on a view returns that view when its id
	 * matches. In right-to-left layouts on API 17 and newer, the pivot moves to the content width
	 * so scaling anchors at the right edge. getLayoutDirection only exists from API 17, hence the
	 * version check.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void updateTitlePivot(View v) {
		TextView title1Txt = (TextView) v.findViewById(R.id.title);
		float pivotX = 0;
		Configuration config = getResources().getConfiguration();
		if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT
				&& config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
			pivotX = findViewById(android.R.id.content).getWidth();
		}
		ViewHelper.setPivotX(title1Txt, pivotX);
	}

	/**
	 * Stores the offset in the adapter so fragments created later start from it. Then each other
	 * page that has a fragment and a view is moved to the offset. The current page is skipped
	 * because it is the source of the scroll.
	 */
	private void propagateScrollY(int current) {
		tabAdapter.setScrollY(current);
		for (int i = 0; i < tabAdapter.getCount(); i++) {
			if (i != mainPager.getCurrentItem()) {
				final FlexibleSpaceWithImageBaseFragment currentFragment = (FlexibleSpaceWithImageBaseFragment) tabAdapter.getItemAt(i);
				if (currentFragment == null) {
					continue;
				}
				final View view = currentFragment.getView();
				if (view == null) {
					continue;
				}
				currentFragment.setScrollY(current, imageHeight);
				currentFragment.updateFlexibleSpace(current);
			}
		}
	}

	/**
	 * Must run before initViews and setupListeners, because the first applyScroll and every
	 * onScrollChanged read these fields.
	 */
	private void loadDimens() {
		imageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
		tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
	}

	private void initViews() {
		TextView title1Txt = (TextView)findViewById(R.id.title);
		title1Txt.setText("title_activity_flexiblespacewithimagewithviewpagertab");

		mainPager = (CustomViewPager) findViewById(R.id.pager);
		flexibleViewPager = (ViewPager) findViewById(R.id.flexible_view_pager);
		slidingTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);

		// The tab adapter starts with scrollY 0 until propagateScrollY updates it.
		tabAdapter = new TabFragmentAdapter(getSupportFragmentManager());
		mainPager.setAdapter(tabAdapter);

		slidingTabs.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
		slidingTabs.setSelectedIndicatorColors(getResources().getColor(R.color.colorAccent));
		slidingTabs.setDistributeEvenly(true);
		slidingTabs.setViewPager(mainPager);

		// Only the size of the list is used, since instantiateItem never reads its entries.
		flexibleViewPager.setAdapter(new WallpaperPagerAdapter(this, createDummyItems()));
		// The 340-pixel side padding, with clipping turned off, leaves the neighbouring pages
		// visible at both edges.
		flexibleViewPager.setPadding(340, 0, 340, 0);
		flexibleViewPager.setClipToPadding(false);
	}

	private void setupListeners() {
		findViewById(R.id.back_layout).setOnClickListener(this);
		// Places the header at its unscrolled layout once slidingTabs has been laid out and has
		// real sizes.
		ScrollUtils.addOnGlobalLayoutListener(slidingTabs, new Runnable() {
			@Override
			public void run() {
				applyScroll(0, false);
			}
		});

		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClicked() {
				super.onAdClicked();
				Logger.d(TAG, "[AdMod] onAdClicked");
			}

			@Override
			public void onAdClosed() {
				Logger.d(TAG, "[AdMod] onAdClosed");
				// Closing the interstitial ends the activity. If no interstitial is loaded,
				// onClick only logs and the activity stays open.
				finish();
			}

			@Override
			public void onAdFailedToLoad(int i) {
				super.onAdFailedToLoad(i);
				Logger.d(TAG, "[AdMod] onAdFailedToLoad");
			}

			@Override
			public void onAdImpression() {
				super.onAdImpression();
				Logger.d(TAG, "[AdMod] onAdImpression");
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
				Logger.d(TAG, "[AdMod] onAdLeftApplication");
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				Logger.d(TAG, "[AdMod] onAdLoaded");
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				Logger.d(TAG, "[AdMod] onAdOpened");
			}
		});
		mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
			@Override
			public void onRewarded(RewardItem rewardItem) {
				Logger.d(TAG, "[AdMod] onRewarded()");
				if (rewardItem != null) {
					Logger.d(TAG, "[AdMod] " + rewardItem.getType() + " : " + rewardItem.getAmount());
				}
			}

			@Override
			public void onRewardedVideoAdClosed() {
				Logger.d(TAG, "[AdMod] onRewardedVideoAdClosed");
				// Starts loading the next rewarded video right after the current one closes.
				loadRewardedAd();
			}

			@Override
			public void onRewardedVideoAdFailedToLoad(int i) {
				Logger.d(TAG, "[AdMod] onRewardedVideoAdFailedToLoad() " + i);
			}

			@Override
			public void onRewardedVideoAdLeftApplication() {
				Logger.d(TAG, "[AdMod] onRewardedVideoAdLeftApplication()");
			}

			@Override
			public void onRewardedVideoAdLoaded() {
				Logger.d(TAG, "[AdMod] onRewardedVideoAdLoaded");
			}

			@Override
			public void onRewardedVideoAdOpened() {
				Logger.d(TAG, "[AdMod] onRewardedVideoAdOpened");
			}

			@Override
			public void onRewardedVideoCompleted() {
				Logger.d(TAG, "[AdMod] onRewardedVideoCompleted()");
			}

			@Override
			public void onRewardedVideoStarted() {
				Logger.d(TAG, "[AdMod] onRewardedVideoStarted");
			}
		});
	}

	/**
	 * Seven identical entries that give the wallpaper strip its page count.
	 */
	private ArrayList<String> createDummyItems() {
		ArrayList<String> items = new ArrayList<>();
		items.add("0");
		items.add("0");
		items.add("0");
		items.add("0");
		items.add("0");
		items.add("0");
		items.add("0");
		return items;
	}

	/**
	 * Shows the rewarded video only when one is loaded. super is not called, so the back key does
	 * not finish the activity here.
	 */
	@Override
	public void onBackPressed() {
		if (mRewardedVideoAd.isLoaded()) {
			mRewardedVideoAd.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_layout:
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				} else {
					Logger.d("TAG", "The interstitial wasn't loaded yet.");
				}
				break;
		}
	}

	/**
	 * Two titles, so there are two tabs. Each new fragment receives the last offset stored by
	 * setScrollY, so it opens already scrolled to match the others.
	 */
	private static class TabFragmentAdapter extends CacheFragmentStatePagerAdapter {
		private static final String[] TITLES = new String[]{"내 이미지", "내사진"};

		private int scrollY;

		public TabFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		public void setScrollY(int scrollY) {
			this.scrollY = scrollY;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		protected Fragment createItem(int position) {
			FlexibleSpaceWithImageBaseFragment<ObservableListView> f;
			// Every branch builds the same list fragment type, so each tab gets a list view.
			switch (position % 4) {
				case 0:
					f = new FlexibleSpaceWithImageListViewFragment();
					break;
				case 1:
					f = new FlexibleSpaceWithImageListViewFragment();
					break;
				case 2:
					f = new FlexibleSpaceWithImageListViewFragment();
					break;
				default:
					f = new FlexibleSpaceWithImageListViewFragment();
					break;
			}
			f.setArguments(scrollY);
			return f;
		}
	}


	/**
	 * Inflates a fresh page for each position on request. Page 0 shows the detail panel with its
	 * two buttons, and every other page shows a thumbnail tagged with its position. Clicks go to
	 * this adapter's onClick.
	 */
	class WallpaperPagerAdapter extends PagerAdapter implements View.OnClickListener {

		private ArrayList items;
		private Context context;
		private LayoutInflater inflater;
		private HashMap viewCache;

		WallpaperPagerAdapter(Context context, ArrayList list) {
			this.context = context;
			items = list;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewCache = new HashMap();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);

		}

		@Override
		public int getCount() {
			if (items == null) {
				return 0;
			}
			return items.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild every page whenever
			// notifyDataSetChanged is called.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup parentView, final int position) {
			View layout = inflater.inflate(R.layout.pager_item_flexible_layout, null);

			ImageView wallpaperThumbImageView = (ImageView) layout.findViewById(R.id.wallpaper_thumb_img);
			LinearLayout detailLinearLayout = (LinearLayout) layout.findViewById(R.id.detail_info_layout);
			Button changeOrderButton = (Button) layout.findViewById(R.id.change_order_btn);
			Button displayOptButton = (Button) layout.findViewById(R.id.display_opt_btn);

			if(position == 0){
				detailLinearLayout.setVisibility(View.VISIBLE);
				wallpaperThumbImageView.setVisibility(View.GONE);
				changeOrderButton.setOnClickListener(this);
				displayOptButton.setOnClickListener(this);
			}else{
				detailLinearLayout.setVisibility(View.GONE);
				wallpaperThumbImageView.setVisibility(View.VISIBLE);
				wallpaperThumbImageView.setTag(position);
				wallpaperThumbImageView.setOnClickListener(this);
			}

			ViewPager vp = (ViewPager) parentView;
			// The page is added to the pager before it is returned, and isViewFromObject then
			// matches it by identity.
			vp.addView(layout, 0);

			return layout;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		/**
		 * Shows a short toast chosen by the clicked view's id. For thumbnails, the toast includes
		 * the position stored in the tag. Any other id returns without a toast.
		 */
		@Override
		public void onClick(View v) {
			Toast toast;
			switch(v.getId()){
				case R.id.wallpaper_thumb_img:
					toast = Toast.makeText(context, v.getTag()+" 이미지 클릭", Toast.LENGTH_SHORT);
					break;
				case R.id.change_order_btn:
					toast = Toast.makeText(context, "순서변경", Toast.LENGTH_SHORT);
					break;
				case R.id.display_opt_btn:
					toast = Toast.makeText(context, "노출옵션", Toast.LENGTH_SHORT);
					break;
				default:
					return;
			}
			toast.show();
		}
	}
}
