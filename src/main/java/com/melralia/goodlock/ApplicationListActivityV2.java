package com.melralia.goodlock;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melralia.goodlock.appLock.AppLockScreenActivity;
import com.melralia.goodlock.data.AppGroup;
import com.melralia.goodlock.data.AppInfo;
import com.melralia.goodlock.data.SelectedApp;
import com.melralia.goodlock.db.DataManager;
import com.melralia.goodlock.util.AppLauncher;
import com.melralia.goodlock.util.AppLockManager;
import com.melralia.goodlock.util.DeviceFeatures;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.view.SelectionBar;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Lists apps for one group, collects added and removed apps, and writes them to the group on ok.
 */
public class ApplicationListActivityV2 extends BaseListActivity implements View.OnClickListener{
    static final String TAG = ApplicationListActivityV2.class.getSimpleName();

    private LinearLayout headerLayout;
    private TextView titleTxt;
    private TextView selectedCountTxt;
    private ListView appListView;
    private FrameLayout bottomBtnLayout;

    PackageManager packageManager;
    private AppGroup group;
    ArrayList<AppInfo> appItems = new ArrayList<AppInfo>();
    ArrayList<AppInfo> groupApps = new ArrayList<AppInfo>();
    ArrayList<AppInfo> addedApps = new ArrayList<AppInfo>();
    ArrayList<AppInfo> removedApps = new ArrayList<AppInfo>();

    SelectionBar selectionBar;

    private SelectedApp selectedApp;
    private AppListAdapter2 appAdapter = null;
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

    private boolean fromLockScreen = false;
    boolean fromKnock = false;

    /**
     * Throws when no group is passed; onCreate catches this and closes the screen.
     */
    private void readIntentData() throws Exception {

        Intent intent = getIntent();

        group = (AppGroup) getIntent().getParcelableExtra("group_data");
        if (group == null) {
            throw new Exception("Selected app group data is null.");
        }
        groupApps = group.getApps();

        fromLockScreen = intent.getBooleanExtra("is_from_lockscreen", false);
        fromKnock = intent.getBooleanExtra("is_from_knock", false);
    }

    private void initViews() {
        headerLayout = (LinearLayout) findViewById(R.id.back_layout);
        titleTxt = (TextView) findViewById(R.id.list_header_title_txt);
        selectedCountTxt = (TextView) findViewById(R.id.selected_count_txt);
        appListView = (ListView) findViewById(R.id.app_info_list);
        bottomBtnLayout = (FrameLayout) findViewById(R.id.bottom_two_btn_layout);

        titleTxt.setText(getString(R.string.setting_app_list_header_txt));



        selectedCountTxt.setVisibility(View.GONE);
        bottomBtnLayout.setVisibility(View.GONE);
    }

    private void initListeners() {
        headerLayout.setOnClickListener(this);

        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.ok_btn).setOnClickListener(this);
    }

    private void loadApps() {
        if(DeviceFeatures.supportsThreadPoolExecutor()) {
            AppLoadTask loadTask = new AppLoadTask(this);
            // Where supported, the task runs on the shared thread pool instead of execute()'s
            // default executor.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            AppLoadTask loadTask = new AppLoadTask(this);
            loadTask.execute();
        }
    }

    final void setupAdapter() {
        appAdapter = new AppListAdapter2(this, getBaseContext(), appItems);
        appListView.setAdapter(appAdapter);
    }

    private void recycleBitmaps() {
        // Skips bitmaps already recycled. Nulling the list afterwards makes a second call do
        // nothing.
        if (bitmaps != null && bitmaps.size() > 0) {
            for (Bitmap it : bitmaps) {
                if (!it.isRecycled()) {
                    it.recycle();
                    Logger.debug(TAG, "bitmap recycled ~~~");
                }
            }
            bitmaps.clear();
            bitmaps = null;
        }
    }

    private void launchLockScreen() {

        Intent intent = new Intent(this, AppLockScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 1026);

    }

    final void onAppSelected(SelectedApp app) {
        String packageName = app.packageName;
        // Kept so the app can be launched after the lock screen returns.
        selectedApp = app;

        if (packageName == null || packageName.isEmpty()) {
            Logger.error(TAG, "Selected app info or packageName error");
        } else {

            boolean isLockApps = false;
            if(AppLockManager.getInstance().isAppLockEnabled())
                isLockApps = AppLockManager.getInstance().getLockedApps().containsKey(packageName);

            // A locked app with an active lock goes to the lock screen. The exception is the time
            // lock type outside its lock time, which launches directly.
            if(isLockApps && AppLockManager.getInstance().isLockActive()) {

                boolean isTimeLock = false;

                String lockType = AppLockManager.getInstance().getLockType();
                if("lock_type_time".equals(lockType)) {
                    if(!AppLockManager.getInstance().isInLockTime())
                        isTimeLock = true;
                }

                if(isTimeLock) {
                    AppLauncher.launchApp(this, app.packageName, app.activityName);
                }
                else {
                    launchLockScreen();
                }
            } else {
                AppLauncher.launchApp(this, app.packageName, app.activityName);
            }

        }
    }

    final void updateSelectCount(int count, int count2) {
        Logger.debug(TAG, "onSelectCountChange() " + count);
        // The bar shows when either count is non-zero. For example, 0 added and 1 removed still
        // shows it.
        bottomBtnLayout.setVisibility((count > 0 || count2 > 0) ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(TAG, "requestCode: " + requestCode + " , resultCode: " + resultCode);


        // 1026 matches launchLockScreen. The correct-password action is reported before the stored
        // app is launched.
        if(requestCode == 1026) {
            if (resultCode == BaseActivity.RESULT_OK) {

                        AppLockManager.getInstance().notifyAction(this, "action_correct_pw");
                        if (selectedApp != null) {
                            AppLauncher.launchApp(this, selectedApp.packageName, selectedApp.activityName);
                        }

            }
        }
        else if(requestCode == 1049) {
            // 1049 with RESULT_OK commits the same changes as ok_btn.
            if(resultCode == RESULT_OK) {
                DataManager.getInstance().updateGroupApps(group.getId(), addedApps, removedApps);
                finish();
            }
        }
	}

	@Override
	public void onClick(View view) {

        switch (view.getId()) {
		    case R.id.ok_btn: {
                DataManager.getInstance().updateGroupApps(group.getId(), addedApps, removedApps);
                finish();
		    }
		    break;

		    case R.id.cancel_btn:
            case R.id.back_layout:
            {
                // Nothing is written to the group on cancel or back.
                setResult(RESULT_CANCELED);
                finish();
            }
            break;

		    default:
			    break;
		}
	}
	
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.application_list_activity);
        


        packageManager = getPackageManager();
        
        // Any failure while reading the intent or setting up closes the screen.
        try {
            readIntentData();
            initViews();
            initListeners();
            loadApps();
        } catch(Exception e) {
            e.printStackTrace();
            finish();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        recycleBitmaps();
    }

    // sorts apps by label using the locale's collation rules
    Comparator<AppInfo> labelComparator = new Comparator<AppInfo>() {
        // Compares labels with the default locale's collation rules instead of raw character
        // codes.
        private final Collator collator = Collator.getInstance();
        public int compareByLabel(AppInfo obj1, AppInfo obj2) {
            return collator.compare(obj1.getLabel(), obj2.getLabel());
        }
        @Override
        public int compare(AppInfo lhs, AppInfo rhs) {
            return compareByLabel(lhs, rhs);
        }
    };

}
