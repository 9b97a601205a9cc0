/*
 * Refreshes weather data for a chosen measuring station by sending two requests, an air measure
 * request by station name and a forecast request by position, to URLs set just before each send.
 * sendRequest keys each request by its returned sequence in pendingRequests and raises
 * pendingCount, and each listener callback lowers the count. onResponse looks up the request by
 * sequence, checks the result code and the expected JSON keys, and keeps the raw JSON in
 * responseJsons. Only when both JSONs are held and no request is pending are they published to
 * AppDataMgr with the current time and station name. onCreate must build the caches before
 * onStartCommand uses them.
 */
package com.melralia.goodlock.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.SparseArray;

import com.melralia.goodlock.GoodLockApplication;
import com.melralia.goodlock.data.MeasureStationData;
import com.melralia.goodlock.net.NetworkConstants;
import com.melralia.goodlock.net.data.MeasureInfoRequest;
import com.melralia.goodlock.net.data.WeatherInfoRequest;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melbetix.network.NetworkManager;
import com.melbetix.network.data.BaseRequestData;
import com.melbetix.network.listener.BaseResponseListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 백그라운드 작업을 처리하기 위한 서비스 클래스
 *
 */

@Deprecated
public class GoodLockWeatherService extends Service implements BaseResponseListener {
    private final static String TAG = GoodLockWeatherService.class.getSimpleName();

    /**
     * Requests sent and not yet answered; sendRequest raises it and each listener callback lowers
     * it.
     */
    private int pendingCount;
    /**
     * Maps the sequence from NetworkManager to the request sent, so onResponse can tell which kind
     * of response arrived.
     */
    private SparseArray<BaseRequestData> pendingRequests;
    /**
     * Key 1 holds the measure JSON and key 2 the weather JSON. Entries are cleared when a refresh
     * starts.
     */
    private SparseArray<String> responseJsons;
    /**
     * Station from the latest refresh intent; its name is published along with the data.
     */
    private MeasureStationData selectedStation;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "kht onCreate()");
        initCaches();
    }

    private void initCaches() {
        pendingRequests = new SparseArray<>();
        responseJsons = new SparseArray<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns true only when "data" holds the object the request type needs: "measure" with
     * pm10Value, pm25Value and khaiValue, or "grib" with timeList, spaceList, middleLand and
     * middleTemp. A missing key throws JSONException and yields false, while a cast failure
     * reaches onResponse's catch.
     */
    private boolean isValidResponse(BaseRequestData requestData, JSONObject resultJson) {
        if (resultJson != null) {
            try {
                JSONObject dataJson = (JSONObject) resultJson.get("data");
                if (requestData instanceof MeasureInfoRequest) {
                    JSONObject measureJson = (JSONObject) dataJson.get("measure");
                    if (measureJson.has("pm10Value") && measureJson.has("pm25Value") && measureJson.has("khaiValue")) {
                        return true;
                    }
                } else if (requestData instanceof WeatherInfoRequest) {
                    JSONObject gribJson = (JSONObject) dataJson.get("grib");
                    if (gribJson.has("timeList") && gribJson.has("spaceList") && gribJson.has("middleLand") && gribJson.has("middleTemp")) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    private void storeResponse(BaseRequestData data, String resultJson) {
        // Any other request type would be stored under key 0.
        int key = 0;
        if (data instanceof MeasureInfoRequest) {
            key = 1;
        } else if (data instanceof WeatherInfoRequest) {
            key = 2;
        }
        responseJsons.put(key, resultJson);

        // For example, the measure reply drops pendingCount from 2 to 1 and is stored alone; the
        // weather reply drops it to 0 and makes two entries, so both are published.
        if (pendingCount <= 0 && responseJsons.size() == 2) {
            AppDataMgr.getInstance().setRecentWeatherAirInfoJson(responseJsons.get(1));
            AppDataMgr.getInstance().setRecentWeatherTempInfoJson(responseJsons.get(2));
            AppDataMgr.getInstance().setRecentWeatherViewTime(Calendar.getInstance().getTimeInMillis());
            AppDataMgr.getInstance().setRecentWeatherStationName(selectedStation.getStationNm());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            Logger.d(TAG, "kht onStartCommand() " + action);
            if ("action_refresh_weather".equals(action)) {
                // A refresh without a station extra does nothing, keeping the previous responses.
                selectedStation = intent.getParcelableExtra("selected_measure_station_data");
                if (selectedStation != null) {
                    // Old responses are cleared so a publish needs both replies from this refresh.
                    responseJsons.clear();
                    requestMeasureInfo(selectedStation.getStationNm());
                    requestWeatherInfo(selectedStation.getPosX(), selectedStation.getPosY());
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public <T> void onResponse(int requestSequence, T responseCls) {
        try {
            // Lowered first, so storeResponse sees the count that includes this reply.
            pendingCount--;
            String resultJson = (String) responseCls;
            JSONObject resultJsonData = new JSONObject(resultJson);
            BaseRequestData requestData = pendingRequests.get(requestSequence);
            if (requestData instanceof MeasureInfoRequest) {
                // The result code is matched against the string "0", so a numeric value in that
                // field does not match.
                if (resultJsonData.get("ResultCode").equals("0")) {
                    if (isValidResponse(requestData, resultJsonData)) {
                        storeResponse(requestData, resultJson);
                    } else if(AppDataMgr.getInstance().isDebug()){
                        AppDataMgr.getInstance().setTempRecentWeatherAirInfoJson(resultJson);
                        ToastMsgUtils.showCustom(this, "Received data error[Air]");
                    }
                }
            } else if (requestData instanceof WeatherInfoRequest) {
                if (resultJsonData.get("ResultCode").equals("0")) {
                    if (isValidResponse(requestData, resultJsonData)) {
                        storeResponse(requestData, resultJson);
                    } else if(AppDataMgr.getInstance().isDebug()){
                        AppDataMgr.getInstance().setTempRecentWeatherTempInfoJson(resultJson);
                        ToastMsgUtils.showCustom(this, "Received data error[Temp]");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public <T> void onErrorResponse(int requestSequence, T responseCls) {
        pendingCount--;
    }

    @Override
    public void onInvalidSession(int resultCode, String message) {
        pendingCount--;
    }

    @Override
    public void onParameterError(int resultCode, String message) {
        pendingCount--;
    }

    @Override
    public void onResultError(int resultCode, String message) {
        pendingCount--;
    }

    @Override
    public void onServerError(int resultCode, String message) {
        pendingCount--;
    }

    private int sendRequest(BaseRequestData baseRequestData) {
        if (!Utils.isEnableNetwork(this)) {
            return -1;
        }

        // The sequence returned by requestDataFromOther becomes the key in pendingRequests; with
        // the network off nothing is recorded or counted and -1 is returned.
        int ret = NetworkManager.getInstance().requestDataFromOther(baseRequestData, this);
        baseRequestData.setRequestSequence(ret);
        pendingRequests.put(baseRequestData.getRequestSequence(), baseRequestData);

        pendingCount++;
        return ret;
    }

    /**
     * 현재 측정 정보 요청
     *
     * @param stationName 유저 설정
     */
    private void requestMeasureInfo(String stationName) {
        if (TextUtils.isEmpty(stationName)) {
            Logger.e(TAG, "Invalid arg.");
            return;
        }

        try {
            // The station name is URL-encoded as UTF-8; if encoding fails the raw name is used.
            stationName = URLEncoder.encode(stationName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        NetworkConstants.ServerConfig serverConfig = new NetworkConstants.ServerConfig();
        GoodLockApplication app = (GoodLockApplication) getApplication();
        // The measure URL with the station query is registered under the request's class name
        // before the request is created and sent.
        GoodLockApplication.updateServerInfo(MeasureInfoRequest.class.getCanonicalName(), 0,
                serverConfig.MEASURE_INFO_URL + "?stationNm=" + stationName);

        MeasureInfoRequest sendRequest = new MeasureInfoRequest();
        sendRequest(sendRequest);
    }

    /**
     * 측정단기예보 정보 요청
     *
     * @param posX GPS 정보
     * @param posY GPS 정보
     */
    private void requestWeatherInfo(String posX, String posY) {
        if (TextUtils.isEmpty(posX) || TextUtils.isEmpty(posY)) {
            Logger.e(TAG, "Invalid arg.");
            return;
        }

        NetworkConstants.ServerConfig serverConfig = new NetworkConstants.ServerConfig();
        GoodLockApplication app = (GoodLockApplication) getApplication();
        // posY is sent as longitude and posX as latitude.
        GoodLockApplication.updateServerInfo(WeatherInfoRequest.class.getCanonicalName(), 0,
                serverConfig.WEATHER_INFO_URL + "?longitude=" + posY + "&latitude=" + posX);

        WeatherInfoRequest sendRequest = new WeatherInfoRequest();
        sendRequest(sendRequest);
    }
}
