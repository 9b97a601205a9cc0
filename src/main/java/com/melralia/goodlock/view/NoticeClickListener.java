/*
 * Handles taps on a notice row's body: it ignores the tap while that notice's close animation
 * runs, otherwise runs the notice's action on the owning view and schedules a close.
 */
package com.melralia.goodlock.view;

import android.view.View;

import com.melralia.goodlock.data.NoticeData;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;

class NoticeClickListener implements View.OnClickListener{

	final NoticeData noticeData;
	final GoodLockNoticeView noticeView;

	NoticeClickListener(GoodLockNoticeView noticeView, NoticeData noticeData){
		this.noticeView = noticeView;
		this.noticeData = noticeData;
	}

	@Override
	public void onClick(View v) {

		if(noticeView.getAnimator(Utils.getIntValue(noticeData.getId())) != null) {
			Logger.e(GoodLockNoticeView.TAG, "kht Already running animation.");
			return;
		}

		noticeView.handleNoticeClick(noticeData);


		// Posted to the view, DelayedCloseTask calls closeNotice without animation 300 ms later,
		// so no animator is registered for this close.
		noticeView.postDelayed(new DelayedCloseTask(this), 300);
	}
}
