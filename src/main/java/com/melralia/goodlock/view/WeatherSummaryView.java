/*
 * Fills five child views from cached strings. updateAll reads the station name and two JSON caches
 * from AppDataMgr and hands each one to updateArea, updateTemp or updateDust. updateArea also
 * looks the station up in the measure-station table to get its address. updateTemp parses
 * temperature, sky and precipitation and picks an icon through getSkyResId, and updateDust reads
 * the PM10 grade. Parse failures in updateTemp and updateDust are caught and shown as
 * placeholders.
 */
package com.melralia.goodlock.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralia.goodlock.R;
import com.melralia.goodlock.data.MeasureStationData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WeatherUtils;

import org.json.JSONObject;

/**
 * Small weather summary for the lock screen's slogan area: the area of the chosen measure station,
 * the current temperature and sky, and the fine dust (PM10) grade. Everything comes from the
 * weather last cached in AppDataMgr (written by WeatherJobService and WeatherInfoActivity); no
 * request is sent from here.
 */
public class WeatherSummaryView extends FrameLayout {

    private static final String TAG = WeatherSummaryView.class.getSimpleName();

    private ImageView skyImg;
    private TextView tempTxt;
    private TextView areaTxt;
    private ImageView dustImg;
    private TextView dustTxt;

    public WeatherSummaryView(Context context) {
        this(context, null);
    }

    public WeatherSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflates with this view as the root, so the layout's views become its children and the
        // lookups below resolve.
        LayoutInflater.from(context).inflate(R.layout.weather_summary_view, this, true);
        skyImg = (ImageView) findViewById(R.id.weather_summary_sky_img);
        tempTxt = (TextView) findViewById(R.id.weather_summary_temp_txt);
        areaTxt = (TextView) findViewById(R.id.weather_summary_area_txt);
        dustImg = (ImageView) findViewById(R.id.weather_summary_dust_img);
        dustTxt = (TextView) findViewById(R.id.weather_summary_dust_txt);

        // The layout editor preview skips reading the cache and the database.
        if (!isInEditMode()) {
            updateAll();
        }
    }

    /**
     * Reloads the area, temperature, sky and dust grade from the cached weather.
     */
    public void updateAll() {
        String stationName = AppDataMgr.getInstance().getRecentWeatherStationName();
        Logger.d(TAG, "updateAll() station: " + stationName);

        // Each update overwrites its views completely, so updateAll can be called again to redraw
        // from the current cache.
        updateArea(stationName);
        updateTemp(AppDataMgr.getInstance().getRecentWeatherTempInfoJson());
        updateDust(AppDataMgr.getInstance().getRecentWeatherAirInfoJson());
    }

    private void updateArea(String stationName) {
        // When no station has been chosen, a fixed placeholder is shown and the database is not
        // read.
        if (TextUtils.isEmpty(stationName)) {
            areaTxt.setText(R.string.weather_summary_no_area_txt);
            return;
        }

        MeasureStationData station = DBMgr.getInstance().getDBConnector().getMeasureStationDBConnector().getItem(stationName);
        // When the station has no row, its own name stands in for the address.
        areaTxt.setText(WeatherUtils.getAddrAndStationName(stationName, station != null ? station.getAddr() : stationName));
    }

    private void updateTemp(String json) {
        String temp = null;
        String sky = null;
        String pty = null;
        try {
            // A null or malformed cache string, or a missing data or grib object, throws here and
            // leaves temp, sky and pty all null.
            JSONObject gribObj = new JSONObject(json).getJSONObject("data").getJSONObject("grib");
            temp = Utils.getStringFromJson(gribObj, "t1h");
            sky = Utils.getStringFromJson(gribObj, "sky");
            pty = Utils.getStringFromJson(gribObj, "pty");
        } catch (Exception e) {
            Logger.d(TAG, "no cached temperature: " + e.getMessage());
        }

        // Values at or beyond ±900 mean missing, as on the weather screen.
        String text = "--";
        if (!TextUtils.isEmpty(temp)) {
            long roundedTemp = Utils.getRoundedDouble(temp);
            // Example: a rounded value of 23 shows "23", and 999 shows "--".
            if (roundedTemp > -900 && roundedTemp < 900) {
                text = String.valueOf(roundedTemp);
            }
        }
        tempTxt.setText(getContext().getString(R.string.weather_summary_temp_format, text));

        int skyResId = getSkyResId(sky, pty);
        // -1 from getSkyResId hides the icon instead of leaving a stale one.
        if (skyResId == -1) {
            skyImg.setVisibility(View.GONE);
        } else {
            skyImg.setImageResource(skyResId);
            skyImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sky 1 sun, 2-3 partly cloudy, 4 cloudy; a precipitation type 1/4 (rain) or 2/3 (snow) wins.
     */
    private int getSkyResId(String sky, String pty) {
        // -1 means no icon; it stays when neither value parses to a known code.
        int resId = -1;
        try {
            // A null or non-numeric sky throws NumberFormatException and leaves resId unchanged.
            int skyValue = Integer.parseInt(sky);
            if (skyValue == 1) {
                resId = R.drawable.weather_1_sun;
            } else if (skyValue == 2 || skyValue == 3) {
                resId = R.drawable.weather_1_partlycloudy;
            } else if (skyValue == 4) {
                resId = R.drawable.weather_1_cloudy;
            }
        } catch (Exception e) {
            // no sky value
        }

        // Precipitation is checked second so that it overrides the sky icon: sky 1 with pty 1
        // shows rain, while pty 0 keeps the sky icon.
        try {
            int ptyValue = Integer.parseInt(pty);
            if (ptyValue == 1 || ptyValue == 4) {
                resId = R.drawable.weather_1_rain;
            } else if (ptyValue == 2 || ptyValue == 3) {
                resId = R.drawable.weather_1_snow;
            }
        } catch (Exception e) {
            // no precipitation value
        }
        return resId;
    }

    private void updateDust(String json) {
        // -1 is passed on when the grade is missing or not numeric; the WeatherUtils helpers
        // decide how it is shown.
        int grade = -1;
        try {
            JSONObject measureObj = new JSONObject(json).getJSONObject("data").getJSONObject("measure");
            String pm10Grade = WeatherUtils.correctionPm10Grade(Utils.getStringFromJson(measureObj, "pm10Grade"),
                    Utils.getStringFromJson(measureObj, "pm10Value"));
            // Parsing happens after the correction, so a corrected grade that is not numeric also
            // ends as -1.
            grade = Integer.parseInt(pm10Grade);
        } catch (Exception e) {
            Logger.d(TAG, "no cached dust grade: " + e.getMessage());
        }

        // Image and text are set on every call, -1 included, so no stale grade remains.
        dustImg.setImageResource(WeatherUtils.getDustGradeImgResId(getContext(), grade));
        dustTxt.setText(WeatherUtils.getGradeTxt(getContext(), grade));
    }
}
