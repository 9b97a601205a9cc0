/*
 * Shows the widget store tab as a grid of widgets fetched page by page from the store server and
 * filtered by the selected category. Choosing a category resets paging through loadCategory, fills
 * the grid at once from a per-category cache in WidgetUtils when one exists, and starts
 * requestWidgetList. onResponse turns the server list into StoreWidget objects, replaces or
 * extends storeWidgets, and advances mPage. The adapter shares storeWidgets and the locally stored
 * widgetData list, which the DB listener callbacks keep current so each row's label follows
 * download state. Login changes rebuild the header and reload the category on screen.
 */
package com.melralia.goodlock.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.melralia.goodlock.GoodLockApplication;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.StoreWidget;
import com.melralia.goodlock.data.StoreWidgetInfoByLang;
import com.melralia.goodlock.data.WidgetData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.net.NetworkConstants;
import com.melralia.goodlock.net.data.StoreWidgetListRequest;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WallpaperUtils;
import com.melralia.goodlock.util.WidgetUtils;

import java.util.ArrayList;

/**
 * Fragment for one tab of StoreActivity, tab index 1; the paging and category fields it uses
 * (mPage, mCategoryId, mIsMore, mRequestSequence, mIsFirstLoad) are inherited from
 * StoreTabBaseFragment.
 */
public class StoreTabWidgetFragment extends StoreTabBaseFragment {

	private static final String TAG = "StoreTabWidgetFragment";
	/**
	 * Page size sent as limitCount on every widget list request, whether first page or a "more"
	 * page.
	 */
	public static final int REQUEST_COUNT = 100;

	/**
	 * Widgets shown in the grid; WidgetAdapter is built over this same list object, so clearing or
	 * adding here changes what the grid shows once notifyDataSetChanged runs.
	 */
	private ArrayList<StoreWidget> storeWidgets;
	/**
	 * Locally stored widgets read from the widget DB connector; the adapter passes it to
	 * WidgetUtils.getDownloadState to pick each row's label, and the onChanged callbacks keep it
	 * in step with the DB.
	 */
	private ArrayList<WidgetData> widgetData;
    protected Button mJoinMemberOfHeaderBtn;

	@Override
	protected int getItemCount() {
		if (!Utils.isEmpty(storeWidgets)) {
			return storeWidgets.size();
		}
		return 0;
	}

	/**
	 * Compared with StoreActivity.getCurrentItem and mInitTabIndex to decide whether this tab is
	 * the one on screen.
	 */
	public int getTabIndex() {
		return 1;
	}
	
	@Override
	protected void initListener() {
		super.initListener();

        // mJoinMemberOfHeaderBtn is only assigned in initView, so initListener must run after
        // initView, as onCreateView orders them.
        mJoinMemberOfHeaderBtn.setOnClickListener(this);
	}
	
	@Override
	protected void initValue() {
		super.initValue();
		storeWidgets = new ArrayList<StoreWidget>();
		
		AppDataMgr.getInstance().getLoginMemberId();
		// Read once here; later DB changes reach this list through onChanged rather than by
		// reading the DB again.
		widgetData = DBMgr.getInstance().getDBConnector().getWidgetDBConnector().getItems();
	}
	
	@Override
	protected void initView() {
		super.initView();

        mJoinMemberOfHeaderBtn = (Button) mMainView.findViewById(R.id.join_member_btn);
        
        // refreshHeader uses mJoinMemberOfHeaderBtn, so it can run only after the button has been
        // found above.
        refreshHeader();
	}

	@Override
	protected boolean isShowHeader() {
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Logger.d(TAG, "khttt onActivityResult() requestCode: " + requestCode + ", resultCode: " + resultCode);
		
		switch (requestCode) {
		// 1202 is the request code passed by startWidgetDetailInfoActivity, so this branch handles
		// the detail screen returning.
		case 1202:
			if (resultCode == Activity.RESULT_OK) {
				String category = data.getStringExtra("category");
				boolean isMore = data.getBooleanExtra("is_more", false);
				int morePage = data.getIntExtra("more_page", 1);

				// The returned more flag and page replace this tab's paging state only when the
				// returned category matches the one shown; a result for another category leaves
				// mPage and mIsMore untouched.
				if (Utils.getString(category).equals(mCategoryId)) {
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					mIsMore = isMore;
					mPage = morePage;
					showMoreSeeBtn(mIsMore);
				}
			}
			break;
		}
	}
	
	@Override
	public void onChanged(BaseDBConnector.NotifyType notifyType,  BaseData data) {
		super.onChanged(notifyType, data);

		if (data instanceof WidgetData) {
			WidgetData widgetData = (WidgetData)data;
			
			// Add appends, Update removes then re-adds so the list holds the newer object (remove
			// matches by WidgetData equality), and Delete removes; the grid is then redrawn so
			// labels reflect the new download state.
			if (notifyType == BaseDBConnector.NotifyType.Add) {
				this.widgetData.add(widgetData);
			} else if (notifyType == BaseDBConnector.NotifyType.Update) {
				this.widgetData.remove(widgetData);
				this.widgetData.add(widgetData);
			} else if (notifyType == BaseDBConnector.NotifyType.Delete) {
				this.widgetData.remove(widgetData);
			}

			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected void onChangedLoginState() {
		Logger.d(TAG, "onChangedLoginState() " + AppDataMgr.getInstance().isLogin());
		
		refreshHeader();
				
		// Reloads only when this tab is the current page of StoreActivity. mCategoryId is saved
		// and cleared first because onClickCategory ignores a request for the category already
		// shown; clearing it forces the same category to be fetched again from page 1, now with or
		// without memberSeq.
		if (getActivity() instanceof StoreActivity) {
			StoreActivity storeActivity = (StoreActivity)getActivity();
			if (getTabIndex() == storeActivity.getCurrentItem()) {
				String category = mCategoryId;
				mCategoryId = null;
				mPage = 1;
				onClickCategory(category);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.join_member_btn:
			// Login is started by the hosting StoreActivity; when hosted elsewhere the click does
			// nothing.
			if (getActivity() instanceof StoreActivity) {
				((StoreActivity)getActivity()).startLoginActivity();
			}
			break;
		}
	}

	@Override
	protected void onClickCategory(String category) {
		Logger.d(TAG, "kht onClickCategory() " + category);

		try {
			// Selecting the category already shown is ignored; callers that need a reload must
			// clear mCategoryId first, as onChangedLoginState does.
			if (Utils.getString(category).equals(mCategoryId)) {
				Logger.d(TAG, "Same category.");
				return;
			}
			
			// Cancels the outstanding request so a late response for the previous category is not
			// merged into the new list.
			if (mRequestSequence > 0) {
				requestCancel(mRequestSequence);
			}

			// loadCategory sets mPage to 1 and the new mCategoryId before requestWidgetList reads
			// both, so these two calls must stay in this order.
			loadCategory(category);
			requestWidgetList(REQUEST_COUNT, mPage);
			mIsFirstLoad = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onClickDoNotShowHeader() {
		AppDataMgr.getInstance().setDoNotShowStoreWidgetHeader(true);
	}

	@Override
	protected void onClickMoreSeeBtn() {
		// mPage was advanced by the last handled response, so this fetches the next page of the
		// current category.
		requestStoreData();
	}
	
	/*
	 * Override Methods
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.fragment_store_tab_widget, container, false);

		initValue();
		initView();
		initListener();

		// Starts the default "time" load only when this tab is the initial tab and nothing has
		// loaded yet; other tabs wait for onShowPage.
		if (!mIsFirstLoad && mInitTabIndex == getTabIndex()) {
			onClickCategory("time");
		}
		return mMainView;
	}

	@Override
	public <T> void onErrorResponse(int requestSeq, T error) {
		super.onErrorResponse(requestSeq, error);

		showFailLayout(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Logger.d(TAG, "onItemClick() " + position);

		try {
			// The adapter's items are StoreWidget objects from storeWidgets, so the position maps
			// straight into that list.
			StoreWidget storeWidget = (StoreWidget) mAdapter.getItem(position);
			startWidgetDetailInfoActivity(storeWidget);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public <T> void onResponse(int requestSeq, T response) {
		super.onResponse(requestSeq, response);

		if (response instanceof StoreWidgetListRequest) {
			StoreWidgetListRequest storeWidgetListRequest = (StoreWidgetListRequest)response;
			if (storeWidgetListRequest.getResultData() != null) {
				ArrayList<StoreWidgetListRequest.StoreWidget> list = storeWidgetListRequest.getResultData().getWidgetList();
				String moreYn = storeWidgetListRequest.getResultData().getMoreYn();
				
				if (!Utils.isEmpty(list)) {
					// On page 1 the list is replaced, including any cached entries loadCategory
					// put there; later pages are appended after existing items.
					if (mPage == 1 && !Utils.isEmpty(storeWidgets)) {
						storeWidgets.clear();
					}

					Logger.d(TAG, "Store widget size is " + list.size());
					for (StoreWidgetListRequest.StoreWidget jsonStoreWidget : list) {
						Logger.d(TAG, "Store widget seq: " + jsonStoreWidget.getWidgetSeq() + ", displayYn: " + jsonStoreWidget.getDisplayYn());
						// Entries whose displayYn is "N", in any letter case, are skipped and
						// never reach the grid or the cache.
						if("N".equalsIgnoreCase(jsonStoreWidget.getDisplayYn())) continue;

						StoreWidget storeWidget = new StoreWidget();
						storeWidget.setId(jsonStoreWidget.getWidgetSeq());
						storeWidget.setWidgetClassName(jsonStoreWidget.getWidgetClassName());
						storeWidget.setVersion(jsonStoreWidget.getWidgetVersion());
						storeWidget.setWidgetThumbUrl(WallpaperUtils.getWallpaperImageUrl(jsonStoreWidget.getWidgetImgUrl()));
						storeWidget.setWidgetThumbUrl2(WallpaperUtils.getWallpaperImageUrl(jsonStoreWidget.getWidgetThumbImgUrl()));
						storeWidget.setWidgetDescriptionImgs(WidgetUtils.getWidetDetailImgUrls(jsonStoreWidget.getDescriptionImageFileList()));
						// Each flag is true only for an exact uppercase "Y"; any other value,
						// including lowercase "y", leaves it false.
						storeWidget.setFree(Utils.getString(jsonStoreWidget.getFreeYn()).equals("Y"));
						storeWidget.setBuy(Utils.getString(jsonStoreWidget.getBuyYn()).equals("Y"));
						storeWidget.setDefaultOffer(Utils.getString(jsonStoreWidget.getOfferYn()).equals("Y"));
						storeWidget.setDownCount(jsonStoreWidget.getDownloadCount());
						
						ArrayList<StoreWidgetListRequest.StoreWidgetInfoByLang> widgetInfoByLangs = jsonStoreWidget.getWidgetInfoByLang();
						// Name and description are stored per language code so the adapter can
						// choose them by the system language.
						for (StoreWidgetListRequest.StoreWidgetInfoByLang widgetInfoByLang : widgetInfoByLangs) {
							StoreWidgetInfoByLang storeWidgetInfoByLang = new StoreWidgetInfoByLang();
							storeWidgetInfoByLang.setWidgetName(widgetInfoByLang.getWidgetName());
							storeWidgetInfoByLang.setWidgetDescription(widgetInfoByLang.getWidgetDesc());
							storeWidget.putWidgetInfoByLang(widgetInfoByLang.getLangCd(), storeWidgetInfoByLang);
						}
						
						// update price
						StoreWidgetListRequest.Price price = jsonStoreWidget.getPrice(AppDataMgr.getInstance().getInAppType());
						if (price != null) {
							storeWidget.setInAppPriceSeq(price.getInAppPrice().getInAppPriceSeq());
							storeWidget.setPrice(price.getInAppPrice().getPrice());
							storeWidget.setInAppGubun(price.getInAppPrice().getStoreCd());
							storeWidget.setInAppUid(price.getInAppPrice().getStoreUid());
						}

						storeWidgets.add(storeWidget);
					}
				} else {
					Logger.d(TAG, "Store wallpaper data is empty.");
				}

				// Page 1 rebuilds the grid header, the adapter and the category list (default
				// categories for the system language followed by the server's categories), then
				// caches the list for mCategoryId so loadCategory can show it at once next time.
				// Later pages only notify, since the adapter already holds storeWidgets.
				if (mPage == 1) {
					updateGridHeaderUi();
					setAdapter();
					showAdAfterCheckListCount();
					
					String language = Utils.getSystemLanguage(getActivity());
					ArrayList<StoreCategory> categoryList = WallpaperUtils.getDefaultCategory(language);
					
					ArrayList<StoreCategory> wallpaperCategory = WallpaperUtils.getWallpaperCategory(
							storeWidgetListRequest.getResultData().getCategoryList(), language);
					categoryList.addAll(wallpaperCategory);
					setCategoryAdatper(categoryList);
					
					WidgetUtils.setStoreWidgetDataByCategory(mCategoryId, storeWidgets);
				} else {
					mAdapter.notifyDataSetChanged();
				}

				if (Utils.getString(moreYn).equals("Y")) {
					showMoreSeeBtn(true);
					mIsMore = true;
				} else {
					showMoreSeeBtn(false);
					mIsMore = false;
				}
				// Advanced after every handled response, even an empty one; after page 1 it
				// becomes 2, so the next "more" request asks for page 2.
				mPage++;
				
				WidgetUtils.setStoreWidgetDataList(storeWidgets);
			}
			showLoading(false);
			showFailLayout(false);
			// Despite its name, this flag is set once a widget list request has been started or a
			// response has been handled.
			// onShowPage and onCreateView start the default "time" load only while it is still
			// false.
			mIsFirstLoad = true;
		}
	}

	@Override
	public void onResultError(int resultCode, String message) {
		super.onResultError(resultCode, message);

		showFailLayout(true);
	}

	@Override
	public void onShowPage() {
		Logger.d(TAG, "kht onShowPage() " + isAdded());

		if (!mIsFirstLoad) {
			onClickCategory("time");
		}
	}

	@Override
	protected void registerDBListener() {
		super.registerDBListener();
		DBMgr.getInstance().getDBConnector().getWidgetDBConnector().addListener(this);
	}

	@Override
	protected void requestStoreData() {
		requestWidgetList(REQUEST_COUNT, mPage);
	}

	@Override
	protected void showFailLayout(boolean isShow) {
		// Network callbacks can arrive before onCreateView has inflated mMainView, so the call
		// does nothing then.
		if (mMainView == null) return;

		if (isShow) {
			mMainView.findViewById(R.id.content_layout).setVisibility(View.GONE);
			mMainView.findViewById(R.id.fail_layout).setVisibility(View.VISIBLE);
		} else {
			mMainView.findViewById(R.id.content_layout).setVisibility(View.VISIBLE);
			mMainView.findViewById(R.id.fail_layout).setVisibility(View.GONE);
		}
	}

	protected void showMoreSeeBtn(boolean isShow) {
		mFooterView.showMoreSeeBtn(isShow);
	}

	@Override
	protected void unregisterDBListener() {
		super.unregisterDBListener();
		DBMgr.getInstance().getDBConnector().getWidgetDBConnector().removeListener(this);
	}

	/*
	 * Private Methods
	 */
	private void loadCategory(String category) {
		// Paging restarts at 1 for every category switch, so a "more" request never continues
		// another category's page count.
		mPage = 1;
		mCategoryId = category;
		
		if (!Utils.isEmpty(storeWidgets)) {
			storeWidgets.clear();
		}
		
		// A cached list for this category is shown at once while the request refreshes it; with no
		// cache the loading layout is shown until onResponse hides it.
		if (!Utils.isEmpty(WidgetUtils.getStoreWidgetDataByCategory(mCategoryId))) {
			storeWidgets.addAll(WidgetUtils.getStoreWidgetDataByCategory(mCategoryId));
		} else {
			showLoading(true);
		}

		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		
		if (mRecyclerAdapter != null) {
			mRecyclerAdapter.notifyDataSetChanged();
		}
	}
	
	private void requestWidgetList(int requestCount, int currentPage) {
		// Without network the fail layout is shown and no request is sent, so mRequestSequence
		// keeps its old value.
		if (!Utils.isEnableNetwork(getActivity())) {
			showFailLayout(true);
			return;
		}
		
		NetworkConstants.ServerConfig serverConfig = new NetworkConstants.ServerConfig();
		// Example: category "pop", page 2, logged in gives
		// "?limitCount=100&page=2&memberSeq=<id>&dispSortType=pop". Category "time" or empty adds
		// neither category parameter; any other id is sent as categoryCdList.
		String url = serverConfig.STORE_WIDGET_LIST_URL + "?limitCount=" + requestCount + "&page=" + currentPage;

		if (AppDataMgr.getInstance().isLogin()) {
			url += "&memberSeq=" + AppDataMgr.getInstance().getLoginMemberId();
		}

		if (!TextUtils.isEmpty(mCategoryId) && !mCategoryId.equals("time")) {
			if (mCategoryId.equals("pop")) {
				url += "&dispSortType=" + mCategoryId;
			} else {
				url += "&categoryCdList=" + mCategoryId;
			}
		}

		GoodLockApplication goodLockApplication = (GoodLockApplication) getActivity().getApplication();
		// The built URL is registered under the request class's canonical name before the request
		// object is created and sent below.
		GoodLockApplication.updateServerInfo(StoreWidgetListRequest.class.getCanonicalName(), 0, url);

		StoreWidgetListRequest widgetListRequest = new StoreWidgetListRequest();
		// Kept so onClickCategory can cancel this request when the user switches category before
		// it completes.
		mRequestSequence = requestData(widgetListRequest, false);
	}

	private void showLoading(boolean isShow) {
		if (mMainView == null) {
			Logger.d(TAG, "kht Main view is null. " + getActivity());
			return;
		}
		
		FrameLayout loadingLayout = (FrameLayout) mMainView.findViewById(R.id.loading_layout);
		loadingLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);

		if (isShow) {
			loadingLayout.setVisibility(View.VISIBLE);
			// The footer holding the more button is hidden while loading and shown again
			// afterwards.
			mFooterView.setVisibility(View.GONE);
		} else {
			loadingLayout.setVisibility(View.GONE);
			mFooterView.setVisibility(View.VISIBLE);
		}
	}

	private void refreshHeader() {
		// Once the user has dismissed the header through onClickDoNotShowHeader, it stays hidden
		// whatever the login state.
		if (AppDataMgr.getInstance().isDoNotShowStoreWidgetHeader()) {
			mHeaderInfoLayout.setVisibility(View.GONE);
			return;
		}
		
		// Logged-in users get the login text without the join button; others see the join button,
		// which starts login.
		if (AppDataMgr.getInstance().isLogin()) {
			mHeaderInfoTxt.setText(R.string.widget_store_header_txt_login);
			mJoinMemberOfHeaderBtn.setVisibility(View.GONE);
		} else {
			mHeaderInfoTxt.setText(R.string.widget_store_header_txt_no_login);
			mJoinMemberOfHeaderBtn.setVisibility(View.VISIBLE);
		}
	}

	private void setAdapter() {
		// Each call creates a new adapter over the shared storeWidgets list; it is called only
		// when a page-1 response is handled.
		mAdapter = new WidgetAdapter(getActivity(), R.layout.list_item_store_widget, storeWidgets);
		mGridView.setAdapter(mAdapter);
	}

	/*
	 * Public Methods
	 */
	public void startWidgetDetailInfoActivity(StoreWidget storeWidget) {
		Logger.d(TAG, "startWidgetDetailInfoActivity()");

		Intent intent = new Intent(getActivity(), WidgetDetailInfoActivity.class);
		intent.putExtra("widget_data", storeWidget);
		// Forwards the hosting activity's "where_from" extra to the detail screen; its result
		// comes back to onActivityResult under code 1202.
		intent.putExtra("where_from", getActivity().getIntent().getStringExtra("where_from"));
		startActivityForResult(intent, 1202);
	}
	
	/*
	 * Inner Classes
	 */
	class WidgetAdapter extends ArrayAdapter<StoreWidget> {
		private Context context;
		private int layoutResId;
		private ArrayList<StoreWidget> items;

		private int thumbHeight;

		private LayoutInflater inflater;
		
		public WidgetAdapter(Context context, int layoutResourceId, ArrayList<StoreWidget> objects) {
			super(context, layoutResourceId, objects);
			this.context = context;
			this.layoutResId = layoutResourceId;
			this.items = objects;
			
			initResources();
		}

		private void initResources() {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Passed to getThumbImgUrl to choose the thumbnail URL for the grid cell size.
			thumbHeight = getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_thumb_height);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			// Recycled rows are reused through their ViewHolder tag; a recycled view without that
			// tag is replaced by a newly inflated one.
			if (convertView == null) {
				convertView = inflater.inflate(layoutResId, parent, false);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
				if (viewHolder == null) {
					convertView = inflater.inflate(layoutResId, parent, false);
					viewHolder = new ViewHolder(convertView);
					convertView.setTag(viewHolder);
				}
			}

			StoreWidget storeWidget = getItem(position);

			// Clears the recycled image before Glide loads, so the row does not show the previous
			// widget's thumbnail while the new one loads.
			viewHolder.thumb.setImageResource(0);
			viewHolder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolder.thumb.setClipToOutline(true);

			Glide.with(context).load(storeWidget.getThumbImgUrl(thumbHeight)).into(viewHolder.thumb);
			viewHolder.name.setText(storeWidget.getWidgetName(Utils.getSystemLanguage(context)));

			// States 1 and 2 show the free text and 4 and 5 the purchase-complete text; 2 and 5
			// use the disabled colour. Any other state falls through to the price.
			int downloadState = WidgetUtils.getDownloadState(storeWidget, widgetData);
			if (downloadState == 1) {
				viewHolder.price.setText(R.string.free_txt);
				viewHolder.price.setTextColor(Utils.getColor(context, R.color.txt_base_color));
			} else if (downloadState == 2) {
				viewHolder.price.setText(R.string.free_txt);
				viewHolder.price.setTextColor(Utils.getColor(context, R.color.contact_list_disable_txt_color));
			} else if(downloadState == 4) {
				viewHolder.price.setText(R.string.buy_complete_txt);
				viewHolder.price.setTextColor(Utils.getColor(context, R.color.txt_base_color));
			} else if(downloadState == 5) {
				viewHolder.price.setText(R.string.buy_complete_txt);
				viewHolder.price.setTextColor(Utils.getColor(context, R.color.contact_list_disable_txt_color));
			} else {
				// Example: price 12000 is formatted with "%,d" as "12,000" under the default
				// locale's grouping and inserted into price_txt; free widgets or a price of 0 or
				// less show the free text.
				if (storeWidget.isFree() || storeWidget.getPrice() <= 0) {
					viewHolder.price.setText(R.string.free_txt);
				} else {
					viewHolder.price.setText(getString(R.string.price_txt, String.format("%,d", Long.valueOf(storeWidget.getPrice()))));
				}
				viewHolder.price.setTextColor(Utils.getColor(context, R.color.txt_base_color));
			}

			return convertView;
		}

		public class ViewHolder {
			ImageView thumb;
			TextView name;
			TextView price;
			
			ViewHolder(View rowView) {
				thumb = rowView.findViewById(R.id.thumb_img);
				name = rowView.findViewById(R.id.name_txt);
				price = rowView.findViewById(R.id.price_txt);
			}
		}
	}

	@Override
	public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType notifyType,  ArrayList<T> datas) {
		super.onChanged(notifyType, datas);
		
		boolean isChanged = false;
		// Only Delete is handled for bulk changes; bulk Add or Update leaves widgetData as it is.
		// The grid is redrawn only when at least one entry was actually removed.
		for (Object data : datas) {
			if (data instanceof WidgetData) {
				WidgetData notiData = (WidgetData) data;
				if (notifyType == BaseDBConnector.NotifyType.Delete) {
					if (widgetData.remove(notiData)) {
						isChanged = true;
					}
				}
			}
		}
		
		if (isChanged) {
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
