// Stand-in for Naver Maps' Overlay: something put on a NaverMap, with a click listener.
package com.naver.maps.map.overlay;

import com.naver.maps.map.NaverMap;

public abstract class Overlay {

    public interface OnClickListener {
        boolean onClick(Overlay overlay);
    }

    private NaverMap mMap;
    private OnClickListener mOnClickListener;

    /** Puts this overlay on the map, or takes it off with null. */
    public void setMap(NaverMap map) {
        if (mMap != null) {
            mMap.removeOverlay(this);
        }
        mMap = map;
        if (map != null) {
            map.addOverlay(this);
        }
    }

    public NaverMap getMap() {
        return mMap;
    }

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    public OnClickListener getOnClickListener() {
        return mOnClickListener;
    }
}
