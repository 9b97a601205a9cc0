/*
 * Holds a list of BusRoute entries plus a Calendar taken when the object is constructed. Routes
 * are appended in call order with no duplicate check. BusRoute carries the per-route fields set
 * through its setters and compares by busRouteId alone.
 */
package com.melralia.goodlock.net.data;

import com.melralia.goodlock.data.BaseData;

import java.util.ArrayList;
import java.util.Calendar;

public class BusRouteSearchRequest extends GoodLockBaseRequest
{

    /**
     * Calendar.getInstance gives the current time in the default zone and locale at construction;
     * getCalendar returns this same instance, so a caller changing it changes the value seen by
     * later callers.
     */
    private Calendar calendar;

    /**
     * Null until the first addBusRoute call; getBusRouteList returns null when nothing was added,
     * unlike the lazily created list in BusStationSearchRequest.
     */
    private ArrayList<BusRoute> busRouteList;

    public BusRouteSearchRequest()
    {
        calendar = Calendar.getInstance();
    }

    /**
     * No duplicate check: a route equal by id to one already present is still appended.
     */
    public void addBusRoute(BusRoute busRoute)
    {
        if (busRouteList == null)
        {
            busRouteList = new ArrayList<>();
        }

        busRouteList.add(busRoute);
    }


    public ArrayList<BusRoute> getBusRouteList()
    {
        return busRouteList;
    }

    public Calendar getCalendar()
    {
        return calendar;
    }

    /**
     * One route entry. Fields start at Java defaults (0, false, null) except busRouteId, so an
     * unset numeric field cannot be told apart from a real zero.
     */
    public static class BusRoute extends BaseData
    {
        /**
         * -1 is the value of a route whose id was never set; since equals compares ids only, two
         * such routes are equal to each other.
         */
        private long busRouteId = -1;
        private String rtNm;
        private int routeType;
        private String stNm;
        private String arrMsg1;
        private String arrMsg2;
        private int nextBus;
        private int congestion; // 혼잡도 (서울)
        private boolean isLast;
        private String stId;
        private int term;
        private String flag;
        private String direction;  // 방면
        private long firstTm;
        private long lastTm;
        private String arsId;
        private int restStopCount1; // 남은 정거장 수 (인천)
        private int restStopCount2; // 남은 정거장 수 (인천 - 막버스)
        private int traTime1; // 남은 시간 (인천)
        private int traTime2; // 남은 시간 (인천 - 막버스)

        /**
         * Selection state is held here but plays no part in equals.
         */
        private boolean isSelected = false;

        /**
         * Requires the exact same class, then compares busRouteId alone. Example: routes with id
         * 100 and different rtNm or arrival messages are equal; a route with id 100 and one with
         * id 101 are not.
         */
        @Override
        public boolean equals(Object o)
        {
            boolean result = false;

            if (o != null && getClass() == o.getClass())
            {
                BusRoute busRoute = (BusRoute)o;

                if (busRouteId == busRoute.busRouteId)
                {
                    result = true;
                }
            }

            return result;
        }

        public String getArrMsg1()
        {
            return arrMsg1;
        }

        public String getArrMsg2()
        {
            return arrMsg2;
        }

        public String getArsId()
        {
            return arsId;
        }

        public long getBusRouteId()
        {
            return busRouteId;
        }


        public int getCongestion()
        {
            return congestion;
        }

        public String getDirection()
        {
            return direction;
        }

        public long getFirstTm()
        {
            return firstTm;
        }

        public String getFlag()
        {
            return flag;
        }

        public long getLastTm()
        {
            return lastTm;
        }

        public int getNextBus()
        {
            return nextBus;
        }

        public int getRestStopCount1()
        {
            return restStopCount1;
        }

        public int getRestStopCount2()
        {
            return restStopCount2;
        }

        public int getRouteType()
        {
            return routeType;
        }

        public String getRtNm()
        {
            return rtNm;
        }

        public String getStId()
        {
            return stId;
        }

        public String getStNm()
        {
            return stNm;
        }

        public int getTerm()
        {
            return term;
        }

        public int getTraTime1()
        {
            return traTime1;
        }

        public int getTraTime2()
        {
            return traTime2;
        }

        public boolean isLast()
        {
            return isLast;
        }

        public boolean isSelected()
        {
            return isSelected;
        }

        public void setArrMsg1(String arrMsg1)
        {
            this.arrMsg1 = arrMsg1;
        }

        public void setArrMsg2(String arrMsg2)
        {
            this.arrMsg2 = arrMsg2;
        }

        public void setArsId(String arsId)
        {
            this.arsId = arsId;
        }

        public void setBusRouteId(long busRouteId)
        {
            this.busRouteId = busRouteId;
        }


        public void setCongestion(int congestion)
        {
            this.congestion = congestion;
        }

        public void setDirection(String direction)
        {
            this.direction = direction;
        }

        public void setFirstTm(long firstTm)
        {
            this.firstTm = firstTm;
        }

        public void setFlag(String flag)
        {
            this.flag = flag;
        }

        public void setLast(boolean last)
        {
            isLast = last;
        }

        public void setLastTm(long lastTm)
        {
            this.lastTm = lastTm;
        }

        public void setNextBus(int nextBus)
        {
            this.nextBus = nextBus;
        }

        public void setRestStopCount1(int restStopCount1)
        {
            this.restStopCount1 = restStopCount1;
        }


        public void setRestStopCount2(int restStopCount2)
        {
            this.restStopCount2 = restStopCount2;
        }

        public void setRouteType(int routeType)
        {
            this.routeType = routeType;
        }

        public void setRtNm(String rtNm)
        {
            this.rtNm = rtNm;
        }

        /**
         * Only changes the flag; the route's equality and its place in any list are unaffected.
         */
        public void setSelected(boolean selected)
        {
            isSelected = selected;
        }

        public void setStId(String stId)
        {
            this.stId = stId;
        }

        public void setStNm(String stNm)
        {
            this.stNm = stNm;
        }

        public void setTerm(int term)
        {
            this.term = term;
        }

        public void setTraTime1(int traTime1)
        {
            this.traTime1 = traTime1;
        }

        public void setTraTime2(int traTime2)
        {
            this.traTime2 = traTime2;
        }
    }

}
