package com.melralia.goodlock;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.service.MusicPlayService;
import com.melralia.goodlock.util.SharedpreferenceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests. */
public final class TestSupport {
    private TestSupport() {
    }

    /** A new install: DBMgr keeps its open database in statics, which would carry earlier tests' rows. */
    public static void freshDatabase() {
        // an earlier test's task on AsyncTask's serial executor (a viewer or list load) may still use and close it
        AtomicBoolean earlierTasksDone = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> earlierTasksDone.set(true));
        waitFor(earlierTasksDone::get);
        // an earlier test's background version check may still hold DBMgr's lock on the old connection
        waitFor(() -> !(Boolean) ReflectionHelpers.getStaticField(DBMgr.class, "mDBLock"));
        ReflectionHelpers.setStaticField(DBMgr.class, "mDBHelper", null);
        ReflectionHelpers.setStaticField(DBMgr.class, "mDatabase", null);
        DBMgr.getInstance().initialize(RuntimeEnvironment.getApplication());
    }

    /** Grants what the lock screen asks for, as a user who accepted every dialog would have. */
    public static void grantAllPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_CALENDAR,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.POST_NOTIFICATIONS);
        // A service bound in this process hands its own binder back, as Android does (MPMgr casts it).
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayService.class),
                Robolectric.setupService(MusicPlayService.class).onBind(null));
    }

    /** The program's start after the first-run intro was seen: launcher, then the lock screen it opens. */
    public static GoodLockActivity launchToLockScreen() {
        grantAllPermissions();
        SharedpreferenceUtils.getInstance().setValue("is_see_first_run", Boolean.TRUE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return openNext(splash);
    }

    /** Opens the screen that {@code from} started last, as Android would, and returns it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openNext(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T next = Robolectric.buildActivity(type, intent).setup().get();
            ShadowLooper.idleMainLooper();
            return next;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper, its clock going with the real one, until {@code done} holds (replies from the local
     * server and background work come on other threads).
     */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Measures and lays out {@code view} on a 1080x1920 screen, so its lists build their rows. */
    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
