/*
 * Lets the user pick a region, type a station name and query a region-specific web service, then
 * lists the stations that match. regionType is the shared state: it picks the request URL, the
 * parser applied in onResponse, the region label and the preselected dialog choice. Tapping a
 * listed station either stores it in the local database and moves on to a screen chosen by the
 * "where_from" extra, or, when the station has same-name entries, opens a selection screen. The
 * result of that selection screen comes back through onActivityResult and is handed to this
 * activity's caller. onCreate must run initValue before initView and initListener so that the
 * region label and search state start consistent.
 */
package com.melralia.goodlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.AlertDialogFragment;
import com.melralia.goodlock.net.NetworkConstants;
import com.melralia.goodlock.net.data.BusStationSearchRequest;
import com.melralia.goodlock.util.BusUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melbetix.network.data.BaseRequestData;

import java.util.ArrayList;

/**
 * Also handles the clicks for every view registered in initListener, dispatching on the view id in
 * onClick.
 */
public class BusStationSearchActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "BusStationSearchActivity";

    private TextView regionTxt;
    private EditText searchEdit;
    private ImageButton searchBtn;
    private RecyclerView recyclerView;
    private FrameLayout emptyLayout;
    private TextView copyrightTxt;

    /**
     * Reset to 1 on each button search and only put into the region 3 request URL, so it has no
     * effect for regions 1 and 2.
     */
    private int pageNo = 1;
    /**
     * Holds the raw text of the last button-triggered search; a search started from the keyboard's
     * search action does not update it.
     */
    private String searchKeyword = "";

    /**
     * Stays -1 until initValue sets it to 1; the values 1, 2 and 3 each select a URL template,
     * label and parser, and any other value makes searchStations send nothing.
     */
    private int regionType = -1;

    @Override
    protected void initView() {
        super.initView();

        TextView titleTxt = (TextView) findViewById(R.id.title_txt);
        titleTxt.setText(R.string.bus_station_add_title_txt);

        regionTxt = (TextView) findViewById(R.id.bus_station_region_txt);
        searchEdit = (EditText) findViewById(R.id.bus_station_search_et_txt);
        searchBtn = (ImageButton) findViewById(R.id.bus_station_search_btn);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyLayout = (FrameLayout) findViewById(R.id.empty_layout);
        copyrightTxt = (TextView) findViewById(R.id.bus_station_copyright_txt);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Each search installs a fresh adapter rather than resizing the list, so the RecyclerView
        // can skip re-measuring itself when item contents change.
        recyclerView.setHasFixedSize(true);

        // OR-ing in the underline flag keeps the paint flags the text view already had, such as
        // antialiasing.
        copyrightTxt.setPaintFlags(copyrightTxt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    private void initValue() {
        // The default region is 1; it must be set before updateRegionText runs in onCreate, or the
        // label would stay at its layout default.
        regionType = 1;
    }

    private void initListener() {
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.bus_station_region_layout).setOnClickListener(this);
        findViewById(R.id.bus_search_empty_top_layout).setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        copyrightTxt.setOnClickListener(this);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any non-empty text enables the search button and clearing the field disables it
                // again, so a button search always has at least one character.
                if (TextUtils.isEmpty(editable.toString())) {
                    setSearchButtonEnabled(false);
                } else {
                    setSearchButtonEnabled(true);
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                Logger.d(TAG, "actionId: " + actionId);
                // Only the keyboard's search action is handled; an empty keyword still consumes
                // the event but sends no request, and unlike the button this path leaves pageNo
                // and searchKeyword unchanged.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    String keyword = textView.getText().toString();
                    if (!keyword.isEmpty()) {
                        searchStations(keyword);
                    }

                    return true;
                } else {
                    // Returning false lets the system apply its default handling to other editor
                    // actions.
                    return false;
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) BusStationSearchActivity.this.recyclerView.getLayoutManager();
                // Logs once the last item is completely visible; for example, with 20 stations
                // this is true when position 19 is fully on screen.
                if (layoutManager.findLastCompletelyVisibleItemPosition() == BusStationSearchActivity.this.recyclerView.getAdapter().getItemCount() - 1) {
                    Logger.d(TAG, "[Bus] Last item");
                }
            }
        });
    }

    private void setSearchButtonEnabled(boolean enabled) {
        searchBtn.setEnabled(enabled);
    }

    private void updateRegionText() {
        // Any regionType other than 1, 2 or 3 leaves the current label text unchanged.
        if (regionType == 1) {
            regionTxt.setText(R.string.bus_station_region_1_txt);
        } else if (regionType == 2) {
            regionTxt.setText(R.string.bus_station_region_2_txt);
        } else if (regionType == 3) {
            regionTxt.setText(R.string.bus_station_region_3_txt);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_station_search);

        initValue();

        initView();

        initListener();

        // Starts disabled to match the watcher's rule, which only re-evaluates after the first
        // edit.
        setSearchButtonEnabled(false);
        updateRegionText();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.bus_station_region_layout:
                showCustomDialog("bus_station_region_select");
                break;
            case R.id.bus_station_search_btn:
                // A new button search always starts again from page 1 before building the request.
                pageNo = 1;
                searchKeyword = searchEdit.getText().toString();
                searchStations(searchKeyword);

                break;
            case R.id.bus_station_copyright_txt:
                showCustomDialog("bus_info_copyright");
                break;
            case R.id.bus_search_empty_top_layout:

                // Builds a deep link with zoom 16 and this app's package name as the appname
                // parameter, then hands it to Utils.startAppLink to open.
                String url = String.format("nmap://map?zoom=16&appname=%s", getPackageName());
                Utils.startAppLink(this, url);

                break;
        }
    }

    private void searchStations(String keyword) {
        // Percent-encodes the keyword so that spaces and non-ASCII characters survive inside the
        // query string; for example "a b" becomes "a%20b".
        keyword = Uri.encode(keyword);
        if (regionType == 1) {
            new NetworkConstants.ServerConfig();
            // The URL is registered under the request class's canonical name before the request is
            // sent, so requestDataFromOther picks up the address for the chosen region; onResponse
            // later finds the same request object by its sequence.
            GoodLockApplication.updateServerInfo(BusStationSearchRequest.class.getCanonicalName(), 0,
                    "http://ws.bus.go.kr/api/rest/stationinfo/getStationByName?serviceKey=YOUR_SERVICE_KEY&stSrch="
                    + keyword);
            requestDataFromOther(new BusStationSearchRequest());

        } else if (regionType == 2) {
            new NetworkConstants.ServerConfig();
            GoodLockApplication.updateServerInfo(BusStationSearchRequest.class.getCanonicalName(), 0,
                    "http://apis.data.go.kr/6410000/busstationservice/getBusStationList?serviceKey=YOUR_SERVICE_KEY&keyword="
                    + keyword);
            requestDataFromOther(new BusStationSearchRequest());

        } else if (regionType == 3) {
            new NetworkConstants.ServerConfig();
            GoodLockApplication.updateServerInfo(BusStationSearchRequest.class.getCanonicalName(), 0,
                    "http://apis.data.go.kr/6280000/busStationService/getBusStationNmList?serviceKey=YOUR_SERVICE_KEY&bstopNm="
                    + keyword + "&pageNo=" + pageNo + "&numOfRows=500");
            requestDataFromOther(new BusStationSearchRequest());

        }
    }

    @Override
    public <T> void onResponse(int requestSequence, T response) {
        super.onResponse(requestSequence, response);
        try {

            // The response is expected to be the raw document text; a different type throws
            // ClassCastException, which the catch below swallows.
            String responseDoc = (String) response;
            BaseRequestData baseRequestData = mRequestDatas.get(requestSequence);

            if (baseRequestData instanceof BusStationSearchRequest) {

                // Parsed with the regionType current at response time, because each region's
                // service returns a different document layout.
                BusStationSearchRequest busStationSearchRequest = BusUtils.createBusStationSearchRequest(regionType, responseDoc);
                // Result code "0" shows the station list, "4" shows the empty-result dialog, and
                // any other code shows the service's own message.
                if (busStationSearchRequest.getResultCode().equals("0")) {

                    ArrayList<BusStationSearchRequest.BusStation> busStations = busStationSearchRequest.getBusStationList();
                    showStations(busStations);

                } else if (busStationSearchRequest.getResultCode().equals("4")) {

                    showCustomDialog("bus_station_empty");

                } else {

                    showDialog(busStationSearchRequest.getResultMsg());

                }

            }

        } catch (Exception e1) {
            // Any parsing or UI failure is only printed, leaving the list and empty view as they
            // were before the request.
            e1.printStackTrace();
        }
    }

    private void showStations(ArrayList<BusStationSearchRequest.BusStation> busStations) {
        // An empty result hides the list and shows the empty layout, whose top area links out to a
        // map app through onClick.
        if (Utils.isEmpty(busStations)) {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

        } else {
            Logger.d(TAG, "[BusStation] station size: " + busStations.size());

            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            // A new adapter replaces the previous one, so results never accumulate across
            // searches.
            StationAdapter adapter = new StationAdapter(busStations);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 1301 is the request code passed by openBusStationSelect.
            case 1301:

                // With no data, for example when the selection screen is simply backed out of,
                // this activity stays open. Otherwise it finishes with RESULT_OK, forwarding the
                // chosen station if there is one.
                if (data != null) {
                    BusStationSearchRequest.BusStation selectStation = data.getParcelableExtra("bus_station");
                    Intent intent = new Intent();
                    if (selectStation != null) {
                        intent.putExtra("bus_station", selectStation);
                    }
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

                break;

        }
    }

    // --------------------------------------------------------------------
    // Dialog
    // --------------------------------------------------------------------

    public void showCustomDialog(String tag) {
        // Each tag picks a custom layout; an unrecognised tag shows the dialog without custom
        // content.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();

        if ("bus_station_region_select".equals(tag)) {
            builder.setCustomContentId(R.layout.dialog_bus_station_region);

        } else if ("bus_info_copyright".equals(tag)) {
            builder.setCustomContentId(R.layout.dialog_bus_info_copyright);

        } else if ("bus_station_empty".equals(tag)) {
            builder.setCustomContentId(R.layout.dialog_bus_station_empty);

        }

        // The tag travels with the fragment so that onCompleteInflateCustomDialog can tell the
        // dialogs apart through getTag.
        builder.showDialog(getSupportFragmentManager(), tag);
    }

    @Override
    public void onCompleteInflateCustomDialog(View dialogView, DialogFragment dialogFragment) {
        super.onCompleteInflateCustomDialog(dialogView, dialogFragment);

        String tag = dialogFragment.getTag();
        if ("bus_station_region_select".equals(tag)) {

            final RadioGroup regionGroup = (RadioGroup) dialogView.findViewById(R.id.bus_station_region_group);
            final RadioButton region1Btn = (RadioButton) dialogView.findViewById(R.id.bus_station_region_1);
            final RadioButton region2Btn = (RadioButton) dialogView.findViewById(R.id.bus_station_region_2);
            final RadioButton region3Btn = (RadioButton) dialogView.findViewById(R.id.bus_station_region_3);

            // Preselects and highlights the button for the current region so the dialog opens
            // showing the active choice.
            if (regionType == 1) {
                region1Btn.setChecked(true);
                region1Btn.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.bus_select_color));
            } else if (regionType == 2) {
                region2Btn.setChecked(true);
                region2Btn.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.bus_select_color));
            } else if (regionType == 3) {
                region3Btn.setChecked(true);
                region3Btn.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.bus_select_color));
            }

            // Consuming every touch keeps the region 3 button from ever being checked by touch;
            // lifting the finger only shows a toast.
            region3Btn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        ToastMsgUtils.showCustom(getBaseContext(), R.string.comming_soon);
                    }
                    return true;
                }
            });

            // Choosing region 1 or 2 updates regionType and the label, then closes the dialog; the
            // next search then uses that region's URL and parser.
            regionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {

                    if (i == R.id.bus_station_region_1) {
                        Logger.d(TAG, "[Bus] onCheckedChanged() 서울");
                        region1Btn.setChecked(true);
                        region2Btn.setChecked(false);
                        region3Btn.setChecked(false);

                        regionType = 1;
                        updateRegionText();
                        dialogFragment.dismiss();

                    } else if (i == R.id.bus_station_region_2) {
                        Logger.d(TAG, "[Bus] onCheckedChanged() 경기도");
                        region1Btn.setChecked(false);
                        region2Btn.setChecked(true);
                        region3Btn.setChecked(false);

                        regionType = 2;
                        updateRegionText();
                        dialogFragment.dismiss();

                    } else if (i == R.id.bus_station_region_3) {
                        // This branch shows a toast but leaves regionType unchanged and the dialog
                        // open.
                        Logger.d(TAG, "[Bus] onCheckedChanged() 인천");
                        region1Btn.setChecked(true);
                        region2Btn.setChecked(false);
                        region3Btn.setChecked(false);

                        ToastMsgUtils.showCustom(getBaseContext(), R.string.comming_soon);
                    }

                }
            });

        } else if ("bus_info_copyright".equals(tag)) {

            dialogView.findViewById(R.id.ok_btn_txt).setOnClickListener((view) -> dismissInfoDialog(dialogFragment, view));

        } else if ("bus_station_empty".equals(tag)) {

            dialogView.findViewById(R.id.ok_btn_txt).setOnClickListener((view) -> dismissEmptyDialog(dialogFragment, view));

        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target screen in the task,
     * removing the activities above it and delivering the intent to that instance instead of
     * creating a new one.
     */
    private void openBusStationDetail(BusStationSearchRequest.BusStation station) {
        Intent intent = new Intent(this, BusStationDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("station_region_type", regionType);
        intent.putExtra("bus_station", station);
        startActivity(intent);
    }

    /**
     * Started for a result with code 1301, and forwards this screen's "where_from" extra so that
     * the selection screen can route the same way.
     */
    private void openBusStationSelect(ArrayList<BusStationSearchRequest.BusStation> busStations) {
        Intent intent = new Intent(this, BusStationSelectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("station_region_type", regionType);
        intent.putExtra("bus_station_list", busStations);
        intent.putExtra("where_from", getIntent().getStringExtra("where_from"));
        startActivityForResult(intent, 1301);
    }

    private void openBusStationManage(BusStationSearchRequest.BusStation station) {
        Intent intent = new Intent(this, BusStationManageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("bus_station", station);
        startActivity(intent);
    }

    private void openGoodLock(BusStationSearchRequest.BusStation station) {
        Intent intent = new Intent(this, GoodLockActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("bus_station", station);
        startActivity(intent);
    }

    /**
     * The view parameter exists only to fit the click listener's lambda shape.
     */
    private static void dismissInfoDialog(DialogFragment dialogFragment, View view) {
        dialogFragment.dismiss();
    }

    private static void dismissEmptyDialog(DialogFragment dialogFragment, View view) {
        dialogFragment.dismiss();
    }

    /**
     * One listener serves both the row and its select button; the row position travels as the view
     * tag.
     */
    class StationAdapter extends RecyclerView.Adapter<StationAdapter.StationViewHolder> implements View.OnClickListener {

        private ArrayList<BusStationSearchRequest.BusStation> stations;

        StationAdapter(ArrayList<BusStationSearchRequest.BusStation> stations) {
            this.stations = stations;
        }

        @Override
        public int getItemCount() {
            // Treats a null list as zero rows.
            if (stations != null) {
                return stations.size();
            } else {
                return 0;
            }
        }

        @Override
        public void onClick(View view) {
            // The tag is the Integer position stored in onBindViewHolder, unboxed here to index
            // the list.
            int position = (int) view.getTag();
            Logger.d(TAG, "[Bus]Selected station: " + position);

            BusStationSearchRequest.BusStation item = stations.get(position);

            // Stations that carry same-name entries are not stored here; they go to the selection
            // screen instead.
            if (Utils.isEmpty(item.getSameNameStationList())) {

                // same name scheme가 없는 정류장만 추가

                if (DBMgr.getInstance().getDBConnector().getBusStationDBConnector().getItem(item.getArsId()) != null) {
                    // A station whose ArsId is already stored counts as a duplicate and is not
                    // added again.
                    showDialog(getString(R.string.bus_station_already_register_msg));

                } else {

                    // The insert result only decides whether the success toast appears; navigation
                    // below happens either way.
                    boolean result = DBMgr.getInstance().getDBConnector().getBusStationDBConnector().addItem(item);
                    if(result){
                        ToastMsgUtils.showCustom(getBaseContext(), R.string.bus_station_register_msg);
                    }

                    // The caller is identified by the "where_from" extra: the two known names
                    // route back to those screens, and anything else, including a missing extra,
                    // opens the station detail screen.
                    String where_from = getIntent().getStringExtra("where_from");
                    if ("GoodLockActivity".equals(where_from)) {
                        openGoodLock(item);
                    } else if ("BusStationManageActivity".equals(where_from)) {
                        openBusStationManage(item);
                    } else {
                        openBusStationDetail(item);
                    }

                }

            } else {

                // The tapped station comes first, followed by its same-name entries; for example,
                // two same-name entries give a three-item list.
                ArrayList<BusStationSearchRequest.BusStation> sameStations = new ArrayList<>();
                sameStations.add(item);
                sameStations.addAll(item.getSameNameStationList());
                openBusStationSelect(sameStations);

            }

        }

        @Override
        public void onBindViewHolder(@NonNull StationViewHolder holder, int position) {
            BusStationSearchRequest.BusStation station = stations.get(position);
            holder.nameTxt.setText(station.getStNm());

            // Tags are rewritten on each bind, so a recycled row always reports its current
            // position.
            holder.itemView.setTag(position);
            holder.selectBtn.setTag(position);
            holder.itemView.setOnClickListener(this);
            holder.selectBtn.setOnClickListener(this);
        }

        @NonNull
        @Override
        public StationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) BusStationSearchActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing false with the parent applies the layout parameters without attaching the
            // row, since RecyclerView attaches it itself.
            View view = inflater.inflate(R.layout.list_item_bus_station, parent, false);

            return new StationViewHolder(view);
        }

        /**
         * Caches the name text and select button once per inflated row so binding avoids repeated
         * view lookups.
         */
        class StationViewHolder extends RecyclerView.ViewHolder {
            TextView nameTxt;
            Button selectBtn;

            public StationViewHolder(View itemView) {
                super(itemView);

                nameTxt = (TextView) itemView.findViewById(R.id.name_txt);
                selectBtn = (Button) itemView.findViewById(R.id.select_btn);
            }
        }
    }
}
