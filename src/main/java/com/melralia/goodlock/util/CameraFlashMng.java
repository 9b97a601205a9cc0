package com.melralia.goodlock.util;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/**
 * Turns the camera flash on and off as a torch through CameraManager.setTorchMode, using the
 * first camera that has a flash unit.
 */
public class CameraFlashMng {

    private static final String TAG = "CameraFlashMng";

    private static CameraFlashMng instance;

    private CameraManager mCameraManager;
    private String mCameraId;
    private boolean mIsFlashing = false;

    private CameraFlashMng() {
    }

    public static CameraFlashMng getInstance() {
        if (instance == null) {
            instance = new CameraFlashMng();
        }
        return instance;
    }

    public void init(Context context) {
        mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        mCameraId = null;
        if (mCameraManager == null) {
            return;
        }
        try {
            for (String cameraId : mCameraManager.getCameraIdList()) {
                Boolean hasFlash = mCameraManager.getCameraCharacteristics(cameraId)
                        .get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(hasFlash)) {
                    mCameraId = cameraId;
                    break;
                }
            }
        } catch (CameraAccessException | RuntimeException e) {
            e.printStackTrace();
        }
        Logger.d(TAG, "init() flash camera id: " + mCameraId);
    }

    public boolean isFlashing() {
        return mIsFlashing;
    }

    /**
     * Switches the torch to the other state and returns the state it is in afterwards.
     */
    public boolean toggleFlash() {
        setFlash(!mIsFlashing);
        return mIsFlashing;
    }

    /**
     * Turns the torch off, so the camera is free for another app.
     */
    public void release() {
        if (mIsFlashing) {
            setFlash(false);
        }
    }

    private void setFlash(boolean on) {
        if (mCameraManager == null || mCameraId == null) {
            Logger.e(TAG, "No camera with a flash~");
            return;
        }
        try {
            mCameraManager.setTorchMode(mCameraId, on);
            mIsFlashing = on;
        } catch (CameraAccessException | RuntimeException e) {
            e.printStackTrace();
        }
    }
}
