/*
 * Lists the saved bus stations in a list the user can reorder by dragging, and deletes a station
 * after a confirm dialog. onCreate sets up the views and listeners and then starts
 * LoadStationsTask, which reads the stations off the main thread and builds the adapter in
 * onPostExecute. After each drag that moves an item, saveOrder writes an index for every station
 * to the DB. Deletion goes through the DB connector, and the Delete notification that comes back
 * through onChanged removes the station from the list. StationAdapter handles optional header and
 * footer rows with reserved view types and ids; this screen passes -1 for both, so neither is
 * used.
 */
package com.melralia.goodlock;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.net.data.BusStationSearchRequest;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;

/**
 * 버스 정류장 관리 화면입니다.
 */
public class BusStationListEditActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = BusStationListEditActivity.class.getSimpleName();
    private LinearLayout backLayout;
    private TextView titleText;
    private DragListView listView;
    private LinearLayout emptyLayout;
    /**
     * Stays null until LoadStationsTask finishes; the adapter receives this list, and saveOrder
     * reads its order.
     */
    private ArrayList<BusStationSearchRequest.BusStation> stations;
    private StationAdapter adapter;
    /**
     * Taken from the delete button's tag and read when "bus_station_delete_2" is confirmed.
     */
    private BusStationSearchRequest.BusStation selectedStation;
    private boolean modified = false;

    /**
     * 버스 정류장 리스트가 비었을 때의 View를 갱신합니다.
     */
    private void updateEmptyState() {
        // With no stations only the empty layout shows, and the drag list is hidden.
        if (Utils.isEmpty(stations)) {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 버스 정류장 리스트를 불러옵니다.
     */
    private void loadStations() {
        // On newer platforms the task runs on the thread pool, so it does not queue behind other
        // AsyncTasks on the serial executor.
        if (OSVersion.isAfterHoneyComb()) {
            new LoadStationsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new LoadStationsTask().execute();
        }
    }

    /**
     * 버스 정류장 순서를 저장합니다.
     */
    private boolean saveOrder() {
        // ArrayList.clone is shallow, so setOrderIndex changes the same station objects; for
        // example, after [A,B,C] becomes [C,A,B], C gets 0, A 1 and B 2.
        ArrayList<BusStationSearchRequest.BusStation> orderedList = (ArrayList<BusStationSearchRequest.BusStation>)stations.clone();

        int orderIdx = 0;

        for (BusStationSearchRequest.BusStation station : orderedList) {
            station.setOrderIndex(orderIdx++);
        }

        // The result decides whether the "applied" toast appears after a drag.
        return DBMgr.getInstance().getDBConnector().getBusStationDBConnector().updateItems(orderedList);
    }

    /**
     * 리스트를 설정합니다.
     */
    private void setupList() {
        listView.setLayoutManager(new LinearLayoutManager(this));
        // The handle is change_order_btn, long-press dragging is off, and -1 for both header and
        // footer means neither row is used.
        adapter = new StationAdapter(this, stations, R.layout.list_item_drag_bus_station, R.id.change_order_btn, false, -1, -1);
        listView.setAdapter(adapter, true);
        // Items can only be dragged vertically.
        listView.setCanDragHorizontally(false);
        listView.setCustomDragItem(new StationDragItem(this, R.layout.list_item_drag_bus_station));
    }

    /**
     * 리스트를 갱신합니다.
     */
    private void refreshList() {
        // The adapter is null until the load task has called setupList; the empty state is
        // refreshed either way.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        updateEmptyState();
    }

    private void setTitle() {
        titleText.setText(R.string.bus_station_list_edit_txt);
    }

    private void initListener() {
        backLayout.setOnClickListener(this);
        listView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int position) {
                Logger.d(TAG, "kht Start - position: " + position);
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // Dropping an item back in its own place skips the DB write and the toast.
                if (fromPosition != toPosition) {
                    Logger.d(TAG, "kht End - position: " + toPosition);

                    if (saveOrder()) {
                        ToastMsgUtils.showCustom(getBaseContext(), R.string.applied_msg);
                    }
                }
            }
        });
    }

    private void initValue() {

    }

    @Override
    protected void initView() {
        super.initView();

        backLayout = findViewById(R.id.back_layout);
        titleText = findViewById(R.id.title_txt);
        listView = findViewById(R.id.list);
        emptyLayout = findViewById(R.id.empty_layout);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onChanged(BaseDBConnector.NotifyType type, BaseData data) {
        super.onChanged(type, data);

        if (data instanceof BusStationSearchRequest.BusStation) {
            BusStationSearchRequest.BusStation station = (BusStationSearchRequest.BusStation)data;

            if (type == BaseDBConnector.NotifyType.Delete) {
                // Removal uses the station's equals; refreshList then redraws the list and updates
                // the empty state.
                stations.remove(station);
                refreshList();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.back_layout: {
            finish();
            break;
        }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_station_list_edit);

        initValue();
        initView();
        initListener();
        setTitle();
        loadStations();
    }

    @Override
    public void onEtcButtonClick(int which, DialogFragment dialogFragment) {
        super.onEtcButtonClick(which, dialogFragment);

        String tag = dialogFragment.getTag();

        // Buttons are {cancel, delete}, so which == 1 deletes; the list itself changes only when
        // the Delete notification reaches onChanged.
        if ("bus_station_delete_2".equals(tag)) {
            if (which == 1) {
                boolean success = DBMgr.getInstance().getDBConnector().getBusStationDBConnector().deleteItem(selectedStation);

                if (success) {
                    ToastMsgUtils.showCustom(this.getBaseContext(), R.string.deleted_msg);
                }
            }
        }
    }

    @Override
    protected void registerDBListener() {
        super.registerDBListener();
        // Subscribes to station changes so deletions reach onChanged.
        DBMgr.getInstance().getDBConnector().getBusStationDBConnector().addListener(this);
    }

    @Override
    protected void unregisterDBListener() {
        super.unregisterDBListener();
        DBMgr.getInstance().getDBConnector().getBusStationDBConnector().removeListener(this);
    }

    /**
     * Fills the floating drag view with the pressed row's icon background and name, and hides the
     * delete button while the item is dragged.
     */
    private static class StationDragItem extends DragItem {
        StationDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            ImageView imageView = dragView.findViewById(R.id.icon_img);
            TextView nameText = dragView.findViewById(R.id.name_txt);
            ImageButton deleteButton = dragView.findViewById(R.id.delete_btn);
            ImageButton changeOrderButton = dragView.findViewById(R.id.change_order_btn);

            Drawable drawable = clickedView.findViewById(R.id.icon_img)
                    .getBackground();
            CharSequence text = ((TextView) clickedView.findViewById(R.id.name_txt)).getText();

            deleteButton.setVisibility(View.GONE);
            changeOrderButton.setVisibility(View.VISIBLE);
            imageView.setBackground(drawable);
            nameText.setText(text);
        }
    }

    class LoadStationsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a worker thread; views are only touched later, in onPostExecute on the main
            // thread.
            stations = DBMgr.getInstance().getDBConnector().getBusStationDBConnector().getItems();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // A new adapter is created on each load, over the stations list that was just read.
            setupList();
            updateEmptyState();
        }
    }

    class StationAdapter extends DragItemAdapter<BusStationSearchRequest.BusStation, StationAdapter.StationViewHolder> implements View.OnClickListener {
        private Context context;
        private LayoutInflater inflater;
        private ArrayList<BusStationSearchRequest.BusStation> stations;
        private int itemLayoutId;
        private int handleId;
        private boolean dragOnLongPress;
        /**
         * -1 means no header; hasHeader and hasFooter only count positive layout ids.
         */
        private int headerLayoutId = -1;
        private int footerLayoutId = -1;

        public StationAdapter(Context context, ArrayList<BusStationSearchRequest.BusStation> stations, int layoutId, int grabHandleId,
                               boolean dragOnLongPress, int headerLayoutId, int footerLayoutId) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.stations = stations;
            this.itemLayoutId = layoutId;
            this.handleId = grabHandleId;
            this.headerLayoutId = headerLayoutId;
            this.footerLayoutId = footerLayoutId;
            this.dragOnLongPress = dragOnLongPress;

            // Stable ids come from getUniqueItemId, so every station must map to its own id.
            setHasStableIds(true);
            setItemList(stations);
        }

        private boolean hasFooter() {
            return footerLayoutId > 0;
        }

        private boolean hasHeader() {
            return headerLayoutId > 0;
        }

        @Override
        public int getItemCount() {
            if (stations == null) {
                return 0;
            }

            return stations.size();
        }

        @Override
        public long getUniqueItemId(int position) {
            if (hasHeader() && position == 0) {
                return -1;
            } else if (hasFooter() && position == getItemCount() - 1) {
                // -1 and -2 are kept for header and footer; a station's id is its ARS id parsed by
                // Utils.getLong, e.g. "12345" gives 12345.
                return -2;
            } else {
                // With a header, list index 0 is the header, so station positions shift down by
                // one.
                int actualPosition = hasHeader() ? position - 1 : position;
                return Utils.getLong(mItemList.get(actualPosition).getArsId());
            }
        }

        @Override
        public int getItemViewType(int position) {
            // View type -1 is the header, -2 the footer and 0 a station row; onCreateViewHolder
            // uses these to choose the layout.
            if (hasHeader() && position == 0) {
                return -1;
            } else if (hasFooter() && position == getItemCount() - 1) {
                return -2;
            } else {
                return 0;
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.delete_btn: {
                // The tag is the station set in onBindViewHolder, so the click knows which station
                // to delete.
                BusStationSearchRequest.BusStation station = (BusStationSearchRequest.BusStation) view.getTag();
                selectedStation = station;

                String str1 = getString(R.string.music_play_delete_dialog_txt);
                String str2 = getString(R.string.memo_delete_popup_description_txt);
                showDialog(new String[]{str1, str2}, new int[]{R.string.cancel_txt, R.string.delete_txt}, "bus_station_delete_2");

                break;
            }
            }
        }

        @Override
        public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Logger.d(TAG, "onCreateViewHolder() viewType: " + viewType);

            View view;

            if (viewType == -1) {
                view = LayoutInflater.from(parent.getContext()).inflate(headerLayoutId, parent, false);
            } else if (viewType == -2) {
                view = LayoutInflater.from(parent.getContext()).inflate(footerLayoutId, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
            }

            // Header and footer rows get a hidden view with the handle id, so the drag ViewHolder,
            // built with handleId, finds that id in every row.
            if (viewType == -1 || viewType == -2) {
                ImageView dragHandle = new ImageView(getBaseContext());
                dragHandle.setId(handleId);
                ((ViewGroup) view).addView(dragHandle);
                dragHandle.setVisibility(View.GONE);
            }

            return new StationViewHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(StationViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            Logger.d(TAG, "onBindViewHolder() " + position);

            holder.position = position;
            int viewType = holder.viewType;

            if (viewType == -1 || viewType == -2) {
                // Header and footer rows only get a black background; they have no station data to
                // bind.
                holder.itemView.setBackgroundColor(Utils.getColor(getBaseContext(), R.color.black));
                return;
            }

            // The station is read from the adapter's own list by raw position, with no header
            // offset.
            BusStationSearchRequest.BusStation station = stations.get(position);
            Logger.d(TAG, "Position: " + position);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.changeOrderButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setTag(station);
            holder.deleteButton.setOnClickListener(this);

            holder.nameText.setText(Utils.getString(station.getStNm()));
        }

        class StationViewHolder extends DragItemAdapter.ViewHolder {
            TextView nameText;
            ImageButton deleteButton;
            ImageButton changeOrderButton;
            /**
             * Set again on every bind, so it tracks the row's current adapter position.
             */
            int position = -1;
            int viewType;

            StationViewHolder(final View itemView, int viewType) {
                super(itemView, StationAdapter.this.handleId, StationAdapter.this.dragOnLongPress);

                this.viewType = viewType;

                nameText = itemView.findViewById(R.id.name_txt);
                deleteButton = itemView.findViewById(R.id.delete_btn);
                changeOrderButton = itemView.findViewById(R.id.change_order_btn);
            }
        }
    }
}
