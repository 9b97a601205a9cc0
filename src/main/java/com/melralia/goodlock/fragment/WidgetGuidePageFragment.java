/*
 * Runs a guide widget page with two buttons and an animated bottom arrow. The share button opens
 * the share screen, and the my-page button asks the hosting GoodLockActivity to open its mini home
 * my-page. The arrow starts hidden and slides in when the page is created as the current widget
 * page (150 ms delay) or when it is later selected (50 ms delay). It is hidden again whenever the
 * page is reported as not visible.
 */
package com.melralia.goodlock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import com.melralia.goodlock.GoodLockActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.ShareActivity;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;

public class WidgetGuidePageFragment extends BaseWidgetFragment implements View.OnClickListener {
	private static final String TAG = WidgetGuidePageFragment.class.getSimpleName();
	
	private Button shareButton;
	private Button myPageButton;
	private ImageView bottomArrowImg;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateView()");
		mMainView = inflater.inflate(R.layout.gl_widget_mypage_fragment,
				container, false);

		
		initViews();
		bindClickListeners();
		
		// Only a GoodLockActivity host can report the current widget page. The arrow animates at
		// creation only if that page index matches the index registered for "widget_guide_page".
		if(getActivity() instanceof GoodLockActivity){
			GoodLockActivity activity = (GoodLockActivity)getActivity();
			int selectedIndex = activity.getWidgetCurrentItem();
			int widgetIndex = AppDataMgr.getInstance().getWidgetIndex("widget_guide_page");
			if(widgetIndex == selectedIndex){
				startBottomArrowAnim(150);
			}
		}
		
		return mMainView;
	}


	private void initViews(){
		shareButton = (Button) mMainView.findViewById(R.id.share_btn);
		myPageButton= (Button)mMainView.findViewById(R.id.minihome_mypage_btn);
		bottomArrowImg = (ImageView)mMainView.findViewById(R.id.mypage_bottom_arrow_img);
		// Hidden until startBottomArrowAnim makes it visible, so the arrow never appears without
		// its slide-in animation.
		bottomArrowImg.setVisibility(View.GONE);
	}
	
	private void bindClickListeners(){
		shareButton.setOnClickListener(this);
		myPageButton.setOnClickListener(this);
	}

	private void openShareScreen(){
		startActivity(new Intent(getActivity(), ShareActivity.class));
	}

	private void openMiniHomeMyPage(){
		if(getActivity() instanceof GoodLockActivity){
			((GoodLockActivity)getActivity()).goMyPageOfMiniHome();
		}
	}
	
	@Override
	public void onPageSelected() {
		super.onPageSelected();
		startBottomArrowAnim(50);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		switch (id) {
		case R.id.share_btn:
			openShareScreen();
			break;
			
		case R.id.minihome_mypage_btn:
			openMiniHomeMyPage();
			break;

		default:
			break;
		}
	}

	/**
	 * setAnimation makes the slide-up play the next time the arrow is drawn, and startOffset
	 * delays it by that many milliseconds. A decelerate factor of 3.0 makes the motion slow down
	 * sharply toward its end.
	 */
	public void startBottomArrowAnim(long startOffset){
		try {
			Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_in);
			animation.setInterpolator(new DecelerateInterpolator(3.0f));
			animation.setStartOffset(startOffset);
			bottomArrowImg.setAnimation(animation);
			bottomArrowImg.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Logger.d(TAG, "dbg setUserVisibleHint() " + isVisibleToUser);
		// The arrow is hidden only while the fragment is attached; a hint received before that is
		// ignored here.
		if(getActivity() != null && isAdded() ){
			if(!isVisibleToUser){
				bottomArrowImg.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.d(TAG, "dbg onResume() ");
	}
	
	
}
