/*
 * Shows a guide page with two buttons and a close area. The buttons open
 * LockScreenDecorationActivity on tab 0 or tab 1. The close area asks, through the host
 * BaseActivity's dialog, whether to hide this page from now on. Choosing the dialog's extra
 * button, tagged "never_see_again", saves the closed flag in AppDataMgr, finishes the host and
 * starts GoodLockActivity in a new task. The bottom arrow starts hidden and appears only through
 * startBottomArrowAnim.
 */
package com.melralia.goodlock.fragment.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.melralia.goodlock.BaseActivity;
import com.melralia.goodlock.GoodLockActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.fragment.BaseWidgetFragment;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.Utils;

public class WidgetGuidePageFragment extends BaseWidgetFragment implements View.OnClickListener {

	private static final String TAG = WidgetGuidePageFragment.class.getSimpleName();

	private Button manageWallpaperBtn, manageWidgetBtn;
	private ImageView bottomArrowImg;
	private LinearLayout closeLayout;

	/**
	 * The CLEAR_TASK and NEW_TASK flags start GoodLockActivity in a fresh task, and
	 * overridePendingTransition(0, 0) turns off the switch animation.
	 */
	private void openGoodLockActivity() {

		Intent goodLockIntent = new Intent(getActivity(), GoodLockActivity.class);
		goodLockIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		goodLockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(goodLockIntent);
		getActivity().overridePendingTransition(0,  0);

	}

	/**
	 * The tab goes in the "tab_index_for_decore" extra. Because the activity is started through
	 * getActivity(), the host activity, not this fragment, gets the result for request code 1209.
	 */
	private void openLockScreenDecoration(int tabIndex) {

		Intent intent = new Intent(getActivity(), LockScreenDecorationActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("tab_index_for_decore", tabIndex);
		getActivity().startActivityForResult(intent, 1209);
	}

	private void initListener() {
		manageWallpaperBtn.setOnClickListener(this);
		manageWidgetBtn.setOnClickListener(this);
		closeLayout.setOnClickListener(this);
	}

	@Override
	protected void initViews() {
		super.initViews();

		manageWallpaperBtn = (Button) mMainView.findViewById(R.id.manage_wallpaper_btn);
		manageWidgetBtn = (Button) mMainView.findViewById(R.id.manage_widget_btn);
		bottomArrowImg = (ImageView) mMainView.findViewById(R.id.mypage_bottom_arrow_img);
		closeLayout = (LinearLayout) mMainView.findViewById(R.id.close_layout);

		bottomArrowImg.setVisibility(View.GONE);

		// When OSVersion.isAfterKikat() holds, the close area moves down by the status-bar height
		// plus 10dp; for example, 48px + 20px at density 2 gives 68px.
		if(OSVersion.isAfterKikat()) {
			FrameLayout.LayoutParams closeLayoutParams = (FrameLayout.LayoutParams) closeLayout.getLayoutParams();
			closeLayoutParams.topMargin = Utils.getStatusBarHeight(getActivity()) + Utils.getDipValue(getActivity(), 10);
			closeLayout.setLayoutParams(closeLayoutParams);
		}
	}

	@Override
	public void onClick(View view) {

		int viewId = view.getId();

		switch(viewId) {
		case R.id.manage_wallpaper_btn:
			openLockScreenDecoration(0);
			break;

		case R.id.manage_widget_btn:
			openLockScreenDecoration(1);
			break;

		// The "never_see_again" tag is what onEtcButtonClick matches to act on the answer.
		case R.id.close_layout:
			Logger.d(TAG, "close_layout click~");
			BaseActivity baseActivity = (BaseActivity) getActivity();

			String[] desStr = new String[] { getString(R.string.confirm_never_see_again_msg), getString(R.string.confirm_never_see_again_msg2) };
			int[] etcBtnText = new int[] { R.string.do_not_show_txt };

			baseActivity.showDialog(desStr, etcBtnText, "never_see_again");
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateView()");

		mMainView = inflater.inflate(R.layout.gl_widget_mypage_fragment, container, false);

		initViews();
		initListener();

		return mMainView;
	}

	/**
	 * Dialogs with any other tag are handled only by the base class. The closed flag is saved
	 * before the host finishes and GoodLockActivity is started.
	 */
	@Override
	public void onEtcButtonClick(int btnIndex, DialogFragment fragment) {

		super.onEtcButtonClick(btnIndex, fragment);

		String tag = fragment.getTag();

		if ("never_see_again".equals(tag)) {
			AppDataMgr.getInstance().setCloseWidgetGuidePage(true);
			getActivity().finish();
			openGoodLockActivity();
		}
	}

	/**
	 * The delay becomes the animation's start offset, so the arrow slides in after that many
	 * milliseconds. A DecelerateInterpolator factor of 3.0 makes the motion slow down sharply near
	 * its end.
	 */
	public void startBottomArrowAnim(long delay) {
		try {
			Animation hiddenPanelSliding = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_in);
			hiddenPanelSliding.setInterpolator(new DecelerateInterpolator(3.0f));
			hiddenPanelSliding.setStartOffset(delay);

			bottomArrowImg.setAnimation(hiddenPanelSliding);
			bottomArrowImg.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
