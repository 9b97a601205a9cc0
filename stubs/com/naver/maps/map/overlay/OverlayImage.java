// Stand-in for Naver Maps' OverlayImage: a marker icon taken from a drawable resource.
package com.naver.maps.map.overlay;

public class OverlayImage {

    public final int resourceId;

    private OverlayImage(int resourceId) {
        this.resourceId = resourceId;
    }

    public static OverlayImage fromResource(int resourceId) {
        return new OverlayImage(resourceId);
    }
}
