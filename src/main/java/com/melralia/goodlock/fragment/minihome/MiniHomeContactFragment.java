/*
 * Shows a grid of favorite contacts and contact groups kept in the app's own database, and imports
 * the phone's starred contacts into that database the first time it runs. onCreateView reads an
 * import flag in AppDataMgr: once set it starts a full load, otherwise it starts the import when
 * read and write contact permission are both held, or waits for the permission layout to be
 * tapped. The import task writes the starred contacts, sets the flag and then starts the full
 * load, which rebuilds contactItems from the database and the contacts provider. contactItems is
 * the one list the grid adapter draws from; load results and database change callbacks patch it
 * and redraw, and activity results start new loads. An add tile of type NewAddType sits in the
 * list beside the real items and opens a menu for adding, managing and editing.
 */
package com.melralia.goodlock.fragment.minihome;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.melralia.goodlock.BaseActivity;
import com.melralia.goodlock.ContactGroupDetailActivity;
import com.melralia.goodlock.ContactListLoadActivity;
import com.melralia.goodlock.ContactManageActivity;
import com.melralia.goodlock.PermissionRequestActivity;
import com.melralia.goodlock.QuickMenuManageActivityV2;
import com.melralia.goodlock.R;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.ContactData;
import com.melralia.goodlock.data.ContactGroupData;
import com.melralia.goodlock.data.GlideSignatureData;
import com.melralia.goodlock.data.OrgContactChildData;
import com.melralia.goodlock.data.OrgContactData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.dialog.GroupAddActivity;
import com.melralia.goodlock.dialog.QuickHubContactDialogActivity;
import com.melralia.goodlock.fragment.AlertDialogFragment;
import com.melralia.goodlock.fragment.BaseMiniHomeFragment;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.PermissionHelper;
import com.melralia.goodlock.util.PermissionUtil;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.CircleOrRandomColorView;
import com.melralia.goodlock.view.FourImageView;
import com.melralia.goodlock.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Acts as its own grid item listener and click listener; onClick dispatches on view id for the
 * empty layout, the permission layout and the rows of the more menu.
 */
public class MiniHomeContactFragment extends BaseMiniHomeFragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {
    private static final String LOG_TAG = "MiniHomeContactFragment";

	private View rootView;

	private GridView contactGrid;
	private LinearLayout emptyLayout;
	private FrameLayout notInitLoadLayout;
	private LinearLayout requestPermissionLayout;

	// ASYNC TASK
	private ContactDataLoadTask contactLoadTask;

	// 모델 (List)
	private ContactGridAdapter gridAdapter;
	
	/**
	 * Backs the grid: each adapter is built on this same list object, so changes made here show
	 * after notifyDataSetChanged. A full load clears it in onPreExecute and refills it in place in
	 * onPostExecute, so the reference never changes.
	 */
	private ArrayList<OrgContactData> contactItems = new ArrayList<OrgContactData>();
	/**
	 * Set by onCompleteInflateCustomDialog whenever a custom dialog inflates; the more-menu click
	 * cases dismiss it, which relies on the menu being inflated before any of its rows can be
	 * clicked.
	 */
	private DialogFragment moreDialog;
	
	// 현재 선택된 아이템
	private OrgContactData selectedData;
	
	/**
	 * Kept so onDestroyView can cancel the import and close its loading dialog; each
	 * startInitialLoad replaces it.
	 */
	private InitialContactLoadTask initialLoadTask;
	/**
	 * Created per permission request; onRequestPermissionsResult forwards results only while it is
	 * non-null.
	 */
	private PermissionHelper permissionHelper;
	
	private void setEmptyTexts() {
		TextView txt1 = (TextView) emptyLayout.findViewById(R.id.empty_txt1);
		TextView txt2 = (TextView) emptyLayout.findViewById(R.id.empty_txt2);
		TextView txt3 = (TextView) emptyLayout.findViewById(R.id.empty_txt3);
		TextView emptyBottomBtnTxt = (TextView) emptyLayout.findViewById(R.id.empty_bottom_btn_txt);
		
		txt1.setText(getString(R.string.minihome_empty_contact_1_txt));
		txt2.setText(getString(R.string.minihome_empty_contact_2_txt));
		txt3.setText(getString(R.string.minihome_empty_contact_3_txt));
		emptyBottomBtnTxt.setText(getString(R.string.minihome_empty_contact_txt1));
		
	}
	
	private void initListener() {
        contactGrid.setOnItemClickListener(this);
        requestPermissionLayout.setOnClickListener(this);
        emptyLayout.findViewById(R.id.empty_add_btn_layout).setOnClickListener(this);
    }
	
	private void initView() {
        contactGrid = (GridView) rootView.findViewById(R.id.favorite_contact_grid);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);
        notInitLoadLayout = (FrameLayout) rootView.findViewById(R.id.not_init_load_contact_layout);
        requestPermissionLayout = (LinearLayout) rootView.findViewById(R.id.request_contact_permission_layout);

        // With an empty view set, the GridView itself shows emptyLayout while the adapter has no
        // items; updateEmptyVisibility also sets both views directly.
        contactGrid.setEmptyView(emptyLayout);
    }
	
	
	private void onContactsUpdated() {
	}

	
	
	/**
	 * Reads the order index of the final element, so the result follows whatever order the list
	 * was last sorted into; an empty list gives 0. openGroupAdd passes it on as
	 * group_last_order_index.
	 */
	private int getLastOrderIndex() {
		int orderIndex = 0;
		
		if(!Utils.isEmpty(contactItems)) {
			orderIndex = contactItems.get(contactItems.size()-1).getOrderIndex();
		}
		
		return orderIndex;
	}
	
	/**
	 * execute() runs on AsyncTask's default executor, which is serial from Honeycomb on, unlike
	 * the executor loadContacts picks.
	 */
	private void startInitialLoad() {
		initialLoadTask = new InitialContactLoadTask();
		initialLoadTask.execute();
	}
	
	/**
	 * contactId -1 asks for a full rebuild of the grid; a positive id refreshes only the name of
	 * that contact already in the grid. Each call replaces contactLoadTask, so onDestroyView
	 * cancels only the most recent load.
	 */
	private void loadContacts(long contactId) {
		contactLoadTask = new ContactDataLoadTask(contactId);
		
		// From Honeycomb on, execute() would queue behind other AsyncTasks on one serial thread;
		// the thread pool lets loads run in parallel with them.
		if (OSVersion.isAfterHoneyComb()) {
			contactLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			contactLoadTask.execute();
		}
	}
	
	/**
	 * Used when not on the lock screen. The listener starts the import only on STATE_ALLOW; a
	 * denial or a do-not-show answer just shows a toast.
	 */
	private void requestContactPermission() {
		permissionHelper = new PermissionHelper(getActivity());
		permissionHelper.setListener(new PermissionHelper.OnPermissionResult() {
			@Override
			public void onAllowed(int requestCode, int requestResult) {
				if(requestResult == PermissionHelper.STATE_ALLOW) {
					startInitialLoad();
				} else if(requestResult == PermissionHelper.STATE_DISALLOW ||
						requestResult == PermissionHelper.STATE_DO_NOT_SHOW) {
					
					ToastMsgUtils.showCustom(getActivity(), R.string.permission_disallow_msg);
				}
			}
		});
		
		// Both permissions are asked for together because onCreateView starts the import on its
		// own only when read and write are both granted.
		String[] permissions = {
			Manifest.permission.READ_CONTACTS,
			Manifest.permission.WRITE_CONTACTS
		};
		
		permissionHelper.requestPermissions(permissions, 1105);
	}
	
	/**
	 * The tag is how onCompleteInflateCustomDialog recognizes this menu and wires its rows to
	 * onClick.
	 */
	private void showMoreDialog(String tag) {
		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
		builder.setCustomContentId(R.layout.minihome_contact_more_dialog);
		builder.showDialog(getChildFragmentManager(), tag);
	}
	
	/**
	 * Started from the host activity, so result 1013 goes to the activity's onActivityResult and
	 * reaches this fragment's handler only if the activity passes it on.
	 * overridePendingTransition(0, 0) right after the start, with FLAG_ACTIVITY_NO_ANIMATION,
	 * suppresses the opening transition.
	 */
	private void openQuickHubContact(OrgContactData data) {
		Intent quickHubIntent = new Intent(getActivity(), QuickHubContactDialogActivity.class);
        quickHubIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        quickHubIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        quickHubIntent.putExtra("contact_data", data);
        getActivity().startActivityForResult(quickHubIntent, 1013);
        getActivity().overridePendingTransition(0, 0);
	}
	
	/**
	 * No result is requested; the grid changes only when a later load or database callback runs.
	 */
	private void openGroupAdd() {
		Intent groupAddIntent = new Intent(getActivity(), GroupAddActivity.class);
        groupAddIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        groupAddIntent.putExtra("group_type", Constants.GroupType.Contact);
        
        groupAddIntent.putExtra("contact_add_type", Constants.ContactAddType.OrgGroupType);
        groupAddIntent.putExtra("group_last_order_index", getLastOrderIndex());
        
        startActivity(groupAddIntent);
	}
	
	private void setAdapter() {
		gridAdapter = new ContactGridAdapter(rootView.getContext(), R.layout.quickhub_grid_item,
				contactItems);
        contactGrid.setAdapter(gridAdapter);
	}
	
	private void openContactList() {
		// clone() is shallow: the list is new but its items are the same objects the grid shows.
		ArrayList<OrgContactData> oldContactList = (ArrayList<OrgContactData>)contactItems.clone();

		// 추가 버튼 제거
		OrgContactData newAddInfo = new OrgContactData();
		newAddInfo.setItemType(Constants.ItemType.NewAddType);
		// remove(Object) goes through OrgContactData.equals and drops only the first element equal
		// to this probe, so the add tile is not handed on as a contact.
		oldContactList.remove(newAddInfo);
		
		
		Intent intent = new Intent(getActivity(), ContactListLoadActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The receiver gets the current items as contact_old_datas with OrgOneType; no result is
        // requested.
        intent.putParcelableArrayListExtra("contact_old_datas", oldContactList);
        intent.putExtra("contact_add_type", Constants.ContactAddType.OrgOneType);
        
        startActivity(intent);
	}
	
	private void openContactManage() {
		Intent intent = new Intent(getActivity(), ContactManageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("title_txt", getString(R.string.minihome_contact_mng_title_txt));

        // Request 1001 with RESULT_OK triggers a full reload in onActivityResult, provided the
        // host activity passes the result on to this fragment.
        getActivity().startActivityForResult(intent, 1001);
	}
	
	private void openDecorationTab(int tabIdx) {
		Intent intent = new Intent(getActivity(), LockScreenDecorationActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("tab_index_for_decore", tabIdx);
		startActivity(intent);
	}
	
	/**
	 * Takes the id and name from either data type; any other type, or an id of -1, returns without
	 * opening anything. From onItemClick the argument is always an OrgContactData group.
	 */
	private void openGroupDetail(BaseData data) {
		long groupId = -1;
		String groupName = null;
		
		if(data instanceof ContactGroupData) {
			ContactGroupData groupData = (ContactGroupData) data;
			groupId = groupData.getId();
			groupName = groupData.getName();
		} else if(data instanceof OrgContactData) {
			OrgContactData groupData = (OrgContactData) data;
			groupId = groupData.getId();
			groupName = groupData.getName();
		}
		
		if(groupId == -1) {
			return;
		}
		
		Intent intent = new Intent(getActivity(), ContactGroupDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("title_txt", groupName);
        intent.putExtra("group_id", groupId);

        // Group detail replies with result code 1001 when the grid needs a full reload.
        getActivity().startActivityForResult(intent, 1052);		
	}
	
	private void openPermissionRequest() {
		Intent intent = new Intent(getActivity(), PermissionRequestActivity.class);
        intent.putExtra("premission_type", "contact");
        // Uses the fragment's own startActivityForResult, unlike the other launches, so 1111 comes
        // straight back to onActivityResult here and starts the import on RESULT_OK.
        startActivityForResult(intent, 1111);
	}
	
	private void openQuickMenuManage() {
		Intent qhIntent = new Intent(getActivity(), QuickMenuManageActivityV2.class);
        qhIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(qhIntent);
	}
	
	/**
	 * Shows exactly one of the grid and the empty layout; a null list counts as empty.
	 */
	private void updateEmptyVisibility() {
		if(contactItems == null || contactItems.size() == 0) {
			contactGrid.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		
		} else {
			contactGrid.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}		
	}
	
	
	/**
	 * 연락처의 즐겨찾기를 처음으로 DB에 등록하는 작업
	 */
	class InitialContactLoadTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Created in onPreExecute and dismissed in onPostExecute, or in onDestroyView when the
		 * task is cancelled first.
		 */
		private LoadingDialog progressDialog = null;

		/**
		 * Set when the starred-contact query throws SecurityException; onPostExecute then leaves
		 * the import flag unset and starts no load.
		 */
		private boolean permissionDenied = false;
		
		/**
		 * Dedupes starred contacts by normalized phone number and stores at most 50 as members of
		 * one new default group and as top-level items. It moves the cursor to the first row
		 * itself. Example: rows with numbers A, B, A give two children with order index 1 and 2,
		 * the group taking 0.
		 */
		private void saveOrgContacts(Cursor cursor) {
			if(cursor == null || cursor.getCount() <= 0) {
				Logger.e(LOG_TAG, "Contact cursor is null~");
				
				return;
			}
			
			Logger.d(LOG_TAG, "kht 즐겨찾기 연락처 개수: " + cursor.getCount());

			
			ArrayList<OrgContactData> contactChildList = new ArrayList<OrgContactData>();
			Map<String, OrgContactData> contactHashMap = new HashMap<String, OrgContactData>();
			
			cursor.moveToFirst();
			// A continue inside do-while jumps to the moveToNext() condition, so a skipped
			// duplicate still advances the cursor.
			do {
				Long pkId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				Long photoId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
				Long starred = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.STARRED));
				
				String callName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

				Logger.d(LOG_TAG, "Contacts ID: " + pkId + " , name: " + callName + " , photoId: " +
							photoId + " , starred: " + starred);

				// The number is looked up per contact from its id; rows come in name order, so the
				// first contact with a shared number keeps it and later ones are skipped.
				String pureCallNumber = Utils.getPureNumber(Utils.getPhoneNumber(getActivity(), pkId));
				
				// 중복 체크
				if(contactHashMap.containsKey(pureCallNumber)) {
					Logger.e(LOG_TAG, "exist same phone number");
					continue;
				}
				
				OrgContactData cData = new OrgContactData();
				cData.setContactId(pkId);
				cData.setName(callName);
				cData.setPhoneNumber(pureCallNumber);
				cData.setGroup(false);
				// Positions start at 1 because order index 0 goes to the default group.
				cData.setOrderIndex(contactChildList.size()+1);
				cData.setRandomColor(Utils.getRandomColor());
				
				contactChildList.add(cData);

				contactHashMap.put(pureCallNumber, cData);
				
				// Stops once 50 unique contacts are collected; remaining rows are not read.
				if(contactChildList.size() >= 50) {
					Logger.d(LOG_TAG, "kht 연락처에 저장 공간 Full~~");
					break;
				}
			} while (cursor.moveToNext());
		
			if(contactChildList.size() > 0) {
				Logger.d(LOG_TAG, "kht 연락처에 저장되어있는 즐겨찾기: " + contactChildList.size());

				// 기본 그룹 기본세팅
				OrgContactData groupData = new OrgContactData();
				groupData.setName(getString(R.string.group_default_name));
				groupData.setGroup(true);
				groupData.setOrderIndex(0);
				// The group is written first, and its getId() is then read to link the children
				// under it.
				DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().addItem(groupData);
				
				DBMgr.getInstance().getDBConnector().getOrgContactChildDBConnector().addItems(groupData.getId(), contactChildList);
				DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().addItems(contactChildList, 13);
			} else {
				Logger.e(LOG_TAG, "연락처에 저장되어있는 즐겨찾기가 없습니다.");
			}
		}
		
		/**
		 * Writes the same starred contacts a second time, into the ContactGroupData store: one
		 * default group and its members, deduped by number but with no 50-item cap and no order
		 * index. moveToFirst rewinds the cursor that saveOrgContacts already walked.
		 */
		private void saveContactGroup(Cursor cursor) {
			if(cursor == null || cursor.getCount() <= 0) {
				Logger.e(LOG_TAG, "Contact cursor is null~");
				
				return;
			}
			
			Logger.d(LOG_TAG, "kht 즐겨찾기 연락처 개수: " + cursor.getCount());
			
			ContactGroupData groupData = new ContactGroupData();
			groupData.setName(getString(R.string.group_default_name));
			groupData.setOrderIndex(0);
			
			long newId = DBMgr.getInstance().addContactGroupData(groupData);
			
			// -1 from addContactGroupData means the group was not stored; members are then not
			// written, since they need its id.
			if(newId == -1) {
				Logger.e(LOG_TAG, "Initial favorite contact adding failed~");
				return;
			}
			groupData.setId(newId);
			
			ArrayList<ContactData> contactChildList = new ArrayList<ContactData>();
			Map<String, ContactData> contactHashMap = new HashMap<String, ContactData>();
			
			cursor.moveToFirst();
			do {
				Long pkId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				Long photoId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
				Long starred = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.STARRED));
				
				String callName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

				Logger.d(LOG_TAG, "Contacts ID: " + pkId + " , name: " + callName + " , photoId: " +
							photoId + " , starred: " + starred);

				String pureCallNumber = Utils.getPureNumber(Utils.getPhoneNumber(getActivity(), pkId));
				
				// 중복 체크
				if(contactHashMap.containsKey(pureCallNumber)) {
					Logger.e(LOG_TAG, "exist same phone number");
					continue;
				}
				
				ContactData cData = new ContactData();
				cData.setContactId(pkId);
				cData.setName(callName);
				cData.setContactGroupId(groupData.getId());
				cData.setRandomColor(Utils.getRandomColor());
				
				contactChildList.add(cData);

				contactHashMap.put(pureCallNumber, cData);
			} while (cursor.moveToNext());
		
			if(contactChildList.size() > 0) {
				DBMgr.getInstance().getDBConnector().getContactDBConnector().addItems(groupData.getId(), contactChildList, false);
			}
		}
		
		/**
		 * 연락처에 저장되어 있는 즐겨찾기 가져오기
		 */
		private Cursor queryStarredContacts() {
			// Returns either null or a cursor with at least one row, closing an empty cursor
			// itself, so callers need only a null check. starred is bound through ? as 1 and rows
			// come in localized display-name order.
			Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;

			String[] contactOnlyIdProjection = {
					ContactsContract.Contacts.HAS_PHONE_NUMBER,
					ContactsContract.Contacts._ID,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
					ContactsContract.CommonDataKinds.Phone.STARRED
			};

			String optionalStrings = "starred=?";
			String[] optionalParams = new String[] { String.valueOf(1) };

			String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
					+ " COLLATE LOCALIZED ASC";

			ContentResolver cr = getActivity().getContentResolver();

			Cursor cursor = cr.query(contactsUri, contactOnlyIdProjection,
					optionalStrings, optionalParams, sortOrder);

			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null) {
					cursor.close();
				}
				return null;
			}

			Logger.d(LOG_TAG, "kht 즐겨찾기 연락처 개수: " + cursor.getCount());

			return cursor;
		}

		@Override
		protected Void doInBackground(Void... params) {
			Logger.d(LOG_TAG, "InitialAddContact doInBackground() [Start]");
			
			Cursor cursor = null;
			try {
				// Only the query is inside this try: a SecurityException from it marks the import
				// as denied and skips both writes.
				cursor = queryStarredContacts();
			} catch(SecurityException e) {
				e.printStackTrace();
				permissionDenied = true;

				return null;
			}
			
			// Both writes share one cursor, which finally closes even if a write throws; each
			// write returns early on a null cursor.
			try {
				saveOrgContacts(cursor);
				saveContactGroup(cursor);
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}

			Logger.d(LOG_TAG, "InitialAddContact doInBackground() [End]");
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			Logger.d(LOG_TAG, "InitialAddContact onPostExecute()");
			
			// onPreExecute always runs first, so progressDialog is set here.
			progressDialog.dismiss();

			if(!permissionDenied) {
				// The flag is set even when no starred contacts were found, so the import is not
				// repeated and later onCreateView calls go straight to a full load.
				AppDataMgr.getInstance().setLoadPhoneContacts(true);
				contactGrid.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.VISIBLE);
				notInitLoadLayout.setVisibility(View.GONE);
				
				loadContacts(-1);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			Logger.d(LOG_TAG, "InitialAddContact onPreExecute()");

			progressDialog = new LoadingDialog(getActivity());
			progressDialog.show();
		}
	}
	
	public void initLoadFavoriteContact() {
	}
	
	/**
	 * items and the ArrayAdapter base both hold the list passed in, which is the fragment's
	 * contactItems, so a notifyDataSetChanged after changing contactItems is all a redraw needs.
	 */
	class ContactGridAdapter extends ArrayAdapter<OrgContactData> {

		private int layoutResId;
		private ArrayList<OrgContactData> items = new ArrayList<OrgContactData>();
		private Context context;

		public ContactGridAdapter(Context context, int layoutResourceId,
				ArrayList<OrgContactData> items) {
			super(context, layoutResourceId, items);

			this.layoutResId = layoutResourceId;
			this.context = context;
			this.items = items;
			
			setup();
		}

		private void setup() {
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewHolder holder = null;

			// A new row caches its child views in a ViewHolder tag; a recycled row reuses them.
			if (row == null) {
				// The context must be an Activity; setAdapter passes rootView's context, so this
				// rests on the fragment's view being inflated with an activity context.
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				row = inflater.inflate(layoutResId, parent, false);

				holder = new ViewHolder();

				holder.imageView = (FourImageView) row.findViewById(R.id.four_img_view);
				holder.profileLayout = (FrameLayout) row.findViewById(R.id.profile_layout);
				holder.profileView = (CircleOrRandomColorView) row.findViewById(R.id.profile_circle_view);
				holder.nameText = (TextView) row.findViewById(R.id.item_text);
				
				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}

			OrgContactData data = items.get(position);
			
			// Three kinds of cell: group, single contact and add tile. Each branch sets the
			// visibility of both the collage and the profile layout, because a recycled row may
			// still show another kind's state.
			if(data.getItemType() == Constants.ItemType.NormalType) {
				if(data.isGroup()) {
					// A group with no members gets a placeholder circle on a white rounded
					// background; otherwise a collage built from the members with photos and the
					// full member list.
					if(Utils.isEmpty(data.getContactList())) {
						holder.imageView.setVisibility(View.GONE);
						holder.profileLayout.setVisibility(View.VISIBLE);
						holder.profileView.updateProfile("drawable://" + R.drawable.group_photo_null_circle, null, null);
						holder.profileView.setBackgroundResource(R.drawable.minihome_radius_white_bg);						
					} else {
						holder.imageView.setVisibility(View.VISIBLE);
						holder.profileLayout.setVisibility(View.GONE);
						holder.imageView.updateTitleImgsV3(data.getChildListWithPhoto(), data.getContactList());
					}
					
					holder.nameText.setText(Utils.getString(data.getName()));
				} else {
					holder.imageView.setVisibility(View.GONE);
					holder.profileLayout.setVisibility(View.VISIBLE);
					holder.profileView.setBackgroundColor(Color.TRANSPARENT);

					// The profile image is addressed by the contact's provider URI; the random
					// color and signature value go to the view with it.
					String imgUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, data.getContactId()).toString();
					holder.profileView.updateProfile(imgUri, data.getName(), data.getRandomColor(),
							data.getSignatureValue());					
					
					// 이름이 존재하지 않을때 휴대폰 번호를 보여주도록 한다.
					if(!Utils.getString(data.getName()).isEmpty()) {
						holder.nameText.setText(data.getName());
					} else {
						holder.nameText.setText(data.getPhoneNumber());
					}
				}
			} else if(data.getItemType() == Constants.ItemType.NewAddType) {
				holder.imageView.setVisibility(View.GONE);
				holder.profileLayout.setVisibility(View.VISIBLE);
				holder.profileView.updateProfile(R.drawable.icon_add_2);
				holder.profileView.setBackgroundColor(Color.TRANSPARENT);
				holder.nameText.setText("");
			}

			return row;
		}

		public class ViewHolder {
			FourImageView imageView;
			FrameLayout profileLayout;
			CircleOrRandomColorView profileView;
			TextView nameText;
		}
	}
	
	/**
	 * Two modes chosen by contactId: -1 rebuilds the whole grid from the database and the contacts
	 * provider; a positive id updates the name of that one contact in place. doInBackground
	 * returns stored entries left unmatched for onPostExecute.
	 */
	class ContactDataLoadTask extends AsyncTask<Void, Void, ArrayList<OrgContactData>> {

		/**
		 * -1 for a full load, otherwise the provider id of the contact to refresh.
		 */
		private long contactId;
		/**
		 * Position of the refreshed contact in the fragment's list; stays -1 on a full load.
		 */
		private int foundIndex = -1;
		/**
		 * Items built by a full load; put into contactItems on the main thread.
		 */
		private ArrayList<OrgContactData> loadedItems = new ArrayList<OrgContactData>();
		
		public ContactDataLoadTask(long contactId) {
			this.contactId = contactId;
		}
		
		@Override
		protected ArrayList<OrgContactData> doInBackground(Void... params) {
			Logger.d(LOG_TAG, "kht doInBackground()");
			
			// Stops before any database or provider work when the fragment is no longer attached.
			if(getActivity() == null || isAdded() == false) {
				Logger.e(LOG_TAG, "kht doInBackground getActivity() is null");
				return null;
			}
			
			Logger.e(LOG_TAG, "kht param value contactId: " + contactId);
			
			// Full-load results are built in this task's own list and put in place on the main thread.
			ArrayList<OrgContactData> contactItems = loadedItems;
			
			ArrayList<OrgContactData> addedContactList = null;
			try {
				addedContactList =
						DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().getItems(null);
				// With nothing stored, a full load ends with an empty list, so onPostExecute shows
				// the empty view.
				if(addedContactList == null || addedContactList.size() == 0) {
					Logger.e(LOG_TAG, "added favorite contact is null or empty~");
					return null;
				}
				
				// 전체 로드인 경우, 그룹 항목을 먼저 추가
				if(contactId == -1) {
					// Groups are moved out of the stored list into the result first, so the
					// provider query that follows covers only single contacts; each group gets the
					// list of its members that have photos.
					Iterator<OrgContactData> iter = addedContactList.iterator();
					while(iter.hasNext()) {
						OrgContactData item = iter.next();
						
						if(item.isGroup()) {
							item.setChildListWithPhoto(Utils.getContactIdsWithPhotoV3(getActivity(),item.getId(), item.getContactList()));
							contactItems.add(item);
							iter.remove();
						}
					}
					
					// 연락처 즐겨찾기 없을때
					if(addedContactList.size() == 0) {
						// Only groups were stored: the add tile is appended if any group exists
						// and no provider query runs.
						if(contactItems.size() > 0) {
							OrgContactData newAddInfo = new OrgContactData();
							newAddInfo.setItemType(Constants.ItemType.NewAddType);
							
							contactItems.add(newAddInfo);
						}
						
						return null;
					}
				}
				
				// 연락처 권한 없을때, 그냥 즐겨찾기에 들어있는 데이터만 보여준다.
				if(!PermissionUtil.isGrantedReadContact(getActivity())) {
					// Without read permission the stored items are shown as they are, with no
					// provider names and no deletion step.
					contactItems.addAll(addedContactList);
					OrgContactData newAddInfo = new OrgContactData();
					newAddInfo.setItemType(Constants.ItemType.NewAddType);
					contactItems.add(newAddInfo);
					
					Collections.sort(contactItems);
					
					return null;
				}
				
				// Run query
				Uri uri = ContactsContract.Contacts.CONTENT_URI;
				String[] projection = new String[] {
						ContactsContract.Contacts.HAS_PHONE_NUMBER,
						ContactsContract.Contacts._ID,
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
						ContactsContract.CommonDataKinds.Phone.STARRED
				};

				String selection = null;
				String[] selectionArgs = null;

				// A refresh matches one _ID; a full load builds one _ID=? term per remaining
				// stored item, joined with OR. Example: three items give "_id=? OR _id=? OR _id=?
				// " with three bound ids, a group item giving -1 as its value.
				if(contactId > 0) {
					selection = ContactsContract.Contacts._ID + "=?";
					selectionArgs = new String[] { String.valueOf(contactId) };
				} else {
					StringBuffer sb = new StringBuffer();
					int idx = 0;
					selectionArgs = new String[addedContactList.size()];
					for(OrgContactData item : addedContactList) {
						sb.append(ContactsContract.Contacts._ID).append("=? ");
						
						if(idx < addedContactList.size() - 1) {
							sb.append("OR ");
						}
						
						selectionArgs[idx] = String.valueOf(item.isGroup() ? -1 : item.getContactId());
						idx++;
					}
					
					selection = sb.toString();
				}
								
				String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;

				ContentResolver cr = getActivity().getContentResolver();
				Cursor cursor = cr.query(uri, projection, selection.toString(), selectionArgs, sortOrder);
				try {

				if(cursor != null && cursor.getCount() > 0) {
					Logger.d(LOG_TAG, "kht cursor count: " + cursor.getCount());
					cursor.moveToFirst();
					do {
						// Checked per row so a detach midway stops the load; null means nothing is
						// deleted.
						if(!isAdded()) {
							return null;
						}
						
						Long pkId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
						cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
						cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.STARRED));
						
						String callName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
						
						OrgContactData newData = new OrgContactData();
						if(contactId > 0) {
							newData.setContactId(contactId);
							// The refresh looks the contact up in the fragment's live list by
							// indexOf on a probe holding only the contact id, then renames the
							// found item in place; if it is no longer shown, the task ends with
							// nothing to report.
							foundIndex = MiniHomeContactFragment.this.contactItems.indexOf(newData);
							if(foundIndex == -1) {
								return null;
							}
							
							newData = MiniHomeContactFragment.this.contactItems.get(foundIndex);
							ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, newData.getContactId());
							newData.setName(callName);
						} else {
							newData.setContactId(pkId);
							newData.setName(callName);
							
							// A full load builds a fresh item: the name comes from the provider,
							// while database id, order index, color and signature are copied from
							// the stored item it matches.
							int dataIdx = addedContactList.indexOf(newData);
							if(dataIdx != -1) {
								OrgContactData origData = addedContactList.get(dataIdx);
								
								newData.setId(origData.getId());
								newData.setOrderIndex(origData.getOrderIndex());
								newData.setRandomColor(origData.getRandomColor());
								newData.setSignatureValue(origData.getSignatureValue());
							}							
						}
						// Only a full load moves a matched item into contactItems and removes it
						// from addedContactList. What is left is returned and handed on as
						// deletedList. That is the stored entries the provider did not return.
						if(contactId == -1) {
							// Caps the grid at 15 loaded items, counting groups added earlier. The
							// add tile is appended after this, so a full grid holds 16 entries.
							// Rows past the cap are still matched, so they are not deleted.
							if(contactItems.size() < 15) {
								contactItems.add(newData);
							}
							addedContactList.remove(newData);
						}
					} while (cursor.moveToNext());

					if(contactId == -1) {
						// The add tile is appended only when at least one item was loaded, so an
						// empty grid stays empty; the sort then places the tile among the rest by
						// OrgContactData's own ordering.
						if(contactItems.size() > 0) {
							OrgContactData newAddInfo = new OrgContactData();
							newAddInfo.setItemType(Constants.ItemType.NewAddType);
							
							contactItems.add(newAddInfo);
						}
						Collections.sort(contactItems);
					}

					// For a refresh the stored list comes back untouched, but onPostExecute only
					// redraws in that mode, so nothing is deleted.
					return addedContactList;
				} else {
					Logger.e(LOG_TAG, "kht Contact cursor is null~");
				}
				} finally {
					if(cursor != null) {
						cursor.close();
					}
				}
			} catch(SecurityException e) {
				e.printStackTrace();
				// Any failure ends the task with null: nothing is deleted, and a full load still
				// shows the items gathered before the failure.
				return null;
			} catch(Exception e) {
				e.printStackTrace();
				return null;
			}	
			
			// Reached only with no cursor or an empty one: nothing was matched, so nothing is
			// handed on for deletion.
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<OrgContactData> deletedList) {
			super.onPostExecute(deletedList);
			
			Logger.d(LOG_TAG, "onPostExecute()");
			// A refresh changed an item in place, so a redraw is enough.
			if(contactId > 0) {
				gridAdapter.notifyDataSetChanged();
			} else {				
				// contactItems is refilled in place and a new adapter is built on it.
				contactItems.clear();
				contactItems.addAll(loadedItems);
				setAdapter();
				updateEmptyVisibility();
				
				// Skipped when the load failed, lacked permission or matched every stored entry,
				// since each of those returns null or an empty list.
				if(!Utils.isEmpty(deletedList)) {
					LockScreenUtil.startDeleteContact(getActivity(), deletedList);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Runs on the main thread before doInBackground. A full load starts from an empty
			// list, which onPostExecute fills with the loaded items. A single-contact refresh keeps the
			// current items.
			if(contactId == -1) {
				if(contactItems != null) contactItems.clear();
			}
			// After the clear, a full load shows the empty layout until onPostExecute.
			updateEmptyVisibility();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.d(LOG_TAG, "kht onCreateView()");

		Logger.d(LOG_TAG, "kht Has read contact permission? " +
				PermissionUtil.isGrantedReadContact(getActivity()));
		Logger.d(LOG_TAG, "kht Has write contact permission? " +
				PermissionUtil.isGrantedWriteContact(getActivity()));

		rootView = inflater.inflate(R.layout.minihome_contact_fragment, container, false);
		
		initView();
		setEmptyTexts();
		
		initListener();

		// Once imported, the grid and empty layout are both made visible and the load's
		// updateEmptyVisibility decides which stays; before the import only the not-loaded layout
		// shows.
		if(AppDataMgr.getInstance().isLoadPhoneContacts()) {
			contactGrid.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.VISIBLE);
			notInitLoadLayout.setVisibility(View.GONE);
			
			loadContacts(-1);			
		} else {
			contactGrid.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			notInitLoadLayout.setVisibility(View.VISIBLE);
			// The import starts on its own only when read and write are both granted; otherwise it
			// waits for the permission layout to be tapped.
			if (PermissionUtil.isGrantedReadContact(getActivity())
					&& PermissionUtil.isGrantedWriteContact(getActivity())) {
				startInitialLoad();
			}
		}
	
		return rootView;
	}
	

	@Override
	public void onClick(View btn) {
		switch(btn.getId()) {
		// The more-menu rows close moreDialog; these cases are reachable only after
		// onCompleteInflateCustomDialog has set it.
		case R.id.quick_menu_eidt_layout:
			openQuickMenuManage();
			moreDialog.dismiss();
			break;
			
		case R.id.manage_minihome_layout:
			openDecorationTab(2);
			moreDialog.dismiss();
			break;

		case R.id.add_group_layout:
			moreDialog.dismiss();
			
			// 16 entries means a full grid: 15 loaded items plus the add tile, the cap the full
			// load enforces. The warning dialog's second button leads to contact management
			// through onEtcButtonClick.
			if(!Utils.isEmpty(contactItems) &&
					contactItems.size() >= 16) {
				((BaseActivity) getActivity()).showDialog(
						new String[] { getString(R.string.minihome_contact_max_dialog_txt1),
								getString(R.string.minihome_contact_max_dialog_txt2) },
						new int[] { R.string.close_txt, R.string.do_delete_txt },
						"minihome_contact_max");

				return;
			}
			openGroupAdd();
			break;

		case R.id.add_friend_layout:
			moreDialog.dismiss();
			
			if(!Utils.isEmpty(contactItems) &&
					contactItems.size() >= 16) {
				((BaseActivity) getActivity()).showDialog(
						new String[] { getString(R.string.minihome_contact_max_dialog_txt1),
								getString(R.string.minihome_contact_max_dialog_txt2) },
						new int[] { R.string.close_txt, R.string.do_delete_txt },
						"minihome_contact_max");

				return;
			}
			openContactList();
			break;

		case R.id.delete_and_change_order_layout:
			openContactManage();
			moreDialog.dismiss();
			break;
		
		case R.id.request_contact_permission_layout:
			
			// On the lock screen a separate activity asks for the permission and replies with
			// 1111; elsewhere the runtime request runs from this fragment.
			if(Utils.isLockScreen(getActivity())) {
				openPermissionRequest();
			} else {
				requestContactPermission();
			}
			break;
			
		case R.id.empty_add_btn_layout:
			// The empty layout's add button goes straight to picking contacts, without the size
			// check used by the menu rows.
			openContactList();
			break;
		}
	}

	@Override
	public void onCompleteInflateCustomDialog(View contentView, DialogFragment dialog) {
		super.onCompleteInflateCustomDialog(contentView, dialog);
		// Every inflated custom dialog is stored in moreDialog, but click listeners are wired only
		// into the menu opened with the minihome_contact_more tag.
		moreDialog = dialog;

		
		if("minihome_contact_more".equals(dialog.getTag())) {
			contentView.findViewById(R.id.add_group_layout).setOnClickListener(this);
			contentView.findViewById(R.id.add_friend_layout).setOnClickListener(this);
			contentView.findViewById(R.id.delete_and_change_order_layout).setOnClickListener(this);
			contentView.findViewById(R.id.quick_menu_eidt_layout).setOnClickListener(this);
			contentView.findViewById(R.id.manage_minihome_layout).setOnClickListener(this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(LOG_TAG, "kht onMjnCreate()");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		Logger.d(LOG_TAG, "kht onDestroyView()");

		if(contactLoadTask != null) {
			// cancel(true) keeps onPostExecute from running, so a load finishing after the view is
			// gone does not touch its widgets.
			contactLoadTask.cancel(true);
		}
		
		if(initialLoadTask != null) {
			initialLoadTask.cancel(true);
			// onPostExecute does not run after cancel, so the loading dialog is closed here.
			if(initialLoadTask.progressDialog != null) {
				initialLoadTask.progressDialog.dismiss();
			}
		}
	}
	
	@Override
	public void onEtcButtonClick(int etcIdx, DialogFragment caller) {
		super.onEtcButtonClick(etcIdx, caller);
		// Button indexes follow the order of labels given to showDialog: for the size-limit
		// dialog, 0 is close and 1 opens contact management, and the dialog is dismissed for
		// either.
		String tag = caller.getTag();
		
		if("minihome_contact_max".equals(tag)) {
			if(etcIdx == 1) {
				openContactManage();
			}
			
			caller.dismiss();
		} else if("first_release_lockscreen".equals(tag)) {
			// For first_release_lockscreen only index 0 acts, finishing the app through
			// Utils.finishGoodLock.
			if(etcIdx == 0) {
				Utils.finishGoodLock(getActivity());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
		
		// A null item or one that is not an OrgContactData would throw; such exceptions are
		// printed and the click ignored.
		try {
			OrgContactData data = (OrgContactData) parent.getItemAtPosition(position);
			// The add tile opens the more menu; real items open group detail or the single-contact
			// dialog.
			if(data.getItemType() == Constants.ItemType.NewAddType) {
				showMoreDialog("minihome_contact_more");
			} else {
				selectedData = data;
				
				if(data.isGroup()) {
					openGroupDetail(data);
				} else {
					openQuickHubContact(data);
				}
			}	
		} catch(Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Logger.d(LOG_TAG, "requestCode: " + requestCode + " , resultCode: " + resultCode);

		// Only some results reload: 1001 with RESULT_OK and 1052 or 1053 with result code 1001
		// rebuild the grid, 1013 with 1001 refreshes one contact, and 1111 with RESULT_OK starts
		// the import.
		if(requestCode == 1000) {
			if(resultCode == Activity.RESULT_OK) {
				onContactsUpdated();
			}
		} else if(requestCode == 1001) {
			if(resultCode == Activity.RESULT_OK) {
				loadContacts(-1);
			}
		} else if(requestCode == 1013) {
			if(resultCode == 1001) {
				DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().getItems(null);
				
				// The quick-hub dialog returns the contact; only an OrgContactData leads to a
				// single-contact refresh by its provider id.
				BaseData contactData = (BaseData) data.getParcelableExtra("contact_data");
				
				if(contactData != null && contactData instanceof OrgContactData) {
					loadContacts(((OrgContactData)contactData).getContactId());
				}
			}
		} else if(requestCode == 1052) {
			if(resultCode == 1001) {
				loadContacts(-1);
			}
		} else if(requestCode == 1053) {
			if(resultCode == 1001) {
				loadContacts(-1);
			}
		} else if(requestCode == 1038) {
			if(resultCode == Activity.RESULT_OK) {
				initLoadFavoriteContact();
			}
		} else if(requestCode == 1111) {
			if(resultCode == Activity.RESULT_OK) {
				startInitialLoad();
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		Logger.d(LOG_TAG, "kht requestCode: " + requestCode);
		if(permissionHelper != null) {
			// Runtime results for requests made through PermissionHelper arrive here and are
			// passed on so its listener can start the import.
			permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	@Override
	protected void registerDBListener() {
		super.registerDBListener();
		
		// Subscribes to item, member and image-signature changes so the onChanged overloads can
		// keep contactItems in step; unregisterDBListener must remove the same three.
		DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().addListener(this);
		DBMgr.getInstance().getDBConnector().getOrgContactChildDBConnector().addListener(this);
		DBMgr.getInstance().getDBConnector().getGlideSignatureDBConnector().addListener(this);
	}	
	@Override
	protected void unregisterDBListener() {
		super.unregisterDBListener();
		
		DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().removeListener(this);
		DBMgr.getInstance().getDBConnector().getOrgContactChildDBConnector().removeListener(this);
		DBMgr.getInstance().getDBConnector().getGlideSignatureDBConnector().removeListener(this);
	}
	
	@Override
	public void onChanged(BaseDBConnector.NotifyType notifyType, BaseData data) {
		super.onChanged(notifyType, data);
		
		// For OrgContactData, UpdateAll rebuilds from scratch, while Add, Update and Delete patch
		// contactItems and redraw.
		if(data instanceof OrgContactData) {
			if(notifyType == BaseDBConnector.NotifyType.UpdateAll) {
				loadContacts(-1);
				return;
			}
			
			OrgContactData origData = (OrgContactData) data;
			
			// Add stores a copy and re-sorts. Example: an empty list gains the item, going from 0
			// to 1, so the add tile is appended, making 2.
			if(notifyType == BaseDBConnector.NotifyType.Add) {
				int oldCount = contactItems.size();
				contactItems.add(OrgContactData.copy(origData));
				Collections.sort(contactItems);
				
				int newCount = contactItems.size();
				
				if(oldCount == 0 && newCount > 0) {
					contactItems.add(new OrgContactData(Constants.ItemType.NewAddType));
				}
				
			} else if(notifyType == BaseDBConnector.NotifyType.Update) {
				// Update puts the notified object itself back at the same index after rebuilding
				// its member photo list; the list is not re-sorted.
				int index = contactItems.indexOf(origData);
				if(index != -1) {
					origData.setChildListWithPhoto(Utils.getContactIdsWithPhotoV3(getActivity(), origData.getId(), origData.getContactList()));
					
					contactItems.remove(index);
					contactItems.add(index, origData);
				}
			} else if(notifyType == BaseDBConnector.NotifyType.Delete) {
				int index = contactItems.indexOf(origData);
				if(index != -1) {
					contactItems.remove(index);
				}
				
				// 추가 버튼만 남으면 목록을 비운다.
				if(contactItems.size() == 1) {
					// With the list empty, the grid's empty view takes over after the redraw.
					contactItems.clear();
				}
			}
			
			gridAdapter.notifyDataSetChanged();
			
		} else if(data instanceof OrgContactChildData) {
			OrgContactChildData cData = (OrgContactChildData) data;
			
			// A removed member is taken out of its group, found by a probe built from the member's
			// group id, and the collage is rebuilt; other member changes are ignored here.
			if(notifyType == BaseDBConnector.NotifyType.Delete) {
				int groupIndex = contactItems.indexOf(new OrgContactData(cData.getGroupId(), true));
				if(groupIndex == -1) return;
				
				OrgContactData gData = contactItems.get(groupIndex);
				gData.getContactList().remove(cData);
				gData.setChildListWithPhoto(Utils.getContactIdsWithPhotoV3(getActivity(), gData.getId(), gData.getContactList()));
				
				gridAdapter.notifyDataSetChanged();
			}			
		}  else if(data instanceof GlideSignatureData) {
			GlideSignatureData sig = (GlideSignatureData) data;

			// Only signatures of contact images matter. One contact id can appear as a top-level
			// item and as a member of several groups, so every place is updated and the grid
			// redrawn once.
			if("contact".equals(sig.getContentType())) {
				boolean isUpdated = false;
				
				// personal
				OrgContactData cData = new OrgContactData();
				cData.setContactId(sig.getContentId());
				
				int index = contactItems.indexOf(cData);
				if(index != -1) {
					cData = contactItems.get(index);
					cData.setSignatureValue(sig.getValue());
					
					isUpdated = true;
				}
				
				// group
				for(OrgContactData gData : contactItems) {
					if(!gData.isGroup()) continue;
					if(Utils.isEmpty(gData.getContactList())) continue;
					
					OrgContactChildData cData2 = new OrgContactChildData();
					cData2.setGroupId(gData.getId());
					cData2.setContactId(sig.getContentId());
					
					index = gData.getContactList().indexOf(cData2);
					if(index != -1) {
						cData2 = gData.getContactList().get(index);
						cData2.setSignatureValue(sig.getValue());
						
						gData.setChildListWithPhoto(Utils.getContactIdsWithPhotoV3(getActivity(), gData.getId(), gData.getContactList()));
						
						isUpdated = true;
					}
				}
				
				if(isUpdated) {
					// gridAdapter is null until the first full load finishes.
					if(gridAdapter != null) {
						gridAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType notifyType, ArrayList<T> items) {
		super.onChanged(notifyType, items);
		
		// Only the first OrgContactChildData in the batch is looked at: on Delete its group loses
		// every item of the batch, so the batch is taken as members of one group; the method then
		// returns whatever the change type.
		for(T data : items) {
			if(data instanceof OrgContactChildData) {
				if(notifyType == BaseDBConnector.NotifyType.Delete) {
					int groupIndex = contactItems.indexOf(new OrgContactData(((OrgContactChildData)data).getGroupId(), true));
					if(groupIndex == -1) return;
					
					OrgContactData gData = contactItems.get(groupIndex);
					gData.getContactList().removeAll(items);
					
					gData.setChildListWithPhoto(Utils.getContactIdsWithPhotoV3(getActivity(), gData.getId(), gData.getContactList()));
					gridAdapter.notifyDataSetChanged();
				}
				return;
			}
		}
	}

	@Override
	public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType notifyType, long parentId,
			ArrayList<T> addItems, ArrayList<T> delItems) {
		
		super.onChanged(notifyType, parentId, addItems, delItems);
		
		// parentId -1 means top-level items change; any other value is the group whose member list
		// changes.
		if(parentId == -1) {
			// 첫 항목이 연락처 데이터가 아니면 무시
			if(!addItems.isEmpty() && !(addItems.get(0) instanceof OrgContactData)) return;
			
			int oldCount = contactItems.size();
			
			contactItems.addAll((ArrayList) addItems);
			contactItems.removeAll(delItems);
			Collections.sort(contactItems);
			
			int newCount = contactItems.size();
			
			// Example: from 0 items, adding three gives 3, so the add tile is appended for 4; from
			// 2 items, deleting one leaves 1, taken as the tile alone, and the list is cleared.
			if(oldCount == 0 && newCount > 0) {
				contactItems.add(new OrgContactData(Constants.ItemType.NewAddType));
			} else if(oldCount > 0 && newCount == 1) {
				contactItems.clear();
			}
		} else {
			// The group is found by indexOf on a probe built from parentId; if it is not in the
			// grid the change is dropped without a redraw.
			int groupIndex = contactItems.indexOf(new OrgContactData(parentId, true));
			if(groupIndex == -1) return;
			
			OrgContactData gData = contactItems.get(groupIndex);
			
			gData.getContactList().addAll((ArrayList) addItems);
			gData.getContactList().removeAll(delItems);
			// Sorting the member list puts the group collage in name order.
			Collections.sort(gData.getContactList());
			
			// The collage is rebuilt after the sort, so it follows the new member order.
			gData.setChildListWithPhoto(Utils.getContactIdsWithPhotoV3(getActivity(), gData.getId(), gData.getContactList()));
		}
		
		gridAdapter.notifyDataSetChanged();
	}
}
