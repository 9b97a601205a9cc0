// Stand-in for Naver Maps' NaverMap: draws no map, but keeps the overlays (markers) put on it and
// its camera position.
package com.naver.maps.map;

import com.naver.maps.map.overlay.Overlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NaverMap {

    public static final String LAYER_GROUP_TRANSIT = "transit";

    public enum MapType {
        Basic
    }

    private final List<Overlay> mOverlays = new ArrayList<>();
    private CameraPosition mCameraPosition;

    NaverMap(CameraPosition cameraPosition) {
        mCameraPosition = cameraPosition;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.apply(mCameraPosition);
    }

    /** The overlays now on this map (stand-in only: lets a caller see what the map shows). */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(mOverlays);
    }

    /** Called by Overlay.setMap. */
    public void addOverlay(Overlay overlay) {
        mOverlays.add(overlay);
    }

    /** Called by Overlay.setMap. */
    public void removeOverlay(Overlay overlay) {
        mOverlays.remove(overlay);
    }
}
