/*
 * Turns the outcome of a runtime permission request into one of three states and hands it to a
 * single registered listener. requestPermissions posts the system request onto a Handler, and the
 * owning activity is expected to forward its onRequestPermissionsResult here. That method ignores
 * the arrays it receives, checks the grant again through PermissionUtil, and uses the rationale
 * flag to tell a plain refusal from a refusal with do-not-ask-again. Only the request codes
 * handled below produce a callback, and nothing is delivered unless setListener ran first.
 */
package com.melralia.goodlock.util;

import android.Manifest;
import android.app.Activity;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

public class PermissionHelper {
    private static final String logTag = PermissionHelper.class.getSimpleName();
    /**
     * The three values delivered as the second argument of OnPermissionResult.onAllowed.
     */
    public static final int STATE_ALLOW = 1;
    public static final int STATE_DISALLOW = 2;
    public static final int STATE_DO_NOT_SHOW = 3;

    /**
     * Used for every grant check, rationale query and request, so it must be the activity that
     * receives the permission result.
     */
    private Activity activity;
    /**
     * Only one listener is held; a later setListener replaces it.
     */
    private OnPermissionResult listener;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    // 권한 허용/거부 처리 콜백
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] results) {
        // The state is not read from the results array: each branch asks the system again whether
        // its permission is granted, so the contents of the arrays never affect what the listener
        // receives.
        Logger.d(logTag, "dev requestCode: " + requestCode);
        // 허용: 1, 거부: 2, 거부하고 다시 묻지 않음 : 3
        int allowed = STATE_DISALLOW;
        // Each request code is bound to one permission that decides the state. Codes not listed
        // fall through every branch, and no callback is made.
        if (requestCode == 1105) {
            // 연락처
            Logger.d(logTag, "dev Has permission? " + PermissionUtil.isGrantedReadContact(activity));
            Logger.d(logTag, "dev Has permission? " + PermissionUtil.isGrantedWriteContact(activity));
            // For code 1105 only WRITE_CONTACTS decides. READ_CONTACTS is logged but never
            // checked, so a user who granted read but not write gets STATE_DISALLOW or
            // STATE_DO_NOT_SHOW.
            if (PermissionUtil.isGrantedWriteContact(activity)) {
                Logger.d(logTag, "dev 권한 수락한 상태");
                allowed = STATE_ALLOW;
            } else {
                // When the permission is not granted and the rationale flag is true, the user may
                // still be asked again, so allowed stays STATE_DISALLOW. A false flag after a
                // refusal is read as do-not-ask-again. Example: a first refusal gives granted
                // false and rationale true, so the result is 2; a refusal with the box ticked
                // gives false and false, so the result is 3.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.WRITE_CONTACTS)) {
                    Logger.d(logTag, "dev 거부하기 한 상태");
                } else {
                    Logger.d(logTag, "dev 거부하기 후 다시보지 않기 한 상태");
                    allowed = STATE_DO_NOT_SHOW;
                }
            }
            // With no listener the computed state is dropped; the same guard ends every branch.
            if (listener != null) {
                listener.onAllowed(requestCode, allowed);
            }
        } else if (requestCode == 1104) {
            // 카메라
            Logger.d(logTag, "dev Has permission? " + PermissionUtil.isGrantedCamera(activity));
            Logger.d(logTag, "dev shouldShowRequestPermissionRationale? " + ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.CAMERA));
            // Code 1104 follows the same pattern for CAMERA; the rationale is consulted only when
            // the grant check fails.
            if (PermissionUtil.isGrantedCamera(activity)) {
                Logger.d(logTag, "dev 권한 수락한 상태");
                allowed = STATE_ALLOW;
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.CAMERA)) {
                    Logger.d(logTag, "dev 거부하기 한 상태");
                } else {
                    Logger.d(logTag, "dev 거부하기 후 다시보지 않기 한 상태");
                    allowed = STATE_DO_NOT_SHOW;
                }
            }
            if (listener != null) {
                listener.onAllowed(requestCode, allowed);
            }
        } else if (requestCode == 1106) {
            // 녹음
            Logger.d(logTag, "dev Has permission? " + PermissionUtil.isGrantedPermission(activity, android.Manifest.permission.RECORD_AUDIO));
            Logger.d(logTag, "dev shouldShowRequestPermissionRationale? " + ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.RECORD_AUDIO));
            // The log above uses the generic check and this line uses the dedicated helper, but
            // both test RECORD_AUDIO.
            if (PermissionUtil.isGrantedRecordAudio(activity)) {
                Logger.d(logTag, "dev 권한 수락한 상태");
                allowed = STATE_ALLOW;
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.RECORD_AUDIO)) {
                    Logger.d(logTag, "dev 거부하기 한 상태");
                } else {
                    Logger.d(logTag, "dev 거부하기 후 다시보지 않기 한 상태");
                    allowed = STATE_DO_NOT_SHOW;
                }
            }
            if (listener != null) {
                listener.onAllowed(requestCode, allowed);
            }
        } else if (requestCode == 1107) {
            // 위치
            Logger.d(logTag, "dev Has permission? " + PermissionUtil.isGrantedLocation(activity));
            Logger.d(logTag, "dev shouldShowRequestPermissionRationale? " + ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.ACCESS_FINE_LOCATION));
            // Granted here means fine location. A user who allowed only approximate location is
            // reported as not allowed, and the rationale below is also asked for the fine
            // permission.
            if (PermissionUtil.isGrantedLocation(activity)) {
                Logger.d(logTag, "dev 권한 수락한 상태");
                allowed = STATE_ALLOW;
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Logger.d(logTag, "dev 거부하기 한 상태");
                } else {
                    Logger.d(logTag, "dev 거부하기 후 다시보지 않기 한 상태");
                    allowed = STATE_DO_NOT_SHOW;
                }
            }
            if (listener != null) {
                listener.onAllowed(requestCode, allowed);
            }
        } else if (requestCode == 1108) {
            // 전화 걸기
            Logger.d(logTag, "dev Has permission? " + PermissionUtil.isGrantedCallPhone(activity));
            Logger.d(logTag, "dev shouldShowRequestPermissionRationale? " + ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE));
            if (PermissionUtil.isGrantedCallPhone(activity)) {
                Logger.d(logTag, "dev 권한 수락한 상태");
                allowed = STATE_ALLOW;
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE)) {
                    Logger.d(logTag, "dev 거부하기 한 상태");
                } else {
                    Logger.d(logTag, "dev 거부하기 후 다시보지 않기 한 상태");
                    allowed = STATE_DO_NOT_SHOW;
                }
            }
            if (listener != null) {
                listener.onAllowed(requestCode, allowed);
            }
        } else if (requestCode == 1112) {
            // 외부 저장소 쓰기
            Logger.d(logTag, "dev Has permission? " + PermissionUtil.isGrantedPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
            Logger.d(logTag, "dev shouldShowRequestPermissionRationale? " + ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
            // Code 1112 uses the generic check on WRITE_EXTERNAL_STORAGE rather than
            // isGrantedStorage, though both decide on the write grant alone.
            if (PermissionUtil.isGrantedPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Logger.d(logTag, "dev 권한 수락한 상태");
                allowed = STATE_ALLOW;
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Logger.d(logTag, "dev 거부하기 한 상태");
                } else {
                    Logger.d(logTag, "dev 거부하기 후 다시보지 않기 한 상태");
                    allowed = STATE_DO_NOT_SHOW;
                }
            }
            if (listener != null) {
                listener.onAllowed(requestCode, allowed);
            }
        } else if (requestCode == 1113) {
            // 동영상 읽기
            Logger.d(logTag, "dev Has permission? " + PermissionUtil.isGrantedPermission(activity, Manifest.permission.READ_MEDIA_VIDEO));
            Logger.d(logTag, "dev shouldShowRequestPermissionRationale? " + ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_VIDEO));
            if (PermissionUtil.isGrantedPermission(activity, Manifest.permission.READ_MEDIA_VIDEO)) {
                Logger.d(logTag, "dev 권한 수락한 상태");
                allowed = STATE_ALLOW;
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_VIDEO)) {
                    Logger.d(logTag, "dev 거부하기 한 상태");
                } else {
                    Logger.d(logTag, "dev 거부하기 후 다시보지 않기 한 상태");
                    allowed = STATE_DO_NOT_SHOW;
                }
            }
            if (listener != null) {
                listener.onAllowed(requestCode, allowed);
            }
        }
    }

    // 권한 요청
    public void requestPermissions(final String[] permissions, final int requestCode) {
        // Handler의 postDelayed로 0.25초 지연시킨 뒤 요청한다.
        new Handler().postDelayed(new Runnable() {
            // The no-argument Handler binds to the Looper of the calling thread, so
            // requestPermissions must be called on a thread that has one, normally the main
            // thread. The request code passed here is what onRequestPermissionsResult later
            // branches on.
            @Override
            public void run() {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }
        }, 250);
    }

    public void setListener(OnPermissionResult listener) {
        // Passing null stops further callbacks, while results are still computed and logged.
        this.listener = listener;
    }

    public interface OnPermissionResult{
        /**
         * allowed is always one of STATE_ALLOW, STATE_DISALLOW or STATE_DO_NOT_SHOW, and
         * requestCode is the one given to requestPermissions.
         */
        void onAllowed(int requestCode, int allowed);
    }
}
