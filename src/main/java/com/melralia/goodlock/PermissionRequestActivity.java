/*
 * Shows an explanation screen for one permission kind and requests the matching Android
 * permissions when the user accepts. The kind comes from the "premission_type" intent extra
 * ("contact", "location" or "camera"). onCreate reads that value first, then fills the title and
 * three body texts from string resources, colors part of them red, and wires the buttons. Pressing
 * accept, or the positive button of a dialog tagged "location_permission_info", builds a
 * PermissionHelper and starts the request. The system result is passed back into the helper, whose
 * listener finishes with RESULT_OK on a grant or shows a toast on a refusal.
 */
package com.melralia.goodlock;

import android.Manifest;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.PermissionHelper;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;

public class PermissionRequestActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = PermissionRequestActivity.class.getSimpleName();
	private TextView titleTxt;
	private TextView premissionTxt1, premissionTxt2,premissionTxt3;

	/**
	 * Every text and request method compares this value with "contact", "location" and "camera". A
	 * null or any other value matches none of them, so no texts are set and no permission is
	 * requested.
	 */
	private String permissionType;
	private ImageButton titleAddBtn;
	private LinearLayout backLayout;
	/**
	 * Created only when a request starts, so it stays null until accept is pressed or the location
	 * dialog is confirmed.
	 */
	private PermissionHelper permissionHelper;

	/**
	 * Colors one hard-coded character range red. The offsets depend on the view, the permission
	 * kind and whether the locale is Korean, so they only line up with the exact wording of the
	 * string resources. The variable named length is passed to setSpan as the end index, not as a
	 * count of characters.
	 */
	private void setRedSpan(TextView txt) {

		String str = txt.getText().toString();
		SpannableStringBuilder ssb = new SpannableStringBuilder(str);

		int startPos = 0;
		int length = 0;


		if(txt.getId() == R.id.premission_txt2){
			if("contact".equals(permissionType)){
				if(Utils.isKorean(this)) {
					// Korean contact text: red from index 38 to the end of the string. For other
					// locales the span runs from 46 up to 73, which is 27 characters.
					startPos = 38;
					length = str.length();
				}else{
					startPos = 46;
					length = 73;
				}
			}else if("location".equals(permissionType)){
				if(Utils.isKorean(this)) {
					startPos = 37;
					length = str.length();
				}else{
					startPos = 49;
					length = 77;
				}
			}else if("camera".equals(permissionType)){
				// Camera text starts at 35 in both locales. Korean runs to the end of the string;
				// other locales end at index 62.
				startPos = 35;
				if(Utils.isKorean(this)){
					length = str.length();
				}else{
					length = 62;
				}
			}
		}else if(txt.getId() == R.id.premission_txt3){
			// Korean third text: the first 6 characters (0 to 6) turn red. For other locales the
			// span runs from index 14 to the end.
			if(Utils.isKorean(this)) {
				startPos = 0;
				length = 6;
			}else{
				startPos = 14;
				length = str.length();
			}
		}

		// premission_txt1, and any unmatched kind, keep 0 and 0 here, which gives an empty span
		// that colors nothing. setSpan throws IndexOutOfBoundsException if the end is past the
		// text length, so each string must be at least as long as its hard-coded end.
		ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.info_red_color)), startPos, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt.setText(ssb);

	}

	private void requestPermissions(){
		permissionHelper = new PermissionHelper(PermissionRequestActivity.this);
		permissionHelper.setListener(new PermissionHelper.OnPermissionResult() {
			@Override
			public void onAllowed(int requestCode, int whatshouldido) {

				// On a grant the caller receives RESULT_OK and the screen closes. A refusal, or a
				// refusal with "do not show again", only shows a toast and leaves the screen open,
				// so accept can be pressed again.
				if(whatshouldido == PermissionHelper.STATE_ALLOW) {
					Logger.d(TAG, "Permission getting success~");
					setResult(RESULT_OK);
					finish();
				}else if(whatshouldido == PermissionHelper.STATE_DISALLOW ||
						whatshouldido == PermissionHelper.STATE_DO_NOT_SHOW){
					ToastMsgUtils.showCustom(getBaseContext(), R.string.permission_disallow_msg);
				}
			}
		});

		// Each kind uses its own request code; the helper receives that code back in
		// onRequestPermissionsResult.
		if("contact".equals(permissionType)) {
            permissionHelper.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 1105);
		}else if("location".equals(permissionType)) {
            permissionHelper.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1107);
		}else if("camera".equals(permissionType)) {
            permissionHelper.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1104);
		}
	}

	private void setContentTexts() {

		if("contact".equals(permissionType)){
			premissionTxt1.setText(getString(R.string.request_permission_contact_content_1_txt));
			premissionTxt2.setText(getString(R.string.request_permission_contact_content_2_txt));
			premissionTxt3.setText(getString(R.string.request_permission_contact_content_3_txt));
		}else if("location".equals(permissionType)){

			premissionTxt1.setText(getString(R.string.request_permission_location_content_1_txt));
			premissionTxt2.setText(getString(R.string.request_permission_location_content_2_txt));
			premissionTxt3.setText(getString(R.string.request_permission_location_content_3_txt));
		}else if("camera".equals(permissionType)){

			premissionTxt1.setText(getString(R.string.request_permission_camera_content_1_txt));
			premissionTxt2.setText(getString(R.string.request_permission_camera_content_2_txt));
			premissionTxt3.setText(getString(R.string.request_permission_camera_content_3_txt));
		}
	}

	private void setTitleText() {
		if("contact".equals(permissionType)){
			titleTxt.setText(getString(R.string.request_permission_contact_txt));
		}else if("location".equals(permissionType)){
			titleTxt.setText(getString(R.string.request_permission_location_txt));
		}else if("camera".equals(permissionType)){
			titleTxt.setText(getString(R.string.request_permission_flash_txt));
		}
	}

	private void initListener() {
		backLayout.setOnClickListener(this);
		titleAddBtn.setOnClickListener(this);
		findViewById(R.id.premission_cancel_btn).setOnClickListener(this);
		findViewById(R.id.premission_accept_btn).setOnClickListener(this);
	}

	private void initValue() {
		// Must run before initView, because the title, body texts and red spans all read
		// permissionType.
		permissionType = getIntent().getStringExtra("premission_type");
	}

	@Override
	protected void initView() {
		super.initView();

		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		titleTxt = (TextView) findViewById(R.id.title_txt);
		titleAddBtn = (ImageButton) findViewById(R.id.title_add_btn);
		// The shared title bar's add button has no use on this screen, so it is hidden.
		titleAddBtn.setVisibility(View.GONE);

		premissionTxt1 = (TextView) findViewById(R.id.premission_txt1);
		premissionTxt2 = (TextView) findViewById(R.id.premission_txt2);
		premissionTxt3 = (TextView) findViewById(R.id.premission_txt3);

		// The texts have to be set before setRedSpan runs, since it builds its span over the
		// view's current text.
		setTitleText();
		setContentTexts();
		setRedSpan(premissionTxt1);
		setRedSpan(premissionTxt2);
		setRedSpan(premissionTxt3);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			// Back and cancel both finish without calling setResult, so the caller gets the
			// default RESULT_CANCELED.
			case R.id.back_layout:
				finish();
				break;
			case R.id.premission_cancel_btn:
				finish();
				break;
			case R.id.premission_accept_btn:
				requestPermissions();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permission_request);
		initValue();
		initView();
		initListener();
	}

	@Override
	protected void setShowWhenLockedAndEtc() {
	}


	@Override
	public void onPositiveButtonClick(View view, DialogFragment dialogFragment) {
		super.onPositiveButtonClick(view,dialogFragment);
		// Only the dialog with this tag starts a request; positive clicks from other dialogs go to
		// the base class alone.
		if("location_permission_info".equals(dialogFragment.getTag())) {
			requestPermissions();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Logger.d(TAG, "kht requestCode: "+requestCode);
		// The helper is null if no request was started from this screen, so the result is passed
		// on only once one exists.
		if(permissionHelper != null) {
			permissionHelper.onRequestPermissionsResult(requestCode,permissions,grantResults);
		}
	}
}
