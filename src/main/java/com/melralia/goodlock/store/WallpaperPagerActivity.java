/*
 * Shows wallpapers in a horizontal ViewPager whose neighbouring pages peek in from the sides, in
 * one of three ScreenType modes read from the launching intent. initValue picks the list and start
 * position: the store cache in Store mode, or sorted database rows in the two "My" modes, where a
 * pager position is taken as list index plus one. initView then builds the pager, and initListener
 * wires the clicks. In Store mode a trailing page fetches the next server page into the shared
 * list, and the download button runs an interstitial ad followed by a progress or banner activity
 * whose results return through onActivityResult. Download and database callbacks refresh the
 * button and rebuild the pages.
 */
package com.melralia.goodlock.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.melralia.goodlock.GoodLockApplication;
import com.melralia.goodlock.R;
import com.melralia.goodlock.ThreeBannerActivity;
import com.melralia.goodlock.constants.Constants.ADType;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.DownloadData;
import com.melralia.goodlock.data.Profile;
import com.melralia.goodlock.data.StoreWallpaper;
import com.melralia.goodlock.data.WallpaperDBData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.net.NetworkConstants;
import com.melralia.goodlock.net.data.StoreWallpaperListRequest;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.DownloadServiceMgr;
import com.melralia.goodlock.util.FileUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.MyWallpaperHelper;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WallpaperUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * 스토어 및 내가본 배경화면 화면에서 사용하는 화면.
 * 좌우 페이저를 지원한다.
 */
public class WallpaperPagerActivity extends BaseContentsActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, MyWallpaperHelper.OnResultListener {

	private static final String TAG = "WallpaperPagerActivity";

	/**
	 * Read from the "screen_type" extra; it decides the list source, the position offset, whether
	 * the download button shows, and which rows onChanged matches.
	 */
	enum ScreenType {
		/** 받은 스토어 아이템 */
		MyStoreItem,
		/** 스토어에서 왔을때 */
		Store,
		/** 내가본 배경화면 */
		MyWallpaper
	};

	/**
	 * Static so the inner adapter can read it through the class name; it is shared by all
	 * instances, and the last initValue to run sets it.
	 */
	private static int imageHeight;

	/**
	 * Left and right pager padding from getPagerPadding, so the side pages show inside it.
	 */
	private int pagerPadding;
	private FrameLayout mainLayout;
	private TextView titleText;
	private ViewPager viewPager;

	private LinearLayout bottomButtonLayout;
	private Button downloadAfterAdButton;

	private FrameLayout adLoadingLayout;
	private ImageView loadingImage;

	/**
	 * Pager position shown first; a failed lookup (-1) is turned into 0 at the end of initValue.
	 */
	private int startPosition;
	private ScreenType screenType = ScreenType.MyStoreItem;

	/**
	 * Raw list holding StoreWallpaper in Store mode and WallpaperDBData in the other modes; the
	 * adapter gets this same instance, so every add or remove must be followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList wallpapers;
	/**
	 * Store mode only: owned "wallpaper" rows used by isAlreadyDownloaded and getDownState,
	 * reloaded in onSuccessFinal.
	 */
	private ArrayList<WallpaperDBData> ownedWallpapers;
	/**
	 * Store mode only: downloads in progress, matched through DownloadData.equals by isDownloading
	 * and kept current by the download callbacks.
	 */
	private ArrayList<DownloadData> downloadList;

	private StoreWallpaperPagerAdapter pagerAdapter;

	/**
	 * Server filter: empty or "time" adds no parameter, "pop" becomes a sort type, any other value
	 * a category list; returned to the caller in finish.
	 */
	private String category;
	/** 다음 페이지에 대한 데이터가 있는지 여부 */
	private boolean hasMoreItems = false;
	/**
	 * Page number of the next server request; incremented after each response and returned in
	 * finish.
	 */
	private int morePage;
	/**
	 * Set once a page response has been handled; only then does finish return the paging extras.
	 */
	private boolean hasResult = false;

	/**
	 * Id from the intent used to find the start page; -1 when absent.
	 */
	private long selectedWallpaperId;

	private ImageView clockPreviewView;
	private ImageView typoPreviewView;
	private ImageButton previewTypeAButton;
	private ImageButton previewTypeBButton;
	private ImageButton previewTypeCButton;

	// 사용하지 않음.
	private boolean unusedFlagR = false;
	private boolean unusedFlagP = false;

	private boolean adPending = false;
	/**
	 * Set when back is pressed while an ad loads. The next onAdLoaded from either ad network
	 * consumes it and skips showing the ad. A new ad request clears it.
	 */
	private boolean skipAdOnLoad = false;

	/**
	 * Created only when deleting in MyWallpaper mode; once it exists it receives every activity
	 * result first.
	 */
	private MyWallpaperHelper myWallpaperHelper;


	/**
	 * pager 에 보여줄 간격.
	 */
	private int getPagerPadding() {
		int pagerItemWidth = getResources().getDimensionPixelSize(R.dimen.wallpaper_pager_item_width);
		int pagerPadding = Utils.getDisplayInfo(this)[0];
		// Half the space left beside one item, minus 10dp. For example a 1080 px screen, a 800 px
		// item and 10dp = 30 px give (1080 - 800) / 2 - 30 = 110 px per side.
		pagerPadding = ((pagerPadding - pagerItemWidth) / 2) - Utils.getDipValue(this, 10);
		return pagerPadding;
	}

	/**
	 * 배경화면 리스트의 Index를 가져온다.
	 */
	private int getCurrentWallpaperIndex() {
		// The "My" modes subtract one to undo the +1 applied to startPosition in initValue.
		if (screenType == ScreenType.MyStoreItem || screenType == ScreenType.MyWallpaper) {
			return viewPager.getCurrentItem() - 1;
		} else {
			// In Store mode position equals list index, so on the trailing "more" page this
			// returns wallpapers.size(); callers therefore check index < size.
			return viewPager.getCurrentItem();
		}
	}

	/**
	 * member id 를 가져온다.
	 */
	private long getMemberId() {
		long memberId = -1;

		// A missing profile makes getMemberId throw; the exception is caught and -1 is returned.
		try {
			Profile profile = AppDataMgr.getInstance().getProfile();
			memberId = profile.getMemberId();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return memberId;
	}

	/**
	 * applovin 광고를 기본으로 둔다.
	 */
	private ADType adType = ADType.Applovin;


	private void initDefaultAdType() {
		ADType defaultAdType = ADType.AdMob;
	}



	/**
	 * 미리보기 영역 정보를 초기화 한다.
	 */
	private void initPreviewType() {
		// 미리보기 정보
		String previewType = AppDataMgr.getInstance().getPreviewType();

		// 기본값.
		if (previewType.equalsIgnoreCase("type_a_none")
				|| previewType.equalsIgnoreCase("type_b_clock")
				|| previewType.equalsIgnoreCase("type_c_typo")) {

		} else {
			// Any stored value outside the three known types, including an empty one, falls back
			// to the clock preview.
			previewType = "type_b_clock";
		}

		// Only changes the screen; the value is saved solely through setPreviewType.
		applyPreviewType(previewType);
	}

	private InterstitialAd facebookInterstitialAd;
	/**
	 * Built anew on every showForwardAd call and destroyed in onDestroy.
	 */
	private MaxInterstitialAd applovinInterstitialAd;


	/**
	 * 다운로드 중인지 여부
	 * @param downloadData
	 */
	private boolean isDownloading(DownloadData downloadData) {
		// The probe from updateDownloadButtonState carries only product type and id, so a match
		// depends on how DownloadData.equals compares entries.
		if (downloadList.indexOf(downloadData) != -1) {
			return true;
		} else {
			return false;
		}
	}

	private boolean hasMoreItems() {
		if (hasMoreItems) {
			return true;
		} else {
			return false;
		}
	}

	private void requestStoreList() {
		NetworkConstants.ServerConfig config = new NetworkConstants.ServerConfig();
		// Requests 99 items per page starting at morePage, e.g. page 2 with category "pop" ends in
		// "&page=2&dispSortType=pop".
		String url = config.STORE_WALLPAPER_LIST_URL + "?limitCount=" + 99 + "&page=" + morePage;
		if (!TextUtils.isEmpty(category) && !category.equals("time")) {
			if (category.equals("pop")) {
				url += "&dispSortType=" + category;
			} else {
				url += "&categoryCdList=" + category;
			}
		}

		// The built URL is registered under the request class's canonical name before requestData
		// is called.
		GoodLockApplication.updateServerInfo(StoreWallpaperListRequest.class.getCanonicalName(), 0, url);

		// The reply arrives in onResponse, which appends the items and advances morePage.
		requestData(new StoreWallpaperListRequest(), false);
	}

	private void logDownloadEvent() {
		Bundle contentsBundle = new Bundle();
		GoodLockApplication.getFirebaseAnalytics().logEvent("wallpaper_download", contentsBundle);
	}

	private void setupPager() {
		// The adapter shares this list instance, so later appends and removals show after
		// notifyDataSetChanged.
		pagerAdapter = new StoreWallpaperPagerAdapter(this, wallpapers);
		viewPager.setAdapter(pagerAdapter);

		viewPager.setCurrentItem(startPosition);
	}

	private void refreshDownloadState (int position) {
		// Store mode only: the cast assumes StoreWallpaper items.
		StoreWallpaper storeWallpaper = (StoreWallpaper) wallpapers.get(position);
		// Sets the item that startDownload reads. The wallpaper URL is passed as both name and
		// thumbnail.
		mContentsData = new ContentsData("wallpaper", storeWallpaper.getId(), storeWallpaper.getWallpaperUrl(), storeWallpaper.getWallpaperUrl());

		Profile profile = AppDataMgr.getInstance().getProfile();
		DownloadData downloadData = null;
		// With no profile no record is looked up and the item is treated as not yet downloaded.
		if (profile != null) {
			downloadData = DBMgr.getInstance().getDBConnector().getDownloadDBConnector().getItem(profile.getMemberId(), "wallpaper", storeWallpaper.getId());
		}
		// A record in a failed state is deleted, so the item gets a fresh start rather than a
		// stale failure.
		if (isFail(downloadData)) {
			DBMgr.getInstance().getDBConnector().getDownloadDBConnector().deleteItem(downloadData);
			downloadData = null;
		}
		setDownloadData(downloadData);

		updateBuyAndDownloadState(downloadData);
		// The base-class state must be set first, because continueDownload receives the same
		// record.
		continueDownload(downloadData);
	}

	private void setDownloadButtonColor(boolean enable) {
		if (enable) {
			downloadAfterAdButton.setTextColor(Utils.getColor(this, R.color.knock_setting_txt_color));
		} else {
			downloadAfterAdButton.setTextColor(Utils.getColor(this, R.color.txt_base_disable_color));
		}
	}

	/**
	 * Sets text, colour and the tag onClick reads. For example an item in progress that is not a
	 * default offer gets (false, true, false): "downloading" text, disabled colour, tag 0.
	 */
	private void updateDownloadButton(boolean enable, boolean downloading, boolean isDefaultOffer) {
		// 태그: 1 다운로드 가능, 3 이미 받음, 4 기본 제공, 0 다운로드 중
		int tagValue = 0;

		if (enable) {
			downloadAfterAdButton.setText(R.string.download_after_ad_txt);
			downloadAfterAdButton.setTextColor(Utils.getColor(this, R.color.knock_setting_txt_color));

			tagValue = 1;
		} else {
			int resId = downloading ? R.string.downloading_txt : R.string.download_after_ad_txt;
			downloadAfterAdButton.setText(resId);
			downloadAfterAdButton.setTextColor(Utils.getColor(this, R.color.txt_base_disable_color));

			// When the button is disabled, default offer wins over downloading: such an item
			// always gets tag 4. Tag 0 (downloading) is also blocked in onClick.
			if (isDefaultOffer) {
				tagValue = 4;
			} else if (!downloading) {
				tagValue = 3;
			}
		}

		// onClick unboxes this tag, so the button must go through here before it can be tapped.
		downloadAfterAdButton.setTag(tagValue);
	}

	/**
	 * 미리보기 타입을 설정한다.
	 * @param previewType
	 */
	private void setPreviewType(String previewType) {
		// 정보 저장.
		AppDataMgr.getInstance().setPreviewType(previewType);
		applyPreviewType(previewType);
	}

	/**
	 * 미리보기 타입에 맞게 화면을 업데이트 한다.
	 * @param previewType
	 */
	private void applyPreviewType(String previewType) {
		// Exact comparison: any value other than type_a_none or type_c_typo shows the clock
		// preview.
		if (previewType.equals("type_a_none")) {
			previewTypeAButton.setImageResource(R.drawable.preview_type_a_on);
			previewTypeBButton.setImageResource(R.drawable.preview_type_b_off);
			previewTypeCButton.setImageResource(R.drawable.preview_type_c_off);
			clockPreviewView.setVisibility(View.GONE);
			typoPreviewView.setVisibility(View.GONE);
		} else if (previewType.equals("type_c_typo")) {
			previewTypeAButton.setImageResource(R.drawable.preview_type_a_off);
			previewTypeBButton.setImageResource(R.drawable.preview_type_b_off);
			previewTypeCButton.setImageResource(R.drawable.preview_type_c_on);
			clockPreviewView.setVisibility(View.GONE);
			typoPreviewView.setVisibility(View.VISIBLE);
		} else {
			previewTypeAButton.setImageResource(R.drawable.preview_type_a_off);
			previewTypeBButton.setImageResource(R.drawable.preview_type_b_on);
			previewTypeCButton.setImageResource(R.drawable.preview_type_c_off);
			clockPreviewView.setVisibility(View.VISIBLE);
			typoPreviewView.setVisibility(View.GONE);
		}
	}

	/**
	 * Must run after initView, which assigns every view used here.
	 */
	private void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(this);
		downloadAfterAdButton.setOnClickListener(this);

		previewTypeAButton.setOnClickListener(this);
		previewTypeBButton.setOnClickListener(this);
		previewTypeCButton.setOnClickListener(this);

		viewPager.addOnPageChangeListener(this);
	}

	/**
	 * The loading image background is cast to AnimationDrawable; any failure, such as a different
	 * drawable, is caught so the ad flow carries on.
	 */
	private void setAdLoading(boolean active) {
		try {
			if (active) {
				adLoadingLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
				((AnimationDrawable)loadingImage.getBackground()).start();
			} else {
				adLoadingLayout.setVisibility(View.GONE);
				((AnimationDrawable)loadingImage.getBackground()).stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setDownloadButtonVisible(boolean visible) {
		downloadAfterAdButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * 전면 광고 보기.
	 * @param isLoadAd
	 */
	private void showForwardAd(boolean isLoadAd) {
		// Entry point of the ad path after a download tap. Its ending callbacks lead to the
		// progress or banner activity rather than straight to the download.
		Logger.d(TAG, "showFowardAd() " + adType);
		skipAdOnLoad = false;
		if (isLoadAd) {
			// The spinner covers the wait; the ad callbacks hide it, and so does back, in
			// onBackPressed.
			setAdLoading(true);
		}

		if (adType == ADType.AdMob) {
			// admob
		} else if (adType == ADType.Facebook) {
			if (facebookInterstitialAd.isAdLoaded()) {
				facebookInterstitialAd.show();
			} else {
				facebookInterstitialAd.loadAd();
			}
		} else if (adType == ADType.Applovin) {
			String placementId = getString(R.string.applovin_placement_id_for_interstitial);
			if (applovinInterstitialAd != null) {
				// Only one AppLovin instance is kept; the previous one is released before a new
				// one is made.
				applovinInterstitialAd.destroy();
			}
			applovinInterstitialAd = new MaxInterstitialAd(placementId, this);
			applovinInterstitialAd.setListener(applovinAdListener);

			// When the new instance is not ready, loadAd runs and applovinAdListener.onAdLoaded
			// shows the ad.
			if (applovinInterstitialAd.isReady()) {
				applovinInterstitialAd.showAd();
			} else {
				applovinInterstitialAd.loadAd();
			}
		}
	}

	private void setPreviewAreaVisible(boolean visible) {
		FrameLayout previewTypeAreaLayout = (FrameLayout) findViewById(R.id.preview_type_area);
		if (visible) {
			previewTypeAreaLayout.setVisibility(View.VISIBLE);
		} else {
			previewTypeAreaLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 다운로드를 진행하는 함수.
	 */
	private boolean startDownload() {
		// Sends the item stored in mContentsData by refreshDownloadState to the download service.
		// Returns false, without starting anything, when there is no item, the id is not positive
		// or the URL is empty.
		Logger.d(TAG, "startDownload()");

		ContentsData contentsData = mContentsData;
		if (contentsData == null) {
			Logger.e(TAG, "Invalid value1.");
			return false;
		}

		String productType = contentsData.productType;
		long productId = contentsData.productId;
		// productName holds the wallpaper URL, as set in refreshDownloadState.
		String url = contentsData.productName;
		String thumbUrl = contentsData.productThumbnail;

		if (productId <= 0){
			Logger.e(TAG, "Invalid value2.");
			return false;
		}

		if (TextUtils.isEmpty(url)) {
			Logger.e(TAG, "Invalid value3.");
			return false;
		}

		DownloadData downloadData = new DownloadData();
		downloadData.setProductType(productType);
		downloadData.setProductId(productId);
		downloadData.setUrl(url);
		downloadData.setThumbUrl(thumbUrl);
		// -1 when there is no profile; see getMemberId.
		downloadData.setMemberId(getMemberId());

		DownloadServiceMgr.getInstance().startDownloadService(getBaseContext(), "action_download_start", downloadData);

		return true;
	}

	private MaxAdListener applovinAdListener = new MaxAdListener() {

		// A load or display failure hides the spinner and opens ThreeBannerActivity; its OK result
		// in onActivityResult (1501) leads on to the progress screen.
		private void handleAdFailure(MaxError error) {
			setAdLoading(false);
			startThreeBannerActivity();
		}

		@Override
		public void onAdLoaded(MaxAd ad) {
			Logger.d("MaxAdListener", "[ADTest AdMob] onAdLoaded() ");

			if (skipAdOnLoad) {
				skipAdOnLoad = false;
				return;
			}

			// Shows only when the current instance exists and reports ready.
			if (applovinInterstitialAd != null && applovinInterstitialAd.isReady()) {
				applovinInterstitialAd.showAd();
			}
		}

		@Override
		public void onAdDisplayed(MaxAd ad) {
			Logger.d("MaxAdListener", "[ADTest AdMob] onAdDisplayed() ");
		}

		@Override
		public void onAdHidden(MaxAd ad) {
			Logger.d("MaxAdListener", "[ADTest AdMob] onAdHidden() ");

			// Hiding the spinner is delayed 700 ms while the progress activity is started at once
			// below.
			Handler handler = new Handler(Looper.myLooper());
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					setAdLoading(false);
				}
			};
			handler.postDelayed(runnable, 700);

			// Uses the pager position as the index, which is only right in Store mode.
			StoreWallpaper storeWallpaper = (StoreWallpaper) wallpapers.get(viewPager.getCurrentItem());
			startRandomProgressActivity(storeWallpaper);
		}

		@Override
		public void onAdClicked(MaxAd ad) {
			Logger.d("MaxAdListener", "[ADTest AdMob] onAdClicked() ");
		}

		@Override
		public void onAdLoadFailed(String adUnitId, MaxError error) {
			Logger.d("MaxAdListener", "[ADTest AdMob] onAdLoadFailed() ");
			handleAdFailure(error);
		}

		@Override
		public void onAdDisplayFailed(MaxAd ad, MaxError error) {
			Logger.d("MaxAdListener", "[ADTest AdMob] onAdDisplayFailed() ");
			handleAdFailure(error);
		}
	};

	private InterstitialAdListener facebookAdListener = new InterstitialAdListener() {
		@Override
		public void onInterstitialDisplayed(Ad ad) {
			// Interstitial ad displayed callback
			Logger.e(TAG, "[Facebook] Interstitial ad displayed.");
		}

		@Override
		public void onInterstitialDismissed(Ad ad) {
			// Interstitial dismissed callback
			Logger.e(TAG, "[Facebook] Interstitial ad dismissed.");
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					setAdLoading(false);
				}
			};
			handler.postDelayed(runnable, 700);
			StoreWallpaper storeWallpaper = (StoreWallpaper) wallpapers.get(viewPager.getCurrentItem());
			startRandomProgressActivity(storeWallpaper);
		}

		@Override
		public void onError(Ad ad, AdError adError) {
			Logger.e(TAG, "[Facebook] Interstitial ad failed to load: " + adError.getErrorMessage());
			// Code 1000 only shows a network error toast; any other error goes on to the progress
			// screen without an ad. The spinner is hidden in both cases.
			if (adError.getErrorCode() != 1000) {
				StoreWallpaper storeWallpaper = (StoreWallpaper) wallpapers.get(viewPager.getCurrentItem());
				startRandomProgressActivity(storeWallpaper);
			} else {
				ToastMsgUtils.showCustom(getBaseContext(), R.string.tnk_network_error_msg);
			}
			setAdLoading(false);
		}

		@Override
		public void onAdLoaded(Ad ad) {
			Logger.d(TAG, "[Facebook] Interstitial ad is loaded and ready to be displayed!");

			if (skipAdOnLoad) {
				skipAdOnLoad = false;
				return;
			}

			if (facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded()) {
				facebookInterstitialAd.show();
			}
		}

		@Override
		public void onAdClicked(Ad ad) {
			// Ad clicked callback
			Logger.d(TAG, "[Facebook] Interstitial ad clicked!");
		}

		@Override
		public void onLoggingImpression(Ad ad) {
			// Ad impression logged callback
			Logger.d(TAG, "[Facebook] Interstitial ad impression logged!");
		}
	};

	private void startThreeBannerActivity() {
		Intent intent = new Intent(this, ThreeBannerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 1501; an OK result starts the progress activity.
		startActivityForResult(intent, 1501);
	}

	/**
	 * Opens the download progress screen for the given store item under request code 1076;
	 * first_ad_type is always Applovin here.
	 */
	private void startRandomProgressActivity(StoreWallpaper storeWallpaper) {
		Intent intent = new Intent(this, WallpaperRandomProgressActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("screen_type", WallpaperRandomProgressActivity.ScreenType.DownloadWallpaper);
		intent.putExtra("store_wallpaper", storeWallpaper);
		intent.putExtra("first_ad_type", ADType.Applovin);
		startActivityForResult(intent, 1076);
	}

	private void updateForPosition (int position) {
		// The trailing "more" page has no item, so the button is hidden there; real pages refresh
		// both the button and the download record.
		if (hasMoreItems() && pagerAdapter.isLast(position)) {
			setDownloadButtonVisible(false);
		} else {
			setDownloadButtonVisible(true);
			updateDownloadButtonState((StoreWallpaper) wallpapers.get(position));
			refreshDownloadState(position);
		}
	}

	private void updateDownloadButtonState (StoreWallpaper storeWallpaper) {
		// Priority: owned beats in progress, and in progress beats available.
		if (isAlreadyDownloaded(storeWallpaper)) {
			updateDownloadButton(false, false, storeWallpaper.isDefaultOffer());
		} else {
			// Probe with only type and id, compared against downloadList in isDownloading.
			DownloadData downloadData = new DownloadData();
			downloadData.setProductType("wallpaper");
			downloadData.setProductId(storeWallpaper.getId());
			if (isDownloading(downloadData)) {
				updateDownloadButton(false, true, storeWallpaper.isDefaultOffer());
			} else {
				updateDownloadButton(true, false, storeWallpaper.isDefaultOffer());
			}
		}
	}

	private void setTitle() {
		titleText.setText(R.string.download_txt);
	}

	private void updateDownloadButtonVisibility() {
		// Only Store mode offers downloading.
		if (screenType == ScreenType.Store) {
			downloadAfterAdButton.setVisibility(View.VISIBLE);
		} else {
			downloadAfterAdButton.setVisibility(View.GONE);
		}
	}

	// --------------------------------------------------------------
	// 오버라이드
	// --------------------------------------------------------------


	@Override
	protected void doDownload() {
		Logger.d(TAG, "doDownload()");

		// The download event is logged only when the service was actually started.
		if (startDownload()) {
			logDownloadEvent();
		} else {
			Logger.e(TAG, "do not start download.");
		}
	}

	@Override
	protected void doPayment() {

	}

	@Override
	public void finish() {
		// Hands paging state back so the caller can continue from the same page; nothing is
		// returned before a page loads.
		if (hasResult) {
			Intent intent = new Intent();
			intent.putExtra("category", category);
			intent.putExtra("is_more", hasMoreItems);
			intent.putExtra("more_page", morePage);

			setResult(RESULT_OK, intent);
		}

		super.finish();
	}

	@Override
	protected String getAdFitClientId() {
		boolean isDev = AppDataMgr.getInstance().isDevMode();

		String clientId = null;
		clientId = getString(R.string.adfit_bottom_banner_id_320x50);

		return clientId;
	}

	public int getDownState(StoreWallpaper storeWallpaper) {
		// The adapter shows labels for results 2, 3 and 4 and a price for any other value.
		return WallpaperUtils.getDownloadState(storeWallpaper, ownedWallpapers);
	}

	@Override
	protected void initAdValue() {
		// Korean locale puts Adfit first with AppLovin as the first retry; elsewhere the order is
		// swapped.
		if (Utils.isKorean(this)) {
			mAdType = ADType.Adfit;
			mFirstTryAdType = ADType.Applovin;
			mSecondTryAdType = null;
		} else {
			mAdType = ADType.Applovin;
			mFirstTryAdType = ADType.Adfit;
			mSecondTryAdType = null;
		}
	}

	@Override
	protected void initValue() {
		super.initValue();

		Intent intent = getIntent();
		// A missing extra leaves screenType null, which matches no branch, so the list stays
		// unset.
		screenType = (ScreenType) intent.getSerializableExtra("screen_type");
		selectedWallpaperId = intent.getLongExtra("selected_wallpaper_id", -1);
		long loginMemberId = AppDataMgr.getInstance().getLoginMemberId();

		if (screenType == ScreenType.Store) {
			category = intent.getStringExtra("category");
			hasMoreItems = intent.getBooleanExtra("is_more", false);
			morePage = intent.getIntExtra("more_page", -1);

			// onResponse writes the grown list back through setStoreWallpaperDataList.
			wallpapers = WallpaperUtils.getStoreWallpaperDataList();

			ownedWallpapers = DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().getItems("wallpaper", loginMemberId);
			downloadList = DBMgr.getInstance().getDBConnector().getDownloadDBConnector().getItems(loginMemberId, 0L, 2L);

			StoreWallpaper findWallpaper = new StoreWallpaper();
			findWallpaper.setId(selectedWallpaperId);
			// The probe carries only the id, so finding it relies on StoreWallpaper.equals.
			startPosition = wallpapers.indexOf(findWallpaper);

			initDefaultAdType();
		} else if (screenType == ScreenType.MyStoreItem) {
			wallpapers = DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().getItems("wallpaper", AppDataMgr.getInstance().getLoginMemberId());
			Collections.sort(wallpapers, WallpaperUtils.getWallpaperComparator());

			WallpaperDBData findWallpaper = new WallpaperDBData();
			findWallpaper.setType("wallpaper");
			findWallpaper.setWallpaperId(selectedWallpaperId);

			int findIndex = wallpapers.indexOf(findWallpaper);
			if (findIndex != -1) {
				// Shifts by one for the "My" modes: list index 2 becomes position 3, while -1
				// stays -1 until the check below.
				findIndex++;
			}
			startPosition = findIndex;
		} else if (screenType == ScreenType.MyWallpaper) {
			wallpapers = DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().getItems("my_wallpaper", AppDataMgr.getInstance().getLoginMemberId());
			Collections.sort(wallpapers, WallpaperUtils.getWallpaperComparator());

			WallpaperDBData findWallpaper = new WallpaperDBData();
			findWallpaper.setType("my_wallpaper");
			findWallpaper.setWallpaperId(selectedWallpaperId);

			int findIndex = wallpapers.indexOf(findWallpaper);
			if (findIndex != -1) {
				findIndex++;
			}
			startPosition = findIndex;
		}

		if (startPosition == -1) {
			startPosition = 0;
		}

		// Divides before multiplying: a 1000 px item height gives 1000 / 3 * 2 = 666 px.
		imageHeight = getResources().getDimensionPixelSize(R.dimen.wallpaper_pager_item_height) / 3 * 2;
		pagerPadding = getPagerPadding();
	}

	@Override
	protected void initView() {
		// Relies on initValue having filled wallpapers, startPosition and pagerPadding.
		super.initView();

		mainLayout = (FrameLayout) findViewById(R.id.main_layout);
		titleText = (TextView) findViewById(R.id.title_txt);
		viewPager = (ViewPager) findViewById(R.id.view_pager);

		bottomButtonLayout = (LinearLayout) findViewById(R.id.bottom_btn_layout);
		downloadAfterAdButton = (Button) findViewById(R.id.download_after_ad_btn);
		adLoadingLayout = (FrameLayout) findViewById(R.id.ad_loading_layout);
		loadingImage = (ImageView) findViewById(R.id.loading_img);

		previewTypeAButton = (ImageButton) findViewById(R.id.preview_type_a);
		previewTypeBButton = (ImageButton) findViewById(R.id.preview_type_b);
		previewTypeCButton = (ImageButton) findViewById(R.id.preview_type_c);

		clockPreviewView = (ImageView) findViewById(R.id.preview_type_b_clock);
		typoPreviewView = (ImageView) findViewById(R.id.preview_type_c_typo);
		// With clipping off, the neighbouring pages draw inside the side padding.
		viewPager.setClipToPadding(false);
		viewPager.setPadding(pagerPadding, 0, pagerPadding, 0);

		setTitle();
		updateDownloadButtonVisibility();

		initPreviewType();

		setupPager();

		if (screenType == ScreenType.MyStoreItem || screenType == ScreenType.MyWallpaper) {
			WallpaperDBData dbData = null;
			// Position 0 has no list item, so a null row is passed and isAppliedItem returns
			// false, giving the enabled colour.
			if (startPosition > 0) {
				dbData = (WallpaperDBData) wallpapers.get(startPosition - 1);
			}
			setDownloadButtonColor(!isAppliedItem(dbData));
		} else if (screenType == ScreenType.Store) {
			FrameLayout viewPagerAreaLayout = (FrameLayout) findViewById(R.id.view_pager_area);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPagerAreaLayout.getLayoutParams();
			// Pager area is the item height plus 50dp.
			int pagerHeight = getResources().getDimensionPixelSize(R.dimen.wallpaper_pager_item_height) + Utils.getDipValue(this, 50);
			params.height = pagerHeight;
			viewPagerAreaLayout.setLayoutParams(params);

			updateDownloadButtonState((StoreWallpaper) wallpapers.get(startPosition));
			refreshDownloadState(startPosition);
		}
	}



	/**
	 * 이미 받은 아이템인지 여부 리턴
	 *
	 * @param storeWallpaper
	 */
	public boolean isAlreadyDownloaded(StoreWallpaper storeWallpaper) {
		boolean isDownLoad = false;

		// A null item or an empty or missing owned list reports not downloaded.
		if (storeWallpaper != null && !Utils.isEmpty(ownedWallpapers)) {
			// Matching goes through WallpaperDBData.equals with a ServerSeq probe holding type
			// "wallpaper" and the store id.
			WallpaperDBData findData = new WallpaperDBData(WallpaperDBData.DataType.ServerSeq);
			findData.setType("wallpaper");
			findData.setWallpaperId(storeWallpaper.getId());
			if (ownedWallpapers.indexOf(findData) != -1) {
				isDownLoad = true;
			}
		}

		return isDownLoad;
	}

	/**
	 * 배경화면/배경화면 모음으로 적용한 아이템인지 여부 리턴
	 * @param wallpaperItem
	 */
	public boolean isAppliedItem(WallpaperDBData wallpaperItem) {
		if (wallpaperItem == null) {
			return false;
		}

		String appliedType = AppDataMgr.getInstance().getAppliedWallpaperType();
		long appliedId = AppDataMgr.getInstance().getAppliedWallpaperId();

		// Both the stored type and the stored id must match the row.
		if (wallpaperItem.getType().equals(appliedType) && appliedId == wallpaperItem.getWallpaperId()) {
			return true;
		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The helper sees every result before the request codes below are handled.
		if (myWallpaperHelper != null) {
			myWallpaperHelper.onActivityResult(requestCode, resultCode, data);
		}

		if (requestCode == 1077) {
			if (resultCode == RESULT_OK) {
				// Replays the tap, so the tag checks in onClick run again.
				downloadAfterAdButton.performClick();
			}
		} else if (requestCode == 1048) {
			if (resultCode == RESULT_OK) {
				// Deletes the current page's row; MyStoreItem deletes locally, while MyWallpaper
				// goes through the helper, which reports back in onDeletedWallpaper.
				WallpaperDBData wallpaperDBData = (WallpaperDBData) wallpapers.get(getCurrentWallpaperIndex());

				if (screenType == ScreenType.MyStoreItem) {
					boolean result  = DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().deleteItem(wallpaperDBData);
					if (result) {
						FileUtils.deleteFile(wallpaperDBData.getWallpaperImgPath());
						// Removed only after the database delete succeeded, so list and database
						// stay in step.
						wallpapers.remove(wallpaperDBData);
						pagerAdapter.notifyDataSetChanged();

						Intent intent = new Intent("deleted_wallpaper");
						// setPackage keeps the broadcast inside this app.
						intent.setPackage(getPackageName());
						intent.putExtra("deleted_type", wallpaperDBData.getType());
						intent.putExtra("deleted_id", wallpaperDBData.getWallpaperId());
						sendBroadcast(intent);

						if (Utils.isEmpty(wallpapers)) {
							finish();
						} else {
							// The index is recomputed after the removal, so the colour follows the
							// page now shown.
							setDownloadButtonColor(!isAppliedItem((WallpaperDBData) wallpapers.get(getCurrentWallpaperIndex())));
						}
					}
				} else if (screenType == ScreenType.MyWallpaper) {
					myWallpaperHelper = new MyWallpaperHelper(this, wallpaperDBData);
					myWallpaperHelper.setListener(this);
					myWallpaperHelper.requestDeleteMyWallpaper();
				}
			}
		} else if (requestCode == 1085) {
			if (resultCode == RESULT_OK) {
				StoreWallpaper storeWallpaper = (StoreWallpaper) wallpapers.get(viewPager.getCurrentItem());
				startRandomProgressActivity(storeWallpaper);
			}
		} else if(requestCode == 1501) {
			if (resultCode == RESULT_OK) {
				StoreWallpaper storeWallpaper = (StoreWallpaper) wallpapers.get(viewPager.getCurrentItem());
				startRandomProgressActivity(storeWallpaper);
			}
		} else if (requestCode == 1203) {
			if (resultCode == RESULT_OK) {
				// Result 1203 starts the download itself via doDownload.
				doDownload();
			}
		}
	}

	@Override
	public void onAddedAndUpdatedWallpaper(WallpaperDBData wallpaperDBData) {
		// Replaces the row in place by equals, keeping its position; rows not in the list are
		// ignored.
		int index = wallpapers.indexOf(wallpaperDBData);
		if (index != -1) {
			wallpapers.remove(index);
			wallpapers.add(index, wallpaperDBData);
			pagerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		Logger.d(TAG, "[TNK] onBackPressed()");

		// While the ad spinner shows, back cancels the ad wait instead of leaving: the spinner
		// hides and the next onAdLoaded is skipped.
		if (adLoadingLayout.getVisibility() == View.VISIBLE) {
			Logger.d(TAG, "[TNK] Ad loaing~");
			setAdLoading(false);

			skipAdOnLoad = true;

			if (adPending) {
				adPending = false;
				return;
			}
			return;
		}

		super.onBackPressed();
	}

	@Override
	public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType notifyType, ArrayList<T> items) {
		super.onChanged(notifyType, items);

		// 첫 항목의 타입으로 배경화면 변경인지 판단한다.
		Iterator<T> iterator = items.iterator();
		// Only the first item's type is checked; an empty list does nothing.
		if (iterator.hasNext() && iterator.next() instanceof WallpaperDBData) {
			// Stays null in Store mode, which has no matching query type.
			String queryType = null;
			if (screenType == ScreenType.MyStoreItem) {
				queryType = "wallpaper";
			} else if (screenType == ScreenType.MyWallpaper) {
				queryType = "my_wallpaper";
			}

			ArrayList<WallpaperDBData> findItems = WallpaperUtils.changeToWallpaperDataList(items, queryType);
			if (Utils.isEmpty(findItems)) {
				return;
			}

			if (notifyType == BaseDBConnector.NotifyType.Delete) {
				// Only deletions are handled; removeAll compares by equals.
				if (wallpapers.removeAll(findItems)) {
					pagerAdapter.notifyDataSetChanged();

					if (Utils.isEmpty(wallpapers)) {
						finish();
					} else if (getCurrentWallpaperIndex() >= wallpapers.size()) {
						setDownloadButtonColor(false);
					} else {
						setDownloadButtonColor(!isAppliedItem((WallpaperDBData) wallpapers.get(getCurrentWallpaperIndex())));
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_layout:
				finish();
				break;
			case R.id.download_after_ad_btn:
				// Tag values come from updateDownloadButton.
				int tagValue = (int) v.getTag();
				// Tags 0, 3 and 4 stop here; tag 1 goes on to the ad.
				if (tagValue == 0) {
					return;
				}
				if (tagValue == 3 || tagValue == 4) {
					ToastMsgUtils.showCustom(this, R.string.already_download_msg);
					return;
				}

				// Checked before any ad request, so no spinner shows when offline.
				if (!Utils.isEnableNetwork(this)) {
					ToastMsgUtils.showCustom(this, R.string.tnk_network_error_msg);
					return;
				}

				showForwardAd(true);

				break;

			case R.id.preview_type_a:
				setPreviewType("type_a_none");
				break;
			case R.id.preview_type_b:
				setPreviewType("type_b_clock");
				break;
			case R.id.preview_type_c:
				setPreviewType("type_c_typo");
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(TAG, "dev onCreate() savedInstanceState: " + savedInstanceState);
		// A restored instance closes itself rather than rebuilding from saved state.
		if (savedInstanceState != null) {
			finish();
			return;
		}

		// Order matters: the layout, then the values, then the views, then the listeners.
		setContentView(R.layout.activity_wallpaper_pager);

		initValue();
		initView();
		initListener();
	}

	@Override
	public void onDeletedWallpaper(WallpaperDBData wallpaperDBData) {
		// MyWallpaperHelper callback after requestDeleteMyWallpaper; it sends the same broadcast
		// as the MyStoreItem delete path.
		int deletedIndex = wallpapers.indexOf(wallpaperDBData);
		if (deletedIndex != -1) {
			wallpapers.remove(deletedIndex);
			pagerAdapter.notifyDataSetChanged();
		}

		Intent intent = new Intent("deleted_wallpaper");
		intent.setPackage(getPackageName());
		intent.putExtra("deleted_type", wallpaperDBData.getType());
		intent.putExtra("deleted_id", wallpaperDBData.getWallpaperId());
		sendBroadcast(intent);
		if (Utils.isEmpty(wallpapers)) {
			finish();
		} else {
			setDownloadButtonColor(!isAppliedItem((WallpaperDBData) wallpapers.get(getCurrentWallpaperIndex())));
		}
	}

	@Override
	public void onDeletedWallpaperList(ArrayList<WallpaperDBData> wallpaperDBDatas) {

	}

	@Override
	protected void onDestroy() {
		// Ad objects are released before the base class tears down.
		if (facebookInterstitialAd != null) {
			facebookInterstitialAd.destroy();
		}
		if (applovinInterstitialAd != null) {
			applovinInterstitialAd.destroy();
		}

		super.onDestroy();
	}

	@Override
	public void onEtcButtonClick(int id, DialogFragment dialog) {
		super.onEtcButtonClick(id, dialog);

		String tag = dialog.getTag();
		if ("first_release_lockscreen".equals(tag)) {
			// Button id 0 of the dialog tagged "first_release_lockscreen" calls
			// Utils.finishGoodLock.
			if (id == 0) {
				Utils.finishGoodLock(this);
			}
		}
	}

	@Override
	public void onFailDownload(DownloadData downloadData) {
		super.onFailDownload(downloadData);

		// Removal relies on DownloadData.equals matching the stored entry.
		downloadList.remove(downloadData);
		// Skips the refresh on the trailing "more" page, whose index equals the list size.
		if (getCurrentWallpaperIndex() < wallpapers.size()) {
			updateDownloadButtonState((StoreWallpaper) wallpapers.get(getCurrentWallpaperIndex()));
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		int currentItem = viewPager.getCurrentItem();

		// The preview area stays hidden on the trailing "more" page; on other pages it hides while
		// dragging and returns when idle.
		if (hasMoreItems() && this.pagerAdapter.isLast(currentItem)) {
			setPreviewAreaVisible(false);
		} else {
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				setPreviewAreaVisible(false);
			} else if (state == ViewPager.SCROLL_STATE_IDLE) {
				setPreviewAreaVisible(true);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		updateForPosition(position);
	}

	@Override
	public <T> void onResponse(int requestCode, T data) {
		super.onResponse(requestCode, data);

		// Handles the store list page requested by requestStoreList.
		if (data instanceof StoreWallpaperListRequest) {
			StoreWallpaperListRequest storeWallpaperListRequest = (StoreWallpaperListRequest) data;

			if (storeWallpaperListRequest.getResultData() != null) {
				String moreYn = Utils.getString(storeWallpaperListRequest.getResultData().getMoreYn());
				// A missing flag counts as "no more", via Utils.getString.
				if (moreYn.equals("Y")) {
					hasMoreItems = true;
				} else {
					hasMoreItems = false;
				}

				ArrayList<StoreWallpaperListRequest.StoreWallpaper> serverWallpapers = storeWallpaperListRequest.getResultData().getWallpaperList();

				if (!Utils.isEmpty(serverWallpapers)) {
					Logger.d(TAG, "Store wallpaper size is " + serverWallpapers.size());
					for (StoreWallpaperListRequest.StoreWallpaper serverWallpaper : serverWallpapers) {
						Logger.d(TAG, "Store wallpaper seq: " + serverWallpaper.getBgSeq() + ", displayYn: " + serverWallpaper.getDisplayYn());
						// Items marked "N" for display are skipped.
						if ("N".equalsIgnoreCase(serverWallpaper.getDisplayYn())) {
							continue;
						}

						StoreWallpaper storeWallpaper = new StoreWallpaper();
						storeWallpaper.setId(serverWallpaper.getBgSeq());
						storeWallpaper.setWallpaperUrl(WallpaperUtils.getWallpaperImageUrl(serverWallpaper.getWallpaperUrl()));
						storeWallpaper.setFileSize(serverWallpaper.getFileSize());
						String free = Utils.getString(serverWallpaper.getFreeYn());
						storeWallpaper.setFree(free.equals("Y") ? true : false);
						storeWallpaper.setDefaultOffer(Utils.getString(serverWallpaper.getOfferYn()).equals("Y") ? true : false);
						storeWallpaper.setDownCount(serverWallpaper.getBuyCount());

						//서버 설정에따라 유료 아이템 가격 설정
						StoreWallpaperListRequest.Price price = serverWallpaper.getPrice(AppDataMgr.getInstance().getInAppType());
						// Without a price for the current in-app type, the price keeps its
						// default; the adapter shows "free" for a price of 0 or less.
						if(price != null) {
							storeWallpaper.setPrice(price.getInAppPrice().getPrice());
							storeWallpaper.setInAppUid(price.getInAppPrice().getStoreUid());
						}

						wallpapers.add(storeWallpaper);
					}

					if (pagerAdapter != null) {
						pagerAdapter.notifyDataSetChanged();
						// The former "more" position now holds the first new item: with 10 items
						// the "more" page is position 10, and after 5 are appended position 10 is
						// a real item whose button must be refreshed.
						updateForPosition(viewPager.getCurrentItem());
					}
				}

				// Advances even when the page came back empty.
				morePage += 1;

				WallpaperUtils.setStoreWallpaperDataList(wallpapers);

				hasResult = true;
			}
		}
	}

	@Override
	public void onResultFile(File file) {

	}

	@Override
	public void onStartDownload(DownloadData downloadData) {
		super.onStartDownload(downloadData);

		// Remove then add keeps one entry per download when a start is reported twice.
		downloadList.remove(downloadData);
		downloadList.add(downloadData);
		if (getCurrentWallpaperIndex() < wallpapers.size()) {
			updateDownloadButtonState((StoreWallpaper) wallpapers.get(getCurrentWallpaperIndex()));
		}
	}

	@Override
	public void onSuccessFinal(DownloadData downloadData) {
		super.onSuccessFinal(downloadData);

		long loginMemberId = AppDataMgr.getInstance().getLoginMemberId();
		// Reloads ownership so that the page labels and the button show the finished download.
		ownedWallpapers = DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().getItems("wallpaper", loginMemberId);
		if (pagerAdapter != null) {
			pagerAdapter.notifyDataSetChanged();
		}
		if (getCurrentWallpaperIndex() < wallpapers.size()) {
			updateDownloadButtonState((StoreWallpaper) wallpapers.get(getCurrentWallpaperIndex()));
		}
	}

	@Override
	protected void registerDBListener() {
		super.registerDBListener();

		// Puts this activity on the wallpaper DB connector, which drives onChanged.
		DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().addListener(this);
	}

	@Override
	protected void unregisterDBListener() {
		super.unregisterDBListener();

		DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().removeListener(this);
	}

	/**
	 * Pages one list item each, plus a trailing "more" page while the activity has more items.
	 * getItemPosition returns POSITION_NONE, so every notifyDataSetChanged rebuilds all live
	 * pages.
	 */
	class StoreWallpaperPagerAdapter extends PagerAdapter {

		private Context context;
		private LayoutInflater inflater;
		/**
		 * Same instance as the activity's list.
		 */
		private ArrayList wallpapers;

		public StoreWallpaperPagerAdapter(Context context, ArrayList wallpapers) {
			this.context = context;
			this.wallpapers = wallpapers;

			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			Logger.d(TAG, "dev destroyItem() " + position);
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			if (this.wallpapers == null) {
				return 0;
			}

			if (hasMoreItems()) {
				// For example 99 items with more to fetch give 100 pages, and position 99 is the
				// "more" page.
				return this.wallpapers.size() + 1;
			} else {
				return this.wallpapers.size();
			}
		}

		@Override
		public int getItemPosition(@NonNull Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Logger.d(TAG, "dev instantiateItem() " + position);

			// Inflated without attaching; container.addView below attaches it.
			ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.pager_item_wallpaper, container, false);

			FrameLayout itemContentLayout = (FrameLayout) itemView.findViewById(R.id.item_content_layout);
			ImageView wallpaperImg = (ImageView) itemView.findViewById(R.id.wallpaper_img);
			ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
			FrameLayout failLayout = (FrameLayout) itemView.findViewById(R.id.wallpaper_fail_layout);
			LinearLayout lastItemMoreLayout = (LinearLayout) itemView.findViewById(R.id.last_item_more_layout);
			LinearLayout itemInfoLayout = (LinearLayout) itemView.findViewById(R.id.wallpaper_info_layout);
			TextView priceTxt = (TextView) itemView.findViewById(R.id.price_txt);

			wallpaperImg.setClipToOutline(true);
			// Every section starts hidden, and the branch below shows the right ones.
			lastItemMoreLayout.setVisibility(View.GONE);
			itemContentLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			failLayout.setVisibility(View.GONE);
			itemInfoLayout.setVisibility(View.GONE);

			// A real item page unless this is the trailing "more" page.
			if (!WallpaperPagerActivity.this.hasMoreItems() || !isLast(position)) {
				StoreWallpaper item = (StoreWallpaper) this.wallpapers.get(position);

				itemContentLayout.setVisibility(View.VISIBLE);
				itemInfoLayout.setVisibility(View.VISIBLE);
				// The URL is built for the image height worked out in initValue.
				final String imageUrl = item.getWallpaperUrl(WallpaperPagerActivity.imageHeight);
				loadImage(imageUrl, wallpaperImg, failLayout, progressBar);

				int downState = WallpaperPagerActivity.this.getDownState(item);
				if (downState == 3) {
					priceTxt.setText(R.string.default_offer_wallpaper_txt);
					priceTxt.setTextColor(Utils.getColor(context, R.color.txt_base_color));
				} else if (downState == 4) {
					priceTxt.setText(R.string.default_offer_wallpaper_txt);
					priceTxt.setTextColor(Utils.getColor(context, R.color.contact_list_disable_txt_color));
				} else if (downState == 2) {
					priceTxt.setText(R.string.download_complete_txt);
					priceTxt.setTextColor(Utils.getColor(context, R.color.contact_list_disable_txt_color));
				} else {
					priceTxt.setTextColor(Utils.getColor(context, R.color.txt_base_color));
					// Prices are grouped in the default locale, e.g. 1200 as "1,200" in English.
					if (item.isFree() || item.getPrice() <= 0) {
						priceTxt.setText(R.string.free_txt);
					} else {
						priceTxt.setText(String.format("%,d", item.getPrice()));
					}
				}
			} else {
				lastItemMoreLayout.setVisibility(View.VISIBLE);
				lastItemMoreLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Tapping the "more" page fetches the next server page; onResponse then
						// rebuilds the pager.
						WallpaperPagerActivity.this.requestStoreList();
					}
				});
			}

			container.addView(itemView);
			return itemView;
		}

		final void loadImage(String imageUrl, ImageView wallpaperImg, FrameLayout failLayout, ProgressBar progressBar) {
			// The spinner shows until ImageLoadListener hides it on success or failure.
			progressBar.setVisibility(View.VISIBLE);
			Glide.with(this.context)
					.load(imageUrl)
					.listener(new ImageLoadListener(this, failLayout, imageUrl, wallpaperImg, progressBar))
					.into(wallpaperImg);
		}

		@Override
		public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
			return view == (View) object;
		}

		public boolean isLast(int position) {
			// Uses getCount, so while more items exist the last position is the "more" page.
			if (position == getCount() - 1) {
				return true;
			} else {
				return false;
			}
		}
	}

}
