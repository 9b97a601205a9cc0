/*
 * Holds one measuring station's name, address, coordinate strings and registration time, and
 * carries it between Android components as a Parcel. writeToParcel and readFromParcel each let the
 * base class handle its part first. They then move the same five fields in the same order, so a
 * field added to one must go at the same position in the other. compareTo orders stations by name.
 */
package com.melralia.goodlock.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MeasureStationData extends BaseData {

    private String stationNm;
    private String addr;
    private String posX;
    private String posY;
    private long regTime;

    public MeasureStationData(){
    }

    //Parcel part
    public MeasureStationData(Parcel p) {
        readFromParcel(p);
    }

    /**
     * Rebuilds an instance through the Parcel constructor, which runs readFromParcel to restore
     * the base fields and then the station fields.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public MeasureStationData createFromParcel(Parcel p) {
            return new MeasureStationData(p);
        }

        @Override
        public MeasureStationData[] newArray(int size) {
            return new MeasureStationData[size];
        }
    };

    public String getAddr() {
        return addr;
    }

    public String getPosX() {
        return posX;
    }

    public String getPosY() {
        return posY;
    }

    public long getRegTime() {
        return regTime;
    }

    public String getStationNm() {
        return stationNm;
    }

    @Override
    protected void readFromParcel(Parcel p) {
        super.readFromParcel(p);
        stationNm = p.readString();
        addr = p.readString();
        posX = p.readString();
        posY = p.readString();
        regTime = p.readLong();
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setPosX(String posX) {
        this.posX = posX;
    }

    public void setPosY(String posY) {
        this.posY = posY;
    }

    public void setRegTime(long regTime) {
        this.regTime = regTime;
    }

    public void setStationNm(String stationNm) {
        this.stationNm = stationNm;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(stationNm);
        dest.writeString(addr);
        dest.writeString(posX);
        dest.writeString(posY);
        dest.writeLong(regTime);
    }

    @Override
    public int compareTo(BaseData baseData) {
        // Only another station is compared, by name, and any other BaseData compares as equal (0).
        // String.compareTo is case-sensitive and goes by character code, so "Zeta" sorts before
        // "alpha".
        if(baseData instanceof MeasureStationData) {
            return this.stationNm.compareTo(((MeasureStationData) baseData).stationNm);
        }
        return 0;
    }
}
