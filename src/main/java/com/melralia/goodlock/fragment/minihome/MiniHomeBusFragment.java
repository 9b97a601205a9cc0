/*
 * Shows a mini-home bus panel with one selected bus station, its saved routes sorted by next
 * arrival, the time of the last arrival fetch, and a toggle that adds or removes the bus viewer on
 * the lock screen. Stations and routes come from the database through DBMgr, while the chosen
 * station's ars id, the last raw arrival XML and its fetch time live in AppDataMgr. onCreateView
 * loads the stored state and replays the stored XML, so arrivals appear before any network call.
 * Database and preference changes arrive through the onChanged overloads; some act at once and
 * others only set pending flags that onResume consumes. Arrival replies pass through onResponse,
 * which stores successful XML that the preference callback then parses into the list.
 */
package com.melralia.goodlock.fragment.minihome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melralia.goodlock.BusRouteSelectActivity;
import com.melralia.goodlock.BusStationDetailActivity;
import com.melralia.goodlock.BusStationManageActivity;
import com.melralia.goodlock.BusStationSearchActivity;
import com.melralia.goodlock.GoodLockApplication;
import com.melralia.goodlock.R;
import com.melralia.goodlock.adpater.BusStationSelectListAdapter;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.ViewerData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.AlertDialogFragment;
import com.melralia.goodlock.fragment.BaseMiniHomeFragment;
import com.melralia.goodlock.listener.OnRecyclerItemClickListener;
import com.melralia.goodlock.net.NetworkConstants;
import com.melralia.goodlock.net.data.BusRouteSearchRequest;
import com.melralia.goodlock.net.data.BusStationSearchRequest;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.store.WallpaperRandomProgressActivity;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.BusUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.ViewerUtils;
import com.melbetix.network.data.BaseRequestData;

import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import org.xmlpull.v1.XmlPullParser;

/**
 * Acts as the click listener for its own views and for views inside the dialogs it inflates, so
 * every click is dispatched by view id in onClick.
 */
public class MiniHomeBusFragment extends BaseMiniHomeFragment implements View.OnClickListener {
    private final static String TAG = "MiniHomeBusFragment";

    /**
     * Root view inflated in onCreateView; every findViewById in initView, initEmptyView and
     * initListener goes through it, so those methods must run after it is set.
     */
    protected View mMainView;
    private FrameLayout emptyLayout, refreshLayout;
    private LinearLayout busContentLayout, emptyOrErrorLayout, dataEmptyLayout, networkErrorLayout;
    private ConstraintLayout stationLayout;
    private Button addRouteButton;
    private TextView stationNameText, displayOnLockscreenText, lastUpdateTimeText;
    private RecyclerView routeRecyclerView;
    private ImageView refreshImage;

    /**
     * Last custom dialog reported to onCompleteInflateCustomDialog; dismiss() closes it and is
     * null until the first dialog has been inflated.
     */
    private DialogFragment dialogFragment;

    /**
     * Stations read from the database in initValue, extended on station Add notifications and
     * shrunk when the current station is deleted.
     */
    private ArrayList<BusStationSearchRequest.BusStation> busStations;
    /**
     * Station whose routes are shown; null when none is saved, which makes updateErrorState show
     * the full empty layout and makes requestArrivalData only stop the refresh animation.
     */
    private BusStationSearchRequest.BusStation currentStation;
    /**
     * busRoutes is the list returned by the current station's getBusRouteList, sorted in place by
     * arrival time and changed by route notifications; arrivalRoutes holds the routes parsed from
     * the last arrival reply and is matched against busRoutes by equality.
     */
    private ArrayList<BusRouteSearchRequest.BusRoute> busRoutes, arrivalRoutes;
    /**
     * Flags set by database callbacks and consumed in onResume; pendingStationChange is handled
     * first and returns early, leaving the other two flags for a later resume.
     */
    private boolean pendingStationReload = false, pendingRouteReload = false,
            pendingStationChange = false;

    /**
     * Wall-clock time in milliseconds when the refresh animation last started; -1 until the first
     * start.
     */
    private long lastRefreshTime = -1;

    /**
     * Orders routes with a known first arrival time (zero or more) ascending, and places routes
     * with a negative time after them; two negative times compare equal. Example: times 120, -1,
     * 30 sort to 30, 120, -1. Collections.sort is stable, so routes without a time keep their
     * previous relative order.
     */
    private Comparator<BusRouteSearchRequest.BusRoute> routeArrivalComparator = new Comparator<BusRouteSearchRequest.BusRoute>() {
        @Override
        public int compare(BusRouteSearchRequest.BusRoute t1, BusRouteSearchRequest.BusRoute t2) {

            if(t1.getTraTime1() >= 0 && t2.getTraTime1() >= 0) {
                // Three-way comparison of two known times: smaller first, equal gives 0.
                return t1.getTraTime1() < t2.getTraTime1() ? -1 : (t1.getTraTime1() == t2.getTraTime1() ? 0 : 1);
            } else if(t1.getTraTime1() >= 0 && t2.getTraTime1() < 0) {
                return -1;
            } else if(t1.getTraTime1() < 0 && t2.getTraTime1() >= 0) {
                return 1;
            } else {
                return 0;
            }

        }
    };

    /**
     * Opens station search, reusing an existing instance on top of the task because of CLEAR_TOP
     * and SINGLE_TOP; the where_from extra tells the target which screen started it.
     */
    private void startStationSearch() {
        Intent intent = new Intent(getActivity(), BusStationSearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("where_from", "GoodLockActivity");
        startActivity(intent);
    }

    /**
     * Reached through showLoadingDialog when a request starts. It records the start time so
     * stopRefreshAnimation can keep the animation visible for a minimum time, and disables the
     * image while it spins. Nothing happens when the image has no background.
     */
    private void startRefreshAnimation() {
        AnimationDrawable anim = (AnimationDrawable) refreshImage.getBackground();

        if(anim != null) {
            lastRefreshTime = Calendar.getInstance().getTimeInMillis();
            anim.start();
            refreshImage.setEnabled(false);
        }
    }

    /**
     * Opens the lock screen decoration screen on the given tab; the manage link in the empty view
     * passes tab 2.
     */
    private void startDecorationActivity(int tabIndex) {
        Intent intent = new Intent(getActivity(), LockScreenDecorationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("tab_index_for_decore", tabIndex);
        startActivity(intent);
    }

    /**
     * Opens the wallpaper progress screen in ApplyAddViewerBus mode for the given viewer row,
     * adding the current station's ars id only when a station is selected.
     */
    private void startWallpaperProgress(long viewerId) {
        Intent intent = new Intent(getActivity(), WallpaperRandomProgressActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("screen_type",
                WallpaperRandomProgressActivity.ScreenType.ApplyAddViewerBus);
        intent.putExtra("viewer_id", viewerId);

        if(currentStation != null) {
            intent.putExtra("station_ars_id", currentStation.getArsId());
        }

        startActivity(intent);
    }

    /**
     * Reached through hideLoadingDilaog and from requestArrivalData when there is no station. It
     * stops the animation no earlier than 480 ms after startRefreshAnimation, then swaps in the
     * drawable that BusUtils builds from the stopped animation and enables the image again.
     */
    private void stopRefreshAnimation() {
        AnimationDrawable anim = (AnimationDrawable) refreshImage.getBackground();

        if(anim != null) {
            long now = Calendar.getInstance().getTimeInMillis();
            // Example: started at 1000 ms and stopped at 1200 ms gives msec 200, which is under
            // 480, so the stop is posted to run 280 ms later.
            long msec = now - lastRefreshTime;
            // Keep the refresh animation running for at least this long
            long miniTime = 480L;

            if(msec < miniTime) {
                final AnimationDrawable finalAnim = anim;
                // The delayed branch uses a Handler created on the calling thread's looper and
                // does the same three steps as the immediate branch.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finalAnim.stop();
                        refreshImage.setBackground(BusUtils.getAnimationDrawable(finalAnim));
                        refreshImage.setEnabled(true);
                    }
                }, miniTime - msec);
            } else {
                anim.stop();
                refreshImage.setBackground(BusUtils.getAnimationDrawable(anim));
                refreshImage.setEnabled(true);
            }
        }
    }

    /**
     * Leaves the previous name on screen when no station is selected.
     */
    private void updateStationName() {
        if(currentStation != null) {
            stationNameText.setText(currentStation.getStNm());
        }
    }

    /**
     * Fills the four texts of the no-station layout from string resources. setupManageLink must
     * run after the third text is set, because it reads that text to find the phrase it turns into
     * a link.
     */
    private void initEmptyView() {
        TextView txt1 = emptyLayout.findViewById(R.id.empty_txt1);
        TextView txt2 = emptyLayout.findViewById(R.id.empty_txt2);
        TextView txt3 = emptyLayout.findViewById(R.id.empty_txt3);
        TextView btnTxt = emptyLayout.findViewById(R.id.empty_bottom_btn_txt);

        txt1.setText(getString(R.string.minihome_empty_bus_1_txt));
        txt2.setText(getString(R.string.minihome_empty_bus_2_txt));
        txt3.setText(getString(R.string.minihome_empty_bus_3_txt));
        btnTxt.setText(getString(R.string.minihome_bus_empty_btn_txt));

        setupManageLink(txt3);
    }

    /**
     * Parses the raw arrival XML through BusUtils and keeps the previous arrivalRoutes when
     * parsing returns null, for example for the empty string stored after a station change.
     * setNextArriveTime receives both lists before the sort because the comparator reads
     * getTraTime1 from the busRoutes entries. The list is then redrawn.
     */
    private void updateArrivalInfo(String resultRaw) {
        BusRouteSearchRequest request = BusUtils.createBusArrivalRequest(resultRaw);

        if(request != null) {
            arrivalRoutes = request.getBusRouteList();
        }

        BusUtils.setNextArriveTime(busRoutes, arrivalRoutes);
        Collections.sort(busRoutes, routeArrivalComparator);
        refreshRouteList();
    }

    /**
     * A time of zero or less, which is stored whenever a station is added or the current one is
     * deleted, clears the label. Otherwise the time is formatted on two lines with a Korean or
     * English pattern chosen by Utils.isKorean: the time of day with an AM/PM marker first, then
     * the date.
     */
    private void updateLastUpdateTime(long time) {
        if(time <= 0) {
            lastUpdateTimeText.setText("");
            return;
        }

        String pattern;

        if(Utils.isKorean(getActivity())) {
            pattern = "a hh시 mm분\n yyyy년 MM월 dd일";
        } else {
            pattern = "hh:mm a\nMMM dd, yyyy";
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // SimpleDateFormat without a locale argument uses the device's default locale for month
        // names and the AM/PM marker.
        DateFormat dateFormat = new SimpleDateFormat(pattern);
        lastUpdateTimeText.setText(dateFormat.format(calendar.getTime()));
    }

    /**
     * Creates the adapter on first use and otherwise just notifies it. Callers that replace
     * busRoutes call setRouteAdapter themselves, because the adapter's item count comes from the
     * list it was built with.
     */
    private void refreshRouteList() {
        if(routeRecyclerView.getAdapter() == null) {
            setRouteAdapter(busRoutes);
        } else {
            routeRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Any exception, including the one raised while dialogFragment is still null because no dialog
     * has been shown, is printed and ignored. This lets the shared manage-click path in onClick
     * call it whether or not a dialog is open.
     */
    private void dismiss() {
        try {
            dialogFragment.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes every panel control to onClick; it must run after initView and initEmptyView because
     * it uses the views they look up.
     */
    private void initListener() {
        emptyLayout.findViewById(R.id.empty_add_btn_layout).setOnClickListener(this);
        stationLayout.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);
        addRouteButton.setOnClickListener(this);
        displayOnLockscreenText.setOnClickListener(this);
        mMainView.findViewById(R.id.station_manage_txt).setOnClickListener(this);
    }

    /**
     * Picks the recently used station from the database list. A probe holding only the stored ars
     * id is located with indexOf, so the match depends on BusStation equality. An unknown or empty
     * id falls back to the first station; with no stations at all, currentStation becomes null and
     * busRoutes an empty list.
     */
    private void initValue() {
        busStations = DBMgr.getInstance().getDBConnector().getBusStationDBConnector().getItems();
        String arsId = AppDataMgr.getInstance().getRecentBusStationArsId();
        BusStationSearchRequest.BusStation target = new BusStationSearchRequest.BusStation();
        target.setArsId(arsId);

        if(!Utils.isEmpty(busStations)) {
            int index = busStations.indexOf(target);
            // Example: the stored id matches the third station, so index 2 is kept; no match gives
            // -1, which is replaced by 0.
            index = index != -1 ? index : 0;

            currentStation = busStations.get(index);
            busRoutes = currentStation.getBusRouteList();
        } else {
            currentStation = null;
            busRoutes = new ArrayList<>();
        }
    }

    /**
     * Looks up every panel view, sets a vertical linear layout for the route list and hides the
     * empty-or-error block until updateErrorState decides what to show.
     */
    private void initView() {
        emptyLayout = (FrameLayout) mMainView.findViewById(R.id.empty_layout);
        busContentLayout = (LinearLayout) mMainView.findViewById(R.id.bus_content_layout);
        stationLayout = mMainView.findViewById(R.id.bus_station_layout);
        stationNameText = (TextView) mMainView.findViewById(R.id.bus_station_name_txt);
        routeRecyclerView = (RecyclerView) mMainView.findViewById(R.id.bus_route_recycler_view);
        displayOnLockscreenText = (TextView) mMainView.findViewById(R.id.display_on_lockscreen_txt);
        lastUpdateTimeText = (TextView) mMainView.findViewById(R.id.last_update_time_txt);
        refreshLayout = (FrameLayout) mMainView.findViewById(R.id.refresh_layout);
        refreshImage = mMainView.findViewById(R.id.refresh_img);
        emptyOrErrorLayout = mMainView.findViewById(R.id.bus_empty_or_error_layout);
        addRouteButton = mMainView.findViewById(R.id.bus_route_empty_add_btn);
        dataEmptyLayout = mMainView.findViewById(R.id.bus_data_empty_layout);
        networkErrorLayout = mMainView.findViewById(R.id.bus_network_error_layout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        routeRecyclerView.setLayoutManager(layoutManager);
        // Tells the RecyclerView that content changes do not change its own size, so it skips
        // re-measuring itself on updates.
        routeRecyclerView.setHasFixedSize(true);

        emptyOrErrorLayout.setVisibility(View.GONE);
    }

    /**
     * Turns a fixed phrase inside the given text into a yellow link that opens decoration tab 2.
     * The phrase depends on Utils.isKorean. Example: if "click here" starts at index 20, the span
     * covers 20 to 30. When the phrase is missing, start is -1 and setSpan throws; the catch
     * leaves the plain text unchanged.
     */
    private void setupManageLink(TextView manageTxt) {
        String text = manageTxt.getText().toString();

        try {
            String find;
            if (Utils.isKorean(getActivity())) {
                find = "미니홈 관리";
            } else {
                find = "click here";
            }

            int start = text.indexOf(find);
            int end = start + find.length();

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Logger.d(TAG, "Click span~");
                    startDecorationActivity(2);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Keeps the default link drawing from ClickableSpan.
                    super.updateDrawState(ds);
                }
            };

            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffd800")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // LinkMovementMethod is what routes taps to the ClickableSpan, and a transparent
            // highlight color stops the tapped range from being painted with the selection color.
            manageTxt.setText(spannableString);
            manageTxt.setClickable(true);
            manageTxt.setHighlightColor(Color.TRANSPARENT);
            manageTxt.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses among four states: a network error block (isError true), the full no-station layout,
     * the content layout with a no-routes block, or the route list. The error path only swaps the
     * list for the error block and returns, leaving the last-update label and refresh control as
     * they were. Both empty states hide the update time, disable the refresh image and dim the
     * refresh area to 60 percent opacity.
     */
    private void updateErrorState(boolean isError) {
        if(isError) {
            routeRecyclerView.setVisibility(View.GONE);
            emptyOrErrorLayout.setVisibility(View.VISIBLE);
            dataEmptyLayout.setVisibility(View.GONE);
            networkErrorLayout.setVisibility(View.VISIBLE);
            return;
        }

        if(Utils.isEmpty(busRoutes)) {
            if(currentStation == null) {
                emptyLayout.setVisibility(View.VISIBLE);
                busContentLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                busContentLayout.setVisibility(View.VISIBLE);
                routeRecyclerView.setVisibility(View.GONE);
                emptyOrErrorLayout.setVisibility(View.VISIBLE);
                dataEmptyLayout.setVisibility(View.VISIBLE);
                networkErrorLayout.setVisibility(View.GONE);
            }

            lastUpdateTimeText.setVisibility(View.INVISIBLE);
            refreshImage.setEnabled(false);
            refreshLayout.setAlpha(0.6f);
        } else {
            emptyLayout.setVisibility(View.GONE);
            busContentLayout.setVisibility(View.VISIBLE);
            routeRecyclerView.setVisibility(View.VISIBLE);
            emptyOrErrorLayout.setVisibility(View.GONE);
            lastUpdateTimeText.setVisibility(View.VISIBLE);
            refreshImage.setEnabled(true);
            refreshLayout.setAlpha(1f);
        }
    }

    /**
     * The toggle reads as cancel only when the global viewer switch is on and a viewer row with
     * content type "bus" and id 1 exists; in any other combination it offers to display.
     */
    private void updateLockScreenText() {
        ViewerData viewerData = DBMgr.getInstance().getDBConnector().getViewerDBConnector().getItem("bus", 1L);

        if(AppDataMgr.getInstance().isEnableGoodLockViewer() && viewerData != null) {
            displayOnLockscreenText.setText(R.string.memo_cancel_display_on_lockscreen_txt);
        } else {
            displayOnLockscreenText.setText(R.string.memo_display_on_lockscreen_txt);
        }
    }

    /**
     * Fetches arrivals for the current station. With no station it only ends the refresh
     * animation. For region types 1, 2 and 3 it registers a region-specific endpoint for
     * BusRouteSearchRequest at index 0 in the application, with the station's ars id appended as
     * the last query value, and then sends a new request; the reply comes back in onResponse. Any
     * other region type sends nothing.
     */
    private void requestArrivalData() {
        if(currentStation == null) {
            stopRefreshAnimation();
            return;
        }

        int regionType = currentStation.getRegionType();
        String arsId = currentStation.getArsId();

        if(regionType == 1) {
            new NetworkConstants.ServerConfig();
            GoodLockApplication appContext = (GoodLockApplication) getActivity().getApplication();
            appContext.updateServerInfo(BusRouteSearchRequest.class.getCanonicalName(), 0, "http://ws.bus.go.kr/api/rest/stationinfo/getStationByUid?serviceKey=YOUR_SERVICE_KEY&arsId="
            + arsId);

            BusRouteSearchRequest request = new BusRouteSearchRequest();
            requestDataFromOther(request);
        } else if(regionType == 2) {
            new NetworkConstants.ServerConfig();
            GoodLockApplication appContext = (GoodLockApplication) getActivity().getApplication();
            appContext.updateServerInfo(BusRouteSearchRequest.class.getCanonicalName(), 0, "http://apis.data.go.kr/6410000/busarrivalservice/getBusArrivalList?serviceKey=YOUR_SERVICE_KEY&stationId="
            + arsId);

            BusRouteSearchRequest request = new BusRouteSearchRequest();
            requestDataFromOther(request);
        } else if(regionType == 3) {
            new NetworkConstants.ServerConfig();
            GoodLockApplication appContext = (GoodLockApplication) getActivity().getApplication();
            appContext.updateServerInfo(BusRouteSearchRequest.class.getCanonicalName(), 0, "http://apis.data.go.kr/6280000/busArrivalService/getAllRouteBusArrivalList?serviceKey=YOUR_SERVICE_KEY&pageNo=1&numOfRows=500&bstopId="
            + arsId);

            BusRouteSearchRequest request = new BusRouteSearchRequest();
            requestDataFromOther(request);
        }
    }

    /**
     * The label and the confirmation toast change only when the database reports that the bus
     * viewer row was deleted.
     */
    private void deleteLockScreenViewer() {
        ViewerData viewerData = DBMgr.getInstance().getDBConnector().getViewerDBConnector().getItem("bus", 1L);

        if (DBMgr.getInstance().getDBConnector().getViewerDBConnector().deleteItem(viewerData)) {
            displayOnLockscreenText.setText(R.string.memo_display_on_lockscreen_txt);
            ToastMsgUtils.showCustom(getActivity(), R.string.memo_applied_display_cancel_msg);
        }
    }

    /**
     * Always builds a fresh adapter, so the list shows exactly the given list object.
     */
    private void setRouteAdapter(ArrayList<BusRouteSearchRequest.BusRoute> routeList) {
        RouteAdapter adapter = new RouteAdapter(routeList);
        routeRecyclerView.setAdapter(adapter);
    }

    /**
     * Shows a dialog with a custom layout chosen by tag. The same tag is read back in
     * onCompleteInflateCustomDialog, which wires the dialog's views. Unknown tags show nothing.
     */
    private void showSelectionDialog(String tag) {
        if("bus_station_select".equals(tag)) {
            AlertDialogFragment.Builder dialog = new AlertDialogFragment.Builder();
            dialog.setCustomContentId(R.layout.dialog_bus_station_select);
            dialog.showDialog(getChildFragmentManager(), tag);
        } else if("viewer_display_cancel".equals(tag)) {
            AlertDialogFragment.Builder dialog = new AlertDialogFragment.Builder();
            dialog.setCustomContentId(R.layout.dialog_memo_display_cancel);
            dialog.showDialog(getChildFragmentManager(), tag);
        }
    }

    /**
     * Does nothing without a selected station, since the route picker needs the station's region
     * type and ars id.
     */
    private void startRouteSelect() {
        if(currentStation == null) {
            return;
        }

        Intent intent = new Intent(getActivity(), BusRouteSelectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("station_region_type", currentStation.getRegionType());
        intent.putExtra("station_ars_id", currentStation.getArsId());
        startActivity(intent);
    }

    /**
     * Sends the whole station as a parcelable extra together with its region type.
     */
    private void startStationDetail(BusStationSearchRequest.BusStation station) {
        Intent intent = new Intent(getActivity(), BusStationDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("where_from", "GoodLockActivity");
        intent.putExtra("station_region_type", station.getRegionType());
        intent.putExtra("bus_station", station);
        startActivity(intent);
    }

    /**
     * The where_from extra tells the management screen it was opened from this panel.
     */
    private void startStationManage() {
        Intent intent = new Intent(getActivity(), BusStationManageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("where_from", "GoodLockActivity");
        startActivity(intent);
    }

    /**
     * Dispatches clicks from the panel and from both custom dialogs, since every listener set here
     * is this fragment.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.empty_add_btn_layout:
                Logger.d(TAG, "empty_add_btn click~");
                startStationSearch();
                break;
            case R.id.bus_station_layout:
                showSelectionDialog("bus_station_select");
                break;
            case R.id.bus_route_empty_add_btn:
                Logger.d(TAG, "bus_route_empty_add_btn click~");
                startRouteSelect();
                break;
            case R.id.refresh_layout:
                Logger.d(TAG, "refresh_layout click~");
                requestArrivalData();
                break;
            // One id belongs to the station-select dialog and one to the main layout, so dismiss()
            // is called in both cases and simply fails quietly when no dialog is open. Setting the
            // add type to MiniHome makes later station and route additions be treated by onChanged
            // as coming from this panel.
            case R.id.bus_station_manage_txt:
            case R.id.station_manage_txt:
                Logger.d(TAG, "bus_station_manage_txt click~");
                BusUtils.setBusStationAddType(BusUtils.BusStationAddType.MiniHome);
                startStationManage();
                dismiss();
                break;
            case R.id.display_on_lockscreen_txt:
                Logger.d(TAG, "display_on_lockscreen_txt click~");
                // Acts as a toggle. When the viewer is on and the bus row exists, it is removed,
                // either directly or after a confirmation dialog unless the user opted out of that
                // popup; otherwise the viewer is turned on.
                ViewerData viewerData = DBMgr.getInstance().getDBConnector().getViewerDBConnector().getItem("bus", 1L);

                if(AppDataMgr.getInstance().isEnableGoodLockViewer() && viewerData != null) {
                    if(AppDataMgr.getInstance().isDoNotShowMemoDisplayCancelPopup()) {
                        deleteLockScreenViewer();
                    } else {
                        showSelectionDialog("viewer_display_cancel");
                    }
                } else {
                    // The global viewer switch is enabled first, so an existing row that was only
                    // switched off counts as success without a database write.
                    AppDataMgr.getInstance().setEnableGoodLockViewer(true);
                    boolean isSuccess = false;

                    if(viewerData == null) {
                        viewerData = ViewerUtils.createBusViewerData();
                        isSuccess = DBMgr.getInstance().getDBConnector().getViewerDBConnector().addItem(viewerData);
                    } else {
                        isSuccess = true;
                    }

                    if (isSuccess) {
                        displayOnLockscreenText.setText(R.string.memo_cancel_display_on_lockscreen_txt);
                        startWallpaperProgress(viewerData.getId());
                        // Copies the panel's current station id, arrival XML and fetch time into
                        // the lock screen viewer's keys so the lock screen starts from the same
                        // data.
                        AppDataMgr.getInstance().setRecentBusStationArsIdOnViewer(AppDataMgr.getInstance().getRecentBusStationArsId());
                        AppDataMgr.getInstance().setRecentBusStationXmlOnViewer(AppDataMgr.getInstance().getRecentBusStationXml());
                        AppDataMgr.getInstance().setRecentBusStationTimeOnViewer(AppDataMgr.getInstance().getRecentBusStationTime());
                    }
                }
                break;
            case R.id.pop_naver_map_txt:
            {
                Logger.d(TAG, "naver_map_txt click~");
                // getTmY is passed as latitude and getTmX as longitude; the link also carries the
                // app's package name, and Utils.startAppLink opens it.
                String lat = String.valueOf(currentStation.getTmY()), lng = String.valueOf(currentStation.getTmX());
                String link = "nmap://map?lat=%s&lng=%s&zoom=16&appname=%s";
                String url = String.format(link, lat, lng, getActivity().getPackageName());
                Utils.startAppLink(getActivity(), url);
            }
            break;
        }
    }

    /**
     * Binds one row per saved route. The arrival text is taken from the matching entry in
     * arrivalRoutes and formatted according to the current station's region type.
     */
    class RouteAdapter extends RecyclerView.Adapter<RouteAdapter.RouteViewHolder> {
        private ArrayList<BusRouteSearchRequest.BusRoute> routes;

        RouteAdapter(ArrayList<BusRouteSearchRequest.BusRoute> routes) {
            this.routes = routes;
        }

        /**
         * Returns -1 without a station, which matches none of the region branches in
         * onBindViewHolder.
         */
        private int getRegionType() {
            if(currentStation != null) {
                return currentStation.getRegionType();
            } else {
                return -1;
            }
        }

        /**
         * Finds the parsed arrival entry equal to the given saved route; null when no reply has
         * been parsed yet or no entry matches.
         */
        private BusRouteSearchRequest.BusRoute findArrivalRoute(BusRouteSearchRequest.BusRoute route) {
            if(Utils.isEmpty(arrivalRoutes)) {
                return null;
            }

            BusRouteSearchRequest.BusRoute arrivalRoute;
            int index;

            index = arrivalRoutes.indexOf(route);

            if(index != -1) {
                arrivalRoute = arrivalRoutes.get(index);
                return arrivalRoute;
            }

            return null;
        }

        @Override
        public int getItemCount() {
            return routes != null ? routes.size() : 0;
        }

        @Override
        public void onBindViewHolder(@NonNull RouteViewHolder holder, int position) {
            // The row data is read from the fragment's busRoutes field at this position.
            BusRouteSearchRequest.BusRoute serverRoute = busRoutes.get(position);
            // Holders are recycled and a previous bind may have hidden either line, so both are
            // made visible before binding.
            holder.arrival1Text.setVisibility(View.VISIBLE);
            holder.arrival2Text.setVisibility(View.VISIBLE);

            holder.routeNameText.setText(serverRoute.getRtNm());

            BusRouteSearchRequest.BusRoute arrivalRoute = findArrivalRoute(serverRoute);

            // Region 1 shows the two arrival messages from the reply and hides any that are empty.
            // Region 2 shows a fixed label for the STOP or WAIT flags, otherwise up to two
            // countdowns built from the travel time and remaining stop count, hiding any whose
            // time is zero or less. Region 3 shows one countdown that also takes the last-bus
            // flag.
            if(arrivalRoute != null) {
                int regionType = getRegionType();

                if(1 == regionType) {
                    if(TextUtils.isEmpty(arrivalRoute.getArrMsg1())) {
                        holder.arrival1Text.setVisibility(View.GONE);
                    } else {
                        holder.arrival1Text.setVisibility(View.VISIBLE);
                        holder.arrival1Text.setText(arrivalRoute.getArrMsg1());
                    }

                    if(TextUtils.isEmpty(arrivalRoute.getArrMsg2())) {
                        holder.arrival2Text.setVisibility(View.GONE);
                    } else {
                        holder.arrival2Text.setVisibility(View.VISIBLE);
                        holder.arrival2Text.setText(arrivalRoute.getArrMsg2());
                    }
                } else if(2 == regionType) {
                    if("STOP".equals(arrivalRoute.getFlag())) {
                        holder.arrival1Text.setText("운행종료");
                        holder.arrival2Text.setVisibility(View.GONE);
                    } else if("WAIT".equals(arrivalRoute.getFlag())) {
                        holder.arrival1Text.setText("회차지대기");
                        holder.arrival2Text.setVisibility(View.GONE);
                    } else {
                        if(arrivalRoute.getTraTime1() > 0) {
                            holder.arrival1Text.setText(BusUtils.getRemainSecondStr(arrivalRoute.getTraTime1(), arrivalRoute.getRestStopCount1()));
                        } else {
                            holder.arrival1Text.setVisibility(View.GONE);
                        }

                        if(arrivalRoute.getTraTime2() > 0) {
                            holder.arrival2Text.setText(BusUtils.getRemainSecondStr(arrivalRoute.getTraTime2(), arrivalRoute.getRestStopCount2()));
                        } else {
                            holder.arrival2Text.setVisibility(View.GONE);
                        }
                    }
                } else if(3 == regionType) {
                    holder.arrival1Text.setText(BusUtils.getRemainSecondStr(arrivalRoute.isLast(), arrivalRoute.getTraTime1(), arrivalRoute.getRestStopCount1()));
                    holder.arrival2Text.setVisibility(View.GONE);
                }
            } else {
                // A route with no arrival data shows a dash on both lines.
                holder.arrival1Text.setText("-");
                holder.arrival2Text.setText("-");
            }

            holder.divider.setVisibility(View.VISIBLE);
        }

        @NonNull
        @Override
        public RouteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.list_item_bus_route_minihome, parent, false);
            return new RouteViewHolder(itemView);
        }

        /**
         * Holds the row's views. A long press on any row opens the detail screen for the current
         * station, not for the pressed route.
         */
        class RouteViewHolder extends RecyclerView.ViewHolder {
            TextView routeNameText, routeDirectionText, arrival1Text, arrival2Text;
            View divider;

            public RouteViewHolder(View itemView) {
                super(itemView);
                routeNameText = itemView.findViewById(R.id.route_name_txt);
                routeDirectionText = itemView.findViewById(R.id.route_direction_txt);
                arrival1Text = itemView.findViewById(R.id.arr_1_info_txt);
                arrival2Text = itemView.findViewById(R.id.arr_2_info_txt);
                divider = itemView.findViewById(R.id.divider);

                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Logger.d(TAG, "[Bus] onLongClick()~" + RouteViewHolder.this.getAdapterPosition());
                        startStationDetail(currentStation);
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Applies the changes that database callbacks deferred. A station change clears the adapter,
     * reloads stations and selects the station whose id was stored in onChanged, then fetches
     * arrivals. A first route added to an empty station triggers a fetch. After the current
     * station is deleted, the first remaining station is shown with the stored XML and time, which
     * onChanged had reset, or the empty state is shown when none remain.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(pendingStationChange) {
            routeRecyclerView.setAdapter(null);
            initValue();
            updateStationName();
            requestArrivalData();
            pendingStationChange = false;
            return;
        }

        if(pendingRouteReload) {
            requestArrivalData();
            pendingRouteReload = false;
        }

        if(pendingStationReload) {
            ArrayList<BusStationSearchRequest.BusStation> DBStations =
                    DBMgr.getInstance().getDBConnector().getBusStationDBConnector().getItems();

            if(!Utils.isEmpty(DBStations)) {
                if(currentStation == null) {
                    currentStation = DBStations.get(0);
                    // Copies the replacement station's id to the lock screen viewer's key.
                    AppDataMgr.getInstance().setRecentBusStationArsIdOnViewer(currentStation.getArsId());
                }

                busRoutes = currentStation.getBusRouteList();
                setRouteAdapter(busRoutes);
                updateStationName();
                updateArrivalInfo(AppDataMgr.getInstance().getRecentBusStationXml());
                updateLastUpdateTime(AppDataMgr.getInstance().getRecentBusStationTime());
            } else {
                currentStation = null;
                busRoutes = new ArrayList<>();
            }

            updateErrorState(false);
            pendingStationReload = false;
        }
    }

    /**
     * Called around network requests, so the refresh animation's lifetime follows each request.
     */
    @Override
    protected void hideLoadingDilaog() {
        stopRefreshAnimation();
    }

    /**
     * For request code 1300 with an OK result, the returned station parcelable is opened in the
     * detail screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 1300 && resultCode == Activity.RESULT_OK) {
            if(data != null) {
                BusStationSearchRequest.BusStation station = data.getParcelableExtra("bus_station");
                startStationDetail(station);
            }
        }
    }

    /**
     * Subscribes to station, route and viewer changes; unregisterDBListener removes the same three
     * listeners.
     */
    @Override
    protected void registerDBListener() {
        super.registerDBListener();

        DBMgr.getInstance().getDBConnector().getBusStationDBConnector().addListener(this);
        DBMgr.getInstance().getDBConnector().getBusRouteDBConnector().addListener(this);
        DBMgr.getInstance().getDBConnector().getViewerDBConnector().addListener(this);
    }

    /**
     * Handles single-item changes. A station Add is ignored when a station is already shown and
     * the addition did not come from this panel. Otherwise the new station becomes current with an
     * empty route list, and its id is stored while the stored XML and time are reset. Deleting the
     * current station clears the stored values and defers the reload to onResume. Route deletes
     * for the current station update the list, and bus viewer changes flip the lock screen label.
     */
    @Override
    public void onChanged(BaseDBConnector.NotifyType type, BaseData data) {
        super.onChanged(type, data);

        if(data instanceof BusStationSearchRequest.BusStation) {
            BusStationSearchRequest.BusStation station = (BusStationSearchRequest.BusStation) data;

            if(type == BaseDBConnector.NotifyType.Add) {
                if(currentStation != null && BusUtils.getBusStationAddType() != BusUtils.BusStationAddType.MiniHome) {
                    Logger.d(TAG, "[Bus] Don't added from MiniHome");
                    return;
                }

                if(busStations == null) {
                    busStations = new ArrayList<>();
                }

                busStations.add(station);
                currentStation = station;

                if(!Utils.isEmpty(busRoutes)) {
                    // The old station's routes are emptied so the new station starts with the
                    // no-routes block.
                    busRoutes.clear();
                }

                updateStationName();
                setRouteAdapter(busRoutes);
                updateErrorState(false);

                AppDataMgr.getInstance().setRecentBusStationArsId(currentStation.getArsId());
                AppDataMgr.getInstance().setRecentBusStationXml("");
                AppDataMgr.getInstance().setRecentBusStationTime(0);
            } else if(type == BaseDBConnector.NotifyType.Delete) {
                if(currentStation != null) {
                    if(currentStation.getArsId().equals(station.getArsId())) {
                        // The stored values are reset only when the station was actually in
                        // busStations, matched by equality.
                        if(busStations.remove(station)) {
                            AppDataMgr.getInstance().setRecentBusStationArsId("");
                            AppDataMgr.getInstance().setRecentBusStationXml("");
                            AppDataMgr.getInstance().setRecentBusStationTime(0);
                            currentStation = null;
                            pendingStationReload = true;
                        }
                    }
                }
            }
        } else if(data instanceof BusRouteSearchRequest.BusRoute) {
            BusRouteSearchRequest.BusRoute route = (BusRouteSearchRequest.BusRoute) data;

            if(currentStation != null) {
                if(currentStation.getArsId().equals(route.getArsId())) {
                    if(type == BaseDBConnector.NotifyType.Delete) {
                        busRoutes.remove(route);

                        // When the last route is removed, updateErrorState switches to the
                        // no-routes block instead of redrawing an empty list.
                        if(Utils.isEmpty(busRoutes)) {
                            updateErrorState(false);
                        } else {
                            refreshRouteList();
                        }
                    }
                }
            }
        } else if(data instanceof ViewerData) {
            ViewerData viewerData = (ViewerData) data;

            if(type == BaseDBConnector.NotifyType.Add) {
                if("bus".equals(viewerData.getContentType()) && viewerData.getContentId() == 1) {
                    displayOnLockscreenText.setText(R.string.memo_cancel_display_on_lockscreen_txt);
                }
            } else if(type == BaseDBConnector.NotifyType.Delete) {
                if("bus".equals(viewerData.getContentType()) && viewerData.getContentId() == 1) {
                    displayOnLockscreenText.setText(R.string.memo_display_on_lockscreen_txt);
                }
            }
        }
    }

    /**
     * Handles batch changes. The type of the first added item, then of the first removed item
     * (which wins if present), decides the branch, and any other type ends the call. Route batches
     * for the current station are merged into busRoutes. A route batch for another station, while
     * additions come from this panel, stores that station's id and defers the switch to onResume.
     * Viewer batches flip the label when the bus viewer is among them.
     */
    @Override
    public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType type, long id, ArrayList<T> addedList, ArrayList<T> removedList) {
        super.onChanged(type, id, addedList, removedList);

        BusRouteSearchRequest.BusRoute route = null;
        ViewerData viewerData = null;

        // Only the first changed item decides what kind of data changed
        if(!Utils.isEmpty(addedList)) {
            for(BaseData added : addedList) {
                if(added instanceof BusRouteSearchRequest.BusRoute) {
                    route = (BusRouteSearchRequest.BusRoute) added;
                } else if(added instanceof ViewerData) {
                    viewerData = (ViewerData) added;
                } else {
                    return;
                }

                break;
            }
        }

        if(!Utils.isEmpty(removedList)) {
            for(BaseData removed : removedList) {
                if(removed instanceof BusRouteSearchRequest.BusRoute) {
                    route = (BusRouteSearchRequest.BusRoute) removed;
                } else if(removed instanceof ViewerData) {
                    viewerData = (ViewerData) removed;
                } else {
                    return;
                }

                break;
            }
        }

        if(route != null) {
            if(currentStation != null && currentStation.getArsId().equals(route.getArsId())) {
                if(busRoutes == null) {
                    busRoutes = new ArrayList<>();
                }

                int prevSize = busRoutes.size();

                // Added routes are appended and removed ones dropped by equality. Example: 0
                // routes before and 2 added gives prevSize 0 and currentSize 2, so a fetch is
                // scheduled for the next onResume.
                busRoutes.addAll((ArrayList) addedList);
                busRoutes.removeAll(removedList);

                int currentSize = busRoutes.size();

                if(routeRecyclerView.getAdapter() == null) {
                    setRouteAdapter(busRoutes);
                } else {
                    refreshRouteList();
                }

                updateErrorState(false);

                if(prevSize == 0 && currentSize > 0) {
                    pendingRouteReload = true;
                }
            } else {
                if(BusUtils.getBusStationAddType() == BusUtils.BusStationAddType.MiniHome) {
                    AppDataMgr.getInstance().setRecentBusStationArsId(route.getArsId());
                    pendingStationChange = true;
                }
            }
        } else if(viewerData != null) {
            ArrayList<ViewerData> AddViewerList = new ArrayList<>();
            ArrayList<ViewerData> removeViewerList = new ArrayList<>();

            if(addedList != null) {
                AddViewerList.addAll((Collection<? extends ViewerData>) addedList);
            }

            if(removedList != null) {
                removeViewerList.addAll((Collection<? extends ViewerData>) removedList);
            }

            // A freshly built bus viewer object acts as a probe; indexOf finds the real row
            // through ViewerData equality.
            ViewerData bus = ViewerUtils.createBusViewerData();

            if(AddViewerList.indexOf(bus) != -1) {
                displayOnLockscreenText.setText(R.string.memo_cancel_display_on_lockscreen_txt);
            } else if (removeViewerList.indexOf(bus) != -1) {
                displayOnLockscreenText.setText(R.string.memo_display_on_lockscreen_txt);
            }

        }
    }

    /**
     * Paired with hideLoadingDilaog, so the refresh image spins while a request is running.
     */
    @Override
    protected void showLoadingDialog() {
        startRefreshAnimation();
    }

    /**
     * Reacts to stored-value changes. New arrival XML is re-parsed into the list, a new fetch time
     * updates the label, and a change of the global viewer switch refreshes the lock screen toggle
     * text.
     */
    @Override
    public void onChanged(String key, Object value) {
        super.onChanged(key, value);

        if("recent_bus_station_xml".equals(key)) {
            updateArrivalInfo((String) value);
        } else if("recent_bus_station_time".equals(key)) {
            updateLastUpdateTime((Long) value);
        } else if("is_enable_goodLock_viewer".equals(key)) {
            updateLockScreenText();
        }
    }

    @Override
    protected void unregisterDBListener() {
        super.unregisterDBListener();

        DBMgr.getInstance().getDBConnector().getBusStationDBConnector().removeListener(this);
        DBMgr.getInstance().getDBConnector().getBusRouteDBConnector().removeListener(this);
        DBMgr.getInstance().getDBConnector().getViewerDBConnector().removeListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "kht onCreate()");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(TAG, "kht onCreateView()");
        mMainView = inflater.inflate(R.layout.minihome_bus_fragment, container, false);

        initValue();
        initView();
        initEmptyView();
        initListener();
        updateStationName();
        updateArrivalInfo(AppDataMgr.getInstance().getRecentBusStationXml());
        updateLastUpdateTime(AppDataMgr.getInstance().getRecentBusStationTime());
        updateErrorState(false);
        updateLockScreenText();

        return mMainView;
    }

    /**
     * Remembers the dialog for dismiss() and wires it by tag. The station-select dialog lists the
     * database stations with the current one moved to the top and marked as selected. A tap
     * switches station and a long press opens that station's detail. The cancel dialog deletes the
     * bus viewer row and saves the do-not-show choice.
     */
    @Override
    public void onCompleteInflateCustomDialog(View dialogView, DialogFragment dialog) {
        super.onCompleteInflateCustomDialog(dialogView, dialog);
        dialogFragment = dialog;
        String tag = dialog.getTag();

        if("bus_station_select".equals(tag)) {
            final ArrayList<BusStationSearchRequest.BusStation> stations;
            TextView viewMapTxt = (TextView) dialogView.findViewById(R.id.pop_naver_map_txt);
            TextView stationManageTxt = (TextView) dialogView.findViewById(R.id.bus_station_manage_txt);
            RecyclerView recyclerView = dialogView.findViewById(R.id.bus_station_recycler_view);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);

            viewMapTxt.setOnClickListener(this);
            stationManageTxt.setOnClickListener(this);

            stations = DBMgr.getInstance().getDBConnector().getBusStationDBConnector().getItems();
            BusUtils.setSelectedDataTop(stations, currentStation);
            BusStationSelectListAdapter adapter = new BusStationSelectListAdapter(getActivity(), stations);
            adapter.setSelectedData(currentStation);
            adapter.setListener(new OnRecyclerItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    try {
                        currentStation = stations.get(position);
                        busRoutes = currentStation.getBusRouteList();
                        updateStationName();
                        setRouteAdapter(busRoutes);

                        // Arrivals are fetched only when the chosen station has saved routes;
                        // otherwise updateErrorState shows the no-routes block.
                        if(!Utils.isEmpty(busRoutes)) {
                            requestArrivalData();
                        }

                        updateErrorState(false);
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The finally block stores the selected station's id even when switching
                        // threw part-way, so the next initValue picks the same station.
                        if(currentStation != null) {
                            AppDataMgr.getInstance().setRecentBusStationArsId(currentStation.getArsId());
                        }
                    }
                }

                @Override
                public void onItemLongClick(int position) {
                    try {
                        BusStationSearchRequest.BusStation station = stations.get(position);
                        startStationDetail(station);
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            recyclerView.setAdapter(adapter);
        } else if("viewer_display_cancel".equals(tag)) {
            CheckBox doNotShowChk = dialogView.findViewById(R.id.do_not_show_chk);
            TextView setCancelBtnTxt = (TextView) dialogView.findViewById(R.id.display_cancel_btn_txt);
            setCancelBtnTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteLockScreenViewer();
                    // The checkbox state is saved on every cancel, so an unchecked box turns the
                    // confirmation popup back on.
                    AppDataMgr.getInstance().setDoNotShowMemoDisplayCancelPopup(doNotShowChk.isChecked());
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Matches the reply to its request by id and handles only arrival requests. It reads just the
     * header of one of three reply formats: headerCd or resultCode become the result code, and
     * headerMsg, resultMsg or resultMessage the message. When the closing header element is
     * reached, a code of "0" stores the XML and time and the other codes show the message in a
     * dialog. Any exception, such as a non-string reply or a missing code, shows the network error
     * block.
     */
    @Override
    public <T> void onResponse(int requestID, T response) {
        super.onResponse(requestID, response);

        try {
            String result = (String) response;
            BaseRequestData request = mRequestDatas.get(requestID);

            if(request instanceof BusRouteSearchRequest) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(result));
                int eventType = parser.getEventType();
                String tag = "";
                BaseRequestData errorRequest = new BusRouteSearchRequest();

                // The loop ends through the break below when the first closing header element is
                // reached, or at the end of the document. Reading stops there, so any elements
                // after the header are never parsed here.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    Logger.d(TAG, "[Bus] Event type: " + parser.getEventType() + ", name: " + parser.getName() + ", text: " + parser.getText());

                    if (eventType == XmlPullParser.START_TAG) {
                        // The last start tag name is kept so the following text event can be
                        // assigned to the field it belongs to.
                        tag = parser.getName();
                    } else if (eventType == XmlPullParser.TEXT) {
                        if ("headerCd".equals(tag) || "resultCode".equals(tag)) {
                            errorRequest.setResultCode(parser.getText());
                        } else if ("headerMsg".equals(tag) || "resultMsg".equals(tag) || "resultMessage".equals(tag)) {
                            errorRequest.setResultMsg(parser.getText());
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        if ("msgHeader".equals(parser.getName()) || "ServiceResult".equals(parser.getName()) || "response".equals(parser.getName())) {
                            if (errorRequest.getResultCode().equals("0")) {
                                long now = Calendar.getInstance().getTimeInMillis();
                                AppDataMgr.getInstance().setRecentBusStationXml(result);
                                AppDataMgr.getInstance().setRecentBusStationTime(now);

                                String lockScreenArsId = AppDataMgr.getInstance().getRecentBusStationArsIdOnViewer();

                                // The lock screen copy is updated only when the lock screen viewer
                                // follows the station that was just fetched.
                                if (!TextUtils.isEmpty(lockScreenArsId) && lockScreenArsId.equals(currentStation.getArsId())) {
                                    AppDataMgr.getInstance().setRecentBusStationXmlOnViewer(result);
                                    AppDataMgr.getInstance().setRecentBusStationTimeOnViewer(now);
                                }

                                updateErrorState(false);
                                // The success toast is placed 160 dp below the height of the
                                // content layout.
                                ToastMsgUtils.showCustomInTop(getActivity(), R.string.latest_info_update_msg,
                                        busContentLayout.getHeight() + Utils.getDipValue(getActivity(), 160));
                            } else {
                                showDialog(errorRequest.getResultMsg());
                            }

                            break;
                        }
                    }

                    eventType = parser.next();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            updateErrorState(true);
        }
    }

    /**
     * Transport failures, result errors and server errors all show the same network error block in
     * place of the route list.
     */
    @Override
    public <T> void onErrorResponse(int requestID, T error) {
        super.onErrorResponse(requestID, error);
        updateErrorState(true);
    }

    @Override
    public void onResultError(int requestID, String errorMessage) {
        super.onResultError(requestID, errorMessage);
        updateErrorState(true);
    }

    @Override
    public void onServerError(int requestID, String errorMessage) {
        super.onServerError(requestID, errorMessage);
        updateErrorState(true);
    }
}
