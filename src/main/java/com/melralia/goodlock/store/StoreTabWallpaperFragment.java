/*
 * Lists the store's wallpapers in a grid for tab index 0, loading them one page at a time from a
 * server list request and caching each category's list. Picking a category cancels any request
 * still pending, shows that category's cached items or a loading view, and asks for page 1.
 * onResponse turns the server rows into StoreWallpaper items, rebuilds the adapter and category
 * list on page 1 or appends on later pages, and then advances mPage. The member's stored wallpaper
 * records sit in dbWallpapers and follow database change callbacks, so each cell's label can
 * reflect its download state. The pager activity hands back the category, more flag and page so
 * the grid can keep paging from where the pager stopped.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.melralia.goodlock.GoodLockApplication;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.StoreWallpaper;
import com.melralia.goodlock.data.WallpaperDBData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.net.NetworkConstants;
import com.melralia.goodlock.net.data.StoreWallpaperListRequest;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WallpaperUtils;

import java.util.ArrayList;

public class StoreTabWallpaperFragment extends StoreTabBaseFragment {

    private final static String logTag = StoreTabWallpaperFragment.class.getSimpleName();

    /**
     * Sent as limitCount on every list request, so each page asks the server for up to 99 rows.
     */
    public static final int REQUEST_COUNT = 99;

    /**
     * The same list instance is handed to the adapter in setAdapter, so clearing or appending here
     * followed by notifyDataSetChanged is what updates the grid.
     */
    private ArrayList<StoreWallpaper> wallpapers;
    /**
     * Wallpaper records stored for the logged-in member, loaded in initValue and kept current by
     * both onChanged overloads; getView compares each row against it to choose the price label.
     */
    private ArrayList<WallpaperDBData> dbWallpapers;

    /**
     * Resets paging to page 1 and fills the shared list from the per-category cache, so a category
     * visited before shows at once while its fresh request runs; with no cache the loading view
     * shows instead. The wallpapers list must already exist, which initValue ensures before
     * onClickCategory can run.
     */
    private void changeCategory(String categoryId) {
        mPage = 1;
        mCategoryId = categoryId;

        if ( !Utils.isEmpty(wallpapers) ) {
            wallpapers.clear();
        }
        if ( !Utils.isEmpty(WallpaperUtils.getStoreWallpaperDataByCategory(mCategoryId)) ) {
            wallpapers.addAll( WallpaperUtils.getStoreWallpaperDataByCategory(mCategoryId) );
        } else {
            showLoading(true);
        }
        if ( mAdapter != null ) {
            mAdapter.notifyDataSetChanged();
        }
        if ( mRecyclerAdapter != null ) {
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the list URL from the page size, the page and an optional filter, for example
     * category "pop" on page 2 gives "?limitCount=99&page=2&dispSortType=pop", "time" or an empty
     * id adds no filter, and any other id becomes categoryCdList. Without a network the fail
     * layout shows and no request is sent.
     */
    private void requestWallpapers(int requestCount, int page) {
        if ( !Utils.isEnableNetwork( getActivity() ) ) {
            showFailLayout(true);
            return;
        }
        NetworkConstants.ServerConfig serverConfig = new NetworkConstants.ServerConfig();
        StringBuilder sb = new StringBuilder();
        sb.append(serverConfig.STORE_WALLPAPER_LIST_URL);
        sb.append("?limitCount=").append(requestCount);
        sb.append("&page=").append(page);

        if ( !TextUtils.isEmpty(mCategoryId) && !mCategoryId.equals("time") ) {
            if ( mCategoryId.equals("pop") ) {
                sb.append("&dispSortType=").append(mCategoryId);
            } else {
                sb.append("&categoryCdList=").append(mCategoryId);
            }
        }
        GoodLockApplication app = (GoodLockApplication)getActivity().getApplication();
        // The URL is registered under the request class's canonical name before requestData runs,
        // because the request object below is created without any URL of its own.
        GoodLockApplication.updateServerInfo( StoreWallpaperListRequest.class.getCanonicalName(), 0, sb.toString() );


        // The sequence is kept so that onClickCategory can cancel this request if the user
        // switches category before it answers.
        mRequestSequence = requestData( new StoreWallpaperListRequest(), false);
    }

    /**
     * The loading view and the footer are always shown in opposite states, so the footer stays
     * hidden while loading.
     */
    private void showLoading(boolean show) {
        FrameLayout loadingLayout = mMainView.findViewById(R.id.loading_layout);
        loadingLayout.setVisibility( show ? View.VISIBLE : View.GONE);
        if ( show ) {
            loadingLayout.setVisibility(View.VISIBLE);
            mFooterView.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            mFooterView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A fresh adapter is built on every page-1 response, bound to the shared wallpapers list.
     */
    private void setAdapter() {
        mAdapter = new WallapperAdapter(getActivity(), R.layout.list_item_store_wallpaper, wallpapers);
        mGridView.setAdapter(mAdapter);
    }

    @Override
    protected int getItemCount() {
        if ( !Utils.isEmpty(wallpapers) ) {
            return wallpapers.size();
        }
        return 0;
    }

    /**
     * Compared with mInitTabIndex in onCreateView to decide whether this tab loads as soon as its
     * view is created.
     */
    public int getTabIndex() {
        return 0;
    }

    @Override
    protected void initListener() {
        super.initListener();
    }

    @Override
    protected void initValue() {
        super.initValue();
        wallpapers = new ArrayList<>();
        long memberId = AppDataMgr.getInstance().getLoginMemberId();
        dbWallpapers = DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().getItems( "wallpaper", memberId);
    }

    @Override
    protected void initView() {
        super.initView();
        mHeaderInfoLayout.setVisibility(View.GONE);
    }

    @Override
    protected boolean isShowHeader() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1201 matches the request code used in startWallpaperPagerActivity. The paging state is
        // applied only if the pager reports the category still shown, so the next more request
        // continues from the pager's page.
        if ( requestCode == 1201 && resultCode == Activity.RESULT_OK ) {
            String category = Utils.getString( data.getStringExtra("category") );
            boolean isMore = data.getBooleanExtra("is_more", false);
            int morePage = data.getIntExtra("more_page", 1);

            if (category.equals(mCategoryId) ) {
                if ( mAdapter != null ) {
                    mAdapter.notifyDataSetChanged();
                }
                mIsMore = isMore;
                mPage = morePage;
                showMoreSeeBtn();
            }

        }
    }

    @Override
    public void onChanged(BaseDBConnector.NotifyType type, BaseData data) {
        super.onChanged(type, data);

        // Update is done as remove then add, which depends on WallpaperDBData equality and moves
        // the record to the end of the list.
        if ( data instanceof WallpaperDBData ) {
            WallpaperDBData item = (WallpaperDBData)data;
            if ( type == BaseDBConnector.NotifyType.Add ) {
                dbWallpapers.add(item);
            } else if ( type == BaseDBConnector.NotifyType.Update ) {
                dbWallpapers.remove(item);
                dbWallpapers.add(item);
            } else if ( type == BaseDBConnector.NotifyType.Delete ) {
                dbWallpapers.remove(item);
            }
            if ( mAdapter != null ) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onChangedLoginState() {
        Logger.d(logTag, "onChangedLoginState() " + AppDataMgr.getInstance().isLogin() );
    }

    @Override
    protected void onClickCategory(String categoryId) {
        Logger.d(logTag, "onClickCategory() " + categoryId );

        // Tapping the category already shown does nothing, so its loaded pages are not thrown
        // away.
        if ( Utils.getString(categoryId).equals(mCategoryId) ) {
            Logger.d(logTag, "Same category.");
            return;
        }

        // A positive sequence means a request was issued earlier; it is cancelled so that only the
        // new category's list is requested.
        if ( mRequestSequence > 0 ) {
            requestCancel( mRequestSequence );
        }
        changeCategory(categoryId);
        requestWallpapers(REQUEST_COUNT, mPage );
        // Set once a category request is started, so onShowPage does not replace the picked
        // category with the default one while its response is on the way.
        mIsFirstLoad = true;
    }

    @Override
    protected void onClickMoreSeeBtn() {
        // mPage was already advanced by the last response, so this asks for the next page.
        requestStoreData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_store_tab_wallpaper, container, false);

        initValue();
        initView();
        initListener();

        // Loads the default "time" category at once only when this is the tab opened first and
        // nothing has been loaded yet; other tabs wait for onShowPage.
        if ( !mIsFirstLoad && mInitTabIndex == getTabIndex() ) {
            onClickCategory("time");
        }

        return mMainView;
    }

    @Override
    public <T> void onErrorResponse(int sequence, T result) {
        super.onErrorResponse(sequence, result);
        showFailLayout(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.d(logTag, "onItemClick() " + position);
        // Positions map straight onto the shared wallpapers list held by the adapter.
        StoreWallpaper item = (StoreWallpaper) mAdapter.getItem(position);
        startWallpaperPagerActivity( item.getId() );

    }

    @Override
    public <T> void onResponse(int sequence, T response) {
        super.onResponse(sequence, response);

        // Only list responses are handled; any other response type leaves the grid and loading
        // view as they were.
        if (response instanceof StoreWallpaperListRequest) {
            StoreWallpaperListRequest request = (StoreWallpaperListRequest) response;

            if ( request.getResultData() != null ) {
                ArrayList<StoreWallpaperListRequest.StoreWallpaper> storeWallpaperList = request.getResultData().getWallpaperList();
                String moreYn = request.getResultData().getMoreYn();

                if ( !Utils.isEmpty(storeWallpaperList) ) {

                    // Page 1 replaces the list, while later pages append, so page 2 with 99 shown
                    // rows adds them after the first page's items.
                    if ( mPage == 1 ) {
                        if (!Utils.isEmpty(wallpapers)) {
                            wallpapers.clear();
                        }
                    }

                    Logger.d(logTag, "Store wallpaper size is " + storeWallpaperList.size());
                    for ( StoreWallpaperListRequest.StoreWallpaper row : storeWallpaperList ) {
                        Logger.d(logTag, "Store wallpaper seq: " + row.getBgSeq() + ", displayYn: " + row.getDisplayYn() );
                        // Rows whose displayYn is "N" in any case are skipped, so the grid can
                        // show fewer items than the server returned.
                        if ( "N".equalsIgnoreCase(row.getDisplayYn()) ) {
                            continue;
                        }
                        StoreWallpaper item = new StoreWallpaper();
                        item.setId( row.getBgSeq() );

                        item.setWallpaperUrl( WallpaperUtils.getWallpaperImageUrl(row.getWallpaperUrl()) );
                        item.setFileSize( row.getFileSize() );
                        item.setFree( Utils.getString(row.getFreeYn()).equals("Y") );
                        item.setDefaultOffer( Utils.getString(row.getOfferYn()).equals("Y") );
                        item.setDownCount( row.getBuyCount() );

                        // The price is picked for the current in-app type; when none matches, the
                        // item gets no price or store uid from this row.
                        StoreWallpaperListRequest.Price price = row.getPrice( AppDataMgr.getInstance().getInAppType() );
                        if ( price != null ) {
                            item.setPrice( price.getInAppPrice().getPrice() );
                            item.setInAppUid( price.getInAppPrice().getStoreUid() );
                        }
                        wallpapers.add(item);
                    }
                } else {
                    Logger.d(logTag, "Store wallpaper data is empty.");
                }


                // On page 1 the adapter, the ad check and the category list, the default
                // categories followed by the server's, are all rebuilt, and the result is cached
                // for the current category. This runs even when the server list was empty.
                if ( mPage == 1 ) {
                    updateGridHeaderUi();
                    setAdapter();
                    showAdAfterCheckListCount();
                    String language = Utils.getSystemLanguage( getActivity() );
                    ArrayList<StoreCategory> storeCategories = WallpaperUtils.getDefaultCategory(language);
                    storeCategories.addAll( WallpaperUtils.getWallpaperCategory( request.getResultData().getCategoryList(), language ) );
                    setCategoryAdatper(storeCategories);

                    WallpaperUtils.setStoreWallpaperDataByCategory(mCategoryId, wallpapers);
                } else {
                    // Later pages keep the existing adapter and only tell it the shared list grew.
                    mAdapter.notifyDataSetChanged();
                }
                // Only a moreYn of exactly "Y" enables the more button; any other value, null
                // included, hides it.
                if ( Utils.getString(moreYn).equals("Y") ) {
                    mIsMore = true;
                    showMoreSeeBtn();
                } else {
                    mIsMore = false;
                    showMoreSeeBtn();
                }
                // Advanced after every response that has result data, so the next more request
                // asks for the following page.
                mPage++;

                WallpaperUtils.setStoreWallpaperDataList(wallpapers);

            }
            // These run even when the result data is null, so the loading view is hidden and the
            // tab counts as loaded either way.
            showLoading(false);
            showFailLayout(false);
            mIsFirstLoad = true;

        }
    }

    @Override
    public void onResultError(int sequence, String errorCode) {
        super.onResultError(sequence, errorCode);
        showFailLayout(true);
    }

    @Override
    public void onShowPage() {
        // Loads the default "time" category the first time the page is shown, unless a load has
        // already started or finished.
        if ( !mIsFirstLoad ) {
            onClickCategory("time");
        }
    }

    @Override
    protected void registerDBListener() {
        super.registerDBListener();
        // Without this registration neither onChanged overload runs for wallpaper records;
        // unregisterDBListener removes it again.
        DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().addListener(this);
    }

    @Override
    protected void requestStoreData() {
        requestWallpapers(REQUEST_COUNT, mPage );
    }

    /**
     * Passes the current category and paging state so the pager can continue paging and return
     * them through onActivityResult.
     */
    public void startWallpaperPagerActivity(long selectedId) {
        Logger.d(logTag, "startWallpaperPagerActivity()");
        Intent intent = new Intent(getActivity(), WallpaperPagerActivity.class);
        intent.putExtra("screen_type", WallpaperPagerActivity.ScreenType.Store );
        intent.putExtra("selected_wallpaper_id", selectedId );
        intent.putExtra("category", mCategoryId );
        intent.putExtra("is_more", mIsMore );
        intent.putExtra("more_page", mPage );
        startActivityForResult(intent, 1201 );
    }

    @Override
    protected void unregisterDBListener() {
        super.unregisterDBListener();
        DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().removeListener(this);
    }

    @Override
    public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType type, ArrayList<T> arrayList) {
        super.onChanged(type, arrayList);

        boolean isChanged = false;
        for ( T item : arrayList ) {
            if ( item instanceof WallpaperDBData ) {
                if ( type == BaseDBConnector.NotifyType.Delete ) {
                    WallpaperDBData dbData = (WallpaperDBData)item;
                    if( dbWallpapers.remove(dbData) ) {
                        isChanged = true;
                    };
                }
            }
        }
        if ( isChanged && mAdapter != null ) {
            mAdapter.notifyDataSetChanged();
        }
    }


    class WallapperAdapter extends ArrayAdapter<StoreWallpaper> {
        private Context context;
        private int layoutRes;
        private LayoutInflater inflater;
        private ArrayList<StoreWallpaper> items;

        /**
         * Used to request a thumbnail URL sized for the grid cell.
         */
        private int thumbHeight;

        public WallapperAdapter(Context context, int layoutRes, ArrayList<StoreWallpaper> items) {
            super(context, layoutRes, items);
            this.context = context;
            this.layoutRes = layoutRes;
            this.items = items;
            initResources();
        }

        private void initResources() {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            thumbHeight = getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_thumb_height);
        }

        /**
         * A convertView is reused only if it carries a ViewHolder tag; otherwise a new cell is
         * inflated and tagged, so holder is never null below.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Logger.d(logTag, "getView() " + position );
            View view = null;
            ViewHolder holder = null;
            if ( convertView == null ) {
                view = inflater.inflate(layoutRes, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);

            } else {
                holder = (ViewHolder)convertView.getTag();
                if ( holder != null ) {
                    view = convertView;
                } else {
                    view = inflater.inflate(layoutRes, parent, false);
                    holder = new ViewHolder(view);
                    view.setTag(holder);
                }
            }

            StoreWallpaper row = getItem(position);
            // Clearing the image first stops a recycled cell from showing the previous wallpaper
            // while Glide loads the new one.
            holder.thumbnail.setImageResource(0);
            holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.thumbnail.setClipToOutline(true);
            Glide.with(context).load( row.getWallpaperUrl(thumbHeight) ).into(holder.thumbnail);


            // The state comes from comparing the row with the member's stored records in
            // dbWallpapers.
            int downState = WallpaperUtils.getDownloadState(row, dbWallpapers );

            // 3 and 4: default offer, 2: already downloaded
            if (  downState == 3 ) {
                holder.priceText.setText(R.string.default_offer_txt);
                holder.priceText.setTextColor(Utils.getColor(context, R.color.txt_base_color));
            } else if ( downState == 4 ) {
                holder.priceText.setText(R.string.default_offer_txt);
                holder.priceText.setTextColor(Utils.getColor(context, R.color.contact_list_disable_txt_color));
            } else if ( downState == 2 ) {
                holder.priceText.setText(R.string.download_complete_short_txt);
                holder.priceText.setTextColor(Utils.getColor(context, R.color.contact_list_disable_txt_color));
            } else {
                // A row counts as free when it is flagged free or its price is zero or less;
                // otherwise the price is formatted with grouping, for example 1200 becomes
                // "1,200", and inserted into price_txt.
                if (  row.isFree() || row.getPrice() <= 0 ) {
                    holder.priceText.setText(R.string.free_txt);
                } else {
                    String price = String.format("%,d", row.getPrice() );
                    holder.priceText.setText( getString( R.string.price_txt, price ) );
                }
                holder.priceText.setTextColor(Utils.getColor(context, R.color.txt_base_color));
            }
            return view;
        }

        /**
         * Holds the two looked-up child views in the cell's tag, so recycled cells skip
         * findViewById.
         */
        public class ViewHolder {
            ImageView thumbnail;
            TextView priceText;

            ViewHolder(View root) {
                thumbnail = root.findViewById(R.id.wallpaper_img);
                priceText = root.findViewById(R.id.price_txt);
            }
        }
    }
}
