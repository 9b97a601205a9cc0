/*
 * Lists the measuring stations stored in the database and lets the user pick one, which is saved
 * and returned as the activity result. onCreateView runs initValue, initView and initListener in
 * that order, so stations is loaded before the adapter is built and the list exists before the
 * scroll listener is attached. The list has a header, a footer holding an ad and a more-see
 * button, and an empty view whose buttons call back into WeatherSelectAreaActivity. The footer
 * callback and the posted height update share three flags that together set the footer height.
 */
package com.melralia.goodlock.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melralia.goodlock.R;
import com.melralia.goodlock.WeatherSelectAreaActivity;
import com.melralia.goodlock.data.MeasureStationData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.GLUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.ListFooterTerm;
import com.melralia.goodlock.view.ListHeaderTempView;

import java.util.ArrayList;
import java.util.Calendar;

public class WeatherSelectAreaTab2Fragment extends WeatherSelectAreaBaseFragment implements AbsListView.OnScrollListener, View.OnClickListener {
    private static final String LOG_TAG = WeatherSelectAreaTab2Fragment.class.getSimpleName();
    private ArrayList<MeasureStationData> stations;
    private ListView listView;
    private StationAdapter adapter;

    /**
     * These three flags are the inputs to GLUtils.getFooterHeight. mIsMore also sets the more-see
     * button's visibility. mIsEnableAd becomes true only when stations has entries, and
     * mIsCompleteFirstLoadAd becomes true when the footer reports its first ad loaded.
     */
    protected boolean mIsMore = false;
    protected boolean mIsEnableAd = false;
    protected boolean mIsCompleteFirstLoadAd = false;

    private ListFooterTerm footer;

    @Override
    protected void initValue() {
        super.initValue();
        stations = DBMgr.getInstance().getDBConnector().getMeasureStationDBConnector().getItems();
    }

    @Override
    protected void initListener() {
        super.initListener();

        listView.setOnScrollListener(this);
    }

    /**
     * Reuses empty_layout from the inflated layout. ListView shows it in place of the rows only
     * while the adapter holds no items.
     */
    private View createEmptyView() {
        LinearLayout layout = mMainView.findViewById(R.id.empty_layout);
        Button btn1 = layout.findViewById(R.id.empty_btn_1);
        Button btn2 = layout.findViewById(R.id.empty_btn_2);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        return layout;
    }

    private View createFooterView() {
        // Every footer part starts hidden. showAdAfterCheckListCount turns the ad and bottom
        // layout back on when there are stations.
        footer = new ListFooterTerm(getActivity());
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
                // Recomputes the height with the ad-loaded flag set, then notifies the adapter so
                // the list lays out again with the new footer height.
                mIsCompleteFirstLoadAd = true;
                footer.setHeight(GLUtils.getFooterHeight(mIsMore, mIsEnableAd, mIsCompleteFirstLoadAd));
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        return footer;
    }

    private View createHeaderView() {
        ListHeaderTempView headerView = new ListHeaderTempView(getActivity());
        headerView.setHeight(Utils.getDipValue(getActivity(), 30));
        return headerView;
    }



    @Override
    protected void initView() {
        super.initView();

        listView = mMainView.findViewById(R.id.list_view);
        // The header and footer are added before setAdapter, since older platform versions reject
        // addHeaderView once an adapter is set.
        listView.addHeaderView(createHeaderView());
        listView.addFooterView(createFooterView());

        listView.setEmptyView(createEmptyView());

        setAdapter();
        // Must run after createFooterView, which assigns footer.
        showAdAfterCheckListCount();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_weather_select_area_tab2, container, false);

        initValue();
        initView();
        initListener();

        return mMainView;
    }

    @Override
    public int getTabIndex() {
        return 1;
    }

    @Override
    public void onShowPage() {


    }

    private void setAdapter() {
        adapter = new StationAdapter(getActivity(), R.layout.list_item_station, stations);
        listView.setAdapter(adapter);
    }

    class StationAdapter extends ArrayAdapter<MeasureStationData> {
        private Context context;
        private LayoutInflater inflater;

        public StationAdapter(@NonNull Context context, int resource, @NonNull ArrayList<MeasureStationData> objects) {
            super(context, resource, objects);
            this.context = context;
            initInflater();
        }

        private void initInflater() {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public class ViewHolder {
            TextView nameText;
            TextView descriptionText;
            Button selectButton;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Logger.d(LOG_TAG, "getView() position: " + position);

            View view = convertView;
            ViewHolder viewHolder;

            if (view == null) {
                view = inflater.inflate(R.layout.list_item_station, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.nameText = view.findViewById(R.id.name_txt);
                viewHolder.descriptionText = view.findViewById(R.id.description_txt);
                viewHolder.selectButton = view.findViewById(R.id.select_btn);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // The select button's listener is replaced on every bind, so a recycled row always
            // acts on the station it currently shows.
            MeasureStationData item = getItem(position);

            viewHolder.nameText.setText(item.getStationNm());
            viewHolder.descriptionText.setText(item.getAddr());

            viewHolder.selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.d(LOG_TAG, "Selected item~ " + item.getStationNm());
                    // Stamps the current time on the chosen station and writes it back. The cached
                    // air and temperature JSON are then cleared and the new station name is stored
                    // in AppDataMgr.
                    item.setRegTime(Calendar.getInstance().getTimeInMillis());
                    DBMgr.getInstance().getDBConnector().getMeasureStationDBConnector().updateItem(item);

                    AppDataMgr.getInstance().setRecentWeatherAirInfoJson("");
                    AppDataMgr.getInstance().setRecentWeatherTempInfoJson("");
                    AppDataMgr.getInstance().setRecentWeatherStationName(item.getStationNm());

                    ToastMsgUtils.showCustom(context, R.string.weather_changed_area_msg);

                    Intent intent = new Intent();
                    // putExtra with this item requires MeasureStationData to be Serializable or
                    // Parcelable. The caller receives it with RESULT_OK, and the activity
                    // finishes.
                    intent.putExtra("selected_measure_station_data", item);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            });

            return view;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scroll events are forwarded to the footer, which is null only before initView.
        if(footer != null) {
            footer.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(footer != null) {
            footer.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(footer != null) {
            footer.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(footer != null) {
            footer.onResume();
        }
    }

    @Override
    public void onClick(View v) {
        // empty_btn_1 triggers the activity's title right-button action. empty_btn_2 switches to
        // tab 0, the index WeatherSelectAreaTab1Fragment reports from getTabIndex.
        switch(v.getId()) {
            case R.id.empty_btn_1:
                if(getActivity() instanceof WeatherSelectAreaActivity) {
                    ((WeatherSelectAreaActivity)getActivity()).onClickTitleRightBtn();
                }
                break;
            case R.id.empty_btn_2:
                if(getActivity() instanceof WeatherSelectAreaActivity) {
                    ((WeatherSelectAreaActivity)getActivity()).onClickTab(0);
                }
                break;
            default:
                break;
        }
    }

    private void showAdAfterCheckListCount() {
        // Both checks must pass. With no stations, the ad and bottom layout stay hidden and
        // mIsEnableAd stays false, which changes the computed footer height.
        if(Utils.isEmpty(stations) == false && stations.size() > 0) {
            footer.showAd(true);
            footer.showBottomLayout(true);
            mIsEnableAd = true;
        }
    }

    /**
     * Visibility is applied at once, but the height is posted. Because createFooterView calls this
     * during initView, the posted code runs after initView returns and reads mIsEnableAd as
     * showAdAfterCheckListCount left it.
     */
    protected void showMoreSeeBtn() {
        footer.showMoreSeeBtn(mIsMore);

        footer.post(new Runnable() {
            @Override
            public void run() {
                footer.setHeight(GLUtils.getFooterHeight(mIsMore, mIsEnableAd, mIsCompleteFirstLoadAd));
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

}
