/*
 * Shows the user's favorite sites as a grid of thumbnails with titles, plus an add tile; tapping
 * the add tile opens the manage screen, and tapping a site opens its URL in a browser.
 * onCreateView finds the views, binds the listeners, installs an adapter over the shared
 * favoriteSites list and starts LoadFavoriteSitesTask. That task clears the list on the main
 * thread, queries the database in the background under the DB lock, and on completion swaps in the
 * loaded list and builds a new adapter. Database notifications arriving in onChanged patch the
 * same list in place and refresh the adapter, while some activity results trigger a full reload.
 */
package com.melralia.goodlock.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.melralia.goodlock.FavoriteSiteManageActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.FavoriteSite;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.util.BitmapUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MiniHomeFavoriteSiteFragment extends BaseMiniHomeFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String logTag = MiniHomeFavoriteSiteFragment.class
			.getSimpleName();

	protected View mMainView;
	private GridView gridView;
	private LinearLayout emptyLayout;
	private ImageButton emptyAddButton;

	private FavoriteGridAdapter gridAdapter;

	/**
	 * Shared by the adapter, onChanged and the load task, which replaces this reference with a
	 * newly loaded list each time it completes.
	 */
	private ArrayList<FavoriteSite> favoriteSites;
	private FavoriteSite lastClickedSite;

	private void bindListeners() {
		gridView.setOnItemClickListener(this);
		emptyAddButton.setOnClickListener(this);
	}

	/**
	 * On Honeycomb and later, execute runs AsyncTasks one at a time, so the thread pool executor
	 * lets this load run alongside other tasks.
	 */
	private void loadFavoriteSites() {
		if (OSVersion.isAfterHoneyComb()) {
			new LoadFavoriteSitesTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			new LoadFavoriteSitesTask().execute(new Void[0]);
		}
	}

	/**
	 * A new adapter is needed because the load task assigns a different list object to
	 * favoriteSites, and the old adapter would still point at the previous list.
	 */
	private void updateAdapter() {
		gridAdapter = new FavoriteGridAdapter(favoriteSites);
		gridView.setAdapter(gridAdapter);
	}

	private void openManageScreen() {
		Intent intent = new Intent(getActivity(),
				FavoriteSiteManageActivity.class);
		// 1040 is one of the request codes that onActivityResult checks before reloading.
		getActivity().startActivityForResult(intent, 1040);
	}

	private void reloadFavoriteSites() {
		loadFavoriteSites();
	}

	private void findViews() {
		gridView = (GridView) mMainView.findViewById(R.id.grid_view);
		emptyLayout = (LinearLayout) mMainView.findViewById(R.id.empty_layout);
		emptyAddButton = (ImageButton) mMainView
				.findViewById(R.id.empty_add_btn);
		// The GridView shows emptyLayout in place of the grid whenever the adapter count is 0,
		// which is the case for a null or empty list.
		gridView.setEmptyView(emptyLayout);

		TextView text1 = (TextView) emptyLayout.findViewById(R.id.empty_txt1);
		text1.setText(getString(R.string.minihome_empty_favorite_site1_txt));
		TextView text2 = (TextView) emptyLayout.findViewById(R.id.empty_txt2);
		text2.setText(getString(R.string.minihome_empty_favorite_site2_txt));
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent data) {
		super.onActivityResult(requestCode, responseCode, data);
		Logger.d(logTag, "onActivityResult() requestCode: " + requestCode
				+ " , resultCode: " + responseCode);

		// Requests 1040 and 1043 reload only on the result code 1000, while request 1041 reloads
		// only on RESULT_OK; any other combination leaves the list unchanged.
		if (requestCode == 1040 || requestCode == 1043) {
			if (responseCode == 1000) {
				reloadFavoriteSites();
			}

		} else if (requestCode == 1041) {
			if (responseCode == Activity.RESULT_OK) {
				reloadFavoriteSites();
			}
		}
	}

	@Override
	public void onChanged(BaseDBConnector.NotifyType notifyType, BaseData data) {
		super.onChanged(notifyType, data);
		int size = 0;
		int afterSize = 0;

		// Notifications about other data types are ignored, and UpdateAll reloads everything
		// instead of patching the list.
		if (!(data instanceof FavoriteSite)) {
			return;
		}

		if (notifyType == BaseDBConnector.NotifyType.UpdateAll) {
			loadFavoriteSites();
			return;
		}

		FavoriteSite favoriteSite = (FavoriteSite) data;
		if (notifyType == BaseDBConnector.NotifyType.Add) {
			size = favoriteSites.size();
			favoriteSites.add(favoriteSite);
			Collections.sort(favoriteSites);
			afterSize = favoriteSites.size();

			// The add tile is appended only when this add fills an empty list. Example: [] plus
			// site A gives size 0 and afterSize 1, so the list becomes [A, add]; a later add to
			// [A, add] gives size 2, so no second tile is added.
			if (size == 0 && afterSize > 0) {
				favoriteSites.add(new FavoriteSite(Constants.ItemType.NewAddType));
			}

		} else if (notifyType == BaseDBConnector.NotifyType.Update) {
			// indexOf depends on FavoriteSite.equals, and the item is replaced at the same index
			// so its grid position is kept.
			int index = favoriteSites.indexOf(favoriteSite);
			if (index != -1) {
				favoriteSites.remove(index);
				favoriteSites.add(index, favoriteSite);
			}

		} else if (notifyType == BaseDBConnector.NotifyType.Delete) {
			int index = favoriteSites.indexOf(favoriteSite);
			if (index != -1) {
				favoriteSites.remove(index);
			}

			// A single remaining entry is treated as the add tile. Example: deleting A from [A,
			// add] leaves [add], which is cleared so the empty view appears.
			if (favoriteSites.size() == 1) { // + icon 만 남았을 때는 empty view?
				favoriteSites.clear();
			}
		}

		// This refresh works because gridAdapter wraps the same list object that was just edited.
		gridAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.empty_add_btn:
			Logger.d(logTag, "empty_add_btn click~");
			openManageScreen();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(logTag, "kht onCreate()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.d(logTag, "kht onCreateView()");

		mMainView = inflater.inflate(R.layout.minihome_favorite_fragment,
				container, false);
		findViews();
		bindListeners();
		// An adapter is installed before loading so that onPreExecute and onChanged always have a
		// gridAdapter. On first creation favoriteSites is still null, so the count is 0 and the
		// empty view shows until the load finishes.
		updateAdapter();
		loadFavoriteSites();

		return mMainView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Logger.d(logTag, "onItemClick() position: " + position);

		try {
			// An exception from the lookup or cast is printed and the click is dropped.
			FavoriteSite item = (FavoriteSite) gridAdapter.getItem(position);
			if (item.getItemType() == Constants.ItemType.NewAddType) {
				openManageScreen();

			} else {
				lastClickedSite = item;
				Utils.startBrowser(getActivity(), item.getUrl());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void registerDBListener() {
		super.registerDBListener();
		// This registration is what routes favorite-site changes to onChanged;
		// unregisterDBListener removes it again.
		DBMgr.getInstance().getFavoriteSiteDBConnector().addListener(this);
	}

	@Override
	protected void unregisterDBListener() {
		super.unregisterDBListener();
		DBMgr.getInstance().getFavoriteSiteDBConnector().removeListener(this);
	}

	/**
	 * Wraps the given list reference directly, so in-place edits to favoriteSites appear after
	 * notifyDataSetChanged.
	 */
	class FavoriteGridAdapter extends BaseAdapter {

		private ArrayList<FavoriteSite> sites;
		private LayoutInflater inflater;
		private DisplayImageOptions displayOptions;

		public FavoriteGridAdapter(ArrayList<FavoriteSite> list) {
			sites = list;
			inflater = LayoutInflater.from(getActivity());
			initDisplayOptions();
		}

		/**
		 * ImageLoader caches in memory and on disk, rounds the corners by the 8dp dimension, and
		 * shows the default thumbnail for an empty URI or a failed load.
		 */
		private void initDisplayOptions() {
			displayOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.displayer(new RoundedBitmapDisplayer(getResources()
							.getDimensionPixelSize(R.dimen.dimen_8dp)))
					.showImageForEmptyUri(R.drawable.minihome_favorites_thu)
					.showImageOnFail(R.drawable.minihome_favorites_thu)
					.build();
		}

		private void loadImage(String thumbnail, final ImageView imageView) {
			// FIT_XY overrides the CENTER scale type that getView sets for every tile.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			if (TextUtils.isEmpty(thumbnail)) {
				imageView.setImageResource(R.drawable.minihome_favorites_thu);
				BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView
						.getDrawable();
				RoundedBitmapDrawable roundedBitmapDrawable = BitmapUtils
						.getRoundedBitmapDrawable(
								getActivity(),
								bitmapDrawable.getBitmap(),
								getResources()
										.getDimensionPixelSize(R.dimen.dimen_8dp));
				if (roundedBitmapDrawable != null) {
					imageView.setImageDrawable(roundedBitmapDrawable);
				}

			} else {
				if (thumbnail.startsWith("@drawable/")) {
					imageView
							.setImageResource(getResources()
									.getIdentifier(
											thumbnail,
											"drawable",
											getActivity()
													.getPackageName()));
					BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView
							.getDrawable();
					RoundedBitmapDrawable roundedBitmapDrawable = BitmapUtils
							.getRoundedBitmapDrawable(
									getActivity(),
									bitmapDrawable.getBitmap(),
									getResources()
											.getDimensionPixelSize(R.dimen.dimen_8dp));
					if (roundedBitmapDrawable != null) {
						imageView.setImageDrawable(roundedBitmapDrawable);
					}
				} else {
					final String uri = Uri.fromFile(new File(thumbnail))
							.toString();
					ImageLoader
							.getInstance()
							.displayImage(uri, imageView, displayOptions,
									new ImageLoadingListener() {

										@Override
										public void onLoadingStarted(
												String imageUri, View view) {
										}

										@Override
										public void onLoadingFailed(
												String imageUri, View view,
												FailReason failReason) {
										}

										@Override
										public void onLoadingCancelled(
												String imageUri, View view) {
										}

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {
											// Only a completed load is re-rounded with
											// BitmapUtils; the other callbacks are empty, so a
											// failed load keeps the fallback image set by
											// showImageOnFail.
											if (loadedImage != null) {
												RoundedBitmapDrawable roundedBitmapDrawable = BitmapUtils
														.getRoundedBitmapDrawable(
																getActivity(),
																loadedImage,
																getResources()
																		.getDimensionPixelSize(R.dimen.dimen_8dp));
												if (roundedBitmapDrawable != null) {
													imageView
															.setImageDrawable(roundedBitmapDrawable);
												}
											}
										}
									});
				}
			}
		}

		@Override
		public int getCount() {
			if (sites != null && sites.size() > 0) {
				return sites.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (sites == null || sites.size() == 0) {
				return null;
			}

			return sites.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			Logger.d(logTag, "getView() " + position);

			// Recycled views carry their ViewHolder in the tag, so each bind must reset
			// visibility, background and image, because the view may last have shown the other
			// tile type.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.minihome_favorite_grid_item, parent, false);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.favorite_img);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.favorite_title_txt);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			FavoriteSite site = sites.get(position);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER);

			// The add tile hides the title and shows the edit drawable as a background. Site tiles
			// clear that background with 0 so it does not stay on a recycled view.
			if (site.getItemType() == Constants.ItemType.NewAddType) {
				holder.titleView.setVisibility(View.INVISIBLE);
				holder.imageView.setImageResource(android.R.color.transparent);
				holder.imageView.setBackgroundResource(R.drawable.minihome_edit);

			} else {
				holder.titleView.setVisibility(View.VISIBLE);
				holder.imageView.setBackgroundResource(0);
				holder.titleView.setText(site.getName());
				loadImage(site.getImagePath(), holder.imageView);
			}

			return convertView;
		}

		public class ViewHolder {
			ImageView imageView;
			TextView titleView;
		}

	}

	/**
	 * Each reload creates a new instance, because an AsyncTask can be executed only once.
	 */
	class LoadFavoriteSitesTask extends AsyncTask<Void, Void, Void> {

		private ArrayList<FavoriteSite> loadedSites;

		protected Void queryFavoriteSites(Void... args) {
			// If the fragment is detached, the query is skipped and loadedSites stays null, so
			// showSites keeps the list cleared in onPreExecute.
			if (getActivity() == null || !MiniHomeFavoriteSiteFragment.this.isAdded()) {
				Logger.e(logTag, "Activity is null~");
				return null;
			}

			// The open and lock here are paired with the unlock and close in finally, so the lock
			// is released even when the query throws.
			DBMgr.getInstance().openDatabase(1);
			DBMgr.getInstance().dbLock();
			try {
				// This builds a new list off the main thread. The grid keeps showing the old
				// adapter's list until showSites stores it in the field and builds a new adapter.
				ArrayList<FavoriteSite> sites = DBMgr.getInstance().getFavoriteSiteList();
				if (sites == null) {
					sites = new ArrayList<FavoriteSite>();
				}
				loadedSites = sites;

				// The add tile is appended only to a non-empty result, so an empty database leaves
				// an empty list and the empty view appears.
				if (sites.size() > 0) {
					sites.add(new FavoriteSite(
							Constants.ItemType.NewAddType));
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBMgr.getInstance().dbUnLock();
				DBMgr.getInstance().closeDatabase();
			}

			return null;
		}

		protected void showSites(Void result) {
			// Called from onPostExecute on the main thread; because it calls super.onPostExecute
			// itself, the override below only delegates.
			super.onPostExecute(result);

			if (getActivity() == null) {
				Logger.e(logTag, "Activity is null~");
				return;
			}

			try {
				// When the query was skipped or failed, favoriteSites keeps the list cleared in
				// onPreExecute, but the adapter is still rebuilt.
				if (loadedSites != null) {
					favoriteSites = loadedSites;
				}
				updateAdapter();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Void... args) {
			return queryFavoriteSites(args);
		}

		@Override
		protected void onPostExecute(Void result) {
			showSites(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before the query and clears the list in place, so the grid
			// showing that list empties at once.
			if (favoriteSites == null) {
				favoriteSites = new ArrayList<FavoriteSite>();
			} else {
				favoriteSites.clear();
				if (gridAdapter != null) {
					gridAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
