// Stand-in for Naver Maps' CameraUpdate: a move of the camera to a new target, keeping the zoom.
package com.naver.maps.map;

import com.naver.maps.geometry.LatLng;

public class CameraUpdate {

    private final LatLng mTarget;

    private CameraUpdate(LatLng target) {
        mTarget = target;
    }

    public static CameraUpdate scrollTo(LatLng target) {
        return new CameraUpdate(target);
    }

    public CameraUpdate animate(CameraAnimation animation) {
        return this;
    }

    CameraPosition apply(CameraPosition position) {
        return new CameraPosition(mTarget, position != null ? position.zoom : 0);
    }
}
