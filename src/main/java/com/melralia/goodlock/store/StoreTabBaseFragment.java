/*
 * Abstract base for store tab screens: a grid with a header row and a footer, a floating info
 * panel above the grid, and a horizontal category strip. Subclasses supply data loading, the item
 * count, whether the header shows and what a category click does. initView builds the views and
 * must run before initListener, scrolling or header updates, because those read the views it
 * assigns. The panel's vertical offset follows the grid's first row on every scroll, and a spacer
 * inside the list header keeps room for it. mRequestSequence holds the pending request; every
 * response callback clears it, and onDestroy cancels it only while it is still positive.
 */
package com.melralia.goodlock.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melralia.goodlock.R;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.Profile;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.fragment.AlertDialogFragment;
import com.melralia.goodlock.fragment.BaseFragment;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.ListFooterTerm;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

/**
 * Listens for DB changes, clicks on the dismiss and retry buttons, grid item clicks and grid
 * scrolling; the DB and item-click callbacks are empty here, left for subclasses to override.
 */
public abstract class StoreTabBaseFragment extends BaseFragment implements BaseDBConnector.OnDBChangeListener,
											View.OnClickListener,
											AdapterView.OnItemClickListener,
											AbsListView.OnScrollListener{
    private static final String TAG = "StoreTabBaseFragment";

	protected GridViewWithHeaderAndFooter mGridView;

 	private FrameLayout mLoadingView;

	/**
	 * Header row of the grid; its height is set either to the info panel's height or to
	 * getDefaultHeightOfHeader().
	 */
	protected View mListHeaderView;

	/**
	 * Spacer inside the list header, sized to mHeaderInfoLayout's height so the panel drawn over
	 * the grid does not hide the first items.
	 */
	protected View mHeaderOfListHeaderView;

	/**
	 * Pending request id; every response callback sets it to -1, and onDestroy cancels it only
	 * when it is greater than zero.
	 */
	protected int mRequestSequence;

	protected BaseAdapter mAdapter;

	protected ListFooterTerm mFooterView;


	/**
	 * Set to 1 by initValue.
	 */
	protected int mPage;

	protected boolean mIsFirstLoad = false;
	
	/**
	 * Controls the footer's more-see button and adds 105 dp to the footer height.
	 */
	protected boolean mIsMore = false;

	/**
	 * Set to true by showAdAfterCheckListCount; nothing in this class sets it back to false.
	 */
	protected boolean mIsEnableAd = false;

	/**
	 * Set once the footer reports its first ad, which raises the footer's ad allowance from 60 to
	 * 310 dp.
	 */
	protected boolean mIsCompleteFirstLoadAd = false;

	/**
	 * Info panel outside the grid; updateHeaderTranslation moves it vertically to follow
	 * scrolling.
	 */
	protected FrameLayout mHeaderInfoLayout;

	protected Button mDoNotSeeHeaderInfoBtn;

	/**
	 * Read from the activity intent extra "tab_index", defaulting to 0.
	 */
	protected int mInitTabIndex;
	
	protected TextView mHeaderInfoTxt;
	
	/**
	 * Selected category; null after initValue, so no category button is highlighted until a
	 * subclass sets it.
	 */
	protected String mCategoryId;	
    protected RecyclerView mCategoryRecyclerView;
    protected RecyclerAdapter mRecyclerAdapter;
    protected LinearLayoutManager mLayoutManager;

	protected abstract boolean isShowHeader();

	/**
	 * Adds dp amounts and passes the total to Utils.getDipValue. E.g. more button shown, ads on
	 * and first ad loaded gives 105 + 310 + 287 = 702; ads on but not yet loaded with no more
	 * button gives 60 + 287 = 347; nothing enabled gives 287.
	 */
	private int getListFooterHeight(){
		int _height = 0;

		if( mIsMore ){
			_height += 105;
		}

		if( mIsEnableAd ){
			if(mIsCompleteFirstLoadAd){
				_height += 310;
			}else{
				_height += 60;
			}
		}

		_height += 287;

		return Utils.getDipValue(getActivity(), _height);
	}

	/**
	 * The footer starts with ads and the bottom layout hidden; showAdAfterCheckListCount turns
	 * them on later.
	 */
	protected View createFooterView(){
		mFooterView = new ListFooterTerm(getActivity());
		mFooterView.showAd(false);
		mFooterView.showBottomLayout(false);
		// Must come after mFooterView is assigned, since showMoreSeeBtn uses it.
		showMoreSeeBtn();
		mFooterView.setOnClickMoreSeeListener(new ListFooterTerm.OnClickMoreSeeListener() {

			@Override
			public void onClickMoreSee() {
				Logger.d(TAG, "onClickMoreSee()");
				onClickMoreSeeBtn();
			}

			@Override
			public void onLoadedFirstAd() {
				mIsCompleteFirstLoadAd = true;
				mFooterView.setHeight(getListFooterHeight());
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		});

		return mFooterView;
	}
	
	/**
	 * Call again whenever mIsMore changes. The height update is posted so it runs on the view's
	 * message queue after the current pass, not inside it.
	 */
	protected void showMoreSeeBtn(){
		mFooterView.showMoreSeeBtn(mIsMore);
		mFooterView.post(new Runnable() {
			
			@Override
			public void run() {
				mFooterView.setHeight(getListFooterHeight());
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		
	}

	protected void onClickMoreSeeBtn(){

	}

	/**
	 * Returns 0 when AppDataMgr has no profile.
	 */
	protected long getMemberId(){
		Profile _profile = AppDataMgr.getInstance().getProfile();
		long _id = 0;
		if( _profile != null  ){
			_id = _profile.getMemberId();
		}

		return _id;
	}

	protected View createHeaderView(){
		// Inflated with no parent, so the grid supplies its layout params when it is added as a
		// header. Its header_of_header child must sit in a LinearLayout, because
		// updateGridHeaderUi casts that child's params to LinearLayout.LayoutParams.
		mListHeaderView = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.wallpaper_store_header, null);
		mHeaderOfListHeaderView = mListHeaderView.findViewById(R.id.header_of_header);

		return mListHeaderView;
	}

	protected int getDefaultHeightOfHeader(){
		return Utils.getDipValue(getActivity(), 20);
	}

	/**
	 * Ads turn on only with 17 or more items; a shorter list leaves the footer unchanged.
	 */
	protected void showAdAfterCheckListCount(){
		if( getItemCount() > 16 ){
			mFooterView.showAd(true);
			mFooterView.showBottomLayout(true);
			mIsEnableAd = true;
		}
	}

	protected abstract int getItemCount();

	/**
	 * While the header row is the first visible position, the panel follows the top of child 0:
	 * scrolled up 40 px, getTop() is -40, so the panel moves up 40. Once the header has scrolled
	 * away, the panel is shifted up by its full height. A null child 0 leaves the offset at 0.
	 */
	private void updateHeaderTranslation() {
		Logger.d(TAG, "onScrollChanged() first visible pos: " + mGridView.getFirstVisiblePosition());
		if (mGridView.getFirstVisiblePosition() == 0) {

			View view = mGridView.getChildAt(0);
			int len = 0;
			if( view != null  ){
				len = view.getTop();
			}
			mHeaderInfoLayout.setTranslationY(len);

		} else {
			// Move the header info fully out of view.
			mHeaderInfoLayout.setTranslationY(-mHeaderInfoLayout.getHeight());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mFooterView != null) {
			mFooterView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}

		updateHeaderTranslation();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Needs an attached activity, since it reads the activity intent.
	 */
	protected void initValue() {
		mPage = 1;
		mCategoryId = null;
		mInitTabIndex = getActivity().getIntent().getIntExtra("tab_index", 0);
	}

	protected void initView() {
		mHeaderInfoTxt = (TextView)mMainView.findViewById(R.id.header_info_txt);
		mHeaderInfoLayout = (FrameLayout)mMainView.findViewById(R.id.header_info_layout);
		mDoNotSeeHeaderInfoBtn = (Button)mMainView.findViewById(R.id.do_not_show_btn);
		mGridView = (GridViewWithHeaderAndFooter)mMainView.findViewById(R.id.grid_view);
        mCategoryRecyclerView = (RecyclerView) mMainView.findViewById(R.id.category_recycler_view);


        mGridView.addHeaderView(createHeaderView());
		mGridView.addFooterView(createFooterView());

		// Starts with the content layout shown and the fail layout hidden.
		showFailLayout(false);
	}

	protected void initListener() {
		mDoNotSeeHeaderInfoBtn.setOnClickListener(this);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnScrollListener(this);
		// Runs once after the grid's first layout to place the panel before any scroll happens,
		// then removes itself so later layouts don't trigger it again.
		mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				updateHeaderTranslation();
				mGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
		mMainView.findViewById(R.id.fail_refresh_btn).setOnClickListener(this);
	}

	/**
	 * Keeps exactly one of content_layout and fail_layout visible.
	 */
	protected void showFailLayout(boolean isShow){
		if( isShow ){
			mMainView.findViewById(R.id.content_layout).setVisibility(View.GONE);
			mMainView.findViewById(R.id.fail_layout).setVisibility(View.VISIBLE);
		}else{
			mMainView.findViewById(R.id.content_layout).setVisibility(View.VISIBLE);
			mMainView.findViewById(R.id.fail_layout).setVisibility(View.GONE);
		}
	}

	public abstract void onShowPage();

	abstract protected void requestStoreData();

	@Override
	public <T> void onResponse(int requestCode, T object) {
		// Each response callback passes through to the base class, then clears the sequence so
		// onDestroy will not cancel a request that has already finished.
		super.onResponse(requestCode, object);
		mRequestSequence = -1;
	}

	@Override
	public <T> void onErrorResponse(int requestCode, T object) {
		super.onErrorResponse(requestCode, object);
		mRequestSequence = -1;
	}

	@Override
	public void onInvalidSession(int requestCode, String invailedMsg) {
		super.onInvalidSession(requestCode, invailedMsg);
		mRequestSequence = -1;
	}

	@Override
	public void onParameterError(int requestCode, String paramMsg) {
		super.onParameterError(requestCode, paramMsg);
		mRequestSequence = -1;
	}

	@Override
	public void onResultError(int requestCode, String resultMsg) {
		super.onResultError(requestCode, resultMsg);
		mRequestSequence = -1;
	}

	@Override
	public void onServerError(int requestCode, String serverMsg) {
		super.onServerError(requestCode, serverMsg);
		mRequestSequence = -1;
	}

	protected void unregisterDBListener(){

	}

	protected void registerDBListener(){

	}

	@Override
	protected void showLoadingDialog(){
		if( mLoadingView != null ){
			mLoadingView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void hideLoadingDilaog(){
		if( mLoadingView != null ){
			mLoadingView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here pairs with unregisterDBListener in onDestroy; both are empty hooks in
		// this class.
		registerDBListener();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterDBListener();
		
		// Skips both the -1 set by the callbacks and the field's default of 0.
		if( mRequestSequence > 0 ){
			requestCancel(mRequestSequence);
		}
		
		if( mFooterView != null ){
			mFooterView.onDestroy();
		}
	}
	
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void showDialog(String[] msg,int[] btnTxtStrs, String tag){
		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
		builder.setButtonTxtString(btnTxtStrs);
		builder.setMessage(msg);
		builder.showDialog(getActivity().getSupportFragmentManager(), tag);
	}

	@Override
	public void onClick(View v) {
		// Retry checks the network first; with no network it only shows a toast and sends no
		// request.
		switch (v.getId()) {
		case R.id.fail_refresh_btn:
			if (!Utils.isEnableNetwork(getActivity())) {
				ToastMsgUtils.showCustom(getActivity(), R.string.network_alert_msg);
				return;
			}

			requestStoreData();
			break;
		case R.id.do_not_show_btn:
			// The subclass hook runs first. The panel and spacer are then hidden and the list
			// header shrinks to the default height, and the adapter is notified so the grid picks
			// up the new size.
			onClickDoNotShowHeader();
			mHeaderInfoLayout.setVisibility(View.GONE);
			mHeaderOfListHeaderView.setVisibility(View.GONE);
			ViewGroup.LayoutParams _listHeaderParams = mListHeaderView.getLayoutParams();
			_listHeaderParams.height = getDefaultHeightOfHeader();
			mListHeaderView.setLayoutParams(_listHeaderParams);
			if( mAdapter != null ){
				mAdapter.notifyDataSetChanged();
			}

			// Posted so the jump to the top happens after the grid lays out with the smaller
			// header.
			mGridView.post(new Runnable() {

				@Override
				public void run() {
					mGridView.setSelection(0);
				}
			});

			break;
		default:
			break;
		}
	}

	protected void onClickDoNotShowHeader(){

	}

    protected void updateGridHeaderUi(){
        // The panel's height is known only after layout, so sizing waits for a global layout pass.
        // The spacer always takes the panel height, while the list header takes it only when
        // isShowHeader() is true, otherwise the 20 dp default. The listener removes itself, so
        // each call resizes once.
        mHeaderInfoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Logger.d(TAG, "HeaderInfo height 2: " + mHeaderInfoLayout.getHeight());
                LinearLayout.LayoutParams _params = (LinearLayout.LayoutParams)mHeaderOfListHeaderView.getLayoutParams();
                _params.height = mHeaderInfoLayout.getHeight();
                mHeaderOfListHeaderView.setLayoutParams(_params);

				ViewGroup.LayoutParams _listHeaderParams = mListHeaderView.getLayoutParams();
                _listHeaderParams.height = isShowHeader() ? mHeaderInfoLayout.getHeight() + 0 : getDefaultHeightOfHeader();
				mListHeaderView.setLayoutParams(_listHeaderParams);

                if( mAdapter != null ){
                    mAdapter.notifyDataSetChanged();
                }

                mHeaderInfoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

	@Override
	public void onChanged(BaseDBConnector.NotifyType type, BaseData data) {

	}

	@Override
	public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType type, ArrayList<T> dataList) {

	}

	@Override
	public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType type, long id, ArrayList<T> dataList) {

	}

	@Override
	public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType type, long id, ArrayList<T> dataList,
			ArrayList<T> otherDataList) {

	}

	protected void onChangedProcess(BaseDBConnector.NotifyType type, BaseData data){

	}

	protected <T extends BaseData> void onChangedProcess(BaseDBConnector.NotifyType type, ArrayList<T> dataList){

	}

	protected void onChangedLoginState(){

	}

	@Override
	public void onResume() {
		super.onResume();
		// mFooterView exists only after initView, hence the null check; pause and destroy forward
		// to it the same way.
		if( mFooterView != null ){
			mFooterView.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if( mFooterView != null ){
			mFooterView.onPause();
		}
	}

	public void onCompleteInflateCustomDialog(View convertView,
			DialogFragment dialog) {

	}

	/**
	 * Every button index only logs and dismisses the dialog.
	 */
	public void onEtcButtonClick(int btnIndex, DialogFragment dialog) {
		Logger.d(TAG, "onEtcButtonClick() btnIndex: " + btnIndex);
		dialog.dismiss();
		
	}

	protected abstract void onClickCategory(String categoryId);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * The first call creates the horizontal layout manager and adapter. Later calls swap in the
     * new list and refresh the whole strip. The adapter keeps the caller's list reference.
     */
    protected void setCategoryAdatper(ArrayList<StoreCategory> categoryList) {
        if (mRecyclerAdapter == null) {
            mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
            mRecyclerAdapter = new RecyclerAdapter(getActivity(), categoryList);
            mCategoryRecyclerView.setLayoutManager(mLayoutManager);
            mCategoryRecyclerView.setAdapter(mRecyclerAdapter);
        } else {
            mRecyclerAdapter.setCategoryList(categoryList);
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * An inner class, so binding can read the fragment's mCategoryId and forward clicks to
     * onClickCategory.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

        private Context mContext;
        private ArrayList<StoreCategory> mCategoryList;

        public RecyclerAdapter(Context context, ArrayList<StoreCategory> categoryList) {
            this.mContext = context;
            this.mCategoryList = categoryList;
        }

        @Override
        public int getItemCount() {
            // A list that Utils.isEmpty accepts counts as zero items, so binding is never asked
            // for a position.
            return Utils.isEmpty(mCategoryList) ? 0 : mCategoryList.size();
        }

        public void setCategoryList(ArrayList<StoreCategory> categoryList) {
            this.mCategoryList = categoryList;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Logger.d(TAG, "kht onBindViewHolder() position: " + position);

            // The first item gets 18 dp of left padding and the last 18 dp of right padding; the
            // rest are reset to 0 because views are recycled. With a single item only the
            // position-0 branch runs, so it gets left padding only.
            if (position == 0) {
                holder.itemView.setPadding(Utils.getDipValue(mContext, 18), 0, 0, 0);
            } else if (position == getItemCount() - 1) {
                holder.itemView.setPadding(0, 0, Utils.getDipValue(mContext, 18), 0);
            } else {
                holder.itemView.setPadding(0, 0, 0, 0);
            }

            StoreCategory category = mCategoryList.get(position);

            holder.mCategoryBtn.setText(category.getCategoryName());
            // The button is highlighted only when its id equals mCategoryId; String.equals(null)
            // is false, so a null selection highlights nothing.
            if (category.getCategoryId().equals(mCategoryId)) {
                holder.mCategoryBtn.setBackgroundResource(R.drawable.radius_wallpaper_category_selected);
                holder.mCategoryBtn.setTextColor(Utils.getColor(mContext, R.color.white));
            } else {
                holder.mCategoryBtn.setBackgroundResource(R.drawable.radius_wallpaper_category);
                holder.mCategoryBtn.setTextColor(Utils.getColor(mContext, R.color.txt_base_color));
            }

            // A new listener is set on each bind so a recycled button reports the category now
            // bound to it.
            holder.mCategoryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickCategory(category.getCategoryId());
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent but not attached, so the RecyclerView provides the layout
            // params and adds the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_category_item, parent, false);
            return new ViewHolder(view);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            Button mCategoryBtn;

            public ViewHolder(View itemView) {
                super(itemView);
                mCategoryBtn = (Button) itemView.findViewById(R.id.category_btn);
            }
        }
    }

}
