/*
 * Shows the user's favorite apps in a grid, loading them from the database on a background task
 * and keeping the list in step with later database change notifications. onCreateView inflates the
 * layout, wires the click listeners and starts the first load, and the loaded list becomes the
 * adapter's backing list. An extra NewAddType entry is added whenever at least one app is present.
 * Tapping that entry, or the add button shown when the list is empty, opens the app manager with
 * request code 1000, and an OK result from it triggers a full reload.
 */
package com.melralia.goodlock.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melralia.goodlock.ApplicationManageActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.AppInfo;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.event.CustomGridViewAdapterV2;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class MiniHomeAppFragment extends BaseMiniHomeFragment implements AdapterView.OnItemClickListener {

	private static final String TAG = "MiniHomeAppFragment";
	
	private View rootView;
	private GridView appGridView;
	private LinearLayout emptyLayout;
	private ImageButton emptyAddButton;
	/**
	 * Backing list for the grid adapter; when non-empty it also holds the NewAddType entry, which
	 * is why the delete paths treat a size of one as no real apps left.
	 */
	private ArrayList<AppInfo> favoriteApps = new ArrayList<AppInfo>();
	private CustomGridViewAdapterV2 adapter;
	private String selectedPackage = null;
	private AppInfo selectedInfo = null;
	
	private void bindListeners() {
		appGridView.setOnItemClickListener(this);
		emptyAddButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAppManager();
			}
		});
	}

	private void openAppManager() {
		Intent appIntent = new Intent(getActivity(), ApplicationManageActivity.class);
		getActivity().startActivityForResult(appIntent, 1000);
	}
	
	private void updateEmptyView() {
		if (favoriteApps == null || favoriteApps.size() == 0) {
			appGridView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			appGridView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
	}
	
	private class LoadFavoritesTask extends AsyncTask<Void, Void, Void> {
		
		/**
		 * Runs on the worker thread and holds the database lock for the whole read-and-prune pass;
		 * the finally block unlocks and closes the database even if the read throws.
		 */
		protected Void loadFavorites(Void... params) {
			// When the fragment is detached nothing is loaded, yet onPostExecute still rebuilds
			// the adapter from the current list.
			if(getActivity() == null) {
				Logger.e(TAG, "kht getActivity is null~~");
				return null;
			}
			
			DBMgr.getInstance().openDatabase(1);
			DBMgr.getInstance().dbLock();
			try {
				favoriteApps = DBMgr.getInstance().getFavoriteApps();
				Logger.d(TAG, "kht favorite app size: " + favoriteApps.size());
				int index = 0;
				for (Iterator<AppInfo> iter = favoriteApps.iterator(); iter.hasNext();) {
					AppInfo item = iter.next();
					try {
						PackageManager pm = getActivity().getPackageManager();
						ActivityInfo aInfo = pm.getActivityInfo(new ComponentName(item.mAppPackge, item.mClassName), 0);
						item.mAppName = aInfo.loadLabel(getActivity().getPackageManager());
						item.mAppPackge = item.mAppPackge;
						// Only favorites whose activity resolves are counted, so with 20
						// resolvable entries the 16th to the 20th are deleted from the database
						// and the list. Entries that fail to resolve do not use up a slot.
						index ++;
						// Only the first 15 favorites are kept
						if (index > 15) {
							DBMgr.getInstance().deleteFavoriteApp(item.getId());
							iter.remove();
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						String pkgName = Utils.getString(item.mAppPackge);
						if(pkgName.equals("com.hero.heyup")) {
							// This package stays in the list even when it can't be resolved
						} else {
							// A favorite whose activity no longer exists is dropped from both the
							// favorites and the white list in the database, and from the list in
							// memory.
							DBMgr.getInstance().deleteFavoriteApp(item.getId());
							DBMgr.getInstance().deleteWhiteApp(item.getAppPackge());
							iter.remove();
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				// The add entry goes in only when real apps remain, so an empty result leaves the
				// list empty and the empty layout shows.
				if(favoriteApps.size() > 0) {
					favoriteApps.add(new AppInfo(Constants.ItemType.NewAddType));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				DBMgr.getInstance().dbUnLock();
				DBMgr.getInstance().closeDatabase();
			}
			return null;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			return loadFavorites(params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This reflects the list before loading; showResult checks again once the new list is
			// in place.
			updateEmptyView();
		}

		@Override
		protected void onPostExecute(Void ret) {
			showResult(ret);
		}
		
		protected void showResult(Void ret) {
			super.onPostExecute(ret);
			setupAdapter();
			updateEmptyView();
		}
	};
	
	private void loadFavoriteApps() {
		if (OSVersion.isAfterHoneyComb()) {
			// From Honeycomb on, execute() runs tasks one at a time on a shared serial executor,
			// so the thread pool executor lets this load run alongside other tasks.
			new LoadFavoritesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new LoadFavoritesTask().execute();
		}
	}
	
	private void setupAdapter() {
		adapter = new CustomGridViewAdapterV2(rootView.getContext(),
				R.layout.quickhub_app_grid_item, favoriteApps);
		appGridView.setAdapter(adapter);
	}
	
	private void findViews() {
		appGridView = (GridView) rootView.findViewById(R.id.favorite_app_grid);
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.favorite_app_empty_layout);
		emptyAddButton = (ImageButton) emptyLayout.findViewById(R.id.empty_add_btn);
		
		appGridView.setEmptyView(emptyLayout);
		
		TextView emptyTxt1 = (TextView) emptyLayout.findViewById(R.id.empty_txt1);
		emptyTxt1.setText(getString(R.string.minihome_empty_app1_txt));
		
		TextView emptyTxt2 = (TextView) emptyLayout.findViewById(R.id.empty_txt2);
		emptyTxt2.setText(getString(R.string.minihome_empty_app2_txt));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d(TAG, "requestCode: " + requestCode + " , resultCode: " + resultCode);
		// Request code 1000 matches the one used in openAppManager, and an OK result means the
		// favorites may have changed.
		if(requestCode == 1000 && resultCode == Activity.RESULT_OK) {
			loadFavoriteApps();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(TAG, "kht onCreate()");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.d(TAG, "kht onCreateView()");
		if (getActivity() == null) {
			Logger.d(TAG, "onCreateView activity is null~");
			return null;
		}

		rootView = inflater.inflate(R.layout.minihome_appplication_fragment, container, false);
		findViews();
		bindListeners();
		loadFavoriteApps();
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
		try {
			AppInfo info = (AppInfo) adapterView.getItemAtPosition(pos);
			// The add entry has no app to launch, so tapping it opens the manager instead.
			if (info != null && info.getItemType() == Constants.ItemType.NewAddType) {
				openAppManager();
				return;
			}

			selectedPackage = info.mAppPackge;
			selectedInfo = info;
			
			if(selectedPackage == null || selectedPackage.isEmpty()) {
				Logger.e(TAG, "Selected app info or packageName error");
				return;
			} else {
				Utils.startApp(getActivity(), info.mAppPackge, info.mClassName);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType type, long rowId, ArrayList<T> addItems,
			ArrayList<T> removeItems) {
		// A row id of -1 marks a batch change; the adapter is notified afterwards in either case.
		if (rowId == -1L) {
			// A batch whose first added item is not an AppInfo belongs to another data type and is
			// ignored.
			if (!addItems.isEmpty() && !(addItems.get(0) instanceof AppInfo)) {
				return;
			}

			int appInfoItemCount = favoriteApps.size();

			@SuppressWarnings("unchecked")
			ArrayList<AppInfo> addAppInfoItems = (ArrayList<AppInfo>) addItems;
			@SuppressWarnings("unchecked")
			ArrayList<AppInfo> removeAppInfoItems = (ArrayList<AppInfo>) removeItems;

			favoriteApps.addAll(addAppInfoItems);
			favoriteApps.removeAll(removeAppInfoItems);

			Collections.sort(favoriteApps);

			int changedAppInfoItemCount = favoriteApps.size();
			// Keeps the add entry in step with the real apps. For example, going from 0 to 2
			// entries appends it, giving 3. Going from 3 entries (two apps plus the add entry)
			// down to 1 after both apps are removed clears the list, so the empty layout shows.
			if (appInfoItemCount == 0 && changedAppInfoItemCount > 0) {
				favoriteApps.add(new AppInfo(Constants.ItemType.NewAddType));
			} else if (appInfoItemCount > 0 && changedAppInfoItemCount == 1) {
				favoriteApps.clear();
			}
		}

		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onChanged(BaseDBConnector.NotifyType type, BaseData item) {
		if (item instanceof AppInfo) {
			if (type == BaseDBConnector.NotifyType.UpdateAll) {
				loadFavoriteApps();
				return;
			}

			AppInfo appInfo = (AppInfo) item;
			int index = -1;

			if (type == BaseDBConnector.NotifyType.Add) {
				int appInfoCount = favoriteApps.size();
				favoriteApps.add(AppInfo.copy(appInfo));
				Collections.sort(favoriteApps);

				// As in the batch path, the first app added brings the add entry with it, appended
				// after sorting.
				if (appInfoCount == 0 && favoriteApps.size() > 0) {
					favoriteApps.add(new AppInfo(Constants.ItemType.NewAddType));
				}
			} else if (type == BaseDBConnector.NotifyType.Update) {
				// Finding the entry depends on AppInfo.equals. The new object takes the old one's
				// position, so the list is not re-sorted.
				index = favoriteApps.indexOf(appInfo);
				if (index != -1) {
					favoriteApps.remove(index);
					favoriteApps.add(index, appInfo);
				}
			} else if (type == BaseDBConnector.NotifyType.Delete) {
				index = favoriteApps.indexOf(appInfo);
				if (index != -1) {
					favoriteApps.remove(index);
				}
				// A single remaining entry is taken to be the add entry alone, so it is dropped to
				// leave the list empty.
				if (favoriteApps.size() == 1) {
					favoriteApps.clear();
				}
			}

			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void registerDBListener() {
		super.registerDBListener();
		// This subscribes the fragment to favorite-app changes, which arrive in the two onChanged
		// callbacks; unregisterDBListener removes the same listener.
		DBMgr.getInstance().getDBConnector().getFavoriteAppDBConnector().addListener(this);
	}

	@Override
	protected void unregisterDBListener() {
		super.unregisterDBListener();
		DBMgr.getInstance().getDBConnector().getFavoriteAppDBConnector().removeListener(this);
	}
}
