/*
 * Runs the app's start-up path from a plain main() and prints what it shows. main starts the stub
 * server, runs this class's single test through JUnitCore and stops the server. It then prints
 * each failure trace and exits with 0 on success and 1 otherwise. The test builds SplashActivity
 * and idles the main looper. If the launcher started another screen, the test builds that screen
 * from the same intent and prints every visible non-empty text in it.
 */
package com.melralia.goodlock;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melralia.goodlock.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Starts the program under Robolectric from a plain main(): the launcher, then the screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class DevMain {
    public static void main(String[] args) {
        // Prints whatever start() returns, so the console shows where the stub server is
        // listening.
        System.out.println("start: replacement server at " + StubServer.getInstance().start());
        // JUnitCore honours @RunWith, so the test still runs inside the Robolectric environment.
        Result r = JUnitCore.runClasses(DevMain.class);
        StubServer.getInstance().stop();
        r.getFailures().forEach(f -> System.out.println("FAIL " + f.getTrace()));
        // The exit status lets a calling script tell success from failure.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Work the splash screen posts to the main looper, such as starting the next screen, runs
        // here before the started intent is read.
        ShadowLooper.idleMainLooper();
        System.out.println("start: application=" + splash.getApplication().getClass().getSimpleName()
                + " launcher=" + splash.getClass().getSimpleName());
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        // A launcher that opens no screen is reported but does not fail the run.
        if (next == null) {
            System.out.println("start: the launcher opened no screen");
            return;
        }
        // The started class is built with the same intent, so its extras reach the new screen.
        Activity first = Robolectric.buildActivity(activityClass(next), next).setup().get();
        ShadowLooper.idleMainLooper();
        StringBuilder texts = new StringBuilder();
        collectTexts(first.getWindow().getDecorView(), texts);
        System.out.println("start: first screen=" + first.getClass().getSimpleName() + " shows:" + texts);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Expects an explicit intent naming a component; the unchecked cast assumes the named
            // class is an Activity.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void collectTexts(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so hidden text is
        // never reported.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Texts are appended depth-first in child order, each in brackets, for example " [Title]
        // [Start]".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
