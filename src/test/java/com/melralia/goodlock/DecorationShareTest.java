/*
 * Drives the share flow under Robolectric. A fake messaging app that accepts plain-text sends is
 * registered with the package manager. The decoration screen's settings tab then opens its "more"
 * dialog, and the dialog's share entry opens ShareActivity. One test taps the first real row and
 * expects a chooser wrapping a send to that app with the common share text. The other builds
 * ShareActivity directly, taps the header at position 0, and expects nothing to start and the
 * screen to stay open.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.melralia.goodlock.store.LockScreenDecorationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Sharing the app: settings tab, its "more" menu, the share list, then the system chooser. */
@RunWith(RobolectricTestRunner.class)
public class DecorationShareTest {

    @Test
    public void shareOpensTheChooserForTheTappedApp() throws Exception {
        // A fake app that handles ACTION_SEND for text/plain in the default category, so the share
        // list has at least one app row to show.
        ComponentName messenger = new ComponentName("org.example.messenger", "org.example.messenger.SendActivity");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        // The activity must be known to the package manager before an intent filter can be
        // attached to it on the next line.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(messenger);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(messenger, send);

        LockScreenDecorationActivity decoration = DecorationHubTest.openDecoration();
        decoration.findViewById(R.id.tab_4_layout).performClick();
        // Tab and button clicks post work to the main looper; idling runs it, so the next view or
        // dialog exists before it is looked up.
        ShadowLooper.idleMainLooper();
        decoration.findViewById(R.id.title_more_btn).performClick();
        ShadowLooper.idleMainLooper();
        // The "more" menu is a dialog fragment found by its tag; null here would mean the button
        // click did not show it.
        DialogFragment more = (DialogFragment) decoration.getSupportFragmentManager().findFragmentByTag("setting_more");
        more.getView().findViewById(R.id.dm_detail_share_layout).performClick();
        ShareActivity share = TestSupport.openNext(decoration);

        ListView list = share.findViewById(R.id.list_view);
        // The row count must exceed the header count, meaning at least one app row has loaded,
        // because the list fills after the screen opens.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        // Item positions count header views, so with one header the first app row is at position
        // 1.
        int position = list.getHeaderViewsCount();
        list.performItemClick(null, position, 0);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT, and that intent names the
        // tapped app's component directly.
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(messenger, target.getComponent());
        assertEquals(share.getString(R.string.share_text_msg_common), target.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tappingTheListHeaderSharesNothing() {
        TestSupport.grantAllPermissions();
        // Built from an explicit intent, skipping the menus walked in the other test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        ListView list = share.findViewById(R.id.list_view);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // Position 0 is the list header, not an app, so the click must start nothing and must not
        // close the screen.
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(share).getNextStartedActivity());
        assertFalse(share.isFinishing());
    }
}
