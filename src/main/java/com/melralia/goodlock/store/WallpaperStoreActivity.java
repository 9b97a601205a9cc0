/*
 * Shows the store's wallpapers in a grid whose header row only reserves space, while the real info
 * panel and category bar sit outside the grid and are moved to follow its scroll. onCreate reads
 * the intent flag, the wallpaper list and the member's stored wallpaper rows, then builds views,
 * the adapter and the listeners, in that order. Two one-shot layout listeners size the header from
 * measured heights and set the first translation. Each thumbnail is labelled downloaded or free
 * from the stored rows, and tapping one opens the pager at that wallpaper's id.
 */
package com.melralia.goodlock.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melralia.goodlock.BaseActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.StoreWallpaper;
import com.melralia.goodlock.data.WallpaperDBData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WallpaperUtils;
import com.melralia.goodlock.view.ListFooterTerm;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

public class WallpaperStoreActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener,
		WallpaperCategoryView.OnClickCategoryListener {

	private static final String TAG = WallpaperStoreActivity.class
			.getSimpleName();

	private LinearLayout backLayout;
	private TextView titleText;
	private TextView titleRightText;

	private FrameLayout headerInfoLayout;
	private Button doNotSeeButton;

	private WallpaperCategoryView categoryView;

	private GridViewWithHeaderAndFooter gridView;

	/**
	 * headerView is the grid's header row, and its height must equal the info panel plus the
	 * category bar so the first thumbnails start below both overlays.
	 */
	private View headerView;
	/**
	 * Spacer inside the header, kept at the info panel's height so that headerPlaceHold starts
	 * where the category bar should rest.
	 */
	private View headerOfHeader;
	private View headerPlaceHold;

	private ListFooterTerm footerTerm;

	private WallapperAdapter adapter;

	/**
	 * The same list object backs the adapter and is handed to WallpaperUtils when the pager opens.
	 */
	private ArrayList<StoreWallpaper> wallpapers;

	/**
	 * Rows the member has stored for type "wallpaper"; isWallpaperDownloaded searches them each
	 * time a cell is bound.
	 */
	private ArrayList<WallpaperDBData> wallpaperDbItems;

	private boolean fromManageActivity = false;

	/**
	 * Matches through indexOf, which compares with WallpaperDBData.equals. The probe compares by
	 * wallpaper id (ServerSeq). With no stored items, every wallpaper shows as not downloaded.
	 */
	private boolean isWallpaperDownloaded(StoreWallpaper _wallpaper) {

		if (Utils.isEmpty(wallpaperDbItems)) {
			return false;
		}

		WallpaperDBData item = new WallpaperDBData(WallpaperDBData.DataType.ServerSeq);
		item.setType("wallpaper");
		item.setWallpaperId(_wallpaper.getId());

		// indexOf is a linear scan, so each cell bind costs one pass over the stored rows.
		return wallpaperDbItems.indexOf(item) != -1 ? true : false;
	}

	/**
	 * Must run before initViews, which reads fromManageActivity and wallpapers.
	 */
	private void loadData() {

		fromManageActivity = getIntent().getBooleanExtra(
				"is_from_wallpaper_manage_activity", false);

		wallpapers = WallpaperUtils.getWallpaperDataList();

		wallpaperDbItems = DBMgr
				.getInstance()
				.getDBConnector()
				.getWallpaperDBConnector()
				.getItems("wallpaper",
						AppDataMgr.getInstance().getLoginMemberId());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallpaper_store);

		loadData();

		initViews();

		setListeners();
	}

	private void initViews() {

		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		titleText = (TextView) findViewById(R.id.title_txt);
		titleRightText = (TextView) findViewById(R.id.title_right_txt);

		gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.grid_view);
		headerInfoLayout = (FrameLayout) findViewById(R.id.header_info_layout);
		categoryView = (WallpaperCategoryView) findViewById(R.id.category_view);

		doNotSeeButton = (Button) findViewById(R.id.do_not_see_btn);

		// Header and footer are added here, before setupAdapter attaches the adapter at the end of
		// this method.
		gridView.addHeaderView(createHeaderView());
		gridView.addFooterView(createFooterView());

		if (fromManageActivity) {
			titleRightText.setVisibility(View.GONE);
		}

		if (AppDataMgr.getInstance().isDoNotShowStoreWallpaperHeader()) {
			headerInfoLayout.setVisibility(View.GONE);
		}

		Logger.d(TAG, "Category height 1: " + headerInfoLayout.getHeight());

		// Size the header once the category view has been laid out
		categoryView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@SuppressWarnings("deprecation")
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {

						Logger.d(TAG, "Category height 2: "
								+ categoryView.getHeight());

						RelativeLayout.LayoutParams cateLayoutParams = (RelativeLayout.LayoutParams) categoryView
								.getLayoutParams();
						// With an empty list the bar is pushed down by the panel's height, e.g. a
						// 300px panel gives a 300px top margin. Otherwise the margin is 0 and
						// updateHeaderTranslation places the bar.
						cateLayoutParams.topMargin = Utils.isEmpty(wallpapers) ? headerInfoLayout
								.getHeight() : 0;
						categoryView.setLayoutParams(cateLayoutParams);

						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerOfHeader
								.getLayoutParams();
						// Sizes the spacer from the measured panel height, which is only known
						// after this layout pass.
						layoutParams.height = headerInfoLayout.getHeight();
						headerOfHeader.setLayoutParams(layoutParams);

						android.view.ViewGroup.LayoutParams viewGroupParam = headerView
								.getLayoutParams();

						// For example, a 300px panel and a 120px category bar give a 420px header
						// row.
						viewGroupParam.height = headerInfoLayout.getHeight()
								+ categoryView.getHeight();
						headerView.setLayoutParams(viewGroupParam);

						// Notifying makes the grid lay out again with the new header height.
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}

						// Removes itself so the sizing runs once. Later height changes, as in the
						// do-not-see branch of onClick, are applied there by hand. Before Jelly
						// Bean only the older removal method exists.
						final ViewTreeObserver observer = categoryView
								.getViewTreeObserver();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							observer.removeOnGlobalLayoutListener(this);
						} else {
							observer.removeGlobalOnLayoutListener(this);
						}
					}
				});

		setupAdapter();
	}

	private void setListeners() {

		backLayout.setOnClickListener(this);
		titleRightText.setOnClickListener(this);
		doNotSeeButton.setOnClickListener(this);
		categoryView.setListener(this);
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(this);

		// Sets the first translation once the grid has children, because onScroll may not have
		// fired yet.
		gridView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					@SuppressLint("NewApi")
					public void onGlobalLayout() {
						updateHeaderTranslation();
						final ViewTreeObserver observer = gridView
								.getViewTreeObserver();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							observer.removeOnGlobalLayoutListener(this);
						} else {
							observer.removeGlobalOnLayoutListener(this);
						}
					}
				});
	}

	@SuppressLint("InflateParams")
	private View createHeaderView() {

		headerView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.wallpaper_store_header, null);

		headerOfHeader = headerView.findViewById(R.id.header_of_header);
		headerPlaceHold = headerView.findViewById(R.id.header_place_hold);

		return headerView;
	}

	private View createFooterView() {

		footerTerm = new ListFooterTerm(this);
		footerTerm
				.setOnClickMoreSeeListener(new ListFooterTerm.OnClickMoreSeeListener() {

					@Override
					public void onClickMoreSee() {

						Logger.d(TAG, "onClickMoreSee()");

						onClickMoreSeeBtn();
					}

					@Override
					public void onLoadedFirstAd() {
					}
				});

		// The footer starts with its more button shown, and onClickMoreSeeBtn only hides it.
		showMoreSeeBtn(true);

		return footerTerm;
	}

	private void setupAdapter() {
		adapter = new WallapperAdapter(this, R.layout.list_item_store_wallpaper,
				wallpapers);

		gridView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;

		case R.id.title_right_txt:
			openLockScreenDecoration();
			break;

		case R.id.do_not_see_btn:

			// Saves the choice so the next initViews hides the panel at once. The header shrinks
			// to the category bar's height alone, and hiding the spacer moves headerPlaceHold's
			// top to 0.
			AppDataMgr.getInstance().setDoNotShowStoreWallpaperHeader(true);
			headerInfoLayout.setVisibility(View.GONE);
			headerOfHeader.setVisibility(View.GONE);

			ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
			layoutParams.height = categoryView.getHeight();
			headerView.setLayoutParams(layoutParams);

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

			// Posted, so the jump to the top runs after this click handler and the layout requests
			// it made.
			gridView.post(new Runnable() {
				@Override
				public void run() {
					gridView.setSelection(0);
				}
			});

			break;

		}

	}

	private void openLockScreenDecoration() {
		Intent intent = new Intent(this,
				LockScreenDecorationActivity.class);
		intent.putExtra("is_from_wallpaper_store_activity", true);
		startActivity(intent);
	}

	protected void onClickMoreSeeBtn() {
		showMoreSeeBtn(false);
	}

	protected void showMoreSeeBtn(boolean show) {
		footerTerm.showMoreSeeBtn(show);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		updateHeaderTranslation();

	}

	// Keeps the header info and category bar following the grid's scroll
	private void updateHeaderTranslation() {
		// Works only while the header row is the first visible row. Once it scrolls away, both
		// translations keep their last values.
		if (gridView.getFirstVisiblePosition() == 0) {
			View firstChild = gridView.getChildAt(0);
			int top = 0;
			if (firstChild != null) {
				top = firstChild.getTop();
			}
			// For example, with headerPlaceHold at 300 and the header row's top at -150, the bar
			// moves to 150 and the panel to -150. At -400 the bar stays at max(0, -100) = 0,
			// pinned to the top.
			categoryView.setTranslationY(Math.max(0,
					headerPlaceHold.getTop() + top));

			headerInfoLayout.setTranslationY(top);
		}
	}

	@Override
	public void onClickCategory(long categoryId) {
		Logger.d(TAG, "onClickCategory() " + categoryId);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Logger.d(TAG, "onItemClick() " + position);
		startWallpaperPagerActivity(adapter.getItem(position).getId());
	}

	public void startWallpaperPagerActivity(long wallpaperId) {
		Logger.d(TAG, "startWallpaperPagerActivity()");
		// The whole list goes through WallpaperUtils rather than the intent. Only the screen type
		// and the selected id travel as extras.
		WallpaperUtils.setStoreWallpaperDataList(wallpapers);
		Intent intent = new Intent(this, WallpaperPagerActivity.class);
		intent.putExtra("screen_type", WallpaperPagerActivity.ScreenType.Store);
		intent.putExtra("selected_wallpaper_id", wallpaperId);
		startActivityForResult(intent, 1201);
	}

	/**
	 * Inner (non-static) so getView can call the activity's isWallpaperDownloaded against
	 * wallpaperDbItems.
	 */
	class WallapperAdapter extends ArrayAdapter<StoreWallpaper> {

		private Context context;
		private int layoutResId;
		private ArrayList<StoreWallpaper> items;

		private LayoutInflater inflater;

		private DisplayImageOptions displayOptions;

		private int thumbHeight;

		public WallapperAdapter(Context context, int layoutResourceId,
				ArrayList<StoreWallpaper> items) {
			super(context, layoutResourceId, items);
			this.context = context;
			this.layoutResId = layoutResourceId;
			this.items = items;

			initResources();
		}

		private void initResources() {

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			// Caches thumbnails in memory and on disk, so cells reused while scrolling do not
			// fetch the image again.
			displayOptions = builder.cacheInMemory(true).cacheOnDisk(true)
					.build();

			// Pixel height passed to getWallpaperUrl so each URL asks for a thumbnail at the
			// grid's cell height.
			thumbHeight = getResources().getDimensionPixelSize(
					R.dimen.wallpaper_grid_thumb_height);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// A new row is inflated only when no recycled view is offered, and its holder is
			// stored as the tag for later reuse.
			if (convertView == null) {

				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = inflater.inflate(layoutResId, parent, false);

				holder = new ViewHolder();

				ImageView thumbnail = (ImageView) convertView
						.findViewById(R.id.wallpaper_img);
				holder.thumbnail = thumbnail;

				TextView priceText = (TextView) convertView
						.findViewById(R.id.price_txt);
				holder.priceText = priceText;

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			StoreWallpaper wallpaper = getItem(position);

			// FIT_XY stretches the image to the cell, ignoring its aspect ratio.
			holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(
					wallpaper.getWallpaperUrl(thumbHeight), holder.thumbnail,
					displayOptions);

			// Set on every bind, because a recycled cell still carries the previous wallpaper's
			// label.
			holder.priceText
					.setText(isWallpaperDownloaded(wallpaper) ? R.string.download_complete_short_txt
							: R.string.free_txt);

			return convertView;
		}

		public class ViewHolder {
			ImageView thumbnail;
			TextView priceText;
		}

	}

}
