/*
 * Posts the app's notices and cancels them through one shared instance and a
 * NotificationManagerCompat fetched on first use. showNotification builds each notice on the
 * notice channel and attaches a tap action from createPendingIntent, which opens GatewayActivity
 * with the link_type and link_value extras. It chooses a big-picture or big-text expanded view,
 * then posts the notice under the current counter value and increments the counter.
 * createPendingIntent reads that same counter, so it has to run before the post increments it.
 */
package com.melralia.goodlock.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.melralia.goodlock.GatewayActivity;
import com.melralia.goodlock.GoodLockApplication;
import com.melralia.goodlock.R;

public class NotificationMgr {
	public static final int NOTIFICATION_ID = 1000;

	private Context context;

	private static NotificationMgr instance;

	private NotificationManagerCompat notificationManager;

	/**
	 * Starts at NOTIFICATION_ID and grows by one with each posted notice, so the first notice gets
	 * 1000 and the next 1001. The counter lives only in this instance, so it starts again at 1000
	 * in a new process.
	 */
	private int notificationId = NOTIFICATION_ID;

	private final static String logTag = NotificationMgr.class.getSimpleName();

	private NotificationMgr() {
		context = GoodLockApplication.getContext();
	}

	private NotificationManagerCompat getNotificationManager() {
		if (notificationManager == null) {
			notificationManager = NotificationManagerCompat.from(context);
		}
		return notificationManager;
	}

	private PendingIntent createPendingIntent(Context context, String linkType, String linkValue) {
		Logger.d(logTag, "getPendingIntent()");

		Intent intent = new Intent(context, GatewayActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("link_type", linkType);
		intent.putExtra("link_value", linkValue);

		// The request code is the ID this notice is about to be posted with, so each notice keeps
		// its own PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras of an existing one with
		// the same code.
		int requestCode = notificationId;
		PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		return pendingIntent;
	}

	public static NotificationMgr getInstance() {
		if (instance == null) {
			instance = new NotificationMgr();
		}
		return instance;
	}

	public void removeNotification(int notificationId) {
		// -1 is a sentinel that clears every notice this app has posted, not one ID.
		if (notificationId == -1) {
			getNotificationManager().cancelAll();
		} else {
			getNotificationManager().cancel(notificationId);
		}
	}

	public void showNotification(String title, String detail, String linkType, String linkValue, Bitmap noticeBitmap) {
		Logger.d(logTag, "showNotification()");

		NotificationCompat.Builder notificationBuilder = null;
		Bitmap bitmapLarge = null;

		if (OSVersion.isAfterO()) {
			notificationBuilder = new NotificationCompat.Builder(context, NotificationChannelMgr.CHANNEL_ID_NOTICE);
		} else {
			notificationBuilder = new NotificationCompat.Builder(context);
		}
		notificationBuilder.setSmallIcon(R.drawable.launcher_small);

		bitmapLarge = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.noti_logo);
		notificationBuilder.setLargeIcon(bitmapLarge);
		notificationBuilder.setTicker(context.getString(R.string.goodlock_push_notification_ticker_txt));

		notificationBuilder.setWhen(System.currentTimeMillis());
		notificationBuilder.setContentTitle(title);
		notificationBuilder.setContentText(detail);
		notificationBuilder.setContentIntent(createPendingIntent(context, linkType, linkValue));
		notificationBuilder.setAutoCancel(true);

		notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

		// A supplied bitmap becomes the expanded picture. Without one, the expanded view shows the
		// full detail text, which the collapsed line may cut short.
		if(noticeBitmap != null){
			NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle(notificationBuilder);
			bigPictureStyle.setBigContentTitle(title);
			bigPictureStyle.bigPicture(noticeBitmap);
			notificationBuilder.setStyle(bigPictureStyle);
		}else{
			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(notificationBuilder);
			bigTextStyle.setBigContentTitle(title);
			bigTextStyle.bigText(detail);
			notificationBuilder.setStyle(bigTextStyle);
		}

		// Posts under the current value and then increments it. The PendingIntent built above used
		// this same value as its request code, so it matches this notice. For example, the second
		// call posts ID 1001 with request code 1001 and leaves the counter at 1002.
		getNotificationManager().notify(notificationId++, notificationBuilder.build());
	}

	/**
	 * Matches only a notice that was posted with this same tag and ID pair.
	 */
	public void removeNotification(String tagName, int notificationTag) {
		getNotificationManager().cancel(tagName, notificationTag);
	}

}
