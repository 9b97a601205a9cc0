/*
 * Base fragment for wallpaper tabs: it builds a grid with a footer (more-see button and ad) and an
 * empty view, and listens to the wallpaper DB connector from onCreate until onDestroy. DB change
 * callbacks are routed into the overridable onChangedProcess hooks. mRequestSequence tracks one
 * pending network request, and every shown response or error callback resets it to -1. Subclasses
 * set mMainView, then call initView, which creates mFooterView, and then initListener, which needs
 * mButtonOfEmpty. Footer height is recomputed from mIsMore, mIsEnableAd and
 * mIsCompleteFirstLoadAd.
 */
package com.melralia.goodlock.store;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.melralia.goodlock.R;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.Profile;
import com.melralia.goodlock.data.WallpaperDBData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.AlertDialogFragment;
import com.melralia.goodlock.fragment.BaseFragment;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.GLUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.ListFooterTerm;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

public abstract class LDWallpaperTabBaseFragment extends BaseFragment implements BaseDBConnector.OnDBChangeListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener, AbsListView.OnScrollListener {
	protected final static int REQUEST_COUNT = 100;
	
	protected GridViewWithHeaderAndFooter mGridView;
	protected FrameLayout mEmptyLayout;
	protected View mMainView;

	protected ArrayList<WallpaperDBData> mWallpaperDataList;

	private FrameLayout mLoadingLayout;

	private final static String LOG_TAG = "LDWallpaperTabBaseFragment";
	protected int mPage;
	protected ListFooterTerm mFooterView;
	protected boolean mIsFirstLoad = false;
	protected boolean mIsMore = false;
	protected boolean mIsEnableAd = false;
	protected boolean mIsCompleteFirstLoadAd = false;
	protected String mAppliedWallpaperType;
	protected long mAppliedWallpaperId;
	protected int mInitTabIndex; // 초기 탭 index

	protected View mButtonOfEmpty;

	/**
	 * Values of 0 (the default) and -1 (set after any response or error) both mean nothing is
	 * pending, so onDestroy cancels only when this is positive.
	 */
	protected int mRequestSequence;



	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerDBListener();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The listener is removed here so the DB connector stops calling back into a destroyed
		// fragment.
		unregisterDBListener();
		if(mRequestSequence > 0 ){
			requestCancel(mRequestSequence);
		}

		if(mFooterView != null){
			mFooterView.onDestroy();
		}
	}


	private void registerDBListener() {
		DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().addListener(this);
	}

	private void unregisterDBListener() {
		DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().removeListener(this);
	}


	/**
	 * mFooterView is assigned before showMoreSeeBtn runs, because that method dereferences it.
	 */
	private View createFooterView() {
		mFooterView = new ListFooterTerm(getActivity());
		mFooterView.showBottomLayout(false);
		mFooterView.showAd(false);
		showMoreSeeBtn();
		mFooterView.setOnClickMoreSeeListener(new ListFooterTerm.OnClickMoreSeeListener() {
			@Override
			public void onClickMoreSee() {
				Logger.d(LOG_TAG, "onClickMoreSee()");
				onClickMoreSeeBtn();
			}

			@Override
			public void onLoadedFirstAd() {
				Logger.d(LOG_TAG, "onLoadedAd()");
				mIsCompleteFirstLoadAd = true;
				// Passes true directly, which matches mIsCompleteFirstLoadAd as set just above,
				// then refreshes the adapter so the grid re-measures the footer row.
				mFooterView.setHeight(GLUtils.getFooterHeight(mIsMore, mIsEnableAd, true));

				if( getAdapter() != null)
					getAdapter().notifyDataSetChanged();
			}
		});

		return mFooterView;
	}


	abstract protected int getTabIndex();

	/**
	 * Returns 0 when no profile is loaded, so callers get a number even without a signed-in
	 * member.
	 */
	protected long getMemberId(){
		Profile profile = AppDataMgr.getInstance().getProfile();
		if( profile != null )
			return profile.getMemberId();
		else
			return 0;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mFooterView != null){
			mFooterView.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mFooterView != null){
			mFooterView.onPause();
		}
	}


	protected void onAppliedWallpaper(){

	}


	protected void onDeleted(String theme, long wallpaperId) {
	}




	@Override
	public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType type, long parentId, ArrayList<T> list) {

	}

	@Override
	public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType type, long parentId, ArrayList<T> insertList, ArrayList<T> updateList) {

	}




	@Override
	protected void hideLoadingDilaog(){
		if( mLoadingLayout != null ){
			mLoadingLayout.setVisibility(View.GONE);

		}
	}

	protected void initListener(){
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);
		mGridView.setOnScrollListener(this);
		mButtonOfEmpty.setOnClickListener(this);

	}


	protected void initValue(){
		// getActivity() must be non-null here, so this runs only while attached; a missing
		// "tab_index" extra gives 0.
		mInitTabIndex = getActivity().getIntent().getIntExtra("tab_index",0); // 초기 tab index

		mAppliedWallpaperType = AppDataMgr.getInstance().getAppliedWallpaperType();
		mAppliedWallpaperId = AppDataMgr.getInstance().getAppliedWallpaperId();
		// Paging starts at 1, not 0.
		mPage = 1;
	}


	protected void initView(){
		mGridView = (GridViewWithHeaderAndFooter) mMainView.findViewById(R.id.grid_view);
		mLoadingLayout = (FrameLayout) mMainView.findViewById(R.id.loading_layout);
		mEmptyLayout = (FrameLayout) mMainView.findViewById(R.id.empty_layout);
		mButtonOfEmpty = mMainView.findViewById(R.id.empty_btn);

		mGridView.addFooterView(createFooterView());
		mGridView.setEmptyView(mEmptyLayout);

		mButtonOfEmpty.setVisibility(isShowButtonOfEmpty() ? View.VISIBLE : View.GONE );




		// setEmptyView shows the empty view right away while the grid has no adapter, so it is
		// hidden again here until data arrives.
		mEmptyLayout.setVisibility(View.GONE);
		if( mLoadingLayout != null )
			mLoadingLayout.setVisibility(View.GONE);
	}

	public void onCompleteInflateCustomDialog(View v, DialogFragment fragment) {

	}

	public void onEtcButtonClick(int buttonId, DialogFragment fragment) {
		Logger.d(LOG_TAG, "onEtcButtonClick() btnIndex: " + buttonId);
		fragment.dismiss();
	}

	protected void onChangedProcess(BaseDBConnector.NotifyType type, BaseData item){
	}

	protected <T extends BaseData> void onChangedProcess(BaseDBConnector.NotifyType type, ArrayList<T> list){
	}

	public abstract boolean isShowButtonOfEmpty();




	@Override
	public void onChanged(final BaseDBConnector.NotifyType type, final BaseData data) {
		// Posted to the UI thread so onChangedProcess can touch views whatever thread the
		// connector notifies on.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onChangedProcess(type, data);
			}
		});

	}


	@Override
	public <T extends BaseData> void onChanged(final BaseDBConnector.NotifyType type, final ArrayList<T> list) {

		// Unlike the single-item variant, this runs on the caller's thread, and the hook is
		// skipped when Utils.isEmpty reports the list empty.
		if( !Utils.isEmpty(list))
			onChangedProcess(type, list);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

		return false;
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int i) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		if( mFooterView != null ){
			// Forwards scroll events so the footer can react to the grid position.
			mFooterView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}


	public abstract void onShowPage();



	@Override
	public <T> void onErrorResponse(int requestSequence, T data) {
		super.onErrorResponse(requestSequence, data);
		// Clearing the sequence keeps onDestroy from cancelling a request that has already
		// finished.
		mRequestSequence = -1;
	}

	@Override
	public void onInvalidSession(int requestSequence, String data) {
		super.onInvalidSession(requestSequence, data);
		mRequestSequence = -1;
	}

	@Override
	public void onParameterError(int requestSequence, String data) {
		super.onParameterError(requestSequence, data);
		mRequestSequence = -1;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public <T> void onResponse(int requestSequence, T data) {
		super.onResponse(requestSequence, data);
		mRequestSequence = -1;
	}

	@Override
	public void onResultError(int requestSequence, String data) {
		super.onResultError(requestSequence, data);
		mRequestSequence = -1;
	}

	@Override
	public void onServerError(int requestSequence, String data) {
		super.onServerError(requestSequence, data);
		mRequestSequence = -1;
	}

	public abstract BaseAdapter getAdapter();

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

	}

	protected void onClickMoreSeeBtn() {

	}

	/**
	 * btnTxtStrings holds resource ids, while messageStrings holds ready text; dialogTag names the
	 * fragment in the activity's fragment manager.
	 */
	protected void showDialog(String[] messageStrings, int[] btnTxtStrings, String dialogTag) {

		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();


		builder.setButtonTxtString(btnTxtStrings);
		builder.setMessage(messageStrings);
		builder.showDialog(getActivity().getSupportFragmentManager(), dialogTag);
	}

	@Override
	protected void showLoadingDialog(){
		if( mLoadingLayout != null ){
			mLoadingLayout.setVisibility(View.VISIBLE);

		}
	}

	protected void showMoreSeeBtn(){
		// The button state updates at once, but the height is recomputed in a Runnable queued on
		// the footer, so it runs after pending work on the UI thread. Example: mIsMore true, ad
		// disabled, no ad loaded gives getFooterHeight(true, false, false). notifyDataSetChanged
		// makes the grid lay out the resized footer.
		mFooterView.showMoreSeeBtn(mIsMore);

		mFooterView.post(new Runnable() {
			@Override
			public void run() {
				mFooterView.setHeight(GLUtils.getFooterHeight(mIsMore, mIsEnableAd, mIsCompleteFirstLoadAd));
				if( getAdapter() != null)
					getAdapter().notifyDataSetChanged();
			}
		});

	}



	/**
	 * Reuses mLoadingLayout, so the fail and loading states share one view and showing either
	 * hides nothing else.
	 */
	protected void showFailLayout(boolean isShow){
		if( mLoadingLayout != null ){
			mLoadingLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);

		}

	}


	protected boolean isAppliedItem(WallpaperDBData data){

		// Both type and id must match. With the same type but a different id, the result is false.
		// data.getType() must be non-null.
		return data.getType().equals(mAppliedWallpaperType) && data.getId() == mAppliedWallpaperId;
	}

	protected boolean isRandomWallpaper(WallpaperDBData data){

		// The literal is on the left, so a null mAppliedWallpaperType gives false instead of
		// throwing.
		return "random".equals(mAppliedWallpaperType) && data.isRandomWallpaper();
	}

	protected boolean isRandomWallpaper(int position){
		try {
			WallpaperDBData data = mWallpaperDataList.get(position);
			// The item is a random wallpaper only if the random-wallpaper connector holds an entry
			// for its id under the current mProfile member.
			if(DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector().getItem(data.getId(), mProfile.getMemberId()) != null
			){
				return true;

			}else {
				return false;
			}
		} catch (Exception e){
			e.printStackTrace();
			return false;
		}
	}

	protected void showAd() {
		mFooterView.showAd(true);
		mFooterView.showBottomLayout(true);
		// Only the flag changes here; the footer height is updated on the next showMoreSeeBtn call
		// or the first-ad callback.
		mIsEnableAd = true;
	}

}
