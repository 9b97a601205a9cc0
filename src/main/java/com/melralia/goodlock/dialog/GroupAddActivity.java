/*
 * Creates or renames a named group, which is a contact group or an app group depending on the
 * group_type extra. onCreate runs initValue, then initView, then initListener. initValue reads the
 * extras and treats the dialog as an edit when group_data is present. initView fills the name
 * field from that state, and the OK click writes the name through DBMgr. A newly created contact
 * group is then handed to ContactListLoadActivity, while renames set RESULT_OK. While the user
 * types, the name is held to 14 EUC-KR bytes or fewer.
 */
package com.melralia.goodlock.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melralia.goodlock.ContactListLoadActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.AppGroupData;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.ContactGroupData;
import com.melralia.goodlock.data.OrgContactData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class GroupAddActivity extends BaseDialogActivity implements View.OnClickListener{
	
	/**
	 * Starts true and becomes false only when initValue finds a group_data extra; onClick uses it
	 * to choose between an insert and an update.
	 */
	private boolean isNewGroup = true;
	private Constants.GroupType groupType = Constants.GroupType.Contact;
	private Constants.ContactAddType contactAddType = Constants.ContactAddType.OrgGroupType;
	private BaseData groupData;
	private AppGroupData appGroupData;
	private EditText nameEditText;
	private Button cancelButton, okButton;
	/**
	 * Highest order index among existing groups, supplied by the caller; it is -1 when the extra
	 * is missing, so the first pre-increment in onClick yields 0.
	 */
	private int lastOrderIndex;
	
	private void startContactListLoadActivity(BaseData groupData){
		Intent intent = new Intent(GroupAddActivity.this, ContactListLoadActivity.class);
		intent.putExtra("group_data", groupData);
		startActivity(intent);
	}
	
	private void setupNameField(){
		if(isNewGroup){
			nameEditText.setText(R.string.add_group_new_name_txt);
		}else{
			if(groupType == Constants.GroupType.Contact){
				if(groupData instanceof OrgContactData){
					nameEditText.setText(((OrgContactData)groupData).getName());
				}else if(groupData instanceof ContactGroupData){
					nameEditText.setText(((ContactGroupData)groupData).getName());
				}
			}else if(groupType == Constants.GroupType.App){
				nameEditText.setText(appGroupData.getName());
			}
		}
		// Moves the cursor past the last character so typing appends to the prefilled name.
		nameEditText.setSelection(nameEditText.length());
	}
	
	private void initListener(){
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		
		nameEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				String str = s.toString();
				try {
					int len = str.getBytes("EUC-KR").length;
					// Trim the last character once the name exceeds 14 bytes in EUC-KR
					if(len > 14){
						// setText fires afterTextChanged again, so pasted text is cut by one final
						// character per nested call until it fits. For example, Hangul syllables
						// take two bytes in EUC-KR: seven syllables (14 bytes) stay, and an eighth
						// (16 bytes) is removed.
						String str2 = str.substring(0, str.length()-1);
						nameEditText.setText(str2);
						// Puts the cursor back at the end of the shortened text.
						nameEditText.setSelection(nameEditText.length());
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	
	private void initValue() throws Exception{
		
		Intent intent = getIntent();
		
		// A missing group_type aborts setup through the exception below, which onCreate catches
		// and prints.
		groupType = (Constants.GroupType)intent.getSerializableExtra("group_type");
		
		if(groupType == null){
			throw new Exception("Group type is null.");
		}
		
		if(groupType == Constants.GroupType.App){
			appGroupData = (AppGroupData)intent.getParcelableExtra("group_data");
			if(appGroupData != null){
				isNewGroup = false;
			}
		}else if(groupType == Constants.GroupType.Contact){
			groupData = (BaseData)intent.getParcelableExtra("group_data");
			contactAddType = (Constants.ContactAddType)intent.getSerializableExtra("contact_add_type");
			
			if(groupData != null){
				isNewGroup = false;
			}
		}
		
		lastOrderIndex = intent.getIntExtra("group_last_order_index", -1);
		
	}
	
	@Override
	public void finish() {
		super.finish();
		// Hides the soft keyboard attached to the name field as the dialog closes.
		Utils.hideKeypad(getBaseContext(), nameEditText);
	}
	
	@Override
	protected void initView() {
		super.initView();
		
		nameEditText = (EditText)findViewById(R.id.group_name_et_txt);
		cancelButton = (Button)findViewById(R.id.cancel_btn);
		okButton = (Button)findViewById(R.id.ok_btn);
		setupNameField();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_group_add);
		
		// initValue must run before initView because setupNameField reads groupType, groupData and
		// appGroupData; an exception from initValue skips both view and listener setup.
		try {
			initValue();
			initView();
			initListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_btn:
			String name = nameEditText.getText().toString();
			if(groupType == Constants.GroupType.Contact){
				if(isNewGroup){
					
					// An org group is placed first. Existing org items are renumbered 1..n and the
					// new group takes index 0; for example, orders 0,1,2 become 1,2,3 before the
					// new group is inserted at 0.
					if(contactAddType == Constants.ContactAddType.OrgGroupType){
						DBMgr dbMgr = DBMgr.getInstance();
						ArrayList<OrgContactData> items = dbMgr.getDBConnector().getOrgContactDBConnector().getItems();
						int tmpOrderIndex = 1;
						for (OrgContactData item : items) {
							item.setOrderIndex(tmpOrderIndex);
							tmpOrderIndex++;
						}
						dbMgr.getDBConnector().getOrgContactDBConnector().updateItems(items, false);
						groupData = new OrgContactData();
						((OrgContactData)groupData).setContactId(-1L);
						((OrgContactData)groupData).setName(name);
						((OrgContactData)groupData).setGroup(true);
						((OrgContactData)groupData).setOrderIndex(0);
						dbMgr.getDBConnector().getOrgContactDBConnector().addItem((OrgContactData)groupData);
					}else{
						// Other contact groups go to the end with the index after lastOrderIndex;
						// for example, 4 gives 5.
						groupData = new ContactGroupData();
						((ContactGroupData)groupData).setName(name);
						((ContactGroupData)groupData).setOrderIndex(++lastOrderIndex);
						((ContactGroupData)groupData).setNew(true);
						DBMgr.getInstance().addContactGroupData((ContactGroupData)groupData);
					}
					// The newly created group object is passed to ContactListLoadActivity as the
					// group_data extra before this dialog closes.
					startContactListLoadActivity(groupData);
					finish();
				}else{
					if(groupData instanceof OrgContactData){
						((OrgContactData)groupData).setName(name);
						DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().updateItem((OrgContactData)groupData);
					}else if(groupData instanceof ContactGroupData){
						((ContactGroupData)groupData).setName(name);
						DBMgr.getInstance().updateContactGroupData((ContactGroupData)groupData);
					}
					
					// RESULT_OK is set only on this rename path for contact groups.
					setResult(RESULT_OK);
					finish();
					
					ToastMsgUtils.showCustom(this, R.string.applied_msg);
				}
				
			}else if(groupType == Constants.GroupType.App){
				if(isNewGroup){
					// New app groups are appended after lastOrderIndex; only the rename branch
					// below sets RESULT_OK.
					appGroupData = new AppGroupData();
					appGroupData.setName(name);
					appGroupData.setOrderIndex(++lastOrderIndex);
					appGroupData.setNew(true);
					DBMgr.getInstance().addAppGroupData(appGroupData);
				}else{
					appGroupData.setName(name);
					DBMgr.getInstance().updateAppGroupData(appGroupData);
					setResult(RESULT_OK);
				}
				finish();
			}
			
			break;
		case R.id.cancel_btn:
			finish();
			break;
		default:
			break;
		}
	}
	
}
