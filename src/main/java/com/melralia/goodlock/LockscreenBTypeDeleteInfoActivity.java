/*
 * Shows an info dialog whose description text is partly recolored depending on the locale, and
 * reports back to the caller through its result. Tapping the OK button finishes with RESULT_OK,
 * while tapping the surrounding layout finishes without setting a result. onCreate inflates the
 * layout first, then initView finds the views and styles the text, and only then does initListener
 * attach this activity as click listener, since it needs the views already found.
 */
package com.melralia.goodlock;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melralia.goodlock.util.Utils;

public class LockscreenBTypeDeleteInfoActivity extends BaseActivity implements View.OnClickListener {
	private FrameLayout mainLayout;
	
	private TextView descriptionTxt;
	private Button okBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lockscreen_b_type_delete_info_dialog);
		initView();
		initListener();
	}
	
	@Override
	protected void initView() {
		super.initView();
		
		mainLayout = (FrameLayout)findViewById(R.id.main_layout);
		
		descriptionTxt = (TextView)findViewById(R.id.description_txt);
		
		okBtn = (Button)findViewById(R.id.ok_btn);
		okBtn.setText(R.string.knock_setting_txt);
		
		applyDescriptionStyle();
	}
	/**
	 * Colors one character range of the description with a single fixed color: from offset 15 to
	 * the end for Korean, from offset 29 to the end for Japanese, and offsets 0 to 22 otherwise.
	 * The localized string must reach those offsets, because setSpan throws when a bound lies past
	 * the text length.
	 */
	private void applyDescriptionStyle() {
		String text = getString(R.string.lockscreen_type_description_txt);
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
		if (Utils.isKorean(this)) {
			spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#0f9e00")), 15, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else {
			if (Utils.isJapanese(this)) {
				spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#0f9e00")), 29, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else {
				spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#0f9e00")), 0, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		descriptionTxt.setText(spannableStringBuilder);
	}
	private void initListener() {
		mainLayout.setOnClickListener(this);
		okBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_layout:
			// No setResult call here, so the caller receives the default RESULT_CANCELED.
			finish();
			break;
		case R.id.ok_btn:
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}
}
