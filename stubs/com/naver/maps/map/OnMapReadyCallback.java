// Stand-in for Naver Maps' OnMapReadyCallback.
package com.naver.maps.map;

public interface OnMapReadyCallback {

    void onMapReady(NaverMap naverMap);
}
