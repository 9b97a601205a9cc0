/*
 * Shows a small choice dialog for adding either a single contact or a contact group, then launches
 * the matching screen and closes. The existing contacts arrive as the "contact_old_datas" extra.
 * They are forwarded to the contact picker, and the last one supplies the order index for a new
 * group. onCreate sets the layout, loads that data, finds the views and then attaches listeners,
 * in that order, because setListeners uses the views that initView found.
 */
package com.melralia.goodlock.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.melralia.goodlock.ContactListLoadActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.OrgContactData;

import java.util.ArrayList;

public class ContactAddDialogActivity extends BaseDialogActivity implements View.OnClickListener {
	
	private static final String TAG = ContactAddDialogActivity.class.getSimpleName();
	
	private LinearLayout friendLayout;
	private LinearLayout groupLayout;
	
	/**
	 * Contacts already present, passed through from the caller; null when the extra is absent.
	 */
	private ArrayList<OrgContactData> oldContacts;
	
	private void loadIntentData() {
		Intent data = getIntent();
		oldContacts = data.getParcelableArrayListExtra("contact_old_datas");
	}
	
	private void setListeners() {
		mMainLayout.setOnClickListener(this);
		
		friendLayout.setOnClickListener(this);
		groupLayout.setOnClickListener(this);
	}

	private void openContactList() {
		Intent intent = new Intent(this, ContactListLoadActivity.class);
		intent.putParcelableArrayListExtra("contact_old_datas", oldContacts);
		intent.putExtra("contact_add_type", Constants.ContactAddType.OrgOneType);
		startActivity(intent);
	}
	
	private void openGroupAdd() {
		Intent intent = new Intent(this, GroupAddActivity.class);
		intent.putExtra("group_type", Constants.GroupType.Contact);
		intent.putExtra("contact_add_type", Constants.ContactAddType.OrgGroupType);
		intent.putExtra("group_last_order_index", getLastOrderIndex());
		startActivity(intent);
	}
	
	/**
	 * Takes the order index of the final element, so a null or empty list yields 0. For example,
	 * three contacts whose last one has order index 7 give 7.
	 */
	private int getLastOrderIndex() {
		int lastOrderIndex = 0;
		if(oldContacts != null && !oldContacts.isEmpty()) {
			OrgContactData oldContactData = oldContacts.get(oldContacts.size() - 1);
			lastOrderIndex = oldContactData.getOrderIndex();
		}
		
		return lastOrderIndex;
	}

	@Override
	protected void initView() {
		super.initView();
		
		friendLayout = (LinearLayout)findViewById(R.id.contact_add_friend_layout);
		groupLayout = (LinearLayout)findViewById(R.id.contact_add_group_layout);
	}

	@Override
	public void onClick(View v) {
		
		// A tap on the outer main layout falls through to finish and dismisses the dialog; any
		// other unknown id returns without closing.
		switch(v.getId()){
		case R.id.main_layout:
			break;
		case R.id.contact_add_friend_layout:
			openContactList();
			break;
		case R.id.contact_add_group_layout:
			openGroupAdd();
			break;
		default:
			return ;
		}
		
		// Closing right after startActivity keeps this dialog off the back stack when the user
		// comes back from the launched screen.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.contact_add_dialog);
		
		loadIntentData();
		
		initView();
		
		setListeners();
	}
}
