// Stand-in for Naver Maps' CameraAnimation (the empty stand-in map moves at once).
package com.naver.maps.map;

public enum CameraAnimation {
    None, Linear, Easing, Fly
}
