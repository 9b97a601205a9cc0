/*
 * Shows the apps of one group received as group_data and launches the one the user picks, going
 * through AppLockScreenActivity first when the package is app-locked. AppLoadTask runs in the
 * background and setupAdapter binds appItems to the list. addedApps and removedApps are sent
 * together in one DBMgr.addAndDeleteAppDataList call on OK or on a 1049 result, after which the
 * screen closes. Bitmaps collected in bitmaps are recycled in onDestroy.
 */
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
import com.melralia.goodlock.data.AppData;
import com.melralia.goodlock.data.AppGroupData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.util.AppLockUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.Utils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;

public class ApplicationListActivityV2 extends BaseActivity implements View.OnClickListener{
    static final String TAG = ApplicationListActivityV2.class.getSimpleName();

    private LinearLayout headerLayout;
    private TextView titleTxt;
    private TextView selectedCountTxt;
    private ListView appListView;
    private FrameLayout bottomBtnLayout;

    PackageManager packageManager;
    private AppGroupData group;
    ArrayList<AppData> appItems = new ArrayList<AppData>();
    ArrayList<AppData> groupApps = new ArrayList<AppData>();
    ArrayList<AppData> addedApps = new ArrayList<AppData>();
    ArrayList<AppData> removedApps = new ArrayList<AppData>();

    FrameLayout selectionBar;

    private AppData selectedApp;
    private AppListAdapter2 appAdapter = null;
    /**
     * recycleBitmaps sets this to null, so it cannot be used after onDestroy.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

    private boolean fromLockScreen = false;
    boolean fromKnock = false;

    private void readIntentData() throws Exception {

        Intent intent = getIntent();

        // A missing group throws, and onCreate catches that and closes the screen.
        group = (AppGroupData) getIntent().getParcelableExtra("group_data");
        if (group == null) {
            throw new Exception("Selected app group data is null.");
        }
        groupApps = group.getAppDataList();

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
        // The OK/Cancel bar stays hidden until updateSelectCount reports pending changes.
        bottomBtnLayout.setVisibility(View.GONE);
    }

    private void initListeners() {
        headerLayout.setOnClickListener(this);

        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.ok_btn).setOnClickListener(this);
    }

    private void loadApps() {
        // The thread pool avoids the serial execute() queue used from Honeycomb on.
        if(OSVersion.isAfterHoneyComb()) {
            AppLoadTask loadTask = new AppLoadTask(this);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            AppLoadTask loadTask = new AppLoadTask(this);
            loadTask.execute();
        }
    }

    final void setupAdapter() {
        // The adapter receives the appItems list itself, along with this activity.
        appAdapter = new AppListAdapter2(this, getBaseContext(), appItems);
        appListView.setAdapter(appAdapter);
    }

    private void recycleBitmaps() {
        // The null check makes a second call a no-op, because the list is set to null at the end.
        if (bitmaps != null && bitmaps.size() > 0) {
            for (Bitmap it : bitmaps) {
                // Bitmaps that were already recycled are skipped.
                if (!it.isRecycled()) {
                    it.recycle();
                    Logger.d(TAG, "bitmap recycled ~~~");
                }
            }
            bitmaps.clear();
            bitmaps = null;
        }
    }

    private void launchLockScreen() {

        Intent intent = new Intent(this, AppLockScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The request code 1026 is the one onActivityResult handles by launching selectedApp.
        startActivityForResult(intent, 1026);

    }

    final void onAppSelected(AppData app) {
        String packageName = app.getPackageName();
        // Remembered so the app can still be started once the lock screen returns OK.
        selectedApp = app;

        // An empty or missing package name is only logged, and nothing is launched.
        if (packageName == null || packageName.isEmpty()) {
            Logger.e(TAG, "Selected app info or packageName error");
        } else {

            boolean isLockApps = false;
            // The locked-package map is only consulted when app lock is enabled; otherwise the app
            // always starts directly.
            if(AppLockUtil.getInstance().isEnableAppLock())
                isLockApps = AppLockUtil.getInstance().getAppLockPackages().containsKey(packageName);

            if(isLockApps && AppLockUtil.getInstance().isAppLockOn()) {

                boolean isTimeLock = false;

                String lockType = AppLockUtil.getInstance().getLockType();
                // With the time lock type, a lock time that has not been reached lets the app
                // start without a password. If the time has been reached, or the lock type is
                // anything else, the lock screen is shown.
                if("lock_type_time".equals(lockType)) {
                    if(!AppLockUtil.getInstance().isReachLockTime())
                        isTimeLock = true;
                }

                if(isTimeLock) {
                    Utils.startApp(this, app.getPackageName(), app.getClassName());
                }
                else {
                    launchLockScreen();
                }
            } else {
                Utils.startApp(this, app.getPackageName(), app.getClassName());
            }

        }
    }

    final void updateSelectCount(int addCount, int removeCount) {
        Logger.d(TAG, "onSelectCountChange() " + addCount);
        // The bar shows when either count is positive, for example (0, 1) after removing a single
        // app.
        bottomBtnLayout.setVisibility((addCount > 0 || removeCount > 0) ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, "requestCode: " + requestCode + " , resultCode: " + resultCode);


        if(requestCode == 1026) {
            if (resultCode == BaseActivity.RESULT_OK) {

                        // After a correct password the lock service is notified before the
                        // remembered app is started.
                        AppLockUtil.getInstance().startAppLockService(this, "action_correct_pw");
                        if (selectedApp != null) {
                            Utils.startApp(this, selectedApp.getPackageName(), selectedApp.getClassName());
                        }

            }
        }
        else if(requestCode == 1049) {
            if(resultCode == RESULT_OK) {
                // Commits the same pending additions and removals as the OK button, then closes.
                DBMgr.getInstance().addAndDeleteAppDataList(group.getId(), addedApps, removedApps);
                finish();
            }
        }
	}

	@Override
	public void onClick(View view) {

        switch (view.getId()) {
		    case R.id.ok_btn: {
                // Saves and closes without setting a result code.
                DBMgr.getInstance().addAndDeleteAppDataList(group.getId(), addedApps, removedApps);
                finish();
		    }
		    break;

		    case R.id.cancel_btn:
            case R.id.back_layout:
            {
                // Cancel and back drop the pending changes and report RESULT_CANCELED.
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
        
        // Any failure in these steps, such as a missing group, closes the screen immediately.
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
        
        // Runs after super.onDestroy so the bitmaps are freed as the screen goes away.
        recycleBitmaps();
    }

    // sorts apps by label using the locale's collation rules
    Comparator<AppData> labelComparator = new Comparator<AppData>() {
        // The Collator uses the default locale as it is when this field is initialized.
        private final Collator collator = Collator.getInstance();
        public int compareByLabel(AppData obj1, AppData obj2) {
            return collator.compare(obj1.getAppName(), obj2.getAppName());
        }
        @Override
        public int compare(AppData lhs, AppData rhs) {
            return compareByLabel(lhs, rhs);
        }
    };

}
