// Stand-in for Naver Maps' Marker: a position, icon and size on a NaverMap.
package com.naver.maps.map.overlay;

import com.naver.maps.geometry.LatLng;

/**
 * Only stores position, icon and size; unlike Naver Maps, no marker is ever drawn.
 */
public class Marker extends Overlay {

    private LatLng mPosition;
    private OverlayImage mIcon;
    private int mWidth;
    private int mHeight;

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setIcon(OverlayImage icon) {
        mIcon = icon;
    }

    public OverlayImage getIcon() {
        return mIcon;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public int getHeight() {
        return mHeight;
    }
}
