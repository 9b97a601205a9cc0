/*
 * Part of the replacement for the app's own API server (see StubServer): air-quality measuring
 * stations and their latest measurements (/dust/...) and the forecast for a point
 * (/forecast/grib), worked out from stubserver-data/weather.json and the current time. Every
 * value is sent as a string, as the app reads them.
 */
package com.melralia.goodlock.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

class AirApi {

    /** How many stations /dust/station/list returns, nearest first. */
    private static final int NEAR_STATION_COUNT = 3;

    private final JsonObject mData;

    AirApi(JsonObject data) {
        mData = data;
    }

    /** Returns the reply, or null for a path this server does not know. */
    JsonObject handle(StubServer.Call call) {
        switch (call.path) {
            case "/dust/station/list":
                return nearStations(call);
            case "/dust/station/all/list":
                return searchStations(call);
            case "/dust/measure/last":
                return lastMeasure(call);
            case "/forecast/grib":
                return forecast(call);
            default:
                return null;
        }
    }

    // ---- stations and measurements ----

    private JsonObject nearStations(StubServer.Call call) {
        double[] point = point(call);
        if (point == null) {
            return StubServer.result("1001", "longitude and latitude are required", null);
        }
        List<JsonObject> stations = new ArrayList<>();
        for (JsonElement element : mData.getAsJsonArray("stations")) {
            stations.add(element.getAsJsonObject());
        }
        stations.sort(Comparator.comparingDouble(station -> distanceKm(point, station)));
        JsonArray list = new JsonArray();
        for (JsonObject station : stations.subList(0, Math.min(NEAR_STATION_COUNT, stations.size()))) {
            list.add(stationJson(station));
        }
        JsonObject data = new JsonObject();
        data.add("stationList", list);
        return StubServer.ok(data);
    }

    /** Stations with an address word that starts with one of the comma-separated searchAddr words. */
    private JsonObject searchStations(StubServer.Call call) {
        String searchAddr = call.param("searchAddr");
        if (searchAddr == null || searchAddr.isEmpty()) {
            return StubServer.result("1001", "searchAddr is required", null);
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : mData.getAsJsonArray("stations")) {
            JsonObject station = element.getAsJsonObject();
            if (addressMatches(AppApi.string(station, "addr"), searchAddr.split(","))) {
                list.add(stationJson(station));
            }
        }
        JsonObject data = new JsonObject();
        data.add("stationList", list);
        return StubServer.ok(data);
    }

    private static boolean addressMatches(String addr, String[] keywords) {
        for (String word : addr.split(" ")) {
            for (String keyword : keywords) {
                if (!keyword.trim().isEmpty() && word.startsWith(keyword.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** posX is the latitude and posY the longitude, as the app sends them back. */
    private static JsonObject stationJson(JsonObject station) {
        JsonObject json = new JsonObject();
        json.addProperty("stationNm", AppApi.string(station, "stationNm"));
        json.addProperty("addr", AppApi.string(station, "addr"));
        json.addProperty("posX", AppApi.string(station, "lat"));
        json.addProperty("posY", AppApi.string(station, "lng"));
        return json;
    }

    /**
     * The station's reading for the current hour (its readings repeat through the day), with the
     * PM10, PM2.5 and total-index grades (1 good .. 4 very bad) worked out from the values.
     */
    private JsonObject lastMeasure(StubServer.Call call) {
        String name = call.param("stationNm");
        JsonObject station = null;
        for (JsonElement element : mData.getAsJsonArray("stations")) {
            if (element.getAsJsonObject().get("stationNm").getAsString().equals(name)) {
                station = element.getAsJsonObject();
                break;
            }
        }
        if (station == null) {
            return StubServer.result("1001", "Unknown stationNm", null);
        }
        Calendar now = Calendar.getInstance();
        JsonArray readings = station.getAsJsonArray("readings");
        JsonArray reading = readings.get(now.get(Calendar.HOUR_OF_DAY) % readings.size()).getAsJsonArray();
        int pm10 = reading.get(0).getAsInt();
        int pm25 = reading.get(1).getAsInt();
        int khai = reading.get(2).getAsInt();

        JsonObject measure = new JsonObject();
        measure.addProperty("measureDt", new SimpleDateFormat("yyyy-MM-dd HH:00").format(now.getTime()));
        measure.addProperty("pm10Value", String.valueOf(pm10));
        measure.addProperty("pm10Grade", grade(pm10, 30, 80, 150));
        measure.addProperty("pm25Value", String.valueOf(pm25));
        measure.addProperty("pm25Grade", grade(pm25, 15, 35, 75));
        measure.addProperty("khaiValue", String.valueOf(khai));
        measure.addProperty("khaiGrade", grade(khai, 50, 100, 250));
        JsonObject data = new JsonObject();
        data.add("measure", measure);
        return StubServer.ok(data);
    }

    private static String grade(int value, int good, int normal, int bad) {
        return value <= good ? "1" : value <= normal ? "2" : value <= bad ? "3" : "4";
    }

    // ---- forecast ----

    /**
     * The forecast of the forecast point nearest to longitude/latitude, from now on: current
     * weather, hourly (timeList, next 6 hours), 3-hourly for today and the next two days
     * (spaceList, with tmn at 06 and tmx at 15) and days 3 to 10 (middleLand, middleTemp). Day d
     * of the point's "days" is today + d; temperatures follow a curve from tmn at 06 to tmx at 15.
     */
    private JsonObject forecast(StubServer.Call call) {
        double[] point = point(call);
        if (point == null) {
            return StubServer.result("1001", "longitude and latitude are required", null);
        }
        JsonObject nearest = null;
        for (JsonElement element : mData.getAsJsonArray("forecastPoints")) {
            JsonObject candidate = element.getAsJsonObject();
            if (nearest == null || distanceKm(point, candidate) < distanceKm(point, nearest)) {
                nearest = candidate;
            }
        }
        Forecast forecast = new Forecast(nearest);

        Calendar base = Calendar.getInstance();
        base.set(Calendar.MINUTE, 0);
        base.set(Calendar.SECOND, 0);
        base.set(Calendar.MILLISECOND, 0);
        int hourNow = base.get(Calendar.HOUR_OF_DAY);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

        JsonObject grib = new JsonObject();
        grib.addProperty("extractDt", new SimpleDateFormat("yyyyMMddHHmm").format(base.getTime()));
        grib.addProperty("t1h", forecast.temp(0, hourNow));
        grib.addProperty("sky", forecast.sky(0));
        grib.addProperty("pty", forecast.pty(0, hourNow));

        JsonArray timeList = new JsonArray();
        for (int i = 1; i <= 6; i++) {
            Calendar slot = (Calendar) base.clone();
            slot.add(Calendar.HOUR_OF_DAY, i);
            int day = dayIndex(base, slot);
            int hour = slot.get(Calendar.HOUR_OF_DAY);
            JsonObject item = slotJson(dateFormat.format(slot.getTime()), hour);
            item.addProperty("t1h", forecast.temp(day, hour));
            item.addProperty("sky", forecast.sky(day));
            item.addProperty("pty", forecast.pty(day, hour));
            item.addProperty("reh", forecast.humidity(day, hour));
            item.addProperty("rn1", "0".equals(forecast.pty(day, hour)) ? "0" : "1");
            timeList.add(item);
        }
        grib.add("timeList", timeList);

        JsonArray spaceList = new JsonArray();
        for (int day = 0; day <= 2; day++) {
            Calendar date = (Calendar) base.clone();
            date.add(Calendar.DAY_OF_MONTH, day);
            for (int hour = 0; hour < 24; hour += 3) {
                if (day == 0 && hour <= hourNow) {
                    continue;
                }
                JsonObject item = slotJson(dateFormat.format(date.getTime()), hour);
                item.addProperty("t3h", forecast.temp(day, hour));
                item.addProperty("sky", forecast.sky(day));
                item.addProperty("pty", forecast.pty(day, hour));
                item.addProperty("reh", forecast.humidity(day, hour));
                item.addProperty("pop", forecast.pop(day, hour));
                if (hour == 6) {
                    item.addProperty("tmn", forecast.day(day).get("tmn").getAsString());
                } else if (hour == 15) {
                    item.addProperty("tmx", forecast.day(day).get("tmx").getAsString());
                }
                spaceList.add(item);
            }
        }
        grib.add("spaceList", spaceList);

        JsonObject middleLand = new JsonObject();
        JsonObject middleTemp = new JsonObject();
        for (int day = 3; day <= 10; day++) {
            JsonObject entry = forecast.day(day);
            if (day <= 7) {
                middleLand.addProperty("rnSt" + day + "Am", entry.get("popAm").getAsString());
                middleLand.addProperty("rnSt" + day + "Pm", entry.get("popPm").getAsString());
                middleLand.addProperty("wf" + day + "Am", entry.get("wfAm").getAsString());
                middleLand.addProperty("wf" + day + "Pm", entry.get("wfPm").getAsString());
            } else {
                middleLand.addProperty("rnSt" + day, String.valueOf(Math.max(entry.get("popAm").getAsInt(), entry.get("popPm").getAsInt())));
                middleLand.addProperty("wf" + day, entry.get("wfPm").getAsString());
            }
            middleTemp.addProperty("taMin" + day, entry.get("tmn").getAsString());
            middleTemp.addProperty("taMax" + day, entry.get("tmx").getAsString());
        }
        grib.add("middleLand", middleLand);
        grib.add("middleTemp", middleTemp);

        JsonObject data = new JsonObject();
        data.add("grib", grib);
        return StubServer.ok(data);
    }

    private static JsonObject slotJson(String date, int hour) {
        JsonObject item = new JsonObject();
        item.addProperty("forecastDate", date);
        item.addProperty("forecastHour", String.format(Locale.US, "%02d00", hour));
        return item;
    }

    private static int dayIndex(Calendar base, Calendar slot) {
        Calendar start = (Calendar) base.clone();
        start.set(Calendar.HOUR_OF_DAY, 0);
        return (int) ((slot.getTimeInMillis() - start.getTimeInMillis()) / (24L * 60 * 60 * 1000));
    }

    /** The daily values of one forecast point, and what follows from them for an hour. */
    private static class Forecast {
        private final JsonObject mPoint;
        private final JsonArray mDays;

        Forecast(JsonObject point) {
            mPoint = point;
            mDays = point.getAsJsonArray("days");
        }

        /** Day d from today; the point's days repeat when the list is shorter. */
        JsonObject day(int d) {
            return mDays.get(Math.max(0, d) % mDays.size()).getAsJsonObject();
        }

        String temp(int d, int hour) {
            double tmn = day(d).get("tmn").getAsDouble();
            double tmx = day(d).get("tmx").getAsDouble();
            double temp;
            if (hour < 6) {
                double prevTmx = day(d - 1).get("tmx").getAsDouble();
                temp = prevTmx + (tmn - prevTmx) * (1 - Math.cos(Math.PI * (hour + 9) / 15)) / 2;
            } else if (hour <= 15) {
                temp = tmn + (tmx - tmn) * (1 - Math.cos(Math.PI * (hour - 6) / 9)) / 2;
            } else {
                double nextTmn = day(d + 1).get("tmn").getAsDouble();
                temp = tmx + (nextTmn - tmx) * (1 - Math.cos(Math.PI * (hour - 15) / 15)) / 2;
            }
            return String.format(Locale.US, "%.1f", temp);
        }

        String sky(int d) {
            return day(d).get("sky").getAsString();
        }

        String pop(int d, int hour) {
            return day(d).get(hour < 12 ? "popAm" : "popPm").getAsString();
        }

        /** The day's precipitation type while its chance of rain is 60 % or more, else 0. */
        String pty(int d, int hour) {
            return Integer.parseInt(pop(d, hour)) >= 60 ? day(d).get("pty").getAsString() : "0";
        }

        String humidity(int d, int hour) {
            return String.valueOf(Math.min(100, mPoint.get("reh").getAsInt() + Integer.parseInt(pop(d, hour)) / 3));
        }
    }

    // ---- geometry ----

    /** {latitude, longitude} from the query, or null. */
    private static double[] point(StubServer.Call call) {
        try {
            return new double[]{Double.parseDouble(call.param("latitude")), Double.parseDouble(call.param("longitude"))};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double distanceKm(double[] point, JsonObject place) {
        double lat1 = Math.toRadians(point[0]);
        double lat2 = Math.toRadians(place.get("lat").getAsDouble());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(place.get("lng").getAsDouble() - point[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
