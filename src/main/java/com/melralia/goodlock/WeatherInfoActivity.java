/*
 * Shows current weather, hourly forecasts, a ten-day outlook and fine-dust grades for one
 * measuring station, and lets the user pick another station, refresh, or open related screens and
 * sites. Startup takes the station stored under the recent name, or else the intent extra, then
 * sends a dust request by station name and a weather request by position. Each request id stays in
 * requestIds until it answers, fails or finish() cancels it. Successful responses are only stored
 * in AppDataMgr; onChanged then re-reads the stored JSON on the UI thread, parses it and fills the
 * views and both adapters. The top area is not clickable through views: a touch listener tests the
 * touch point against rectangles computed after layout.
 */
package com.melralia.goodlock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.fm.TimeoutError;
import com.melralia.goodlock.data.MeasureStationData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.AlertDialogFragment;
import com.melralia.goodlock.net.NetworkConstants;
import com.melralia.goodlock.net.data.MeasureInfoRequest;
import com.melralia.goodlock.net.data.WeatherInfoRequest;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.DateUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WeatherUtils;
import com.melralia.goodlock.view.CustomSwipeRefreshLayout;
import com.melbetix.network.data.BaseRequestData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns both network requests, the parsed forecast lists and the hit rectangles for
 * the top area. It is also the click listener for the buttons and link rows registered in
 * initListener.
 */
public class WeatherInfoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = WeatherInfoActivity.class.getSimpleName();

    public static final int TYPE_AIR = 1;
    public static final int TYPE_TMEP = 2;

    // UI variables
    private Button changeAreaBtn;
    private ImageButton refreshBtn;
    private TextView measureAddrTxt;
    private LinearLayout bottomLayout;
    private CustomSwipeRefreshLayout swipeRefresh;
    private ScrollView scrollView;
    private View noScrollAreaView;
    private LinearLayout curTempLayout;
    private TextView curTempTxt;
    private ImageView curSkyImg;
    private FrameLayout dustInfoLayout;
    private TextView dust10GradeTxt, dust25GradeTxt, totalGradeTxt;
    private ImageView pm10GradeImg, pm25GradeImg, totalGradeImg;
    private TextView measureTimeTxt;
    private RecyclerView timeForecastList;
    private RecyclerView middleForecastList;
    private View timeLeftArrow;
    private View timeRightArrow;
    private View dayLeftArrow;
    private View dayRightArrow;
    private LinearLayout noticeLayout;
    private TextView footerTxt;
    private Button bottomMenu1Btn;
    private Button bottomMenu2Btn;
    private Button bottomMenu3Btn;
    private FrameLayout loadingLayout;
    private ImageView weatherIngImg;
    private ImageView dustIngImg;

    // Value varaibles
    private MeasureStationData measureStation;
    /**
     * Hourly slots for the horizontal time list: timeList entries first, then the later spaceList
     * slots that buildForecastLists appends. Replaced on every weather parse and handed to a new
     * RecyclerAdapter.
     */
    private ArrayList<HourForecast> hourForecasts;
    /**
     * Per-day entries for the mid-range list: short-term days built from spaceList, then days 3 to
     * 10 from middleLand. Equality is by calendar day, so indexOf and removeDay find entries by
     * date.
     */
    private ArrayList<DayForecast> dayForecasts;
    private LinearLayoutManager timeLayoutManager;
    private RecyclerAdapter timeAdapter;
    private LinearLayoutManager middleLayoutManager;
    private MiddleForecastAdapter middleAdapter;
    /**
     * Reference day for the hourly day labels. getRecentViewTime sets it to the stored view time,
     * or to now when none is stored.
     */
    private Calendar viewTime;
    /**
     * Corner radius in pixels for the bottom panel background. initValue reads it before initView
     * uses it.
     */
    private int bgRadius;
    /**
     * Weather extract time as yyyyMMddHHmm, from grib.extractDt. The measure time label uses it
     * only when no dust time is set.
     */
    private String tempMeasureTime;
    /**
     * Dust measure time as yyyy-MM-dd HH:mm, from measure.measureDt. updateMeasureTime prefers it
     * over tempMeasureTime.
     */
    private String dustMeasureTime;
    private boolean dustLoaded = false;
    /**
     * showDustGrades sets these when the matching grade is not an integer. A tap on that cell then
     * opens the air info error popup.
     */
    private boolean pm10Error = false;
    private boolean pm25Error = false;
    private boolean totalError = false;

    /**
     * Distance in pixels a finger may move before a pending tap on the top area is cancelled.
     */
    private int touchSlop;
    /**
     * Coordinates of the last ACTION_DOWN, with Y already corrected by the scroll offset; -1 until
     * the first touch.
     */
    private float touchDownX = -1;
    private float touchDownY = -1;
    /**
     * Hit rectangle for the area change button, computed from the screen width in initValue. It is
     * tested after measureTimeRect and before the dust cells.
     */
    private Rect areaRect;
    private boolean touchedArea = false;
    /**
     * Hit rectangle around the measure time text plus the refresh icon. It stays null until the
     * first global layout after updateMeasureTime.
     */
    private Rect measureTimeRect;
    private boolean touchedRefresh = false;
    /**
     * Hit rectangles for the three dust cells, side by side. They stay null until the dust layout
     * has been laid out once after updateMeasureTime.
     */
    private Rect pm10Rect;
    private boolean touchedPm10 = false;
    private Rect pm25Rect;
    private boolean touchedPm25 = false;
    private Rect totalRect;
    private boolean touchedTotal = false;
    /**
     * Ids of requests still in flight. An id is added when its request is issued and removed on
     * response or error; finish() cancels any still listed, one by one.
     */
    private ArrayList<Integer> requestIds;
    private SparseArray<String> textCache;
    /**
     * Set when a new station arrives. The next successful weather response then skips the
     * "updated" toast and clears the flag instead.
     */
    private boolean stationChanged = false;

    /**
     * Display state shared by the dust and weather sections: loading animation, data, or error
     * panel.
     */
    private enum LoadState {
        Ing, Success, Error
    }

    /**
     * The theme is set before setContentView so the layout inflates with it. initValue must run
     * first: initView reads measureStation and bgRadius, and it already starts requests or opens
     * area selection. initListener then attaches listeners to the views initView found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyTransparentTheme();
        setTheme(R.style.Theme_Lockscreen_v2);

        setContentView(R.layout.activity_weather_info);

        initValue();
        initView();
        initListener();
    }

    /**
     * Prefers the station stored under the recent station name. The intent extra is read only when
     * that lookup gives null.
     */
    private void initValue() {

        measureStation = DBMgr.getInstance().getDBConnector().getMeasureStationDBConnector().getItem(AppDataMgr.getInstance().getRecentWeatherStationName());
        if (measureStation == null) {
            if (getIntent().hasExtra("selected_measure_station_data")) {
                measureStation = getIntent().getParcelableExtra("selected_measure_station_data");
            }
        }
        dayForecasts = new ArrayList<DayForecast>();
        requestIds = new ArrayList<Integer>();
        textCache = new SparseArray<String>();

        bgRadius = getResources().getDimensionPixelSize(R.dimen.bg_radius_size);

        // areaRect places a 60 by 28 dp box 23 dp from the right and top edges, using the first
        // value of getDisplayInfo as the width. For a width W, left = W - d(23) - d(60) and right
        // = W - d(23), where d() is Utils.getDipValue.
        int[] screenInfo = Utils.getDisplayInfo(this);
        int buttonWidth = Utils.getDipValue(this, 60);
        int buttonHeight = Utils.getDipValue(this, 28);
        int buttonX = screenInfo[0] - Utils.getDipValue(this, 23) - buttonWidth;
        int buttonY = Utils.getDipValue(this, 23);
        areaRect = new Rect(buttonX, buttonY, buttonX + buttonWidth, buttonY + buttonHeight);

        // Uses the platform's scaled touch slop as the tap cancellation distance for the top area.
        ViewConfiguration vc = ViewConfiguration.get(this);
        touchSlop = vc.getScaledTouchSlop();
    }

    @Override
    protected void initView() {
        super.initView();

        // On KitKat and later the main layout is padded by the status bar height so content starts
        // below it; otherwise padding is zero.
        if (OSVersion.isAfterKikat()) {
            findViewById(R.id.main_layout).setPadding(0, Utils.getStatusBarHeight(this), 0, 0);
        } else {
            findViewById(R.id.main_layout).setPadding(0, 0, 0, 0);
        }

        measureAddrTxt = (TextView) findViewById(R.id.measure_addr_txt);

        changeAreaBtn = findViewById(R.id.change_area_btn);

        refreshBtn = findViewById(R.id.weather_refresh_btn);

        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        bottomLayout.setBackground(Utils.getRectDrawable(Utils.getColor(this, R.color.white), new float[]{bgRadius, bgRadius, bgRadius, bgRadius, 0f, 0f, 0f, 0f}));

        swipeRefresh = findViewById(R.id.swipe_refresh_layout);

        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        noScrollAreaView = findViewById(R.id.no_scroll_area_view);

        curTempLayout = (LinearLayout) findViewById(R.id.cur_temp_layout);
        curTempTxt = (TextView) findViewById(R.id.cur_temp_txt);
        curSkyImg = (ImageView) findViewById(R.id.cur_sky_img);

        dustInfoLayout = (FrameLayout) findViewById(R.id.dust_info_layout);
        dust10GradeTxt = (TextView) findViewById(R.id.dust_10_grade_txt);
        dust25GradeTxt = (TextView) findViewById(R.id.dust_25_grade_txt);
        totalGradeTxt = (TextView) findViewById(R.id.total_grade_txt);
        pm10GradeImg = (ImageView) findViewById(R.id.pm_10_grade_img);
        pm25GradeImg = (ImageView) findViewById(R.id.pm_25_grade_img);
        totalGradeImg = (ImageView) findViewById(R.id.total_grade_img);
        measureTimeTxt = (TextView) findViewById(R.id.measure_time_txt);
        timeForecastList = (RecyclerView) findViewById(R.id.time_forecast_list);
        timeLeftArrow = findViewById(R.id.weather_time_h_left_arrow_img);
        timeRightArrow = findViewById(R.id.weather_time_h_right_arrow_img);
        dayLeftArrow = findViewById(R.id.weather_day_h_left_arrow_img);
        dayRightArrow = findViewById(R.id.weather_day_h_right_arrow_img);
        middleForecastList = (RecyclerView) findViewById(R.id.middle_forecast_list);
        noticeLayout = (LinearLayout) findViewById(R.id.weather_info_notice_layout);
        footerTxt = (TextView) findViewById(R.id.footer_txt3);
        bottomMenu1Btn = findViewById(R.id.bottom_menu_1_btn);
        bottomMenu2Btn = findViewById(R.id.bottom_menu_2_btn);
        bottomMenu3Btn = findViewById(R.id.bottom_menu_3_btn);

        loadingLayout = findViewById(R.id.loading_layout);
        weatherIngImg = findViewById(R.id.weather_info_ing_img);
        dustIngImg = findViewById(R.id.dust_measure_ing_img);

        // Both loading images need an AnimationDrawable background for these casts. The animations
        // start here, before any request shows the loading panels.
        AnimationDrawable weatherAD = (AnimationDrawable) weatherIngImg.getBackground();
        weatherAD.start();

        AnimationDrawable dustAD = (AnimationDrawable) dustIngImg.getBackground();
        dustAD.start();

        // No data exists yet, so both times are empty and this only clears the label.
        updateMeasureTime();

        // Turns the two organisation names in the footer text into links; see setupFooterLinks.
        setupFooterLinks(footerTxt.getText().toString());

        // hideLoadingDilaog is overridden with an empty body in this class, so this call does
        // nothing here.
        hideLoadingDilaog();

        // With a station, the address is shown and both requests go out at once. Without one, the
        // area picker opens and onActivityResult handles its result under code 1081.
        if (measureStation != null) {
            showAddress(measureStation.getStationNm(), measureStation.getAddr());
            requestMeasureInfo(measureStation.getStationNm());
            requestWeatherInfo(measureStation.getPosX(), measureStation.getPosY());
        } else {
            openAreaSelect();
        }
    }

    /**
     * Wires the buttons and link rows to onClick, arrow visibility to both horizontal lists,
     * pull-to-refresh, and manual hit testing for the top area.
     */
    private void initListener() {

        refreshBtn.setOnClickListener(this);
        changeAreaBtn.setOnClickListener(this);
        bottomMenu1Btn.setOnClickListener(this);
        bottomMenu2Btn.setOnClickListener(this);
        bottomMenu3Btn.setOnClickListener(this);
        findViewById(R.id.naver_weather_link_layout).setOnClickListener(this);
        findViewById(R.id.meteorological_agency_link_layout).setOnClickListener(this);
        findViewById(R.id.air_korea_link_layout).setOnClickListener(this);
        // Pull-to-refresh is disabled while the hourly list scrolls and enabled again when the
        // list is idle, so a horizontal drag is not taken as a refresh pull.
        timeForecastList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Logger.d(TAG, "onScrollStateChanged() " + newState);
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    swipeRefresh.setEnabled(false);
                } else {
                    swipeRefresh.setEnabled(true);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The offset assumes every item has the dimen width and at least one child is
                // attached. Example: width 150 px, first visible position 2, first child's left
                // -40 gives offsetX 2*150+40 = 340. The end offset is itemWidth*count - list
                // width, e.g. 24*150 - 1080 = 2520. At that end the right arrow hides; at 0 the
                // left arrow hides.
                int itemWidth = getResources().getDimensionPixelSize(R.dimen.weather_time_h_list_item_width);
                int pos = timeLayoutManager.findFirstVisibleItemPosition();
                int startPosX = pos * itemWidth;
                int offsetX = startPosX - recyclerView.getChildAt(0).getLeft();

                if (offsetX == 0) {
                    timeLeftArrow.setVisibility(View.GONE);
                    timeRightArrow.setVisibility(View.VISIBLE);
                } else if (offsetX == (itemWidth * timeLayoutManager.getItemCount()) - recyclerView.getWidth()) {
                    timeLeftArrow.setVisibility(View.VISIBLE);
                    timeRightArrow.setVisibility(View.GONE);
                } else {
                    timeLeftArrow.setVisibility(View.VISIBLE);
                    timeRightArrow.setVisibility(View.VISIBLE);
                }
            }
        });
        // Same scroll handling as the hourly list, using the day item width and
        // middleLayoutManager.
        middleForecastList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Logger.d(TAG, "onScrollStateChanged() " + newState);
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    swipeRefresh.setEnabled(false);
                } else {
                    swipeRefresh.setEnabled(true);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int itemWidth = getResources().getDimensionPixelSize(R.dimen.weather_day_h_list_item_width);
                int pos = middleLayoutManager.findFirstVisibleItemPosition();
                int startPosX = pos * itemWidth;
                int offsetX = startPosX - recyclerView.getChildAt(0).getLeft();
                if (offsetX == 0) {
                    dayLeftArrow.setVisibility(View.GONE);
                    dayRightArrow.setVisibility(View.VISIBLE);
                } else if (offsetX == (itemWidth * middleLayoutManager.getItemCount()) - recyclerView.getWidth()) {
                    dayLeftArrow.setVisibility(View.VISIBLE);
                    dayRightArrow.setVisibility(View.GONE);
                } else {
                    dayLeftArrow.setVisibility(View.VISIBLE);
                    dayRightArrow.setVisibility(View.VISIBLE);
                }
            }
        });

        // A pull refresh goes through refreshWeather; stopRefreshing clears the spinner once no
        // requests remain counted.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshWeather();
            }
        });

        // The top area is hit-tested by hand: DOWN picks at most one target, MOVE past the slop
        // cancels it, UP acts on it.
        noScrollAreaView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.d(TAG, "no_scroll_area_view onTouch() " + event.getAction() + ", x: " + event.getX() + ", rawX: " + event.getRawX());
                Logger.d(TAG, "no_scroll_area_view onTouch() " + event.getAction() + ", y: " + event.getY() + ", rawY: " + event.getRawY());

                // The ScrollView's current scroll is subtracted before comparing against the
                // rectangles. Example: touch Y 500 with scrollY 120 tests Y 380.
                float convertY = event.getY() - scrollView.getScrollY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // All flags are cleared first so a target from an earlier gesture cannot
                        // fire.
                        touchedRefresh = false;
                        touchedArea = false;
                        touchedPm10 = false;
                        touchedPm25 = false;
                        touchedTotal = false;

                        touchDownX = event.getX();
                        touchDownY = convertY;

                        // The order sets priority: time/refresh box, area button, then the three
                        // dust cells; only the first match is flagged. Null rectangles are skipped
                        // because they are only set after layout.
                        if (measureTimeRect != null && measureTimeRect.contains((int) event.getX(), (int) convertY)) {
                            touchedRefresh = true;
                        } else if (areaRect != null && areaRect.contains((int) event.getX(), (int) convertY)) {
                            touchedArea = true;
                        } else if (pm10Rect != null && pm10Rect.contains((int) event.getX(), (int) convertY)) {
                            touchedPm10 = true;
                        } else if (pm25Rect != null && pm25Rect.contains((int) event.getX(), (int) convertY)) {
                            touchedPm25 = true;
                        } else if (totalRect != null && totalRect.contains((int) event.getX(), (int) convertY)) {
                            touchedTotal = true;
                        }

                        // Stops the ScrollView from intercepting the rest of this gesture.
                        // Returning true is what keeps MOVE and UP events coming to this listener.
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        return true;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        // Moving more than touchSlop from the down point on either axis cancels
                        // the tap, so drags do not trigger actions.
                        if (Math.abs(touchDownX - event.getX()) > touchSlop || Math.abs(touchDownY - convertY) > touchSlop) {
                            touchedRefresh = false;
                            touchedArea = false;
                            touchedPm10 = false;
                            touchedPm25 = false;
                            touchedTotal = false;
                        }
                        break;
                    }

                    case MotionEvent.ACTION_UP: {

                        // A dust cell opens the popup only when its grade failed to parse; tapping
                        // a valid cell does nothing.
                        if (touchedRefresh) {
                            refreshWeather();
                        } else if (touchedArea) {
                            openAreaSelect();
                        } else if ((touchedPm10 && pm10Error) || (touchedPm25 && pm25Error) || (touchedTotal && totalError)) {
                            showPopup("air_info_error");
                        }
                        break;
                    }
                }
                // MOVE and UP return false, so they are not consumed here.
                return false;
            }
        });
    }


    /**
     * Reached when the activity is reused as single top. A station extra replaces the current
     * station and reloads both sections, and stationChanged suppresses the next "updated" toast.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            MeasureStationData stationData = intent.getParcelableExtra("selected_measure_station_data");
            if (stationData != null) {
                stationChanged = true;
                measureStation = stationData;
                showAddress(measureStation.getStationNm(), measureStation.getAddr());
                requestMeasureInfo(measureStation.getStationNm());
                requestWeatherInfo(measureStation.getPosX(), measureStation.getPosY());
            }
        }
    }

    /**
     * Only code 1081, the area picker, is handled; the switch has no case for 1209 from
     * openDecorationTab.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.d(TAG, "onActivityResult() " + requestCode + ", " + resultCode);
        switch (requestCode) {
            case 1081: {
                if (resultCode == RESULT_OK) {
                    // On RESULT_OK the picked station replaces the current one and both sections
                    // reload, as in onNewIntent.
                    MeasureStationData stationData = (MeasureStationData) data.getParcelableExtra("selected_measure_station_data");
                    if (stationData != null) {
                        stationChanged = true;
                        measureStation = stationData;
                        showAddress(measureStation.getStationNm(), measureStation.getAddr());
                        requestMeasureInfo(measureStation.getStationNm());
                        requestWeatherInfo(measureStation.getPosX(), measureStation.getPosY());
                    }

                } else {
                    // Cancelling the picker with no current station finishes the activity only if
                    // the DB has no recent station either. If a recent station exists, the
                    // activity stays open, still without measureStation.
                    if (measureStation == null) {
                        MeasureStationData mData = DBMgr.getInstance().getDBConnector().getMeasureStationDBConnector().getRecentItem();
                        if (mData == null) {
                            finish();
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Cancels every request still listed in requestIds before the activity finishes.
     */
    @Override
    public void finish() {

        for (Integer requestId : requestIds) {
            requestCancel(requestId);
        }

        super.finish();
    }

    /**
     * Without a network the spinner stops at once if no requests are counted, but the address is
     * still refreshed and both requests are still issued. Without a station only the spinner is
     * stopped.
     */
    private void refreshWeather() {

        if (measureStation != null) {

            if (!Utils.isEnableNetwork(this)) {
                stopRefreshing();
            }

            showAddress(measureStation.getStationNm(), measureStation.getAddr());
            requestMeasureInfo(measureStation.getStationNm());
            requestWeatherInfo(measureStation.getPosX(), measureStation.getPosY());
        } else {
            stopRefreshing();
        }
    }

    /**
     * mRequestCount comes from the base class. The spinner stays while any request is still
     * counted, so the first of two responses does not stop it.
     */
    private void stopRefreshing() {
        if (mRequestCount <= 0) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * An empty name is rejected before the state changes, so the dust panel keeps its current
     * state. The name is URL-encoded as UTF-8, which Java always supports. The URL is registered
     * under MeasureInfoRequest's class name before the request is created, and the new request's
     * id is tracked.
     */
    private void requestMeasureInfo(String stationName) {

        if (TextUtils.isEmpty(stationName)) {
            Logger.e(TAG, "Invalid arg.");
            return;
        }

        try {
            stationName = URLEncoder.encode(stationName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        updateMeasureState(LoadState.Ing);

        NetworkConstants.ServerConfig serverConfig = new NetworkConstants.ServerConfig();
        GoodLockApplication.updateServerInfo(MeasureInfoRequest.class.getCanonicalName(), 0, serverConfig.MEASURE_INFO_URL + "?stationNm=" + stationName);
        int requestId = requestDataFromOther(new MeasureInfoRequest(), false);
        requestIds.add(requestId);
    }

    /**
     * posX is sent as latitude and posY as longitude. Empty coordinates leave the weather panel as
     * it was.
     */
    private void requestWeatherInfo(String xPos, String yPos) {

        if (TextUtils.isEmpty(xPos) || TextUtils.isEmpty(yPos)) {
            Logger.e(TAG, "Invalid arg.");
            return;
        }

        updateWeatherState(LoadState.Ing);

        NetworkConstants.ServerConfig serverConfig = new NetworkConstants.ServerConfig();
        GoodLockApplication.updateServerInfo(WeatherInfoRequest.class.getCanonicalName(), 0, serverConfig.WEATHER_INFO_URL + "?longitude=" + yPos + "&latitude=" + xPos);
        // Unlike the dust request, this uses the single-argument form of requestDataFromOther.
        int requestId = requestDataFromOther(new WeatherInfoRequest());
        requestIds.add(requestId);
    }

    /**
     * A new layout manager and adapter are made on every parse, so the arrow logic in initListener
     * always reads the current timeLayoutManager. The adapter's reference day comes from
     * getRecentViewTime.
     */
    private void setupTimeList() {

        timeLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        timeAdapter = new RecyclerAdapter(this, hourForecasts, getRecentViewTime());
        timeForecastList.setLayoutManager(timeLayoutManager);
        timeForecastList.setAdapter(timeAdapter);
    }

    /**
     * Binds dayForecasts as it stands after both buildForecastLists and loadDailyForecast have
     * run.
     */
    private void setupMiddleList() {

        middleLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        middleAdapter = new MiddleForecastAdapter(this, dayForecasts);
        middleForecastList.setLayoutManager(middleLayoutManager);
        middleForecastList.setAdapter(middleAdapter);
    }

    /**
     * The loading dialog hooks have empty bodies; loading shows through the in-layout panels
     * switched by updateMeasureState and updateWeatherState.
     */
    @Override
    protected void hideLoadingDilaog() {
    }

    @Override
    protected void showLoadingDialog() {
    }

    @Override
    protected void updateWeatherInfoAfterCheckRecentTime() {
    }

    /**
     * Success shows the dust data and hides the combined panel. Ing and Error show that panel with
     * only the matching child visible.
     */
    private void updateMeasureState(LoadState state) {

        LinearLayout measureInfoLayout = findViewById(R.id.dust_measure_info_layout);
        FrameLayout measureIngOrErrorLayout = findViewById(R.id.dust_measure_ing_or_error_layout);

        if (state == LoadState.Success) {
            measureInfoLayout.setVisibility(View.VISIBLE);
            measureIngOrErrorLayout.setVisibility(View.GONE);
        } else {
            measureInfoLayout.setVisibility(View.GONE);
            measureIngOrErrorLayout.setVisibility(View.VISIBLE);

            LinearLayout ingLayout = measureIngOrErrorLayout.findViewById(R.id.dust_measure_ing_layout);
            LinearLayout errorLayout = measureIngOrErrorLayout.findViewById(R.id.dust_measure_error_layout);
            if (state == LoadState.Ing) {
                ingLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
            } else if (state == LoadState.Error) {
                ingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same switching for the weather section, plus the current temperature block and notice. Ing
     * keeps the temperature block's space by making it INVISIBLE; Error removes it and the notice.
     * The top area height then uses the error dimen for Error and the normal one for every other
     * state.
     */
    private void updateWeatherState(LoadState state) {

        LinearLayout weatherInfoLayout = findViewById(R.id.bottom_weather_layout);
        FrameLayout weatherIngOrErrorLayout = findViewById(R.id.weather_info_ing_or_error_layout);
        boolean isError = false;
        if (state == LoadState.Success) {
            curTempLayout.setVisibility(View.VISIBLE);
            noticeLayout.setVisibility(View.VISIBLE);

            weatherInfoLayout.setVisibility(View.VISIBLE);
            weatherIngOrErrorLayout.setVisibility(View.GONE);
        } else {
            weatherInfoLayout.setVisibility(View.GONE);
            weatherIngOrErrorLayout.setVisibility(View.VISIBLE);

            LinearLayout ingLayout = weatherIngOrErrorLayout.findViewById(R.id.weather_info_ing_layout);
            LinearLayout errorLayout = weatherIngOrErrorLayout.findViewById(R.id.weather_info_error_layout);
            if (state == LoadState.Ing) {
                curTempLayout.setVisibility(View.INVISIBLE);
                ingLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
            } else if (state == LoadState.Error) {
                curTempLayout.setVisibility(View.GONE);
                noticeLayout.setVisibility(View.GONE);
                ingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);

                isError = true;
            }
        }

        // Resizing noScrollAreaView changes the area the manual touch listener covers.
        LinearLayout.LayoutParams noScrollParams = (LinearLayout.LayoutParams) noScrollAreaView.getLayoutParams();
        noScrollParams.height = isError ? getResources().getDimensionPixelSize(R.dimen.weather_info_top_area_height_when_error) : getResources().getDimensionPixelSize(R.dimen.weather_info_top_area_height);
        noScrollAreaView.setLayoutParams(noScrollParams);
    }

    /**
     * Opens the decoration screen at the given tab. CLEAR_TOP with SINGLE_TOP reuses an existing
     * instance of that screen in the task.
     */
    private void openDecorationTab(int tabIndex) {

        Intent intent = new Intent(this, LockScreenDecorationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("tab_index_for_decore", tabIndex);

        startActivityForResult(intent, 1209);
    }

    /**
     * The result comes back to onActivityResult under request code 1081.
     */
    private void openAreaSelect() {
        Intent intent = new Intent(this, WeatherSelectAreaActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 1081);
    }

    /**
     * Reads data.measure and corrects the PM10 and PM2.5 grades with their values through
     * WeatherUtils. It then shows all three grades and refreshes the time label. A JSONException
     * is logged and leaves the shown grades unchanged.
     */
    private void parseDustJson(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject dataObj = (JSONObject) jsonObject.get("data");

            JSONObject measureObj = (JSONObject) dataObj.get("measure");
            String pm10Value = Utils.getStringFromJson(measureObj, "pm10Value");
            String pm10Grade = Utils.getStringFromJson(measureObj, "pm10Grade");
            String pm25Value = Utils.getStringFromJson(measureObj, "pm25Value");
            String pm25Grade = Utils.getStringFromJson(measureObj, "pm25Grade");
            String khaiValue = Utils.getStringFromJson(measureObj, "khaiValue");
            String khaiGrade = Utils.getStringFromJson(measureObj, "khaiGrade");
            String measureDt = Utils.getStringFromJson(measureObj, "measureDt");

            pm10Grade = WeatherUtils.correctionPm10Grade(pm10Grade, pm10Value);
            pm25Grade = WeatherUtils.correctionPm25Grade(pm25Grade, pm25Value);

            showDustGrades(pm10Grade, pm25Grade, khaiGrade);

            // Setting dustMeasureTime before updateMeasureTime makes the label use the dust time
            // from now on.
            dustMeasureTime = measureDt;
            updateMeasureTime();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each grade is handled on its own: a null, empty or non-integer grade fails parseInt. That
     * cell then shows the error text with the grade -1 image and sets its error flag, without
     * affecting the other two. Flags are reset first so a cell that recovers stops offering the
     * popup.
     */
    private void showDustGrades(String pm10Grade, String pm25Grade, String khaiGrade) {

        pm10Error = false;
        pm25Error = false;
        totalError = false;

        try {
            int pm10GradeValue = Integer.parseInt(pm10Grade);
            dust10GradeTxt.setText(WeatherUtils.getGradeTxt(this, pm10GradeValue));
            pm10GradeImg.setImageResource(WeatherUtils.getDustGradeImgResId(this, pm10GradeValue));
        } catch (Exception e) {
            e.printStackTrace();

            pm10Error = true;

            dust10GradeTxt.setText(R.string.weather_error_txt_1);
            pm10GradeImg.setImageResource(WeatherUtils.getDustGradeImgResId(this, -1));
        }

        try {
            int pm25GradeValue = Integer.parseInt(pm25Grade);
            dust25GradeTxt.setText(WeatherUtils.getGradeTxt(this, pm25GradeValue));
            pm25GradeImg.setImageResource(WeatherUtils.getDustGradeImgResId(this, pm25GradeValue));
        } catch (Exception e) {
            e.printStackTrace();

            pm25Error = true;

            dust25GradeTxt.setText(R.string.weather_error_txt_1);
            pm25GradeImg.setImageResource(WeatherUtils.getDustGradeImgResId(this, -1));
        }

        try {
            int khaiGradeValue = Integer.parseInt(khaiGrade);
            totalGradeTxt.setText(WeatherUtils.getGradeTxt(this, khaiGradeValue));
            totalGradeImg.setImageResource(WeatherUtils.getDustGradeImgResId(this, khaiGradeValue));
        } catch (Exception e) {
            e.printStackTrace();

            totalError = true;

            totalGradeTxt.setText(R.string.weather_error_txt_1);
            totalGradeImg.setImageResource(WeatherUtils.getDustGradeImgResId(this, -1));
        }
    }

    /**
     * Also stores the result in viewTime. A stored time of 0 or less is ignored and the current
     * time is used.
     */
    private Calendar getRecentViewTime() {
        viewTime = Calendar.getInstance();
        long recentViewTime = AppDataMgr.getInstance().getRecentWeatherViewTime();
        if (recentViewTime > 0) {
            viewTime.setTimeInMillis(recentViewTime);
        }
        return viewTime;
    }

    /**
     * Shows the first space-separated word of the address, then the station name. Example: "CityA
     * District B" with station "S1" gives "CityA, S1". An address of only spaces splits into no
     * elements, so the catch falls back to the raw address. An empty address shows "-".
     */
    private void showAddress(String stationNm, String addr) {

        String adressTxt = "-";
        if (!TextUtils.isEmpty(addr)) {

            try {
                String[] splitTxt = addr.split(" ");
                String city = splitTxt[0];
                adressTxt = String.format("%s, %s", city, stationNm);
            } catch (Exception e) {
                e.printStackTrace();
                adressTxt = addr;
            }
        }
        measureAddrTxt.setText(adressTxt);
    }

    /**
     * Order matters. timeList is parsed first so buildForecastLists can append later spaceList
     * slots and skip duplicates. dayForecasts is reset before both day builders run.
     * extractCalendar is read by buildForecastLists before loadDailyForecast moves it forward. Any
     * exception stops the remaining steps and is only logged.
     */
    private void parseWeatherJson(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject dataObj = (JSONObject) jsonObject.get("data");

            JSONObject gribObj = (JSONObject) dataObj.get("grib");
            String extractDt = Utils.getStringFromJson(gribObj, "extractDt");
            String curTemp = Utils.getStringFromJson(gribObj, "t1h");
            String curSkyValue = Utils.getStringFromJson(gribObj, "sky");
            String curPtyValue = Utils.getStringFromJson(gribObj, "pty");

            JSONArray timeArray = gribObj.getJSONArray("timeList");
            JSONArray spaceArray = gribObj.getJSONArray("spaceList");
            JSONObject middleLandObj = gribObj.getJSONObject("middleLand");
            JSONObject middleTempObj = gribObj.getJSONObject("middleTemp");

            // The current temperature and icon are shown before the date is parsed, so they stay
            // even if the later steps fail.
            showCurrentWeather(curTemp, curSkyValue, curPtyValue);

            // extractDt must be yyyyMMddHHmm; a parse failure skips everything below.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
            Date extractDate = sdf.parse(extractDt);

            Calendar extractCalendar = Calendar.getInstance();
            extractCalendar.setTime(extractDate);

            hourForecasts = parseHourForecasts(timeArray);
            dayForecasts = new ArrayList<DayForecast>();

            buildForecastLists(spaceArray, hourForecasts, extractCalendar);

            setupTimeList();

            loadDailyForecast(middleLandObj, middleTempObj, extractCalendar);
            setupMiddleList();

            // The time label takes the weather time only while it is still empty, so a dust time
            // shown earlier is kept.
            tempMeasureTime = extractDt;
            if (TextUtils.isEmpty(measureTimeTxt.getText().toString())) {
                updateMeasureTime();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The temperature is rounded through Utils.getRoundedDouble. A rounded value of -900 or below,
     * or 900 or above, shows "--", with a toast in debug builds.
     */
    private void showCurrentWeather(String temp, String sky, String precipType) {

        String tempTxt = "--";
        if (!TextUtils.isEmpty(temp)) {
            long roundedTemp = Utils.getRoundedDouble(temp);
            if (roundedTemp > -900 && roundedTemp < 900) {
                tempTxt = String.valueOf(roundedTemp);
            } else if (AppDataMgr.getInstance().isDebug()) {
                ToastMsgUtils.showCustom(this, "Missing data~");
            }
        }
        curTempTxt.setText(tempTxt);

        // Sky 1 is sun, 2 or 3 partly cloudy, 4 cloudy; precipitation 1 or 4 then overrides it
        // with rain, and 2 or 3 with snow. Example: sky 4 with precipitation 3 gives the snow
        // icon. Non-numeric codes skip the icon update.
        try {
            int skyValue = Integer.parseInt(sky);
            int precipTypeValue = Integer.parseInt(precipType);

            int skyResId = -1;
            if (skyValue == 1) {
                skyResId = R.drawable.weather_1_sun;
            } else if (skyValue == 2 || skyValue == 3) {
                skyResId = R.drawable.weather_1_partlycloudy;
            } else if (skyValue == 4) {
                skyResId = R.drawable.weather_1_cloudy;
            }

            if (precipTypeValue == 1 || precipTypeValue == 4) {
                skyResId = R.drawable.weather_1_rain;
            } else if (precipTypeValue == 2 || precipTypeValue == 3) {
                skyResId = R.drawable.weather_1_snow;
            }

            curSkyImg.setImageResource(skyResId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds days 3 to 10 from the mid-range data, then fills in their temperatures. For each day it
     * advances extractCalendar (three days for the first, one after that) and first removes any
     * short-term entry for that date, so the mid-range data wins. Days 3 to 7 have AM and PM
     * values; days 8 to 10 have one. The caller's calendar ends ten days after the extract date.
     */
    private void loadDailyForecast(JSONObject landJson, JSONObject tempJson, Calendar extractCalendar) {

        // Temperatures are assigned by position starting at the first mid-range entry, which
        // follows the entries kept from buildForecastLists. Example: if 2 days are kept, entries 2,
        // 3, 4 and so on get taMin3/taMax3, taMin4/taMax4, and so on.
        int listSize = dayForecasts.size();

        if (landJson != null) {
            String date3sky = Utils.getStringFromJson(landJson, "rnSt3Am");
            String date4sky = Utils.getStringFromJson(landJson, "rnSt4Am");
            String date5sky = Utils.getStringFromJson(landJson, "rnSt5Am");
            String date6sky = Utils.getStringFromJson(landJson, "rnSt6Am");
            String date7sky = Utils.getStringFromJson(landJson, "rnSt7Am");

            String date3skyPm = Utils.getStringFromJson(landJson, "rnSt3Pm");
            String date4skyPm = Utils.getStringFromJson(landJson, "rnSt4Pm");
            String date5skyPm = Utils.getStringFromJson(landJson, "rnSt5Pm");
            String date6skyPm = Utils.getStringFromJson(landJson, "rnSt6Pm");
            String date7skyPm = Utils.getStringFromJson(landJson, "rnSt7Pm");

            String date8sky = Utils.getStringFromJson(landJson, "rnSt8");
            String date9sky = Utils.getStringFromJson(landJson, "rnSt9");
            String date10sky = Utils.getStringFromJson(landJson, "rnSt10");

            String date3text = Utils.getStringFromJson(landJson, "wf3Am");
            String date4text = Utils.getStringFromJson(landJson, "wf4Am");
            String date5text = Utils.getStringFromJson(landJson, "wf5Am");
            String date6text = Utils.getStringFromJson(landJson, "wf6Am");
            String date7text = Utils.getStringFromJson(landJson, "wf7Am");

            String date3textPm = Utils.getStringFromJson(landJson, "wf3Pm");
            String date4textPm = Utils.getStringFromJson(landJson, "wf4Pm");
            String date5textPm = Utils.getStringFromJson(landJson, "wf5Pm");
            String date6textPm = Utils.getStringFromJson(landJson, "wf6Pm");
            String date7textPm = Utils.getStringFromJson(landJson, "wf7Pm");

            String date8text = Utils.getStringFromJson(landJson, "wf8");
            String date9text = Utils.getStringFromJson(landJson, "wf9");
            String date10text = Utils.getStringFromJson(landJson, "wf10");

            // removeDay relies on the same-day equality of DayForecast, so the short-term entry on
            // this date is dropped before the mid-range one is added.
            extractCalendar.add(Calendar.DAY_OF_MONTH, 3);
            removeDay(extractCalendar);

            // 3일 간단 예보
            DayForecast day3Forecast = buildDayForecast(extractCalendar, date3sky, date3skyPm, date3text, date3textPm);
            dayForecasts.add(day3Forecast);

            // 4일 간단 예보
            extractCalendar.add(Calendar.DAY_OF_MONTH, 1);
            removeDay(extractCalendar);
            DayForecast day4Forecast = buildDayForecast(extractCalendar, date4sky, date4skyPm, date4text, date4textPm);
            dayForecasts.add(day4Forecast);

            // 5일 간단 예보
            extractCalendar.add(Calendar.DAY_OF_MONTH, 1);
            removeDay(extractCalendar);
            DayForecast day5Forecast = buildDayForecast(extractCalendar, date5sky, date5skyPm, date5text, date5textPm);
            dayForecasts.add(day5Forecast);

            // 6일 간단 예보
            extractCalendar.add(Calendar.DAY_OF_MONTH, 1);
            removeDay(extractCalendar);
            DayForecast day6Forecast = buildDayForecast(extractCalendar, date6sky, date6skyPm, date6text, date6textPm);
            dayForecasts.add(day6Forecast);

            // 7일 간단 예보
            extractCalendar.add(Calendar.DAY_OF_MONTH, 1);
            removeDay(extractCalendar);
            DayForecast day7Forecast = buildDayForecast(extractCalendar, date7sky, date7skyPm, date7text, date7textPm);
            dayForecasts.add(day7Forecast);

            // 8일 간단 예보
            extractCalendar.add(Calendar.DAY_OF_MONTH, 1);
            removeDay(extractCalendar);
            DayForecast day8Forecast = buildDayForecast(extractCalendar, date8sky, null, date8text, null);
            dayForecasts.add(day8Forecast);

            // 9일 간단 예보
            extractCalendar.add(Calendar.DAY_OF_MONTH, 1);
            removeDay(extractCalendar);
            DayForecast day9Forecast = buildDayForecast(extractCalendar, date9sky, null, date9text, null);
            dayForecasts.add(day9Forecast);

            // 10일 간단 예보
            extractCalendar.add(Calendar.DAY_OF_MONTH, 1);
            removeDay(extractCalendar);
            DayForecast day10Forecast = buildDayForecast(extractCalendar, date10sky, null, date10text, null);
            dayForecasts.add(day10Forecast);

            // Eight days were just appended, so size - 8 is the index of the first mid-range day.
            // Without landJson, listSize stays the full size and the loop below assigns nothing.
            listSize = dayForecasts.size() - 8;
        }

        if (tempJson != null) {
            String minTemp3 = Utils.getStringFromJson(tempJson, "taMin3");
            String maxTemp3 = Utils.getStringFromJson(tempJson, "taMax3");

            String minTemp4 = Utils.getStringFromJson(tempJson, "taMin4");
            String maxTemp4 = Utils.getStringFromJson(tempJson, "taMax4");

            String minTemp5 = Utils.getStringFromJson(tempJson, "taMin5");
            String maxTemp5 = Utils.getStringFromJson(tempJson, "taMax5");

            String minTemp6 = Utils.getStringFromJson(tempJson, "taMin6");
            String maxTemp6 = Utils.getStringFromJson(tempJson, "taMax6");

            String minTemp7 = Utils.getStringFromJson(tempJson, "taMin7");
            String maxTemp7 = Utils.getStringFromJson(tempJson, "taMax7");

            String minTemp8 = Utils.getStringFromJson(tempJson, "taMin8");
            String maxTemp8 = Utils.getStringFromJson(tempJson, "taMax8");

            String minTemp9 = Utils.getStringFromJson(tempJson, "taMin9");
            String maxTemp9 = Utils.getStringFromJson(tempJson, "taMax9");

            String minTemp10 = Utils.getStringFromJson(tempJson, "taMin10");
            String maxTemp10 = Utils.getStringFromJson(tempJson, "taMax10");

            DayForecast dayForecast;

            int fSize = dayForecasts.size();
            // i - listSize picks the temperature pair: 0 is day 3, up to 7 for day 10.
            for (int i = listSize; i < fSize; i++) {

                dayForecast = dayForecasts.get(i);

                if (i == listSize) {
                    dayForecast.minTemp = minTemp3;
                    dayForecast.maxTemp = maxTemp3;
                } else if (i == listSize + 1) {
                    dayForecast.minTemp = minTemp4;
                    dayForecast.maxTemp = maxTemp4;
                } else if (i == listSize + 2) {
                    dayForecast.minTemp = minTemp5;
                    dayForecast.maxTemp = maxTemp5;
                } else if (i == listSize + 3) {
                    dayForecast.minTemp = minTemp6;
                    dayForecast.maxTemp = maxTemp6;
                } else if (i == listSize + 4) {
                    dayForecast.minTemp = minTemp7;
                    dayForecast.maxTemp = maxTemp7;
                } else if (i == listSize + 5) {
                    dayForecast.minTemp = minTemp8;
                    dayForecast.maxTemp = maxTemp8;
                } else if (i == listSize + 6) {
                    dayForecast.minTemp = minTemp9;
                    dayForecast.maxTemp = maxTemp9;
                } else if (i == listSize + 7) {
                    dayForecast.minTemp = minTemp10;
                    dayForecast.maxTemp = maxTemp10;
                }
            }
        }
    }

    /**
     * Finds the two organisation names in the footer text, Korean or English by locale, and makes
     * each one a blue, non-underlined link to its site. If a name is missing, indexOf gives -1 and
     * setSpan throws; the catch then leaves the footer as plain text.
     */
    private void setupFooterLinks(String srcTxt) {

        try {
            String naverLink = "기상청";
            String olleLink = "한국환경공단";

            if (!Utils.isKorean(WeatherInfoActivity.this)) {
                naverLink = "Meteorological Agency";
                olleLink = "Air Korea";
            }

            int link1StartIndex = srcTxt.indexOf(naverLink);
            int link1EndIndex = link1StartIndex + naverLink.length();

            int link2StartIndex = srcTxt.indexOf(olleLink);
            int link2EndIndex = link2StartIndex + olleLink.length();

            ClickableSpan link1Span = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Logger.d(TAG, "Click span~");
                    Utils.startWeb(getBaseContext(), getString(R.string.weather_measure_org_url));
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);

                    ds.setUnderlineText(false);
                }
            };

            ClickableSpan link2Span = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Logger.d(TAG, "Click span2~");
                    Utils.startWeb(getBaseContext(), getString(R.string.dust_measure_org_url));
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);

                    ds.setUnderlineText(false);
                }
            };

            SpannableString ss = new SpannableString(srcTxt);
            ss.setSpan(link1Span, link1StartIndex, link1EndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(link2Span, link2StartIndex, link2EndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#007eff")), link1StartIndex, link1EndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#007eff")), link2StartIndex, link2EndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // LinkMovementMethod is what lets the ClickableSpans receive taps; the transparent
            // highlight hides the tap background.
            footerTxt.setText(ss);
            footerTxt.setClickable(true);
            footerTxt.setHighlightColor(Color.TRANSPARENT);
            footerTxt.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts to changes of the two stored JSON keys; runOnUiThread runs the update on the UI
     * thread whichever thread called this. Parsing and the Success state happen here, not in
     * onResponse, which only stores the JSON. Empty and other keys are ignored.
     */
    @Override
    public void onChanged(final String key, Object newValue) {

        if (TextUtils.isEmpty(key)) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if ("recent_weather_air_info_json".equals(key)) {
                    // measureStation must be set at this point, because its name and address are
                    // read again.
                    showAddress(measureStation.getStationNm(), measureStation.getAddr());
                    parseDustJson(AppDataMgr.getInstance().getRecentWeatherAirInfoJson());
                    updateMeasureState(LoadState.Success);
                } else if ("recent_weather_temp_info_json".equals(key)) {
                    parseWeatherJson(AppDataMgr.getInstance().getRecentWeatherTempInfoJson());
                    updateWeatherState(LoadState.Success);
                }
            }
        });
    }

    /**
     * Picks the dust time, else the weather time, and formats it with date first for Korean and
     * time first otherwise. It then shows the refresh icon. A parse failure keeps the current
     * time. When both times are empty it clears the label and stops. Each call adds two one-shot
     * layout listeners that rebuild the hit rectangles.
     */
    private void updateMeasureTime() {

        if (TextUtils.isEmpty(tempMeasureTime) && TextUtils.isEmpty(dustMeasureTime)) {
            measureTimeTxt.setText("");
            return;
        }

        Calendar c = Calendar.getInstance();

        try {
            if (!TextUtils.isEmpty(dustMeasureTime)) {
                Logger.d(TAG, "measure tiem - mDustMeasureTime 적용");
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date date = format.parse(dustMeasureTime);
                c.setTime(date);

            } else if (!TextUtils.isEmpty(tempMeasureTime)) {

                Logger.d(TAG, "measure tiem - mTempMeasureTime 적용");
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
                Date date = format.parse(tempMeasureTime);
                c.setTime(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


        String dateTxt = DateUtils.getMonthDayStrV2(this, c);
        String timeTxt = DateUtils.getTimeStr(this, c.getTimeInMillis());

        String infoTxt = String.format("%s, %s", timeTxt, dateTxt);

        if (Utils.isKorean(this)) {
            infoTxt = String.format("%s, %s", dateTxt, timeTxt);
        }

        refreshBtn.setVisibility(View.VISIBLE);

        measureTimeTxt.setText(infoTxt);

        // Built after layout because it needs the text's measured width: x from 22 dp, y from 20
        // dp, width of the text plus 20 dp for the refresh icon, height 38 dp. The listener
        // removes itself, so it runs once per call.
        measureTimeTxt.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                int txtWidth = measureTimeTxt.getWidth();
                Logger.d(TAG, "kht time txt Y: " + measureTimeTxt.getY());
                Logger.d(TAG, "kht time txt width: " + txtWidth);

                int refreshBtnWidth = Utils.getDipValue(WeatherInfoActivity.this.getBaseContext(), 20);
                int viewHeight = Utils.getDipValue(WeatherInfoActivity.this.getBaseContext(), 38);

                int viewX = Utils.getDipValue(WeatherInfoActivity.this.getBaseContext(), 22);
                int viewY = Utils.getDipValue(WeatherInfoActivity.this.getBaseContext(), 20);

                measureTimeRect = new Rect(viewX, viewY, txtWidth + viewX + refreshBtnWidth, viewHeight + viewY);

                measureTimeTxt.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        dustInfoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Logger.d(TAG, "dust info layout Y: " + dustInfoLayout.getY());
                Logger.d(TAG, "dust info layout Top: " + dustInfoLayout.getTop());

                // The dust layout is taken as centred horizontally on screen and split into three
                // equal cells. Example: screen 1080, layout 900 gives startX 90 and cell 300, so
                // PM10 covers 90–390, PM2.5 390–690 and total 690–990. startY is the layout's top
                // within its parent.
                int screenWidth = Utils.getDisplayInfo(WeatherInfoActivity.this.getBaseContext())[0];
                int dustLayoutWidth = dustInfoLayout.getWidth();

                int startX = (screenWidth - dustLayoutWidth) / 2;
                int startY = dustInfoLayout.getTop();
                int cellWidth = (dustLayoutWidth) / 3;

                pm10Rect = new Rect(startX, startY, startX + cellWidth, dustInfoLayout.getHeight() + startY);
                pm25Rect = new Rect(pm10Rect.right, startY, pm10Rect.right + cellWidth, dustInfoLayout.getHeight() + startY);
                totalRect = new Rect(pm25Rect.right, startY, pm25Rect.right + cellWidth, dustInfoLayout.getHeight() + startY);

                dustInfoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Handles the click targets registered in initListener. Change area and refresh call the same
     * methods as the manual hit testing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_area_btn: {
                openAreaSelect();
                break;
            }

            case R.id.bottom_menu_1_btn: {
                startDetailSettingActivity();
                break;
            }

            case R.id.bottom_menu_2_btn: {
                openDecorationTab(0);
                break;
            }

            case R.id.bottom_menu_3_btn: {
                openDecorationTab(1);
                break;
            }

            case R.id.naver_weather_link_layout: {
                Utils.startWeb(getBaseContext(), getString(R.string.naver_weather_url));
                break;
            }

            case R.id.meteorological_agency_link_layout: {
                Utils.startWeb(getBaseContext(), getString(R.string.weather_measure_org_url));
                break;
            }

            case R.id.air_korea_link_layout: {
                Utils.startWeb(getBaseContext(), getString(R.string.dust_measure_org_url));
                break;
            }

            case R.id.weather_refresh_btn: {
                refreshWeather();
                break;
            }
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing settings screen in the task rather than
     * stacking a new one.
     */
    private void startDetailSettingActivity() {

        Intent intent = new Intent(this, DetailSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.startActivity(intent);
    }

    /**
     * Finds which request answered through mRequestDatas. For ResultCode "0" with the required
     * keys, it stores the raw JSON, view time and station name in AppDataMgr; any other result
     * shows that section's error panel. ResultCode must be the string "0"; a numeric 0 does not
     * equal it. Exceptions are logged, and stopRefreshing runs in every case.
     */
    @Override
    public <T> void onResponse(int requestId, T response) {
        super.onResponse(requestId, response);

        Logger.d(TAG, "onResponse() " + requestId);

        // Removed before parsing, so finish no longer cancels this id even if parsing fails.
        requestIds.remove(Integer.valueOf(requestId));

        try {
            String returnStr = (String) response;
            JSONObject jsonObject = new JSONObject(returnStr);
            BaseRequestData requestData = mRequestDatas.get(requestId);

            if (requestData instanceof MeasureInfoRequest) {

                if (jsonObject.get("ResultCode").equals("0")) {
                    if (isValidResponse(requestData, jsonObject)) {
                        AppDataMgr.getInstance().setRecentWeatherAirInfoJson(returnStr);
                        AppDataMgr.getInstance().setRecentWeatherViewTime(Calendar.getInstance().getTimeInMillis());
                        AppDataMgr.getInstance().setRecentWeatherStationName(measureStation.getStationNm());
                    } else {
                        updateMeasureState(LoadState.Error);
                    }
                } else {
                    updateMeasureState(LoadState.Error);
                }
            } else if (requestData instanceof WeatherInfoRequest) {

                if (jsonObject.get("ResultCode").equals("0")) {
                    if (isValidResponse(requestData, jsonObject)) {
                        AppDataMgr.getInstance().setRecentWeatherTempInfoJson(returnStr);
                        AppDataMgr.getInstance().setRecentWeatherViewTime(Calendar.getInstance().getTimeInMillis());
                        AppDataMgr.getInstance().setRecentWeatherStationName(measureStation.getStationNm());
                        // The "updated" toast is only for refreshes; after a station change the
                        // flag is used up instead.
                        if (!stationChanged) {
                            ToastMsgUtils.showCustom(this, R.string.updated_latest_info_msg);
                        } else {
                            stationChanged = false;
                        }
                    } else {
                        updateWeatherState(LoadState.Error);

                        // In debug builds the rejected JSON is kept through
                        // setTempRecentWeatherTempInfoJson.
                        if (AppDataMgr.getInstance().isDebug()) {
                            AppDataMgr.getInstance().setTempRecentWeatherTempInfoJson(returnStr);
                            ToastMsgUtils.showCustom(this, "Received data error[Temp]");
                        }
                    }

                } else {
                    updateWeatherState(LoadState.Error);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stopRefreshing();
        }
    }

    /**
     * Checks only that the keys the parsers need exist. For dust: measure with pm10Value,
     * pm25Value and khaiValue. For weather: grib with timeList, spaceList, middleLand and
     * middleTemp. A missing data or section object throws JSONException and gives false.
     */
    private boolean isValidResponse(BaseRequestData requestData, JSONObject timeTempResponse) {

        if (timeTempResponse != null) {

            try {
                JSONObject dataObj = (JSONObject) timeTempResponse.get("data");

                if (requestData instanceof MeasureInfoRequest) {
                    JSONObject measureObj = (JSONObject) dataObj.get("measure");

                    if (measureObj.has("pm10Value") && measureObj.has("pm25Value") && measureObj.has("khaiValue")) {
                        return true;
                    }
                } else if (requestData instanceof WeatherInfoRequest) {
                    JSONObject gribObj = (JSONObject) dataObj.get("grib");
                    if (gribObj.has("timeList") && gribObj.has("spaceList") && gribObj.has("middleLand") && gribObj.has("middleTemp")) {
                        return true;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * After the base handling, the failed request's section switches to its error panel.
     */
    @Override
    public void onServerError(int requestId, String result) {
        super.onServerError(requestId, result);

        BaseRequestData requestData = mRequestDatas.get(requestId);

        if (requestData instanceof MeasureInfoRequest) {
            updateMeasureState(LoadState.Error);
        } else if (requestData instanceof WeatherInfoRequest) {
            updateWeatherState(LoadState.Error);
        }
    }

    /**
     * The request type is read from mRequestDatas before deleteRequestData can remove it. Timeouts
     * are handled here: the shared counter is decremented, a network dialog is shown and the
     * request data is deleted. Other errors go to the base class. The id is then dropped, and
     * stopRefreshing checks the counter.
     */
    @Override
    public <T> void onErrorResponse(int requestId, T error) {

        BaseRequestData baseRequestData = mRequestDatas.get(requestId);

        if (baseRequestData instanceof MeasureInfoRequest) {
            updateMeasureState(LoadState.Error);
        } else if (baseRequestData instanceof WeatherInfoRequest) {
            updateWeatherState(LoadState.Error);
        }

        if (error instanceof TimeoutError) {
            mRequestCount--;
            hideLoadingDilaog();
            showDialog(getString(R.string.network_alert_msg), "network_alert_dialog", false);
            deleteRequestData(requestId);
        } else {
            super.onErrorResponse(requestId, error);
        }

        requestIds.remove(Integer.valueOf(requestId));
        stopRefreshing();
    }

    /**
     * Walks spaceList once with three jobs. It appends slots later than both now and the last
     * appended slot to the hourly list, skipping duplicates. It builds a DayForecast for each date
     * other than the extract date from its 09:00 and 15:00 slots. It collects slots that carry
     * minimum or maximum temperatures. A bad entry is logged and skipped. The collected min and
     * max are then copied onto the day with the same date.
     */
    private void buildForecastLists(JSONArray spaceArray, ArrayList<HourForecast> targetHours, Calendar extractCal) {

        if (spaceArray == null || spaceArray.length() <= 0) {
            return;
        }

        ArrayList<HourForecast> minTempHours = new ArrayList<HourForecast>();
        ArrayList<HourForecast> maxTempHours = new ArrayList<HourForecast>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");

        int listSize = spaceArray.length();
        // Starts at the current time, so slots in the past are never appended.
        Calendar lastCal = Calendar.getInstance();

        for (int i = 0; i < listSize; i++) {

            try {
                JSONObject spaceObj = (JSONObject) spaceArray.get(i);

                String forecastDate = Utils.getStringFromJson(spaceObj, "forecastDate");
                String forecastTime = Utils.getStringFromJson(spaceObj, "forecastHour");
                String temp = Utils.getStringFromJson(spaceObj, "t3h");
                String sky = Utils.getStringFromJson(spaceObj, "sky");
                String precipType = Utils.getStringFromJson(spaceObj, "pty");
                String humidity = Utils.getStringFromJson(spaceObj, "reh");
                String rainChance = Utils.getStringFromJson(spaceObj, "pop");
                String minTemp = Utils.getStringFromJson(spaceObj, "tmn");
                String maxTemp = Utils.getStringFromJson(spaceObj, "tmx");

                HourForecast hourForecast = new HourForecast();
                hourForecast.forecastDate = forecastDate;
                hourForecast.forecastTime = forecastTime;
                hourForecast.temp = temp;
                hourForecast.sky = sky;
                hourForecast.precipType = precipType;
                hourForecast.humidity = humidity;
                hourForecast.rainChance = rainChance;
                hourForecast.minTemp = minTemp;
                hourForecast.maxTemp = maxTemp;

                if (!TextUtils.isEmpty(minTemp)) {
                    minTempHours.add(hourForecast);
                }

                if (!TextUtils.isEmpty(maxTemp)) {
                    maxTempHours.add(hourForecast);
                }


                Date forecastDateObj = sdf.parse(forecastDate + forecastTime);
                Calendar forecastCal = Calendar.getInstance();
                forecastCal.setTime(forecastDateObj);

                // Only a slot strictly later than lastCal moves it forward. Example: at 14:10 with
                // slots 12:00, 15:00, 18:00, the 12:00 slot is skipped and the other two are
                // appended.
                if (lastCal.compareTo(forecastCal) == -1) {

                    // Slots are appended to the hourly list from timeList, also when timeList
                    // was empty.
                    if (targetHours != null) {

                        if (targetHours.indexOf(hourForecast) == -1) {
                            targetHours.add(hourForecast);
                        }
                    }
                    lastCal.setTime(sdf.parse(forecastDate + forecastTime));
                }

                // Only the 09:00 and 15:00 slots feed the daily entries: 09:00 sets skyStates[0]
                // and 15:00 sets skyStates[1].
                if ("0900".equals(forecastTime) || "1500".equals(forecastTime)) {
                    Calendar sdfDateCal = Calendar.getInstance();
                    sdfDateCal.setTime(sdf2.parse(forecastDate));

                    if (!DateUtils.isSameDay(sdfDateCal, extractCal)) {

                        DayForecast dayForecast = new DayForecast();
                        dayForecast.date = sdfDateCal;
                        // The new DayForecast is only a search key unless it is added; an existing
                        // entry for the same date is reused.
                        int index = dayForecasts.indexOf(dayForecast);

                        if (index == -1) {
                            dayForecast.skyStates = new String[2];
                            dayForecasts.add(dayForecast);

                        } else {
                            dayForecast = dayForecasts.get(index);
                        }

                        if ("0900".equals(forecastTime)) {
                            dayForecast.skyStates[0] = getSkyText(sky, precipType);
                        } else if ("1500".equals(forecastTime)) {
                            dayForecast.skyStates[1] = getSkyText(sky, precipType);
                        }

                        // The first rain chance seen for a day goes to index 0, any later one to
                        // index 1.
                        if (Utils.isEmpty(dayForecast.rainChances)) {
                            dayForecast.rainChances = new String[2];
                            dayForecast.rainChances[0] = rainChance;
                        } else {
                            dayForecast.rainChances[1] = rainChance;
                        }
                    }
                }
            } catch (JSONException | ParseException e) {
                e.printStackTrace();
            }
        }


        // Without daily entries there is nothing to attach temperatures to.
        if (Utils.isEmpty(dayForecasts)) {
            return;
        }

        if (!Utils.isEmpty(minTempHours)) {

            for (HourForecast forecast : minTempHours) {

                Calendar forecastCal = Calendar.getInstance();
                // A slot whose time fails to parse gives -1 millis and matches no day.
                forecastCal.setTimeInMillis(forecast.getTimeMillisecond());

                DayForecast dayForecast = new DayForecast();
                dayForecast.date = forecastCal;
                int index = dayForecasts.indexOf(dayForecast);
                if (index != -1) {
                    dayForecasts.get(index).minTemp = forecast.minTemp;
                }
            }
        }

        if (!Utils.isEmpty(maxTempHours)) {

            for (HourForecast forecast : maxTempHours) {

                Calendar forecastCal = Calendar.getInstance();
                forecastCal.setTimeInMillis(forecast.getTimeMillisecond());

                DayForecast dayForecast = new DayForecast();
                dayForecast.date = forecastCal;
                int index = dayForecasts.indexOf(dayForecast);
                if (index != -1) {
                    dayForecasts.get(index).maxTemp = forecast.maxTemp;
                }
            }
        }
    }

    /**
     * Removes at most one entry: the first whose date is the same day as the given calendar.
     */
    private void removeDay(Calendar extractCalendar) {

        DayForecast removeDay = new DayForecast();
        removeDay.date = extractCalendar;
        int removeIndex = dayForecasts.indexOf(removeDay);
        if (removeIndex != -1) {
            dayForecasts.remove(removeIndex);
        }
    }

    /**
     * Clones the calendar because loadDailyForecast keeps advancing the same instance; without the
     * clone every day would hold the last date. An empty PM value gives one-element arrays, which
     * MiddleForecastAdapter shows as a single column.
     */
    private DayForecast buildDayForecast(Calendar extractCalendar, String am, String pm, String amText, String pmText) {

        DayForecast forecast = new DayForecast();
        forecast.date = (Calendar) extractCalendar.clone();

        forecast.rainChances = null;
        if (TextUtils.isEmpty(pm)) {
            forecast.rainChances = new String[1];
            forecast.rainChances[0] = am;
        } else {
            forecast.rainChances = new String[2];
            forecast.rainChances[0] = am;
            forecast.rainChances[1] = pm;
        }

        forecast.skyStates = null;
        if (TextUtils.isEmpty(pmText)) {
            forecast.skyStates = new String[1];
            forecast.skyStates[0] = amText;
        } else {
            forecast.skyStates = new String[2];
            forecast.skyStates[0] = amText;
            forecast.skyStates[1] = pmText;
        }
        return forecast;
    }

    /**
     * Builds one slot per timeList entry, including its hourly rain amount. Malformed entries are
     * logged and skipped; a null or empty array gives an empty list.
     */
    private ArrayList<HourForecast> parseHourForecasts(JSONArray timeArray) {

        ArrayList<HourForecast> hourForecasts = new ArrayList<HourForecast>();

        if (timeArray != null && timeArray.length() > 0) {
            int listSize = timeArray.length();

            for (int i = 0; i < listSize; i++) {

                try {
                    JSONObject weatherObj = (JSONObject) timeArray.get(i);

                    String date = Utils.getStringFromJson(weatherObj, "forecastDate");
                    String time = Utils.getStringFromJson(weatherObj, "forecastHour");
                    String temp = Utils.getStringFromJson(weatherObj, "t1h");
                    String sky = Utils.getStringFromJson(weatherObj, "sky");
                    String precipType = Utils.getStringFromJson(weatherObj, "pty");
                    String humidity = Utils.getStringFromJson(weatherObj, "reh");
                    String rainAmount = Utils.getStringFromJson(weatherObj, "rn1");

                    HourForecast forecastItem = new HourForecast();
                    forecastItem.forecastDate = date;
                    forecastItem.forecastTime = time;
                    forecastItem.temp = temp;
                    forecastItem.sky = sky;
                    forecastItem.precipType = precipType;
                    forecastItem.humidity = humidity;
                    forecastItem.rainAmount = rainAmount;

                    hourForecasts.add(forecastItem);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return hourForecasts;
    }

    /**
     * Only the air_info_error tag opens a dialog; other tags do nothing.
     */
    private void showPopup(String popupTag) {

        if ("air_info_error".equals(popupTag)) {
            AlertDialogFragment.Builder alertBuilder = new AlertDialogFragment.Builder();
            alertBuilder.setCustomContentId(R.layout.dialog_air_info_error);
            alertBuilder.showDialog(getSupportFragmentManager(), popupTag);
        }
    }

    /**
     * For the air info error dialog, links the organisation name in txt_3 to its site. Tapping
     * that link or the OK text dismisses the dialog. The link word is chosen by locale, as in
     * setupFooterLinks.
     */
    @Override
    public void onCompleteInflateCustomDialog(View dialogContentView, final DialogFragment dialogFragment) {
        super.onCompleteInflateCustomDialog(dialogContentView, dialogFragment);

        String dialogKey = dialogFragment.getTag();

        if ("air_info_error".equals(dialogKey)) {
            final TextView txt3 = dialogContentView.findViewById(R.id.txt_3);
            String src = txt3.getText().toString();

            String link2 = "한국환경공단";

            if (!Utils.isKorean(WeatherInfoActivity.this)) {
                link2 = "Air Korea";
            }

            int link2StartIndex = src.indexOf(link2);
            int link2EndIndex = link2StartIndex + link2.length();

            ClickableSpan link2Span = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Logger.d(TAG, "Click span~");
                    Utils.startWeb(getBaseContext(), getString(R.string.dust_measure_org_url));
                    dialogFragment.dismiss();
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);

                    ds.setUnderlineText(false);
                }
            };

            SpannableString ss = new SpannableString(src);
            ss.setSpan(link2Span, link2StartIndex, link2EndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#007eff")), link2StartIndex, link2EndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            txt3.setText(ss);
            txt3.setClickable(true);
            txt3.setHighlightColor(Color.TRANSPARENT);
            txt3.setMovementMethod(LinkMovementMethod.getInstance());

            dialogContentView.findViewById(R.id.ok_btn_txt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogFragment.dismiss();
                }
            });
        }
    }

    @Override
    public void onPositiveButtonClick(final View dialogContentView, final DialogFragment dialogFragment) {
        super.onPositiveButtonClick(dialogContentView, dialogFragment);
    }

    /**
     * One day of the mid-range list. Equality is by calendar day only, which lets indexOf and
     * removeDay find a day from a key built from just a date.
     */
    class DayForecast {
        Calendar date;
        /**
         * One or two rain chances: AM and PM, or a single value for days 8 to 10 or for a
         * short-term day with only one slot.
         */
        String[] rainChances;
        String[] skyStates; // 하루에 최대 두번 발표된다.
        String minTemp;
        String maxTemp;

        @Override
        public boolean equals(@Nullable Object obj) {

            try {
                if (obj instanceof DayForecast) {
                    if (DateUtils.isSameDay(date, ((DayForecast) obj).date)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
    }

    /**
     * One slot of the hourly list. The date and time strings together form its identity, which is
     * how duplicates are skipped when spaceList slots are appended.
     */
    class HourForecast {
        String forecastDate;
        String forecastTime;
        String temp;
        String sky;
        String precipType;
        String humidity;
        String rainAmount; // rn1
        String rainChance; // pop
        String minTemp;
        String maxTemp;

        /**
         * Parses forecastDate followed by forecastTime as yyyyMMddHHmm; returns -1 when that
         * fails.
         */
        public long getTimeMillisecond() {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");

            try {
                Date date = sdf.parse(forecastDate + forecastTime);
                return date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return -1;
        }

        /**
         * A null date throws inside the try and is treated as not equal.
         */
        @Override
        public boolean equals(@Nullable Object obj) {

            try {
                if (obj instanceof HourForecast) {
                    if (forecastDate.equals(((HourForecast) obj).forecastDate) && forecastTime.equals(((HourForecast) obj).forecastTime)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
    }

    /**
     * Binds dayForecasts to day cells: the weekday, one or two sky icons with rain chances, and
     * rounded max and min temperatures.
     */
    public class MiddleForecastAdapter extends RecyclerView.Adapter<MiddleForecastAdapter.MiddleViewHolder> {

        private Context context;
        private ArrayList<DayForecast> days;
        private Calendar today;

        public MiddleForecastAdapter(Context context, ArrayList<DayForecast> days) {
            this.context = context;
            this.days = days;
            this.today = Calendar.getInstance();
        }

        @Override
        public int getItemCount() {

            if (!Utils.isEmpty(days)) {
                return days.size();
            }

            return 0;
        }

        @Override
        public void onBindViewHolder(MiddleViewHolder holder, int position) {

            Logger.d(TAG, "kht onBindViewHolder() 2 position: " + position);

            DayForecast dayForecast = days.get(position);

            holder.dayOfWeekTxt.setText(getDayOfWeekLabel(dayForecast.date));

            // Korean labels use 25 dip and others 22 dip.
            int dayLabelSize = 25;

            if (!Utils.isKorean(context)) {
                dayLabelSize = 22;
            }

            holder.dayOfWeekTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dayLabelSize);

            holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

            // Two sky states show the AM and PM columns; any other count shows the single column.
            if (dayForecast.skyStates.length == 2) {

                holder.amLayout.setVisibility(View.VISIBLE);
                holder.pmLayout.setVisibility(View.VISIBLE);
                holder.oneLayout.setVisibility(View.GONE);

                holder.amIconImg.setImageResource(skyIconRes(dayForecast.skyStates[0]));

                holder.pmIconImg.setImageResource(skyIconRes(dayForecast.skyStates[1]));

                // Rain text is set only when enough values exist; otherwise the text view is left
                // unchanged.
                if (!Utils.isEmpty(dayForecast.rainChances) && dayForecast.rainChances.length > 1) {
                    holder.amRainTxt.setText(dayForecast.rainChances[0] + "%");
                    holder.pmRainTxt.setText(dayForecast.rainChances[1] + "%");
                }

            } else {

                holder.amLayout.setVisibility(View.GONE);
                holder.pmLayout.setVisibility(View.GONE);
                holder.oneLayout.setVisibility(View.VISIBLE);

                holder.oneIconImg.setImageResource(skyIconRes(dayForecast.skyStates[0]));

                if (!Utils.isEmpty(dayForecast.rainChances) && dayForecast.rainChances.length > 0) {
                    holder.oneRainTxt.setText(dayForecast.rainChances[0] + "%");
                }
            }

            holder.maxTempTxt.setText(String.valueOf(Utils.getRoundedDouble(dayForecast.maxTemp)));
            holder.minTempTxt.setText(String.valueOf(Utils.getRoundedDouble(dayForecast.minTemp)));
        }

        @Override
        public MiddleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_forcast_middle_item, parent, false);
            return new MiddleViewHolder(view);
        }

        /**
         * Maps sky texts to icons: the texts getSkyText builds plus the mid-range forecast texts.
         * Unmatched text gives -1.
         */
        private int skyIconRes(String skyText) {
            if ("맑음".equals(skyText)) {
                return R.drawable.weather_2_sun;
            } else if ("구름많음".equals(skyText)) {
                return R.drawable.weather_2_partlycloudy;
            } else if ("흐림".equals(skyText)) {
                return R.drawable.weather_2_cloudy;
            } else if ("구름많고 비".equals(skyText) || "흐리고 비".equals(skyText)) {
                return R.drawable.weather_2_rain;
            } else if ("구름많고 눈".equals(skyText) || "구름많고 비/눈".equals(skyText) || "구름많고 눈/비".equals(skyText) || "흐리고 눈".equals(skyText) || "흐리고 비/눈".equals(skyText) || "흐리고 눈/비".equals(skyText)) {
                return R.drawable.weather_2_snow;
            }

            return -1;
        }

        public class MiddleViewHolder extends RecyclerView.ViewHolder {

            TextView dayOfWeekTxt;
            LinearLayout amLayout;
            LinearLayout pmLayout;
            LinearLayout oneLayout;
            ImageView amIconImg;
            ImageView pmIconImg;
            ImageView oneIconImg;
            TextView amRainTxt, pmRainTxt, oneRainTxt;
            TextView maxTempTxt;
            TextView minTempTxt;
            View divider;

            public MiddleViewHolder(View itemView) {
                super(itemView);

                dayOfWeekTxt = itemView.findViewById(R.id.day_of_week_txt);
                amLayout = itemView.findViewById(R.id.weather_am_layout);
                pmLayout = itemView.findViewById(R.id.weather_pm_layout);
                oneLayout = itemView.findViewById(R.id.weather_one_layout);
                amIconImg = itemView.findViewById(R.id.am_weather_icon_img);
                pmIconImg = itemView.findViewById(R.id.pm_weather_icon_img);
                oneIconImg = itemView.findViewById(R.id.one_weather_icon_img);
                amRainTxt = itemView.findViewById(R.id.am_rain_txt);
                pmRainTxt = itemView.findViewById(R.id.pm_rain_txt);
                oneRainTxt = itemView.findViewById(R.id.one_rain_txt);
                maxTempTxt = itemView.findViewById(R.id.max_temp_txt);
                minTempTxt = itemView.findViewById(R.id.min_temp_txt);
                divider = itemView.findViewById(R.id.divider);
            }
        }
    }

    /**
     * Builds the sky text that skyIconRes maps back to an icon. Sky 1 ignores precipitation. Sky 2
     * or 3, and sky 4, add rain for precipitation 1 or 4 and snow for 2 or 3. Unknown or
     * non-numeric codes give an empty string.
     */
    private String getSkyText(String sky, String precipType) {

        String skyTxt = "";

        try {
            int skyValue = Integer.parseInt(sky);
            int precipTypeValue = Integer.parseInt(precipType);

            if (skyValue == 1) {
                skyTxt = "맑음";
            } else if (skyValue == 2 || skyValue == 3) {
                skyTxt = "구름많음";
                if (precipTypeValue == 1 || precipTypeValue == 4) {
                    skyTxt = "구름많고 비";
                } else if (precipTypeValue == 2 || precipTypeValue == 3) {
                    skyTxt = "구름많고 눈";
                }
            } else if (skyValue == 4) {
                skyTxt = "흐림";
                if (precipTypeValue == 1 || precipTypeValue == 4) {
                    skyTxt = "흐리고 비";
                } else if (precipTypeValue == 2 || precipTypeValue == 3) {
                    skyTxt = "흐리고 눈";
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return skyTxt;
    }

    /**
     * English gives the first three letters of the weekday in upper case, e.g. "MON"; Korean gives
     * only the first character.
     */
    private String getDayOfWeekLabel(Calendar targetCal) {

        String dayLabel;
        if (!Utils.isKorean(this)) {

            dayLabel = DateUtils.getDayOfWeekForceEnglish(targetCal.get(Calendar.DAY_OF_WEEK)).substring(0, 3).toUpperCase();
        } else {
            dayLabel = DateUtils.getDayOfWeek(this, targetCal.get(Calendar.DAY_OF_WEEK)).substring(0, 1);
        }

        return dayLabel;
    }

    /**
     * Binds the hourly slots. today is the reference day for the day labels, taken from
     * getRecentViewTime.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

        private Context context;
        private ArrayList<HourForecast> hours;
        private Calendar today;

        public RecyclerAdapter(Context context, ArrayList<HourForecast> hours, Calendar today) {
            this.context = context;
            this.hours = hours;
            this.today = today;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_forcast_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            Logger.d(TAG, "kht onBindViewHolder() 1 position: " + position);
            HourForecast hourForecast = hours.get(position);

            // Reset first because views are recycled; only the first item and midnight slots get a
            // day label.
            holder.tomorrowTxt.setVisibility(View.GONE);
            if (position == 0 || "0000".equals(hourForecast.forecastTime)) {

                // Offsets 0, 1 and 2 give today, tomorrow and two days later, and Korean adds the
                // weekday in brackets. Other offsets leave the label hidden.
                int dayOffset = dayOffset(hourForecast.getTimeMillisecond());

                if (dayOffset == 0) {
                    holder.tomorrowTxt.setVisibility(View.VISIBLE);
                    String todayTxt = getString(R.string.today_txt);
                    if (Utils.isKorean(context)) {
                        Calendar tempCal = Calendar.getInstance();
                        tempCal.setTimeInMillis(hourForecast.getTimeMillisecond());
                        todayTxt += "(" + getDayOfWeekLabel(tempCal) + ")";
                    }
                    holder.tomorrowTxt.setText(todayTxt);
                }

                if (dayOffset == 1) {
                    holder.tomorrowTxt.setVisibility(View.VISIBLE);
                    String tomorrowTxt = getString(R.string.tomorrow_txt);

                    if (Utils.isKorean(context)) {
                        Calendar tempCal = Calendar.getInstance();
                        tempCal.setTimeInMillis(hourForecast.getTimeMillisecond());

                        tomorrowTxt += "(" + getDayOfWeekLabel(tempCal) + ")";
                    }
                    holder.tomorrowTxt.setText(tomorrowTxt);
                } else if (dayOffset == 2) {
                    holder.tomorrowTxt.setVisibility(View.VISIBLE);
                    String twoDayTxt = getString(R.string.two_days_later_txt);

                    if (Utils.isKorean(context)) {
                        Calendar tempCal = Calendar.getInstance();
                        tempCal.setTimeInMillis(hourForecast.getTimeMillisecond());

                        twoDayTxt += "(" + getDayOfWeekLabel(tempCal) + ")";
                    }
                    holder.tomorrowTxt.setText(twoDayTxt);
                }
            }

            holder.timeTxt.setText(formatHour(hourForecast.forecastTime));

            // When no icon matches, the image is left as it was.
            if (hourIconRes(hourForecast) != -1) {
                holder.iconImg.setImageResource(hourIconRes(hourForecast));
            }

            String rainAmount = null;
            String unit = null;
            // timeList slots carry a rain amount shown in mm; spaceList slots have none and fall
            // back to the rain chance in %. The literal compared here is rewritten to "0" on the
            // model itself. Example: "1.5" shows "1.5mm" and a chance of "30" shows "30%". A value
            // already ending in mm or % is shown as is.
            if (!TextUtils.isEmpty(hourForecast.rainAmount)) {
                if (hourForecast.rainAmount.equals("강수없음")) {
                    hourForecast.rainAmount = "0";
                }
                rainAmount = hourForecast.rainAmount;
                unit = "mm";
            } else {
                rainAmount = hourForecast.rainChance;
                unit = "%";
            }

            if (!TextUtils.isEmpty(rainAmount) && (rainAmount.endsWith("mm") || rainAmount.endsWith("%"))) {
                holder.rainTxt.setText(rainAmount);
            } else {
                holder.rainTxt.setText(rainAmount + unit);
            }

            holder.tempTxt.setText(TextUtils.isEmpty(hourForecast.temp) ? "-" : hourForecast.temp);
        }

        @Override
        public int getItemCount() {

            if (!Utils.isEmpty(hours)) {
                return hours.size();
            }

            return 0;
        }

        /**
         * Returns 0 for the same day as today, -1 for any earlier time, and otherwise the number
         * of days counted forward. Example: today Monday and a slot on Wednesday give 2. The loop
         * ends because the slot is known to be later.
         */
        private int dayOffset(long time) {

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(time);

            if (DateUtils.isSameDay(today, c)) {
                return 0;
            }

            if (today.compareTo(c) > 0) {
                return -1;
            }

            Calendar tempCal = (Calendar) today.clone();
            int offset = 0;

            while (!DateUtils.isSameDay(tempCal, c)) {
                offset++;
                tempCal.add(Calendar.DAY_OF_MONTH, 1);
            }

            return offset;

        }

        /**
         * Same code mapping as showCurrentWeather, with the small icon set; precipitation 0 keeps
         * the sky icon.
         */
        private int hourIconRes(HourForecast hourForecast) {
            String sky = hourForecast.sky;
            String precipType = hourForecast.precipType;

            int sunResId = -1;

            try {
                int skyValue = Integer.parseInt(sky);
                int precipTypeValue = Integer.parseInt(precipType);

                if (skyValue == 1) {
                    sunResId = R.drawable.weather_2_sun;
                } else if (skyValue == 2 || skyValue == 3) {
                    sunResId = R.drawable.weather_2_partlycloudy;
                } else if (skyValue == 4) {
                    sunResId = R.drawable.weather_2_cloudy;
                }

                if (precipTypeValue == 0) {
                } else if (precipTypeValue == 1 || precipTypeValue == 4) {
                    sunResId = R.drawable.weather_2_rain;
                } else if (precipTypeValue == 2 || precipTypeValue == 3) {
                    sunResId = R.drawable.weather_2_snow;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return sunResId;
        }

        /**
         * Converts an HHmm string to a 12-hour label. Example: "0900" gives "9 AM", "1200" gives
         * "12 PM", "1500" gives "3 PM", and "0000" gives "0 AM", since hour 0 is printed as is.
         * Strings that are not four characters long give "-".
         */
        private String formatHour(String time) {

            String timeTxt = "-";
            if (!TextUtils.isEmpty(time) && time.length() == 4) {
                int hour = Integer.parseInt(time.substring(0, 2));

                if (hour < 12) {
                    timeTxt = String.format("%d AM", hour);
                    if (Utils.isKorean(context)) {
                        timeTxt = String.format("오전%d시", hour);
                    }
                } else if (hour == 12) {
                    timeTxt = String.format("%d PM", hour);
                    if (Utils.isKorean(context)) {
                        timeTxt = String.format("오후%d시", hour);
                    }
                } else {
                    timeTxt = String.format("%d PM", hour - 12);
                    if (Utils.isKorean(context)) {
                        timeTxt = String.format("오후%d시", hour - 12);
                    }
                }
            }
            return timeTxt;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView tomorrowTxt;
            TextView timeTxt;
            ImageView iconImg;
            TextView rainTxt;
            TextView tempTxt;

            public ViewHolder(View itemView) {
                super(itemView);

                tomorrowTxt = itemView.findViewById(R.id.tomorrow_txt);
                timeTxt = itemView.findViewById(R.id.time_txt);
                iconImg = itemView.findViewById(R.id.weather_icon_img);
                rainTxt = itemView.findViewById(R.id.rain_txt);
                tempTxt = itemView.findViewById(R.id.temp_txt);
            }
        }
    }
}
