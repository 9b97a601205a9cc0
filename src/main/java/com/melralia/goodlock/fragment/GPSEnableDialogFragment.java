/*
 * Shows a full-screen, dimmed dialog asking the user to turn on location, built by hand in
 * onCreateDialog rather than from onCreateView. onCreateDialog creates and shows the Dialog, then
 * looks up its two views and makes the fragment their click listener. onActivityCreated later
 * attaches the animation style. Tapping the title text opens the system location-source settings
 * through the host activity and then dismisses; tapping the main layout only dismisses.
 */
package com.melralia.goodlock.fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melralia.goodlock.R;
import com.melralia.goodlock.util.OSVersion;

public class GPSEnableDialogFragment extends DialogFragment implements View.OnClickListener {

	private static final String TAG = "GPSEnableDialogFragment";
	private TextView titleAlertText;
	private LinearLayout mainLayout;
	protected Dialog mDialog;
		
	public static GPSEnableDialogFragment getInstance() {
		return new GPSEnableDialogFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {	
		mDialog = new Dialog(getActivity());
		
		// Window features must be requested before the setContentView call below, otherwise the
		// framework throws.
		mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// On newer releases the status bar stays visible but translucent; older ones hide it with
		// full-screen mode instead.
		if (OSVersion.isAfterKikat()) {
			mDialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		mDialog.setContentView(R.layout.gps_enable_dialog);

		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
		// Stretching the window to the whole screen lets the dimmed backdrop cover everything
		// behind the dialog.
		WindowManager.LayoutParams lpWindow = mDialog.getWindow().getAttributes();
		lpWindow.width = WindowManager.LayoutParams.MATCH_PARENT;
		lpWindow.height = WindowManager.LayoutParams.MATCH_PARENT;
		mDialog.getWindow().setAttributes(lpWindow);
		
		mDialog.show();

		// These read views from mDialog, so they must run after setContentView has filled it with
		// the layout.
		findViews();
		initExtras();
		setClickListeners();
		
		return mDialog;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateDialog, so getDialog() returns the dialog built there.
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	private void findViews() {
		// Both ids must exist in gps_enable_dialog, because setClickListeners calls methods on
		// these views without a null check.
		titleAlertText = (TextView) mDialog.findViewById(R.id.title_alert_txt);
		mainLayout = (LinearLayout) mDialog.findViewById(R.id.main_layout);
	}
	
	private void initExtras() {
	}
	
	private void setClickListeners() {
		titleAlertText.setOnClickListener(this);
		mainLayout.setOnClickListener(this);
	}
	
	private void openLocationSettings( ) {
		Intent gpsOptionsIntent = new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		gpsOptionsIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The settings screen is started from the host activity, so its result with request code
		// 1039 goes to the activity's onActivityResult, not to this fragment's.
		getActivity().startActivityForResult(gpsOptionsIntent, 1039);
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.title_alert_txt: {
			openLocationSettings();
			break;
		}
		case R.id.main_layout: {
			break;
		}
		default:
			// Clicks on other views leave the dialog open
			return;
		}
		this.dismiss();
	}
	
}
