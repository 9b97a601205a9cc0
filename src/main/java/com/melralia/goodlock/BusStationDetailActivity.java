package com.melralia.goodlock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.AlertDialogFragment;
import com.melralia.goodlock.net.data.BusRouteSearchRequest;
import com.melralia.goodlock.net.data.BusStationSearchRequest;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;

/**
 * 버스 정류장 상세 화면입니다.
 */
public class BusStationDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = BusStationDetailActivity.class.getSimpleName();
    /**
     * Comes from the "bus_station" extra; if it is null, onCreate finishes the activity before any
     * view is set up.
     */
    private BusStationSearchRequest.BusStation station;
    /**
     * Handed to BusRouteAdapter by reference, so the onChanged callbacks change what the list
     * shows once notifyDataSetChanged runs.
     */
    private ArrayList<BusRouteSearchRequest.BusRoute> routes;
    private TextView arsIdText;
    private RecyclerView routeList;
    private ImageButton moreButton;
    private TextView viewMapText;
    /**
     * -1 marks a missing "station_region_type" extra; any other value is passed on unchanged to
     * the route selection screen.
     */
    private int regionType = -1;
    /**
     * Set by a row's delete button just before the confirm dialog opens, and read when
     * "bus_route_delete" is confirmed.
     */
    private BusRouteSearchRequest.BusRoute selectedRoute;

    /**
     * 버스 노선 리스트가 비었을 때의 View를 갱신합니다.
     */
    private void updateEmptyState() {
        LinearLayout routeNoneLayout = findViewById(R.id.bus_route_empty_layout);
        LinearLayout routeListLayout = findViewById(R.id.bus_route_list_layout);

        // With no routes only the empty layout shows, with its own add button; otherwise only the
        // list layout shows.
        if (Utils.isEmpty(routes)) {
            routeNoneLayout.setVisibility(View.VISIBLE);
            routeListLayout.setVisibility(View.GONE);
        } else {
            routeNoneLayout.setVisibility(View.GONE);
            routeListLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 이전 화면에서 전달해준 값을 수신합니다.
     */
    private boolean loadIntentData() {
        Intent intent = getIntent();

        regionType = intent.getIntExtra("station_region_type", -1);
        station = intent.getParcelableExtra("bus_station");

        Logger.d(TAG, "[Bus] Station region type: " + regionType);

        // Both values are required; returning false makes onCreate call finish instead of building
        // views.
        if (regionType == -1 || station == null) {
            return false;
        }

        // Routes are looked up by the station's ARS id, with null as the first filter argument.
        routes = DBMgr.getInstance().getDBConnector().getBusRouteDBConnector().getItems(null, station.getArsId());

        return true;
    }

    /**
     * 리스트를 갱신합니다.
     */
    private void refreshList() {
        RecyclerView.Adapter adapter = routeList.getAdapter();

        // The first call wraps the current routes list in a new adapter; later calls only notify,
        // since the adapter already holds the same list.
        if (adapter == null) {
            BusRouteAdapter busRouteAdapter = new BusRouteAdapter(routes);
            routeList.setAdapter(busRouteAdapter);
        } else {
            routeList.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * 노선 등록 화면을 엽니다.
     */
    private void openRouteSelect() {
        Intent intent = new Intent(BusStationDetailActivity.this, BusRouteSelectActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing selection screen in the task instead
        // of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("station_region_type", regionType);
        intent.putExtra("station_ars_id", station.getArsId());

        // "where_from" is copied only when the caller supplied it.
        if (getIntent().hasExtra("where_from")) {
            intent.putExtra("where_from", getIntent().getStringExtra("where_from"));
        }

        startActivity(intent);
    }

    /**
     * 각종 View에 리스너를 설정합니다.
     */
    private void initListener() {
        findViewById(R.id.back_layout).setOnClickListener(this);
        moreButton.setOnClickListener(this);
        viewMapText.setOnClickListener(this);
        findViewById(R.id.bus_route_empty_add_btn).setOnClickListener(this);
        findViewById(R.id.bus_route_add_btn).setOnClickListener(this);
    }

    /**
     * 모든 View를 초기화합니다.
     */
    @Override
    protected void initView() {
        super.initView();

        TextView titleText = findViewById(R.id.title_txt);
        titleText.setText(R.string.bus_station_txt);

        moreButton = findViewById(R.id.title_more_btn);
        moreButton.setVisibility(View.VISIBLE);

        TextView nameText = findViewById(R.id.bus_station_name_txt);
        arsIdText = findViewById(R.id.bus_station_arsid_txt);
        routeList = findViewById(R.id.recycler_view);
        viewMapText = findViewById(R.id.bus_station_view_map_txt);
        // The " / " prefix makes the map link read as a continuation of the ARS id text.
        viewMapText.setText(" / " + getString(R.string.bus_station_detail_view_map_txt));

        // Guards the labels, although onCreate only reaches initView when station is non-null.
        if (station != null) {
            nameText.setText(station.getStNm());
            arsIdText.setText(station.getArsId());
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        routeList.setLayoutManager(layoutManager);
        routeList.setHasFixedSize(true);
    }

    /**
     * dbm이 갱신되었을 때 콜백 메소드. 버스 노선이 추가될 경우 리스트에 추가합니다.
     * @param insert 추가된 버스 노선
     * @param remove 삭제된 버스 노선
     */
    @Override
    public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType type, long refId, ArrayList<T> insert, ArrayList<T> remove) {
        super.onChanged(type, refId, insert, remove);

        if (this.routes == null) {
            this.routes = new ArrayList<>();
        }

        // Raw cast because T is only known to be BaseData; inserts are added first, then removals
        // are taken out using the list elements' equals.
        this.routes.addAll((ArrayList) insert);
        this.routes.removeAll(remove);

        updateEmptyState();
        refreshList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.back_layout: {
            finish();
            break;
        }
        case R.id.title_more_btn: {
            showCustomDialog("bus_station_detail_more");
            break;
        }
        case R.id.bus_station_view_map_txt: {
            // Lat takes TmY and lng takes TmX with zoom fixed at 16; for example, TmY 37.5 gives
            // "lat=37.5".
            final String url = String.format("nmap://map?lat=%s&lng=%s&zoom=16&appname=%s",
                    String.valueOf(station.getTmY()),
                    String.valueOf(station.getTmX()),
                    getPackageName());
            Utils.startAppLink(this, url);
            break;
        }
        case R.id.bus_route_empty_add_btn:
        case R.id.bus_route_add_btn: {
            // The selection screen needs an ARS id, so a blank one leaves the click doing nothing.
            if (station == null || TextUtils.isEmpty(station.getArsId())) {
                return;
            }

            openRouteSelect();
            break;
        }
        }
    }

    @Override
    public void onCompleteInflateCustomDialog(final View contentView, final DialogFragment fragment) {
        super.onCompleteInflateCustomDialog(contentView, fragment);

        // The tag is the one given to showCustomDialog, and it tells which layout was inflated
        // into contentView.
        String tag = fragment.getTag();

        if ("bus_station_detail_more".equals(tag)) {
            contentView.findViewById(R.id.dm_bus_station_delete_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.d(TAG, "dm_bus_station_delete_layout click~");
                    String str1 = getString(R.string.music_play_delete_dialog_txt);
                    String str2 = getString(R.string.memo_delete_popup_description_txt);
                    // Opens the station-delete confirm dialog under the tag that onEtcButtonClick
                    // handles, then closes the "more" menu.
                    showDialog(new String[]{str1, str2}, new int[]{R.string.cancel_txt, R.string.delete_txt}, "bus_station_delete_2");
                    fragment.dismiss();
                }
            });
            contentView.findViewById(R.id.dm_bus_station_copyright_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.d(TAG, "dm_bus_station_copyright_layout click~");
                    showCustomDialog("bus_info_copyright");
                    fragment.dismiss();
                }
            });
        } else if ("bus_info_copyright".equals(tag)) {
            contentView.findViewById(R.id.ok_btn_txt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.dismiss();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_station_detail);

        boolean isSuccess = loadIntentData();

        if (isSuccess) {
            initView();
            initListener();
            updateEmptyState();
            refreshList();
        } else {
            this.finish();
        }
    }

    @Override
    public void onEtcButtonClick(int which, DialogFragment dialogFragment) {
        super.onEtcButtonClick(which, dialogFragment);

        String tag = dialogFragment.getTag();

        // 버스 노선 삭제 다이얼로그에서 삭제 버튼을 눌렀을 때
        if ("bus_route_delete".equals(tag)) {
            // Buttons are {cancel, delete}, so which == 1 is delete; the list is updated later by
            // the Delete notification in onChanged, not here.
            if (which == 1 && selectedRoute != null) {
                DBMgr.getInstance().getDBConnector().getBusRouteDBConnector().deleteItem(selectedRoute);
            }

        } else if ("bus_station_delete_2".equals(tag)) {
            if (which == 1) {
                // On success the screen shows a toast and closes; on failure it stays open with no
                // message.
                boolean success = DBMgr.getInstance().getDBConnector().getBusStationDBConnector().deleteItem(station);

                if (success) {
                    ToastMsgUtils.showCustom(this.getBaseContext(), R.string.deleted_msg);
                    finish();
                }
            }
        }
    }

    @Override
    protected void registerDBListener() {
        super.registerDBListener();
        // Subscribes to the route connector so both onChanged overloads receive route inserts and
        // deletes.
        DBMgr.getInstance().getDBConnector().getBusRouteDBConnector().addListener(this);
    }

    public void showCustomDialog(@NonNull String tag) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();

        // A tag that matches neither branch shows the builder without a custom layout.
        if ("bus_station_detail_more".equals(tag)) {
            builder.setCustomContentId(R.layout.dialog_bus_station_detail_more);
        } else if ("bus_info_copyright".equals(tag)) {
            builder.setCustomContentId(R.layout.dialog_bus_info_copyright);
        }

        builder.showDialog(getSupportFragmentManager(), tag);
    }

    @Override
    protected void unregisterDBListener() {
        super.unregisterDBListener();
        DBMgr.getInstance().getDBConnector().getBusRouteDBConnector().removeListener(this);
    }

    @Override
    public void onChanged(BaseDBConnector.NotifyType type, BaseData data) {
        super.onChanged(type, data);

        if (data instanceof BusRouteSearchRequest.BusRoute) {
            BusRouteSearchRequest.BusRoute route = (BusRouteSearchRequest.BusRoute) data;

            // Only deletions are handled here; inserts reach the list through the bulk onChanged
            // overload.
            if (type == BaseDBConnector.NotifyType.Delete) {
                routes.remove(route);
                updateEmptyState();
                refreshList();
            }
        }
    }

    /**
     * Binds each route to a row with name, direction and a delete button that stages the route in
     * selectedRoute.
     */
    class BusRouteAdapter extends RecyclerView.Adapter<BusRouteAdapter.RouteViewHolder> {
        private ArrayList<BusRouteSearchRequest.BusRoute> routes;
        private int selectedPosition = -1;

        BusRouteAdapter(ArrayList<BusRouteSearchRequest.BusRoute> routes) {
            this.routes = routes;
        }

        @Override
        public int getItemCount() {
            return routes != null ? routes.size() : 0;
        }

        @Override
        public void onBindViewHolder(@NonNull RouteViewHolder holder, int position) {
            final BusRouteSearchRequest.BusRoute route = routes.get(position);
            holder.routeNameText.setText(route.getRtNm());
            // The direction is formatted into the bus_route_direction_txt string resource.
            holder.directionText.setText(getString(R.string.bus_route_direction_txt, route.getDirection()));
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedRoute = route;
                    showDialog(
                            new String[] { getString(R.string.music_play_delete_dialog_txt) },
                            new int[] { R.string.cancel_txt, R.string.delete_txt },
                            "bus_route_delete"
                    );
                }
            });
        }

        @NonNull
        @Override
        public RouteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because RecyclerView attaches the row itself.
            View view = inflater.inflate(R.layout.list_item_bus_route_register, parent, false);
            return new RouteViewHolder(view);
        }

        class RouteViewHolder extends RecyclerView.ViewHolder {
            TextView routeNameText;
            TextView directionText;
            ImageButton deleteButton;

            public RouteViewHolder(View v) {
                super(v);

                routeNameText = v.findViewById(R.id.route_name_txt);
                directionText = v.findViewById(R.id.route_direction_txt);
                deleteButton = v.findViewById(R.id.delete_btn);
            }
        }
    }
}
