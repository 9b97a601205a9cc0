/*
 * Shows the signed-in member's set of random wallpapers in a grid and lets the user add entries,
 * change their filters, delete them, apply the set as wallpaper and choose an auto-change
 * interval. reloadWallpapers reads the list from the database, rebuilds the adapter and derives
 * ApplyState and the apply button's look; the click handlers then consult that state. Dialogs are
 * opened through showPopup with a tag, and onCompleteInflateCustomDialog wires the inflated layout
 * and stores the fragment in dialogFragment, which the delete and auto-change paths later dismiss,
 * so those paths only work after a dialog has been inflated. Longer work is handed to
 * WallpaperRandomProgressActivity with request code 1076, and onActivityResult routes each child
 * screen's result by its request code.
 */
package com.melralia.goodlock.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.melralia.goodlock.GoodLockActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.RandomWallpaperData;
import com.melralia.goodlock.data.WallpaperDBData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.dialog.BaseDialogActivity;
import com.melralia.goodlock.fragment.AlertDialogFragment;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.BroadcastUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WallpaperUtils;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

/**
 * The activity is its own click, item-click and long-click listener, so onClick dispatches by view
 * id for both the screen's buttons and the rows inside the custom dialogs.
 */
public class WallpaperRandomActivity extends BaseDialogActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private static final String TAG = "WallpaperRandomActivity";

	/**
	 * Says why the apply button is refused; reloadWallpapers sets it, and onClick reads it for
	 * apply_btn. AlredyApplied is checked first, so it wins over NoRegisteredWallpaper.
	 */
	enum ApplyState {
		Normarl,
		AlredyApplied,
		NoRegisteredWallpaper
		;
	}

	/**
	 * reloadWallpapers replaces this list on each call, and the adapter is built over the same
	 * list instance, so removing an entry here changes what the grid shows.
	 */
	private ArrayList<RandomWallpaperData> randomWallpapers;
	private GridViewWithHeaderAndFooter gridView;
	private WallpaperAdapter adapter;

	private Button applyButton;
	private TextView currentWallpaperText, middleHeaderText;
	private LinearLayout filterInfoLayout;
	private TextView autoChangeTitleText, autoChangeDescriptionText;
	private LinearLayout autoChangeOptionLayout;
	private TextView autoChangeOptionText;
	private ImageView autoChangeOptionImage;
	/**
	 * Grid position of the last long-pressed item, or -1 until one is pressed; the delete
	 * confirmation reads it.
	 */
	private int selectedPosition = -1;
	/**
	 * The latest inflated custom dialog; it is dismissed after an auto-change option is picked or
	 * a delete is confirmed.
	 */
	private DialogFragment dialogFragment;
	private ApplyState state = ApplyState.Normarl;
	/**
	 * Kept so that the previous layout listener can be removed before each reload adds a new one,
	 * which stops listeners from piling up.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener bottomLayoutListener;

	/**
	 * Handles the buttons of tagged dialogs; index 1 is the acting button, and for the delete
	 * dialog that is the second button, delete, after cancel.
	 */
	@Override
	public void onEtcButtonClick(int index, DialogFragment fragment) {
		super.onEtcButtonClick(index, fragment);

		String tag = fragment.getTag();
		if("apply_random_wallpaper".equals(tag)) {
			if(index == 1) {
				// Random is recorded as the applied type before main is reopened with
				// is_change_bg.
				AppDataMgr.getInstance().setAppliedWallpaperType("random");
				goToMainWithBackgroundChange();
				ToastMsgUtils.showCustom(getBaseContext(), R.string.applied_msg);
				WallpaperUtils.sendEvent("random");
			}
		} else if("delete_wallpaper".equals(tag)) {
			if(index == 1) {
				try {
					// -1 means nothing has been long-pressed, so nothing is deleted.
					if(selectedPosition != -1) {
						RandomWallpaperData wallpaperData = randomWallpapers.get(selectedPosition);

						// deleteItem takes a list, so the single entry is wrapped in one.
						ArrayList<RandomWallpaperData> idsList = new ArrayList<>();
						idsList.add(wallpaperData);

						boolean isDeleteResult = DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector().deleteItem(idsList);
						if(isDeleteResult) {
							// Removing the entry and notifying updates the grid at once;
							// reloadWallpapers then re-reads the database, rebuilds the adapter
							// and recomputes the button state.
							randomWallpapers.remove(selectedPosition);
							adapter.notifyDataSetChanged();
							reloadWallpapers();
							ToastMsgUtils.showCustom(getBaseContext(), R.string.deleted_msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sits outside the try, so the dialog is dismissed whether the delete succeeded,
				// failed or threw.
				dialogFragment.dismiss();
			}
		}
	}

	/**
	 * Request codes: 1073 is the filter screen, 1076 the progress screen, 1211 the empty screen
	 * and 1082 wallpaper selection.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case 1073:
				if(resultCode == Activity.RESULT_OK) {
					WallpaperDBData wallpaper = data.getParcelableExtra("wallpaper");
					String filterForWallpaper = data.getStringExtra("filter_type");

					// With apply_all_filter the whole set is rebuilt with that filter through
					// CreateRandomWallpaper; otherwise only the matching entry is updated.
					final boolean isApplyAllFilter = data.getBooleanExtra("apply_all_filter", false);
					if(isApplyAllFilter) {
						openRandomProgress(WallpaperRandomProgressActivity.ScreenType.CreateRandomWallpaper, filterForWallpaper);
					} else {

						// update
						RandomWallpaperData findWallpaper = new RandomWallpaperData();
						findWallpaper.setWallpaper(wallpaper);

						int idx = randomWallpapers.indexOf(findWallpaper);
						if(idx != -1) {
							RandomWallpaperData selectedWallpaper = randomWallpapers.get(idx);

							updateWallpaperFilter(selectedWallpaper, filterForWallpaper);
						}
					}

				}
				break;
			case 1076:

				if(resultCode == Activity.RESULT_OK) {
					// The progress screen finished, so the list is re-read and the grid and button
					// state reflect the change.
					reloadWallpapers();

				} else if(resultCode == 1020) {
					openRandomProgress(WallpaperRandomProgressActivity.ScreenType.ApplyRandomWallpaper, null);
				}

				break;
			case 1211:

				// From the empty screen, result 1019 closes this screen as well.
				if(resultCode == 1019) {
					finish();
				} else if(resultCode == 1020) {
					openRandomProgress(WallpaperRandomProgressActivity.ScreenType.ApplyRandomWallpaper, null);
				}

				break;

			case 1082:

				if(resultCode == 1020) {
					openRandomProgress(WallpaperRandomProgressActivity.ScreenType.ApplyRandomWallpaper, null);
				}

				break;

		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// A new intent refreshes the screen only when is_need_refresh is set; if the list is then
		// empty, the user is sent to the empty screen.
		final boolean isNeedRefresh = intent.getBooleanExtra("is_need_refresh", false);
		if(isNeedRefresh) {
			reloadWallpapers();
			updateAutoChangeViews();

			if(isListEmpty()) {
				startWallpaperRandomEmptyActivity();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.info_do_not_show_btn_txt:
				Logger.d(TAG, "info_do_not_show_btn_txt click~");
				AppDataMgr.getInstance().setDoNotShowMyPhotoInfo(true);
				hideFilterInfo(false);
				break;

			case R.id.add_or_delete_btn:
				openWallpaperSelect();
				break;

			case R.id.auto_change_option_layout:
				Logger.d(TAG, "auto_change_option_layout click~");

				// An interval can't be set with no wallpapers, so a toast is shown and no dialog
				// opens.
				if(Utils.isEmpty(randomWallpapers)) {
					ToastMsgUtils.showCustom(WallpaperRandomActivity.this, R.string.first_register_wallpaper_txt);

					return;
				}

				showPopup("auto_change_wallpaper_time_set");
				break;

			case R.id.apply_btn:
				// The state from the last reloadWallpapers decides here; both refusals return
				// before anything changes.
				if(state == ApplyState.AlredyApplied) {
					ToastMsgUtils.showCustom(WallpaperRandomActivity.this, R.string.current_random_wallpaper_txt);
					return;
				} else if(state == ApplyState.NoRegisteredWallpaper) {
					ToastMsgUtils.showCustom(WallpaperRandomActivity.this, R.string.no_regisgered_wallpaper_txt);
					return;
				}

				// The type is marked random and changed_wallpaper is broadcast before the apply
				// progress starts.
				AppDataMgr.getInstance().setAppliedWallpaperType("random");

				BroadcastUtils.sendBroadcast(getBaseContext(), "changed_wallpaper");

				openRandomProgress(WallpaperRandomProgressActivity.ScreenType.ApplyRandomWallpaper, null);

				WallpaperUtils.sendEvent("random");
				break;
			case R.id.delete_layout:
				// Same test as the disabled look in onCompleteInflateCustomDialog: while random is
				// applied and exactly one wallpaper remains, deletion is refused, so the last
				// entry of an applied set can't be removed here.
				if("random".equals(AppDataMgr.getInstance().getAppliedWallpaperType()) && !Utils.isEmpty(randomWallpapers) && randomWallpapers.size() == 1) {
					Logger.d(TAG, "Can not delete wallpaper~");
					ToastMsgUtils.showCustom(getBaseContext(), R.string.can_not_delete_random_wallpaper_msg);
					return;
				}

				String deleteString = getString(R.string.music_play_delete_dialog_txt);

				// Only opens the confirmation; the delete itself runs in onEtcButtonClick under
				// the tag delete_wallpaper.
				showDialog(new String[]{deleteString}, new int[]{R.string.cancel_txt, R.string.delete_txt}, "delete_wallpaper");
				break;
			case R.id.dm_option_no_layout:
				Logger.d(TAG, "dm_option_no_layout click~");
				// 0 turns auto change off; no progress screen is opened for it.
				applyAutoChangeTime(0);
				updateAutoChangeViews();
				break;

			case R.id.dm_option_min_layout:
				Logger.d(TAG, "dm_option_min_layout click~");
				// Each nonzero option starts the auto-time progress screen (request 1076), then
				// stores the interval and refreshes the label.
				openAutoChangeTimeProgress();
				applyAutoChangeTime(500);
				updateAutoChangeViews();
				break;

			case R.id.dm_option_1_layout:
				Logger.d(TAG, "dm_option_1_layout click~");
				openAutoChangeTimeProgress();
				applyAutoChangeTime(1000);
				updateAutoChangeViews();
				break;

			case R.id.dm_option_2_layout:
				Logger.d(TAG, "dm_option_2_layout click~");
				openAutoChangeTimeProgress();
				applyAutoChangeTime(2000);
				updateAutoChangeViews();
				break;

			case R.id.dm_option_3_layout:
				Logger.d(TAG, "dm_option_3_layout click~");
				openAutoChangeTimeProgress();
				applyAutoChangeTime(3000);
				updateAutoChangeViews();
				break;

			case R.id.dm_option_5_layout:
				Logger.d(TAG, "dm_option_5_layout click~");
				openAutoChangeTimeProgress();
				applyAutoChangeTime(5000);
				updateAutoChangeViews();
				break;
		}
	}

	@Override
	public void onCompleteInflateCustomDialog(View dialogLayout, DialogFragment fragment) {
		// Runs once a custom dialog's layout is inflated and wires its views by fragment tag.
		super.onCompleteInflateCustomDialog(dialogLayout, fragment);

		dialogFragment = fragment;

		if("delete_wallpaper".equals(fragment.getTag())) {
			LinearLayout deleteLayout = dialogLayout.findViewById(R.id.delete_layout);
			ImageView deleteImg = dialogLayout.findViewById(R.id.delete_img);
			TextView deleteTxt = dialogLayout.findViewById(R.id.delete_txt);

			// The edit layout is shared with other uses, so the camera and gallery rows are hidden
			// and only delete shows.
			deleteLayout.setVisibility(View.VISIBLE);
			dialogLayout.findViewById(R.id.dm_camera_layout).setVisibility(View.GONE);
			dialogLayout.findViewById(R.id.dm_gallery_layout).setVisibility(View.GONE);

			deleteLayout.setTag(selectedPosition);
			deleteLayout.setOnClickListener(this);

			// The row only looks disabled: clicks still reach onClick, which repeats the test and
			// shows a toast.
			boolean isDisableDeleteBtn = "random".equals(AppDataMgr.getInstance().getAppliedWallpaperType()) && !Utils.isEmpty(randomWallpapers) && randomWallpapers.size() == 1;
			if(isDisableDeleteBtn) {
				deleteImg.setImageResource(R.drawable.emo_photo_dele_dis);
				deleteTxt.setTextColor(Utils.getColor(WallpaperRandomActivity.this, R.color.txt_base_disable_color));
			} else {
				deleteImg.setImageResource(R.drawable.emo_photo_dele);
				deleteTxt.setTextColor(Utils.getColor(WallpaperRandomActivity.this, R.color.txt_base_color));
			}

		} else if("auto_change_wallpaper_time_set".equals(fragment.getTag())) {
			ImageView noCheckImg = dialogLayout.findViewById(R.id.option_no_check_img);
			ImageView minCheckImg = dialogLayout.findViewById(R.id.option_min_check_img);
			ImageView option1CheckImg = dialogLayout.findViewById(R.id.option_1_check_img);
			ImageView option2CheckImg = dialogLayout.findViewById(R.id.option_2_check_img);
			ImageView option3CheckImg = dialogLayout.findViewById(R.id.option_3_check_img);
			ImageView option5CheckImg = dialogLayout.findViewById(R.id.option_5_check_img);

			// All checks are hidden first, then one is shown for the stored time. A value that
			// matches no option falls to option 5, e.g. a stored 4000 checks option 5, and a value
			// of 0 or below checks "no".
			noCheckImg.setVisibility(View.GONE);
			minCheckImg.setVisibility(View.GONE);
			option1CheckImg.setVisibility(View.GONE);
			option2CheckImg.setVisibility(View.GONE);
			option3CheckImg.setVisibility(View.GONE);
			option5CheckImg.setVisibility(View.GONE);

			long time = AppDataMgr.getInstance().getAutoChangeWallpaperTime();
			if(time <= 0) {
				noCheckImg.setVisibility(View.VISIBLE);
			} else if(time == 500) {
				minCheckImg.setVisibility(View.VISIBLE);
			} else if(time == 1000) {
				option1CheckImg.setVisibility(View.VISIBLE);
			} else if(time == 2000) {
				option2CheckImg.setVisibility(View.VISIBLE);
			} else if(time == 3000) {
				option3CheckImg.setVisibility(View.VISIBLE);
			} else {
				option5CheckImg.setVisibility(View.VISIBLE);
			}

			// Every option row routes to this activity's onClick.
			dialogLayout.findViewById(R.id.dm_option_no_layout).setOnClickListener(this);
			dialogLayout.findViewById(R.id.dm_option_min_layout).setOnClickListener(this);
			dialogLayout.findViewById(R.id.dm_option_1_layout).setOnClickListener(this);
			dialogLayout.findViewById(R.id.dm_option_2_layout).setOnClickListener(this);
			dialogLayout.findViewById(R.id.dm_option_3_layout).setOnClickListener(this);
			dialogLayout.findViewById(R.id.dm_option_5_layout).setOnClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid always has 10 slots, and positions past the real entries are add tiles; e.g.
		// with 3 wallpapers, positions 3 to 9 open wallpaper selection.
		if(position > adapter.getWallpaperCount() - 1) {
			openWallpaperSelect();
			return;
		}

		RandomWallpaperData wallpaperData = (RandomWallpaperData)parent.getItemAtPosition(position);
		// Only my_wallpaper entries have an editable filter; other entries reopen wallpaper
		// selection.
		if("my_wallpaper".equals(wallpaperData.getType())) {
			openFilterSelect(wallpaperData.getWallpaper(), wallpaperData.getFilter(), false);
		} else {
			openWallpaperSelect();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Shows the delete dialog and remembers the position; returning true consumes the long
		// press, so no item click follows it.
		showPopup("delete_wallpaper");

		selectedPosition = position;

		return true;
	}

	@Override
	protected String getAdFitClientId() {
		// Dev mode uses the dev banner id; otherwise the 320x50 banner id is used.
		return getString(AppDataMgr.getInstance().isDevMode() ? R.string.adfit_dev_bottom_banner_id : R.string.adfit_bottom_banner_id_320x50);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before initView looks up views; initView also loads data, and
		// listeners are attached last.
		setContentView(R.layout.activity_wallpaper_random);

		initValue();
		initView();
		initListener();
	}

	private void initValue() {

	}

	private void scanForMyWallpaper() {
		boolean result = false;
		if(!Utils.isEmpty(randomWallpapers)) {
			for(RandomWallpaperData data : randomWallpapers) {
				if("my_wallpaper".equals(data.getType())) {
					result = true;
					break;
				}
			}
		}
	}

	/**
	 * Used after loading to decide whether to redirect to the empty screen.
	 */
	private boolean isListEmpty() {
		boolean result = false;
		if(Utils.isEmpty(randomWallpapers)) {
			result = true;
		}
		return result;
	}

	private void reloadWallpapers() {
		// Loads the list for the logged-in member id, so each member sees only their own set.
		randomWallpapers = DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector().getItems(AppDataMgr.getInstance().getLoginMemberId());

		setupAdapter();

		boolean isEmpty = Utils.isEmpty(randomWallpapers);
		boolean alredyApplied = "random".equals(AppDataMgr.getInstance().getAppliedWallpaperType());
		// Apply is enabled only when random isn't applied and the list has entries; e.g. not
		// applied with 2 entries gives a blue button, while applied gives gray even with entries.
		boolean canClickApplyBtn = !alredyApplied && !isEmpty;
		if(canClickApplyBtn) {
			applyButton.setText(R.string.execution_as_wallpaper_txt);
			applyButton.setBackgroundResource(R.drawable.radius_base_btn_blue_selector);
			applyButton.setTextColor(Utils.getColor(this, R.color.white));
		} else {
			applyButton.setText(R.string.running_execution_as_wallpaper_txt);
			applyButton.setBackgroundResource(R.drawable.radius_gray_btn_selector_25);
			applyButton.setTextColor(Utils.getColor(this, R.color.txt_base_disable_color));
		}

		if(isEmpty) {
			middleHeaderText.setVisibility(View.VISIBLE);
			middleHeaderText.setText(R.string.first_register_wallpaper_txt);
		} else {
			middleHeaderText.setVisibility(View.INVISIBLE);
		}

		// The text is reset before the branches, so a reload that moves back to Normarl hides it.
		currentWallpaperText.setVisibility(View.GONE);
		state = ApplyState.Normarl;

		if(alredyApplied) {
			state = ApplyState.AlredyApplied;

			currentWallpaperText.setText(R.string.current_random_wallpaper_txt);
			currentWallpaperText.setVisibility(View.VISIBLE);
		} else if(isEmpty){
			state = ApplyState.NoRegisteredWallpaper;

			currentWallpaperText.setText(R.string.no_regisgered_wallpaper_txt);
			currentWallpaperText.setVisibility(View.VISIBLE);
		}

		RelativeLayout bottomBtnLayout = findViewById(R.id.bottom_btn_layout);

		ViewTreeObserver observer = bottomBtnLayout.getViewTreeObserver();
		if(bottomLayoutListener != null) {
			observer.removeOnGlobalLayoutListener(bottomLayoutListener);
		}

		// Places the status text just above the apply button once the layout is known
		bottomLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				Logger.d(TAG, "jdoe posY1: " + bottomBtnLayout.getY());
				Logger.d(TAG, "jdoe posY2: " + applyButton.getY());

				Logger.d(TAG, "jdoe txt height: " + currentWallpaperText.getHeight());

				// The text is offset by the button's top (container Y plus button Y) minus its own
				// height minus getDipValue(14); e.g. a container at 1500, a button at 20, text 40
				// high and a value of 42 give 1500 + 20 - 40 - 42 = 1438. This runs on every
				// global layout.
				currentWallpaperText.setTranslationY(bottomBtnLayout.getY() + applyButton.getY() - currentWallpaperText.getHeight() - Utils.getDipValue(getBaseContext(), 14));

			}
		};
		observer.addOnGlobalLayoutListener(bottomLayoutListener);

		scanForMyWallpaper();
	}

	private void setupAdapter() {
		// A new adapter is created on each reload and bound to the current list instance.
		adapter = new WallpaperAdapter(this, R.layout.list_item_wallpaper_random, randomWallpapers);
		gridView.setAdapter(adapter);
	}

	private void applyAutoChangeTime(long time) {
		// The on/off flag is derived from the time: 0 is off, and any other value is on.
		AppDataMgr.getInstance().setAutoChangeWallpaper(time != 0);
		AppDataMgr.getInstance().setAutoChangeWallpaperTime(time);

		// Dismisses dialogFragment, so this must run only from the auto-change dialog after it has
		// been inflated.
		dialogFragment.dismiss();
	}

	/**
	 * Grid adapter: the first getWallpaperCount slots show thumbnails and the rest of the fixed
	 * slots show the add tile.
	 */
	class WallpaperAdapter extends ArrayAdapter<RandomWallpaperData> {

		private Context context;
		private int layoutResId;
		private ArrayList<RandomWallpaperData> wallpapers;
		private LayoutInflater inflater;
		private int thumbHeight;
		
		public WallpaperAdapter(Context context, int layoutResourceId, ArrayList<RandomWallpaperData> wallpapers) {
			super(context, layoutResourceId, wallpapers);
			this.context = context;
			this.layoutResId = layoutResourceId;
			this.wallpapers = wallpapers;

			initResources();
		}

		/**
		 * Real number of entries, or 0 when the list is empty; onItemClick also uses it to tell
		 * add slots apart.
		 */
		private int getWallpaperCount() {
			int result = 0;
			if(!Utils.isEmpty(wallpapers)) {
				result = wallpapers.size();
			}
			return result;
		}

		private void initResources() {
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Pixel height passed to getWallpaperImgUri when requesting each thumbnail.
			thumbHeight = WallpaperRandomActivity.this.getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_thumb_height);
		}

		// Fixed number of grid slots; slots past the list show the add layout
		@Override
		public int getCount() {
			return 10;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view = convertView;
			// Inflates only when there is no recycled view; the ViewHolder kept in the tag saves
			// repeated view lookups.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(layoutResId, parent, false);
				holder = new ViewHolder();
				holder.wallpaperLayout = view.findViewById(R.id.wallpaper_layout);
				holder.addLayout = view.findViewById(R.id.add_layout);
				holder.wallpaperImage = view.findViewById(R.id.wallpaper_img);
				holder.filterImage = view.findViewById(R.id.wallpaper_filter_img);
				holder.filterSelectImage = view.findViewById(R.id.filter_select_img);
				view.setTag(holder);
			} else {
				holder = (ViewHolder)view.getTag();
			}

			// Both layouts' visibility is set in each branch because a recycled view may come from
			// the other kind of slot.
			if(position > getWallpaperCount() - 1) {
				holder.wallpaperLayout.setVisibility(View.GONE);
				holder.addLayout.setVisibility(View.VISIBLE);
			} else {
				holder.wallpaperLayout.setVisibility(View.VISIBLE);
				holder.addLayout.setVisibility(View.GONE);

				RandomWallpaperData wallpaperData = getItem(position);

				Glide.with(context).load(wallpaperData.getWallpaper().getWallpaperImgUri(thumbHeight)).into(holder.wallpaperImage);

				// The filter overlay applies only to my_wallpaper; a resource id above 0 shows the
				// filter image, otherwise it is hidden, and filterSelectImage marks the filter as
				// editable.
				if("my_wallpaper".equals(wallpaperData.getWallpaper().getType())) {
					int filterResId = WallpaperUtils.getFilterImgResId(wallpaperData.getFilter());
					if(filterResId > 0) {
						holder.filterImage.setVisibility(View.VISIBLE);
						holder.filterImage.setImageResource(filterResId);
					} else {
						holder.filterImage.setVisibility(View.GONE);
					}
					holder.filterSelectImage.setVisibility(View.VISIBLE);
				} else {
					holder.filterImage.setVisibility(View.GONE);
					holder.filterSelectImage.setVisibility(View.GONE);
				}

			}
			return view;
		}

		/**
		 * Caches one row's views for reuse through the view's tag.
		 */
		public class ViewHolder {
			FrameLayout wallpaperLayout, addLayout;
			ImageView wallpaperImage, filterImage, filterSelectImage;
		}
	}

	private void hideFilterInfo(boolean isAnimate) {
		filterInfoLayout.setVisibility(View.GONE);
	}

	private void goToMainWithBackgroundChange() {
		// CLEAR_TOP with SINGLE_TOP brings an existing main activity forward and removes the
		// activities above it; a running main receives is_change_bg through onNewIntent.
		Intent intent = new Intent(this, GoodLockActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.putExtra("is_change_bg", true);

		startActivity(intent);
	}

	/**
	 * The filter screen's result comes back under 1073, where apply_all_filter chooses between
	 * updating the whole set and updating one entry.
	 */
	private void openFilterSelect(WallpaperDBData wallpaper, String filterType, boolean isDisableSameApplyingFilter) {
		Intent intent = new Intent(this, MyWallpaperSelectFilterActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		intent.putExtra("wallpaper", wallpaper);

		intent.putExtra("screen_type", MyWallpaperSelectFilterActivity.FilterScreenType.FilterFromRandomImage);
		intent.putExtra("filter_type", filterType);
		intent.putExtra("is_disable_same_applying_filter", isDisableSameApplyingFilter);

		startActivityForResult(intent, 1073);
	}

	/**
	 * The result comes back under 1076, and on OK the list is reloaded.
	 */
	private void openAutoChangeTimeProgress() {
		Intent intent = new Intent(this, WallpaperRandomProgressActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		intent.putExtra("screen_type", WallpaperRandomProgressActivity.ScreenType.ChangeRandomWallpaperAutoTime);

		startActivityForResult(intent, 1076);
	}

	/**
	 * where_from is passed on from this activity's own intent, or -1 if it is absent; the result
	 * comes back under 1076.
	 */
	private void updateWallpaperFilter(RandomWallpaperData selectedWallpaper, String filterType) {
		Intent intent = new Intent(this, WallpaperRandomProgressActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		intent.putExtra("screen_type", WallpaperRandomProgressActivity.ScreenType.UpdateRandomWallpaperFilter);
		intent.putExtra("selected_random_wallpaper", selectedWallpaper);
		intent.putExtra("filter_type", filterType);
		intent.putExtra("where_from", getIntent().getIntExtra("where_from", -1));
		intent.putExtra("first_ad_type", Constants.ADType.Applovin);

		startActivityForResult(intent, 1076);
	}

	/**
	 * The selected list is read fresh from the database as WallpaperDBData, while the applied list
	 * is the in-memory randomWallpapers; apply_all_filter is always sent as true.
	 */
	private void openRandomProgress(WallpaperRandomProgressActivity.ScreenType screenType, String filterType) {
		ArrayList<WallpaperDBData> wallpapers = DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector().getItemsToWallpaperDB(AppDataMgr.getInstance().getLoginMemberId());

		Intent intent = new Intent(this, WallpaperRandomProgressActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		intent.putExtra("screen_type", screenType);
		intent.putExtra("selected_wallpaper_list", wallpapers);
		intent.putExtra("applied_wallpaper_list", randomWallpapers);
		intent.putExtra("filter_type", filterType);
		intent.putExtra("apply_all_filter", true);
		intent.putExtra("where_from", getIntent().getIntExtra("where_from", -1));
		intent.putExtra("first_ad_type", Constants.ADType.Applovin);

		startActivityForResult(intent, 1076);
	}

	/**
	 * The result comes back under 1082, and only result 1020 acts on it.
	 */
	private void openWallpaperSelect() {
		Intent intent = new Intent(this, WallpaperSelectActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		intent.putExtra("screen_type", WallpaperSelectActivity.WallpaperSelectScreenType.RegisterRandomImage);
		intent.putExtra("where_from", 2);

		startActivityForResult(intent, 1082);
	}

	@Override
	protected void initView() {
		super.initView();

		gridView = findViewById(R.id.grid_view);
		applyButton = findViewById(R.id.apply_btn);
		currentWallpaperText = findViewById(R.id.current_random_wallpaper_txt);
		middleHeaderText = findViewById(R.id.middle_header_txt);
		filterInfoLayout = findViewById(R.id.my_wallpaper_filter_info_layout);
		autoChangeTitleText = findViewById(R.id.auto_change_title_txt);
		autoChangeDescriptionText = findViewById(R.id.auto_change_description_txt);
		autoChangeOptionLayout = findViewById(R.id.auto_change_option_layout);
		autoChangeOptionText = findViewById(R.id.auto_change_option_txt);
		autoChangeOptionImage = findViewById(R.id.auto_change_option_img);

		reloadWallpapers();
		updateAutoChangeViews();

		if(isListEmpty()) {
			startWallpaperRandomEmptyActivity();
		}
	}

	private void updateAutoChangeViews() {
		// Title, description and arrow are dimmed while the list is empty; the label uses the same
		// time mapping as the dialog's check marks.
		boolean isEnable = !Utils.isEmpty(randomWallpapers);
		autoChangeTitleText.setTextColor(Utils.getColor(this, isEnable ? R.color.txt_base_color : R.color.txt_base_disable_color));
		autoChangeDescriptionText.setTextColor(Utils.getColor(this, isEnable ? R.color.tab_off_color : R.color.txt_base_disable_color));
		autoChangeOptionText.setTextColor(Utils.getColor(this, isEnable ? R.color.txt_base_color : R.color.txt_base_disable_color));

		autoChangeOptionImage.setImageResource(isEnable ? R.drawable.wallpaper_time_arrow : R.drawable.wallpaper_time_arrow_off);

		long autoChangeTime = AppDataMgr.getInstance().getAutoChangeWallpaperTime();
		if(autoChangeTime <= 0) {
			autoChangeOptionText.setText(R.string.auto_change_option_value_no_txt);
		} else if(autoChangeTime == 500) {
			autoChangeOptionText.setText(R.string.auto_change_option_value_min_txt);
		} else if(autoChangeTime == 1000) {
			autoChangeOptionText.setText(R.string.auto_change_option_value_1_txt);
		} else if(autoChangeTime == 2000) {
			autoChangeOptionText.setText(R.string.auto_change_option_value_2_txt);
		} else if(autoChangeTime == 3000) {
			autoChangeOptionText.setText(R.string.auto_change_option_value_3_txt);
		} else {
			autoChangeOptionText.setText(R.string.auto_change_option_value_5_txt);
		}
	}

	/**
	 * Grid items, the auto-change row, apply, add/delete and the do-not-show info text all route
	 * to this activity.
	 */
	private void initListener() {
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		autoChangeOptionLayout.setOnClickListener(this);
		applyButton.setOnClickListener(this);
		findViewById(R.id.add_or_delete_btn).setOnClickListener(this);
		findViewById(R.id.info_do_not_show_btn_txt).setOnClickListener(this);
	}

	/**
	 * The tag picks the dialog layout and is also the fragment tag that
	 * onCompleteInflateCustomDialog and onEtcButtonClick branch on.
	 */
	private void showPopup(String tag) {
		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();

		if("delete_wallpaper".equals(tag)) {
			builder.setCustomContentId(R.layout.fragment_dialog_wallpaper_edit);
		} else if("auto_change_wallpaper_time_set".equals(tag)) {
			builder.setCustomContentId(R.layout.dialog_auto_change_wallpaper_time_set);
		}

		builder.showDialog(getSupportFragmentManager(), tag);
	}

	/**
	 * The empty screen's result comes back under 1211: 1019 closes this screen, and 1020 starts
	 * applying.
	 */
	private void startWallpaperRandomEmptyActivity() {
		Intent intent = new Intent(this, WallpaperRandomEmptyActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("where_from", 2);
		startActivityForResult(intent, 1211);
	}
}
