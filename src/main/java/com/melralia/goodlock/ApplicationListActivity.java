/*
 * Shows the device's launcher apps in a list and, depending on a ScreenType read from the
 * launching intent, either hands one chosen app back to the caller or lets the user tick a set of
 * apps to save. onCreate reads the intent and builds the views. It then either starts
 * AppListLoadTask right away or first shows AllLockView, whose success callback starts the load.
 * The task fills appList on a worker thread from PackageManager and, in some modes, from the
 * stored favorite or white-app rows; onPostExecute then binds AppInfoListAdapter to that same
 * list. Row clicks record pending changes in addedApps and removedApps, and the right title button
 * writes both to the database in one call, while database callbacks and lifecycle forwarding keep
 * the list and the ad views in step.
 */
package com.melralia.goodlock;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melralia.goodlock.adpater.BaseAdAdapter;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.AppInfo;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.db.BaseDBConnector.NotifyType;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.GoodLockScreenFragment;
import com.melralia.goodlock.fragment.minihome.MiniHomeSettingFragment;
import com.melralia.goodlock.receiver.ShutdownConfigAdminReceiver;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.GLUtils;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.AllLockView;
import com.melralia.goodlock.view.AllLockView.OnAllLockResultListener;
import com.melralia.goodlock.view.AllLockView.ViewMode;
import com.melralia.goodlock.view.ListAdHeader;
import com.melralia.goodlock.view.ListBannerView;
import com.melralia.goodlock.view.ListFooterTerm;
import com.melralia.goodlock.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 즐겨찾기 앱 리스트
 *
 */
public class ApplicationListActivity extends BaseActivity implements OnClickListener, OnItemClickListener, OnScrollListener {
	private static final String LOG_TAG = "ApplicationListActivity";

	/**
	 * AppList and WhiteList are checkbox selections saved with the right button, and only AppList
	 * enforces the 15-item cap. AppListForKnock and QuickMunu return a single chosen app through
	 * setResult and finish at once.
	 */
	public static enum ScreenType {
		AppList,
		AppListForKnock,
		WhiteList,
		QuickMunu
	}

	/**
	 * initValue overwrites this default from the "screen_type" extra. If the extra is absent the
	 * field becomes null, and every equality check against a mode below is then false.
	 */
	private ScreenType screenType = ScreenType.AppList; // intent에서 받아옴
	private boolean isFromLockscreen = false; // intent에서 받아옴

	private LinearLayout backLayout;
	private TextView titleText;
	private TextView headerText;
	private TextView selectedCountText;
	private TextView rightButtonText;
	private View headerView;

	private ListAdHeader headerAd;
	private ListFooterTerm footerTerm;
	private AllLockView allLockView;
	private ListView listView;
	/**
	 * The adapter holds this same list object, not a copy. Any change to it must be followed by
	 * notifyDataSetChanged on the main thread before the ListView next reads it.
	 */
	private LinkedList<AppInfo> appList = new LinkedList<AppInfo>(); //실제 앱 리스트
	private ArrayList<AppInfo> appListCopy = new ArrayList<AppInfo>(); //앱 리스트 (카피)
	/**
	 * These are the rows already stored for the current mode: favorites in AppList mode and
	 * white-app rows in WhiteList mode. Their size is the base for the selected count, and
	 * loadInstalledApps uses them to mark installed apps as already added.
	 */
	private ArrayList<AppInfo> favoriteApps = new ArrayList<AppInfo>(); //즐겨찾기에 등록된 앱 리스트
	/**
	 * addedApps and removedApps together hold the pending difference from favoriteApps that the
	 * right button commits. Ticking and then unticking the same row leaves both lists as they
	 * were.
	 */
	private ArrayList<AppInfo> addedApps = new ArrayList<AppInfo>(); //즐겨찾기에 추가될 앱 리스트
	private ArrayList<AppInfo> removedApps = new ArrayList<AppInfo>(); //즐겨찾기에 제거될 앱 리스트
	private ArrayList<AppInfo> unusedApps = new ArrayList<AppInfo>();
	private PackageManager packageManager;
	private AppInfoListAdapter adapter = null;
	private AppListLoadTask loadTask;
    private LoadingDialog loadingDialog;

    /**
     * Holds the app whose icon was last tapped, set even when its package name turns out to be
     * empty.
     */
    private AppInfo currentInfo;

    /**
     * These three flags are the inputs to GLUtils.getFooterHeight. They are set by the load
     * result, the ad checks and the footer's first-ad callback.
     */
    protected boolean mIsMore = false;
    protected boolean mIsEnableAd = false;
    protected boolean mIsCompleteFirstLoadAd = false;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so that screenType and isFromLockscreen already hold the
		// intent values when the base class and initView run.
		initValue();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.application_list_activity);

		packageManager = getPackageManager();

		initView();
		initListener();

		// Lets a caller skip the lock step even when all-lock is enabled.
		boolean isNotNeedAllLockView = getIntent().getBooleanExtra("is_not_need_all_lock_view", false);

		// Only WhiteList mode with all-lock enabled shows AllLockView first. Loading is then
		// deferred until OnAllLockResultListener.onSuccess hides the view and calls startLoading.
		if (screenType == ScreenType.WhiteList && LockScreenUtil.getInstance().isEnableAllLock() && !isNotNeedAllLockView) {

            //화이트 앱 리스트일때는 올락뷰 먼저 보여준다
            setAllLockVisible(true);
        } else {

			startLoading();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Logger.d(LOG_TAG, "onActivityResult() requestCode: " + requestCode + ", resultCode: " + resultCode);

		// 1502 is the request code used when the knock list asks the user to activate
		// ShutdownConfigAdminReceiver as a device admin. On success the activity returns this
		// package and that receiver class, just as a direct row tap does when the admin is already
		// active. A cancelled request leaves the list open.
		if(requestCode == 1502 && resultCode == RESULT_OK) {

			Intent i = new Intent();
			i.putExtra("package_name", getPackageName() );
			i.putExtra("class_name", ShutdownConfigAdminReceiver.class.getCanonicalName());

            setResult(RESULT_OK, i);
            finish();
		}
	}

	/**
	 * Each call creates a new task, and the field keeps only the latest one, which is the one
	 * onDestroy cancels. From Honeycomb on, executeOnExecutor with THREAD_POOL_EXECUTOR runs the
	 * load in parallel instead of queuing it behind other AsyncTasks on the default serial
	 * executor.
	 */
	private void startLoading() {
		loadTask = new AppListLoadTask();

		if(OSVersion.isAfterHoneyComb()) {
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			loadTask.execute();
		}
	}

	/**
	 * Maps the unlock mode to the "event_type" value. Any mode other than pattern, voice or PIN
	 * still logs "lockscreen_release", with an empty bundle.
	 */
	private void logLockReleaseEvent(final AllLockView.ViewMode viewMode) {
		FirebaseAnalytics firebaseAnalytics = GoodLockApplication.getFirebaseAnalytics();
		Bundle bundle = new Bundle();
		
		if(viewMode == AllLockView.ViewMode.PATTERN)
		{
			bundle.putString("event_type", "pattern");
		}
		else if(viewMode == AllLockView.ViewMode.VOICE)
		{
			bundle.putString("event_type", "voice");
		}
		else if(viewMode == AllLockView.ViewMode.PIN)
		{
			bundle.putString("event_type", "pin");
		}
		
		firebaseAnalytics.logEvent("lockscreen_release", bundle); //이벤트 로깅
	}

	@Override
	protected void initView() {
		super.initView();

		backLayout = (LinearLayout)findViewById(R.id.back_layout);
		titleText = (TextView)findViewById(R.id.title_txt);
		headerText = (TextView)findViewById(R.id.header_txt);
		selectedCountText = (TextView)findViewById(R.id.selected_count_txt);
		rightButtonText = (TextView)findViewById(R.id.right_btn_txt);
		listView = (ListView)findViewById(R.id.app_info_list);

		// The footer is added before the adapter is set; it is only bound later in onPostExecute.
		listView.addFooterView(createFooterView());
		allLockView = (AllLockView)findViewById(R.id.all_lock_view);

        allLockView.updateColorType(Constants.ColorType.Black);
        allLockView.updateLockUi();
        allLockView.showLogo();
		// The OK button stays disabled until onChangedSelectedCount sees at least one pending add
		// or remove.
		setRightOkBtnEnable(false);

		applyTitle();
		updateSelectedCountText();


		boolean bUsedWhiteHeaderText = false;

		// Single-choice modes return as soon as a row is tapped, so they have no confirm button.
		if (screenType == ScreenType.AppListForKnock || screenType == ScreenType.QuickMunu) {

			setRightButtonVisible(false);

		} else if (screenType == ScreenType.WhiteList) {

			// WhiteList starts with the button hidden, and updateListVisibility shows it only once
			// the list has rows.
			setRightButtonVisible(false);

			ImageButton emptyAddBtn = (ImageButton)findViewById(R.id.empty_add_btn);
			TextView emptyText1 = (TextView)findViewById(R.id.empty_txt1);
			TextView emptyText2 = (TextView)findViewById(R.id.empty_txt2);

			emptyAddBtn.setBackgroundResource(R.drawable.minihome_favorites_add_2);
			emptyText1.setText(R.string.not_exist_regstered_app_empty_txt1);
			emptyText2.setText(R.string.not_exist_regstered_app_empty_txt2);

			emptyText1.setTextColor(Utils.getColor(this, R.color.black));
			emptyText2.setTextColor(Utils.getColor(this, R.color.setting_description_txt_color));

			// The dismissible white-list header replaces the ad header until the user has pressed
			// its do-not-show button. In that case headerAd stays null, which is why the scroll
			// and lifecycle forwarding check it for null.
			bUsedWhiteHeaderText = !AppDataMgr.getInstance().isShownWhiteAppListHeader();
		}


		if(bUsedWhiteHeaderText) {

		    listView.addHeaderView(createWhiteHeaderView());
		} else {

		    listView.addHeaderView(createHeaderAdView());
		}
    }

	private View createWhiteHeaderView(){

		// The inflated header is kept in a field so that the do_not_show_btn handler can later
		// hide its content layout.
		headerView = LayoutInflater.from(this).inflate(R.layout.list_header_white_app_list, null);

		Button closeBtn = (Button)headerView.findViewById(R.id.do_not_show_btn);
		closeBtn.setOnClickListener(this);

		return headerView;
	}

	private View createHeaderAdView() {

		headerAd = new ListAdHeader(this);
		// The ad stays hidden here and is shown by showAdAfterCheckListCount only once the loaded
		// list has at least one row.
		headerAd.showAd(false);
		headerAd.setPadding(0, Utils.getDipValue(getBaseContext(), 20), 0, Utils.getDipValue(getBaseContext(), 35));

		return headerAd;
	}

	private View createFooterView() {
        footerTerm = new ListFooterTerm(this);

        // Every footer part starts hidden. showAdAfterCheckListCount turns on the ad and bottom
        // layout for long lists, and showMoreSeeBtn sets the initial height.
        footerTerm.showBottomLayout(false);
        footerTerm.showMoreSeeBtn(false);
        footerTerm.showAd(false);
        showMoreSeeBtn();

        footerTerm.setOnClickMoreSeeListener(new ListFooterTerm.OnClickMoreSeeListener() {
            @Override
            public void onLoadedFirstAd() {

                // Once the first ad has loaded the footer needs its taller height, so the height
                // is recomputed from the three flags and the list is asked to re-measure. For
                // example, after a load of 20 apps mIsMore is false and mIsEnableAd is true, so
                // this call is what switches the height to the loaded-ad value.
                mIsCompleteFirstLoadAd = true;
                footerTerm.setHeight(GLUtils.getFooterHeight(mIsMore, mIsEnableAd, mIsCompleteFirstLoadAd));
                if(adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }

            // The more-see button is never shown in this activity, because mIsMore is reset to
            // false after each load, so this callback has nothing to do.
            @Override
            public void onClickMoreSee()
            {

            }
        });

        return footerTerm;
	}


	protected void showMoreSeeBtn() {

        footerTerm.showMoreSeeBtn(mIsMore);
        // The height change is posted so that it runs on the UI thread after the work already
        // queued. notifyDataSetChanged then makes the ListView lay out the resized footer.
        footerTerm.post(new Runnable() {
            @Override
            public void run() {
                footerTerm.setHeight(GLUtils.getFooterHeight(mIsMore, mIsEnableAd, mIsCompleteFirstLoadAd));
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
	}

	private void initValue() {
		Intent intent = getIntent();

		// A missing extra gives null here, and isFromLockscreen defaults to false.
		screenType = (ScreenType)intent.getSerializableExtra("screen_type");
		isFromLockscreen = intent.getBooleanExtra("is_from_lockscreen", false);
	}

    private void applyTitle() {

    	// -1 marks a missing "title_txt" extra, and in that case the default app-list title string
    	// is used.
    	int titleTxtId = getIntent().getIntExtra("title_txt", -1);

	    if(titleTxtId == -1) {
	    	titleTxtId = R.string.setting_app_list_header_txt;
	    }

	    titleText.setText(titleTxtId);
	    headerText.setVisibility(View.GONE);

	    // Only AppList mode shows the "n / 15" selected count.
	    if(screenType == ScreenType.AppList) {
	    	selectedCountText.setVisibility(View.VISIBLE);
	    } else {
	    	selectedCountText.setVisibility(View.GONE);
	    }

		// Utils.isKorean decides the font size: WhiteList titles get 17sp in non-Korean locales
		// and keep the layout size otherwise.
		if(screenType == ScreenType.WhiteList && !Utils.isKorean(this)) {

			titleText.setTextSize(17.0f);
		}
	}


	private void applyAdapter() {
		// The adapter receives appList itself, and its constructor casts it to LinkedList, so the
		// field must stay a LinkedList.
		adapter = new AppInfoListAdapter(getBaseContext(), appList);
		listView.setAdapter(adapter);
	}

	private void setAllLockVisible(boolean isVisible) {
		int visibility = (isVisible) ? View.VISIBLE : View.GONE;
		allLockView.setVisibility(visibility);
	}

	private void setRightButtonVisible(boolean isVisible) {
		int visibility = (isVisible) ? View.VISIBLE : View.GONE;
		rightButtonText.setVisibility(visibility);
	}


	private void openAppInfo(AppInfo appInfo) {
		String packageName = appInfo.mAppPackge;
		currentInfo = appInfo;

		// A null or empty package name is only logged, and no app is started.
		if(packageName != null && !packageName.isEmpty()) {

			Utils.startApp(this, appInfo.mAppPackge, appInfo.mClassName);
		} else {

			Logger.e(LOG_TAG, "Selected app info or packageName error");
		}
	}

	private void initListener() {

		backLayout.setOnClickListener(this);
		rightButtonText.setOnClickListener(this);
		headerText.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);

        // The empty-state add button exists in every mode, but onClick only acts on it in
        // WhiteList mode.
        findViewById(R.id.empty_add_btn).setOnClickListener(this);


		allLockView.setListener(new OnAllLockResultListener() {

			@Override
			public void onSuccess(ViewMode viewMode) {
				// The lock view is hidden before loading starts, so the loading dialog and the
				// list appear in its place.
				setAllLockVisible(false);
				startLoading();

				logLockReleaseEvent(viewMode);
			}

			@Override
			public void onClickLogo() {

			}

			@Override
			public void onClickRegisterWhiteApp()
			{

			}

			@Override
			public void onFinish() {
				ApplicationListActivity.this.finish();
			}

			// After a wrong attempt the PIN entry button is offered as an alternative unlock.
			@Override
			public void onWrong() {
				allLockView.showPinNumberBtn(true);
			}
		});
	}

	@Override
	protected void registerDBListener() {
		super.registerDBListener();

		// Only WhiteList mode registers for change callbacks, and it registers on the favorite-app
		// connector. In other modes neither onChanged overload is triggered through this
		// registration.
		if (screenType == ScreenType.WhiteList) {
			/*
			 * DB의 즐겨찾기 리스너 등록.
			 */
			DBMgr.getInstance().getDBConnector().getFavoriteAppDBConnector().addListener(this);
		}
	}

	@Override
	protected void unregisterDBListener() {
		super.unregisterDBListener();

		if (screenType == ScreenType.WhiteList) {

			DBMgr.getInstance().getDBConnector().getFavoriteAppDBConnector().removeListener(this);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends BaseData> void onChanged(NotifyType type, long parentId, ArrayList<T> add, ArrayList<T> remove) {
		super.onChanged(type, parentId, add, remove);

		// Only bulk notifications with parentId -1 are applied; any other parent id is ignored.
		if(parentId == -1) {

			// 첫 항목이 AppInfo가 아니면 처리하지 않는다.
			Iterator<T> iterator = add.iterator();
			// The type is checked on the first added element only. An empty add list passes the
			// check, so a remove-only notification still runs the removal below.
			if (iterator.hasNext() && !(iterator.next() instanceof AppInfo)) {
				return;
			}

			appList.addAll((ArrayList<AppInfo>) add);
			// removeAll, indexOf and remove match items through AppInfo.equals, so removal works
			// for equal objects that are not the same instances.
			appList.removeAll(remove);

			// appListCopy receives a fresh AppInfo.copy of every current appList entry, and then
			// the removed items are taken out of it as well.
			for(AppInfo info : appList) {

				appListCopy.add(AppInfo.copy(info));
			}

			appListCopy.removeAll(remove);

			// Both lists are re-sorted by AppInfo's natural ordering, which replaces the order set
			// by the load task's comparators.
			Collections.sort(appList);
			Collections.sort(appListCopy);

			// This assumes the load has finished. adapter is null until onPostExecute runs
			// applyAdapter.
			adapter.notifyDataSetChanged();
			updateListVisibility();
		}
	}

	@Override
	public void onChanged(NotifyType type, BaseData data) {
		super.onChanged(type, data);

		if(data instanceof AppInfo) {
			AppInfo info = (AppInfo) data;

			// Add inserts separate copies into both lists and re-sorts them. Update replaces the
			// entry at its current index and does not re-sort. Delete acts only when the item is
			// found in appList.
			if (type == NotifyType.Add) {
				appList.add(AppInfo.copy(info));
				appListCopy.add(AppInfo.copy(info));

				Collections.sort(appList);
				Collections.sort(appListCopy);
			} else if (type == NotifyType.Update) {
				int index = appList.indexOf(info);

				if (index != -1) {
					appList.remove(index);
					appList.add(index, info);
				}
			} else if (type == NotifyType.Delete) {
				int index = appList.indexOf(info);

				if (index != -1) {

					appList.remove(index);
					appListCopy.remove(info);

				}
			}

			adapter.notifyDataSetChanged();
			updateListVisibility();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_layout:
			case R.id.cancel_btn:
				// cancel_btn shares the back handling. Both return RESULT_CANCELED without saving
				// the pending changes.
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.right_btn_txt:

				if(screenType == ScreenType.WhiteList) {

					// In WhiteList mode the pending changes go to the white-app table, and
					// AppDataMgr then reloads its white-app list so it reflects the new rows.
					DBMgr.getInstance().getDBConnector().getWhiteAppDBConnector() .addAndDeleteItems(addedApps, removedApps);
					AppDataMgr.getInstance().loadWhiteAppList();

				} else {

					// The order index of the last stored favorite, or -1 when there are none, is
					// passed along with the changes. For example, if the stored favorites' last
					// row has order index 3, 3 is passed.
					DBMgr.getInstance().getDBConnector().getFavoriteAppDBConnector().addAndDeleteItems(addedApps, removedApps, getLastFavoriteOrderIndex());
				}

                ToastMsgUtils.showCustom(getBaseContext(), R.string.applied_msg);

				// When opened from the lock screen, the activity brings GoodLockActivity forward
				// and returns without setResult or finish.
				if(isFromLockscreen) {

					openGoodLockAndReturn();
					return;
				}

				setResult(RESULT_OK);
				finish();

				break;
			case R.id.header_txt:

				if(screenType == ScreenType.WhiteList) {

					openApplicationManage();

					return;
				}

				break;
			case R.id.empty_add_btn:

				if(screenType == ScreenType.WhiteList) {

					openApplicationManage();
				}

				break;
			case R.id.do_not_show_btn:

				Logger.d(LOG_TAG, "do_not_show_btn click~");
				// The header view stays in the list but its content is hidden. The persisted flag
				// makes initView add the ad header instead on the next launch.
				headerView.findViewById(R.id.header_content_layout).setVisibility(View.GONE);
				AppDataMgr.getInstance().setShownWhiteAppListHeader(true);
				break;
		}

	}

	private void openApplicationManage() {

        Intent intent = new Intent(this, ApplicationManageActivity.class);
		startActivity(intent);
	}

	private void openGoodLockAndReturn() {
        Intent intent = new Intent(this, GoodLockActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing GoodLockActivity instance at the top of its
		// task, delivering the intent to it instead of stacking a new one. NEW_TASK lets the
		// launch start a task if needed.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The "is_change_app" extra tells GoodLockActivity that it was reopened after the app list
		// was changed.
		intent.putExtra("is_change_app", true);
		startActivity(intent);
	}

	private void updateListVisibility() {
		// Only WhiteList mode switches between the list layout and the empty layout, and it shows
		// the confirm button only when there are rows. For example, after the last white app is
		// deleted, the empty layout with its add button appears.
		if (screenType == ScreenType.WhiteList) {

			if (!Utils.isEmpty(appList)) {
				setRightButtonVisible(true);
				findViewById(R.id.list_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.empty_layout).setVisibility(View.GONE);
			} else {
				setRightButtonVisible(false);
				findViewById(R.id.list_layout).setVisibility(View.GONE);
				findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header and footer rows added with addHeaderView or addFooterView carry null data, so
		// tapping them yields null and the tap is ignored.
		AppInfo appInfo = (AppInfo)parent.getItemAtPosition(position);

		if(appInfo == null) {
			return;
		}

		if(screenType == ScreenType.AppListForKnock) {

			// 노크용 목록에서는 선택 처리를 하지 않는다.
		} else if(screenType == ScreenType.AppList) {

			// The projected count after saving. For example, 12 stored, 4 added and 1 removed
			// gives 15, so ticking another unticked row is refused with a toast. Unticking is
			// still allowed because the cap applies only to unchecked rows.
			int totalCount = favoriteApps.size() + addedApps.size() - removedApps.size();

			if(!appInfo.isCheck() && totalCount >= 15) {

				ToastMsgUtils.showMsg(getBaseContext(), getString(R.string.cover_star_max_save_txt, 15));
				return;
			}

			// The checkbox is neither clickable nor focusable, so the row click alone toggles the
			// state. The data flag is flipped here and the adapter redraws the box from it.
			appInfo.setCheck(!appInfo.isCheck());
			adapter.notifyDataSetChanged();

			// For example, untick a stored app and it goes into removedApps; tick it again and it
			// is only taken out of removedApps. A new app goes into addedApps when ticked and is
			// taken out again when unticked.
			if (appInfo.isCheck()) {
				if (appInfo.isAlreadyAdded()) {
					removedApps.remove(appInfo);
				} else {
					addedApps.add(appInfo);
				}
			} else {
				if (appInfo.isAlreadyAdded()) {
					removedApps.add(appInfo);
				} else {
					addedApps.remove(appInfo);
				}
			}

			onChangedSelectedCount(addedApps.size(), removedApps.size());
		} else if(screenType == ScreenType.WhiteList) {

			appInfo.setCheck(!appInfo.isCheck());
			adapter.notifyDataSetChanged();

			if(appInfo.isCheck()) {
				if(appInfo.isAlreadyAdded()) {
					removedApps.remove(appInfo);
				} else {
					addedApps.add(appInfo);
				}
			} else {
				if(appInfo.isAlreadyAdded()) {
					removedApps.add(appInfo);
				} else {
					addedApps.remove(appInfo);
				}
			}

			onChangedSelectedCount(addedApps.size(), removedApps.size());
		}
	}

	/**
	 * The adapter renders the activity's appList, and row binding depends on the activity's
	 * screenType. Icons are cached per package name for the adapter's lifetime, so all launcher
	 * activities of one package share one cached icon.
	 */
	public class AppInfoListAdapter extends BaseAdAdapter implements OnClickListener {
        private Context context = null;
        private LinkedList<AppInfo> items = new LinkedList<AppInfo>();
        private HashMap<String, Drawable> iconCache;
        private int itemHeight;
        private int minihomeItemHeight;
        private int bottomPadding;

        public AppInfoListAdapter(Context context, List<AppInfo> objects) {
            this.context = context;
            items = (LinkedList<AppInfo>)objects;
            iconCache = new HashMap<String, Drawable>();

            // The two row heights come from dimension resources. minihomeItemHeight is used for
            // the three in-app entries that are not ordinary launcher apps.
            itemHeight = getResources().getDimensionPixelSize(R.dimen.application_item_height);
            minihomeItemHeight = getResources().getDimensionPixelSize(R.dimen.application_goodlock_minihome_setting_height);
            bottomPadding = 0;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids are not stable across list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ItemViewHolder holder;

            // Row views are recycled through ItemViewHolder. Because of that, every visibility,
            // height, padding and listener is set again on each bind, so no state is left over
            // from the previous row.
            if(convertView == null) {

                holder = new ItemViewHolder();
                LayoutInflater in = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = in.inflate(R.layout.list_item_app_layout_v2, null);

                holder.contentLayout = (LinearLayout)convertView.findViewById(R.id.content_layout);
                holder.mIcon = (ImageView)convertView.findViewById(R.id.icon_img);
                holder.mName = (TextView)convertView.findViewById(R.id.name_txt);
                holder.mCheckBox = (CheckBox)convertView.findViewById(R.id.check_box);
                holder.addBtn = (Button)convertView.findViewById(R.id.add_btn);
                holder.listBannerView = (ListBannerView)convertView.findViewById(R.id.list_banner_view);

                convertView.setTag(holder);
            } else {

                holder = (ItemViewHolder)convertView.getTag();
            }

            final AppInfo appInfo = items.get(position);

            // Ad rows hide the app content and show the banner, and the last bound banner view is
            // stored in the inherited mListBannerView field.
            if(appInfo.isAd) {

                holder.contentLayout.setVisibility(View.GONE);
                holder.listBannerView.setVisibility(View.VISIBLE);
                holder.listBannerView.showBanner();
                mListBannerView = holder.listBannerView;
            } else {

                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.listBannerView.setVisibility(View.GONE);

                holder.mName.setText(appInfo.mAppName);

                LinearLayout.LayoutParams layParams = (LinearLayout.LayoutParams)holder.contentLayout.getLayoutParams();

                // The two GoodLock fragment entries and the shutdown receiver entry use
                // minihomeItemHeight, and every other row uses itemHeight.
                if(appInfo.mClassName.equals(GoodLockScreenFragment.class.getCanonicalName())
                        || appInfo.mClassName.equals(MiniHomeSettingFragment.class.getCanonicalName())
                        || appInfo.mClassName.equals(ShutdownConfigAdminReceiver.class.getCanonicalName())) {

                    layParams.height = minihomeItemHeight;
                } else {

                    layParams.height = itemHeight;
                }

                holder.contentLayout.setLayoutParams(layParams);

                // The shutdown receiver entry shows a fixed drawable. Every other row is looked up
                // in iconCache by package name, and on a miss the icon is loaded and stored.
                if(appInfo.mClassName.equals(ShutdownConfigAdminReceiver.class.getCanonicalName()) ) {

                    holder.mIcon.setImageResource(R.drawable.player_playlist_dele);
                }
                else
                {
                    Drawable drawable = iconCache.get(appInfo.mAppPackge);

                    if (drawable == null) {
                        drawable = Utils.getAppIcon(context, appInfo.mAppPackge);
                        iconCache.put(appInfo.mAppPackge, drawable);
                    }

                    holder.mIcon.setImageDrawable(drawable);
                }

                // Padding is reset on each bind because recycled rows may carry the padding of a
                // different entry type.
                if(appInfo.mClassName.equals(ShutdownConfigAdminReceiver.class.getCanonicalName()) ) {

                    holder.contentLayout.setPadding(0, bottomPadding, 0, 0);
                } else if(appInfo.mClassName.equals(MiniHomeSettingFragment.class.getCanonicalName())) {

                    holder.contentLayout.setPadding(0, 0, 0, bottomPadding);
                }
                else
                {
                    holder.contentLayout.setPadding(0, 0, 0, 0);
                }

                // Both controls start hidden, and the branch below shows the one that the current
                // mode uses.
                holder.mCheckBox.setVisibility(View.GONE);
                holder.addBtn.setVisibility(View.GONE);

                if (screenType == ScreenType.AppListForKnock) {

                    holder.contentLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // The shutdown entry can only be returned once
                            // ShutdownConfigAdminReceiver is an active device admin. Otherwise the
                            // system activation screen is opened, and onActivityResult finishes
                            // with the result once the user accepts.
                            if(appInfo.mClassName.equals(ShutdownConfigAdminReceiver.class.getCanonicalName())) {
                                // 기기 관리자가 활성화되어 있지 않으면 먼저 활성화를 요청한다.
                                DevicePolicyManager mDPM = (DevicePolicyManager)ApplicationListActivity.this.getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
                                ComponentName shutdownConfigCompName = new ComponentName(ApplicationListActivity.this.getApplicationContext(), ShutdownConfigAdminReceiver.class);

                                if(mDPM.isAdminActive(shutdownConfigCompName)) {

                                    Intent i = new Intent();
                                    i.putExtra("package_name", appInfo.mAppPackge );
                                    i.putExtra("class_name", appInfo.mClassName);

                                    setResult(RESULT_OK, i);
                                    finish();
                                } else {

                                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, shutdownConfigCompName);
                                    ApplicationListActivity.this.startActivityForResult(intent, 1502);
                                }
                            } else {

                                Intent i = new Intent();
                                i.putExtra("package_name", appInfo.mAppPackge );
                                i.putExtra("class_name", appInfo.mClassName);

                                setResult(RESULT_OK, i);
                                finish();
                            }
                        }
                    });

                } else if (screenType == ScreenType.QuickMunu) {

                    // In QuickMunu mode only the add button returns the app. The row itself gets
                    // no listener here.
                    holder.addBtn.setVisibility(View.VISIBLE);
                    holder.addBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Intent i = new Intent();
                            i.putExtra("package_name", appInfo.mAppPackge );
                            i.putExtra("class_name", appInfo.mClassName);

                            setResult(RESULT_OK, i);
                            finish();
                        }
                    });

                } else {

                    holder.mCheckBox.setVisibility(View.VISIBLE);
                    // Making the checkbox non-focusable and non-clickable lets the touch reach the
                    // ListView, so onItemClick handles the toggle.
                    holder.mCheckBox.setFocusable(false);
                    holder.mCheckBox.setClickable(false);
                    holder.mCheckBox.setChecked(appInfo.isCheck());
                    holder.mCheckBox.setTag(Integer.valueOf(position));

                    // The icon carries its AppInfo as a tag so the shared onClick can open that
                    // app without looking up the position.
                    holder.mIcon.setTag(appInfo);
                    holder.mIcon.setOnClickListener(this);
                }
            }

            return convertView;
        }

        @Override
        public void onClick(View v) {

            // Only the icon's click is handled here; rows are handled by the activity's
            // onItemClick.
            if(v.getId() == R.id.icon_img) {

                final AppInfo appInfo = (AppInfo)v.getTag();

                openAppInfo(appInfo);
            }
        }

    }

    private class ItemViewHolder {
        LinearLayout contentLayout;
        public ImageView mIcon;
        public TextView mName;
        public CheckBox mCheckBox;
        public Button addBtn;
        ListBannerView listBannerView;
    }

	/**
	 * doInBackground fills appList and favoriteApps on a worker thread before any adapter exists.
	 * onPostExecute then binds and updates the views on the main thread. pinnedIndex records where
	 * the pinned package appeared in the raw launcher query.
	 */
	private class AppListLoadTask extends AsyncTask<Void, Void, Void> {

        ArrayList<AppInfo> checkedApps = new ArrayList<AppInfo>();
        private int pinnedIndex = -1;

        /**
         * Collections.sort is stable, so this comparator moves checked rows to the top while
         * keeping the alphabetical order from loadInstalledApps within each group. For example,
         * [pinned(unchecked), A(checked), B] becomes [A, pinned, B].
         */
        Comparator<AppInfo> checkedFirstComparator = new Comparator<AppInfo>() {

            @Override
            public int compare(AppInfo lhs, AppInfo rhs) {
                if (lhs == null || rhs == null) {
                    return 0;
                }

                if (lhs.mIsCheck && !rhs.mIsCheck) {
                    return -1;
                } else if (!lhs.mIsCheck && rhs.mIsCheck) {
                    return 1;
                }

                return 0;
            }
        };

        /**
         * Checked rows come first, then, among rows with the same checked state, those also
         * present in checkedApps. Ties keep their existing order because the sort is stable.
         */
        Comparator<AppInfo> checkedThenAddedComparator = new Comparator<AppInfo>() {

            @Override
            public int compare(AppInfo lhs, AppInfo rhs) {
                if (lhs == null || rhs == null) {
                    return 0;
                }

                if (lhs.mIsCheck && !rhs.mIsCheck) {
                    return -1;
                } else if (!lhs.mIsCheck && rhs.mIsCheck) {
                    return 1;
                }

                boolean isAlreadyChecked1 = isPreChecked(lhs);
                boolean isAlreadyChecked2 = isPreChecked(rhs);

                if (isAlreadyChecked1 && !isAlreadyChecked2) {
                    return -1;
                } else if (!isAlreadyChecked1 && isAlreadyChecked2) {
                    return 1;
                }

                return 0;
            }
        };


		@Override
		protected void onPreExecute() {
			super.onPreExecute();

            // The dialog is created and shown on the main thread before the background work
            // starts. onPostExecute dismisses it, or onDestroy does when the task is cancelled.
            loadingDialog = new LoadingDialog(ApplicationListActivity.this);
            loadingDialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {
			Logger.d(LOG_TAG, "kht doInBackground() [Start]");

			if(screenType == ScreenType.AppList) {

				// The stored favorites must be loaded before the installed apps, because
				// loadInstalledApps marks matches by looking them up in favoriteApps.
				loadFavoriteAppsFromDb();
				loadInstalledApps();

				Collections.sort(appList, checkedFirstComparator);
			} else if(screenType == ScreenType.AppListForKnock) {

				loadInstalledApps();
				// The two GoodLock entries are inserted after loading, at indexes 0 and 1, so a
				// pinned app moves down to index 2.
				addGoodLockEntries();
			} else if(screenType == ScreenType.WhiteList) {
				// In WhiteList mode favoriteApps holds the white-app rows, so ticked rows mean
				// current white apps.
				loadWhiteAppsFromDb();
				loadInstalledApps();
				// checkedApps is filled before the sort because checkedThenAddedComparator reads
				// it through isPreChecked.
				checkedApps = DBMgr.getInstance().getFavoriteApps(null); //Utils.isEmpty(checkedApps) false일때만 사용한다.
				Collections.sort(appList, checkedThenAddedComparator);
			} else if(screenType == ScreenType.QuickMunu) {
				loadInstalledApps();
			}

			Logger.d(LOG_TAG, "kht doInBackground() [End]");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The adapter must exist before the count and visibility updates run.
			// showAdAfterCheckListCount sets mIsEnableAd before showMoreSeeBtn computes the footer
			// height from it.
			applyAdapter();
			updateSelectedCountText();
			updateListVisibility();
			showAdAfterCheckListCount();
            loadingDialog.dismiss();
            mIsMore = false;
            showMoreSeeBtn();

			if (screenType == ScreenType.WhiteList) {  //다시는 이 팝업이 표시되지 않게 한다.
                AppDataMgr.getInstance().setDoNotShowWhiteAppListInfo(true);
            }
		}

		private void addGoodLockEntries() {
			AppInfo goodLockScreenInfo = new AppInfo();

			// Both entries use this app's package. Their class names are what the adapter matches
			// to pick the taller row height.
			goodLockScreenInfo.mAppPackge = getPackageName();
			goodLockScreenInfo.mClassName = GoodLockScreenFragment.class.getCanonicalName();
			goodLockScreenInfo.mAppName = getString(R.string.knock_goodlock_item_finish_txt);

			AppInfo goodLockMiniHomeInfo = new AppInfo();
			goodLockMiniHomeInfo.mAppPackge = getPackageName();
			goodLockMiniHomeInfo.mClassName = MiniHomeSettingFragment.class.getCanonicalName();
			goodLockMiniHomeInfo.mAppName = getString(R.string.knock_goodlock_item_mini_home_txt);

			// If no launcher apps were found, appList is replaced with a fresh list. This is safe
			// because the adapter is only created afterwards, from the new reference.
			if (Utils.isEmpty(appList)) {
				appList = new LinkedList<AppInfo>();
				appList.add(goodLockScreenInfo);
				appList.add(goodLockMiniHomeInfo);
			} else {
				appList.add(0, goodLockScreenInfo);
				appList.add(1, goodLockMiniHomeInfo);
			}
		}

		private void loadFavoriteAppsFromDb() {
			Logger.d(LOG_TAG, "kht getFavoriteAppFromDB() [Start]");
			// The field is replaced, not filled, and a null result would make the loop below
			// throw.
			ApplicationListActivity.this.favoriteApps = DBMgr.getInstance().getFavoriteApps(null);
			for (AppInfo info : favoriteApps) {

				Logger.d(LOG_TAG, "app name: " + info.mAppName);
				Logger.d(LOG_TAG, "package name: " + info.mAppPackge);
				Logger.d(LOG_TAG, "class name: " + info.mClassName);
			}
			Logger.d(LOG_TAG, "kht getFavoriteAppFromDB() [End]");
		}

        private void loadWhiteAppsFromDb() {
            Logger.d(LOG_TAG, "kht getWhiteAppFromDB() [Start]");
            // The white-app rows take the favoriteApps role, so findFavorite and the count use
            // them in this mode.
            ApplicationListActivity.this.favoriteApps = DBMgr.getInstance().getDBConnector().getWhiteAppDBConnector().getItems();
            for (AppInfo info : favoriteApps) {

                Logger.d(LOG_TAG, "app name: " + info.mAppName);
                Logger.d(LOG_TAG, "package name: " + info.mAppPackge);
                Logger.d(LOG_TAG, "class name: " + info.mClassName);
            }
            Logger.d(LOG_TAG, "kht getWhiteAppFromDB() [End]");
        }
		private AppInfo findFavorite(AppInfo appInfo) {
			// With no stored rows, nothing can match, so every installed app stays unchecked.
			if (favoriteApps == null || favoriteApps.size() == 0) {
				return null;
			}

			// Matching uses AppInfo.equals. The stored instance is returned so its database id can
			// be copied onto the freshly built entry.
			int index = favoriteApps.indexOf(appInfo);

			if (index != -1)
				return favoriteApps.get(index);

			return null;
		}

		private void loadInstalledApps() {
			Logger.d(LOG_TAG, "kht getApplicationInfoList() [End]");

			// Querying MAIN/LAUNCHER activities yields one row per launcher activity, so a package
			// with two launcher activities appears twice.
			Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> applications = packageManager.queryIntentActivities(launchIntent, 0);
			Logger.d(LOG_TAG, "getApplicationInfoListV2 size: " + applications.size());
			int count = 0;

			// appList is cleared first, so a repeated load does not duplicate rows. Because of
			// this, count matches each entry's position in appList.
			if (appList != null && appList.size() > 0) {
                appList.clear();
			}

			for (ResolveInfo info : applications) {
				String packName = info.activityInfo.packageName;
				String className = info.activityInfo.name;
				CharSequence charseq = info.loadLabel(packageManager);
				Logger.d(LOG_TAG, "PackageName: " + packName);

				// The position of this one package is remembered so it can be lifted out before
				// sorting. If the package has several launcher activities, the last one wins.
				if("com.hero.heyup".equals(packName)) {
					pinnedIndex = count;
				}

				AppInfo appInfo = new AppInfo();
				appInfo.mAppName = charseq;
				appInfo.mAppPackge = packName;
				appInfo.mClassName = className;

				int flags = info.activityInfo.applicationInfo.flags;
				// Any app without FLAG_SYSTEM counts as a downloaded app. FLAG_EXTERNAL_STORAGE
				// marks apps installed on external storage.
				appInfo.mIsDownloadApp = (flags & ApplicationInfo.FLAG_SYSTEM) == 0;

				boolean isExternalApp = (flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;

				AppInfo findApp = findFavorite(appInfo);
				// A stored match keeps its database id and starts both checked and already added,
				// which is the state that onItemClick uses to decide between addedApps and
				// removedApps.
				if(findApp != null) {
					appInfo.setId(findApp.getId());
					appInfo.setCheck(true);
					appInfo.setAlreadyAdded(true);
				}
				appInfo.mIsExternalApp = isExternalApp;
				appList.add(appInfo);
				count++;
			}

			Logger.d(LOG_TAG, "kht getApplicationInfoList() [End]");

			AppInfo pinnedAppInfo = null;

			// 고정 앱은 정렬 후 맨 앞에 둔다.
			if(pinnedIndex != -1) {
				// The pinned entry is taken out so the alphabetical sort cannot move it, and it is
				// reinserted at index 0 afterwards.
				pinnedAppInfo = appList.get(pinnedIndex);
				appList.remove(pinnedIndex);
			}

			Collections.sort(appList, AppInfo.ALPHA_COMPARATOR);

			if(pinnedAppInfo != null) {

				appList.add(0, pinnedAppInfo);
			}

			Logger.d(LOG_TAG, "kht getApplicationInfoList() [End]");
		}

		private boolean isPreChecked(AppInfo appInfo) {

			// With an empty checkedApps no row counts as pre-checked, so the comparator's second
			// key has no effect.
			if (!Utils.isEmpty(checkedApps) && checkedApps.indexOf(appInfo) != -1)
				return true;

			return false;
		}
	}

	/**
	 * Shows only the stored count against the cap of 15. Before the load finishes favoriteApps is
	 * empty, so it reads 0. onChangedSelectedCount takes over once selections change.
	 */
	private void updateSelectedCountText() {
		if (screenType == ScreenType.AppListForKnock) {
			return;
		}

		selectedCountText.setText(getResources().getString(R.string.setting_select_info_txt2, favoriteApps.size(), 15));
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// Scroll positions are forwarded to both ad views. headerAd is null when the white-list
		// header is used instead.
		if (headerAd != null) {
			headerAd.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}

		if (footerTerm != null) {
			footerTerm.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private int getLastFavoriteOrderIndex() {

		// Returns -1 when nothing is stored. Otherwise it returns the order index of the last
		// element in the list as loaded, not the largest index in the list.
		if(favoriteApps == null || favoriteApps.isEmpty())
			return -1;

		return favoriteApps.get(favoriteApps.size() - 1).getOrderIndex();
	}

	private void onChangedSelectedCount(int addCount, int removeCount) {

		Logger.d(LOG_TAG, "onSelectCountChange() " + addCount);

		if (screenType == ScreenType.AppList) {

			// For example, 5 stored, 2 added and 1 removed gives 6, shown against the cap of 15.
			int totalCount = favoriteApps.size() + addCount - removeCount;

			selectedCountText.setText(getResources().getString(R.string.setting_select_info_txt2, totalCount, 15));
		}

		// The button is enabled whenever any change is pending. Toggling every row back to its
		// starting state empties both lists and disables it again.
		setRightOkBtnEnable((addCount > 0 || removeCount > 0));
	}

	public void setRightOkBtnEnable(boolean isEnable) {
		Logger.d(LOG_TAG, "setOkBtnVisible() isEnable: " + isEnable);

		rightButtonText.setEnabled(isEnable);
		if (isEnable) {
			// The text color follows the enabled state, so a disabled button also looks disabled.
			rightButtonText.setTextColor(getResources().getColor(R.color.title_right_txt_color));
		} else {
			rightButtonText.setTextColor(getResources().getColor(R.color.txt_disable_color));
		}
	}

    private void showAdAfterCheckListCount() {

        int listCount = 10;

        // The footer ad and bottom layout appear only for lists longer than 10 rows, for example
        // 11. Shorter lists keep mIsEnableAd false, so the footer keeps its smaller height.
        if(!Utils.isEmpty(appList) && appList.size() > listCount) {

            footerTerm.showAd(true);
            footerTerm.showBottomLayout(true);
            mIsEnableAd = true;
        }

        // The header ad needs at least one row to be shown.
        if(!Utils.isEmpty(appList) && appList.size() > 0) {

            if(headerAd != null) {

                headerAd.showAd();
            }
        }
    }

	@Override
	protected void onDestroy() {
		// The header ad, footer and adapter are each told to release their ad resources when the
		// activity is destroyed.
		super.onDestroy();

		if (headerAd != null) {

			headerAd.onDestroy();
		}

        if(footerTerm != null) {

            footerTerm.onDestroy();
        }

        if(adapter != null) {

            adapter.onDestroy();
        }

		if(loadTask != null) {
			// A cancelled AsyncTask skips onPostExecute, so no adapter work runs after destroy and
			// the dialog is dismissed here.
			loadTask.cancel(true);
		}

		// The dialog is dismissed here because a cancelled task never reaches onPostExecute, which
		// would otherwise close it.
		if(loadingDialog != null) {
			loadingDialog.dismiss();
		}

	}

	@Override
	protected void onPause() {
		// Pause and resume are forwarded to whichever of the header ad, footer and adapter exist,
		// so their ads follow the activity lifecycle.
		super.onPause();
		if (headerAd != null) {

			headerAd.onPause();
		}

        if(footerTerm != null) {

            footerTerm.onPause();
        }

        if(adapter != null) {

            adapter.onPause();
        }
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (headerAd != null) {

			headerAd.onResume();
		}

        if(footerTerm != null) {

            footerTerm.onResume();
        }

        if(adapter != null) {

            adapter.onResume();
        }
    }
}
