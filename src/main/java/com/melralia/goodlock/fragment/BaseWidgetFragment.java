/*
 * Provides the shared lifecycle for widget pages: onCreate registers the DB listener hook and the
 * shared-preference listener, and onDestroy removes both. initViews applies a bottom padding to
 * mMainView and then calls the updateBottomMargin hook. Most listener and page callbacks here are
 * empty, for subclasses to override. A helper opens the schedule list popup for a given day.
 */
package com.melralia.goodlock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.melralia.goodlock.R;
import com.melralia.goodlock.ScheduleListPopupActivity;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.ScheduleDayInfo;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class BaseWidgetFragment extends Fragment implements BaseDBConnector.OnDBChangeListener, SharedpreferenceUtils.OnSharedChangeListener {

    private static final String widgetLogTag = "BaseWidgetFragment";

    protected View mMainView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerDBListener();
        registerSharedChangeListener();
    }

    protected void registerSharedChangeListener() {
        SharedpreferenceUtils.getInstance().addListener(this);
    }


    protected void initViews() {
        // mMainView must already be assigned, because it is used here without a null check.
        mMainView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.widget_bottom_padding));
        updateBottomMargin();
    }

    /**
     * Empty hook called from onCreate. Anything registered here must be undone in
     * unregisterDBListener, which onDestroy calls.
     */
    protected void registerDBListener() {
    }

    public void onPageSelected() {
    }

    protected void startSchedulePopupListActivity(Calendar timeCal, ArrayList<ScheduleDayInfo> list) {
        // An empty list opens nothing and is only logged.
        if (Utils.isEmpty(list)) {
            Logger.d(widgetLogTag, "Not exist data.");
            return;
        }

        Intent intent = new Intent(getActivity(), ScheduleListPopupActivity.class);
        // FLAG_ACTIVITY_SINGLE_TOP reuses the popup when it is already on top, delivering the new
        // extras to it instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The day is passed as epoch milliseconds under "time", and the list is passed under
        // "schedule_list".
        intent.putExtra("time", timeCal.getTimeInMillis());
        intent.putExtra("schedule_list", list);
        startActivity(intent);
    }

    protected void updateBottomMargin() {

    }

    protected void unregisterDBListener() {
    }

    protected void unregisterSharedChangeListener() {
        SharedpreferenceUtils.getInstance().removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.d(widgetLogTag, "onDestroy() ");

        unregisterDBListener();
        unregisterSharedChangeListener();
    }

    @Override
    public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType changeType, long id, ArrayList<T> list) {

    }

    @Override
    public void onChanged(BaseDBConnector.NotifyType changeType, BaseData element) {

    }

    @Override
    public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType changeType, long id, ArrayList<T> oldDataList, ArrayList<T> newDataList) {

    }

    @Override
    public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType notifyType, ArrayList<T> list) {

    }

    @Override
    public void onChanged(String key, Object value) {
        // Posted to the UI thread because the hook may change the layout. Only the weather station
        // key triggers a margin update.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("recent_weather_station_name".equals(key)) {
                    updateBottomMargin();
                }
            }
        });
    }

    /**
     * <pre>
     *     기타 버튼 클릭 처리
     * </pre>
     */
    public void onEtcButtonClick(int id, DialogFragment infoItemFragment) {

    }
    /**
     * Does nothing until mMainView is assigned. Otherwise it shows the content, or hides it with
     * GONE so that it takes up no space.
     */
    public void setWidgetContentVisivility(boolean isLoad) {
        if(mMainView == null ) {
            return;
        }
        if(isLoad) {
            mMainView.setVisibility(View.VISIBLE);
        } else {
            mMainView.setVisibility(View.GONE);
        }
    }}
