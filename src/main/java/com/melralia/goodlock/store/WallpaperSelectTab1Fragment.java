/*
 * First tab of the wallpaper selection screen: it lists "wallpaper"-type items at tab index 0 and
 * shows no button when the list is empty. onCreateView inflates the layout and runs the base class
 * setup in order. It also drops rows from the grid when the database reports deleted wallpapers.
 */
package com.melralia.goodlock.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melralia.goodlock.R;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.WallpaperDBData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WallpaperUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 배경화면 선택 화면의 첫번째 탭 프래그먼트
 */
public class WallpaperSelectTab1Fragment extends WallpaperSelectBaseFragment {

    @Override
    protected String getWallpaperType() {
        return "wallpaper";
    }

    @Override
    protected int getTabIndex() {
        return 0;
    }

    /**
     * 빈 화면일 때 버튼 표시 여부.
     * @return
     */
    @Override
    public boolean isShowButtonOfEmpty() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_wallpaper_select_tab2, container, false);

        // Order matters: initValue sets the screen mode and data that initView reads to build the
        // header and adapter.
        initValue();
        initView();
        initListener();

        return mMainView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onShowPage() {
    }

    @Override
    protected void initListener() {
        super.initListener();
    }

    @Override
    protected <T extends BaseData> void onChangedProcess(BaseDBConnector.NotifyType notifyType, ArrayList<T> list) {
        super.onChangedProcess(notifyType, list);

        //첫 아이템이 배경화면 데이터인 경우만 처리한다.
        Iterator<T> iterator = list.iterator();
        // Only the first element's class is checked to decide whether the batch holds wallpaper
        // data; an empty list is ignored.
        if (iterator.hasNext() && iterator.next() instanceof WallpaperDBData) {
            ArrayList<WallpaperDBData> dataList = WallpaperUtils.changeToWallpaperDataList(list, "wallpaper");
            // Nothing to do when conversion to "wallpaper" entries yields no items.
            if (Utils.isEmpty(dataList)) return;
            if (notifyType == BaseDBConnector.NotifyType.Delete) {
                // The grid is redrawn only when removeAll actually removed a row; other notify
                // types leave the list unchanged here.
                if (mWallpaperDataList.removeAll(dataList)) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
