/*
 * Looks up which way a bus route runs from a given station and broadcasts the result. An incoming
 * intent with station and route ids triggers a network request, and the request's id keys a
 * PendingRoute in pendingRoutes. The response callback removes that entry, sorts the route's
 * stations by sequence and picks the terminal name for the station's side of the turn-around stop.
 * Every error callback, and a failed result code, also removes the entry so none outlive their
 * request.
 */
package com.melralia.goodlock.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.melralia.goodlock.GoodLockApplication;
import com.melralia.goodlock.net.NetworkConstants;
import com.melralia.goodlock.net.data.BusRouteDetailRequest;
import com.melralia.goodlock.util.BusUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;
import com.melbetix.network.NetworkManager;
import com.melbetix.network.data.BaseRequestData;
import com.melbetix.network.listener.BaseResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class BusRouteDirectionService extends Service implements BaseResponseListener {
    private static final String TAG = BusRouteDirectionService.class.getSimpleName();

    private HashMap<Long, PendingRoute> pendingRoutes = new HashMap<>();
    /**
     * Orders stations by ascending station sequence; a null on either side compares as equal.
     */
    Comparator<BusRouteDetailRequest.BusRouteStation> stationComparator = new Comparator<BusRouteDetailRequest.BusRouteStation>() {
        @Override
        public int compare(BusRouteDetailRequest.BusRouteStation lhs, BusRouteDetailRequest.BusRouteStation rhs) {
            if (lhs == null || rhs == null) {
                return 0;
            }

            if (lhs.getStationSeq() < rhs.getStationSeq()) {
                return -1;
            } else if (lhs.getStationSeq() > rhs.getStationSeq()) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Station and route ids kept from the intent until the matching response arrives.
     */
    class PendingRoute {
        PendingRoute(long stationId, long routeId) {
            this.stationId = stationId;
            this.routeId = routeId;
        }

        long stationId;
        long routeId;
    }

    /**
     * Removes and returns the route stored under this id. Returns null when no route was stored
     * under this id.
     */
    private PendingRoute getPendingRoute(long requestId) {
        PendingRoute route = null;

        try {
            route = pendingRoutes.remove(requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return route;
    }

    private void putPendingRoute(long requestId, PendingRoute route) {
        // Recreates the map if it is ever null, so a put never fails on a missing map.
        if (pendingRoutes == null) {
            pendingRoutes = new HashMap<>();
        }

        pendingRoutes.put(requestId, route);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients reach this service through start intents only.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "kht onCreate()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            Logger.d(TAG, "kht onStartCommand() " + action);
            if ("get_bus_route_direction_info".equals(action)) {
                // Missing extras default to -1.
                long stationId = intent.getLongExtra("bus_station_id", -1);
                long routeId = intent.getLongExtra("bus_route_id", -1);
                requestRouteDirection(stationId, routeId);
            }
        }

        return START_STICKY;
    }

    /**
     * Builds the station-list URL with the route id appended and hands it to GoodLockApplication
     * keyed by the request class name. It then sends the request and stores the ids under the
     * returned request id.
     */
    private void requestRouteDirection(long stationId, long routeId) {
        new NetworkConstants.ServerConfig();

        String httpRequest = "http://apis.data.go.kr/6410000/busrouteservice/getBusRouteStationList?serviceKey=YOUR_SERVICE_KEY"
                + "&routeId="
                + routeId;

        GoodLockApplication.updateServerInfo(BusRouteDetailRequest.class.getCanonicalName()
                , 0
                , httpRequest);

        BusRouteDetailRequest req = new BusRouteDetailRequest();
        int requestId = requestData(req);

        PendingRoute route = new PendingRoute(stationId, routeId);
        putPendingRoute(requestId, route);
    }


    /**
     * Without a network no request is sent and -1 is returned; otherwise this service is passed as
     * the listener for the request's callbacks.
     */
    private int requestData(BaseRequestData data) {
        if (!Utils.isEnableNetwork(this)) {

            return -1;
        }

        NetworkManager mgr = NetworkManager.getInstance();

        return mgr.requestDataFromOther(data, this);
    }

    @Override
    public <T> void onResponse(int requestId, T response) {
        // The response is parsed from a string, and a result code of "0" counts as success.
        BusRouteDetailRequest request = BusUtils.createBusRouteDetailRequest((String)response);
        if (request.getResultCode().equals("0")) {
            PendingRoute route = getPendingRoute(requestId);
            if (route != null) {
                ArrayList<BusRouteDetailRequest.BusRouteStation> busRouteList = request.getBusRouteList();
                BusRouteDetailRequest.BusRouteStation roundBusStation = request.getRoundBusStation();

                if (busRouteList != null) {
                    Logger.d(TAG, "RouteStationList: " + busRouteList.size());
                    // Sorting puts the stations in running order, so the last element is the final
                    // station by sequence.
                    Collections.sort(busRouteList, stationComparator);
                    BusRouteDetailRequest.BusRouteStation finder = new BusRouteDetailRequest.BusRouteStation();
                    finder.setStationId(route.stationId);
                    // indexOf finds the first element equal to a probe that carries only the
                    // station id.
                    int index = busRouteList.indexOf(finder);
                    if (index != -1) {
                        BusRouteDetailRequest.BusRouteStation station = busRouteList.get(index);
                        String direction = "";
                        // Example: stations run at sequence 1 to 20 and the turn-around station is
                        // at 10. A station at 4 comes before it and gets the turn-around station's
                        // name, while one at 10 or 15 gets the name of the station at 20.
                        if (station.getStationSeq() < roundBusStation.getStationSeq()) {
                            direction = roundBusStation.getStationName();
                        } else {
                            BusRouteDetailRequest.BusRouteStation lastStation = busRouteList.get(busRouteList.size()-1);
                            direction = lastStation.getStationName();
                        }

                        broadcastDirection(route.routeId, direction);
                    }
                }
            } else {
                Logger.e(TAG, "Result routeId is error.");
            }
        } else {
            // The entry is removed even on failure so it does not stay in the map.
            getPendingRoute(requestId);
            Logger.e(TAG, "Result data is error.");
        }
    }

    @Override
    public <T> void onErrorResponse(int requestId, T response) {
        getPendingRoute(requestId);
    }

    @Override
    public void onParameterError(int requestId, String rsp) {
        getPendingRoute(requestId);
    }

    @Override
    public void onServerError(int requestId, String rsp) {
        getPendingRoute(requestId);
    }

    @Override
    public void onResultError(int requestId, String rsp) {
        getPendingRoute(requestId);
    }

    @Override
    public void onInvalidSession(int requestId, String rsp) {
        getPendingRoute(requestId);
    }

    /**
     * Sends the route id with the chosen direction name under the
     * received_bus_route_direction_info action.
     */
    private void broadcastDirection(long routeId, String direction) {
        Intent intent = new Intent("received_bus_route_direction_info");
        intent.putExtra("bus_route_id", routeId);
        intent.putExtra("bus_route_direction", direction);
        sendBroadcast(intent);
    }
}
