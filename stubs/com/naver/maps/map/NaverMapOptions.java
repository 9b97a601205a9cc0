// Stand-in for Naver Maps' NaverMapOptions: the start camera is kept; type, layers and symbol
// scale do not matter to the empty stand-in map.
package com.naver.maps.map;

public class NaverMapOptions {

    CameraPosition mCamera;

    public NaverMapOptions camera(CameraPosition camera) {
        mCamera = camera;
        return this;
    }

    public NaverMapOptions mapType(NaverMap.MapType mapType) {
        return this;
    }

    public NaverMapOptions enabledLayerGroups(String... layerGroups) {
        return this;
    }

    public NaverMapOptions symbolScale(float symbolScale) {
        return this;
    }
}
