/*
 * Holds BusStation entries in a list that the getter creates on demand, so callers never receive
 * null from it. BusStation carries a station's names, ids, coordinates, region and display
 * settings. It can be written to and rebuilt from an Android Parcel, and it decides equality by
 * either name or ARS id according to its compareType. Each station can also hold stations sharing
 * its name and the routes passing it.
 */
package com.melralia.goodlock.net.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melralia.goodlock.data.BaseData;

import java.util.ArrayList;

public class BusStationSearchRequest extends GoodLockBaseRequest
{

    private ArrayList<BusStation> busStationList;

    /**
     * Appends in call order with no duplicate check.
     */
    public void addBusStation(BusStation busStation)
    {
        if (busStationList == null)
        {
            busStationList = new ArrayList<>();
        }

        busStationList.add(busStation);

    }


    /**
     * Creating the list here means a read also sets the field, so after any call to this getter
     * the list is non-null and shared with later adds.
     */
    public ArrayList<BusStation> getBusStationList()
    {
        if (busStationList == null)
        {
            busStationList = new ArrayList<>();
        }

        return busStationList;
    }


    public static class BusStation extends BaseData
    {

        /**
         * Not written to the Parcel; like regionName, mobileNo, compareType and both lists, it
         * returns to its default after a round trip.
         */
        private int orderIndex;

        private String stNm; // 정류소 명
        private String arsId; // 서울 - ARS ID
        private String stId; // 서울 - STATION ID(정류소 고유 ID - 코레일 역명 등)

        /**
         * Coordinates default to 0 and are all parcelled as doubles.
         */
        private double posX = 0;
        private double posY = 0;
        private double tmX = 0;
        private double tmY = 0;

        private int regionType;   // 지역 타입
        private String regionName; // 지역명

        private String mobileNo;

        private ArrayList<BusStation> sameNameStationList; // 중복명이 생길경우에 데이터 처리를 위해

        private boolean isDisplay = false;


        private int displayTimeHour;
        private int displayTimeMinute;

        /**
         * ARSID by default, including for stations rebuilt from a Parcel, since this field is not
         * parcelled.
         */
        private CompareType compareType = CompareType.ARSID;


        public BusStation()
        {

        }

        /**
         * Field initializers run first, then readFromParcel overwrites the parcelled fields;
         * CREATOR builds stations through this constructor.
         */
        public BusStation(Parcel in)
        {
            readFromParcel(in);
        }

        /**
         * The base class writes first, and every value follows in a fixed order that
         * readFromParcel must mirror exactly; adding a field means adding it to both methods at
         * the same position.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            super.writeToParcel(dest, flags);

            dest.writeString(arsId);
            dest.writeString(stId);
            dest.writeString(stNm);
            dest.writeDouble(posX);
            dest.writeDouble(posY);
            dest.writeDouble(tmX);
            dest.writeDouble(tmY);
            dest.writeInt(regionType);
            // Boolean stored as int: 1 for true, 0 for false.
            dest.writeInt(isDisplay ? 1 : 0);
            dest.writeInt(displayTimeHour);
            dest.writeInt(displayTimeMinute);
        }

        @Override
        protected void readFromParcel(Parcel in)
        {
            super.readFromParcel(in);

            arsId = in.readString();
            stId = in.readString();
            stNm = in.readString();
            posX = in.readDouble();
            posY = in.readDouble();
            tmX = in.readDouble();
            tmY = in.readDouble();
            regionType = in.readInt();
            // Any value other than 1 reads back as false.
            isDisplay = (in.readInt() == 1) ? true : false;
            displayTimeHour = in.readInt();
            displayTimeMinute = in.readInt();
        }


        public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
        {
            @Override
            public BusStation createFromParcel(Parcel in)
            {
                return new BusStation(in);
            }

            @Override
            public BusStation[] newArray(int size)
            {
                return new BusStation[size];
            }
        };

        /**
         * Uses this object's compareType; the other station's setting is not consulted. In NAME
         * mode this station's stNm must be non-null. In ARSID mode both ARS ids must be non-empty,
         * otherwise distinct objects are never equal: two stations with null arsId differ unless
         * they are the same instance.
         */
        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }

            if (o == null || getClass() != o.getClass())
            {
                return false;
            }

            BusStation BusStation = (BusStation)o;

            if (CompareType.NAME == compareType)
            {
                return stNm.equals(BusStation.stNm);
            }
            else
            {
                if (!TextUtils.isEmpty(arsId) && !TextUtils.isEmpty(BusStation.arsId))
                {
                    return arsId.equals(BusStation.arsId);
                }
            }

            return false;
        }

        /**
         * Creates the list on first use; getSameNameStationList returns null until a station has
         * been added this way.
         */
        public void addSameStation(BusStation busStation)
        {
            if (sameNameStationList == null)
            {
                sameNameStationList = new ArrayList<>();
            }

            sameNameStationList.add(busStation);
        }

        /**
         * getBusRouteList creates an empty list if this is null, so passing null to
         * setBusRouteList leads to a fresh empty list on the next read.
         */
        private ArrayList<BusRouteSearchRequest.BusRoute> busRouteList;

        public String getArsId()
        {
            return arsId;
        }

        public ArrayList<BusRouteSearchRequest.BusRoute> getBusRouteList()
        {
            if (busRouteList == null)
            {
                busRouteList = new ArrayList<>();
            }

            return busRouteList;
        }

        public int getDisplayTimeHour()
        {
            return displayTimeHour;
        }

        public int getDisplayTimeMinute()
        {
            return displayTimeMinute;
        }

        public String getMobileNo()
        {
            return mobileNo;
        }

        public int getOrderIndex()
        {
            return orderIndex;
        }

        public double getPosX()
        {
            return posX;
        }

        public double getPosY()
        {
            return posY;
        }

        public String getRegionName()
        {
            return regionName;
        }

        public int getRegionType()
        {
            return regionType;
        }

        public ArrayList<BusStation> getSameNameStationList()
        {
            return sameNameStationList;
        }

        public String getStId()
        {
            return stId;
        }

        public String getStNm()
        {
            return stNm;
        }

        public double getTmX()
        {
            return tmX;
        }

        public double getTmY()
        {
            return tmY;
        }

        public boolean isDisplay()
        {
            return isDisplay;
        }

        public void setArsId(String arsId)
        {
            this.arsId = arsId;
        }

        public void setBusRouteList(ArrayList<BusRouteSearchRequest.BusRoute> busRouteList)
        {
            this.busRouteList = busRouteList;
        }

        public void setCompareType(CompareType compareType)
        {
            this.compareType = compareType;
        }

        public void setDisplay(boolean display)
        {
            isDisplay = display;
        }

        public void setDisplayTimeHour(int displayTimeHour)
        {
            this.displayTimeHour = displayTimeHour;
        }

        public void setDisplayTimeMinute(int displayTimeMinute)
        {
            this.displayTimeMinute = displayTimeMinute;
        }

        public void setMobileNo(String mobileNo)
        {
            this.mobileNo = mobileNo;
        }

        public void setOrderIndex(int orderIndex)
        {
            this.orderIndex = orderIndex;
        }

        public void setPosX(double posX)
        {
            this.posX = posX;
        }

        public void setPosY(double posY)
        {
            this.posY = posY;
        }

        public void setRegionName(String regionName)
        {
            this.regionName = regionName;
        }

        public void setRegionType(int regionType)
        {
            this.regionType = regionType;
        }

        public void setStId(String stId)
        {
            this.stId = stId;
        }

        public void setStNm(String stNm)
        {
            this.stNm = stNm;
        }

        public void setTmX(double tmX)
        {
            this.tmX = tmX;
        }

        public void setTmY(double tmY)
        {
            this.tmY = tmY;
        }

        /**
         * In equals, NAME compares stNm and ARSID compares non-empty arsId values.
         */
        public enum CompareType
        {
            NAME,
            ARSID;
        }

    }
}
