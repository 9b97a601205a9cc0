/*
 * Builds an air-quality and weather screen from a device location, preset coordinates, or a
 * station chosen in another screen. The location becomes a nearby-station query. The first station
 * returned then drives two more requests: one for its dust measurement and one for weather at its
 * coordinates. Every server reply comes back through onResponse, which picks a branch by the type
 * of the stored request object. The weather reply is turned into an hourly list and a per-day
 * list, shown in two horizontal RecyclerViews. The per-day list is built from the short-range 0900
 * and 1500 slots plus middle-range land data for days 3 to 10. Before each request is built, its
 * target URL is registered under the request class's canonical name through
 * GoodLockApplication.updateServerInfo.
 */
package com.melralia.goodlock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melralia.goodlock.data.MeasureStationData;
import com.melralia.goodlock.net.NetworkConstants;
import com.melralia.goodlock.net.data.MeasureInfoRequest;
import com.melralia.goodlock.net.data.MeasureStationListRequest;
import com.melralia.goodlock.net.data.SearchMeasureStationRequest;
import com.melralia.goodlock.net.data.WeatherInfoRequest;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.DateUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.PermissionUtil;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WeatherUtils;
import com.melbetix.network.data.BaseRequestData;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseActivity for requestDataFromOther, the mRequestDatas lookup used in onResponse,
 * and the initView and onResponse hooks it overrides.
 */
public class TestWeatherActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag passed to every Logger call in this class and its inner adapters.
     */
    private static final String TAG = TestWeatherActivity.class.getSimpleName();

    // Time Forecast 목록
    private ArrayList<TimeForecastItem> timeForecastItems;
    // Middle Range Forecast 목록
    private ArrayList<DayForecastItem> middleForecastItems;

    // View 부분
    private Button grantPermissionBtn;
    private TextView grantPermissionTxt;
    private Button dustInfoBtn;
    private Button station1Btn;
    private Button station2Btn;
    private Button station3Btn;
    private TextView dustStationNameTxt;
    private TextView dustStationAddrTxt;
    private TextView curTempTxt;
    private ImageView curSkyImg;

    private ImageView dust10GradeImg;
    private TextView dust10GradeTxt;
    private ImageView dust25GradeImg;
    private TextView dust25GradeTxt;
    private ImageView totalGradeImg;
    private TextView totalGradeTxt;
    private TextView measureTimeTxt;

    private RecyclerView timeForecastList;
    private RecyclerAdapter timeForecastAdapter;
    private RecyclerView middleForecastList;
    private MiddleForecastAdapter middleForecastAdapter;

    /**
     * -1 marks "no coordinate yet"; requestNearMeasureStations refuses to send while either field
     * still holds it, so no station query goes out before a fix, a preset or a chosen station
     * arrives.
     */
    private double latitude = -1;
    private double longitude = -1;
    private int bgRadiusSize;

    // 단기 예보 날씨 정보를 파싱한다.
    private void parseTimeForecasts(JSONArray dataArray, ArrayList<TimeForecastItem> items) {
        // Merges short-range entries into items and builds per-day middle entries from the 0900
        // and 1500 slots. middleForecastItems is created anew for each weather response and is
        // filled here and in parseMiddleForecasts. A null or empty array changes nothing.
        if (dataArray == null || dataArray.length() <= 0) {
            return;
        }

        // 최고/최저 온도 정보가 들어있는 임시 항목 목록
        ArrayList<TimeForecastItem> maxTempItems = new ArrayList<>();
        // These hold only the entries whose tmn or tmx value is non-empty. After the loop they
        // copy daily minimum and maximum temperatures onto the matching day entries.
        ArrayList<TimeForecastItem> minTempItems = new ArrayList<>();

        // 날짜 포맷(중기 예보 처리시 필요함)
        DateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");

        int length = dataArray.length();
        for (int i = 0; i < length; i++) {
            try {
                // Each element is handled inside its own try, so a JSONException on one element
                // skips only that element and the loop goes on.
                JSONObject data = (JSONObject) dataArray.get(i);

                String forecastDate = Utils.getStringFromJson(data, "forecastDate");
                String forecastHour = Utils.getStringFromJson(data, "forecastHour");
                String temp = Utils.getStringFromJson(data, "t3h");
                String sky = Utils.getStringFromJson(data, "sky");
                String pty = Utils.getStringFromJson(data, "pty");
                String reh = Utils.getStringFromJson(data, "reh");
                String pop = Utils.getStringFromJson(data, "pop");
                // 최고/최저 온도는 별도의 목록을 생성해서 1차 후처리 한다.
                String tmn = Utils.getStringFromJson(data, "tmn");
                String tmx = Utils.getStringFromJson(data, "tmx");

                // One item object may end up in three lists at once, namely items, minTempItems
                // and maxTempItems. Later changes to it are therefore seen in all of them.
                TimeForecastItem item = new TimeForecastItem();
                item.date = forecastDate;
                item.hour = forecastHour;
                item.temp = temp;
                item.sky = sky;
                item.pty = pty;
                item.reh = reh;
                item.pop = pop;
                item.minTemp = tmn;
                item.maxTemp = tmx;

                // 최고, 최저 온도를 별도관리함.
                // 여기에서 사용될 항목은 최저/최대 항목만 관리해야 함.
                if (!TextUtils.isEmpty(tmn)) {
                    // An entry that carries both tmn and tmx is added to both lists.
                    minTempItems.add(item);
                }
                if (!TextUtils.isEmpty(tmx)) {
                    maxTempItems.add(item);
                }

                // Item 중복 처리
                if (items != null && (items.indexOf(item) == -1)) {
                    // An item is added only when items holds no
                    // entry with the same date and hour (TimeForecastItem.equals). A
                    // very-short-range entry already in the list therefore wins over the
                    // short-range one.
                    items.add(item);
                }

                // 중기 예보 Item 구성
                // 0900, 1500 시각 데이터를 기준으로 중기예보를 구성함.
                if ("0900".equals(forecastHour) || "1500".equals(forecastHour)) {
                    try {
                        Calendar calendar = Calendar.getInstance();
                        // A malformed date raises ParseException, which is caught just below. The
                        // item has already been merged into items at that point, so only its
                        // per-day contribution is lost.
                        calendar.setTime(dayFormat.parse(forecastDate));

                        // 1. 날짜가 동일하지 않은 경우만, 즉! 내일부터 데이터인 경우만 Item 구성
                        if (DateUtils.isToday(calendar)) {
                            // continue skips just the per-day step for today's slots; today's
                            // entries still appear in the hourly list.
                            continue;
                        }
                        // 2. 중기예보 항목 찾기, 없으면 추가
                        DayForecastItem dayItem = new DayForecastItem();
                        dayItem.date = calendar;

                        // indexOf relies on DayForecastItem.equals, which compares calendar days.
                        // The second slot of a day therefore finds the entry the first slot
                        // created instead of adding a duplicate.
                        int index = middleForecastItems.indexOf(dayItem);
                        if(index == -1) {
                            // 찾지 못한 경우
                            dayItem.weathers = new String[2];
                            middleForecastItems.add(dayItem);
                        } else {
                            dayItem = middleForecastItems.get(index);
                        }

                        // 날씨 추가
                        if ("0900".equals(forecastHour)) {
                            // The text comes from getSkyText and is later mapped back to an icon
                            // by MiddleForecastAdapter.getSkyIconRes, so both must use the same
                            // wording.
                            dayItem.weathers[0] = getSkyText(sky, pty);
                        } else if ("1500".equals(forecastHour)) {
                            dayItem.weathers[1] = getSkyText(sky, pty);
                        }
                        // 강수 추가
                        if (Utils.isEmpty(dayItem.rainProbs)) {
                            // Rain probabilities are placed in arrival order, unlike weathers,
                            // which is placed by hour. For a day seen as 0900 then 1500, the first
                            // pop lands in [0] and the second in [1]. A third slot for the same
                            // day would overwrite [1].
                            dayItem.rainProbs = new String[2];
                            dayItem.rainProbs[0] = pop;
                        } else {
                            dayItem.rainProbs[1] = pop;
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 중기예보 항목에 최저/최고 온도를 반영함.
        if (!Utils.isEmpty(middleForecastItems)) {
            // 최소 온도 중기 항목 구성
            if (!Utils.isEmpty(minTempItems)) {
                for (TimeForecastItem item : minTempItems) {
                    // day 정보를 추출해야 한다.
                    Calendar cal = Calendar.getInstance();
                    // getTimeMillisecond joins date and hour. Only the resulting day is used for
                    // matching, so a tmn given at 0600 still reaches that day's entry.
                    cal.setTimeInMillis(item.getTimeMillisecond());

                    // 같은 날의 중기예보 항목에 최저 온도를 갱신한다.
                    DayForecastItem dayItem = new DayForecastItem();
                    dayItem.date = cal;

                    int idx = middleForecastItems.indexOf(dayItem);
                    if (idx != -1) {
                        dayItem = middleForecastItems.get(idx);
                        // If several entries of the same day carry tmn, the last one in input
                        // order wins.
                        dayItem.minTemp = item.minTemp;
                    }
                }
            }

            // 최고 온도 중기 항목 구성
            if (!Utils.isEmpty(maxTempItems)) {
                for (TimeForecastItem item : maxTempItems) {
                    // day 정보를 추출해야 한다.
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(item.getTimeMillisecond());

                    // 같은 날의 중기예보 항목에 최고 온도를 갱신한다.
                    DayForecastItem dayItem = new DayForecastItem();
                    dayItem.date = cal;

                    int idx = middleForecastItems.indexOf(dayItem);
                    if (idx != -1) {
                        dayItem = middleForecastItems.get(idx);
                        // As with the minimum pass, the last tmx of a day in input order is the
                        // value kept.
                        dayItem.maxTemp = item.maxTemp;
                    }
                }
            }
        }
    }

    // 중기 예보를 별도로 2차가공 한다.
    private void parseMiddleForecasts(final JSONObject land, Calendar startCal) {
        // Appends exactly eight day entries to middleForecastItems, for startCal plus 3 through
        // plus 10 days. startCal is advanced in place, so the caller's Calendar ends ten days
        // later.
        if (land == null) {
            return;
        }

        // 강수 데이터 추출(AM, PM)
        String rain3 = Utils.getStringFromJson(land, "rnSt3Am");
        String rain4 = Utils.getStringFromJson(land, "rnSt4Am");
        String rain5 = Utils.getStringFromJson(land, "rnSt5Am");
        String rain6 = Utils.getStringFromJson(land, "rnSt6Am");
        String rain7 = Utils.getStringFromJson(land, "rnSt7Am");
        String rain3pm = Utils.getStringFromJson(land, "rnSt3Pm");
        String rain4pm = Utils.getStringFromJson(land, "rnSt4Pm");
        String rain5pm = Utils.getStringFromJson(land, "rnSt5Pm");
        String rain6pm = Utils.getStringFromJson(land, "rnSt6Pm");
        String rain7pm = Utils.getStringFromJson(land, "rnSt7Pm");
        String rain8 = Utils.getStringFromJson(land, "rnSt8"); // 8~10 (AM, PM 동일)
        String rain9 = Utils.getStringFromJson(land, "rnSt9");
        String rain10 = Utils.getStringFromJson(land, "rnSt10");

        // 날씨 데이터를 추출(AM, PM)
        String weather3 = Utils.getStringFromJson(land, "wf3Am");
        String weather4 = Utils.getStringFromJson(land, "wf4Am");
        String weather5 = Utils.getStringFromJson(land, "wf5Am");
        String weather6 = Utils.getStringFromJson(land, "wf6Am");
        String weather7 = Utils.getStringFromJson(land, "wf7Am");
        String weather3Pm = Utils.getStringFromJson(land, "wf3Pm");
        String weather4Pm = Utils.getStringFromJson(land, "wf4Pm");
        String weather5Pm = Utils.getStringFromJson(land, "wf5Pm");
        String weather6Pm = Utils.getStringFromJson(land, "wf6Pm");
        String weather7Pm = Utils.getStringFromJson(land, "wf7Pm");
        String weather8 = Utils.getStringFromJson(land, "wf8"); // 8~10 (AM, PM 동일)
        String weather9 = Utils.getStringFromJson(land, "wf9");
        String weather10 = Utils.getStringFromJson(land, "wf10");

        // 중기 예보 항목 구성(3~7, 8~10)
        // SKY 값은 String 으로 우선 관리한다.

        // 3, 4, 5, 6, 7
        Calendar cal = startCal;
        // Worked example: with extractDt on day D, the entries are dated D+3, D+4, and so on up to
        // D+10. Each one is a clone taken by createDayForecast before the next add moves the
        // calendar.
        cal.add(Calendar.DATE, 3);
        // These entries are appended after the ones built by parseTimeForecasts, with no indexOf
        // check. The list therefore reads short-range days first, then middle-range days.
        middleForecastItems.add(createDayForecast(cal, rain3, rain3pm, weather3, weather3Pm));

        cal.add(Calendar.DATE, 1);
        middleForecastItems.add(createDayForecast(cal, rain4, rain4pm, weather4, weather4Pm));

        cal.add(Calendar.DATE, 1);
        middleForecastItems.add(createDayForecast(cal, rain5, rain5pm, weather5, weather5Pm));

        cal.add(Calendar.DATE, 1);
        middleForecastItems.add(createDayForecast(cal, rain6, rain6pm, weather6, weather6Pm));

        cal.add(Calendar.DATE, 1);
        middleForecastItems.add(createDayForecast(cal, rain7, rain7pm, weather7, weather7Pm));

        // 8, 9, 10
        cal.add(Calendar.DATE, 1);
        // Passing null as the afternoon values makes createDayForecast build one-element arrays.
        // MiddleForecastAdapter then shows the single-column layout for days 8 to 10.
        middleForecastItems.add(createDayForecast(cal, rain8, null, weather8, null));

        cal.add(Calendar.DATE, 1);
        middleForecastItems.add(createDayForecast(cal, rain9, null, weather9, null));

        cal.add(Calendar.DATE, 1);
        middleForecastItems.add(createDayForecast(cal, rain10, null, weather10, null));
    }

    /**
     * The date is cloned because parseMiddleForecasts keeps advancing the same Calendar after each
     * call. Without the clone, all eight entries would end up on D+10.
     */
    private DayForecastItem createDayForecast(Calendar calendar, String rainAm, String rainPm, String weatherAm, String weatherPm) {
        DayForecastItem item = new DayForecastItem();
        item.date = (Calendar) calendar.clone();

        item.rainProbs = null;
        // TextUtils.isEmpty treats both null and "" as empty. For example, ("20", "", "a", "b")
        // gives rainProbs of length 1 and weathers of length 2; the two arrays are sized
        // independently.
        if (TextUtils.isEmpty(rainPm)) {
            item.rainProbs = new String[1];
            item.rainProbs[0] = rainAm;
        } else {
            item.rainProbs = new String[2];
            item.rainProbs[0] = rainAm;
            item.rainProbs[1] = rainPm;
        }

        item.weathers = null;
        if (TextUtils.isEmpty(weatherPm)) {
            item.weathers = new String[1];
            item.weathers[0] = weatherAm;
        } else {
            item.weathers = new String[2];
            item.weathers[0] = weatherAm;
            item.weathers[1] = weatherPm;
        }

        return item;
    }

    // 초단기 예보 목록을 처리한다.
    private ArrayList<TimeForecastItem> parseTimeForecastList(JSONArray array) {
        // Returns a new list, empty rather than null on null or empty input. parseTimeForecasts
        // can therefore always merge short-range entries into the result.
        ArrayList<TimeForecastItem> items = new ArrayList<>();
        if (array == null || array.length() <= 0) {
            return items;
        }

        int length = array.length();
        for (int i = 0; i < length; i++) {
            try {
                JSONObject data = (JSONObject) array.get(i);
                String forecastDate = Utils.getStringFromJson(data, "forecastDate");
                String forecastHour = Utils.getStringFromJson(data, "forecastHour");
                // Very-short-range entries use the "temp" key where short-range ones use "t3h".
                // They carry rn1 as a rain amount but no pop, so pop stays null on these items.
                String temp = Utils.getStringFromJson(data, "temp");
                String sky = Utils.getStringFromJson(data, "sky");
                String pty = Utils.getStringFromJson(data, "pty");
                String reh = Utils.getStringFromJson(data, "reh");
                String rn1 = Utils.getStringFromJson(data, "rn1");

                TimeForecastItem item = new TimeForecastItem();
                item.date = forecastDate;
                item.hour = forecastHour;
                item.temp = temp;
                item.sky = sky;
                item.pty = pty;
                item.reh = reh;
                item.rainAmount = rn1;
                // No duplicate check here: the list is fresh, and duplicates only matter when
                // short-range data is merged in later.
                items.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return items;
    }

    // 미세먼지 등급을 반환함.(읽어올 아이콘이 없으면 -1를 반환함)
    private int getDustGradeIcon(String grade) {
        if ("1".equals(grade)) {
            return R.drawable.weather_dust_good;
        } else if ("2".equals(grade)) {
            return R.drawable.weather_dust_normal;
        } else if ("3".equals(grade)) {
            return R.drawable.weather_dust_bad;
        } else if ("4".equals(grade)) {
            return R.drawable.weather_dust_verybad;
        }
        return -1;
    }

    /**
     * Same grade keys as getDustGradeIcon. Any other input, null included, shows "-".
     */
    private String getDustGradeText(String grade) {
        if ("1".equals(grade)) {
            return "좋음";
        } else if ("2".equals(grade)) {
            return "보통";
        } else if ("3".equals(grade)) {
            return "나쁨";
        } else if ("4".equals(grade)) {
            return "매우나쁨";
        } else {
            return "-";
        }
    }

    /**
     * Only updates the coordinate fields and logs them; it sends no request itself. A new fix is
     * used by the next station query that a button or result triggers.
     */
    private final LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            String provider = location.getProvider();
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            double altitude = location.getAltitude();

            Logger.d(TAG, "GpsLocationListener 위치정보 : " + provider +
                    "\n위도 : " + latitude + "\n경도 : " + longitude + "\n고도  : " + altitude);
        }

        public void onProviderDisabled(String provider) {}
        public void onProviderEnabled(String provider) {}
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };

    /**
     * The lint check is suppressed because the permission is tested through PermissionUtil, which
     * lint cannot see.
     */
    @SuppressLint("MissingPermission")
    private void requestLastKnownLocation() {
        LocationManager mgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Without the permission the method returns before touching the coordinate fields, so they
        // keep whatever value they had.
        if(!PermissionUtil.isGrantedLocation(this)) return;

        // Only the last GPS fix is read. When there is none, the coordinates stay unchanged and no
        // update listener is registered either.
        Location lastLocation = mgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (lastLocation != null) {
            String provider = lastLocation.getProvider();
            latitude = lastLocation.getLatitude();
            longitude = lastLocation.getLongitude();
            double altitude = lastLocation.getAltitude();

            Logger.d(TAG, "최근 위치정보 : " + provider + "\n위도 : " + latitude +
                    "\n경도 : " + longitude + "\n고도  : " + altitude);

            // 리스너 등록 부분 : 현재 위치를 지속적으로 업데이트한다.
            mgr.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    60000,		// 최소 시간(1분)
                    10,
                    locationListener);

            mgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    60000,		// 통신 모듈을 받을 최소 시간과 거리
                    10,			// 통신 모듈을 받을 최소 시간과 거리
                    locationListener);
        }
    }

    // 하늘 상태 정보를 반환한다.
    private String getSkyText(String sky, String pty) {
        // Falls back to "" when sky or pty is not an integer (the exception is caught) or when sky
        // is outside 1 to 4. pty refines only sky 2 to 4; for sky 1 it is ignored. Example: sky
        // "4" and pty "1" give the cloudy-with-rain text, while sky "1" and pty "1" still give the
        // clear text.
        String weatherText = "";

        try {
            int skyData = Integer.parseInt(sky);
            int ptyData = Integer.parseInt(pty);

            // 구름량(sky), 날씨코드(pty)
            if (skyData == 1) {
                weatherText = "맑음";
            } else if (skyData == 2 || skyData == 3) {
                weatherText = "구름많음";
                if (ptyData == 1 || ptyData == 4) {
                    weatherText = "구름많고 비";
                } else if (ptyData == 2 || ptyData == 3) {
                    weatherText = "구름많고 눈";
                }
            } else if (skyData == 4) {
                weatherText = "흐림";
                if (ptyData == 1 || ptyData == 4) {
                    weatherText = "흐리고 비";
                } else if (ptyData == 2 || ptyData == 3) {
                    weatherText = "흐리고 눈";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weatherText;
    }

    /**
     * Unlike the other request methods, this one sends the request without registering a URL
     * first.
     */
    private void requestMeasureStationSearch() {
        SearchMeasureStationRequest req = new SearchMeasureStationRequest();
        requestDataFromOther(req);
    }

    /**
     * Rejects null or empty station names before any URL change. The name goes into the stationNm
     * query parameter as given.
     */
    private void requestMeasureInfo(String stationName) {
        if (TextUtils.isEmpty(stationName)) {
            Logger.e(TAG, "Invalid arg.");
            return;
        }

        // 서버 정보를 동적으로 변경한다.
        NetworkConstants.ServerConfig serverData = new NetworkConstants.ServerConfig();

        // The URL is registered under the request class's canonical name before the request object
        // is created. Every request method here keeps this same order.
        String se = MeasureInfoRequest.class.getCanonicalName();
        String destUrl = serverData.MEASURE_INFO_URL + "?stationNm=" + stationName;
        GoodLockApplication.updateServerInfo(se, 0, destUrl);

        MeasureInfoRequest req = new MeasureInfoRequest();
        requestDataFromOther(req);
    }

    /**
     * A coordinate of exactly -1 is indistinguishable from the "not set" marker and is rejected
     * too.
     */
    private void requestNearMeasureStations(double latitude, double longitude) {
        if (latitude == -1 || longitude == -1) {
            Logger.e(TAG, "Invalid arg.");
            return;
        }

        // 서버 정보를 동적으로 변경한다.
        NetworkConstants.ServerConfig serverData = new NetworkConstants.ServerConfig();

        String se = MeasureStationListRequest.class.getCanonicalName();
        // Example: latitude 37.5 and longitude 126.8 produce the query
        // "?longitude=126.8&latitude=37.5" appended to NEAR_MEASURE_STATION_LIST_URL.
        String destUrl = serverData.NEAR_MEASURE_STATION_LIST_URL + "?longitude="+longitude+"&latitude="+latitude;
        GoodLockApplication.updateServerInfo(se, 0, destUrl);

        MeasureStationListRequest req = new MeasureStationListRequest();
        requestDataFromOther(req);
    }

    /**
     * posX is sent as latitude and posY as longitude, the same pairing onActivityResult and
     * onNewIntent use for station data.
     */
    private void requestWeatherInfo(String posX, String posY) {
        if (TextUtils.isEmpty(posX) || TextUtils.isEmpty(posY)) {
            Logger.e(TAG, "Invalid arg.");
            return;
        }

        // 서버 정보를 동적으로 변경한다.
        NetworkConstants.ServerConfig serverData = new NetworkConstants.ServerConfig();

        String se = WeatherInfoRequest.class.getCanonicalName();
        String destUrl = serverData.WEATHER_INFO_URL + "?longitude="+posY+"&latitude="+posX;
        GoodLockApplication.updateServerInfo(se, 0, destUrl);

        WeatherInfoRequest req = new WeatherInfoRequest();
        requestDataFromOther(req);
    }

    /**
     * A new adapter is created on each call because every weather response replaces the
     * timeForecastItems list object; the old adapter would still point at the previous list.
     */
    private void setupTimeForecastList() {
        LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        timeForecastAdapter = new RecyclerAdapter(this, timeForecastItems);
        timeForecastList.setLayoutManager(lm);
        timeForecastList.setAdapter(timeForecastAdapter);
    }

    /**
     * Same reason as the hourly list: middleForecastItems is replaced for every weather response,
     * so the adapter is rebuilt around the new list.
     */
    private void setupMiddleForecastList() {
        LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        middleForecastAdapter = new MiddleForecastAdapter(this, middleForecastItems);
        middleForecastList.setLayoutManager(lm);
        middleForecastList.setAdapter(middleForecastAdapter);
    }

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult.
     */
    private final static int GET_SELECT_STATION_REQUEST = 1081;

    private void openSelectAreaActivity() {
        Intent areaSelectIntent = new Intent(this, WeatherSelectAreaActivity.class);
        this.startActivityForResult(areaSelectIntent, GET_SELECT_STATION_REQUEST);
    }

    /**
     * When a grade has no icon, the previous image stays while the text switches to "-". Each of
     * the three grades is handled independently.
     */
    private void showDustGrades(String grade10, String grade25, String gradeTotal) {
        // 10
        int icon10 = getDustGradeIcon(grade10);
        if (icon10 != -1) {
            dust10GradeImg.setImageResource(icon10);
        }
        dust10GradeTxt.setText(getDustGradeText(grade10));
        // 2.5
        int icon25 = getDustGradeIcon(grade25);
        if (icon25 != -1) {
            dust25GradeImg.setImageResource(icon25);
        }
        dust25GradeTxt.setText(getDustGradeText(grade25));
        // Total
        int iconTotal = getDustGradeIcon(gradeTotal);
        if (iconTotal != -1) {
            totalGradeImg.setImageResource(iconTotal);
        }
        totalGradeTxt.setText(getDustGradeText(gradeTotal));
    }

    private void showStationName(String stationName, String stationAddr) {
        dustStationNameTxt.setText(stationName);
        dustStationAddrTxt.setText(stationAddr);
    }

    /**
     * Expects the "yyyy-MM-dd HH:mm" form. On a ParseException the label keeps its previous text.
     * The Korean layout puts the date first; others put the time first.
     */
    private void showMeasureTime(String measureTime) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date curDate = df.parse(measureTime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(curDate);

            String monthDayStr = DateUtils.getMonthDayStrV2(this, cal);
            String timeStr = DateUtils.getTimeStr(this, cal.getTimeInMillis());

            String daTimeStr = "";
            if (Utils.isKorean(this)) {
                daTimeStr = String.format("%s, %s", monthDayStr, timeStr);
            } else {
                daTimeStr = String.format("%s, %s", timeStr, monthDayStr);
            }

            measureTimeTxt.setText(daTimeStr);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called at start-up and after every permission result, so the label follows the current grant
     * state.
     */
    private void updatePermissionStatus() {
        if (PermissionUtil.isGrantedLocation(this)) {
            grantPermissionTxt.setText("Granted!");
        }else {
            grantPermissionTxt.setText("Not granted!");
        }
    }

    /**
     * sky picks the base icon, then a non-zero pty replaces it with rain or snow. Example: sky 1
     * and pty 1 show the rain icon; sky 2 and pty 0 keep the partly cloudy one. Non-numeric input
     * is caught and leaves the image unchanged.
     */
    private void showCurrentWeather(String temp, String sky, String pty) {
        if (TextUtils.isEmpty(temp)) {
            curTempTxt.setText("-");
        } else {
            curTempTxt.setText(temp);
        }

        try {
            int skyData = Integer.parseInt(sky);
            int ptyData = Integer.parseInt(pty);

            int icon = -1;
            if (skyData == 1) {
                icon = R.drawable.weather_1_sun;
            } else if (skyData == 2 || skyData == 3) {
                icon = R.drawable.weather_1_partlycloudy;
            } else if (skyData == 4) {
                icon = R.drawable.weather_1_cloudy;
            }

            // 날씨코드(pty)
            if (ptyData == 0) {
                // 날씨 변화 없음.
            } else if (ptyData == 1 || ptyData == 4) {
                icon = R.drawable.weather_1_rain;
            } else if (ptyData == 2 || ptyData == 3) {
                icon = R.drawable.weather_1_snow;
            }

            curSkyImg.setImageResource(icon);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All listed buttons report to onClick. The two looked up here are used only for clicks, so
     * they are not kept in fields.
     */
    private void initListener() {
        grantPermissionBtn.setOnClickListener(this);
        dustInfoBtn.setOnClickListener(this);
        station1Btn.setOnClickListener(this);
        station2Btn.setOnClickListener(this);
        station3Btn.setOnClickListener(this);

        findViewById(R.id.all_measure_station_btn).setOnClickListener(this);
        findViewById(R.id.select_area_btn).setOnClickListener(this);
    }

    /**
     * Must run before any weather response arrives, because setupMiddleForecastList and
     * parseTimeForecasts expect a list object.
     */
    private void initValue() {
        middleForecastItems = new ArrayList<>();
        bgRadiusSize = getResources().getDimensionPixelSize(R.dimen.bg_radius_size);
    }

    @Override
    protected void initView() {
        // The base initView runs first; the lookups below then fill the view fields that
        // initListener and the show methods rely on.
        super.initView();

        grantPermissionBtn = (Button) findViewById(R.id.grant_permission_btn);
        grantPermissionTxt = (TextView) findViewById(R.id.grant_permission_txt);
        dustInfoBtn = (Button) findViewById(R.id.get_dust_info_btn);
        station1Btn = (Button) findViewById(R.id.station_1_btn);
        station2Btn = (Button) findViewById(R.id.station_2_btn);
        station3Btn = (Button) findViewById(R.id.station_3_btn);
        dustStationNameTxt = (TextView) findViewById(R.id.dust_station_name_txt);
        dustStationAddrTxt = (TextView) findViewById(R.id.dust_station_addr_txt);
        curTempTxt = (TextView) findViewById(R.id.cur_temp_txt);
        curSkyImg = (ImageView) findViewById(R.id.cur_sky_img);
        dust10GradeImg = (ImageView) findViewById(R.id.dust_10_grade_img);
        dust10GradeTxt = (TextView) findViewById(R.id.dust_10_grade_txt);
        dust25GradeImg = (ImageView) findViewById(R.id.dust_25_grade_img);
        dust25GradeTxt = (TextView) findViewById(R.id.dust_25_grade_txt);
        totalGradeImg = (ImageView) findViewById(R.id.total_grade_img);
        totalGradeTxt = (TextView) findViewById(R.id.total_grade_txt);
        measureTimeTxt = (TextView) findViewById(R.id.dust_measure_time_txt);
        timeForecastList = (RecyclerView) findViewById(R.id.time_forecast_list);
        middleForecastList = (RecyclerView) findViewById(R.id.middle_forecast_list);

        // Clears the station labels so no layout placeholder text shows until a station response
        // arrives.
        updatePermissionStatus();
        showStationName("", "");

        // 권한이 설정된 경우만 처리함.
        if (PermissionUtil.isGrantedLocation(this)) {
            // The station query uses whatever coordinates hold after the last-known fix. With no
            // fix they stay -1 and requestNearMeasureStations drops the request.
            requestLastKnownLocation();
            requestNearMeasureStations(latitude, longitude);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes or not RESULT_OK are ignored; only the station picker's
        // OK result changes the location.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == GET_SELECT_STATION_REQUEST) {
            if (resultCode == RESULT_OK) {
                MeasureStationData stationData = (MeasureStationData) data.getParcelableExtra("selected_base_data");

                // 위치정보 업데이트
                latitude = Double.parseDouble(stationData.getPosX());
                longitude = Double.parseDouble(stationData.getPosY());

                requestNearMeasureStations(latitude, longitude);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each branch either checks permission, opens the picker, or sets coordinates and starts
        // the station query chain.
        switch (view.getId()) {
            case R.id.grant_permission_btn:
                if (PermissionUtil.isGrantedLocation(this)) {
                    ToastMsgUtils.showCustom(this, "이미 권한을 얻은 상태입니다.");
                } else {
                    // The request is posted 250 ms later. Its outcome arrives in
                    // onRequestPermissionsResult, which only refreshes the status label.
                    final String[] permissions = new String[]{"android.permission.ACCESS_FINE_LOCATION"};
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActivityCompat.requestPermissions(TestWeatherActivity.this, permissions, 1103);
                        }
                    }, 250);
                }
                break;

            case R.id.get_dust_info_btn:
                if (!PermissionUtil.isGrantedLocation(this)) {
                    ToastMsgUtils.showCustom(this, "권한승인이 안된 상태입니다.");
                } else {
                    // Refreshes the last fix and then queries stations, the same sequence initView
                    // runs at start-up.
                    requestLastKnownLocation();
                    requestNearMeasureStations(latitude, longitude);
                }
                break;

            case R.id.select_area_btn:
                openSelectAreaActivity();
                break;

            case R.id.all_measure_station_btn:
                requestMeasureStationSearch();
                break;

            case R.id.station_1_btn:
                // The three preset buttons set fixed coordinates and skip location services
                // entirely. The values remain in the fields afterwards.
                latitude = 37.562822;
                longitude = 126.826072;
                requestNearMeasureStations(latitude, longitude);
                break;
            case R.id.station_2_btn:
                latitude = 37.523286;
                longitude = 126.858689;
                requestNearMeasureStations(latitude, longitude);
                break;
            case R.id.station_3_btn:
                latitude = 37.482874;
                longitude = 126.704943;
                requestNearMeasureStations(latitude, longitude);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initValue creates the list, initView looks up the views and may start
        // requests, and initListener needs the views that initView found.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_info_test);

        initValue();
        initView();
        initListener();
    }

    @Override
    protected void onDestroy() {
        // Removing the listener stops both GPS and network updates from calling back into this
        // activity after it is gone.
        LocationManager mgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (mgr != null) {
            mgr.removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Uses the same "selected_base_data" extra as onActivityResult. An intent without that
        // extra leaves the location untouched.
        if (null != intent) {
            MeasureStationData stationData = (MeasureStationData) intent.getParcelableExtra("selected_base_data");
            if (stationData != null) {
                // 위치정보 업데이트
                latitude = Double.parseDouble(stationData.getPosX());
                longitude = Double.parseDouble(stationData.getPosY());
                requestNearMeasureStations(latitude, longitude);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any request code refreshes the label; no location or station request is started from
        // here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        updatePermissionStatus();
    }

    @Override
    public <T> void onResponse(int requestCode, T response) {
        super.onResponse(requestCode, response);

        Logger.d(TAG, "onResponse() " + requestCode);

        try {
            JSONObject object = new JSONObject((String) response);

            BaseRequestData req = mRequestDatas.get(requestCode);

            if (req instanceof MeasureStationListRequest) {
                // Any ResultCode other than "22" falls through to parsing, unlike the other
                // branches, which require "0".
                if ("22".equals(Utils.getStringFromJson(object, "ResultCode"))) {
                    // 일일 요청 건수를 초과한 경우
                    Logger.d(TAG, "Day traffic over~");
                } else {
                    JSONObject jodata = (JSONObject) object.get("data");
                    JSONArray stationList = (JSONArray) jodata.get("stationList");

                    int length = stationList.length();
                    if (length > 0) {
                        // Only the first station in the list drives the screen. Its name and
                        // position start the two follow-up requests, whose replies come back into
                        // this method.
                        JSONObject station = (JSONObject) stationList.get(0);
                        String stationNm = Utils.getStringFromJson(station, "stationNm");
                        String addr = Utils.getStringFromJson(station, "addr");

                        // 측정소 위치 좌표
                        String posX = Utils.getStringFromJson(station, "posX");
                        String posY = Utils.getStringFromJson(station, "posY");

                        showStationName(stationNm, addr);

                        if (AppDataMgr.getInstance().isDebug()) {
                            for (int i = 0; i < length; i++) {
                                station = (JSONObject) stationList.get(i);
                                Logger.d(TAG, "Json: " + station);
                            }
                        }

                        // 측정소 미세먼지 가져오기
                        requestMeasureInfo(stationNm);

                        // 위치에 날씨 정보 가져오기
                        requestWeatherInfo(posX, posY);
                    } else {
                        Logger.e(TAG, "Data error.");
                    }
                }
            } else if (req instanceof MeasureInfoRequest) {
                // The raw value is compared with the string "0", so only a string-typed code
                // passes this check.
                if (object.get("ResultCode").equals("0")) {
                    JSONObject jodata = (JSONObject) object.get("data");
                    JSONObject measure = (JSONObject) jodata.get("measure");

                    String pm10Value = Utils.getStringFromJson(measure, "pm10Value");
                    String pm10Grade = Utils.getStringFromJson(measure, "pm10Grade");
                    String pm25Value = Utils.getStringFromJson(measure, "pm25Value");
                    String pm25Grade = Utils.getStringFromJson(measure, "pm25Grade");
                    String khaiValue = Utils.getStringFromJson(measure, "khaiValue");
                    String khaiGrade = Utils.getStringFromJson(measure, "khaiGrade");
                    String measureDt = Utils.getStringFromJson(measure, "measureDt");

                    // 미세먼지 등급을 정정함.
                    pm10Grade = WeatherUtils.correctionPm10Grade(pm10Grade, pm10Value);
                    pm25Grade = WeatherUtils.correctionPm25Grade(pm25Grade, pm25Value);

                    // 측정소 등급 관련
                    showDustGrades(pm10Grade, pm25Grade, khaiGrade);

                    // 측정 일시
                    showMeasureTime(measureDt);
                }
            } else if (req instanceof WeatherInfoRequest) {
                // Same string check on ResultCode as the dust branch.
                if (object.get("ResultCode").equals("0")) {
                    JSONObject jodata = (JSONObject) object.get("data");
                    JSONObject grib = (JSONObject) jodata.get("grib");

                    String extractDt = Utils.getStringFromJson(grib, "extractDt");
                    String temp = Utils.getStringFromJson(grib, "t1h");
                    String sky = Utils.getStringFromJson(grib, "sky");
                    String pty = Utils.getStringFromJson(grib, "pty");

                    // getJSONArray and getJSONObject throw when a key is missing. The outer catch
                    // then ends the branch before anything is shown.
                    JSONArray timeList = grib.getJSONArray("timeList");
                    JSONArray spaceList = grib.getJSONArray("spaceList");
                    JSONObject middle = grib.getJSONObject("middleLand");

                    // 1. 현재 날씨(온도)
                    showCurrentWeather(temp, sky, pty);

                    // 2. 초단기, 단기 예보 처리
                    timeForecastItems = parseTimeForecastList(timeList);

                    // 기존에 있던 초단기 예보를 가져와서 시작위치로 삼는다.
                    // 초단기 예보 목록을 가져와서 중복 처리함.
                    middleForecastItems = new ArrayList<>();
                    parseTimeForecasts(spaceList, timeForecastItems);
                    // Set up before the middle-range step, so the hourly list still appears if
                    // extractDt fails to parse below.
                    setupTimeForecastList();

                    // 3. 중기 예보 처리
                    // 요청 시각 기준으로 중기예보를 2차가공 한다.
                    DateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
                    // extractDt must be in "yyyyMMddHHmm" form. A ParseException goes to the outer
                    // catch and the per-day list keeps its previous adapter.
                    Date requestTime = df.parse(extractDt);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(requestTime);
                    parseMiddleForecasts(middle, cal);

                    setupMiddleForecastList();
                }
            } else if (req instanceof SearchMeasureStationRequest) {
                if (object.get("ResultCode").equals("0")) {
                    JSONObject jodata = (JSONObject) object.get("data");
                    JSONArray stationList = (JSONArray) jodata.get("stationList");

                    int length = stationList.length();
                    Logger.d(TAG, "Station list length: " + length);
                    if (length > 0) {
                        // 특정 시점 데이터
                        long timeStamp = Calendar.getInstance().getTimeInMillis();

                        JSONObject station;
                        ArrayList<MeasureStationData> items = new ArrayList<>();

                        for (int i = 0; i < length; i++) {
                            station = (JSONObject) stationList.get(i);
                            String stationNm = Utils.getStringFromJson(station, "stationNm");
                            String addr = Utils.getStringFromJson(station, "addr");
                            String posX = Utils.getStringFromJson(station, "posX");
                            String posY = Utils.getStringFromJson(station, "posY");

                            MeasureStationData data = new MeasureStationData();
                            data.setStationNm(stationNm);
                            data.setAddr(addr);
                            data.setPosX(posX);
                            data.setPosY(posY);
                            data.setRegTime(timeStamp);

                            items.add(data);
                        }
                    } else {
                        Logger.e(TAG, "Station data not exist.");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /********************************************************************************
     * Inner Classes..
     ********************************************************************************/
    class DayForecastItem {
        Calendar date; // 날짜 정보(Unique)
        /**
         * Holds one element for whole-day entries (days 8 to 10) or two for AM/PM entries.
         */
        String[] rainProbs; // 강수확률(AM, PM)
        String[] weathers; // 날씨(AM, PM)
        String minTemp; // 최저 온도
        String maxTemp; // 최고 온도

        @Override
        public boolean equals(@Nullable Object obj) {
            try {
                if (obj instanceof DayForecastItem) {
                    if(DateUtils.isSameDay(date, ((DayForecastItem) obj).date)) {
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
     * Hourly entry shared by the very-short and short-range lists; equals uses only date and hour,
     * so the other fields never affect duplicate checks.
     */
    class TimeForecastItem {
        String date; // 날짜정보
        String hour; // 시각정보
        String temp; // 온도
        String rainAmount; // 강수량
        String pop; // 강수확률
        String sky; // SKY
        String pty; // PTY
        String reh; // REH
        String minTemp; // 최저 온도
        String maxTemp; // 최고 온도

        /**
         * Joins the eight-digit date and four-digit hour into a twelve-digit "yyyyMMddHHmm"
         * string. Returns -1 when that string does not parse.
         */
        public long getTimeMillisecond() {
            DateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
            try {
                Date parsed = df.parse(date+hour);
                return parsed.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return -1;
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            // A null date or hour on this item throws inside the try and is reported as "not
            // equal".
            try {
                if (obj instanceof TimeForecastItem) {
                    if (date.equals(((TimeForecastItem) obj).date) && hour.equals(((TimeForecastItem) obj).hour)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /********************************************************************************
     * Inner Class
     ********************************************************************************/
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
        /**
         * Adapter for the hourly list. It holds the list object passed in, so
         * setupTimeForecastList must rebuild it whenever that object is replaced.
         */
        private Context context;
        private ArrayList<TimeForecastItem> items;
        /**
         * Reference moment fixed when the adapter is built; getDayOffset counts days from it.
         */
        private Calendar calendar; // 기준 날짜

        public RecyclerAdapter(Context context, ArrayList<TimeForecastItem> items) {
            this.context = context;
            this.items = items;
            this.calendar = Calendar.getInstance(); //using this calendar
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView tomorrowTxt;
            TextView timeTxt;
            ImageView weatherIconImg;

            public ViewHolder(View itemView) {
                super(itemView);

                tomorrowTxt = (TextView) itemView.findViewById(R.id.tomorrow_txt);
                timeTxt = (TextView) itemView.findViewById(R.id.time_txt);
                weatherIconImg = (ImageView) itemView.findViewById(R.id.weather_icon_img);
            }
        }

        /**
         * Counts whole days forward from the reference calendar. Example: a reference day D and an
         * item on D+2 make the loop run twice and return 2. It only steps forward, so it expects a
         * time on or after the reference day.
         */
        private int getDayOffset(long timeMillis) {
            Calendar dstTime = Calendar.getInstance();
            dstTime.setTimeInMillis(timeMillis);

            if (DateUtils.isSameDay(calendar, dstTime)) {
                // Today
                return 0;
            } else {
                // 기준시간을 오늘에서 이후로 밀어내는 방식이다.
                Calendar nextTime = (Calendar) calendar.clone();

                int offset = 0;
                while (!DateUtils.isSameDay(nextTime, dstTime)) {
                    offset++;
                    nextTime.add(Calendar.DATE, 1);
                }
                return offset;
            }
        }

        /**
         * Reads the first two digits as a 24-hour value. Examples: "0900" gives morning 9, "1200"
         * gives afternoon 12, "1500" gives afternoon 3, and "0000" gives morning 0. Anything that
         * is not four characters long shows "-".
         */
        private String formatHour(final String hourStr) {
            if (TextUtils.isEmpty(hourStr) || hourStr.length() != 4) {
                return "-";
            }

            int hour = Integer.parseInt(hourStr.substring(0, 2));

            String result;
            if (hour < 12) {
                result = String.format("오전%d시", hour);
            } else if (hour == 12) {
                result = String.format("오후%d시", hour);
            } else {
                result = String.format("오후%d시", (hour - 12));
            }
            return result;
        }

        // SKY 값은 String 으로도 세팅할 수 있다.
        private int getSkyIconRes(TimeForecastItem item) {
            // 날씨 표시를 위한 아이콘을 반환함.
            String sky = item.sky;
            // Uses the same precedence as showCurrentWeather: sky sets the base icon and a
            // non-zero pty overrides it. The icons come from the weather_2 set instead, and -1
            // means nothing matched or parsing failed.
            String pty = item.pty;
            int icon = -1;
            try {
                int skyData = Integer.parseInt(sky);
                int ptyData = Integer.parseInt(pty);
                // 구름량(sky)
                if (skyData == 1) { icon = R.drawable.weather_2_sun; }
                else if (skyData == 2 || skyData == 3) {  icon = R.drawable.weather_2_partlycloudy; }
                else if (skyData == 4) { icon = R.drawable.weather_2_cloudy; }
                // 날씨코드(pty)
                if (ptyData == 0) { }
                else if (ptyData == 1 || ptyData == 4) { icon = R.drawable.weather_2_rain; }
                else if (ptyData == 2 || ptyData == 3) { icon = R.drawable.weather_2_snow; }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return icon;
        }

        @Override
        public int getItemCount() {
            // A null or empty list reports zero rows instead of failing.
            if (!Utils.isEmpty(items)) {
                return items.size();
            } else {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Logger.d(TAG, "zmw onBindViewHolder() position: " + position);

            TimeForecastItem item = items.get(position);

            // '내일' 정보가 들어가는 항목(값은 "0000" 임.)
            holder.tomorrowTxt.setVisibility(View.INVISIBLE);
            // The day label is reset to INVISIBLE first because holders are recycled. Only an
            // "0000" entry, the first hour of a new day, can show a label, and only at offsets 1
            // or 2.
            if ("0000".equals(item.hour)) {
                // 오늘로부터 며칠 뒤인지 계산
                int offset = getDayOffset(item.getTimeMillisecond());

                if (offset == 1) { // 내일
                    holder.tomorrowTxt.setVisibility(View.VISIBLE);
                    holder.tomorrowTxt.setText(R.string.tomorrow_txt);
                } else if (offset == 2) { // 모레
                    holder.tomorrowTxt.setVisibility(View.VISIBLE);
                    holder.tomorrowTxt.setText(R.string.two_days_later_txt);
                }
            }

            // 시간 정보
            holder.timeTxt.setText(formatHour(item.hour));

            // 날씨 정보는 날씨 아이콘을 가져와서 대체하도록 한다.
            if (getSkyIconRes(item) != -1) {
                // When no icon matches, the recycled holder keeps whatever icon it showed before.
                holder.weatherIconImg.setImageResource(getSkyIconRes(item));
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_forcast_item, parent, false);
            return new ViewHolder(view);
        }
    }

    /**
     * Adapter for the per-day list. It chooses the two-column or single-column layout from the
     * length of each entry's weathers array.
     */
    public class MiddleForecastAdapter extends RecyclerView.Adapter<MiddleForecastAdapter.MiddleViewHolder> {
        private Context context;
        private ArrayList<DayForecastItem> items;
        private Calendar calendar; // 기준 날짜

        public MiddleForecastAdapter(Context context, ArrayList<DayForecastItem> items) {
            this.context = context;
            this.items = items;
            this.calendar = Calendar.getInstance(); //using this calendar
        }

        public class MiddleViewHolder extends RecyclerView.ViewHolder {
            TextView dayOfWeekTxt;
            LinearLayout amLayout;
            LinearLayout pmLayout;
            LinearLayout oneLayout;

            ImageView amIconImg;
            ImageView pmIconImg;
            ImageView oneIconImg;
            TextView amRainTxt;
            TextView pmRainTxt;
            TextView oneRainTxt;
            TextView maxTempTxt;
            TextView minTempTxt;
            View divider;

            public MiddleViewHolder(View itemView) {
                super(itemView);

                dayOfWeekTxt = (TextView) itemView.findViewById(R.id.day_of_week_txt);
                amLayout = (LinearLayout) itemView.findViewById(R.id.weather_am_layout);
                pmLayout = (LinearLayout) itemView.findViewById(R.id.weather_pm_layout);
                oneLayout = (LinearLayout) itemView.findViewById(R.id.weather_one_layout);
                amIconImg = (ImageView) itemView.findViewById(R.id.am_weather_icon_img);
                pmIconImg = (ImageView) itemView.findViewById(R.id.pm_weather_icon_img);
                oneIconImg = (ImageView) itemView.findViewById(R.id.one_weather_icon_img);
                amRainTxt = (TextView) itemView.findViewById(R.id.am_rain_txt);
                pmRainTxt = (TextView) itemView.findViewById(R.id.pm_rain_txt);
                oneRainTxt = (TextView) itemView.findViewById(R.id.one_rain_txt);
                maxTempTxt = (TextView) itemView.findViewById(R.id.max_temp_txt);
                minTempTxt = (TextView) itemView.findViewById(R.id.min_temp_txt);
                divider = itemView.findViewById(R.id.divider);
            }
        }

        /**
         * English locales get the first three letters of the day name, for example "Monday"
         * becomes "Mon". The Korean locale gets the first character of the localized name.
         */
        private String getDayLabel(Calendar calendar) {
            String text;
            // 영문 변경
            if (!Utils.isKorean(context)) {
                text = DateUtils.getDayOfWeekForceEnglish(calendar.get(Calendar.DAY_OF_WEEK)).substring(0, 3);
            } else {
                text = DateUtils.getDayOfWeek(context, calendar.get(Calendar.DAY_OF_WEEK)).substring(0, 1);
            }
            return text;
        }

        /**
         * Maps the texts produced by getSkyText and the middle-range wf values to icons; the mixed
         * rain/snow variants share the snow icon. Any other text, null included, returns -1.
         */
        private int getSkyIconRes(String skyWf) {
            // 날씨 표시를 위한 아이콘을 반환함.
            int icon = -1;
            if ("맑음".equals(skyWf)) {
                icon = R.drawable.weather_2_sun;
            } else if ("구름많음".equals(skyWf)) {
                icon = R.drawable.weather_2_partlycloudy;
            } else if ("흐림".equals(skyWf)) {
                icon = R.drawable.weather_2_cloudy;
            } else if ("구름많고 비".equals(skyWf) || "흐리고 비".equals(skyWf)) {
                icon = R.drawable.weather_2_rain;
            } else if ("구름많고 눈".equals(skyWf) || "구름많고 비/눈".equals(skyWf) ||
                    "구름많고 눈/비".equals(skyWf) || "흐리고 눈".equals(skyWf) ||
                    "흐리고 비/눈".equals(skyWf) || "흐리고 눈/비".equals(skyWf)) {
                icon = R.drawable.weather_2_snow;
            }

            return icon;
        }

        @Override
        public int getItemCount() {
            if (!Utils.isEmpty(items)) {
                return items.size();
            } else {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(MiddleViewHolder holder, int position) {
            Logger.d(TAG, "zmw onBindViewHolder() position: " + position);

            DayForecastItem item = items.get(position);

            // 요일정보
            holder.dayOfWeekTxt.setText(getDayLabel(item.date));
            // The divider is hidden only on the first entry, so the dividers separate neighbouring
            // days.
            holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

            // 날씨 정보는 날씨 아이콘을 가져와서 대체하도록 한다.
            // 8, 9, 10 날씨는 하루에 한 개만 들어있다.
            if (item.weathers.length == 2) {
                holder.amLayout.setVisibility(View.VISIBLE);
                holder.pmLayout.setVisibility(View.VISIBLE);
                holder.oneLayout.setVisibility(View.GONE);

                holder.amIconImg.setImageResource(getSkyIconRes(item.weathers[0]));
                holder.pmIconImg.setImageResource(getSkyIconRes(item.weathers[1]));

                // Both rain labels are set only when two probabilities exist. A day that got a
                // single pop keeps whatever the recycled holder showed.
                if (!Utils.isEmpty(item.rainProbs) && item.rainProbs.length > 1) {
                    holder.amRainTxt.setText(item.rainProbs[0] + "%");
                    holder.pmRainTxt.setText(item.rainProbs[1] + "%");
                }
            } else {
                holder.amLayout.setVisibility(View.GONE);
                holder.pmLayout.setVisibility(View.GONE);
                holder.oneLayout.setVisibility(View.VISIBLE);

                holder.oneIconImg.setImageResource(getSkyIconRes(item.weathers[0]));

                // Single-column entries show their first probability; createDayForecast always
                // gives middle-range entries at least one element.
                if (!Utils.isEmpty(item.rainProbs) && item.rainProbs.length > 0) {
                    holder.oneRainTxt.setText(item.rainProbs[0] + "%");
                }
            }

            // Both temperatures pass through Utils.getRoundedDouble. Middle-range entries never
            // get minTemp or maxTemp set, so it receives null for those days.
            holder.maxTempTxt.setText(String.valueOf(Utils.getRoundedDouble(item.maxTemp)));
            holder.minTempTxt.setText(String.valueOf(Utils.getRoundedDouble(item.minTemp)));
        }

        @Override
        public MiddleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_forcast_middle_item, parent, false);
            return new MiddleViewHolder(view);
        }
    }
}
