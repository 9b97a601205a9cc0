/*
 * Collects a route's stations in the order they are added and remembers one turnaround station,
 * taken from the added stations whose turnYn is "Y". BusRouteStation is the element type and
 * compares by stationId alone.
 */
package com.melralia.goodlock.net.data;

import com.melralia.goodlock.data.BaseData;

import java.util.ArrayList;

public class BusRouteDetailRequest extends GoodLockBaseRequest
{

    /**
     * Stays null until the first addBusRouteStation call, so getBusRouteList returns null for an
     * empty request.
     */
    private ArrayList<BusRouteStation> busRouteStationList;

    private BusRouteStation roundBusStation;

    public void addBusRouteStation(BusRouteStation busStation)
    {
        if (busRouteStationList == null)
        {
            busRouteStationList = new ArrayList<>();
        }

        busRouteStationList.add(busStation);

        // Constant-first equals tolerates a null turnYn; if several stations are marked "Y", the
        // last one added becomes the turnaround station.
        if ("Y".equals(busStation.getTurnYn()))
        {
            roundBusStation = busStation;
        }
    }

    public ArrayList<BusRouteStation> getBusRouteList()
    {
        return busRouteStationList;
    }

    public BusRouteStation getRoundBusStation()
    {
        return roundBusStation;
    }

    /**
     * Overrides whatever addBusRouteStation recorded; a later add of a "Y" station replaces this
     * value again.
     */
    public void setRoundBusStation(BusRouteStation busRouteStation)
    {
        this.roundBusStation = busRouteStation;
    }



    public static class BusRouteStation extends BaseData
    {
        private long stationId;
        private String stationName;
        private String turnYn; // 회차 여부 "Y"
        private long stationSeq;

        /**
         * Name, turn flag and sequence are ignored: two stations with the same stationId are
         * equal, so list lookups such as contains or indexOf match on id only.
         */
        @Override
        public boolean equals(Object o)
        {
            boolean result = false;

            if (o != null && getClass() == o.getClass())
            {
                BusRouteStation busRouteStation = (BusRouteStation)o;

                if (stationId == busRouteStation.stationId)
                {
                    result = true;
                }
            }

            return result;
        }

        public long getStationId()
        {
            return stationId;
        }

        public String getStationName()
        {
            return stationName;
        }

        public long getStationSeq()
        {
            return stationSeq;
        }

        public String getTurnYn()
        {
            return turnYn;
        }

        public void setStationId(long stationId)
        {
            this.stationId = stationId;
        }

        public void setStationName(String stationName)
        {
            this.stationName = stationName;
        }

        public void setStationSeq(long stationSeq)
        {
            this.stationSeq = stationSeq;
        }

        public void setTurnYn(String turnYn)
        {
            this.turnYn = turnYn;
        }
    }

}
