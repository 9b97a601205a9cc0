/*
 * Shared base for page-management tab fragments. A subclass inflates mMainView, then calls
 * initView to find the list and attach a ListFooterTerm footer, and initListener to send list
 * scroll events back here. The footer follows the fragment's resume, pause and destroy calls and
 * gets every scroll callback. Its height comes from GLUtils.getFooterHeight using three flags:
 * more items exist, ad enabled, and first ad loaded. The adapter is redrawn after each resize. The
 * database-change callbacks and the register and unregister hooks are empty here.
 */
package com.melralia.goodlock.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melralia.goodlock.R;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.WidgetData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.util.GLUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.ListFooterTerm;

import java.util.ArrayList;

public abstract class PageManagementBaseFragment extends Fragment implements BaseDBConnector.OnDBChangeListener, AbsListView.OnScrollListener {

    /**
     * Subclasses return their list adapter. It can be null before data has loaded, and every
     * caller here checks for that.
     */
    abstract BaseAdapter getAdapter();
    protected View mMainView;
    protected ListView mListView;

    protected boolean mIsMore = false;
    protected boolean mIsEnableAd = false;
    protected boolean mIsCompleteFirstLoadAd = false;

    private ListFooterTerm footer;

    protected ArrayList<WidgetData> mWidgetDataList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate and undoing it in onDestroy ties the listener to the whole
        // fragment life rather than to its view.
        registerDBListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterDBListener();
        // footer exists only after initView has run, so every footer call here checks it for null
        // first.
        if(footer != null) footer.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(footer != null) footer.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(footer != null) footer.onResume();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(footer != null) {
            // Scroll events arrive only after initListener has made this fragment the list's
            // scroll listener.
            footer.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public abstract void refresh();

    /**
     * Called by PageManagementActivity when it leaves its sort mode. The order itself is changed
     * in WidgetSortActivity, so a tab keeps no unsaved order: saving has nothing left to write and
     * cancelling reloads the stored order.
     */
    public void setSortMode(boolean sortMode) {
        if(getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    public boolean saveSort() {
        return true;
    }

    public void cancelSort() {
        refresh();
    }

    protected void initView() {
        // mMainView must already be inflated, so subclasses set it before calling this.
        mListView =  mMainView.findViewById(R.id.list);

        // The footer is attached here, before a subclass sets its adapter on the list.
        mListView.addFooterView(createFooterView());
    }

    protected void initListener() {
        mListView.setOnScrollListener(this);
    }

    protected void registerDBListener() {

    }

    protected void unregisterDBListener() {

    }

    protected void showAdAfterCheckListCount() {
        if(!Utils.isEmpty(mWidgetDataList)) {
            // The ad and bottom layout are shown only for six or more widgets; five, an empty list
            // or null change nothing. footer must already exist, and mIsEnableAd is never set back
            // to false here.
            final int LIST_ITEM_COUNT_FOR_SHOW_AD = 6;
            if(mWidgetDataList.size() >= LIST_ITEM_COUNT_FOR_SHOW_AD) {
                footer.showAd(true);
                footer.showBottomLayout(true);
                mIsEnableAd = true;
            }
        }
    }

    private View createFooterView() {
        footer = new ListFooterTerm(getActivity());
        // The footer starts with its bottom layout, more-see button and ad hidden, and
        // showMoreSeeBtn then applies mIsMore.
        footer.showBottomLayout(false);
        footer.showMoreSeeBtn(false);
        footer.showAd(false);
        showMoreSeeBtn();
        footer.setOnClickMoreSeeListener(new ListFooterTerm.OnClickMoreSeeListener() {
            @Override
            public void onClickMoreSee() {
            }

            @Override
            public void onLoadedFirstAd() {
                // The loaded flag is one of the inputs to getFooterHeight, so the footer is
                // resized and the list redrawn once the first ad arrives.
                mIsCompleteFirstLoadAd = true;

                footer.setHeight(
                        GLUtils.getFooterHeight(mIsMore, mIsEnableAd, mIsCompleteFirstLoadAd)
                );

                if(getAdapter() != null) {
                    getAdapter().notifyDataSetChanged();
                }
            }
        });
        return footer;
    }

    protected void showMoreSeeBtn() {
        footer.showMoreSeeBtn(mIsMore);

        // Posting delays the resize until the footer's message queue runs it, and the flags are
        // read at that moment, not when posted.
        footer.post(new Runnable() {
            @Override
            public void run() {
                footer.setHeight(
                        GLUtils.getFooterHeight(mIsMore, mIsEnableAd, mIsCompleteFirstLoadAd)
                );

                if(getAdapter() != null) {
                    getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType type, long parentId, ArrayList<T> datas) {

    }

    @Override
    public void onChanged(BaseDBConnector.NotifyType type, BaseData data) {

    }

    @Override
    public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType type, ArrayList<T> datas) {

    }

    @Override
    public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType type, long parentId, ArrayList<T> datas, ArrayList<T> timeTableDatas) {

    }
}
