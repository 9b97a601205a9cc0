/*
 * Lets the user tick which phone-book members of one device contact group belong to an app-side
 * selection, and saves only the difference. onCreate reads the starting selection and limit from
 * the Intent, builds the views, then runs LoadContactsTask, which reads the group's members from
 * the contacts provider off the main thread and fills the list. Row taps and the header "all" box
 * keep three lists in step: originalContacts (membership on entry), addedContacts and
 * removedContacts. saveAndFinish writes added and removed to the store that matches the kind of
 * groupData.
 */
package com.melralia.goodlock;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.ContactData;
import com.melralia.goodlock.data.ContactGroupData;
import com.melralia.goodlock.data.GlideSignatureData;
import com.melralia.goodlock.data.OrgContactChildData;
import com.melralia.goodlock.data.OrgContactData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.CircleOrRandomColorView;
import com.melralia.goodlock.view.ListAdHeader;
import com.melralia.goodlock.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ContactInGroupSelectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private final static String logTag = "ContactInGroupSelectActivity";
	
	private CheckBox allCheckBox;
	private LoadingDialog loadingDialog;
	private ListAdHeader listAdHeader;
	
	private LinearLayout backLayout;
	private TextView folderNameTxt, selectedCountTxt, rightBtnTxt;
	private ListView listView;	
	private Button cancelBtn, okBtn;
	private ContactListAdapter adapter;

	private BaseData groupData;
	/**
	 * allContacts holds every loaded row; addedContacts holds rows checked that were not original;
	 * removedContacts holds original rows now unchecked. The selected count is always original +
	 * added - removed.
	 */
	private ArrayList<ContactData> allContacts = new ArrayList<ContactData>(), addedContacts = new ArrayList<ContactData>(), removedContacts = new ArrayList<ContactData>(), originalContacts = new ArrayList<ContactData>();
	private ArrayList<GlideSignatureData> signatures = new ArrayList<GlideSignatureData>();
	
	/**
	 * Id of the device contacts group whose members are listed; read from the Intent in initValue
	 * and used as the membership query argument.
	 */
	private long groupId = -1;
	private String groupName = null;
	private Constants.ContactAddType addType = Constants.ContactAddType.OrgOneType;
	/**
	 * maxCount is 50 with group data and 15 without, as set in initValue. initialCheckedCount
	 * counts loaded rows that matched an original entry.
	 */
	private int maxCount, initialCheckedCount;
	
	/**
	 * Persists only the diff. A ContactGroupData and an OrgContactData each go to their own store,
	 * keyed by the group's id. With no group data, the flat list is updated, passing the order
	 * index of the last old entry (-1 if none).
	 */
	private void saveAndFinish() {
		if (groupData!=null) {
			if (groupData instanceof ContactGroupData) {
				ContactGroupData data = (ContactGroupData) groupData;
				DBMgr.getInstance().addAndDeleteContactDataList(data.getId(), addedContacts, removedContacts);
				
			} else if (groupData instanceof OrgContactData) {
				OrgContactData data = (OrgContactData) groupData;
				DBMgr.getInstance().getDBConnector().getOrgContactChildDBConnector().addAndDeleteItems(data.getId(), addedContacts, removedContacts);
			}
		} else {
			DBMgr.getInstance().addAndDeleteOneContactDataList(addedContacts, removedContacts, getOldOrderIndex());
		}
		setResult(RESULT_OK);
		finish();
		ToastMsgUtils.showCustom(getBaseContext(), R.string.applied_msg);
	}

	/**
	 * Draws allContacts. It reads the activity's originalContacts, addedContacts, removedContacts
	 * and maxCount directly, so it only works as an inner class of this activity.
	 */
	private class ContactListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context activityContext;
		private ArrayList<ContactData> datas = new ArrayList<ContactData>();
		/**
		 * When true, getView skips reloading the profile image, so a single check toggle does not
		 * redraw every avatar. Row taps set it and the next scroll-state change clears it.
		 */
		private boolean onlyChangeCheck = false;

		public ContactListAdapter(Context context, ArrayList<ContactData> details) {
			this(context, details, null);
		}

		public ContactListAdapter(Context context, ArrayList<ContactData> details, ArrayList<ContactData> exceptList) {
			activityContext = context;
			inflater = LayoutInflater.from(context);
			datas = details;
		}

		/**
		 * A null or empty list gives 0 rows, so the list shows only the header.
		 */
		@Override
		public int getCount() {
			if (datas == null || datas.isEmpty())
				return 0;
			return datas.size();
		}

		@Override
		public Object getItem(int location) {
			return datas.get(location);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.contact_list_item, null);
				holder = new ViewHolder();
				holder.profileView = (CircleOrRandomColorView) convertView .findViewById(R.id.profile_circle_view);
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ContactData contactData = (ContactData) getItem(position);
			
			// The avatar is keyed by the contact's content URI plus its signature value, so a
			// changed signature shows a new picture.
			if (!onlyChangeCheck) {
				Uri contentUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactData.getContactId());
				holder.profileView.updateProfile(contentUri.toString(), contactData.getName(), contactData.getRandomColor(), contactData.getSignatureValue());			
			}
			holder.titleView.setText(contactData.getName());
			holder.nameView.setText(contactData.getNumber());

			// The row checkbox is neither focusable nor clickable, so taps reach onItemClick on
			// the list, which owns the check state. The checkbox only mirrors
			// ContactData.isChecked.
			holder.checkBox.setFocusable(false);
			holder.checkBox.setClickable(false);
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(contactData.isChecked());
			holder.checkBox.setTag(contactData);

			return convertView;
		}

		class ViewHolder {
			CircleOrRandomColorView profileView;
			TextView titleView, nameView;
			CheckBox checkBox;
		}
		
		/**
		 * Checks or clears every row and rebuilds the added and removed lists from scratch.
		 * Returns false without changing anything when checking all would go over maxCount.
		 */
		public boolean setAllCheck(boolean isCheck) {
			if (isCheck) {
				// Counts new picks as rows not in originalContacts (matched by
				// ContactData.equals). Example: maxCount 15, 5 originals, 12 rows of which 4 are
				// originals; temp is 8, and 8 + 5 = 13, which is allowed.
				ArrayList<ContactData> temp = new ArrayList<ContactData>();
				temp.addAll(datas);
				temp.removeAll(originalContacts);
				if (temp.size()+originalContacts.size()>maxCount) {
					ToastMsgUtils.showMsg(activityContext, getString(R.string.cover_star_max_save_txt, maxCount));
					return false;
				}
			}
			
			if (addedContacts!=null)
				addedContacts.clear();
			if (removedContacts!=null)
				removedContacts.clear();
		
			if (isCheck) {
				addedContacts.addAll(datas);
				addedContacts.removeAll(originalContacts);
				
			} else {
				addedContacts.clear();
				
				for(ContactData data : datas) {
					if (originalContacts.indexOf(data)!=-1)
						removedContacts.add(data);
				}
			}
				
			for(ContactData data : datas) {
				data.setChecked(isCheck);
			}
			
			notifyDataSetChanged();
			
			updateCounts(addedContacts.size(), removedContacts.size());
			
			return true;
		}

		public void setOnlyChangeCheck(boolean b) {
			onlyChangeCheck = b;
		}
	}
	
	/**
	 * Builds the list header, which holds the ad view and the "all" checkbox. It must run before
	 * initListener, which attaches a listener to allCheckBox.
	 */
	private View createHeaderView() {	
		LayoutInflater inflater = LayoutInflater.from(this); 
		View v = inflater.inflate(R.layout.music_play_load_list_header_layout, null);
		listAdHeader = (ListAdHeader) v.findViewById(R.id.list_ad_header);
		allCheckBox = (CheckBox) v.findViewById(R.id.check_box);
		listAdHeader.showAd(true);
		return v;
	}
	

	/**
	 * Gives the order index of the last entry in "contact_old_datas", or -1 when that extra is
	 * missing or empty. It is passed on when saving without group data.
	 */
	private int getOldOrderIndex() {
		ArrayList<OrgContactData> oldDatas = getIntent().<OrgContactData> getParcelableArrayListExtra("contact_old_datas");
		if (oldDatas == null || oldDatas.isEmpty()) {
			return -1;
		}

		OrgContactData data = oldDatas.get(oldDatas.size() - 1);
		return data.getOrderIndex();
	}

	/**
	 * onPreExecute shows the loading dialog on the main thread. doInBackground fills signatures
	 * and allContacts. onPostExecute builds the adapter and hides the dialog.
	 */
	class LoadContactsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			loadingDialog = new LoadingDialog(ContactInGroupSelectActivity.this);
			loadingDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Signatures must load before loadGroupMembers, because applySignature reads them for
			// every row it builds.
			signatures = DBMgr.getInstance().getDBConnector().getGlideSignatureDBConnector().getItems("contact");
			loadGroupMembers(getBaseContext(), groupId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			setupAdapter();

			// The header box starts checked only when every loaded row was already selected. With
			// zero rows it is also checked, since 0 equals 0.
			allCheckBox.setChecked(initialCheckedCount==adapter.getCount());

			loadingDialog.dismiss();
		}

		/**
		 * Uses the stored color of a matching original entry, so an already selected contact keeps
		 * its color. The return value tells whether the contact was already selected.
		 */
		private boolean matchOriginalColor(ContactData contactData) {
			if (originalContacts == null || originalContacts.size()==0)
				return false;
			
			int idx = originalContacts.indexOf(contactData);
			
			
			if (idx!=-1) {
				ContactData org = originalContacts.get(idx);
				contactData.setRandomColor(org.getRandomColor());
				return true;
			}
			
			return false;
		}
		
	    /**
	     * Reads every group-membership row in the Data table whose DATA1 equals the group row id,
	     * sorted by display name. Then, for each contact, it takes the first phone row to get a
	     * name and number. Contacts without a phone row are skipped.
	     */
	    private void loadGroupMembers(Context context, long groupRowId) {

			Uri uri = ContactsContract.Data.CONTENT_URI;
			String[] projection = { GroupMembership.DATA1, GroupMembership.CONTACT_ID };
			String selection = GroupMembership.DATA1 + "=? and " + GroupMembership.MIMETYPE + "='" + GroupMembership.CONTENT_ITEM_TYPE + "'";

			String[] selectionArgs = { String.valueOf(groupRowId) };
			String sortOrder = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
			
			Cursor c = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
			if (c != null && c.getCount() > 0) {

				c.moveToFirst();

				HashMap<String, ContactData> contactMaps = new HashMap<String, ContactData>();
				ContactData d;
				do {
					// GroupMembership.DATA1 이 결국 GroupId이기 때문에, groupRowId와 비교할필요가 없다.
					long groupRowId1 = c.getLong(0);
					long contactId = c.getLong(1);
					Logger.d(logTag, "groupRowId: " + groupRowId1 + ", contactId: " + contactId);

					uri = Phone.CONTENT_URI;
					projection = null;
					selection = Phone.CONTACT_ID + " =?";
					String[] cosSelectionArgs = { String.valueOf(contactId) };

					Cursor cosCursor = context.getContentResolver().query(uri, projection, selection, cosSelectionArgs, null);
					if (cosCursor != null && cosCursor.getCount() > 0) {
						cosCursor.moveToNext();
						// Only the first phone row is used, so a contact with several numbers
						// appears once, with whichever number the provider returns first.
						long contactId2 = cosCursor.getLong(cosCursor.getColumnIndex(Phone.CONTACT_ID));
						String displayName = cosCursor.getString(cosCursor.getColumnIndex(Phone.DISPLAY_NAME));
						String number = cosCursor.getString(cosCursor.getColumnIndex(Phone.NUMBER));
						long type = cosCursor.getLong(cosCursor.getColumnIndex(Phone.TYPE));
						Logger.d(logTag, "contactId2: " + contactId2 + ", displayName: " + displayName + ", number: " + number + ", type: " + type);
						
						number = Utils.getPureNumber(number);
						d = new ContactData();
						d.setContactId(contactId);
						d.setName(displayName);
						d.setNumber(number);
						d.setRandomColor(Utils.getRandomColor());
						boolean isAleadyAdded = matchOriginalColor(d);
						d.setChecked(isAleadyAdded);
						d.setAleadyAdded(isAleadyAdded);
						applySignature(d);
						contactMaps.put(number, d);
						allContacts.add(d);
						
						if (isAleadyAdded)
							initialCheckedCount++;
					}

					if (cosCursor != null)
						cosCursor.close();
				
				} while (c.moveToNext());

				c.close();
				
				// The final order comes from ContactData's own ordering, which replaces the
				// provider's name order.
				Collections.sort(allContacts);
			} else if (c != null) {
				c.close();
			}
		}
	}
	
	/**
	 * Looks for a stored signature by building a probe with type "contact" and this contact id and
	 * matching it through indexOf. A missing signature leaves the value unset.
	 */
	private void applySignature(ContactData contactData) {
		if (Utils.isEmpty(signatures))
			return;
		GlideSignatureData d = new GlideSignatureData();
		d.setContentType("contact");
		d.setContentId(contactData.getContactId());
		int idx = signatures.indexOf(d);
		if (idx!=-1) {
			contactData.setSignatureValue(signatures.get(idx).getValue());
		}
	}
	
	private void startLoading() {
		LoadContactsTask task = new LoadContactsTask();
		task.execute();
	}
	
	/**
	 * Example: 3 originals, 2 added, 1 removed shows 4 selected and enables the apply button. The
	 * "all" box is checked when initialCheckedCount + 2 - 1 equals the row count.
	 */
	private void updateCounts(int addedCountSize, int removedCountSize) {
		updateSeletedCountTxt(originalContacts.size()+addedCountSize-removedCountSize);
		setRightOkBtnEnable(addedCountSize>0 || removedCountSize>0);
		
		allCheckBox.setChecked(initialCheckedCount+addedCountSize-removedCountSize==adapter.getCount());
	}
	
	private void setupAdapter() {
		adapter = new ContactListAdapter(this, allContacts);
		listView.setAdapter(adapter);
	}
	
	private void initListener() {
		backLayout.setOnClickListener(this);
		rightBtnTxt.setOnClickListener(this);
		allCheckBox.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				Logger.d(logTag, "kht onScroll()");
				if (listAdHeader != null) {
					listAdHeader.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Logger.d(logTag, "kht onScrollStateChanged() " + scrollState);
				// Any scroll-state change turns full redraws back on, so rows that scroll into
				// view load their avatars.
				adapter.setOnlyChangeCheck(false);
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	private void initValue() throws Exception {
		
		Intent intent = getIntent();

		addType = (Constants.ContactAddType) intent.getSerializableExtra("contact_add_type");
		groupData = (BaseData) intent.getParcelableExtra("group_data");
		if (groupData!=null) {
			maxCount = 50;
			
			if (groupData instanceof ContactGroupData) {
				ContactGroupData data = (ContactGroupData) groupData;
				// For a ContactGroupData, the group's own list becomes originalContacts. Adds and
				// removes then act on that same list object.
				originalContacts = data.getContactDataList();
				
			} else if (groupData instanceof OrgContactData) {
				OrgContactData data = (OrgContactData) groupData;
				ArrayList<OrgContactChildData> datas = data.getContactList();
				ContactData d;
				if (datas!=null && !datas.isEmpty()) {
					for(OrgContactChildData child : datas) {
						d = new ContactData();
						d.setContactId(child.getContactId());
						d.setName(child.getName());
						d.setRandomColor(child.getRandomColor());
						originalContacts.add(d);
					}
				}
			}
		} else {
			maxCount = 15;
			
			ArrayList<OrgContactData> datas = intent.<OrgContactData> getParcelableArrayListExtra("contact_old_datas");
			ContactData d;
			if (datas!=null && !datas.isEmpty()) {
				for(OrgContactData child : datas) {
					d = new ContactData();
					d.setContactId(child.getContactId());
					d.setName(child.getName());
					d.setRandomColor(child.getRandomColor());
					originalContacts.add(d);
				}
			}
		}
		
		groupId = intent.getLongExtra("group_id_of_contact", -1);
		groupName = intent.getStringExtra("group_name");

	}
	
	@Override
	protected void initView() {
		super.initView();
		
		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		folderNameTxt = (TextView) findViewById(R.id.folder_name_txt);
		selectedCountTxt = (TextView) findViewById(R.id.selected_count_txt);
		rightBtnTxt = (TextView) findViewById(R.id.right_btn_txt);
		listView = (ListView) findViewById(R.id.list);
		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		okBtn = (Button) findViewById(R.id.ok_btn);

		listView.addHeaderView(createHeaderView());
		
		folderNameTxt.setText(groupName);
		
		// The first count comes from the data passed in, before any loading. Apply starts disabled
		// because nothing has changed yet.
		if (groupData==null) {
			updateSeletedCountTxt(originalContacts==null ? 0 : originalContacts.size());
			
		} else if (groupData instanceof OrgContactData) {
			ArrayList<OrgContactChildData> datas = ((OrgContactData) groupData).getContactList();
			updateSeletedCountTxt(datas==null ? 0 : datas.size());
		
		} else if (groupData instanceof ContactGroupData) {
			ArrayList<ContactData> datas = ((ContactGroupData) groupData).getContactDataList();
			updateSeletedCountTxt(datas==null ? 0 : datas.size());
		}
		
		setRightOkBtnEnable(false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// On a matching OK result, the diff is written through the contact-group path for
		// groupData's id, and the screen closes.
		if (requestCode==1049 && resultCode==RESULT_OK) {
			DBMgr.getInstance().addAndDeleteContactDataList(groupData.getId(), addedContacts, removedContacts);
			
			setResult(RESULT_OK);
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.load_cancel:
		case R.id.back_layout:
			finish();
			break;
			
		case R.id.right_btn_txt:
			saveAndFinish();
			break;
			
		// The only check_box with a listener is the header "all" box, since row checkboxes are not
		// clickable. When setAllCheck refuses because of the limit, the box is unticked again.
		case R.id.check_box:
			Logger.d(logTag, "mAllChkBox.isChecked(): " + allCheckBox.isChecked());
			if (!adapter.setAllCheck(allCheckBox.isChecked()))
				allCheckBox.setChecked(false);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_in_group_list);
		
		// The steps depend on each other in this order; if one throws, the rest are skipped and
		// the screen stays without data.
		try {
			initValue();
			initView();
			initListener();
			startLoading();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (listAdHeader != null) {
			listAdHeader.onDestroy();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
		
		// Tapping the header row gives null here, because the header was added without data, so it
		// is ignored.
		ContactData data = (ContactData) parent.getItemAtPosition(position);
		if (data==null)
			return;

		// Only checking is limited; unchecking is always allowed. Example: maxCount 15, 10
		// originals, 6 added, 1 removed gives 15, so a new check is refused.
		int size = originalContacts.size()+addedContacts.size()-removedContacts.size();
		
		if (!data.isChecked() && size>=maxCount) {
			
			ToastMsgUtils.showMsg(this, getString(R.string.cover_star_max_save_txt, maxCount));
			
			return;
		}
		
		data.setChecked(!data.isChecked());
		adapter.setOnlyChangeCheck(true);
		adapter.notifyDataSetChanged();
		
		// Re-checking an original undoes its removal, and unchecking a new pick undoes its
		// addition. An entry therefore never sits in both lists.
		if (data.isChecked()) {
			if (data.isAleadyAdded())
				removedContacts.remove(data);
			else
				addedContacts.add(data);
			
		} else {
			if (data.isAleadyAdded())
				removedContacts.add(data);
			else
				addedContacts.remove(data);
		}
		
		updateCounts(addedContacts.size(), removedContacts.size());
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		if (listAdHeader != null) {
			listAdHeader.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listAdHeader != null) {
			listAdHeader.onResume();
		}
	}

	/**
	 * Enables the apply text and switches its color between the active and disabled colors.
	 */
	public void setRightOkBtnEnable(boolean isEnable) {
		Logger.d(logTag, "setOkBtnVisible() isEnable: " + isEnable);
		
		rightBtnTxt.setEnabled(isEnable);

		if (isEnable) {
			rightBtnTxt.setTextColor(getResources().getColor(R.color.title_right_txt_color));
		} else {
			rightBtnTxt.setTextColor(getResources().getColor(R.color.txt_disable_color));
		}
		
	}
	
	/**
	 * The limit shown, 15 or 50, follows the same groupData test that initValue uses for maxCount.
	 */
	public void updateSeletedCountTxt(int selectedCounts) {
		if (groupData==null)
			selectedCountTxt.setText(getResources().getString(R.string.setting_select_info_txt2, selectedCounts, 15));
		else
			selectedCountTxt.setText(getResources().getString(R.string.setting_select_info_txt2, selectedCounts, 50));
	}
}
