/*
 * Starts the lock screen and then closes itself at once, so it never stays on screen. When the
 * intent's "music_widget_position" flag is true, it opens the lock screen on the music widget
 * class name stored in AppDataMgr. If that name is empty, it uses WidgetMusicPlayerFragment's
 * simple name instead. Otherwise it starts the lock screen normally.
 */
package com.melralia.goodlock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.melralia.goodlock.fragment.widget.WidgetMusicPlayerFragment;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.Logger;

public class PendingIntentActivity extends BaseActivity {
	private static final String TAG = PendingIntentActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(TAG, "onCreate()");

		Intent intent = getIntent();
		boolean isMusicWidget = intent.getBooleanExtra("music_widget_position", false);
		if (isMusicWidget) {
			String className = AppDataMgr.getInstance().getMusicWidgetClassName();
			if (TextUtils.isEmpty(className)) {
				className = WidgetMusicPlayerFragment.class.getSimpleName();
            }
			LockScreenUtil.getInstance().startLockScreen(this, className);
		} else {
			LockScreenUtil.getInstance().startLockScreen(this);
		}
		// Called on both paths, so this activity closes right after handing off to the lock
		// screen.
		finish();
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
}
