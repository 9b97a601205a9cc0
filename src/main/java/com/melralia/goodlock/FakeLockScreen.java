/*
 * Short-lived entry activity that decides what to show when it is launched from the launcher, and
 * finishes itself on every path. onCreate first starts GoodLockService when the lock screen is
 * enabled and no running instance is found. decideStartScreen then walks a chain of checks: it
 * leaves if the reported launcher package isn't this app, sends a first run to SplashActivity, and
 * leaves while lock settings or the lock screen are showing. Otherwise it opens GoodLockActivity
 * or a saved launcher component. Every launch goes through startActivityWithLog and skips
 * transition animations.
 */
package com.melralia.goodlock;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.melralia.goodlock.service.GoodLockService;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.Utils;

@Deprecated
public class FakeLockScreen extends BaseActivity {

    private final static String TAG = "FakeLockScreen";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.d(TAG, "kht onCreate()");

        // Zero for both animations turns off the enter and exit transitions for this pass-through
        // screen.
        overridePendingTransition(0, 0);

        startGoodLockServiceIfNeeded();
        decideStartScreen();
    }

    /**
     * 런처로 접근된 경우에 락스크린을 시작할지에 대한 조건 확인
     */
    private void decideStartScreen(){
        String launcherPackage = Utils.getLauncherPackage(this);

        // A null launcher package also counts as not being the launcher, so the activity just
        // finishes.
        if (launcherPackage == null ||
                !launcherPackage.equals(this.getPackageName())) {
            Logger.e(TAG, "Selected that use once~");

            finish();
            return;
        }

        // Until the "is_see_first_run" flag is set, every launch goes to SplashActivity in a fresh
        // task, clearing whatever task was there.
        if (!SharedpreferenceUtils.getInstance().getBooleanValue("is_see_first_run")) {
            Intent goodLockActivityIntent = new Intent(this, SplashActivity.class);
            goodLockActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            goodLockActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivityWithLog(this, goodLockActivityIntent);
            overridePendingTransition(0, 0);

            finish();
            return;
        }

        // 잠금앱 설정중일때
        if (LockScreenUtil.getInstance().isFromLockScreenSetting()) {
            finish();
            return;
        }

        // 잠금앱이 화면에 동작중일때
        if (LockScreenUtil.getInstance().isShowLockScreen()) {
            finish();
            return;
        }

        // 잠금화면이 켜져 있고 동작중일때
        if (LockScreenUtil.getInstance().isEnableLockScreen() &&
                LockScreenUtil.getInstance().isRunLockScreen()) {
            // An enabled and running lock screen is shown directly, whatever launcher may be
            // saved.
            Logger.d(TAG, "lockscreen enable status and running good-lockscreen~");
            Logger.e(TAG, "Becuase run good-lockscreen, display lockscreen~");

            openGoodLockActivity();
            finish();
        }else{

            String launcherPackageNameForMainButton = SharedpreferenceUtils.getInstance()
                    .getStringValue("use_launcher_package_name_after_release_lock");
            String launcherActivityNameForMainButton = SharedpreferenceUtils.getInstance()
                    .getStringValue("use_launcher_activity_name_after_release_lock");

            // The saved package and activity name must both be non-empty to switch launchers; if
            // either one is empty, the lock screen is opened instead.
            if (!TextUtils.isEmpty(launcherPackageNameForMainButton) &&
                    !TextUtils.isEmpty(launcherActivityNameForMainButton)) {

                // An enabled all-lock that has not been released still takes priority over the
                // saved launcher.
                if (LockScreenUtil.getInstance().isEnableAllLock() &&
                        !LockScreenUtil.getInstance().isReleaseAllLock()) {
                    openGoodLockActivity();
                    finish();

                }else{
                    launchPreviousLauncher(launcherPackageNameForMainButton,
                            launcherActivityNameForMainButton);

                    finish();
                }

            }else{
                openGoodLockActivity();
                finish();
            }
        }
    }

    private void openGoodLockActivity() {
        Intent goodLockActivityIntent = new Intent(this, GoodLockActivity.class);

        // When the lock screen is already running, the task is kept (no CLEAR_TASK), animation is
        // off and the intent is marked as coming from a notification; otherwise the task is
        // cleared and the activity starts fresh.
        if (LockScreenUtil.getInstance().isRunLockScreen()) {
            goodLockActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            goodLockActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            goodLockActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            goodLockActivityIntent.putExtra("is_from_notification", true);

        } else {
            goodLockActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            goodLockActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        // "move_activity" is forwarded only when the launching intent carried it, so the -1
        // default never stands in for a missing key.
        if (getIntent().hasExtra("move_activity")) {
            goodLockActivityIntent.putExtra("move_activity",
                    getIntent().getIntExtra("move_activity", -1));
        }

        startActivityWithLog(this, goodLockActivityIntent);
        overridePendingTransition(0, 0);
    }

    /**
     * 이전 런처로 전환
     */
    private void launchPreviousLauncher(String packageName, String activityName){

        Logger.d(TAG, "packageName: " + packageName + "" +
                " , activityName: " + activityName);

        // A saved component that no longer exists makes startActivity throw. The lock screen is
        // then opened instead, and the caller still finishes.
        try {

            Intent intent = new Intent();

            // A MAIN/HOME intent with an explicit component targets the saved launcher activity
            // directly, so no choice among home apps is made.
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            intent.setComponent(new ComponentName(packageName, activityName));

            startActivityWithLog(this, intent);

        } catch (Exception e) {
            e.printStackTrace();
            openGoodLockActivity();
        }
    }

    // 락스크린을 런처로 접근된 경우에 락스크린이 동작중이지 않은 경우에는 Service를 시작한다.
    private void startGoodLockServiceIfNeeded() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        boolean CheckingService = false;
        // Scans the running services for one whose class name matches GoodLockService; on Android
        // O and later the platform returns only this app's own services, which is all this check
        // needs.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (GoodLockService.class.getCanonicalName().equals(service.service.getClassName())) {
                Logger.d(TAG, "GoodLockService running~");
                CheckingService = true;
            }
        }
        Logger.d(TAG, "GoodLockService running~ " + CheckingService);

        // The service is started only when the lock screen is enabled and no match was found, so a
        // launch while it runs does not start it again.
        if (LockScreenUtil.getInstance().isEnableLockScreen() &&
                !CheckingService) LockScreenUtil.getInstance().startGoodLockService(this);
    }

    /**
     * Empty override, so whatever the base class does in this method is skipped for this activity.
     */
    @Override
    protected void startPermissionInfoActivity(){}



    @Override
    protected void onStart() {
        super.onStart();
        Logger.d(TAG, "kht onStart()");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d(TAG, "kht onNewIntent()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d(TAG, "kht onPause()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d(TAG, "kht onResume()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "kht onDestroy()");
    }

    // SafeDK 로그를 남기고 액티비티 시작
    public static void startActivityWithLog(Context context, Intent intent) {
        // Same helper as in DetailSettingActivity: it logs a fixed marker, then starts the intent
        // unless it is null.
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
