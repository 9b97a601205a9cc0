/*
 * Shows the first wallpaper tab as a grid: the first cell opens random-wallpaper setup, the last
 * cell opens the store, and the cells between are wallpapers from mWallpaperDataList. On first
 * display it either asks the server for offered wallpapers, which the connector writes to the
 * database, or reads the local database directly, and every server error callback falls back to
 * the local read. The adapter wraps the same list object as mWallpaperDataList, so database change
 * callbacks and adapter add/remove calls edit that one list before notifyDataSetChanged. A long
 * press records a list index and opens an edit dialog, and a confirmed delete removes the database
 * row and its image file.
 */
package com.melralia.goodlock.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.melralia.goodlock.GoodLockApplication;
import com.melralia.goodlock.R;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.WallpaperDBData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.AlertDialogFragment;
import com.melralia.goodlock.net.NetworkConstants;
import com.melralia.goodlock.net.data.StoreWallpaperListRequest;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.FileUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WallpaperUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LDWallpaperTab1Fragment extends LDWallpaperTabBaseFragment
{
	private static final String TAG = LDWallpaperTab1Fragment.class.getSimpleName();
	private WallapperAdapter wallpaperAdapter;
	/**
	 * Index into mWallpaperDataList of the long-pressed item, already shifted down by one from its
	 * grid position; -1 until a wallpaper is long-pressed.
	 */
	private int selectedPosition = -1;
	/**
	 * Set in onCompleteInflateCustomDialog; onEtcButtonClick dismisses this dialog after handling
	 * the delete button.
	 */
	private DialogFragment dialogFragment;
	private boolean initialized = false;

	public LDWallpaperTab1Fragment()
	{
	}

	/**
	 * Backed directly by the list passed to the constructor, so addData and removeData change the
	 * fragment's mWallpaperDataList too.
	 */
	class WallapperAdapter extends ArrayAdapter<WallpaperDBData>
	{
		private Context context;
		private int resourceId;
		private ArrayList<WallpaperDBData> items;
		private LayoutInflater inflater;

		private int thumbHeight;

		public class ViewHolder
		{
			FrameLayout wallpaperLayout;
			LinearLayout firstRandomLayout;
			FrameLayout lastAddLayout;
			ImageView wallpaperImg;
			ImageView selectedImg;

			ImageView randomCheckImg;
			TextView randomTxt;
		}

		public WallapperAdapter(Context context, int resourceId, ArrayList<WallpaperDBData> items)
		{
			super(context, resourceId, items);
			this.context = context;
			this.resourceId = resourceId;
			this.items = items;

			this.initInflater();
		}

		private void initInflater()
		{
			this.inflater = (LayoutInflater)this.context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			// Read through the enclosing fragment's resources and passed to getWallpaperImgUri, so
			// Glide requests thumbnails sized to the grid cell height.
			this.thumbHeight = getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_thumb_height);
		}

		private boolean isFirstPosition(int position)
		{
			return position == 0;
		}

		public boolean isLast(int position)
		{
			// Because getCount adds two cells, the last position is one past the final wallpaper;
			// with 3 wallpapers it is position 4.
			return position == this.getCount() - 1;
		}

		/**
		 * Appends and then re-sorts the whole list, so with the wallpaper comparator the new item
		 * lands in its ordered place; a null comparator leaves it at the end.
		 */
		public void addData(WallpaperDBData item, Comparator comparator)
		{
			this.items.add(item);

			if (comparator != null)
			{
				Collections.sort(this.items, comparator);
			}
		}

		public void removeData(WallpaperDBData item)
		{
			this.items.remove(item);
		}

		@Override
		public int getCount()
		{
			// An empty list yields no cells, so neither the random tile nor the add tile is drawn;
			// otherwise two cells frame the wallpapers, e.g. 3 wallpapers give 5 cells: 0 random,
			// 1 to 3 wallpapers, 4 add.
			if (Utils.isEmpty(items))
			{
				return 0;
			}
			else
			{
				return this.items.size() + 2;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Logger.d(TAG, "getView() position: " + position);

			View v = convertView;
			ViewHolder holder;

			// Only a fresh view is inflated and has its child views looked up; a recycled view
			// reuses the holder stored in its tag.
			if (v == null)
			{
				v = this.inflater.inflate(this.resourceId, parent, false);
				holder = new ViewHolder();
				holder.wallpaperLayout = (FrameLayout)v.findViewById(R.id.wallpaper_layout);
				holder.firstRandomLayout = (LinearLayout)v.findViewById(R.id.first_random_layout);
				holder.lastAddLayout = (FrameLayout)v.findViewById(R.id.last_add_layout);
				holder.wallpaperImg = (ImageView)v.findViewById(R.id.wallpaper_img);
				holder.selectedImg = (ImageView)v.findViewById(R.id.selected_img);

				holder.randomCheckImg = (ImageView)v.findViewById(R.id.random_check_img);
				holder.randomTxt = (TextView)v.findViewById(R.id.random_txt);
				v.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)v.getTag();
			}

			// Every optional part is hidden first because a recycled view may still show the
			// layout of a different cell type.
			holder.wallpaperLayout.setVisibility(View.GONE);
			holder.firstRandomLayout.setVisibility(View.GONE);
			holder.lastAddLayout.setVisibility(View.GONE);
			holder.selectedImg.setVisibility(View.GONE);

			holder.randomCheckImg.setVisibility(View.GONE);

			// Last is tested before first; with a non-empty list the count is at least 3, so the
			// two positions never coincide.
			if (this.isLast(position))
			{
				holder.lastAddLayout.setVisibility(View.VISIBLE);
			}
			else if (this.isFirstPosition(position))
			{
				holder.firstRandomLayout.setVisibility(View.VISIBLE);
				holder.randomTxt.setText(R.string.wallpaper_random_txt);
				// The random tile gets the selected mark only when the applied wallpaper type is
				// "random".
				if ("random".equals(mAppliedWallpaperType))
					holder.selectedImg.setVisibility(View.VISIBLE);
				else
					holder.selectedImg.setVisibility(View.GONE);
			}
			else
			{
				holder.wallpaperLayout.setVisibility(View.VISIBLE);
				holder.selectedImg.setVisibility(View.GONE);

				int arrayPosition = position-1;
				// position == 0 is random item!!!

				holder.wallpaperImg.setImageResource(0);

				// Grid position 1 maps to list index 0, since position 0 is the random tile.
				WallpaperDBData wallpaperData = getItem(arrayPosition);
				if (wallpaperData != null)
				{
					Glide.with(context).load(wallpaperData.getWallpaperImgUri(thumbHeight)).into(holder.wallpaperImg);
					// Each wallpaper cell shows the selected mark only if isAppliedItem matches it
					// against the applied wallpaper.
					holder.selectedImg.setVisibility(isAppliedItem(wallpaperData) ? View.VISIBLE : View.GONE);
				}

			}

			return v; // v가 완성 된 다음 return 시켜줘야 한다.
		}

	}

	@Override
	protected void initListener()
	{
		super.initListener();

	}

	@Override
	protected void initValue()
	{
		super.initValue();

		// Fills the list with the downloaded-items query before any view work; loadLocalWallpapers
		// later replaces it with the getItemsWithRandomWallpaper query.
		mWallpaperDataList = DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().getDownloadedItemsWithRandomWallpaper("wallpaper", getMemberId());
		Collections.sort(mWallpaperDataList, WallpaperUtils.getWallpaperComparator());
	}

	@Override
	protected void initView()
	{
		super.initView();

		// Only the tab the screen opened on loads here; other tabs wait for onShowPage, and
		// mIsFirstLoad prevents a second load.
		if (mIsFirstLoad == false && mInitTabIndex == getTabIndex())
		{
			this.loadWallpapers();
		}
	}

	private void loadWallpapers()
	{
		// Until the offered default wallpapers have been stored once, the server is asked first;
		// after that the local database alone supplies the list.
		if (AppDataMgr.getInstance().isLoadDefaultOfferWallpaper() == false)
		{
			this.requestWallpaperList(0, mPage);
		}
		else
		{
			this.loadLocalWallpapers();
		}
	}

	private void requestWallpaperList(int limitCount, int page)
	{
		// Without a network the server step is skipped and the database is read at once.
		if (Utils.isEnableNetwork(this.getActivity()) == false)
		{
			loadLocalWallpapers();
			return;
		}

		NetworkConstants.ServerConfig config = new NetworkConstants.ServerConfig();

		StringBuilder builder = new StringBuilder();
		builder.append(config.STORE_WALLPAPER_LIST_URL);
		builder.append("?offerYn=Y");
		builder.append("&limitCount=").append(limitCount);
		builder.append("&page=").append(page);

		GoodLockApplication app = (GoodLockApplication)this.getActivity().getApplication();
		// The request URL is registered under the request class's canonical name before
		// requestData sends the request.
		app.updateServerInfo(StoreWallpaperListRequest.class.getCanonicalName(), 0, builder.toString());

		this.requestData(new StoreWallpaperListRequest());
	}

	private void loadLocalWallpapers()
	{
		// Empties the list the current adapter wraps, then replaces the field with a fresh query
		// result; setAdapter then builds a new adapter around the new list.
		mWallpaperDataList.clear();

		mWallpaperDataList = DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().getItemsWithRandomWallpaper("wallpaper", getMemberId());
		Collections.sort(mWallpaperDataList, WallpaperUtils.getWallpaperComparator());

		this.setAdapter();
		this.showAdAfterCheckListCount();
		this.showMoreSeeBtn();

		// Marks the tab loaded so onShowPage and initView do not start another load.
		this.mIsFirstLoad = true;
	}

	@Override
	protected int getTabIndex()
	{
		return 0;
	}

	@Override
	public BaseAdapter getAdapter()
	{
		return wallpaperAdapter;
	}

	@Override
	protected void onDeleted(String fromType, long wallpaperId)
	{
		super.onDeleted(fromType, wallpaperId);

		if ("wallpaper".equals(fromType))
		{
			// Only type and id are set on this probe, so the removal finds a match only if
			// WallpaperDBData.equals compares on those fields.
			WallpaperDBData item = new WallpaperDBData();
			item.setType(fromType);
			item.setWallpaperId(wallpaperId);

			this.mWallpaperDataList.remove(item);
			this.wallpaperAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean isShowButtonOfEmpty()
	{
		return true;
	}

	@Override
	public <T> void onResponse(int requestCode, T result)
	{
		super.onResponse(requestCode, result);

		if (result instanceof StoreWallpaperListRequest)
		{
			StoreWallpaperListRequest request = (StoreWallpaperListRequest)result;

			if (request.getResultData() != null)
			{
				ArrayList items = request.getResultData().getWallpaperList();

				if (Utils.isEmpty(items) == false)
				{
					Logger.d(TAG, "Store wallpaper size is " + items.size());

					// Only when the connector reports it stored the server items does the ad check
					// run and the flag get set, so later loads skip the server.
					if(DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().addServerItemsForDefaultWallpaper(items, mWallpaperDataList))
					{
						showAdAfterCheckListCount();

						AppDataMgr.getInstance().setLoadDefaultOfferWallpaper(true);
					}
				}
				else
				{
					Logger.d(TAG, "Store wallpaper data is empty.");
				}
			}

			// With no adapter yet, the grid is built from the database, which now holds any stored
			// server items; an existing adapter is left to the change callbacks.
			if (this.wallpaperAdapter == null)
			{
				this.loadLocalWallpapers();
			}

			this.showMoreSeeBtn();
			this.mIsFirstLoad = true;
		}
	}


	@Override
	public <T> void onErrorResponse(int requestCode, T result)
	{
		super.onErrorResponse(requestCode, result);

		// Each error callback below falls back to the local database so the tab still fills when
		// the server request fails.
		this.loadLocalWallpapers();
	}

	@Override
	public void onParameterError(int requestCode, String errorMsg)
	{
		super.onParameterError(requestCode, errorMsg);

		this.loadLocalWallpapers();
	}

	@Override
	public void onInvalidSession(int requestCode, String errorMsg)
	{
		super.onInvalidSession(requestCode, errorMsg);

		this.loadLocalWallpapers();
	}

	@Override
	public void onResultError(int resultCode, String errorMsg)
	{
		super.onResultError(resultCode, errorMsg);

		this.loadLocalWallpapers();
	}

	@Override
	public void onServerError(int requestCode, String errorMsg)
	{
		super.onServerError(requestCode, errorMsg);

		this.loadLocalWallpapers();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.empty_btn :
				// The empty-state button retries the server request with the current page.
				requestWallpaperList(0, mPage);
				break;

			case R.id.delete_layout:
				Logger.d(TAG, "[Dialog] delete click~");
				// The random wallpaper entry cannot be deleted while random mode is applied, so a
				// toast replaces the confirmation dialog.
				if ("random".equals(mAppliedWallpaperType) && this.isRandomWallpaper(this.selectedPosition))
				{
					ToastMsgUtils.showCustom(this.getActivity(), R.string.random_wallpaper_delete_try_msg);
				}
				else
				{
					String dialogTag = "delete_wallpaper_for_tab1";
					String text = this.getString(R.string.music_play_delete_dialog_txt);
					int[] btnTxts = {R.string.cancel_txt, R.string.delete_txt};
					// The button labels are passed in order: cancel, then delete.
					this.showDialog(new String[] {text}, btnTxts, dialogTag);
				}
				break;
		}
	}

	@Override
	protected void onAppliedWallpaper()
	{
		super.onAppliedWallpaper();

		mAppliedWallpaperType = AppDataMgr.getInstance().getAppliedWallpaperType();
		mAppliedWallpaperId = AppDataMgr.getInstance().getAppliedWallpaperId();

		if (this.wallpaperAdapter != null)
		{
			this.wallpaperAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onEtcButtonClick(int button, DialogFragment dialog)
	{
		super.onEtcButtonClick(button, dialog);

		String tag = dialog.getTag();

		if ("delete_wallpaper_for_tab1".equals(tag))
		{
			// Button index 1 is handled as the delete choice; other buttons do nothing here.
			if (button == 1)
			{
				if (this.selectedPosition != -1)
				{
					// selectedPosition is already a list index, shifted in onItemLongClick.
					WallpaperDBData item = this.mWallpaperDataList.get(this.selectedPosition);

					// The random guard is checked again here and returns before dismissing the
					// dialog.
					if ("random".equals(mAppliedWallpaperType) && this.isRandomWallpaper(this.selectedPosition))
					{
						ToastMsgUtils.showCustom(this.getActivity(), R.string.random_wallpaper_delete_try_msg);
						return;
					}
					else
					{
						// The image file is removed only when the database row was deleted.
						if (DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().deleteItem(item))
						{
							FileUtils.deleteFile(item.getWallpaperImgPath());
						}
					}
                }

				this.dialogFragment.dismiss();
			}
		}
	}

	@Override
	public void onCompleteInflateCustomDialog(View view, DialogFragment dialogFragment)
	{
		super.onCompleteInflateCustomDialog(view, dialogFragment);

		this.dialogFragment = dialogFragment;
		String tag = dialogFragment.getTag();

		if ("delete_wallpaper_for_tab1".equals(tag))
		{
			LinearLayout deleteLayout = (LinearLayout) view.findViewById(R.id.delete_layout);
			ImageView deleteImg = (ImageView) view.findViewById(R.id.delete_img);
			TextView deleteTxt = (TextView) view.findViewById(R.id.delete_txt);

			deleteLayout.setVisibility(View.VISIBLE);
			view.findViewById(R.id.dm_camera_layout).setVisibility(View.GONE);
			view.findViewById(R.id.dm_gallery_layout).setVisibility(View.GONE);

			// The delete row carries the selected index as its tag and sends clicks to onClick.
			deleteLayout.setTag(this.selectedPosition);
			deleteLayout.setOnClickListener(this);

			deleteImg.setImageResource(R.drawable.emo_photo_dele);
			deleteTxt.setTextColor(Utils.getColor(this.getActivity(), R.color.txt_base_color));

			// With random mode applied and the random entry selected, the delete row stays visible
			// but shows the disabled icon and text color, and the toast appears as the dialog
			// opens.
			if ("random".equals(mAppliedWallpaperType) && this.isRandomWallpaper(this.selectedPosition))
			{
				deleteImg.setImageResource(R.drawable.emo_photo_dele_dis);
				deleteTxt.setTextColor(Utils.getColor(this.getActivity(), R.color.txt_base_disable_color));

				ToastMsgUtils.showCustom(this.getActivity(), R.string.random_wallpaper_delete_try_msg);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The add tile opens the store with argument 0.
		if (wallpaperAdapter.isLast(position))
		{
			// 스토어로 이동!!! 배경화면
			Logger.d(TAG, "Go store!!!");

			LockScreenDecorationActivity activity = (LockScreenDecorationActivity)this.getActivity();
			activity.startStoreActivity(0);
		}
		else if (wallpaperAdapter.isFirstPosition(position))
		{
			Logger.d(TAG, "First item!!!");

			// If the logged-in member has no random-wallpaper items, the empty-state screen opens
			// instead of the random editor.
			if (Utils.isEmpty(DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector().getItems(AppDataMgr.getInstance().getLoginMemberId())))
			{
				((LockScreenDecorationActivity)getActivity()).startWallpaperRandomEmptyActivity();
			}
			else
			{
				((LockScreenDecorationActivity)getActivity()).startWallpaperRandomActivity();
			}
		}
		else
		{

			// Grid positions are one ahead of list indexes because of the random tile.
			WallpaperDBData item = (WallpaperDBData)(parent.getItemAtPosition(position-1));
			startConfirmActivity(item);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		// A long press on the random or add tile opens the store with argument 1 instead of a
		// delete dialog.
		if (wallpaperAdapter.isFirstPosition(position) || wallpaperAdapter.isLast(position))
		{
			// 스토어로 이동!!! 배경화면
			Logger.d(TAG, "Go store!!!");

			LockScreenDecorationActivity activity = (LockScreenDecorationActivity)this.getActivity();
			activity.startStoreActivity(1);

			return true;
		}

		// Converts the grid position to a list index before reading the item and storing
		// selectedPosition.
		position--;

		WallpaperDBData item = (WallpaperDBData)parent.getItemAtPosition(position);

		// The currently applied wallpaper cannot be deleted; a toast is shown and no dialog opens.
		if (this.isAppliedItem(item) == true)
		{
			ToastMsgUtils.showCustom(this.getActivity(), R.string.applied_img_info_txt);
			return true;
		}

		String tag = "delete_wallpaper_for_tab1";
		this.showDeleteDialog(tag);
		this.selectedPosition = position;

		return true;
	}

	@Override
	public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType notifyType, ArrayList<T> items)
	{
		super.onChanged(notifyType, items);

		// Only the first element is inspected: if it is not wallpaper data the loop stops;
		// otherwise the whole batch is filtered to "wallpaper" entries, handled once, and the loop
		// breaks.
		for(BaseData data : items)
		{
			if(data instanceof WallpaperDBData == false)
			{
				break;
			}

			ArrayList<WallpaperDBData> wallpaperDataList = WallpaperUtils.changeToWallpaperDataList(items, "wallpaper");

			if(Utils.isEmpty(wallpaperDataList))
			{
				return;
			}

			if(this.wallpaperAdapter == null)
			{
				this.setAdapter();
			}

			// Add merges and re-sorts the batch; Delete notifies only when something was removed;
			// Update is not handled on this batch path.
			if(notifyType == BaseDBConnector.NotifyType.Add)
			{
				this.mWallpaperDataList.addAll(wallpaperDataList);
				Collections.sort(this.mWallpaperDataList, WallpaperUtils.getWallpaperComparator());

				this.wallpaperAdapter.notifyDataSetChanged();

			}
			else if(notifyType == BaseDBConnector.NotifyType.Delete)
			{
				boolean isRemoved = this.mWallpaperDataList.removeAll(wallpaperDataList);

				if(isRemoved)
				{
					this.wallpaperAdapter.notifyDataSetChanged();
				}
			}

			break;
		}
	}

	@Override
	public void onChangedProcess(BaseDBConnector.NotifyType notifyType, BaseData baseData)
	{
		super.onChangedProcess(notifyType, baseData);

		if(baseData instanceof WallpaperDBData)
		{
			final WallpaperDBData wallpaperDBData = (WallpaperDBData)baseData;

			if("wallpaper".equals(wallpaperDBData.getType()) == true)
			{
				if(this.wallpaperAdapter == null)
				{
					this.setAdapter();
				}

				// Add inserts in sorted order and refreshes the ad and more-see states, since the
				// list count changes.
				if(notifyType == BaseDBConnector.NotifyType.Add)
				{
					if(this.wallpaperAdapter != null)
					{
						wallpaperAdapter.addData(wallpaperDBData, WallpaperUtils.getWallpaperComparator());
						wallpaperAdapter.notifyDataSetChanged();

						showAdAfterCheckListCount();
						showMoreSeeBtn();
					}
				}
				else if(notifyType == BaseDBConnector.NotifyType.Update)
				{
					if(this.wallpaperAdapter != null)
					{
						// An update is applied as remove then add so the changed item is re-sorted
						// into its place.
						this.wallpaperAdapter.removeData(wallpaperDBData);
						this.wallpaperAdapter.addData(wallpaperDBData, WallpaperUtils.getWallpaperComparator());
						this.wallpaperAdapter.notifyDataSetChanged();
					}
				}
				else if(notifyType == BaseDBConnector.NotifyType.Delete)
				{
					if(this.wallpaperAdapter != null)
					{
						this.wallpaperAdapter.removeData(wallpaperDBData);
						this.wallpaperAdapter.notifyDataSetChanged();
					}
				}
			}

		}
	}

	private void showDeleteDialog(String dialogTag)
	{
		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();

		builder.setCustomContentId(R.layout.fragment_dialog_wallpaper_edit);
		builder.showDialog(this.getChildFragmentManager(), dialogTag);
	}

	/**
	 * CLEAR_TOP with SINGLE_TOP reuses an existing confirm activity instead of stacking another;
	 * the extras carry the item, the "wallpaper" type and where_from 1.
	 */
	private void startConfirmActivity(WallpaperDBData item)
	{
		Intent i = new Intent(this.getActivity(), WallpaperConfirmActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("applied_wallpaper_type", "wallpaper");
		i.putExtra("wallpaper", item);
		i.putExtra("where_from", 1);
		i.putExtra("first_ad_type", Constants.ADType.Applovin);
		startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState)
	{
		Logger.d(TAG, "onCreateView()");

		mMainView = inflater.inflate(R.layout.fragment_lockscreen_decoration_tab1_tab1, container, false);

		// initValue must run before initView, because initView may call loadWallpapers, which
		// reads and replaces the list.
		initValue();
		initView();
		initListener();

		return mMainView;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		Logger.d(TAG, "onActivityResult() " + requestCode);
	}

	@Override
	public void onShowPage()
	{
		Logger.d(TAG, "onShowPage() Tab1");
		// Loads only if nothing has been loaded yet; after a load, list changes arrive through the
		// change callbacks.
		if (mIsFirstLoad == false)
		{
			// 데이터 가져와라
			loadWallpapers();
		}
	}

	private void setAdapter()
	{
		// The adapter wraps mWallpaperDataList itself, so it has to be rebuilt whenever that field
		// is reassigned, as loadLocalWallpapers does.
		this.wallpaperAdapter = new WallapperAdapter(getActivity(), R.layout.list_item_wallpaper, mWallpaperDataList);
		mGridView.setAdapter(wallpaperAdapter);
	}

	private void showAdAfterCheckListCount()
	{
		// The ad shows only with more than 14 wallpapers: 15 shows it, 14 does not.
		if (Utils.isEmpty(mWallpaperDataList) == false && mWallpaperDataList.size() > 14)
		{
			showAd();
		}
	}
}
