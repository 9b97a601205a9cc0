/*
 * Supplies MiniHomeContactDialogActivity with one contact taken from the contact_data extra, which
 * may be a ContactData, OrgContactData or OrgContactChildData. Each getter checks the runtime type
 * and reads the matching field. Deletion runs the superclass's delete step first, then removes the
 * record through the DBConnector that matches the type.
 */
package com.melralia.goodlock.dialog;

import android.content.Intent;
import android.os.Parcelable;

import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.ContactData;
import com.melralia.goodlock.data.OrgContactChildData;
import com.melralia.goodlock.data.OrgContactData;
import com.melralia.goodlock.db.DBMgr;

public class QuickHubContactDialogActivity extends MiniHomeContactDialogActivity {
	
	/**
	 * Set only by initValue and held as BaseData so that any of the three types fits.
	 */
	private BaseData contactData;
	
	@Override
	protected void deletetContact() {
		super.deletetContact();

		if (contactData instanceof ContactData) {
			DBMgr.getInstance().getDBConnector().getContactDBConnector().deleteItem((ContactData) contactData);

		} else if (contactData instanceof OrgContactData) {
			DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().deleteItem((OrgContactData) contactData);

		} else if (contactData instanceof OrgContactChildData) {
			DBMgr.getInstance().getDBConnector().getOrgContactChildDBConnector().deleteItem((OrgContactChildData) contactData);

		}
	}
	
	@Override
	protected Parcelable getContactData() {
		return contactData;
	}

	@Override
	protected long getContactId() {
		if (contactData instanceof ContactData) {
			return ((ContactData) contactData).getContactId();
		} else if (contactData instanceof OrgContactData) {
			return ((OrgContactData) contactData).getContactId();
		} else if (contactData instanceof OrgContactChildData) {
			return ((OrgContactChildData) contactData).getContactId();
		}

		// Returns -1 when the data matches none of the three types.
		return -1L;
	}
	
	@Override
	protected String getName() {
		if (contactData instanceof ContactData) {
			return ((ContactData) contactData).getName();
		} else if (contactData instanceof OrgContactData) {
			return ((OrgContactData) contactData).getName();
		} else if (contactData instanceof OrgContactChildData) {
			return ((OrgContactChildData) contactData).getName();
		}

		// An empty string is the fallback for an unmatched type, here and in the phone number and
		// color getters.
		return "";
	}
	
	@Override
	protected String getPhoneNumber() {
		if (contactData instanceof ContactData) {
			return ((ContactData) contactData).getNumber();
		} else if (contactData instanceof OrgContactData) {
			// The org types expose the number through getPhoneNumber, while ContactData uses
			// getNumber.
			return ((OrgContactData) contactData).getPhoneNumber();
		} else if (contactData instanceof OrgContactChildData) {
			return ((OrgContactChildData) contactData).getPhoneNumber();
		}

		return "";
	}
	
	@Override
	protected String getRandomColor() {
		if (contactData instanceof ContactData) {
			return ((ContactData) contactData).getRandomColor();
		} else if (contactData instanceof OrgContactData) {
			return ((OrgContactData) contactData).getRandomColor();
		} else if (contactData instanceof OrgContactChildData) {
			return ((OrgContactChildData) contactData).getRandomColor();
		}

		return "";
	}
	
	@Override
	protected void initValue() throws Exception {
		contactData = (BaseData) getIntent().getParcelableExtra("contact_data");

		// A missing extra throws here rather than leaving contactData null for the getters.
		if(contactData == null){
			throw new Exception("Because conact data is null, finished~");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		try {
			// Any exception from the superclass's result handling is printed instead of
			// propagating.
			super.onActivityResult(requestCode, resultCode, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
