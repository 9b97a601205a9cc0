/*
 * Gets the Firebase Cloud Messaging instance token and deletes the instance id, reporting both
 * results through OnRegistrationListener. getRegistrationId passes a non-empty token straight to
 * the listener. For an empty token it registers a receiver for the
 * "action_fcm_get_registrationkey" broadcast, which delivers the key from the "registration_key"
 * extra. unregisteration runs deleteInstanceId on an AsyncTask and reports success or failure on
 * the main thread.
 */
package com.melralia.goodlock.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;

public class FCMUtil {

	private static String TAG = FCMUtil.class.getSimpleName();

	class RegistrationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			// Only the key broadcast is handled. After delivering the key, the receiver
			// unregisters itself, so each registration yields at most one callback.
			if (action.equals("action_fcm_get_registrationkey")) {
				String regKey = intent.getStringExtra("registration_key");

				if (listener != null) {
					listener.onFinishedRegistrationId(regKey);
				}

				unregisterReceiver();
			}
		}
	}

	private Context context;
	private RegistrationReceiver receiver;
	private OnRegistrationListener listener;

	public interface OnRegistrationListener {
		void onFinishedRegistrationId(String gcmRegistrationId);

		void onFinishedUnregistration(boolean isSuccess);
	}

	public FCMUtil(Context context, OnRegistrationListener listener) {
		this.context = context;
		this.listener = listener;
	}


	private void registerReceiver() {
		receiver = new RegistrationReceiver();
		IntentFilter filter = new IntentFilter("action_fcm_get_registrationkey");
		// Not exported, so only broadcasts sent from within this app can reach it.
		context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	private void unregisterReceiver() {
		try {
			// Fails with an exception when the receiver was never registered or was already
			// removed; that exception is caught and logged.
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getRegistrationId(Activity activity) {
		Logger.d(TAG, "getRegistrationId()");

		// Binding the success listener to the activity ties it to that activity's lifecycle. No
		// failure listener is attached, so a failed token request never reaches the
		// OnRegistrationListener.
		FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(activity, new OnSuccessListener<InstanceIdResult>() {
			@Override
			public void onSuccess(InstanceIdResult instanceIdResult) {
				String newToken = instanceIdResult.getToken();
				Logger.d(TAG, "[Push] push token: " + newToken);

				if (TextUtils.isEmpty(newToken)) {
					// An empty token is not reported; the code waits for the key broadcast
					// instead.
					registerReceiver();
				} else {
					if (listener != null) {
						listener.onFinishedRegistrationId(newToken);
					}
				}
			}
		});
	}


	public void unregisteration(){
		Logger.d(TAG, "[FCM] unregisteration()");

		AsyncTask<Void, Void, Boolean> unregistTask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... voids) {
				try {
					// deleteInstanceId blocks and may use the network, so it runs in
					// doInBackground, off the main thread.
					FirebaseInstanceId.getInstance().deleteInstanceId();
					Logger.d(TAG, "[FCM] success unregister.");
					return true;
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Only an IOException yields false; any other exception is not caught here.
				return false;
			}

			@Override
			protected void onPostExecute(Boolean isSuccess) {
				if (listener != null) {
					listener.onFinishedUnregistration(isSuccess);
				}
			}
		};

		unregistTask.execute();
	}
}
