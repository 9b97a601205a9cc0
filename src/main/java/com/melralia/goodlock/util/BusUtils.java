/*
 * Turns XML responses from several bus information services into request objects, and holds the
 * small helpers that bus screens use around them. The four create methods each run the same
 * pull-parser loop: a start tag remembers the current element name, text events write into the
 * item or header that name selects, and end tags close an item or stop the parse. The other
 * helpers work on lists those parsers produce: reordering stations, copying arrival times,
 * formatting remaining time, and joining route names. getBusStation reads stored stations from the
 * database. A static add-type flag is shared by every caller through its getter and setter.
 */
package com.melralia.goodlock.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Xml;

import com.melralia.goodlock.R;
import com.melralia.goodlock.data.ViewerData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.net.data.BusRouteDetailRequest;
import com.melralia.goodlock.net.data.BusRouteSearchRequest;
import com.melralia.goodlock.net.data.BusStationSearchRequest;
import com.melralia.goodlock.net.data.BusStationSearchRequest.BusStation;
import com.melralia.goodlock.service.BusRouteDirectionService;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * 버스 관련 유틸
 */
public class BusUtils {

    /**
     * Values for the static add-type setting that callers read and write through
     * getBusStationAddType and setBusStationAddType.
     */
    public enum BusStationAddType {
        NONE,
        MiniHome,
        Viewer
    }

    private static final String logTag = BusUtils.class.getSimpleName();

    /**
     * Process-wide state shared by every caller; it starts as MiniHome and keeps whatever value
     * setBusStationAddType last stored.
     */
    private static BusStationAddType busStationAddType = BusStationAddType.MiniHome;

    /**
     * 굿락 뷰어를 켜고, 버스뷰어 데이터가 없으면 추가한다.
     */
    public static void checkOnGoodLockViewerAndBusViewer()
    {
        // Turns the viewer setting on only when it is off, so calling this when it is already on
        // makes no write.
        if(!AppDataMgr.getInstance().isEnableGoodLockViewer())
        {
            AppDataMgr.getInstance().setEnableGoodLockViewer(true);
        }

        // 버스뷰어 데이터
        ViewerData viewerBusData = DBMgr.getInstance().getDBConnector().getViewerDBConnector().getItem("bus", 1L);
        // The bus viewer row is looked up by type "bus" and id 1, and created only when missing,
        // so repeated calls add at most one row.
        if (viewerBusData == null) {
            viewerBusData = ViewerUtils.createBusViewerData();
            DBMgr.getInstance().getDBConnector().getViewerDBConnector().addItem(viewerBusData);
        }
    }

    /**
     * 버스 정류장 검색 응답을 파싱한다.
     *
     * @param xml 서버 응답 string data
     * @return 서버 응답 BusStationSearchRequest
     */
    public static BusStationSearchRequest createBusStationSearchRequest(int regionType, String xml) {
        // A null or empty response returns null before any parsing, the same result as a parse
        // that throws or never reaches a closing response element.
        if (TextUtils.isEmpty(xml)) {
            return null;
        }

        Logger.d(logTag, "[BusStation] xml parsing start~");

        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(new StringReader(xml));

            int eventType = xmlPullParser.getEventType();
            // Holds the name of the most recent start tag; every text event is routed by this
            // value, so a text node is matched to the element that opened last.
            String key = "";

            BusStationSearchRequest busStationSearchRequest = new BusStationSearchRequest();
            // Stays null until the first item element opens; each later item element replaces it
            // with a fresh station.
            BusStationSearchRequest.BusStation busStation = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        key = xmlPullParser.getName();
                        // Both item element names start a new station, so the parser accepts lists
                        // from more than one service shape in one loop.
                        if ("itemList".equals(key) || "busStationList".equals(key))//정류장 or 버스 정류장
                        {
                            busStation = new BusStationSearchRequest.BusStation();
                            // Every new station starts with name comparison, the caller's region
                            // type, hidden display and a display time of 8:00; parsed fields are
                            // written on top of these defaults.
                            busStation.setCompareType(BusStationSearchRequest.BusStation.CompareType.NAME);
                            busStation.setRegionType(regionType);
                            busStation.setDisplay(false);
                            busStation.setDisplayTimeHour(8);
                            busStation.setDisplayTimeMinute(0);
                        }
                        break;

                    case XmlPullParser.TEXT:
                        // Two separate if-chains run for each text event, so an element name that
                        // appears in both chains is applied twice; the second chain covers the
                        // alternative field names of the other response formats.
                        if ("headerCd".equals(key)) {
                            busStationSearchRequest.setResultCode(xmlPullParser.getText());
                        } else if ("headerMsg".equals(key)) {
                            busStationSearchRequest.setResultMsg(xmlPullParser.getText());
                        } else if ("arsId".equals(key)) {
                            busStation.setArsId(xmlPullParser.getText());
                        } else if ("stId".equals(key)) {
                            busStation.setStId(xmlPullParser.getText());
                        } else if ("stNm".equals(key)) {
                            busStation.setStNm(xmlPullParser.getText());
                        } else if ("posX".equals(key)) {
                            busStation.setPosX(Utils.getDouble(xmlPullParser.getText()));
                        } else if ("posY".equals(key)) {
                            busStation.setPosY(Utils.getDouble(xmlPullParser.getText()));
                        } else if ("tmX".equals(key)) {
                            busStation.setTmX(Utils.getDouble(xmlPullParser.getText()));
                        } else if ("tmY".equals(key)) {
                            busStation.setTmY(Utils.getDouble(xmlPullParser.getText()));
                        }

                        if ("resultCode".equals(key)) {
                            busStationSearchRequest.setResultCode(xmlPullParser.getText());
                        } else if ("resultMessage".equals(key)) {
                            busStationSearchRequest.setResultMsg(xmlPullParser.getText());
                        } else if ("stationId".equals(key)) {
                            // A stationId fills both the ars id and the station id, so stations
                            // from this format pass the empty ars-id check below.
                            busStation.setArsId(xmlPullParser.getText());
                            busStation.setStId(xmlPullParser.getText());
                        } else if("mobileNo".equals(key)) {
                            // The mobile number is trimmed because it can later replace the ars id
                            // for a Seoul station at the item's end tag.
                            busStation.setMobileNo(Utils.getString(xmlPullParser.getText()).trim());
                        } else if ("stationName".equals(key)) {
                            busStation.setStNm(xmlPullParser.getText());
                        } else if( "stNm".equals(key) ) {
                            busStation.setStNm(xmlPullParser.getText());
                        } else if( "x".equals(key) ) {
                            busStation.setTmX(Utils.getDouble(xmlPullParser.getText()));
                        } else if( "y".equals(key) ) {
                            busStation.setTmY(Utils.getDouble(xmlPullParser.getText()));
                        } else if( "regionName".equals(key) ) {
                            busStation.setRegionName(Utils.getString(xmlPullParser.getText()));
                        } else if( "resultMsg".equals(key) ) {
                            busStationSearchRequest.setResultMsg(xmlPullParser.getText());
                        } else if( "BSTOPID".equals(key) ) {
                            busStation.setArsId(xmlPullParser.getText());
                        } else if( "SHORT_BSTOPID".equals(key) ) {
                            busStation.setStId(xmlPullParser.getText());
                        } else if( "BSTOPNM".equals(key) ) {
                            busStation.setStNm(xmlPullParser.getText());
                        } else if( "POSX".equals(key) ) {
                            busStation.setPosX(Utils.getDouble(xmlPullParser.getText()));
                        } else if( "POSY".equals(key) ) {
                            busStation.setPosY(Utils.getDouble(xmlPullParser.getText()));
                        }
                        break;
                    case XmlPullParser.END_TAG: {
                        String name = xmlPullParser.getName();
                        // When the header closes with any result code other than "0", the request
                        // is returned with its code and message and no further items are read.
                        if ("msgHeader".equals(name))
                        {
                            if (!"0".equals(busStationSearchRequest.getResultCode())) {
                                Logger.d(logTag, "[BusStation] xml parsing end~");
                                return busStationSearchRequest;
                            }
                        } else if ("itemList".equals(name) || "busStationList".equals(name))//정류장 or 버스 정류장
                        {
                            // For region type 2, a station whose region name is the literal "서울"
                            // is switched to region type 1 and its mobile number becomes its ars
                            // id; this must happen before the empty ars-id check so it sees the
                            // replaced value.
                            if (regionType == 2
                                && "서울".equals(busStation.getRegionName()))
                            {
                                busStation.setRegionType(1);
                                busStation.setArsId(busStation.getMobileNo()); //서울은 MobileNo 가 ArsId 이다.
                            }

                            // Stations that end up with no ars id are logged and dropped instead
                            // of being added to the result.
                            if(TextUtils.isEmpty(busStation.getArsId())) {
                                Logger.d(logTag, "[BusStation] Invalid arsId.");
                            } else {
                                ArrayList<BusStationSearchRequest.BusStation> busStationList = busStationSearchRequest.getBusStationList();

                                //이름이 같은 정류장은 하나만 표시하기 위해서
                                boolean alreadyExist = false;
                                if (busStationList != null) {
                                    // indexOf matches through BusStation.equals, after the compare
                                    // type was set to NAME; a match is merged into the existing
                                    // entry with addSameStation and not added as a new row.
                                    int index = busStationList.indexOf(busStation);
                                    if (index != -1) {
                                        busStationList.get(index).addSameStation(busStation);
                                        alreadyExist = true;
                                    }
                                }
                                if(alreadyExist) {
                                    Logger.d(logTag, "[BusStation] Already added.");
                                }
                                else
                                {
                                    busStationSearchRequest.addBusStation(busStation);
                                }
                            }
                        } else if ("ServiceResult".equals(name) || "response".equals(name)) {
                            // The result is returned only when a ServiceResult or response element
                            // closes; a document that ends without either falls out of the loop
                            // and yields null.
                            Logger.d(logTag, "[BusStation] xml parsing end~");
                            return busStationSearchRequest;
                        }

                        break;
                    }
                }

                // Advancing happens after the switch, so an early return inside the switch skips
                // the rest of the document.
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            // Any exception thrown while parsing is printed and swallowed, and control reaches the
            // null return below.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 버스 노선 검색 응답을 파싱한다.
     *
     * @param xml 서버 응답 string data
     * @return 서버 응답 BusRouteSearchRequest
     */
    public static BusRouteSearchRequest createBusRouteSearchRequest(String xml) {
        // Null or empty input returns null; a successful parse returns the request only when a
        // ServiceResult or response element closes.
        if (TextUtils.isEmpty(xml)) {
            return null;
        }

        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(new StringReader(xml));

            int eventType = xmlPullParser.getEventType();
            String key = "";

            BusRouteSearchRequest busRouteSearchRequest = new BusRouteSearchRequest();
            BusRouteSearchRequest.BusRoute busRoute = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        key = xmlPullParser.getName();
                        // Any of three item element names starts a new route, so one loop reads
                        // route lists and arrival lists alike.
                        if ("itemList".equals(key) || "busRouteList".equals(key) || "busArrivalList".equals(key))
                        {
                            busRoute = new BusRouteSearchRequest.BusRoute();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if ("headerCd".equals(key)) {
                            busRouteSearchRequest.setResultCode(xmlPullParser.getText());
                        } else if ("headerMsg".equals(key)) {
                            busRouteSearchRequest.setResultMsg(xmlPullParser.getText());
                        } else if ("stId".equals(key)) {
                            busRoute.setStId(xmlPullParser.getText());
                        } else if ("arsId".equals(key)) {
                            busRoute.setArsId(xmlPullParser.getText());
                        } else if ("rtNm".equals(key)) {
                            busRoute.setRtNm(xmlPullParser.getText());
                        } else if ("adirection".equals(key)) {
                            busRoute.setDirection(xmlPullParser.getText());
                        } else if ("arrmsg1".equals(key)) {
                            busRoute.setArrMsg1(xmlPullParser.getText());
                        } else if ("arrmsg2".equals(key)) {
                            busRoute.setArrMsg2(xmlPullParser.getText());
                        } else if ("busRouteId".equals(key)) {
                            busRoute.setBusRouteId(Utils.getLong(xmlPullParser.getText()));
                        } else if ("stNm".equals(key)) {
                            busRoute.setStNm(xmlPullParser.getText());
                        } else if ("routeType".equals(key)) {
                            busRoute.setRouteType(Utils.getInt(xmlPullParser.getText()));
                        } else if ("firstTm".equals(key)) {
                            busRoute.setFirstTm(Utils.getLong(xmlPullParser.getText()));
                        } else if ("lastTm".equals(key)) {
                            busRoute.setLastTm(Utils.getLong(xmlPullParser.getText()));
                        } else if ("term".equals(key)) {
                            busRoute.setTerm(Utils.getInt(xmlPullParser.getText()));
                        } else if ("traTime1".equals(key)) {
                            busRoute.setTraTime1(Utils.getInt(xmlPullParser.getText()));
                        }



                        // The second chain maps alternative field names, both camel-case and
                        // upper-case, onto the same route setters used by the first chain.
                        if ("resultCode".equals(key)) {
                            busRouteSearchRequest.setResultCode(xmlPullParser.getText());
                        } else if ("resultMessage".equals(key)) {
                            busRouteSearchRequest.setResultMsg(xmlPullParser.getText());
                        } else if ("resultMsg".equals(key)) {
                            busRouteSearchRequest.setResultMsg(xmlPullParser.getText());
                        } else if ("routeId".equals(key)) {
                            busRoute.setBusRouteId(Utils.getLong(xmlPullParser.getText()));
                        } else if ("routeName".equals(key)) {
                            busRoute.setRtNm(xmlPullParser.getText());
                        } else if ("routeTypeCd".equals(key)) {
                            busRoute.setRouteType(Utils.getInt(xmlPullParser.getText()));
                        } else if ("stationId".equals(key)) {
                            busRoute.setStId(xmlPullParser.getText());
                        } else if ("flag".equals(key)) {
                            // The last-bus flag is true only when the flag text is exactly "STOP";
                            // any other value, including lower case, stores false.
                            busRoute.setLast("STOP".equals(xmlPullParser.getText()));
                        } else if ("locationNo1".equals(key)) {
                            busRoute.setRestStopCount1(Utils.getInt(xmlPullParser.getText()));
                        } else if ("locationNo2".equals(key)) {
                            busRoute.setRestStopCount2(Utils.getInt(xmlPullParser.getText()));
                        } else if ("predictTime1".equals(key)) {
                            busRoute.setTraTime1(Utils.getInt(xmlPullParser.getText()));
                        } else if ("predictTime2".equals(key)) {
                            busRoute.setTraTime2(Utils.getInt(xmlPullParser.getText()));
                        }else if ("BSTOPID".equals(key)) {
                            busRoute.setArsId(xmlPullParser.getText());
                            busRoute.setStId(xmlPullParser.getText());
                        } else if ("BSTOPNM".equals(key)) {
                            busRoute.setStNm(xmlPullParser.getText());
                        } else if ("ROUTEID".equals(key)) {
                            busRoute.setBusRouteId(Utils.getLong(xmlPullParser.getText()));
                        } else if ("ROUTENO".equals(key)) {
                            busRoute.setRtNm(xmlPullParser.getText());
                        } else if ("ROUTETPCD".equals(key)) {
                            busRoute.setRouteType(Utils.getInt(xmlPullParser.getText()));
                        } else if ("DESTINATION".equals(key)) {
                            busRoute.setDirection(xmlPullParser.getText());
                        } else if ("CONGESTION".equals(key)) {
                            busRoute.setCongestion(Utils.getInt(xmlPullParser.getText()));
                        } else if ("LASTBUSYN".equals(key)) {
                            // Last bus is true only when the text parses to 1, so "0" or
                            // unparsable text gives false.
                            busRoute.setLast(1 == Utils.getInt(xmlPullParser.getText()));
                        } else if ("REST_STOP_COUNT".equals(key)) {
                            busRoute.setRestStopCount1(Utils.getInt(xmlPullParser.getText()));
                        } else if ("ARRIVALESTIMATETIME".equals(key)) {
                            busRoute.setTraTime1(Utils.getInt(xmlPullParser.getText()));
                        }
                        break;
                    case XmlPullParser.END_TAG: {
                        String name = xmlPullParser.getName();
                        if ("msgHeader".equals(name))
                        {
                            if (!"0".equals(busRouteSearchRequest.getResultCode())) {
                                return busRouteSearchRequest;
                            }
                        } else if ("itemList".equals(name) || "busRouteList".equals(name) || "busArrivalList".equals(name))
                        {
                            // Routes whose id is still 0 at their end tag are dropped, so an item
                            // needs a busRouteId, routeId or ROUTEID value to be kept.
                            if (busRoute.getBusRouteId() != 0) {
                                // When the second arrival message repeats the first, it is cleared
                                // so the same text is not shown twice; a null second message is
                                // left as is.
                                if (busRoute.getArrMsg2() != null && busRoute.getArrMsg2().equals(busRoute.getArrMsg1())) {
                                    busRoute.setArrMsg2("");
                                }
                                busRouteSearchRequest.addBusRoute(busRoute);
                            }
                        } else if ("ServiceResult".equals(name) || "response".equals(name)) {
                            // Only the closing ServiceResult or response element returns the
                            // request; without one the loop ends and null is returned.
                            return busRouteSearchRequest;
                        }
                    }

                    break;
                }

                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static BusRouteSearchRequest createBusArrivalRequest(String xml)
    {
        // Parses the same three item shapes as createBusRouteSearchRequest, but stores the flag
        // text as read, fills both station ids from stationId, and multiplies predicted times by
        // 60.
        if (TextUtils.isEmpty(xml)) {
            return null;
        }

        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(new StringReader(xml));

            int eventType = xmlPullParser.getEventType();
            String key = "";

            BusRouteSearchRequest busRouteSearchRequest = new BusRouteSearchRequest();
            BusRouteSearchRequest.BusRoute busRoute = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        key = xmlPullParser.getName();
                        if ("itemList".equals(key) || "busRouteList".equals(key) || "busArrivalList".equals(key))
                        {
                            busRoute = new BusRouteSearchRequest.BusRoute();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if ("headerCd".equals(key)) {
                            busRouteSearchRequest.setResultCode(xmlPullParser.getText());
                        } else if ("headerMsg".equals(key)) {
                            busRouteSearchRequest.setResultMsg(xmlPullParser.getText());
                        } else if ("stId".equals(key)) {
                            busRoute.setStId(xmlPullParser.getText());
                        } else if ("arsId".equals(key)) {
                            busRoute.setArsId(xmlPullParser.getText());
                        } else if ("rtNm".equals(key)) {
                            busRoute.setRtNm(xmlPullParser.getText());
                        } else if ("adirection".equals(key)) {
                            busRoute.setDirection(xmlPullParser.getText());
                        } else if ("arrmsg1".equals(key)) {
                            busRoute.setArrMsg1(xmlPullParser.getText());
                        } else if ("arrmsg2".equals(key)) {
                            busRoute.setArrMsg2(xmlPullParser.getText());
                        } else if ("busRouteId".equals(key)) {
                            busRoute.setBusRouteId(Utils.getLong(xmlPullParser.getText()));
                        } else if ("stNm".equals(key)) {
                            busRoute.setStNm(xmlPullParser.getText());
                        } else if ("routeType".equals(key)) {
                            busRoute.setRouteType(Utils.getInt(xmlPullParser.getText()));
                        } else if ("firstTm".equals(key)) {
                            busRoute.setFirstTm(Utils.getLong(xmlPullParser.getText()));
                        } else if ("lastTm".equals(key)) {
                            busRoute.setLastTm(Utils.getLong(xmlPullParser.getText()));
                        } else if ("term".equals(key)) {
                            busRoute.setTerm(Utils.getInt(xmlPullParser.getText()));
                        } else if ("traTime1".equals(key)) {
                            busRoute.setTraTime1(Utils.getInt(xmlPullParser.getText()));
                        }

                        if ("resultCode".equals(key)) {
                            busRouteSearchRequest.setResultCode(xmlPullParser.getText());
                        } else if ("resultMessage".equals(key)) {
                            busRouteSearchRequest.setResultMsg(xmlPullParser.getText());
                        } else if ("resultMsg".equals(key)) {
                            busRouteSearchRequest.setResultMsg(xmlPullParser.getText());
                        }

                        // Here stationId sets both the station id and the ars id, while the
                        // route-search parser sets only the station id.
                        if("stationId".equals(key)) {
                            busRoute.setStId(xmlPullParser.getText());
                            busRoute.setArsId(xmlPullParser.getText());
                        } else if ("routeId".equals(key)) {
                            busRoute.setBusRouteId(Utils.getLong(xmlPullParser.getText()));
                        } else if ("flag".equals(key)) {
                            // The flag text is kept as a string through setFlag instead of being
                            // reduced to a last-bus boolean.
                            busRoute.setFlag(xmlPullParser.getText());
                        } else if ("locationNo1".equals(key)) {
                            busRoute.setRestStopCount1(Utils.getInt(xmlPullParser.getText()));
                        } else if ("locationNo2".equals(key)) {
                            busRoute.setRestStopCount2(Utils.getInt(xmlPullParser.getText()));
                        } else if ("predictTime1".equals(key)) {
                            // The predicted time is multiplied by 60, so text "5" becomes 300;
                            // ARRIVALESTIMATETIME further down is stored without this scaling.
                            busRoute.setTraTime1(Utils.getInt(xmlPullParser.getText()) * 60);
                        } else if ("predictTime2".equals(key)) {
                            busRoute.setTraTime2(Utils.getInt(xmlPullParser.getText()) * 60);
                        }

                        if ("BSTOPID".equals(key)) {
                            busRoute.setArsId(xmlPullParser.getText());
                            busRoute.setStId(xmlPullParser.getText());
                        } else if ("BSTOPNM".equals(key)) {
                            busRoute.setStNm(xmlPullParser.getText());
                        } else if ("ROUTEID".equals(key)) {
                            busRoute.setBusRouteId(Utils.getLong(xmlPullParser.getText()));
                        } else if ("ROUTENO".equals(key)) {
                            busRoute.setRtNm(xmlPullParser.getText());
                        } else if ("ROUTETPCD".equals(key)) {
                            busRoute.setRouteType(Utils.getInt(xmlPullParser.getText()));
                        } else if ("DESTINATION".equals(key)) {
                            busRoute.setDirection(xmlPullParser.getText());
                        } else if ("CONGESTION".equals(key)) {
                            busRoute.setCongestion(Utils.getInt(xmlPullParser.getText()));
                        } else if ("LASTBUSYN".equals(key)) {
                            busRoute.setLast(1 == Utils.getInt(xmlPullParser.getText()));
                        } else if ("REST_STOP_COUNT".equals(key)) {
                            busRoute.setRestStopCount1(Utils.getInt(xmlPullParser.getText()));
                        } else if ("ARRIVALESTIMATETIME".equals(key)) {
                            busRoute.setTraTime1(Utils.getInt(xmlPullParser.getText()));
                        }
                        break;
                    case XmlPullParser.END_TAG: {
                        String name = xmlPullParser.getName();
                        if ("msgHeader".equals(name))
                        {
                            if (!"0".equals(busRouteSearchRequest.getResultCode())) {
                                return busRouteSearchRequest;
                            }
                        } else if ("itemList".equals(name) || "busRouteList".equals(name) || "busArrivalList".equals(name))
                        {
                            // Same keep rule as the route parser: an item needs a nonzero route
                            // id, and a second arrival message equal to the first is cleared
                            // before adding.
                            if (busRoute.getBusRouteId() != 0) {
                                if (busRoute.getArrMsg2() != null && busRoute.getArrMsg2().equals(busRoute.getArrMsg1())) {
                                    busRoute.setArrMsg2("");
                                }
                                busRouteSearchRequest.addBusRoute(busRoute);
                            }
                        } else if ("ServiceResult".equals(name) || "response".equals(name)) {
                            return busRouteSearchRequest;
                        }
                    }

                    break;
                }

                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static BusRouteDetailRequest createBusRouteDetailRequest(String xml)
    {
        // Null or empty input returns null; only busRouteStationList items become stations in the
        // detail request.
        if (TextUtils.isEmpty(xml)) {
            return null;
        }

        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(new StringReader(xml));

            int eventType = xmlPullParser.getEventType();
            String key = "";

            BusRouteDetailRequest busRouteDetailRequest = new BusRouteDetailRequest();
            BusRouteDetailRequest.BusRouteStation busRouteStation = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        key = xmlPullParser.getName();
                        // Each busRouteStationList element opens a new station, and later field
                        // text writes into it until the next one opens.
                        if ("busRouteStationList".equals(key)) {
                            busRouteStation = new BusRouteDetailRequest.BusRouteStation();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if ("headerCd".equals(key)) {
                            busRouteDetailRequest.setResultCode(xmlPullParser.getText());
                        } else if ("headerMsg".equals(key)) {
                            busRouteDetailRequest.setResultMsg(xmlPullParser.getText());
                        } else if ("stationId".equals(key)) {
                            // The station id is parsed to a long through Utils.getLong; the end
                            // tag below uses a 0 value to drop the station.
                            busRouteStation.setStationId(Utils.getLong(xmlPullParser.getText()));
                        } else if ("stationName".equals(key)) {
                            busRouteStation.setStationName(xmlPullParser.getText());
                        } else if ("stationSeq".equals(key)) {
                            busRouteStation.setStationSeq(Utils.getLong(xmlPullParser.getText()));
                        } else if ("turnYn".equals(key)) {
                            busRouteStation.setTurnYn(xmlPullParser.getText());
                        }

                        if ("resultCode".equals(key)) {
                            busRouteDetailRequest.setResultCode(xmlPullParser.getText());
                        } else if ("resultMessage".equals(key)) {
                            busRouteDetailRequest.setResultMsg(xmlPullParser.getText());
                        } else if ("resultMsg".equals(key)) {
                            busRouteDetailRequest.setResultMsg(xmlPullParser.getText());
                        }
                        break;
                    case XmlPullParser.END_TAG: {
                        String name = xmlPullParser.getName();
                        if ("msgHeader".equals(name))
                        {
                            if (!"0".equals(busRouteDetailRequest.getResultCode())) {
                                return busRouteDetailRequest;
                            }
                        } else if ("busRouteStationList".equals(name)) {
                            // Stations whose id is still 0 when their element closes are not
                            // added.
                            if (busRouteStation.getStationId() != 0) {
                                busRouteDetailRequest.addBusRouteStation(busRouteStation);
                            }
                        } else if ("ServiceResult".equals(name) || "response".equals(name)) {
                            // As in the other parsers, the request is returned only on a closing
                            // ServiceResult or response element, otherwise the method falls
                            // through to null.
                            return busRouteDetailRequest;
                        }
                    }

                    break;
                }

                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 애니메이션 drawable을 현재 프레임부터 재생 시키도록 뒤에 drawable 붙이고 새로운 drawable 생성
     *
     * @param srcDrawable 원본 애니메이션 drawable
     * @return 애니메이션 drawable
     */
    public static AnimationDrawable getAnimationDrawable(final AnimationDrawable srcDrawable) {
        // getCurrent returns the frame being drawn now; it is compared by identity against each
        // frame to find its position.
        Drawable currentDrawable = srcDrawable.getCurrent();
        int numberFrames = srcDrawable.getNumberOfFrames();

        Drawable[] dr = new Drawable[numberFrames];
        // Stays -1 unless a frame is the same object as the current drawable; the copy loop below
        // needs a real index here, because -1 would make the first read dr[-1].
        int currentIndex = -1;

        for (int i = 0; i < dr.length; i++) {
            dr[i] = srcDrawable.getFrame(i);
            if(currentDrawable == dr[i]) {
                currentIndex = i;
            }
        }

        Logger.d( logTag, "[Bus] getAnimationDrawable() end drawable index: " + currentIndex );

        AnimationDrawable animationDrawable = new AnimationDrawable();
        // The rebuilt animation loops, whatever the source's one-shot setting was.
        animationDrawable.setOneShot(false);

        for( int i = 0; i < numberFrames; ++i ) {
            // Frames are copied starting at the current one and wrapping to the start: with 4
            // frames and current index 2 the order is 2, 3, 0, 1.
            int index = currentIndex+i;
            // Because both the current index and i are below numberFrames, index stays below twice
            // that count, so one subtraction always brings it back into range.
            if( index > numberFrames - 1 ) {
                index = index - numberFrames;
            }
            // Every frame gets 30 ms, so the source's own frame durations are not carried over.
            animationDrawable.addFrame(dr[index], 30);
        }

        return animationDrawable;
    }

    public static BusStation getBusStation(String arsId) {
        // Loads every stored station on each call and searches them in memory.
        ArrayList<BusStation> busStationList = DBMgr.getInstance().getDBConnector().getBusStationDBConnector().getItems();
        // A throwaway station with only the ars id set is the search key, so the match relies on
        // how BusStation.equals treats that field.
        BusStation temp = new BusStation();
        temp.setArsId(arsId);
        if(!Utils.isEmpty(busStationList)) {
            int index = busStationList.indexOf(temp);
            // When no stored station matches, the first stored station is returned, not null.
            return busStationList.get(index == -1 ? 0 : index);
        }
        // Null is returned only when the stored list is empty.
        return null;
    }

    public static BusStationAddType getBusStationAddType() {
        // Returns the shared static value, MiniHome until a caller changes it.
        return busStationAddType;
    }

    /**
     * arrive time 세팅
     */
    public static void setNextArriveTime(ArrayList<BusRouteSearchRequest.BusRoute> busRouteList, ArrayList<BusRouteSearchRequest.BusRoute> currentBusRouteList) {
        // When either list is empty nothing is changed, so routes keep their previous arrival
        // times instead of being set to -1.
        if (!Utils.isEmpty(busRouteList) && !Utils.isEmpty(currentBusRouteList))
        {
            for (BusRouteSearchRequest.BusRoute busRoute : busRouteList) {
                // Routes are paired through BusRoute.equals; a route found in the current list
                // takes that entry's traTime1.
                int index = currentBusRouteList.indexOf(busRoute);
                if(index != -1) {
                    busRoute.setTraTime1(currentBusRouteList.get(index).getTraTime1());
                } else {
                    // A route missing from the current list gets -1 as its arrival time.
                    busRoute.setTraTime1(-1);
                }
            }
        }
    }

    /**
     * 조회한 정류소가 여러개중 하나일 경우 상단으로 셋팅한다.
     */
    public static void setSelectedDataTop(ArrayList<BusStationSearchRequest.BusStation> busStationList, BusStationSearchRequest.BusStation selectedBusStation) {
        // Lists with no element or a single element, a null selection, or a selection not in the
        // list are left untouched.
        if (!Utils.isEmpty(busStationList) && busStationList.size() != 1 && selectedBusStation != null) {
            int selectedIndex = busStationList.indexOf(selectedBusStation);
            if (selectedIndex != -1) {
                // The element stored in the list is moved, not the passed selection, so any extra
                // fields the list entry has are kept.
                BusStationSearchRequest.BusStation busStation = busStationList.get(selectedIndex);
                busStationList.remove(selectedIndex);
                // Remove then insert at 0 shifts the earlier elements down by one; for a list A,
                // B, C with C selected the result is C, A, B.
                busStationList.add(0, busStation);
            }
        }
    }

    public static void setBusStationAddType(BusStationAddType busStationAddType) {
        // Replaces the shared value for every later caller of getBusStationAddType.
        BusUtils.busStationAddType = busStationAddType;
    }

    public static void startBusRouteDirectionService(Context context, long busStationId, long busRouteId) {
        Intent intent = new Intent(context, BusRouteDirectionService.class);
        // The action and both extra keys are plain strings, so BusRouteDirectionService has to
        // read exactly these names for the ids to arrive.
        intent.setAction("get_bus_route_direction_info");
        intent.putExtra("bus_station_id", busStationId);
        intent.putExtra("bus_route_id", busRouteId);
        // Starts the service with the intent built above.
        context.startService(intent);
    }

    public static String getRemainMinuteStr(boolean isLast, int remainMinute, int order) {
        // Zero or negative minutes give "-", with no last-bus prefix or order suffix.
        if (remainMinute <= 0) {
            return "-";
        }

        try {
            // The last-bus prefix "막차 " comes first and is followed by the time text and the order
            // suffix.
            String remainMinuteStr = isLast?"막차 ":"";
            if (remainMinute < 60) //60분미만 일때
            {
                remainMinuteStr += String.format("%d분후", remainMinute);
            } else { //분 시간 변환
                // Minutes of 60 or more split into hours and remainder: 125 gives 2 hours and 5
                // minutes, so (true, 125, 3) yields "막차 2시간5분[3번째 전]".
                int remainHour = remainMinute / 60;
                int remainMin = remainMinute % 60;

                remainMinuteStr += String.format("%d시간%d분", remainHour, remainMin);
            }

            // The order number is always appended in brackets, so 30 minutes with order 1 yields
            // "30분후[1번째 전]".
            remainMinuteStr += String.format("[%d번째 전]", order);

            return remainMinuteStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when formatting throws; the caller then gets an empty string instead of
        // "-".
        return "";
    }

    public static String getRemainSecondStr(boolean isLast, long remainSecond, int order) {
        try {
            // Unlike the minute version there is no check for zero or below, so 0 gives "0초후" and
            // a negative value prints the negative number of seconds.
            String remainSecondStr = isLast ? "막차 " : "";
            // Below 60 seconds only the seconds are shown, for example 45 and order 2 yield
            // "45초후[2번째 전]".
            if (remainSecond < 60) //60초 미만 일때
            {
                remainSecondStr += String.format("%d초후", remainSecond);
            } else {
                // Whole minutes come from integer division: 125 seconds gives 2.
                int remainMinute = (int) (remainSecond / 60);//분 변환
                // The remaining seconds reuse the parameter variable, so 125 ends as 5 and the
                // text reads "2분5초후".
                remainSecond = (int) (remainSecond % 60);//초 변환
                remainSecondStr += String.format("%d분%d초후", remainMinute, remainSecond);
            }

            remainSecondStr += String.format("[%d번째 전]", order);

            return remainSecondStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getRemainSecondStr(long remainSecond, int order) {
        try {
            // Same formatting as the overload above without the last-bus prefix: 125 seconds and
            // order 3 yield "2분5초후[3번째 전]", and values below 60, including negatives, print as
            // seconds.
            String remainSecondStr = "";
            if (remainSecond < 60) //60초 미만 일때
            {
                remainSecondStr += String.format("%d초후", remainSecond);
            } else {
                int remainMinute = (int) (remainSecond / 60);//분 변환
                remainSecond = (int) (remainSecond % 60);//초 변환
                remainSecondStr += String.format("%d분%d초후", remainMinute, remainSecond);
            }

            remainSecondStr += String.format("[%d번째 전]", order);

            return remainSecondStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getRouteInfo(Context context, ArrayList<BusRouteSearchRequest.BusRoute> busRouteList) {
        String routeInfo = "";

        // An empty route list yields an empty string.
        if(!Utils.isEmpty(busRouteList)) {
            int size = busRouteList.size();
            int i = 0;
            for(BusRouteSearchRequest.BusRoute busRoute : busRouteList) {
                // Each route name is passed to the bus_route_info_txt string resource, so the text
                // around the name comes from that resource.
                routeInfo += context.getString(R.string.bus_route_info_txt, busRoute.getRtNm());
                // The counter adds ", " only between entries, so three routes give three formatted
                // names joined by two separators and no trailing comma.
                if( i < size-1 ) {
                    routeInfo += ", ";
                }

                ++i;
            }
        }

        return routeInfo;
    }
}
