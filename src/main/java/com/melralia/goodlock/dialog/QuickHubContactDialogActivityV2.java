/*
 * Adapts a contact for the base contact dialog by reading it from the "contact_data" extra, which
 * may be either a ContactData or an OrgContactChildData. initValue throws when the extra is
 * missing. Each getter checks the concrete type and reads the matching field, since the two
 * classes name their phone number getters differently.
 */
package com.melralia.goodlock.dialog;

import android.content.Intent;
import android.os.Parcelable;

import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.ContactData;
import com.melralia.goodlock.data.OrgContactChildData;

public class QuickHubContactDialogActivityV2 extends MiniHomeContactDialogActivity {
	
	@SuppressWarnings("unused")
	private static final String TAG = QuickHubContactDialogActivityV2.class.getSimpleName();
	
	private BaseData contactData;
	
	@Override
	protected void initValue() throws Exception {
		Intent intent = getIntent();
		contactData = (BaseData) intent.getParcelableExtra("contact_data");
		
		if(contactData == null) {
			throw new Exception("Because conact data is null, finished~");
		}
	}

	@Override
	protected Parcelable getContactData() {
		return contactData;
	}
	
	@Override
	protected long getContactId() {
		// -1 means the stored object is neither of the two handled types.
		long contactId = -1;
		
		if(contactData instanceof ContactData) {
			contactId = ((ContactData)contactData).getContactId();
		} else if(contactData instanceof OrgContactChildData) {
			contactId = ((OrgContactChildData)contactData).getContactId();
		}
		
		return contactId;
	}
	
	@Override
	protected String getName() {
		// Defaults to an empty string when the type matches neither class; the phone number and
		// color getters use the same default.
		String name = "";
		
		if(contactData instanceof ContactData) {
			name = ((ContactData)contactData).getName();
		}else if(contactData instanceof OrgContactChildData) {
			name = ((OrgContactChildData)contactData).getName();
		}
		
		return name;
	}
	
	@Override
	protected String getPhoneNumber() {
		String phoneNumber = "";

		if(contactData instanceof ContactData) {
			phoneNumber = ((ContactData)contactData).getNumber();
		}else if(contactData instanceof OrgContactChildData) {
			phoneNumber = ((OrgContactChildData)contactData).getPhoneNumber();
		}

		return phoneNumber;
	}

	@Override
	protected String getRandomColor() {
		String randomColor = "";
		
		if(contactData instanceof ContactData) {
			randomColor = ((ContactData)contactData).getRandomColor();
		}else if(contactData instanceof OrgContactChildData) {
			randomColor = ((OrgContactChildData)contactData).getRandomColor();
		}
		
		return randomColor;
	}
}
