/*
 * Shows a notice whose string resource ids arrive in the notice_txt_1_id int array: the first id
 * becomes the title and the second the description. onCreate loads the ids, binds the views and
 * wires the OK text to finish.
 */
package com.melralia.goodlock.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melralia.goodlock.R;
import com.melralia.goodlock.util.Utils;

public class NoticeDialogActivity extends BaseDialogActivity implements View.OnClickListener{
	
	private int[] noticeTextIds;
	
	private TextView titleTextView, descriptionTextView, okTextView;
	
	private void setNoticeTexts(){
		
		if(noticeTextIds != null){
			int index = 0;
			for (int noticeTextId : noticeTextIds) {
				if(index == 0){
					titleTextView.setText(noticeTextId);
				}else if(index == 1){
					// The description string is passed through Utils.getHtml before display; any
					// ids after the second are ignored.
					descriptionTextView.setText(Utils.getHtml(this.getString(noticeTextId)));
				}
				index++;
			}
		}
	}
	
	private void initListener(){
		okTextView.setOnClickListener(this);
	}
	
	private void initValue(){
		noticeTextIds = getIntent().getIntArrayExtra("notice_txt_1_id");
	}

	@Override
	protected void initView() {
		super.initView();
		titleTextView = (TextView)findViewById(R.id.title_msg_txt);
		descriptionTextView = (TextView)findViewById(R.id.description_msg_txt);
		okTextView = (TextView)findViewById(R.id.ok_btn_txt);
		setNoticeTexts();
		// With a single id there is no description, so its view is hidden.
		if(noticeTextIds != null && noticeTextIds.length == 1){
			descriptionTextView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ok_btn_txt) {
			finish();

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_dialog);
		initValue();
		initView();
		initListener();
	}
	
}
