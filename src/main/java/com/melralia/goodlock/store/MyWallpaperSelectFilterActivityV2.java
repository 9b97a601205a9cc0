/*
 * Dialog-style screen that shows one wallpaper with a filter overlay above a horizontal strip of
 * filters. onCreate reads the intent extras, builds the views, then wires click listeners. Tapping
 * a filter calls selectFilter, which swaps the overlay and records mSelectedPosition, the index
 * the adapter reads to show its focus marker. In random-type mode the Next button returns the
 * chosen filter to the caller. Otherwise it opens a confirm screen with request code 1065, and the
 * edit button sends camera or gallery picks through MyWallpaperHelper, whose callbacks land back
 * here.
 */
package com.melralia.goodlock.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.FilterInfo;
import com.melralia.goodlock.data.WallpaperDBData;
import com.melralia.goodlock.dialog.BaseDialogActivity;
import com.melralia.goodlock.fragment.AlertDialogFragment;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.MyWallpaperHelper;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WallpaperUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class MyWallpaperSelectFilterActivityV2 extends BaseDialogActivity implements View.OnClickListener, MyWallpaperHelper.OnResultListener {
	private static final String TAG = "MyWallpaperSelectFilterActivityV2";

	private TextView mSelectFilterTitleTxt;
	private ImageView mWallpaperImg;
	private ImageView mWallpaperFilterImg;
	private FrameLayout mWallpaperFailLayout;
	private ImageButton mEditWallpaperBtn;
	private LinearLayout mApplyAllFilterLayout;
	private CheckBox mApplyAllFilterCheck;
	private RecyclerView mFilterRecyclerView;
	private Button mNextBtn;

	private ArrayList<FilterInfo> mFilterList;
	private WallpaperDBData mWallpaperDBData;
	private DisplayImageOptions displayOptions;
	private int mThumbHeight;
	private String mFilterType;
	private FilterInfo mSelectFilterInfo;

	private LinearLayoutManager layoutMgr;
	private RecyclerAdapter mRecyclerAdapter;

	/**
	 * Index of the filter to preselect and scroll into view; it stays 0 when the passed filter
	 * type is not in the list.
	 */
	private int mInitialCenterPosition = 0;
	private DialogFragment mDialogFragment;

	private MyWallpaperHelper mMyWallpaperHelper;

	/**
	 * Chooses the screen's mode: FilterForRandomType changes the title and button text, hides the
	 * edit button and shows the apply-to-all checkbox.
	 */
	enum ScreenType {
		Normal,
		FilterForRandomType
	}

	private ScreenType mScreenType = ScreenType.Normal;

	/**
	 * 초기 데이터 설정
	 */
	private void readIntentExtra() {
		mWallpaperDBData = getIntent().getParcelableExtra("wallpaper");
		// When the caller omits screen_type this is null, and every mode check compares
		// FilterForRandomType == mScreenType, so null behaves like Normal.
		mScreenType = (ScreenType) getIntent().getSerializableExtra("screen_type");
		mFilterType = getIntent().getStringExtra("filter_type");

		mFilterList = WallpaperUtils.getFilterList();
		mThumbHeight = getResources().getDimensionPixelSize(R.dimen.wallpaper_filter_thumb_height);

		// Memory and disk caching let ImageLoader serve a repeated request for the same URI
		// without fetching it again.
		displayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();

		// 전달받은 필터가 목록에 없으면 첫번째 필터 선택
		mInitialCenterPosition = 0;
		// The lookup relies on FilterInfo.equals to match this type-only instance against the list
		// entries; a result of -1 leaves the first filter selected.
		FilterInfo filterInfo = new FilterInfo(mFilterType);
		int idx = mFilterList.indexOf(filterInfo);
		if (idx != -1) {
			mInitialCenterPosition = idx;
		}
	}

	private void openPreviewActivity(String wallpaperUri, String filterType) {
		Intent intent = new Intent(this, WallpaperPreviewActivity.class);
		intent.putExtra("wallpaper_uri", wallpaperUri);
		intent.putExtra("filter_type", filterType);
		startActivity(intent);
	}

	private void bindClickListener() {
		findViewById(R.id.close_img_btn).setOnClickListener(this);
		mWallpaperImg.setOnClickListener(this);
		mEditWallpaperBtn.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
	}

	private void setupFilterList() {
		layoutMgr = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		this.mRecyclerAdapter = new RecyclerAdapter(this, mFilterList);
		mFilterRecyclerView.setLayoutManager(layoutMgr);
		mFilterRecyclerView.setAdapter(mRecyclerAdapter);
		mFilterRecyclerView.scrollToPosition(mInitialCenterPosition);
		int[] displayInfo = Utils.getDisplayInfo(this);
		int itemWidth = getResources().getDimensionPixelSize(R.dimen.filter_select_item_width);
		// Offset that puts the item's left edge so the item sits in the middle of a width of
		// displayInfo[0]; for example, a width of 1080 and an item width of 200 give (1080 - 200)
		// / 2 = 440 px.
		int widthOffset = (displayInfo[0] - itemWidth) / 2;
		layoutMgr.scrollToPositionWithOffset(mInitialCenterPosition, widthOffset);
	}

	private void startWallpaperConfirmPhotoActivity(WallpaperDBData wallpaperDBData) {
		Intent intent = new Intent(this, WallpaperConfirmActivity.class);
		intent.putExtra("applied_wallpaper_type", "my_wallpaper");
		intent.putExtra("wallpaper", wallpaperDBData);
		intent.putExtra("filter_type", mSelectFilterInfo.getFilterType());
		intent.putExtra("filter_res_id", mSelectFilterInfo.getFilterResId());
		// Request code 1065 is matched in onActivityResult to decide whether this screen closes as
		// well.
		startActivityForResult(intent, 1065);
	}

	private void setupOptionalViews() {
	}

	@Override
	protected void initView() {
		super.initView();

		mSelectFilterTitleTxt = (TextView) findViewById(R.id.select_filter_info_title_txt);
		mWallpaperImg = (ImageView) findViewById(R.id.wallpaper_img);
		mWallpaperFilterImg = (ImageView) findViewById(R.id.wallpaper_filter_img);
		mWallpaperFailLayout = (FrameLayout) findViewById(R.id.wallpaper_fail_layout);
		mEditWallpaperBtn = (ImageButton) findViewById(R.id.edit_wallpaper_btn);
		mApplyAllFilterLayout = (LinearLayout) findViewById(R.id.apply_all_filter_layout);
		mApplyAllFilterCheck = (CheckBox) findViewById(R.id.apply_all_filter_check);
		mFilterRecyclerView = (RecyclerView) findViewById(R.id.filter_h_list);
		mNextBtn = (Button) findViewById(R.id.next_btn);

		mWallpaperFailLayout.setBackgroundColor(Utils.getColor(this, R.color.wallpaper_default_color));

		// Mode-dependent labels and controls; the apply-all checkbox is only shown, and only read
		// on Next, in random-type mode.
		if (ScreenType.FilterForRandomType == mScreenType) {
			mSelectFilterTitleTxt.setText(R.string.random_wallpaper_select_filter_info_txt2);
			mNextBtn.setText(R.string.save_txt);
			mEditWallpaperBtn.setVisibility(View.GONE);
			mApplyAllFilterLayout.setVisibility(View.VISIBLE);
		} else {
			mSelectFilterTitleTxt.setText(R.string.wallpaper_select_filter_info_txt2);
			mNextBtn.setText(R.string.next_txt);
			mEditWallpaperBtn.setVisibility(View.VISIBLE);
			mApplyAllFilterLayout.setVisibility(View.GONE);
		}

		// The main view loads the height-taking URI overload, while tapping the image previews the
		// URI from the no-argument overload.
		loadWallpaperImage(this.mWallpaperDBData.getWallpaperImgUri(this.mThumbHeight), mWallpaperImg, mWallpaperFailLayout);

		setupFilterList();
		// Sets the overlay and mSelectedPosition before the adapter binds its first rows, so the
		// preselected item already shows its focus marker.
		selectFilter(mInitialCenterPosition);
		setupOptionalViews();
	}

	private void selectFilter(int position) {
		// position must be a valid index into mFilterList or get throws. Callers must redraw the
		// list afterwards for the focus marker to move.
		mSelectFilterInfo = this.mFilterList.get(position);
		mWallpaperFilterImg.setBackgroundResource(mSelectFilterInfo.getFilterResId());
		mSelectedPosition = position;
	}

	private void loadWallpaperImage(final String imageUri, final ImageView imageView, final FrameLayout failLayout) {
		// Retrying calls this method again with the same arguments, which also registers a fresh
		// loading listener.
		final View.OnClickListener retryListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadWallpaperImage(imageUri, imageView, failLayout);
			}
		};

		ImageLoader.getInstance().displayImage(imageUri, imageView, displayOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				// Success hides the failure placeholder; failure shows it and makes its content
				// area tap-to-retry.
				failLayout.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				Logger.d(TAG, "kht onLoadingFailed()");
				failLayout.setVisibility(View.VISIBLE);
				failLayout.findViewById(R.id.fail_content_layout).setOnClickListener(retryListener);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwarded before the request-code switch so camera and gallery results reach the helper;
		// the helper is null until the edit dialog's camera or gallery row is tapped.
		if (mMyWallpaperHelper != null) {
			mMyWallpaperHelper.onActivityResult(requestCode, resultCode, data);
		}

		switch (requestCode) {
			case 1065:
				switch (resultCode) {
					// Result 1014 is handed on to this screen's caller and then falls through to
					// finish; 1019 only finishes. Any other result code leaves this screen open.
					case 1014:
						setResult(1014);
					case 1019:
						finish();
						break;
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close_img_btn:
				finish();
				break;
			case R.id.wallpaper_img:
				// Preview uses the no-argument image URI and the currently selected filter type.
				openPreviewActivity(this.mWallpaperDBData.getWallpaperImgUri(), mSelectFilterInfo.getFilterType());
				break;
			case R.id.edit_wallpaper_btn:
				showEditDialog("edit_my_wallpaper");
				break;
			case R.id.camera_layout:
				// A new helper is made for each pick, with this activity as its listener;
				// mDialogFragment was stored when the dialog content was inflated and is dismissed
				// once the pick is started.
				mMyWallpaperHelper = new MyWallpaperHelper(this, mWallpaperDBData);
				mMyWallpaperHelper.setListener(this);
				mMyWallpaperHelper.startCameraIntent();
				mDialogFragment.dismiss();
				break;
			case R.id.gallery_layout:
				mMyWallpaperHelper = new MyWallpaperHelper(this, mWallpaperDBData);
				mMyWallpaperHelper.setListener(this);
				mMyWallpaperHelper.takePhotoFromAlbum();
				mDialogFragment.dismiss();
				break;
			case R.id.next_btn:
				// Random-type mode returns wallpaper, filter_type and apply_all_filter with
				// RESULT_OK instead of opening the confirm screen.
				if (ScreenType.FilterForRandomType == mScreenType) {
					// 선택된 필터 값 리턴
					Intent intent = new Intent();
					intent.putExtra("wallpaper", this.mWallpaperDBData);
					intent.putExtra("filter_type", mSelectFilterInfo.getFilterType());
					intent.putExtra("apply_all_filter", mApplyAllFilterCheck.isChecked());
					setResult(RESULT_OK, intent);
					finish();
				} else {
					// 선택된 필터로 배경화면 적용 확인 화면 실행
					startWallpaperConfirmPhotoActivity(this.mWallpaperDBData);
				}
				break;
		}
	}

	@Override
	public void onCompleteInflateCustomDialog(View contentView, DialogFragment dialogFragment) {
		super.onCompleteInflateCustomDialog(contentView, dialogFragment);
		// Stored so the camera and gallery handlers in onClick can dismiss it; only a dialog
		// tagged edit_my_wallpaper gets its two rows shown and routed to onClick.
		mDialogFragment = dialogFragment;
		if ("edit_my_wallpaper".equals(dialogFragment.getTag())) {
			LinearLayout cameraLayout = (LinearLayout) contentView.findViewById(R.id.camera_layout);
			LinearLayout galleryLayout = (LinearLayout) contentView.findViewById(R.id.gallery_layout);
			cameraLayout.setVisibility(View.VISIBLE);
			galleryLayout.setVisibility(View.VISIBLE);

			cameraLayout.setOnClickListener(this);
			galleryLayout.setOnClickListener(this);
		}
	}

	private void showEditDialog(String tag) {
		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
		// The tag passed to showDialog is what onCompleteInflateCustomDialog checks before wiring
		// up the camera and gallery rows.
		builder.setCustomContentId(R.layout.fragment_dialog_wallpaper_create);
		builder.showDialog(getSupportFragmentManager(), tag);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallpaper_select_filter_v2);

		// Order matters: initView reads the mode, wallpaper, thumb height and display options set
		// by readIntentExtra, and bindClickListener uses views that initView looks up.
		readIntentExtra();
		initView();
		bindClickListener();
	}

	/**
	 * The file and delete callbacks from the helper take no action on this screen.
	 */
	@Override
	public void onResultFile(File file) {
	}

	@Override
	public void onDeletedWallpaper(WallpaperDBData wallpaperDBData) {

	}

	@Override
	public void onDeletedWallpaperList(ArrayList<WallpaperDBData> wallpaperDBDataList) {

	}

	@Override
	public void onAddedAndUpdatedWallpaper(WallpaperDBData wallpaperDBData) {
		// Replacing the wallpaper makes later Next and preview taps use the new one; the main
		// image is then reloaded from its URI.
		this.mWallpaperDBData = wallpaperDBData;
		loadWallpaperImage(mWallpaperDBData.getWallpaperImgUri(mThumbHeight), mWallpaperImg, mWallpaperFailLayout);
	}

	/**
	 * Index of the highlighted filter, written by selectFilter and compared against each row's
	 * position when the adapter binds it.
	 */
	private int mSelectedPosition;

	public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
		private ArrayList<FilterInfo> mFilters;
		Context context;

		public class ViewHolder extends RecyclerView.ViewHolder {
			CircleImageView thumbImage;
			ImageView focusImage;

			public ViewHolder(View itemView) {
				super(itemView);
				thumbImage = (CircleImageView) itemView.findViewById(R.id.filter_thumb_img);
				focusImage = (ImageView) itemView.findViewById(R.id.focus_img);
			}
		}

		public RecyclerAdapter(Context context, ArrayList<FilterInfo> filterInfos) {
			super();
			this.context = context;
			mFilters = filterInfos;
		}

		@Override
		public int getItemCount() {
			// A null or empty filter list yields no rows.
			return Utils.isEmpty(mFilters) ? 0 : mFilters.size();
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, final int position) {
			Logger.d(TAG, "kht onBindViewHolder() position: " + position);

			// 첫번째 아이템의 경우 왼쪽 패딩을 50dp 부여하고 마지막 아이템의 경우 오른쪽 패딩 50dp 부여
			if (position == 0) {
				// The first branch wins, so a one-item list gets only the left padding of 50 dp.
				holder.itemView.setPadding(Utils.getDipValue(getBaseContext(), 50), 0, 0, 0);
			} else if (position == getItemCount() - 1) {
				holder.itemView.setPadding(0, 0, Utils.getDipValue(getBaseContext(), 50), 0);
			} else {
				// Recycled views may carry end-item padding, so middle rows reset it to zero.
				holder.itemView.setPadding(0, 0, 0, 0);
			}

			holder.thumbImage.setImageResource(mFilters.get(position).getThumbResId());
			// Only the row at mSelectedPosition shows the focus image; rows already bound keep
			// their old state until they are rebound.
			holder.focusImage.setVisibility(position == mSelectedPosition ? View.VISIBLE : View.GONE);

			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is captured at bind time; notifyDataSetChanged rebinds every row so
					// the focus marker moves to the tapped filter.
					selectFilter(position);
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// inflate your layout and pass it to view holder
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_filter_item, parent, false);
			return new ViewHolder(view);
		}
	}

}
