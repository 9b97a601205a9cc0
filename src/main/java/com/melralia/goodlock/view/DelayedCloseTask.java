/*
 * Runnable that closes a notice without animation, reading the notice view and the notice from the
 * NoticeClickListener that posted it.
 */
package com.melralia.goodlock.view;

class DelayedCloseTask implements Runnable{

	final NoticeClickListener clickListener;

	DelayedCloseTask(NoticeClickListener clickListener){
		this.clickListener = clickListener;
	}

	@Override
	public void run() {
		clickListener.noticeView.closeNotice(clickListener.noticeData, false);
	}
}
