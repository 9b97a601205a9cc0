/*
 * Full-screen lock view shown over other apps. On construction it inflates its layout, draws the
 * wallpaper behind an AllLockView, wires that view's result listener and registers a screen-off
 * receiver that hides the overlay. On success it marks the lock released, hides the view and logs
 * which unlock mode was used. The logo and white-app actions open the home screen with a
 * move_activity extra, while finish and the Back key open GoodLockActivity; each of these launches
 * hides the overlay 300 ms later. Detaching from the window unregisters the receiver.
 */
package com.melralia.goodlock.alllock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melralia.goodlock.GoodLockActivity;
import com.melralia.goodlock.GoodLockApplication;
import com.melralia.goodlock.R;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.util.AllLockUtil;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.WallpaperUtils;
import com.melralia.goodlock.view.AllLockView;

public class AllLockFloatingView extends FrameLayout {
    private final static String TAG = AllLockFloatingView.class.getName();

    private Context context;

    private FrameLayout mainLayout;
    private ImageView mainImg;
    private ImageView blurAboveImg;
    private AllLockView allLockView;
    private ScreenOffReceiver screenOffReceiver;

    /**
     * Passes null attributes so that creating the view in code runs the same setup as inflating
     * it.
     */
    public AllLockFloatingView(Context context) {
        this(context, null);
    }

    public AllLockFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // initViews must run before setupListener, because setupListener dereferences allLockView,
        // which is only assigned here.
        initViews();

        setupListener();

        registerScreenOffReceiver();
    }

    /**
     * Launches the home-category activity in a new task. A moveActivity above zero goes into the
     * move_activity extra (2 from the logo, 1 from register-white-app); zero or less adds no
     * extra.
     */
    private void startHomeActivity(int moveActivity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (moveActivity > 0) {
            intent.putExtra("move_activity", moveActivity);
        }
        context.startActivity(intent);

        // Hiding waits 300 ms after the launch request instead of removing the overlay at once.
        // The no-argument Handler posts to the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AllLockUtil.hideAllLockView(context);
            }
        }, 300);
    }

    private void setupListener() {
        allLockView.setListener(new AllLockView.OnAllLockResultListener() {
            @Override
            public void onSuccess(AllLockView.ViewMode viewMode) {
                // Sets the release flag in the shared LockScreenUtil singleton before the view is
                // hidden and the event is logged.
                LockScreenUtil.getInstance().setReleaseAllLock(true);

                AllLockUtil.hideAllLockView(context);

                logUnlockEvent(viewMode);
            }

            @Override
            public void onWrong() {
                // The logo is hidden only when both pattern and voice lock are enabled. The PIN
                // button is shown after every wrong attempt either way.
                if (AppDataMgr.getInstance().isEnablePatternLock() && AppDataMgr.getInstance().isEnableVoiceLock()) {
                    allLockView.hideLogo();
                }

                allLockView.showPinNumberBtn(true);
            }

            @Override
            public void onFinish() {
                startGoodLockActivity();
            }

            @Override
            public void onClickLogo() {
                startHomeActivity(2);
            }

            @Override
            public void onClickRegisterWhiteApp() {
                startHomeActivity(1);
            }
        });
    }

    private void initViews() {
        // inflate attaches the layout to this view, so the findViewById calls that follow search
        // its children.
        inflate(context, R.layout.all_lock_floating_view, this);
        mainLayout = findViewById(R.id.main_layout);
        mainImg = findViewById(R.id.main_img);
        blurAboveImg = findViewById(R.id.blur_above_img);
        allLockView = findViewById(R.id.all_lock_view);
        allLockView.updateColorType(Constants.ColorType.White_trans);
        allLockView.showLogoLayout();
        allLockView.showWhiteAppLayout();

        WallpaperUtils.setWallpaperImg(context, null, mainImg, blurAboveImg);
    }

    private void registerScreenOffReceiver() {
        IntentFilter userFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenOffReceiver = new ScreenOffReceiver();
        // RECEIVER_NOT_EXPORTED limits delivery to system and own-app broadcasts.
        // ACTION_SCREEN_OFF is a system broadcast, so it still arrives.
        context.registerReceiver(screenOffReceiver, userFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * On screen-off it hides the overlay using the context passed to onReceive, not the view's
     * field.
     */
    class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("kht ScreenOffReceiver", "onReceive() " + intent.getAction());
            AllLockUtil.hideAllLockView(context);
        }
    }

    /**
     * Maps the unlock mode to an event_type string, e.g. PIN logs event_type=pin. Any other mode
     * logs lockscreen_release with an empty bundle.
     */
    private void logUnlockEvent(AllLockView.ViewMode viewMode) {
        FirebaseAnalytics firebaseAnalytics = GoodLockApplication.getFirebaseAnalytics();
        Bundle eventBundle = new Bundle();
        if (viewMode == AllLockView.ViewMode.PATTERN) {
            eventBundle.putString("event_type", "pattern");
        } else if (viewMode == AllLockView.ViewMode.VOICE) {
            eventBundle.putString("event_type", "voice");
        } else if (viewMode == AllLockView.ViewMode.PIN) {
            eventBundle.putString("event_type", "pin");
        }

        firebaseAnalytics.logEvent("lockscreen_release", eventBundle);
    }

    private void startGoodLockActivity() {
        Intent intent = new Intent(context, GoodLockActivity.class);
        // NEW_TASK lets the activity start from a context that is not an activity. CLEAR_TASK
        // clears any existing task for it first, so GoodLockActivity starts alone.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AllLockUtil.hideAllLockView(context);
            }
        }, 300);
    }

    private void unregisterScreenOffReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException.
        // Registration happens only in the constructor, so a second detach after reattaching would
        // reach this catch.
        try {
            context.unregisterReceiver(screenOffReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release of Back acts, so one press opens GoodLockActivity once. The event still
        // goes to the superclass, and other keys pass through untouched.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK :
                {
                    startGoodLockActivity();
                    break;
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        Logger.d(TAG, "kht onDetachedFromWindow()");

        // Ties the screen-off receiver to this view's time in a window; nothing registers it again
        // on reattach.
        unregisterScreenOffReceiver();
    }
}
