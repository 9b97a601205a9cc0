package com.melralia.goodlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.ViewerData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.AlertDialogFragment;
import com.melralia.goodlock.net.data.BusRouteSearchRequest;
import com.melralia.goodlock.net.data.BusStationSearchRequest;
import com.melralia.goodlock.store.WallpaperRandomProgressActivity;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.BusUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.ViewerUtils;
import com.melbetix.network.data.BaseRequestData;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;

public class BusStationManageActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "BusStationManageActivity";
    /**
     * The station the user last long-pressed. It is null until the first long press. The delete
     * confirmation, applyAddViewerBus and the map link all read it.
     */
    private BusStationSearchRequest.BusStation selectedStation;
    /**
     * The list shared with StationAdapter. Replacing it requires a new adapter (setupAdapter),
     * while editing it in place only requires notifyDataSetChanged.
     */
    private ArrayList<BusStationSearchRequest.BusStation> stations;
    private RecyclerView recyclerView;
    private TextView lockscreenTxt;
    /**
     * Set by an UpdateAll station notification. onResume then reloads the whole list from the
     * database and clears the flag, so a bulk change made while another screen was in front is
     * applied when this screen returns.
     */
    private boolean needsReload = false;

    private TextView infoTxt;
    private FrameLayout emptyLayout;
    private Button emptyAddBtn;

    private void setupCopyrightSpan() {
        String content = infoTxt.getText().toString();

        try {
            String spanTxt = "";
            if (Utils.isKorean(this))
                spanTxt = "_자세히보기";
            else
                spanTxt = "_more";

            // If the marker is not in the text, startIndex is -1 and setSpan throws. The catch
            // below absorbs the exception, and the text stays plain.
            int startIndex = content.indexOf(spanTxt);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    Logger.d(TAG, "Click span~");
                    showCustomDialog("bus_info_copyright");
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };

            int spanTextLength = spanTxt.length();
            // The span is end-exclusive. For example, "_more" found at index 20 is styled over
            // indexes 20 to 24, with endIndex 25.
            int endIndex = startIndex + spanTextLength;

            SpannableString spannableString = new SpannableString(content);
            spannableString.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#007eff")), startIndex, endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            infoTxt.setText(spannableString);
            infoTxt.setClickable(true);
            // A transparent highlight stops the whole text from flashing when the link is tapped.
            infoTxt.setHighlightColor(Color.TRANSPARENT);
            // Without LinkMovementMethod, the TextView does not pass touches to the ClickableSpan,
            // so the link would never fire.
            infoTxt.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows either the info text and list, or the empty layout with its add button, never both.
     * Call it after every change to the number of stations.
     */
    private void updateEmptyState() {
        if (Utils.isEmpty(stations)) {
            infoTxt.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            infoTxt.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The label offers "cancel" only when the viewer feature is enabled in AppDataMgr and a "bus"
     * viewer row with id 1 exists. In every other case it offers to display the stations on the
     * lockscreen.
     */
    private void updateLockscreenText() {
        ViewerData viewerData =
            DBMgr.getInstance().getDBConnector().getViewerDBConnector().getItem("bus", 1L);
        if (AppDataMgr.getInstance().isEnableGoodLockViewer() && viewerData != null) {
            lockscreenTxt.setText(R.string.memo_cancel_display_on_lockscreen_txt);
        } else {
            lockscreenTxt.setText(R.string.memo_display_on_lockscreen_txt);
        }
    }

    /**
     * The label and the toast change only when deleteItem reports success, so a failed delete
     * leaves the screen as it was.
     */
    private void cancelLockscreenDisplay() {
        ViewerData viewerData =
            DBMgr.getInstance().getDBConnector().getViewerDBConnector().getItem("bus", 1L);
        if (DBMgr.getInstance().getDBConnector().getViewerDBConnector().deleteItem(viewerData)) {
            lockscreenTxt.setText(R.string.memo_display_on_lockscreen_txt);
            ToastMsgUtils.showCustom(this, R.string.memo_applied_display_cancel_msg);
        }
    }

    /**
     * Builds a new adapter over whatever list stations currently refers to. This is why onResponse
     * calls it after assigning a new list.
     */
    private void setupAdapter() {
        StationAdapter adapter = new StationAdapter(stations);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Binds one row per station plus a single footer row at the last position. The footer holds
     * the add button.
     */
    class StationAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private ArrayList<BusStationSearchRequest.BusStation> stations;

        StationAdapter(ArrayList<BusStationSearchRequest.BusStation> stations) {
            this.stations = stations;
        }

        /**
         * Puts the station's display hour and minute onto today's date, with seconds set to 0, and
         * formats it with an AM/PM marker and a 12-hour clock. For example, hour 14 and minute 5
         * give the PM marker, "02" and "05", each followed by the pattern's literal characters.
         * Any exception yields an empty string.
         */
        private String formatDisplayTime(BusStationSearchRequest.BusStation station) {
            try {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, station.getDisplayTimeHour());
                cal.set(Calendar.MINUTE, station.getDisplayTimeMinute());
                cal.set(Calendar.SECOND, 0);

                return new SimpleDateFormat("aa hh시 mm분")
                    .format(new Date(cal.getTimeInMillis()));
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        @Override
        public int getItemCount() {
            // The +1 is the footer. For example, 3 stations give 4 items, and position 3 is the
            // footer. A null list gives 0 items, so the footer is not shown either.
            if (stations != null)
                return stations.size() + 1;
            else
                return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // View type 2 is the footer at the last position. Every other position is a station
            // row of type 1.
            if (position == getItemCount() - 1)
                return 2;
            else
                return 1;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The inner class uses the activity's getSystemService, so the inflater is tied to the
            // activity's context.
            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (viewType == 2) {
                View view = inflater.inflate(R.layout.list_item_bus_station_manage_footer, parent, false);
                return new FooterViewHolder(view);
            } else {
                View view = inflater.inflate(R.layout.list_item_bus_station_manage, parent, false);
                return new StationViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof StationViewHolder) {
                // Station rows are created only for positions before the footer, so position is
                // always within the list.
                final BusStationSearchRequest.BusStation station = stations.get(position);
                StationViewHolder viewHolder = (StationViewHolder)holder;

                viewHolder.stationNameTxt.setText(station.getStNm());
                viewHolder.arsIdTxt.setText(station.getArsId());

                String routeInfo = BusUtils.getRouteInfo(getBaseContext(), station.getBusRouteList());
                // Both branches set the text, colour and typeface because holders are recycled. If
                // one branch skipped them, a reused row would keep the red bold style of a station
                // that has no routes.
                if (TextUtils.isEmpty(routeInfo)) {
                    viewHolder.routeInfoTxt.setText(R.string.bus_route_empty_txt);
                    viewHolder.routeInfoTxt.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.red_3));
                    viewHolder.routeInfoTxt.setTypeface(null, Typeface.BOLD);
                } else {
                    viewHolder.routeInfoTxt.setText(routeInfo);
                    viewHolder.routeInfoTxt.setTextColor(
                        ContextCompat.getColor(getBaseContext(), R.color.bus_description_color));
                    viewHolder.routeInfoTxt.setTypeface(null, Typeface.NORMAL);
                }

                // The visibility is reset in both branches for the same recycling reason. The time
                // is shown only for stations marked for display.
                if (station.isDisplay()) {
                    viewHolder.displayTimeTxt.setVisibility(View.VISIBLE);
                    viewHolder.displayTimeTxt.setText(formatDisplayTime(station));
                } else {
                    viewHolder.displayTimeTxt.setVisibility(View.GONE);
                }

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openStationDetail(station);
                    }
                });

                // Stores the pressed station before opening the first delete dialog, because the
                // dialogs themselves carry no station. Returning true consumes the press, so the
                // row's click does not also fire.
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        selectedStation = station;

                        showCustomDialog("bus_station_delete_1");
                        return true;
                    }
                });

            } else if (holder instanceof FooterViewHolder) {
                FooterViewHolder viewHolder = (FooterViewHolder)holder;
                viewHolder.addButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openStationSearch();
                    }
                });
            }
        }

        /**
         * Reads the tapped view's tag as an int and only logs it. The cast fails unless the tag
         * holds an Integer.
         */
        @Override
        public void onClick(View view) {
            int position = (int)view.getTag();
            Logger.d(TAG, "[Bus]Selected station: " + position);
        }

        class StationViewHolder extends RecyclerView.ViewHolder {
            TextView stationNameTxt;
            TextView arsIdTxt;
            TextView routeInfoTxt;
            TextView displayTimeTxt;

            public StationViewHolder(View itemView) {
                super(itemView);

                stationNameTxt = itemView.findViewById(R.id.station_name_txt);
                arsIdTxt = itemView.findViewById(R.id.station_arsid_txt);
                routeInfoTxt = itemView.findViewById(R.id.route_info_txt);
                displayTimeTxt = itemView.findViewById(R.id.display_time_txt);
            }
        }

        class FooterViewHolder extends RecyclerView.ViewHolder {
            LinearLayout addButtonLayout;

            public FooterViewHolder(View itemView) {
                super(itemView);
                // The footer's tap target is the layout with id empty_add_btn_layout, not the
                // whole row.
                addButtonLayout = itemView.findViewById(R.id.empty_add_btn_layout);
            }
        }
    }

    /**
     * Passes the station and its region type to the detail screen. The where_from extra is
     * forwarded only when this screen itself received one. SINGLE_TOP together with CLEAR_TOP
     * reuses a running instance of the detail screen instead of stacking a new one.
     */
    private void openStationDetail(final BusStationSearchRequest.BusStation station) {
        Intent intent = new Intent(this, BusStationDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("station_region_type", station.getRegionType());
        intent.putExtra("bus_station", station);
        if (getIntent().hasExtra("where_from"))
            intent.putExtra("where_from", getIntent().getStringExtra("where_from"));
        startActivity(intent);
    }

    private void openStationEdit() {
        Intent intent = new Intent(this, BusStationListEditActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * The search screen is told it came from "GoodLockActivity" only when this screen was opened
     * with exactly that value. In every other case it is told this activity's name. The search
     * result comes back to onActivityResult under request code 1300.
     */
    private void openStationSearch() {
        Intent intent = new Intent(this, BusStationSearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (getIntent().hasExtra("where_from")) {
            if (getIntent().getStringExtra("where_from").equals("GoodLockActivity"))
                intent.putExtra("where_from", "GoodLockActivity");
            else
                intent.putExtra("where_from", "BusStationManageActivity");
        } else
            intent.putExtra("where_from", "BusStationManageActivity");
        startActivityForResult(intent, 1300);
    }

    /**
     * Hands off to the progress screen in its ApplyAddViewerBus mode with the new viewer id. The
     * ARS id of the last long-pressed station is added only if there is one.
     */
    private void applyAddViewerBus(long viewerId) {
        Intent intent = new Intent(this, WallpaperRandomProgressActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("screen_type", WallpaperRandomProgressActivity.ScreenType.ApplyAddViewerBus);
        intent.putExtra("viewer_id", viewerId);
        if (selectedStation != null)
            intent.putExtra("station_ars_id", selectedStation.getArsId());
        startActivity(intent);
    }

    /**
     * Opens the progress screen in its AddedBusStation mode, carrying the station parcel.
     * onNewIntent calls this when a station arrives.
     */
    private void applyAddedStation(final BusStationSearchRequest.BusStation station) {
        Intent intent = new Intent(this, WallpaperRandomProgressActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("screen_type", WallpaperRandomProgressActivity.ScreenType.AddedBusStation);
        intent.putExtra("bus_station", station);
        startActivity(intent);
    }

    /**
     * Must run after initView, because lockscreenTxt and emptyAddBtn are assigned there. All four
     * views report to this activity's onClick.
     */
    private void initListener() {
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.title_more_btn).setOnClickListener(this);
        lockscreenTxt.setOnClickListener(this);
        emptyAddBtn.setOnClickListener(this);
    }

    /**
     * Must run before updateEmptyState and setupAdapter, which both read stations.
     */
    private void initValue() {
        stations = DBMgr.getInstance().getDBConnector().getBusStationDBConnector().getItems();
    }

    @Override
    protected void initView() {
        super.initView();

        lockscreenTxt = findViewById(R.id.title_display_on_lockscreen_txt);
        infoTxt = findViewById(R.id.bus_station_info_txt);
        recyclerView = findViewById(R.id.recycler_view);
        emptyLayout = findViewById(R.id.empty_layout);
        emptyAddBtn = findViewById(R.id.empty_bus_station_add_btn);

        // A vertical, non-reversed list. setHasFixedSize tells RecyclerView that changes to the
        // adapter's content do not change the list's own size.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the search started with code 1300 opens the returned station.
        // Other results, and a null data Intent, are ignored.
        if (requestCode == 1300 && resultCode == Activity.RESULT_OK)
            if (data != null)
                openStationDetail(data.getParcelableExtra("bus_station"));
    }

    /**
     * Handles batch notifications. The station is found from the first route in arrayList, and
     * then, if removeList is not empty, from the first route in removeList instead. If the first
     * item in either list is not a BusRoute, the method returns, so batches of other types are
     * ignored.
     */
    @Override
    public <T extends BaseData> void onChanged(
        BaseDBConnector.NotifyType type, long parentId, ArrayList<T> arrayList, ArrayList<T> removeList) {
        super.onChanged(type, parentId, arrayList, removeList);

        BusRouteSearchRequest.BusRoute routeData = null;

        if (!Utils.isEmpty(arrayList))
            for (BaseData data : arrayList) {
                if (!(data instanceof BusRouteSearchRequest.BusRoute))
                    return;

                routeData = (BusRouteSearchRequest.BusRoute)data;
                break;
            }

        if (!Utils.isEmpty(removeList))
            for (BaseData data : removeList) {
                if (!(data instanceof BusRouteSearchRequest.BusRoute))
                    return;

                routeData = (BusRouteSearchRequest.BusRoute)data;
                break;
            }

        if (routeData != null) {
            // A probe object holding only the ARS id, so indexOf finds the stored station through
            // BusStation's equality.
            BusStationSearchRequest.BusStation searchStation = new BusStationSearchRequest.BusStation();
            searchStation.setArsId(routeData.getArsId());

            int stationIndex = stations.indexOf(searchStation);
            if (stationIndex != -1) {
                BusStationSearchRequest.BusStation station = stations.get(stationIndex);
                // Every added and removed route in the batch is applied to the single station
                // matched by that one route's ARS id.
                station.getBusRouteList().addAll((ArrayList) arrayList);
                station.getBusRouteList().removeAll(removeList);
                if (recyclerView.getAdapter() != null)
                    recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches taps on the header, the lockscreen label, the empty-state add button and the
        // map link.
        switch (view.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.title_display_on_lockscreen_txt:
                Logger.d(TAG, "[Bus] title_display_on_lockscreen_txt click~");
                ViewerData viewerData = DBMgr.getInstance()
                    .getDBConnector()
                    .getViewerDBConnector()
                    .getItem("bus", 1L);
                // When no bus viewer row exists, one is created. Only if it is saved does the
                // label switch, the apply screen start, and the current recent bus station ARS id,
                // XML and time get copied into AppDataMgr's viewer-specific slots.
                if (viewerData == null) {
                    viewerData = ViewerUtils.createBusViewerData();
                    if (DBMgr.getInstance().getDBConnector().getViewerDBConnector().addItem(viewerData)) {
                        lockscreenTxt.setText(R.string.memo_cancel_display_on_lockscreen_txt);
                        applyAddViewerBus(viewerData.getId());

                        AppDataMgr.getInstance().setRecentBusStationArsIdOnViewer(
                            AppDataMgr.getInstance().getRecentBusStationArsId());
                        AppDataMgr.getInstance().setRecentBusStationXmlOnViewer(
                            AppDataMgr.getInstance().getRecentBusStationXml());
                        AppDataMgr.getInstance().setRecentBusStationTimeOnViewer(
                            AppDataMgr.getInstance().getRecentBusStationTime());
                    }
                } else {
                    // When a viewer row already exists, the user either cancels directly (if they
                    // ticked "do not show" earlier) or is asked first through the
                    // viewer_display_cancel dialog.
                    if (AppDataMgr.getInstance().isDoNotShowMemoDisplayCancelPopup())
                        cancelLockscreenDisplay();
                    else
                        showCustomDialog("viewer_display_cancel");
                }

                break;
            case R.id.title_add_btn:
                openStationSearch();
                break;
            case R.id.title_more_btn:
                Logger.d(TAG, "[Bus] title_more_btn click~");
                showCustomDialog("bus_station_manage_more");
                break;
            case R.id.empty_bus_station_add_btn:
                Logger.d(TAG, "[Bus] empty_bus_station_add_btn click~");
                openStationSearch();
                break;
            case R.id.bus_station_view_map_txt:
                Logger.d(TAG, "[Bus] bus_station_view_map_txt click~");
                // Builds a map deep link with tmY as the latitude, tmX as the longitude, zoom 16,
                // and this package as the app name. selectedStation must be set by a long press
                // before this runs.
                String uri = String.format("nmap://map?lat=%s&lng=%s&zoom=16&appname=%s",
                    String.valueOf(selectedStation.getTmY()), String.valueOf(selectedStation.getTmX()),
                    getPackageName());
                Utils.startAppLink(this, uri);
                break;
        }
    }

    @Override
    public void onCompleteInflateCustomDialog(View view, DialogFragment dialogFragment) {
        super.onCompleteInflateCustomDialog(view, dialogFragment);

        // Each tag here matches the one passed to showCustomDialog. bus_station_region_select gets
        // a layout but no handlers.
        String tag = dialogFragment.getTag();
        if ("bus_station_region_select".equals(tag))
            ;
        else if ("bus_station_delete_1".equals(tag))
            view.findViewById(R.id.dm_delete_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first dialog closes before the second one opens. In the second dialog,
                    // button index 0 is Cancel and index 1 is Delete, which is the index that
                    // onEtcButtonClick checks.
                    dialogFragment.dismiss();
                    showDialog(
                        new String[] {
                            getString(R.string.music_play_delete_dialog_txt),
                            getString(R.string.memo_delete_popup_description_txt)
                        },
                        new int[] { R.string.cancel_txt, R.string.delete_txt }, "bus_station_delete_2");
                }
            });
        else if ("bus_station_manage_more".equals(tag)) {
            view.findViewById(R.id.dm_bus_station_add_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStationSearch();
                    dialogFragment.dismiss();
                }
            });

            view.findViewById(R.id.dm_bus_station_edit_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.d(TAG, "dm_bus_station_edit_layout click~");
                    openStationEdit();
                    dialogFragment.dismiss();
                }
            });

            view.findViewById(R.id.dm_bus_station_copyright_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.d(TAG, "dm_bus_station_copyright_layout click~");
                    showCustomDialog("bus_info_copyright");
                    dialogFragment.dismiss();
                }
            });
        } else if ("bus_info_copyright".equals(tag)) {
            view.findViewById(R.id.ok_btn_txt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogFragment.dismiss();
                }
            });
        } else if ("viewer_display_cancel".equals(tag)) {
            // The checkbox value is saved only when the user confirms the cancel. onClick reads it
            // to skip this dialog next time.
            final CheckBox chkBox = (CheckBox)view.findViewById(R.id.do_not_show_chk);

            TextView displayCanelTxt = (TextView)view.findViewById(R.id.display_cancel_btn_txt);
            displayCanelTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel runs before the preference is stored, and the dialog is dismissed
                    // last.
                    cancelLockscreenDisplay();

                    AppDataMgr.getInstance().setDoNotShowMemoDisplayCancelPopup(chkBox.isChecked());
                    dialogFragment.dismiss();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters. The list is loaded before anything reads it, views are found
        // before listeners are attached, and setupCopyrightSpan styles the text that
        // setContentView put into infoTxt.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bus_station_manage);

        initValue();
        initView();
        initListener();

        updateLockscreenText();
        setupCopyrightSpan();
        updateEmptyState();
        setupAdapter();
    }

    @Override
    public void onEtcButtonClick(int which, DialogFragment fragment) {
        super.onEtcButtonClick(which, fragment);

        // Only the Delete button (index 1) of the second confirmation deletes selectedStation from
        // the database. This method does not edit stations; the row disappears when the Delete
        // notification reaches onChanged.
        if ("bus_station_delete_2".equals(fragment.getTag()) && which == 1)
            if (DBMgr.getInstance()
                    .getDBConnector()
                    .getBusStationDBConnector()
                    .deleteItem(selectedStation))
                ToastMsgUtils.showCustom(getBaseContext(), R.string.deleted_msg);
    }

    /**
     * Because the screens here are launched with SINGLE_TOP and CLEAR_TOP, a returning Intent
     * arrives here instead of recreating the activity. A station parcel takes priority over
     * select_bus_arsid.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.hasExtra("bus_station")) {
            BusStationSearchRequest.BusStation station =
                intent.getParcelableExtra("bus_station");
            if (station != null)
                applyAddedStation(station);
        } else if (intent.hasExtra("select_bus_arsid")) {
            String arsid = intent.getStringExtra("select_bus_arsid");
            if (!TextUtils.isEmpty(arsid)) {
                BusStationSearchRequest.BusStation searchStation =
                    new BusStationSearchRequest.BusStation();
                searchStation.setArsId(arsid);

                // The ARS id is matched against the loaded list, and the detail screen opens only
                // when that station is found. An unknown id does nothing.
                int stationIndex = stations.indexOf(searchStation);
                if (stationIndex != -1) {
                    openStationDetail(stations.get(stationIndex));
                }
            }
        }
    }

    @Override
    public <T> void onResponse(int requestCode, T result) {
        super.onResponse(requestCode, result);

        try {
            String content = (String)result;
            // The response is parsed only when the request stored under this code is a station
            // search. Every exception, including a non-String result, is caught below.
            BaseRequestData requestData = mRequestDatas.get(requestCode);

            if (requestData instanceof BusStationSearchRequest) {
                XmlPullParser xmlPullParser = Xml.newPullParser();
                xmlPullParser.setInput(new StringReader(content));

                int type = xmlPullParser.getEventType();
                // Holds the most recent start-tag name. Text events are routed by it, so each text
                // value goes to the field of the tag it follows.
                String name = "";

                BusStationSearchRequest busStationSearchRequest = new BusStationSearchRequest();
                BusStationSearchRequest.BusStation station = null;

                // Parsing stops at a failed header or at the end of ServiceResult
                while (true) {
                    Logger.d(TAG, "[Bus] Event type: " + xmlPullParser.getEventType()
                            + ", name: " + xmlPullParser.getName() +
                            ", text: " + xmlPullParser.getText());
                    if (type == XmlPullParser.START_TAG) {
                        name = xmlPullParser.getName();
                        if ("itemList".equals(name)) {
                            // Each itemList start begins a new station object. The text branches
                            // below fill that object's fields.
                            station = new BusStationSearchRequest.BusStation();
                        }
                    } else if (type == XmlPullParser.TEXT) {
                        if ("headerCd".equals(name)) {
                            busStationSearchRequest.setResultCode(xmlPullParser.getText());
                        } else if ("headerMsg".equals(name)) {
                            busStationSearchRequest.setResultMsg(xmlPullParser.getText());
                        } else if ("arsId".equals(name)) {
                            station.setArsId(xmlPullParser.getText());
                        } else if ("stId".equals(name)) {
                            station.setStId(xmlPullParser.getText());
                        } else if ("stNm".equals(name)) {
                            station.setStNm(xmlPullParser.getText());
                        } else if ("posX".equals(name)) {
                            station.setPosX(Utils.getDouble(xmlPullParser.getText()));
                        } else if ("posY".equals(name)) {
                            station.setPosY(Utils.getDouble(xmlPullParser.getText()));
                        } else if ("tmX".equals(name)) {
                            station.setTmX(Utils.getDouble(xmlPullParser.getText()));
                        } else if ("tmY".equals(name)) {
                            station.setTmY(Utils.getDouble(xmlPullParser.getText()));
                        }
                    } else if (type == XmlPullParser.END_TAG) {
                        if ("msgHeader".equals(xmlPullParser.getName())) {
                            // A headerCd of "0" lets parsing continue into the items. Any other
                            // code stops the loop at the end of msgHeader, with the header message
                            // saved for display.
                            if ("0".equals(busStationSearchRequest.getResultCode()))
                                ; // ok
                            else
                                break;
                        } else if ("itemList".equals(xmlPullParser.getName())) {
                            // Items without an ARS id are dropped. An item equal to one already
                            // collected is attached to the first one through addSameStation, so
                            // two itemList entries with the same ARS id produce one list entry.
                            if (!TextUtils.isEmpty(station.getArsId())) {
                                boolean isAdded = false;
                                ArrayList<BusStationSearchRequest.BusStation> stations = busStationSearchRequest.getBusStationList();
                                if (stations != null) {
                                    int stationIndex = stations.indexOf(station);
                                    if (stationIndex != -1) {
                                        stations.get(stationIndex).addSameStation(station);
                                        isAdded = true;
                                    }
                                }

                                if (isAdded)
                                    Logger.d(TAG, "Already added.");
                                else
                                    busStationSearchRequest.addBusStation(station);
                            }
                        } else if ("ServiceResult".equals(xmlPullParser.getName())) {
                            break;
                        }
                    }

                    type = xmlPullParser.next();
                }

                // On success the parsed list replaces stations, and a new adapter is built over
                // it. Otherwise the header message is shown in a dialog.
                if (busStationSearchRequest.getResultCode().equals("0")) { // 성공
                    stations = busStationSearchRequest.getBusStationList();
                    updateEmptyState();
                    setupAdapter();
                } else { // 실패
                    showDialog(busStationSearchRequest.getResultMsg());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsReload) {
            ArrayList<BusStationSearchRequest.BusStation> newStations =
                DBMgr.getInstance().getDBConnector().getBusStationDBConnector().getItems();
            // The existing list is cleared and refilled rather than replaced, so the adapter's
            // reference to it stays valid and notifyDataSetChanged is enough.
            if (this.stations != null)
                this.stations.clear();

            this.stations.addAll(newStations);
            updateEmptyState();

            if (recyclerView.getAdapter() != null)
                recyclerView.getAdapter().notifyDataSetChanged();
            else
                setupAdapter();

            needsReload = false;
        }
    }

    @Override
    protected void registerDBListener() {
        super.registerDBListener();

        // Both connectors report to this activity, so onChanged receives station notifications and
        // route notifications.
        DBMgr.getInstance().getDBConnector().getBusStationDBConnector().addListener(this);
        DBMgr.getInstance().getDBConnector().getBusRouteDBConnector().addListener(this);
    }

    /**
     * A tag with no match here shows the builder's dialog without custom content.
     * bus_station_delete_2 is shown through showDialog instead.
     */
    public void showCustomDialog(String tag) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
        if ("bus_station_region_select".equals(tag))
            builder.setCustomContentId(R.layout.dialog_bus_station_region);
        else if ("bus_station_delete_1".equals(tag))
            builder.setCustomContentId(R.layout.dialog_bus_station_delete);
        else if ("bus_station_manage_more".equals(tag))
            builder.setCustomContentId(R.layout.dialog_bus_station_manage_more);
        else if ("bus_info_copyright".equals(tag))
            builder.setCustomContentId(R.layout.dialog_bus_info_copyright);
        else if ("viewer_display_cancel".equals(tag))
            builder.setCustomContentId(R.layout.dialog_memo_display_cancel);
        builder.showDialog(getSupportFragmentManager(), tag);
    }

    @Override
    protected void unregisterDBListener() {
        super.unregisterDBListener();

        // Removes the same two listeners that registerDBListener added.
        DBMgr.getInstance().getDBConnector().getBusStationDBConnector().removeListener(this);
        DBMgr.getInstance().getDBConnector().getBusRouteDBConnector().removeListener(this);
    }

    /**
     * Applies a single-item notification to the shared list and refreshes the adapter when one
     * exists.
     */
    @Override
    public void onChanged(BaseDBConnector.NotifyType type, BaseData data) {
        super.onChanged(type, data);

        if (data instanceof BusStationSearchRequest.BusStation) {
            BusStationSearchRequest.BusStation station =
                    (BusStationSearchRequest.BusStation)data;
            if (type == BaseDBConnector.NotifyType.Add) {
                // An Add notification is ignored when an equal station is already listed, so a
                // repeated notification does not add a duplicate row.
                if (stations.indexOf(station) == -1) {
                    stations.add(station);
                    updateEmptyState();
                    if (recyclerView.getAdapter() != null)
                        recyclerView.getAdapter().notifyDataSetChanged();
                }
            } else if (type == BaseDBConnector.NotifyType.Update) {
                int position = stations.indexOf(station);
                if (position != -1) {
                    // The incoming station takes over the route list already held by the old
                    // entry. It then replaces that entry at the same position, so the loaded
                    // routes and the row order survive the swap.
                    station.setBusRouteList(stations.get(position).getBusRouteList());
                    stations.remove(position);
                    stations.add(position, station);
                    if (recyclerView.getAdapter() != null)
                        recyclerView.getAdapter().notifyDataSetChanged();
                }
            } else if (type == BaseDBConnector.NotifyType.Delete) {
                // A Delete notification removes the station by equality and updates the empty
                // state, since the list may now be empty.
                stations.remove(data);
                updateEmptyState();
                if (recyclerView.getAdapter() != null)
                    recyclerView.getAdapter().notifyDataSetChanged();
            } else if (type == BaseDBConnector.NotifyType.UpdateAll) {
                needsReload = true;
            }
        } else if (data instanceof BusRouteSearchRequest.BusRoute) {
            BusRouteSearchRequest.BusRoute route = (BusRouteSearchRequest.BusRoute)data;
            // Only route deletions are applied here. The route is removed from the station whose
            // ARS id matches it.
            if (type == BaseDBConnector.NotifyType.Delete) {
                BusStationSearchRequest.BusStation searchStation =
                    new BusStationSearchRequest.BusStation();
                searchStation.setArsId(route.getArsId());

                int stationIndex = stations.indexOf(searchStation);
                if (stationIndex != -1) {
                    BusStationSearchRequest.BusStation station = stations.get(stationIndex);
                    station.getBusRouteList().remove(route);
                    if (recyclerView.getAdapter() != null)
                        recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        }
    }
}
