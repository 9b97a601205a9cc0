/*
 * Turns air-quality readings into grade codes, labels and drawable ids, builds a short location
 * label, and queues a one-shot background job that fetches the latest weather for a station. The
 * two correction methods keep a numeric grade string as given and otherwise derive a "1" to "4"
 * code from the raw concentration. getDustGradeImgResId and getGradeTxt use the same 1 to 4 codes
 * and fall back for any other value. getLatestWeatherInfo puts the station name and coordinates
 * into job extras for WeatherJobService.
 */
package com.melralia.goodlock.util;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;
import android.text.TextUtils;

import com.melralia.goodlock.R;
import com.melralia.goodlock.data.MeasureStationData;
import com.melralia.goodlock.service.WeatherJobService;

public class WeatherUtils {
    /*
        코드	내용	비고
        1	좋음	0 ~ 30
        2	보통	31 ~ 80
        3	나쁨	81 ~ 150
        4	매우나쁨	151 이상
     */
    public static String correctionPm10Grade(String pm10GradeStr, String pm10ValueStr){
        // Parsing only checks that the grade is numeric; the original string is returned
        // unchanged, so "3" stays "3" whatever the measured value is.
        try{
            int pm10Grade = Integer.parseInt(pm10GradeStr);
            return pm10GradeStr;
        } catch (Exception e){
            // A non-numeric grade such as "-" or null lands here, and the grade is worked out from
            // the PM10 value instead.
            e.printStackTrace();
            // Stays empty if the value cannot be parsed either.
            String pm10GradeStrRet = "";
            try{
                int pm10Grade = Integer.parseInt(pm10ValueStr);
                // Bands follow the table above: a value of 95 is above 80 and at most 150, so it
                // gives "3". Negative values fall into "1".
                if(pm10Grade <= 30){
                    pm10GradeStrRet = "1";
                } else if(pm10Grade <= 80){
                    pm10GradeStrRet = "2";
                } else if(pm10Grade <= 150){
                    pm10GradeStrRet = "3";
                } else {
                    pm10GradeStrRet = "4";
                }
            } catch (Exception es){
                es.printStackTrace();
            }

            // The result is an empty string when neither the grade nor the value is an integer.
            return pm10GradeStrRet;
        }
    }


    /*
        코드	내용	비고
        1	좋음	0 ~ 15
        2	보통	16 ~ 35
        3	나쁨	36 ~ 75
        4	매우나쁨	76 이상
        */
    public static String correctionPm25Grade(String pm25GradeStr, String pm25ValueStr){
        try{
            int pm25Grade = Integer.parseInt(pm25GradeStr);
            return pm25GradeStr;
        } catch (Exception e){
            // Same fallback as PM10, but with the tighter PM2.5 bands.
            e.printStackTrace();
            String pm25GradeStrRet = "";
            try{
                int pm25Grade = Integer.parseInt(pm25ValueStr);
                // For example, 40 is above 35 and at most 75, so it gives "3". 76 or more gives
                // "4".
                if(pm25Grade <= 15){
                    pm25GradeStrRet = "1";
                } else if(pm25Grade <= 35){
                    pm25GradeStrRet = "2";
                } else if(pm25Grade <= 75){
                    pm25GradeStrRet = "3";
                } else {
                    pm25GradeStrRet = "4";
                }
            } catch (Exception es){
                es.printStackTrace();
            }

            return pm25GradeStrRet;
        }
    }

    public static String getAddrAndStationName(String stationName, String addr){
        // "-" is returned when the address is null or empty.
        String addrTxt = "-";

        if(!TextUtils.isEmpty(addr)){
            try{
                // Keeps only the first space-separated token, so address "A B C" with station "S"
                // gives "A, S". An address made only of spaces splits into an empty array, and it
                // is returned as it is through the catch.
                String[] addrSplits = addr.split(" ");
                addrTxt = addrSplits[0];
                addrTxt = String.format("%s, %s", addrTxt, stationName);

            } catch (Exception e){
                e.printStackTrace();
                addrTxt = addr;
            }
        }
        return addrTxt;
    }

    public static int getDustGradeImgResId(Context context, int pm10Grade) {
        // Any grade outside 1 to 4 keeps the check image.
        int resId = R.drawable.weather_dust3_check;
        if (pm10Grade == 1) {
            resId = R.drawable.weather_dust3_good;
        } else if (pm10Grade == 2) {
            resId = R.drawable.weather_dust3_normal;
        } else if (pm10Grade == 3) {
            resId = R.drawable.weather_dust3_bad;
        } else if (pm10Grade == 4) {
            resId = R.drawable.weather_dust3_verybad;
        }
        return resId;
    }

    public static String getGradeTxt(Context context, int pm10Grade){
        // "-" is shown for any grade outside 1 to 4.
        String gradeTxt = "-";
        if(pm10Grade == 1){
            gradeTxt = context.getString(R.string.good_txt);
        } else if(pm10Grade == 2){
            gradeTxt = context.getString(R.string.not_bad_txt);
        } else if(pm10Grade == 3){
            gradeTxt = context.getString(R.string.bad_txt);
        } else if(pm10Grade == 4){
            gradeTxt = context.getString(R.string.very_bad_txt);
        }
        return gradeTxt;
    }

    public static void getLatestWeatherInfo(Context context, MeasureStationData measureStationData){
        try{
            String stationName = measureStationData.getStationNm();
            String posX = measureStationData.getPosX();
            String posY = measureStationData.getPosY();
            PersistableBundle persistableBundle = new PersistableBundle();
            persistableBundle.putString("station_name", stationName);
            persistableBundle.putString("pos_x", posX);
            persistableBundle.putString("pos_y", posY);
            // A fixed job id means scheduling again replaces a pending weather job instead of
            // queuing a second one.
            int JOB_ID_OS = 1000;
            JobInfo jobInfo = new JobInfo
                    .Builder(JOB_ID_OS, new ComponentName(context, WeatherJobService.class))
                    .setExtras(persistableBundle)
                    .setOverrideDeadline(0)
                    .build();
            JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(jobInfo);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

}
