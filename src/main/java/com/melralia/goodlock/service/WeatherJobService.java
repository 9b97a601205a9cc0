/*
 * Runs a scheduled job that fetches air-quality measurements and a weather forecast over the
 * network and caches the JSON replies in AppDataMgr. onStartJob reads a station name and
 * coordinates from the job extras, registers each server URL and sends up to two requests. Each
 * request is tracked by its sequence in pendingRequests and counted in pendingCount. Every
 * listener callback decrements pendingCount, and the callback that brings it to zero or below
 * calls jobFinished, so the job stays open until every sent request has answered. Successful
 * replies are checked for the expected JSON keys before they are saved.
 */
package com.melralia.goodlock.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.BaseBundle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.melralia.goodlock.GoodLockApplication;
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

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherJobService extends JobService implements BaseResponseListener
{
    private static final String TAG = WeatherJobService.class.getSimpleName();

    /**
     * Stored in onStartJob because jobFinished must receive the parameters of the running job.
     */
    private JobParameters jobParameters = null;
    /**
     * Number of requests sent but not yet answered; sendRequest adds one and each listener
     * callback subtracts one.
     */
    private int pendingCount;
    /**
     * Maps a request sequence back to its request object, so onResponse can tell which kind of
     * reply has arrived.
     */
    private SparseArray<BaseRequestData> pendingRequests;
    /**
     * Set by onStartJob and written together with either reply in saveResponse.
     */
    private String stationName;

    private void initRequests()
    {
        pendingRequests = new SparseArray<>();
    }

    /**
     * Requires a top-level "data" object. A measurement reply must have pm10Value, pm25Value and
     * khaiValue under data.measure. A weather reply must have timeList, spaceList, middleLand and
     * middleTemp under data.grib. A missing object raises JSONException, which leaves the result
     * false. A request of any other type also gives false.
     */
    private boolean isValidResponse(BaseRequestData reqeustData, JSONObject resObj)
    {
        boolean isValid = false;

        if(null != resObj)
        {
            try
            {
                JSONObject data = (JSONObject) resObj.get("data");
                if(reqeustData instanceof MeasureInfoRequest)
                {
                    JSONObject obsercatinData = (JSONObject) data.get("measure");
                    isValid = (obsercatinData.has("pm10Value") && obsercatinData.has("pm25Value") && obsercatinData.has("khaiValue"));
                }
                else if(reqeustData instanceof WeatherInfoRequest)
                {
                    JSONObject gribData = (JSONObject) data.get("grib");
                    isValid = (gribData.has("timeList") && gribData.has("spaceList") && gribData.has("middleLand") && gribData.has("middleTemp"));
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();;
            }
        }

        return isValid;
    }
    /**
     * Writes the raw JSON into the slot for its request type and records the station name on every
     * call, so the cached data and its station stay paired.
     */
    private void saveResponse(BaseRequestData requestData, String data)
    {
        if(requestData instanceof MeasureInfoRequest)
        {
            AppDataMgr.getInstance().setRecentWeatherAirInfoJson(data);
        }
        else if(requestData instanceof WeatherInfoRequest)
        {
            AppDataMgr.getInstance().setRecentWeatherTempInfoJson(data);
        }
        AppDataMgr.getInstance().setRecentWeatherStationName(stationName);
    }
    /**
     * Returns -1 without sending or counting when there is no network, so an offline run leaves
     * pendingCount at zero and onStartJob returns false. The sequence that NetworkManager returns
     * becomes the key in pendingRequests.
     */
    private int sendRequest(BaseRequestData requestData)
    {
        if(!Utils.isEnableNetwork(this))
            return -1;
        int reqeustSequence = NetworkManager.getInstance().requestDataFromOther(requestData, this);
        requestData.setRequestSequence(reqeustSequence);
        pendingRequests.put(requestData.getRequestSequence(), requestData);
        pendingCount++;
        return reqeustSequence;
    }
    private void requestMeasureInfo(String stationName)
    {
        if(TextUtils.isEmpty(stationName))
        {
            Logger.e(TAG, "Invalid arg.");
            return;
        }

        // If UTF-8 encoding fails, the raw name is used unchanged. Otherwise the name is made
        // query-safe; for example, a space becomes "+".
        String encodeLocalName = stationName;
        try
        {
            encodeLocalName = URLEncoder.encode(stationName, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        NetworkConstants.ServerConfig serverConfig = new NetworkConstants.ServerConfig();
        GoodLockApplication.updateServerInfo(MeasureInfoRequest.class.getCanonicalName(), 0, serverConfig.MEASURE_INFO_URL + "?stationNm=" + encodeLocalName);

        MeasureInfoRequest requestData = new MeasureInfoRequest();
        sendRequest(requestData);
    }

    private void requestWeatherInfo(String posX, String posY)
    {
        if(TextUtils.isEmpty(posX) || TextUtils.isEmpty(posY))
        {
            Logger.e(TAG, "Invalid arg.");
            return;
        }

        NetworkConstants.ServerConfig serverConfig = new NetworkConstants.ServerConfig();
        // posY is sent as longitude and posX as latitude, so the job extras must carry latitude in
        // pos_x and longitude in pos_y.
        GoodLockApplication.updateServerInfo(WeatherInfoRequest.class.getCanonicalName(), 0, serverConfig.WEATHER_INFO_URL + "?longitude=" + posY + "&latitude=" + posX);

        WeatherInfoRequest requestData = new WeatherInfoRequest();
        sendRequest(requestData);
    }

    private void finishJob()
    {
        Logger.d(TAG, "weatherJobFinish()");
        jobFinished(jobParameters, false);
    }

    @Override
    public <T> void onErrorResponse(int requestSequence, T error)
    {
        // An error still counts as an answer; without the decrement, a failed request would keep
        // the job open.
        if(--pendingCount <= 0)
            finishJob();
    }

    @Override
    public void onInvalidSession(int requestSequence, String s)
    {
        if(--pendingCount <= 0)
            finishJob();
    }

    @Override
    public void onParameterError(int i, String s)
    {
        if(--pendingCount <= 0)
            finishJob();
    }

    @Override
    public <T> void onResponse(int requestSequence, T response)
    {
        Logger.d(TAG, "onResponse() " + requestSequence);
        // Decremented before parsing, so the finally block can still finish the job when parsing
        // throws.
        pendingCount--;

        try
        {
            String json = (String)response;

            JSONObject resData = new JSONObject(json);
            // A sequence that is not in pendingRequests gives null, which matches neither
            // instanceof branch, so nothing is saved.
            BaseRequestData requestData = pendingRequests.get(requestSequence);

            if(requestData instanceof MeasureInfoRequest)
            {
                // Success is only the string "0". JSONObject.get returns an Integer for a numeric
                // 0, and that does not equal the string.
                if(resData.get("ResultCode").equals("0"))
                {
                    if(isValidResponse(requestData, resData))
                    {
                        saveResponse(requestData, json);
                    }
                    else
                    {
                        // In debug mode the rejected JSON goes to a separate temp slot and a toast
                        // is shown; the last good data stays in place.
                        if(AppDataMgr.getInstance().isDebug())
                        {
                            AppDataMgr.getInstance().setTempRecentWeatherAirInfoJson(json);
                            ToastMsgUtils.showCustom(this, "Received data error[Air]");
                        }
                    }
                }
            }
            else if(requestData instanceof WeatherInfoRequest)
            {
                if(resData.get("ResultCode").equals("0"))
                {
                    if(isValidResponse(requestData, resData))
                    {
                        saveResponse(requestData, json);
                    }
                    else
                    {
                        if(AppDataMgr.getInstance().isDebug())
                        {
                            AppDataMgr.getInstance().setTempRecentWeatherTempInfoJson(json);
                            ToastMsgUtils.showCustom(this, "Received data error[Temp]");
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs after both success and failure. For example, with two requests sent, the first
            // reply takes the count from 2 to 1 and the second takes it to 0, which finishes the
            // job.
            if(pendingCount <= 0)
                finishJob();
        }


    }

    @Override
    public void onResultError(int i, String s)
    {
        if(--pendingCount <= 0)
            finishJob();
    }

    @Override
    public void onServerError(int i, String s)
    {
        if(--pendingCount <= 0)
            finishJob();
    }


    @Override
    public boolean onStartJob(JobParameters params)
    {
        initRequests();
        Logger.d(TAG, "onStartJob() " + params.getJobId());

        // Only job id 1000 triggers the fetch; any other id falls through to return true with
        // nothing pending.
        if(1000 == params.getJobId())
        {
            BaseBundle bundle = params.getExtras();
            // Missing extras default to empty strings, which the request methods reject with a log
            // line.
            stationName = bundle.getString("station_name", "");
            String posX = bundle.getString("pos_x", "");
            String posY = bundle.getString("pos_y", "");

            Logger.d(TAG, "mStationName: " + stationName);
            Logger.d(TAG, "posX: " + posX);
            Logger.d(TAG, "posY: " + posY);
            requestMeasureInfo(stationName);
            requestWeatherInfo(posX, posY);

            // Stored before returning, so any later callback can pass it to jobFinished.
            jobParameters = params;
            // No request was sent, so no callback will finish the job.
            if(pendingCount <= 0)
                return false;
        }

        // True tells the scheduler that the work continues after this method returns, until
        // jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params)
    {
        Logger.d(TAG, "onStopJob()");

        // False means the system does not reschedule the job when it stops it early.
        return false;
    }
}
