/*
 * Shows the user's favorite apps in a grid and keeps that grid in step with the favorites
 * database. FavoriteAppLoader reads the rows on a worker thread and drops apps that are no longer
 * installed. It keeps at most 15 apps, appends a NewAddType "add" tile and then rebuilds the
 * adapter on the main thread. After that, the two onChanged callbacks patch favoriteApps in place
 * and notify the adapter. Tapping the add tile opens an options dialog; its clicks go through
 * onClick to the add, manage, white-list and decoration screens. A RESULT_OK result for request
 * 1000 reloads the list.
 */
package com.melralia.goodlock.fragment.minihome;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melralia.goodlock.ApplicationListActivity;
import com.melralia.goodlock.ApplicationManageActivity;
import com.melralia.goodlock.BaseActivity;
import com.melralia.goodlock.LockScreenSettingActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.AppInfo;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.event.CustomGridViewAdapterV2;
import com.melralia.goodlock.fragment.AlertDialogFragment;
import com.melralia.goodlock.fragment.BaseMiniHomeFragment;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class MiniHomeAppFragment extends BaseMiniHomeFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	private final static String TAG = "MiniHomeAppFragment";

	private View rootView;
	private GridView gridView;
	private LinearLayout emptyLayout;
	private CustomGridViewAdapterV2 adapter;
	private DialogFragment dialogFragment;
	/**
	 * Holds only the most recent loader, so onDestroyView can cancel it.
	 */
	private FavoriteAppLoader loadTask;

	/**
	 * Backing list for the grid; when it is not empty, the NewAddType tile is part of it. The
	 * loader replaces this reference, while onChanged mutates it in place.
	 */
	private ArrayList<AppInfo> favoriteApps = new ArrayList<AppInfo>();

	private String selectedPackage = null;
	private AppInfo selectedApp = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.d(TAG, "kht onCreate()");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.d(TAG, "kht onCreateView()");

		if (getActivity() == null) {
			Logger.d(TAG, "onCreateView activity is null~");
			return null;
		}

		// initView must run before setEmptyTexts and initListener, which read emptyLayout and
		// gridView. The load starts last so that its onPreExecute finds the views ready.
		rootView = inflater.inflate(R.layout.minihome_appplication_fragment, container, false);

		initView();

		setEmptyTexts();
		initListener();
		loadFavoriteApps();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Logger.d(TAG, "onDestroyView()");

		if (loadTask != null) {
			// A cancelled AsyncTask does not run onPostExecute, so the loader never touches views
			// after they are destroyed.
			loadTask.cancel(true);
		}
	}

	private void loadFavoriteApps() {
		loadTask = new FavoriteAppLoader();

		// From Honeycomb on, plain execute() runs tasks one after another, so the thread pool lets
		// this load run alongside other tasks.
		if (OSVersion.isAfterHoneyComb())
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			loadTask.execute();
	}

	private void setupAdapter() {
		// A new adapter is built because onPostExecute swaps in a new list object; onChanged keeps
		// the same object and only needs notifyDataSetChanged.
		adapter = new CustomGridViewAdapterV2(rootView.getContext(), R.layout.quickhub_app_grid_item, favoriteApps);
		gridView.setAdapter(adapter);
	}

	private void initListener() {
		gridView.setOnItemClickListener(this);
		emptyLayout.findViewById(R.id.empty_add_btn_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				startAddApp();
			}
		});
	}

	private void initView() {
		gridView = (GridView) rootView.findViewById(R.id.favorite_app_grid);
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.favorite_app_empty_layout);
		gridView.setEmptyView(emptyLayout);

	}

	class FavoriteAppLoader extends AsyncTask<Void, Void, ArrayList<AppInfo>> {

		// Built on the worker thread and handed to favoriteApps only in onPostExecute
		private ArrayList<AppInfo> loadedApps;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Uses whatever favoriteApps holds before the load, so the first load shows the empty
			// layout until results arrive.
			updateEmptyState();

		}

		@Override
		protected ArrayList<AppInfo> doInBackground(Void... params) {

			if (getActivity() == null) {

				Logger.e(TAG, "kht getActivity is null~~");
				// Returning null leaves loadedApps unset, so onPostExecute keeps the existing
				// favoriteApps.
				return null;
			}

			// Apps that are no longer installed; removed afterwards in onPostExecute
			ArrayList<AppInfo> deleteAppInfos = new ArrayList<AppInfo>();
			SQLiteDatabase db = null;

			try {

				db = DBMgr.getInstance().openDatabase(BaseDBConnector.READ_MODE);

				// The list is built separately off the main thread. favoriteApps and the grid only
				// see it once onPostExecute runs.
				loadedApps = DBMgr.getInstance().getFavoriteApps(db);

				Logger.d(TAG, "kht favorite app size: " + loadedApps.size());

				// Counts only apps whose activity resolved; unresolved or failing entries are not
				// counted toward the cap.
				int cnt = 0;

				Iterator<AppInfo> it = loadedApps.iterator();

				while (it.hasNext()) {

					AppInfo info = it.next();

					try {
						ActivityInfo ai = getActivity()
								.getPackageManager()
								.getActivityInfo(new ComponentName(info.mAppPackge, info.mClassName), 0);

						info.mAppName = ai.loadLabel(getActivity().getPackageManager());
						info.mAppPackge = info.mAppPackge;

						cnt++;

						// Only the first 15 favorites are kept; the rest are deleted
						if (cnt > 15) {
							DBMgr.getInstance().deleteFavoriteApp(db, info.getId());
							it.remove();
							continue;
						}

					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();

						// One hard-coded package is kept in the list even when it cannot be
						// resolved, and its name is not loaded.
						if (Utils.getString(info.mAppPackge).equals("com.hero.heyup") == true)
							continue;

						// Removed from the grid here; removal from storage happens later through
						// startDeleteApp in onPostExecute.
						deleteAppInfos.add(info);
						it.remove();

					} catch (Exception e) {
						// Any other failure leaves the entry in the list, uncounted, without a
						// loaded label.
						e.printStackTrace();
					}

				}

				// The add tile is appended only when at least one app survived, so an empty result
				// shows the empty layout instead.
				if (loadedApps.size() > 0) {

					AppInfo addInfo = new AppInfo(Constants.ItemType.NewAddType);

					loadedApps.add(addInfo);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every path out of the try, including exceptions from the query, so the
				// database is always unlocked and closed.
				DBMgr.getInstance().dbUnLock();
				DBMgr.getInstance().closeDatabase();
			}

			// The return value is only the list of uninstalled apps; the grid contents travel
			// through loadedApps.
			return deleteAppInfos;
		}

		@Override
		protected void onPostExecute(ArrayList<AppInfo> deleteAppInfos) {
			super.onPostExecute(deleteAppInfos);
			if (loadedApps != null) {
				favoriteApps = loadedApps;
			}
			setupAdapter();
			updateEmptyState();

			if (Utils.isEmpty(deleteAppInfos) == false) {
				// Receives the unresolved apps gathered in doInBackground so they can be deleted
				// from storage.
				LockScreenUtil.startDeleteApp(getActivity(), deleteAppInfos);
			}

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		try {
			AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);

			// The add tile opens the options dialog; any other tile launches its app by package
			// and class name.
			if (appInfo != null && appInfo.getItemType() == Constants.ItemType.NewAddType) {
				showTaggedDialog("minihome_app_more");

			} else {

				selectedPackage = appInfo.mAppPackge;
				selectedApp = appInfo;

				if (selectedPackage != null && selectedPackage.isEmpty() == false)
					Utils.startApp(getActivity(), appInfo.mAppPackge, appInfo.mClassName);
				else {
					Logger.e(TAG, "Selected app info or packageName error");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void showTaggedDialog(String tag) {
		// The three lock-screen tags show a two-button message (settings, close) that
		// onEtcButtonClick handles. Any other tag shows the custom options layout, whose clicks
		// are wired in onCompleteInflateCustomDialog.
		if ("good_lock_off".equals(tag)) {
			((BaseActivity) getActivity()).showDialog(new String[] { getString(R.string.first_good_lock_on_msg) },
					new int[] { R.string.go_setting_page_txt, R.string.close_txt }, tag);
		} else if ("good_lock_normal_type".equals(tag)) {
			((BaseActivity) getActivity())
					.showDialog(new String[] { getString(R.string.white_app_when_normal_type_msg) },
							new int[] { R.string.go_setting_page_txt, R.string.close_txt }, tag);
		} else if ("good_lock_not_lock_setting".equals(tag)) {
			((BaseActivity) getActivity())
					.showDialog(
							new String[] { getString(R.string.first_good_lock_launcher_type_for_white_app_msg) },
							new int[] { R.string.go_setting_page_txt, R.string.close_txt }, tag);
		} else {
			AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
			builder.setCustomContentId(R.layout.minihome_app_more_dialog);
			builder.showDialog(getChildFragmentManager(), tag);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Logger.d(TAG, "requestCode: " + requestCode + " , resultCode: " + resultCode);

		// Only request 1000 is handled here. startManageMiniHome also uses 1000, but it starts
		// from the activity, so that result goes to the activity rather than this fragment.
		// Request 1061 is not handled.
		if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {

			loadFavoriteApps();
		}
	}

	@Override
	public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType type, long id, final ArrayList<T> adds,
			ArrayList<T> deletes) {

		// An id of -1 marks a batch change. Only the first added item is checked to confirm the
		// batch concerns apps.
		if (id == -1) {

			Iterator<T> it = adds.iterator();
			if (it.hasNext() == true) {
				T item = it.next();
				if (item instanceof AppInfo == false)
					return;
			}

			int oldSize = favoriteApps.size();

			favoriteApps.addAll((ArrayList) adds);
			favoriteApps.removeAll(deletes);
			Collections.sort(favoriteApps);

			int newSize = favoriteApps.size();

			// Going from empty to non-empty appends the add tile after sorting. A non-empty list
			// shrinking to one item means only the add tile remains, so it is cleared.
			if (oldSize == 0 && newSize > 0) {
				AppInfo addInfo = new AppInfo(Constants.ItemType.NewAddType);
				favoriteApps.add(addInfo);
			} else if (oldSize > 0 && newSize == 1) {
				// Only the "add" item is left
				favoriteApps.clear();
			}

		}

		adapter.notifyDataSetChanged();

	}

	@Override
	public void onChanged(BaseDBConnector.NotifyType type, BaseData data) {

		if (data instanceof AppInfo) {

			// A full update cannot be patched in place, so the whole list is reloaded.
			if (type == BaseDBConnector.NotifyType.UpdateAll) {
				loadFavoriteApps();
				return;
			}

			AppInfo appInfo = (AppInfo) data;

			if (type == BaseDBConnector.NotifyType.Add) {

				int oldSize = favoriteApps.size();

				// A copy is stored, so the notifier's object is not shared with the grid.
				favoriteApps.add(AppInfo.copy(appInfo));
				Collections.sort(favoriteApps);

				int newSize = favoriteApps.size();

				if (oldSize == 0 && newSize > 0) {
					AppInfo addInfo = new AppInfo(Constants.ItemType.NewAddType);
					favoriteApps.add(addInfo);
				}

			} else if (type == BaseDBConnector.NotifyType.Update) {

				// An update replaces the entry at its current index without re-sorting.
				int findPos = favoriteApps.indexOf(appInfo);

				if (findPos != -1) {
					favoriteApps.remove(findPos);
					favoriteApps.add(findPos, appInfo);
				}

			} else if (type == BaseDBConnector.NotifyType.Delete) {

				int findPos = favoriteApps.indexOf(appInfo);

				if (findPos != -1)
					favoriteApps.remove(findPos);

				// After a delete, a single remaining item can only be the add tile. Clearing it
				// lets the grid's empty view show.
				if (favoriteApps.size() == 1) {
					favoriteApps.clear();
				}

			}

			// Data that is not an AppInfo is ignored without refreshing the adapter.
			adapter.notifyDataSetChanged();

		}

	}

	private void startAddApp() {
		Intent intent = new Intent(getActivity(), ApplicationListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("screen_type", ApplicationListActivity.ScreenType.AppList);
		intent.putExtra("title_txt", R.string.add_txt);
		// Uses the fragment's startActivityForResult, so the result for request 1000 reaches
		// onActivityResult here.
		startActivityForResult(intent, 1000);
	}

	private void startWhiteListApp() {
		Intent intent = new Intent(getActivity(), ApplicationListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("screen_type", ApplicationListActivity.ScreenType.WhiteList);
		intent.putExtra("title_txt", R.string.white_app_list_txt);
		intent.putExtra("header_txt", R.string.white_app_list_header_txt);
		intent.putExtra("is_not_need_all_lock_view", true);
		startActivityForResult(intent, 1061);
	}

	private void startManageMiniHome() {
		Intent intent = new Intent(getActivity(), ApplicationManageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		getActivity().startActivityForResult(intent, 1000);
	}

	private void startDecorationTab(int index) {
		Intent intent = new Intent(getActivity(), LockScreenDecorationActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("tab_index_for_decore", index);
		startActivity(intent);
	}

	private void startLockScreenSetting() {
		Intent intent = new Intent(getActivity(), LockScreenSettingActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	private void updateEmptyState() {
		// Sets visibility directly, because the loader calls this around adapter rebuilds.
		if (favoriteApps == null || favoriteApps.size() == 0) {
			gridView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			gridView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
	}

	private void setEmptyTexts() {
		TextView emptyTxt1 = (TextView) emptyLayout.findViewById(R.id.empty_txt1);
		TextView emptyTxt2 = (TextView) emptyLayout.findViewById(R.id.empty_txt2);
		TextView emptyTxt3 = (TextView) emptyLayout.findViewById(R.id.empty_txt3);
		TextView emptyBottomTxt = (TextView) emptyLayout.findViewById(R.id.empty_bottom_btn_txt);

		emptyTxt1.setText(getString(R.string.minihome_empty_app_1_txt));
		emptyTxt2.setText(getString(R.string.minihome_empty_app_2_txt));
		emptyTxt3.setText(getString(R.string.minihome_empty_app_3_txt));
		emptyBottomTxt.setText(getString(R.string.minihome_app_empty_btn_txt));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.add_app_layout :
				// dialogFragment was set in onCompleteInflateCustomDialog, since these views live
				// only in that dialog.
				dialogFragment.dismiss();

				// Sixteen items means 15 apps plus the add tile, the cap the loader enforces. In
				// that case the max dialog offers close or delete instead of the add screen.
				if (Utils.isEmpty(favoriteApps) == false && favoriteApps.size() >= 16) {
					((BaseActivity) getActivity()).showDialog(new String[] {
							getString(R.string.minihome_contact_max_dialog_txt1),
							getString(R.string.minihome_contact_max_dialog_txt2) }, new int[] { R.string.close_txt,
							R.string.do_delete_txt }, "minihome_app_max");
					return;
				}
				startAddApp();
				break;
			case R.id.delete_and_change_order_layout :
				startManageMiniHome();
				dialogFragment.dismiss();
				break;
			case R.id.dm_white_app_list_layout : {

				// Checks in order: lock screen off, then normal lock type, then all-lock off. Each
				// case shows its own message, and only when all three pass does the white list
				// open.
				if (LockScreenUtil.getInstance().isEnableLockScreen() == false) {
					showTaggedDialog("good_lock_off");
				} else if (LockScreenUtil.getInstance().isEnableLockScreen() == true
						&& Constants.LockScreenState.NormalType == LockScreenUtil.getInstance().getLockScreenType(
								getActivity())) {
					showTaggedDialog("good_lock_normal_type");
				} else if (!LockScreenUtil.getInstance().isEnableAllLock()) {
					showTaggedDialog("good_lock_not_lock_setting");
				} else {
					startWhiteListApp();
				}
				dialogFragment.dismiss();
				break;
			}
			case R.id.manage_minihome_layout :
				// Opens the decoration screen on tab index 2.
				startDecorationTab(2);
				dialogFragment.dismiss();
				break;
			default :
				break;
		}

	}

	@Override
	public void onCompleteInflateCustomDialog(View customView, DialogFragment dialog) {
		super.onCompleteInflateCustomDialog(customView, dialog);

		dialogFragment = dialog;

		// Listeners are attached only for the options layout; other dialogs still update
		// dialogFragment.
		if ("minihome_app_more".equals(dialog.getTag())) {
			customView.findViewById(R.id.add_app_layout).setOnClickListener(this);
			customView.findViewById(R.id.delete_and_change_order_layout).setOnClickListener(this);
			customView.findViewById(R.id.dm_white_app_list_layout).setOnClickListener(this);
			customView.findViewById(R.id.manage_minihome_layout).setOnClickListener(this);
		}

	}

	@Override
	public void onEtcButtonClick(int position, DialogFragment dialog) {
		super.onEtcButtonClick(position, dialog);

		String tag = dialog.getTag();

		if ("minihome_app_max".equals(tag)) {
			// Button 1 of the max dialog is delete, which opens the manage screen; either button
			// dismisses the dialog.
			if (position == 1) {
				startManageMiniHome();
			}
			dialog.dismiss();
		} else if ("good_lock_off".equals(tag)
				|| "good_lock_normal_type".equals(tag)
				|| "good_lock_not_lock_setting".equals(tag)) {
			// Button 0 of each lock-screen dialog is the settings button.
			if (position == 0) {
				startLockScreenSetting();
			}
		}

	}

	@Override
	protected void registerDBListener() {
		super.registerDBListener();
		// Subscribes this fragment to favorite-app changes, which arrive through the onChanged
		// methods. unregisterDBListener must remove it to end those callbacks.
		DBMgr.getInstance().getDBConnector().getFavoriteAppDBConnector().addListener(this);
	}

	@Override
	protected void unregisterDBListener() {
		super.unregisterDBListener();
		DBMgr.getInstance().getDBConnector().getFavoriteAppDBConnector().removeListener(this);
	}
}
