/*
 * Dialog-style activity that explains a permission grant and reports the user's answer to the
 * caller. The second info text is hidden when Utils.isJapanese reports a Japanese setting. Tapping
 * the outer layout closes the dialog without setting a result. The OK button sets RESULT_OK before
 * closing, so callers can tell a confirmation from a dismissal.
 */
package com.melralia.goodlock;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralia.goodlock.dialog.BaseDialogActivity;
import com.melralia.goodlock.util.Utils;

public class PermissionGrantInfoActivity extends BaseDialogActivity implements View.OnClickListener{

	private ImageView infoImage;
	private TextView packageUsageInfoText;
	private Button okButton;

	private void initValue() {

	}

	@Override
	protected void initView() {
		super.initView();
		infoImage = findViewById(R.id.info_img);
		packageUsageInfoText = findViewById(R.id.package_usage_setting_info2_txt);
		okButton = findViewById(R.id.ok_btn);

		if (Utils.isJapanese(this)) {
			packageUsageInfoText.setVisibility(View.GONE);
		} else {
			packageUsageInfoText.setVisibility(View.VISIBLE);
        }
	}

	private void initListener() {
		mMainLayout.setOnClickListener(this);
		okButton.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permission_grant_info_dialog);

		initValue();
		initView();
		initListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.main_layout:
				// Closing without setResult leaves the caller with Android's default
				// RESULT_CANCELED.
				finish();
				break;

			case R.id.ok_btn:
				setResult(RESULT_OK);
				finish();
				break;
		}
	}
}
