/*
 * Part of the replacement server (see StubServer): stands in for the public bus information APIs
 * that util/BusUtils, view/GoodLockViewerDetailBusView and the bus screens read — Seoul
 * (ws.bus.go.kr stationinfo), Gyeonggi (apis.data.go.kr/6410000) and Incheon
 * (apis.data.go.kr/6280000): station search, the routes of a station, arrivals and the stations
 * of a route. Answers are XML with the element names the app parses, worked out from
 * stubserver-data/bus.json: buses leave a route's first stop every "term" minutes from "first"
 * to "last" (HHmm) and take minutesPerStop to each next stop.
 */
package com.melralia.goodlock.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class BusApi {

    private static final String OK_MSG = "정상적으로 처리되었습니다.";
    private static final String NONE_MSG = "결과가 없습니다.";

    private final JsonArray mStations;
    private final JsonArray mRoutes;
    private final int mMinutesPerStop;

    BusApi(JsonObject data) {
        mStations = data.getAsJsonArray("stations");
        mRoutes = data.getAsJsonArray("routes");
        mMinutesPerStop = data.get("minutesPerStop").getAsInt();
    }

    /** Returns the XML reply, or null for a path this server does not know. */
    String handle(StubServer.Call call) {
        // No serviceKey parameter is read or checked here, so every known path gets an answer; the
        // public Seoul and data.go.kr bus APIs refuse a request that lacks a valid service key.
        switch (call.path) {
            case "/ws.bus.go.kr/api/rest/stationinfo/getStationByName":
                return seoulStations(call.param("stSrch"));
            case "/ws.bus.go.kr/api/rest/stationinfo/getStationByUid":
                return seoulStationRoutes(call.param("arsId"));
            case "/apis.data.go.kr/6410000/busstationservice/getBusStationList":
                return gyeonggiStations(call.param("keyword"));
            case "/apis.data.go.kr/6410000/busstationservice/getBusStationViaRouteList":
                return gyeonggiStationRoutes(call.param("stationId"));
            case "/apis.data.go.kr/6410000/busarrivalservice/getBusArrivalList":
                return gyeonggiArrivals(call.param("stationId"));
            case "/apis.data.go.kr/6410000/busrouteservice/getBusRouteStationList":
                return gyeonggiRouteStations(call.param("routeId"));
            case "/apis.data.go.kr/6280000/busStationService/getBusStationNmList":
                return incheonStations(call);
            case "/apis.data.go.kr/6280000/busStationService/getBusStationViaRouteList":
                return incheonStationRoutes(call, false);
            case "/apis.data.go.kr/6280000/busArrivalService/getAllRouteBusArrivalList":
                return incheonStationRoutes(call, true);
            default:
                return null;
        }
    }

    // ---- Seoul: <ServiceResult><msgHeader><headerCd>.. <msgBody><itemList>.. ----

    private String seoulStations(String keyword) {
        Xml body = new Xml();
        int count = 0;
        for (JsonObject station : findStations(1, keyword)) {
            body.open("itemList")
                    .tag("arsId", str(station, "arsId"))
                    .tag("posX", str(station, "lng"))
                    .tag("posY", str(station, "lat"))
                    .tag("stId", str(station, "id"))
                    .tag("stNm", str(station, "name"))
                    .tag("tmX", str(station, "lng"))
                    .tag("tmY", str(station, "lat"))
                    .close("itemList");
            count++;
        }
        return seoulReply(count, body);
    }

    /** The routes of the station with this arsId, each with its next two arrivals. */
    private String seoulStationRoutes(String arsId) {
        JsonObject station = findStation("arsId", arsId);
        Xml body = new Xml();
        int count = 0;
        if (station != null) {
            String id = str(station, "id");
            for (JsonObject route : routesAt(id)) {
                List<int[]> arrivals = arrivals(route, id);
                body.open("itemList")
                        .tag("adirection", direction(route, id))
                        .tag("arrmsg1", seoulMessage(arrivals, 0))
                        .tag("arrmsg2", seoulMessage(arrivals, 1))
                        .tag("arsId", str(station, "arsId"))
                        .tag("busRouteId", str(route, "id"))
                        .tag("firstTm", str(route, "first"))
                        .tag("lastTm", str(route, "last"))
                        .tag("routeType", str(route, "type"))
                        .tag("rtNm", str(route, "name"))
                        .tag("stId", id)
                        .tag("stNm", str(station, "name"))
                        .tag("term", str(route, "term"))
                        .tag("traTime1", String.valueOf(arrivals.isEmpty() ? 0 : arrivals.get(0)[0]))
                        .close("itemList");
                count++;
            }
        }
        return seoulReply(count, body);
    }

    private static String seoulMessage(List<int[]> arrivals, int index) {
        if (index >= arrivals.size()) {
            return "운행종료";
        }
        int[] arrival = arrivals.get(index);
        if (arrival[3] == 1) {
            return "출발대기";
        }
        if (arrival[0] < 60) {
            return "곧 도착";
        }
        return String.format(Locale.KOREA, "%d분%d초후[%d번째 전]", arrival[0] / 60, arrival[0] % 60, arrival[1]);
    }

    private static String seoulReply(int count, Xml body) {
        Xml xml = new Xml();
        xml.open("ServiceResult").tag("comMsgHeader", null).open("msgHeader")
                .tag("headerCd", count > 0 ? "0" : "4")
                .tag("headerMsg", count > 0 ? OK_MSG : NONE_MSG)
                .tag("itemCount", String.valueOf(count))
                .close("msgHeader");
        if (count > 0) {
            xml.open("msgBody").append(body).close("msgBody");
        }
        return xml.close("ServiceResult").toString();
    }

    // ---- Gyeonggi: <response><msgHeader><resultCode>.. <msgBody><busStationList>.. ----

    private String gyeonggiStations(String keyword) {
        Xml body = new Xml();
        int count = 0;
        for (JsonObject station : findStations(2, keyword)) {
            body.open("busStationList")
                    .tag("mobileNo", str(station, "arsId"))
                    .tag("regionName", str(station, "regionName"))
                    .tag("stationId", str(station, "id"))
                    .tag("stationName", str(station, "name"))
                    .tag("x", str(station, "lng"))
                    .tag("y", str(station, "lat"))
                    .close("busStationList");
            count++;
        }
        return gyeonggiReply(count, body);
    }

    private String gyeonggiStationRoutes(String stationId) {
        Xml body = new Xml();
        int count = 0;
        if (findStation("id", stationId) != null) {
            for (JsonObject route : routesAt(stationId)) {
                body.open("busRouteList")
                        .tag("routeId", str(route, "id"))
                        .tag("routeName", str(route, "name"))
                        .tag("routeTypeCd", str(route, "type"))
                        .close("busRouteList");
                count++;
            }
        }
        return gyeonggiReply(count, body);
    }

    /** flag PASS with the next two buses (minutes, stops left), WAIT before the day's first bus leaves, STOP after the last. */
    private String gyeonggiArrivals(String stationId) {
        Xml body = new Xml();
        int count = 0;
        if (findStation("id", stationId) != null) {
            for (JsonObject route : routesAt(stationId)) {
                List<int[]> arrivals = arrivals(route, stationId);
                String flag = arrivals.isEmpty() ? "STOP" : arrivals.get(0)[3] == 1 ? "WAIT" : "PASS";
                body.open("busArrivalList").tag("flag", flag);
                if (!arrivals.isEmpty()) {
                    body.tag("locationNo1", String.valueOf(arrivals.get(0)[1]))
                            .tag("predictTime1", String.valueOf((arrivals.get(0)[0] + 59) / 60));
                }
                if (arrivals.size() > 1) {
                    body.tag("locationNo2", String.valueOf(arrivals.get(1)[1]))
                            .tag("predictTime2", String.valueOf((arrivals.get(1)[0] + 59) / 60));
                }
                body.tag("routeId", str(route, "id")).tag("stationId", stationId).close("busArrivalList");
                count++;
            }
        }
        return gyeonggiReply(count, body);
    }

    /** The stations of a route in order, turnYn Y at its turning point. */
    private String gyeonggiRouteStations(String routeId) {
        JsonObject route = null;
        for (JsonElement element : mRoutes) {
            if (str(element.getAsJsonObject(), "id").equals(routeId)) {
                route = element.getAsJsonObject();
                break;
            }
        }
        Xml body = new Xml();
        int count = 0;
        if (route != null) {
            JsonArray stations = route.getAsJsonArray("stations");
            int turn = turnIndex(route);
            for (int i = 0; i < stations.size(); i++) {
                JsonObject station = findStation("id", stations.get(i).getAsString());
                body.open("busRouteStationList")
                        .tag("stationId", str(station, "id"))
                        .tag("stationName", str(station, "name"))
                        .tag("stationSeq", String.valueOf(i + 1))
                        .tag("turnYn", i == turn ? "Y" : "N")
                        .close("busRouteStationList");
                count++;
            }
        }
        return gyeonggiReply(count, body);
    }

    private static String gyeonggiReply(int count, Xml body) {
        Xml xml = new Xml();
        xml.open("response").tag("comMsgHeader", null).open("msgHeader")
                .tag("queryTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()))
                .tag("resultCode", count > 0 ? "0" : "4")
                .tag("resultMessage", count > 0 ? OK_MSG : "결과가 존재하지 않습니다.")
                .close("msgHeader");
        if (count > 0) {
            xml.open("msgBody").append(body).close("msgBody");
        }
        return xml.close("response").toString();
    }

    // ---- Incheon: <ServiceResult><msgHeader><resultCode>.. <msgBody><itemList>.. ----

    private String incheonStations(StubServer.Call call) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject station : findStations(3, call.param("bstopNm"))) {
            items.add(station);
        }
        Xml body = new Xml();
        List<JsonObject> page = page(call, items);
        for (JsonObject station : page) {
            body.open("itemList")
                    .tag("BSTOPID", str(station, "id"))
                    .tag("BSTOPNM", str(station, "name"))
                    .tag("POSX", str(station, "lng"))
                    .tag("POSY", str(station, "lat"))
                    .tag("SHORT_BSTOPID", str(station, "arsId"))
                    .close("itemList");
        }
        return incheonReply(!items.isEmpty(), page.size(), body);
    }

    /**
     * The routes of a stop (bstopId); with arrivals, the next bus of each running route (seconds,
     * stops left, LASTBUSYN 1 for the day's last bus).
     */
    private String incheonStationRoutes(StubServer.Call call, boolean arrivals) {
        String stopId = call.param("bstopId");
        JsonObject station = findStation("id", stopId);
        List<JsonObject> items = new ArrayList<>();
        if (station != null) {
            for (JsonObject route : routesAt(stopId)) {
                if (!arrivals || !arrivals(route, stopId).isEmpty()) {
                    items.add(route);
                }
            }
        }
        Xml body = new Xml();
        List<JsonObject> page = page(call, items);
        for (JsonObject route : page) {
            body.open("itemList")
                    .tag("BSTOPID", stopId)
                    .tag("ROUTEID", str(route, "id"))
                    .tag("ROUTENO", str(route, "name"))
                    .tag("ROUTETPCD", str(route, "type"))
                    .tag("DESTINATION", direction(route, stopId));
            if (arrivals) {
                int[] next = arrivals(route, stopId).get(0);
                body.tag("BSTOPNM", str(station, "name"))
                        .tag("ARRIVALESTIMATETIME", String.valueOf(next[0]))
                        .tag("REST_STOP_COUNT", String.valueOf(next[1]))
                        .tag("LASTBUSYN", String.valueOf(next[2]));
            }
            body.close("itemList");
        }
        return incheonReply(station != null, page.size(), body);
    }

    /** found: whether the stop or name was found (else result code 4); shown: the items of this page. */
    private static String incheonReply(boolean found, int shown, Xml body) {
        Xml xml = new Xml();
        xml.open("ServiceResult").open("msgHeader")
                .tag("resultCode", found ? "0" : "4")
                .tag("resultMsg", found ? OK_MSG : NONE_MSG)
                .tag("totalCount", String.valueOf(shown))
                .close("msgHeader");
        if (shown > 0) {
            xml.open("msgBody").append(body).close("msgBody");
        }
        return xml.close("ServiceResult").toString();
    }

    private static List<JsonObject> page(StubServer.Call call, List<JsonObject> items) {
        int rows = (int) call.longParam("numOfRows", 10);
        int pageNo = (int) call.longParam("pageNo", 1);
        int from = Math.min(items.size(), Math.max(0, (pageNo - 1) * Math.max(1, rows)));
        return items.subList(from, Math.min(items.size(), from + Math.max(1, rows)));
    }

    // ---- stations, routes and arrivals ----

    /** Stations of a region's search whose name contains the keyword. */
    private List<JsonObject> findStations(int region, String keyword) {
        List<JsonObject> found = new ArrayList<>();
        if (keyword == null || keyword.isEmpty()) {
            return found;
        }
        for (JsonElement element : mStations) {
            JsonObject station = element.getAsJsonObject();
            boolean inRegion = false;
            for (JsonElement value : station.getAsJsonArray("regions")) {
                inRegion |= value.getAsInt() == region;
            }
            if (inRegion && str(station, "name").contains(keyword)) {
                found.add(station);
            }
        }
        return found;
    }

    private JsonObject findStation(String key, String value) {
        for (JsonElement element : mStations) {
            if (str(element.getAsJsonObject(), key).equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private List<JsonObject> routesAt(String stationId) {
        List<JsonObject> routes = new ArrayList<>();
        for (JsonElement element : mRoutes) {
            for (JsonElement id : element.getAsJsonObject().getAsJsonArray("stations")) {
                if (id.getAsString().equals(stationId)) {
                    routes.add(element.getAsJsonObject());
                    break;
                }
            }
        }
        return routes;
    }

    private static int turnIndex(JsonObject route) {
        JsonArray stations = route.getAsJsonArray("stations");
        String turn = route.has("turn") ? str(route, "turn") : null;
        for (int i = 0; turn != null && i < stations.size(); i++) {
            if (stations.get(i).getAsString().equals(turn)) {
                return i;
            }
        }
        return stations.size() - 1;
    }

    /** Where a bus at this stop heads: the turning point before it, the last stop after it. */
    private String direction(JsonObject route, String stationId) {
        JsonArray stations = route.getAsJsonArray("stations");
        int turn = turnIndex(route);
        int index = 0;
        while (!stations.get(index).getAsString().equals(stationId)) {
            index++;
        }
        String target = index < turn ? stations.get(turn).getAsString() : stations.get(stations.size() - 1).getAsString();
        return str(findStation("id", target), "name");
    }

    /**
     * The next two buses of a route at a stop, soonest first, from now: each {seconds until it
     * arrives, stops still to go, 1 if it is the day's last bus, 1 if it is the day's first bus
     * and has not left yet}. Empty once the last bus has passed.
     */
    private List<int[]> arrivals(JsonObject route, String stationId) {
        // Arrivals are computed from the bus.json timetable and the local clock, not from live bus
        // positions as in the public arrival APIs. A bus reaches stop index at its departure time
        // plus index times minutesPerStop. For example, with first 0600, term 10, 2 minutes per
        // stop, stop index 3 and the time 06:07:00: the 0600 bus reached the stop at 06:06 and is
        // skipped. The 0610 bus reaches it at 06:16, which gives 540 seconds, and (540+119)/120
        // gives 5 stops.
        Calendar now = Calendar.getInstance();
        int nowSecond = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        int first = minutes(str(route, "first"));
        int last = minutes(str(route, "last"));
        int term = route.get("term").getAsInt();
        int stopSeconds = mMinutesPerStop * 60;

        List<int[]> found = new ArrayList<>();
        JsonArray stations = route.getAsJsonArray("stations");
        for (int index = 0; index < stations.size(); index++) {
            if (!stations.get(index).getAsString().equals(stationId)) {
                continue;
            }
            int atThisStop = 0;
            for (int departure = first; departure <= last && atThisStop < 2; departure += term) {
                int arrival = departure * 60 + index * stopSeconds;
                if (arrival < nowSecond) {
                    continue;
                }
                int seconds = arrival - nowSecond;
                int stops = (seconds + stopSeconds - 1) / stopSeconds;
                boolean waiting = departure == first && departure * 60 > nowSecond;
                found.add(new int[]{seconds, stops, departure + term > last ? 1 : 0, waiting ? 1 : 0});
                atThisStop++;
            }
        }
        found.sort((a, b) -> Integer.compare(a[0], b[0]));
        return found.size() > 2 ? found.subList(0, 2) : found;
    }

    private static int minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(2, 4));
    }

    private static String str(JsonObject object, String key) {
        String value = AppApi.string(object, key);
        return value != null ? value : "";
    }

    /** XML without whitespace between elements: the app's parsers route text by the last start tag. */
    private static class Xml {
        private final StringBuilder mText = new StringBuilder();

        Xml open(String name) {
            mText.append('<').append(name).append('>');
            return this;
        }

        Xml close(String name) {
            mText.append("</").append(name).append('>');
            return this;
        }

        /** An element with text, or an empty element for null. */
        Xml tag(String name, String value) {
            if (value == null) {
                mText.append('<').append(name).append("/>");
                return this;
            }
            mText.append('<').append(name).append('>');
            for (char c : value.toCharArray()) {
                mText.append(c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '&' ? "&amp;" : String.valueOf(c));
            }
            mText.append("</").append(name).append('>');
            return this;
        }

        Xml append(Xml other) {
            mText.append(other.mText);
            return this;
        }

        /** The whole document. */
        @Override
        public String toString() {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>" + mText;
        }
    }
}
