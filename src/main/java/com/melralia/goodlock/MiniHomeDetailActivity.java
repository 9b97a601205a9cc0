/*
 * Abstract screen for one group's detail page. Subclasses supply the group data, item count,
 * texts, pager adapter and deletion, and this class wires them into a paged view with a page
 * indicator, a title showing the item count, and an empty placeholder. onCreate runs initValue,
 * initView, initListener and the enter animation in that order. Delete mode lives in the adapter's
 * flag: setDeleteMode swaps the per-item buttons for the whole-group delete button. The group
 * delete goes through a confirmation dialog whose answer arrives in onActivityResult, and closing
 * through finish() plays an exit animation first.
 */
package com.melralia.goodlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.dialog.DeleteDialogActivityV2;
import com.melralia.goodlock.dialog.GroupAddActivity;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.ViewPagerNavigation;

/**
 * 개별 그룹을 탭 했을 떄 나오는 페이지 클래스
 */
public abstract class MiniHomeDetailActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = MiniHomeDetailActivity.class.getSimpleName();;

	protected ViewPager mViewPager;
	protected ImageButton mEditImgBtn;
	protected FrameLayout mMainLayout;
	protected LinearLayout mTopBtnLayout;
	protected LinearLayout mBottomContentLayout;
	protected RelativeLayout mTitleLayout;
	protected TextView mTitle1Txt;
	protected TextView mTitle2Txt;
	protected Button mDeleteGroupBtn;
	protected ImageView mTitleEditImg;
	protected ImageButton mDeleteImgBtn;
	protected ImageButton mAddImgBtn;
	protected ViewPagerNavigation mViewPagerNavigation;
	protected LinearLayout mEmptyLayout;
	/**
	 * Adapter returned by getAdapter() in setupPager. Its deleteMode flag is the state that
	 * onClick reads to decide whether a background tap leaves delete mode or closes the screen.
	 */
	protected DetailPagerAdapter mPagerAdapter;

	/**
	 * Length in milliseconds applied to all three enter and all three exit animations, replacing
	 * the durations in the animation resources.
	 */
	private int animDuration = 180;
	/**
	 * Set when the bottom exit animation starts and cleared when it ends. While it is set,
	 * playExitAnimation returns at once, so a repeated finish() does not restart the animations.
	 */
	private boolean finishing = false;

	// =====================================================================================================================
	// abstract methods
	// =====================================================================================================================
	/**
	 * 그룹정보를 구함.
	 */
	protected abstract BaseData getGroupData();

	/**
	 * 그룹타입을 구함.
	 */
	protected abstract Constants.GroupType getGroupType();

	/**
	 * 현재 그룹에 있는 아이템의 갯수를 구함.
	 */
	protected abstract int getItemCount();

	/**
	 * 타이틀 텍스트를 구함.
	 */
	protected abstract String getTitleTxt();

	/**
	 * 빈 페이지에 타이틀 텍스트를 구함.
	 */
	protected abstract int getEmptyTitleTxt();

	/**
	 * 빈 페이지에 설명 텍스트를 구함.
	 */
	protected abstract int getEmptyDescriptionTxt();

	/**
	 * 그룹정보 삭제 메소드
	 */
	protected abstract boolean deleteGroupData();

	/**
	 * pager에 사용할 adpater를 구함.
	 */
	protected abstract DetailPagerAdapter getAdapter();

	/**
	 * 변수 초기화.
	 * 
	 * @throws Exception
	 */
	protected abstract void initValue() throws Exception;

	// =====================================================================================================================
	// abstract methods : end
	// =====================================================================================================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(TAG, "onCreate()");
		setContentView(R.layout.activity_minihome_detail);

		// Order matters: initValue must load the subclass data first, because initView already
		// calls getItemCount, getTitleTxt and getAdapter, and initListener needs the views that
		// initView binds.
		try {
			// init value
			initValue();

			// init view
			initView();

			// init listener
			initListener();

			// play enter animation
			playEnterAnimation();

		} catch (Exception e) {
			e.printStackTrace();
			super.finish();
		}

	}

	protected void initView() {
		mMainLayout = (FrameLayout) findViewById(R.id.main_layout);
		mTopBtnLayout = (LinearLayout) findViewById(R.id.top_btn_layout);
		mBottomContentLayout = (LinearLayout) findViewById(R.id.bottom_content_layout);
		mViewPager = (ViewPager) findViewById(R.id.contact_viewpager);
		mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		mTitle1Txt = (TextView) findViewById(R.id.title1_txt);
		mTitle2Txt = (TextView) findViewById(R.id.title2_txt);
		mTitleEditImg = (ImageView) findViewById(R.id.title_edit_img);
		mDeleteGroupBtn = (Button) findViewById(R.id.delete_group_btn);
		mEditImgBtn = (ImageButton) findViewById(R.id.edit_img_btn);
		mDeleteImgBtn = (ImageButton) findViewById(R.id.delete_img_btn);
		mAddImgBtn = (ImageButton) findViewById(R.id.add_img_btn);
		mViewPagerNavigation = (ViewPagerNavigation) findViewById(R.id.navigation_layout);
		// Indicator width and spacing come from dimension resources converted to pixels.
		mViewPagerNavigation.setNaviDimen(getResources().getDimensionPixelSize(R.dimen.navi_indicator_width));
		mViewPagerNavigation.setMargin(getResources().getDimensionPixelSize(
				R.dimen.navi_indicator_margin_for_miniho_detail));
		mEmptyLayout = (LinearLayout) findViewById(R.id.empty_layout);

		// setupPager must run before setDeleteMode, which calls into mPagerAdapter. The title,
		// empty layout and empty texts only read subclass values, so they can run earlier.
		applyStatusBarPadding();
		updateTitleTxt();
		updateEmptyLayout();
		updateEmptyTexts();
		setupPager();
		setDeleteMode(false);
	}

	protected void initListener() {
		mMainLayout.setOnClickListener(this);
		mEditImgBtn.setOnClickListener(this);
		mTitle1Txt.setOnClickListener(this);
		mTitleEditImg.setOnClickListener(this);
		mDeleteImgBtn.setOnClickListener(this);
		mAddImgBtn.setOnClickListener(this);
		mDeleteGroupBtn.setOnClickListener(this);
		mEmptyLayout.setOnClickListener(this);

	}

	/**
	 * 전체삭제 모드와 일반삭제 모드를 토글함.
	 */
	protected void setDeleteMode(boolean enable) {

		// Entering delete mode hides the per-item delete and add buttons and shows the whole-group
		// delete button. Leaving it does the reverse, though the two buttons stay hidden when the
		// group is empty.
		if (enable) {
			showDeleteAndAddBtn(false);
			mDeleteGroupBtn.setVisibility(View.VISIBLE);
		} else {
			showDeleteAndAddBtn(true);
			mDeleteGroupBtn.setVisibility(View.GONE);
		}

		// The adapter keeps the mode flag and refreshes its pages.
		mPagerAdapter.setDeleteMode(enable);
	}

	protected void showDeleteAndAddBtn(boolean bshow) {
		int visible = View.GONE;
		// Both buttons show only when asked and the group has at least one item. With 0 items they
		// stay GONE even when bshow is true.
		if (bshow && getItemCount() > 0) {
			visible = View.VISIBLE;
		}
		mDeleteImgBtn.setVisibility(visible);
		mAddImgBtn.setVisibility(visible);
	}

	/**
	 * 빈 레이아웃은 아이템 개수가 0 이면 보이고 그 외에는 안보임.
	 */
	protected void updateEmptyLayout() {
		int visible = View.GONE;
		int count = getItemCount();
		if (count == 0) {
			visible = View.VISIBLE;
		}

		mEmptyLayout.setVisibility(visible);

	}

	private void updateEmptyTexts() {
		try {
			// The subclass returns string resource ids, which are set on the two texts inside the
			// empty layout. Any exception, such as a missing view, is printed and the texts stay
			// as laid out.
			TextView emptyTxt1 = (TextView) mEmptyLayout.findViewById(R.id.empty_txt1);
			emptyTxt1.setText(getEmptyTitleTxt());
			TextView emptyTxt2 = (TextView) mEmptyLayout.findViewById(R.id.empty_txt2);
			emptyTxt2.setText(getEmptyDescriptionTxt());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void applyStatusBarPadding() {

		// On versions newer than KitKat, as OSVersion reports, the root gets top padding equal to
		// Utils.getStatusBarHeight. Otherwise all padding is reset to 0.
		if (OSVersion.isAfterKikat()) {
			mMainLayout.setPadding(0, Utils.getStatusBarHeight(this), 0, 0);
		} else {
			mMainLayout.setPadding(0, 0, 0, 0);
		}
	}

	protected void updateTitleTxt() {
		mTitle1Txt.setText(getTitleTxt());
		// The count and the fixed limit 50 are passed as format arguments; for example, 3 items
		// gives the arguments (3, 50).
		int count = getItemCount();
		// 최대 50개까지 표시
		mTitle2Txt.setText(getString(R.string.minihome_widget_title_count_txt, count,
				50));
	}

	private void setupPager() {
		mPagerAdapter = getAdapter();
		mViewPager.setAdapter(mPagerAdapter);
		mViewPagerNavigation.setViewPager(mViewPager);
	}

	/**
	 * Passes the message resource in the text_id extra. The dialog's answer comes back in
	 * onActivityResult under the same requestCode.
	 */
	protected void startDeleteDialogActivity(int requestCode, int textId) {
		Intent intent = new Intent(MiniHomeDetailActivity.this, DeleteDialogActivityV2.class);
		intent.putExtra("text_id", textId);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Opens the group editor with the current group and type as extras. It is started without a
	 * result, so nothing here reacts to its outcome.
	 */
	private void startGroupAddActivity(BaseData groupData, Constants.GroupType type) {
		Intent intent = new Intent(this, GroupAddActivity.class);
		intent.putExtra("group_data", groupData);
		intent.putExtra("group_type", type);
		startActivity(intent);
	}

	private void playEnterAnimation() {

		// Each part gets its own animation loaded fresh from resources. The bottom area uses
		// fill-after so it keeps its end position.
		Animation animationIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		animationIn.setDuration(animDuration);
		mMainLayout.setAnimation(animationIn);
		animationIn.start();

		animationIn = AnimationUtils.loadAnimation(this, R.anim.slide_down_in);
		animationIn.setDuration(animDuration);
		mTopBtnLayout.setAnimation(animationIn);
		animationIn.start();

		animationIn = AnimationUtils.loadAnimation(this, R.anim.slide_up_for_minihome_detail);
		animationIn.setDuration(animDuration);
		animationIn.setFillAfter(true);
		mBottomContentLayout.setAnimation(animationIn);
		animationIn.start();
	}

	@Override
	public void finish() {
		// finish() does not close the screen at once. It starts the exit animation, and the real
		// close happens when that animation ends. Every finish() call goes through here, except
		// onCreate's catch block, which closes directly because the views may not be bound.
		playExitAnimation();
	}

	private void playExitAnimation() {
		if (finishing) {
			Logger.e(TAG, "Aleady finishing.");
			return;
		}

		// Exit mirrors enter: the root fades, the top buttons slide up and the bottom content
		// slides down.
		Animation animationOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		animationOut.setDuration(animDuration);
		mMainLayout.startAnimation(animationOut);

		animationOut = AnimationUtils.loadAnimation(this, R.anim.slide_up_out);
		animationOut.setDuration(animDuration);
		mTopBtnLayout.startAnimation(animationOut);

		// Only this bottom animation carries the listener, so the real close is tied to its end.
		animationOut = AnimationUtils.loadAnimation(this, R.anim.slide_down_for_minihome_detail);
		animationOut.setDuration(animDuration);
		animationOut.setFillAfter(true);

		animationOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				Logger.d(TAG, "kht startFinishAnimation start");
				finishing = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Logger.d(TAG, "kht startFinishAnimation end");

				// Clears the flag, then calls Activity.finish directly to skip this class's
				// override. Passing 0, 0 stops a window transition from playing after the
				// animation just shown.
				finishing = false;
				MiniHomeDetailActivity.super.finish();
				overridePendingTransition(0, 0);
			}
		});

		mBottomContentLayout.startAnimation(animationOut);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 그룹 전체삭제 확인 결과
		if (requestCode == 1056) {
			if (resultCode == Activity.RESULT_OK) {
				if (deleteGroupData()) {
					MiniHomeDetailActivity.this.finish();
				}
			}

		}

	}

	@Override
	public void onClick(View v) {
		// The same local serves as the false argument in the background case and the true argument
		// in the delete-button case.
		boolean deleteMode = false;
		switch (v.getId()) {
		// Tapping the background first leaves delete mode; only a tap made outside delete mode
		// closes the screen.
		case R.id.main_layout:
			if (mPagerAdapter.isDeleteMode()) {
				setDeleteMode(deleteMode);
			} else {
				MiniHomeDetailActivity.this.finish();
			}

			break;

		case R.id.title1_txt:
		case R.id.title_edit_img:
			startGroupAddActivity(getGroupData(), getGroupType());

			break;

		case R.id.delete_img_btn:
			deleteMode = true;
			setDeleteMode(deleteMode);
			break;

		case R.id.delete_group_btn:
			startDeleteDialogActivity(1056,
					R.string.group_all_delete_dialog_txt);
			break;

		// Edit, add and empty-layout clicks are registered in initListener but have no case here,
		// so this method ignores them.
		default:
			break;
		}
	}

	/**
	 * 삭제 모드를 가진 pager adapter 기본 클래스
	 */
	class DetailPagerAdapter extends PagerAdapter {
		/**
		 * The base adapter reports no pages and matches no views; subclasses provide content and
		 * read deleteMode when building pages. setDeleteMode calls notifyDataSetChanged so the
		 * pager asks for its pages again.
		 */
		protected boolean deleteMode = false;

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return false;
		}


		public void setDeleteMode(boolean enable) {
			deleteMode = enable;
			notifyDataSetChanged();
		}

		public boolean isDeleteMode() {
			return deleteMode;
		}
	}

}
