/*
 * Receives push messages and registration tokens from the Firebase messaging service. For a
 * message, title and body come from the notification part, then data-map values override them and
 * add linkType, linkValue and fileUrl, and the result goes to NotificationMgr. When fileUrl is
 * set, the image is downloaded first and the notification is shown afterwards. A new token is
 * rebroadcast within the app package.
 */
package com.melralia.goodlock.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.NotificationMgr;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "[Push] From: " + message.getFrom());

        String title = "";
        String body = "";
        String fileUrl = "";
        String linkType = "";
        String linkValue = "";
        if (message.getNotification() != null) {
            RemoteMessage.Notification notification = message.getNotification();
            title = notification.getTitle();
            body = notification.getBody();
            // Payload details are logged only when both dev mode and debug are on.
            if (AppDataMgr.getInstance().isDevMode() && AppDataMgr.getInstance().isDebug()) {
                Log.d(TAG, "[Push] Notification title: " + notification.getTitle());
                Log.d(TAG, "[Push] Notification body: " + notification.getBody());
                Log.d(TAG, "[Push] Notification sound: " + notification.getSound());
            }
        }

        // Data values replace the notification title and body when those keys exist; absent keys
        // keep their earlier values, empty strings by default.
        if (message.getData().size() > 0) {
            Map<String, String> data = message.getData();
            if (data.containsKey("title")) {
                title = data.get("title");
            }
            if (data.containsKey("body")) {
                body = data.get("body");
            }

            if (data.containsKey("linkType")) {
                linkType = data.get("linkType");
            }
            if (data.containsKey("linkValue")) {
                linkValue = data.get("linkValue");
            }
            if (data.containsKey("fileUrl")) {
                fileUrl = data.get("fileUrl");
            }

            if (AppDataMgr.getInstance().isDevMode() && AppDataMgr.getInstance().isDebug()) {
                Log.d(TAG, "[Push] Data payload: " + message.getData());
                for (String key : data.keySet()) {
                    Logger.d(TAG, "[Push] " + key + ":" + data.get(key));
                }
            }
        }
        showPushNotification(title, body, linkType, linkValue, fileUrl);
    }

    private void showPushNotification(String title, String body, String linkType, String linkValue, String fileUrl) {
        //이미지가 없는 경우
        if (TextUtils.isEmpty(fileUrl)) {
            NotificationMgr.getInstance().showNotification(title, body, linkType, linkValue, null);
            return;
        }

        // The image download runs on a background thread; the notification is then shown from
        // onPostExecute on the main thread.
        AsyncTask mTask = new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... voids) {
                //Glide로 백그라운드에서 url로부터 가져온 bitmap
                FutureTarget<Bitmap> bitmapFuture =
                        Glide.with(getBaseContext())
                                .asBitmap()
                                .load(fileUrl)
                                .submit();
                Bitmap bitmap = null;
                try {
                    // get() blocks this background thread until the download finishes; any failure
                    // leaves bitmap null, giving a notification without an image.
                    bitmap = bitmapFuture.get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);

                //Glide 쪽에서 에러가 발생한경우
                if (bitmap == null) {
                    //노티 팝업에서 이미지를 보여주지 않는다.
                    NotificationMgr.getInstance().showNotification(title, body, linkType, linkValue, null);
                } else {
                    NotificationMgr.getInstance().showNotification(title, body, linkType, linkValue, bitmap);
                }
            }
        };
        mTask.execute();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Logger.d(TAG, "[Push] push token received");
        // Limited to this package so only the app's own receivers get the token, under the extra
        // registration_key.
        Intent intent = new Intent("action_fcm_get_registrationkey");
        intent.setPackage(getPackageName());
        intent.putExtra("registration_key", token);
        sendBroadcast(intent);
    }
}
