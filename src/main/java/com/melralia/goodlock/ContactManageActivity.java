/*
 * Shows the saved contacts and contact groups as a drag-sortable list, where the user can reorder,
 * delete and add entries and switch direct calling on or off. onCreate reads the title, binds
 * views and listeners, then starts LoadContactsTask. That task reads the rows from the database
 * off the main thread, fills in phone numbers or group photo lists, and hands the list to
 * setupList. After that, the two onChanged callbacks keep orgContacts in step with database events
 * and call refreshList to redraw. When a drag ends at a new position, saveOrder writes the order
 * back.
 */
package com.melralia.goodlock;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.ContactGroupData;
import com.melralia.goodlock.data.OrgContactChildData;
import com.melralia.goodlock.data.OrgContactData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.dialog.GroupAddActivity;
import com.melralia.goodlock.dialog.QuickHubContactDialogActivity;
import com.melralia.goodlock.fragment.AlertDialogFragment;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.InitialAddContactAsync;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.PermissionHelper;
import com.melralia.goodlock.util.PermissionUtil;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.CircleOrRandomColorView;
import com.melralia.goodlock.view.FourImageView;
import com.melralia.goodlock.view.LoadingDialog;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The screen's state is held in orgContacts, and the adapter built in setupList is given that same
 * list. An add, remove or sort done on orgContacts in place is therefore shown by the adapter
 * after notifyDataSetChanged. When orgContacts is replaced by a new load, setupList builds a new
 * adapter.
 */
public class ContactManageActivity extends BaseNeedContactPermissionActivity implements View.OnClickListener {

	private static final String TAG = "ContactManageActivity";

	private LinearLayout backLayout;
	private TextView titleTxt;
	private TextView selectedCountTxt;
	private TextView rightBtnTxt;
	private ImageButton addBtn;
	private ImageButton orderChangeBtn;
	private ImageButton callDirectlyBtn;
	private DragListView listView;
	private LinearLayout emptyLayout;
	private ImageButton emptyAddBtn;

	private String titleText;
	/**
	 * Kept so that onDestroy can cancel the running load and close its loading dialog.
	 */
	private LoadContactsTask loadTask;
	private ContactAdapter adapter;
	private PermissionHelper permissionHelper;
	/**
	 * Null until the first load finishes. Events from the database listener change this list in
	 * place, and saveOrder renumbers it in its current order.
	 */
	private ArrayList<OrgContactData> orgContacts;
	/**
	 * The add-contact dialog, stored in onCompleteInflateCustomDialog so the two onClick cases
	 * that launch screens from it can dismiss it afterwards.
	 */
	private DialogFragment popupDialog;
	/**
	 * Set when a row's delete button is tapped. It picks the confirm message in showPopup and is
	 * the row that onEtcButtonClick deletes once the user confirms.
	 */
	private OrgContactData selectedContact;
	private boolean clickLocked = false;

	/**
	 * Loads the list in three steps: the loading dialog is shown on the main thread, the database
	 * and contacts provider are queried on a worker thread, and the list is bound back on the main
	 * thread.
	 */
	class LoadContactsTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Created in onPreExecute and read by onDestroy, so that a cancelled task still has its
		 * dialog closed.
		 */
		LoadingDialog progressDialog = null;

		@Override
		protected Void doInBackground(Void... params) {
			Logger.d(TAG, "GetMusicDataAsync doInBackground()");
			// Assigns the activity field directly, so orgContacts refers to this new list before
			// onPostExecute runs.
			orgContacts = DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().getItems();

			if (orgContacts != null && !orgContacts.isEmpty()) {
				for (OrgContactData orgContact : orgContacts) {
					// A group gets the member list used by the four-image thumbnail. A single
					// contact gets its current phone number, looked up by its contact id.
					if (orgContact.isGroup()) {
						orgContact.setChildListWithPhoto(Utils.getContactIdsWithPhotoV3(getBaseContext(), orgContact.getId(), orgContact.getContactList()));
					} else {
						orgContact.setPhoneNumber(Utils.getPhoneNumber(getBaseContext(), orgContact.getContactId()));
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			Logger.d(TAG, "GetMusicDataAsync onPostExecute()");
			// Runs on the main thread once loading ends. The count and the adapter are built from
			// the list just loaded, and only then is the dialog dismissed.
			updateSelectedCount();
			setupList();
			progressDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			Logger.d(TAG, "GetMusicDataAsync onPreExecute()");
			progressDialog = new LoadingDialog(ContactManageActivity.this);
			progressDialog.show();
		}
	}

	/**
	 * Returns the order index of the last entry, or 0 for an empty or missing list. For example,
	 * three entries numbered 0, 1 and 2 give 2. GroupAddActivity receives this value so that a new
	 * group can be placed after the existing entries.
	 */
	private int getLastOrderIndex() {
		if (!Utils.isEmpty(orgContacts)) {
			return orgContacts.get((orgContacts.size() - 1)).getOrderIndex();
		}
		return 0;
	}

	private void startLoadContactsTask() {
		// Each call creates a new task and replaces the stored reference, because an AsyncTask
		// instance can only be executed once.
		loadTask = new LoadContactsTask();
		loadTask.execute();
	}

	/**
	 * Imports contacts from the device. The loading dialog is dismissed whether or not the import
	 * worked, but the list is reloaded only when it succeeds.
	 */
	private void syncPhoneContacts() {
		// 기기에 있는 연락처 전화번호부를 가져 오는 부분
		final LoadingDialog loadingDialog = new LoadingDialog(this, 1);
		loadingDialog.show();

		InitialAddContactAsync addContactAsync = new InitialAddContactAsync(this);
		addContactAsync.setOnResultLoadedPhoneContactListener(new InitialAddContactAsync.OnResultLoadedPhoneContactListener() {
			@Override
			public boolean onResultLoadedPhoneContact(final boolean bSuccess) {
				// Succeed get Phone Contact
				{
					if (bSuccess) {
						startLoadContactsTask();
					}
				}

				loadingDialog.dismiss();
				return false;
			}
			// onResultLoadedPhoneContact
		});// onResultLoadedPhoneContactListener
		addContactAsync.execute();
	}

	/**
	 * Writes the current list order to the database by giving each entry its position as its order
	 * index. For example, a list that reads C, A, B after a drag is stored as C=0, A=1, B=2. An
	 * empty or null list returns true without writing. An exception, or updateItems returning
	 * false, gives false, and in that case the caller shows no toast.
	 */
	private boolean saveOrder() {
		if (Utils.isEmpty(orgContacts)) {
			return true;
		}

		try {
			int index = 0;
			for (OrgContactData orgContact : orgContacts) {
				orgContact.setOrderIndex(index);
				index++;
			}

			if (DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().updateItems(orgContacts)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void setupList() {
		listView.setLayoutManager(new LinearLayoutManager(this));
		// The drag handle is change_order_btn, and drags start by touching it rather than by a
		// long press. Both header and footer layouts are passed as -1, so only item rows exist.
		adapter = new ContactAdapter(ContactManageActivity.this, orgContacts, R.layout.list_item_org_contact_v2, R.id.change_order_btn, false, -1, -1);
		listView.setAdapter(adapter, true);
		listView.setCanDragHorizontally(false);
		// The custom drag item draws the floating row while it is being dragged, using the same
		// row layout.
		listView.setCustomDragItem(new ContactDragItem(this, R.layout.list_item_org_contact_v2));

		// When there is nothing to show, the empty-state layout with its own add button takes the
		// list's place.
		if (Utils.isEmpty(orgContacts)) {
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the contact popup for a single contact. Its result comes back in onActivityResult
	 * under request code 1013.
	 */
	private void openQuickHubContact(OrgContactData contactData) {
		Intent contactIntent = new Intent(this, QuickHubContactDialogActivity.class);
		contactIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		contactIntent.putExtra("contact_data", contactData);
		startActivityForResult(contactIntent, 1013);
		overridePendingTransition(0, 0);
	}

	/**
	 * The new group screen is told that this is a contact group of the top-level kind, and which
	 * order index the last entry has.
	 */
	private void openGroupAdd() {
		Intent contactGroupAddIntent = new Intent(this, GroupAddActivity.class);
		contactGroupAddIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		contactGroupAddIntent.putExtra("group_type", Constants.GroupType.Contact);
		contactGroupAddIntent.putExtra("contact_add_type", Constants.ContactAddType.OrgGroupType);
		contactGroupAddIntent.putExtra("group_last_order_index", getLastOrderIndex());
		startActivity(contactGroupAddIntent);
	}

	/**
	 * The current list is sent to the contact picker as its "old" data, so the picker receives the
	 * entries that are already saved.
	 */
	private void openContactList() {
		Intent contactListLoadIntent = new Intent(this, ContactListLoadActivity.class);
		contactListLoadIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		contactListLoadIntent.putParcelableArrayListExtra("contact_old_datas", orgContacts);
		contactListLoadIntent.putExtra("contact_add_type", Constants.ContactAddType.OrgOneType);
		startActivity(contactListLoadIntent);
	}

	/**
	 * Accepts either group data type and takes the id and name from it. Any other type leaves
	 * groupId at -1, and the method then returns without opening anything.
	 */
	private void openGroupDetail(BaseData groupData) {
		long groupId = -1;
		String groupName = null;

		if (groupData instanceof ContactGroupData) {
			ContactGroupData group2Data = (ContactGroupData) groupData;
			groupId = group2Data.getId();
			groupName = group2Data.getName();
		} else if (groupData instanceof OrgContactData) {
			OrgContactData group2Data = (OrgContactData) groupData;
			groupId = group2Data.getId();
			groupName = group2Data.getName();
		}

		if (groupId == -1) {
			return;
		}

		Intent groupDetailIntent = new Intent(this, ContactGroupDetailActivity.class);
		groupDetailIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		groupDetailIntent.putExtra("title_txt", groupName);
		groupDetailIntent.putExtra("group_id", groupId);
		startActivityForResult(groupDetailIntent, 1052);
	}

	/**
	 * Redraws the list that already exists, unlike setupList, which builds a new adapter. It is
	 * safe to call before the first load, because a null adapter is skipped.
	 */
	private void refreshList() {
		if (adapter != null) adapter.notifyDataSetChanged();
		if (Utils.isEmpty(orgContacts)) {
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
	}

	private void updateCallDirectlyIcon() {
		callDirectlyBtn.setImageResource(AppDataMgr.getInstance().isEnablleCallDirectly() ? R.drawable.popup_onoff_on : R.drawable.popup_onoff_off);
	}

	/**
	 * Shows the entry count out of a fixed maximum of 15. For example, four entries pass 4 and 15
	 * to the format string, and a null list counts as 0.
	 */
	private void updateSelectedCount() {
		int currentCount = orgContacts == null ? 0 : orgContacts.size();
		selectedCountTxt.setText(getResources().getString(R.string.setting_select_info_txt2, currentCount, 15));
	}

	private void setTitleText(String titleStr) {
		titleTxt.setText(titleStr);
	}

	private void initListener() {
		backLayout.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		orderChangeBtn.setOnClickListener(this);
		rightBtnTxt.setOnClickListener(this);
		emptyAddBtn.setOnClickListener(this);
		callDirectlyBtn.setOnClickListener(this);

		// Only a drag that ends at a different position saves the order and shows the applied
		// toast. Dropping a row where it started writes nothing.
		listView.setDragListListener(new DragListView.DragListListenerAdapter() {
			@Override
			public void onItemDragStarted(int fromPosition) {
				Logger.d(TAG, "kht Start - position: " + fromPosition);
			}

			@Override
			public void onItemDragEnded(int fromPosition, int toPosition) {
				if (fromPosition != toPosition) {
					Logger.d(TAG, "kht End - position: " + toPosition);
					if (saveOrder())
						ToastMsgUtils.showCustom(getBaseContext(), R.string.applied_msg);
				}
			}
		});
	}

	/**
	 * The title comes from the "title_txt" extra and falls back to the default edit text when the
	 * extra is missing.
	 */
	private void initValue() {
		titleText = getIntent().getStringExtra("title_txt");
		if (titleText == null) {
			titleText = getString(R.string.edit_txt);
		}
	}

	/**
	 * The delete case uses the inherited two-button dialog, with cancel and delete labels, under
	 * the tag "delete_contact". Any other tag opens an AlertDialogFragment. For "add_contact" that
	 * dialog is given the contact-add layout, which is wired up later in
	 * onCompleteInflateCustomDialog.
	 */
	private void showPopup(String tag) {
		if ("delete_contact".equals(tag)) {
			// selectedContact must already be set, which the adapter's delete click does, because
			// it chooses between the group confirm message and the single-item confirm message.
			showDialog(new String[] {getString(selectedContact.isGroup() ? R.string.delete_group_confirm_msg : R.string.music_play_delete_dialog_txt)}, new int[] {R.string.cancel_txt, R.string.delete_txt}, "delete_contact");
		} else {
			AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
			if ("add_contact".equals(tag)) {
				builder.setCustomContentId(R.layout.dialog_contact_add);
			}
			builder.showDialog(getSupportFragmentManager(), tag);
		}
	}

	@Override
	protected void initView() {
		super.initView();
		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		titleTxt = (TextView) findViewById(R.id.title_txt);
		selectedCountTxt = (TextView) findViewById(R.id.selected_count_txt);
		rightBtnTxt = (TextView) findViewById(R.id.right_btn_txt);
		addBtn = (ImageButton) findViewById(R.id.add_btn);
		orderChangeBtn = (ImageButton) findViewById(R.id.order_change_btn);
		callDirectlyBtn = (ImageButton) findViewById(R.id.call_directly_btn);
		listView = (DragListView) findViewById(R.id.list);
		emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
		emptyAddBtn = (ImageButton) findViewById(R.id.empty_add_btn);

		addBtn.setImageResource(R.drawable.title_icon_plus2);
		emptyAddBtn.setBackgroundResource(R.drawable.minihome_favorites_add_2);

		((TextView) emptyLayout.findViewById(R.id.empty_txt1)).setTextColor(Utils.getColor(this, R.color.black));
		((TextView) emptyLayout.findViewById(R.id.empty_txt2)).setTextColor(Utils.getColor(this, R.color.setting_description_txt_color));
		((TextView) emptyLayout.findViewById(R.id.empty_txt1)).setText(getString(R.string.minihome_empty_contact_txt1));
		((TextView) emptyLayout.findViewById(R.id.empty_txt2)).setText(getString(R.string.minihome_empty_contact_txt2));

		// The right text button and the order button stay hidden, because reordering is done with
		// each row's handle.
		rightBtnTxt.setVisibility(View.GONE);
		orderChangeBtn.setVisibility(View.GONE);
		updateCallDirectlyIcon();
		setTitleText(titleText);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d(TAG, "onActivityResult() requestCode: " + requestCode + " , resultCode: " + resultCode);

		// Request 1013 is the contact popup, which is handled only for result code 1001 with
		// OrgContactData in the returned extras. Request 1102 starts a phone contact import when
		// the result is OK and contacts have not yet been loaded. Other request codes are ignored
		// here.
		switch (requestCode) {
			case 1013:
				if (resultCode == 1001) {
					BaseData selectedData = data.getParcelableExtra("contact_data");

					if(selectedData != null && selectedData instanceof OrgContactData) {
						refreshList();
					}
				}
				break;

			case 1102:
				if (resultCode == RESULT_OK && !AppDataMgr.getInstance().isLoadPhoneContacts()) {
					syncPhoneContacts();
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
	  super.onBackPressed();
	}

	/**
	 * Handles a batch of database changes. A groupId of -1 means top-level entries, and the batch
	 * is merged into orgContacts. Any other id names a group, and the batch is merged into that
	 * group's member list.
	 */
	@Override
	public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType type, long groupId, ArrayList<T> changedItems, ArrayList<T> removedItems) {
		super.onChanged(type, groupId, changedItems, removedItems);
		if (groupId == -1) {
			// Each changed item gets its phone number refreshed before being added. If any item is
			// not OrgContactData, the method returns before the list is changed, so nothing is
			// merged and nothing is redrawn.
			for (BaseData contactData : changedItems) {
				if (contactData instanceof OrgContactData) {
					OrgContactData orgContactData = (OrgContactData) contactData;
					orgContactData.setPhoneNumber(Utils.getPhoneNumber(getBaseContext(), orgContactData.getContactId()));
				} else {
					return;
				}
			}
			// The items are added and removed, and the whole list is sorted by OrgContactData's
			// natural ordering, so new entries take their sorted place and are not simply
			// appended.
			orgContacts.addAll((ArrayList) changedItems);
			orgContacts.removeAll(removedItems);
			Collections.sort(orgContacts);
			updateSelectedCount();
		} else {
			// The group is found with indexOf on a probe built from the group id, so finding it
			// depends on how OrgContactData.equals matches that probe. A group that is not in the
			// list ends the method without a redraw.
			int index = orgContacts.indexOf(new OrgContactData(groupId, true));
			if (index == -1) return;

			OrgContactData orgContact = orgContacts.get(index);
			orgContact.getContactList().addAll((ArrayList) changedItems);
			orgContact.getContactList().removeAll(removedItems);
			Collections.sort(orgContact.getContactList());

			// The thumbnail member list is rebuilt after the merge, so the four-image view matches
			// the new members.
			orgContact.setChildListWithPhoto(Utils.getContactIdsWithPhotoV3(this, orgContact.getId(), orgContact.getContactList()));
		}

		refreshList();
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_layout:
				finish();
				break;

			case R.id.add_btn:
			case R.id.empty_add_btn:
				// The limit of 15 is checked against the adapter's count. Reaching it shows a
				// toast and the add dialog does not open.
				if (adapter.getItemCount() >= 15) {
					ToastMsgUtils.showCustom(getBaseContext(), getString(R.string.cover_star_max_save_txt, 15));
				} else {
					showPopup("add_contact");
				}
			break;

			case R.id.call_directly_btn:
				// Turning the option off needs no permission. Turning it on needs CALL_PHONE: if
				// it is already granted, the setting is switched on at once and the icon updated
				// below.
				if (AppDataMgr.getInstance().isEnablleCallDirectly()) {
					AppDataMgr.getInstance().setEnablleCallDirectly(false);
				} else {
					// Without CALL_PHONE, the permission is requested and the method returns. The
					// toggle and icon change later in onAllowed, only for permissionState 1. Types 2
					// and 3 show the disallow message instead.
					if (!PermissionUtil.isGrantedCallPhone(getBaseContext())) {
						permissionHelper = new PermissionHelper(this);
						permissionHelper.setListener(new PermissionHelper.OnPermissionResult() {
							@Override
							public void onAllowed(int requestCode, int permissionState) {
								if (requestCode == 1108) {
									if (permissionState == PermissionHelper.STATE_ALLOW) {
										AppDataMgr.getInstance().setEnablleCallDirectly(true);
										updateCallDirectlyIcon();
									} else if (permissionState == PermissionHelper.STATE_DISALLOW || permissionState == PermissionHelper.STATE_DO_NOT_SHOW) {
										ToastMsgUtils.showCustom(getBaseContext(), R.string.permission_disallow_msg);
									}
								}
							}
						});
						// The result arrives through onRequestPermissionsResult, which hands it to
						// this helper. The helper then calls onAllowed with request code 1108.
						permissionHelper.requestPermissions(new String[] {Manifest.permission.CALL_PHONE}, 1108);
						return;
					}

					AppDataMgr.getInstance().setEnablleCallDirectly(true);
				}
				updateCallDirectlyIcon();
			break;

			// These two ids belong to rows in the add-contact dialog, not to this screen's layout.
			// popupDialog was set when that dialog was inflated.
			case R.id.contact_add_friend_layout:
				openContactList();
				popupDialog.dismiss();
				break;
			case R.id.contact_add_group_layout:
				openGroupAdd();
				popupDialog.dismiss();
				break;
		}
	}

	@Override
	public void onCompleteInflateCustomDialog(View view, DialogFragment dialogFragment) {
		super.onCompleteInflateCustomDialog(view, dialogFragment);
		popupDialog = dialogFragment;
		if ("add_contact".equals(dialogFragment.getTag())) {
			LinearLayout addFriendLayout = (LinearLayout) view.findViewById(R.id.contact_add_friend_layout);
			LinearLayout addContactGroupLayout = (LinearLayout) view.findViewById(R.id.contact_add_group_layout);
			addFriendLayout.setOnClickListener(this);
			addContactGroupLayout.setOnClickListener(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_manage);
		initValue();
		initView();
		initListener();
		// The views and listeners must exist before the load starts, because onPostExecute writes
		// to selectedCountTxt and listView.
		startLoadContactsTask();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A task cancelled here does not run onPostExecute, so setupList is never called on a
		// destroyed activity and the loading dialog is dismissed here.
		if (loadTask != null) {
			loadTask.cancel(true);
			if (loadTask.progressDialog != null) loadTask.progressDialog.dismiss();
		}
	}

	@Override
	public void onEtcButtonClick(int button_id, DialogFragment dialogFragment) {
		super.onEtcButtonClick(button_id, dialogFragment);
		if ("delete_contact".equals(dialogFragment.getTag())) {
			if (button_id == 1) {
				if (selectedContact != null) DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().deleteItem(selectedContact);
			}
			dialogFragment.dismiss();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Hands permission results to the helper created in onClick. The helper is null until a
		// permission request has been made.
		if (permissionHelper != null) permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void registerDBListener() {
		super.registerDBListener();
		DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().addListener(this);
		DBMgr.getInstance().getDBConnector().getOrgContactChildDBConnector().addListener(this);
	}

	/**
	 * Switches the right text button on or off and changes its text colour to match.
	 */
	public void setRightBtnEnable(boolean isEnable) {
		Logger.d(TAG, "setOkBtnVisible() isEnable: " + isEnable);
		rightBtnTxt.setEnabled(isEnable);
		rightBtnTxt.setTextColor(getResources().getColor(isEnable ? R.color.title_right_txt_color : R.color.txt_disable_color));
	}

	@Override
	protected void unregisterDBListener() {
		super.unregisterDBListener();
		DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().removeListener(this);
		DBMgr.getInstance().getDBConnector().getOrgContactChildDBConnector().removeListener(this);
	}

	@Override
	public void onChanged(BaseDBConnector.NotifyType type, BaseData data) {
		super.onChanged(type, data);

		if (data instanceof OrgContactData) {
			OrgContactData orgContactData = (OrgContactData) data;

			if (type == BaseDBConnector.NotifyType.Add) {
				// A copy is stored, so the list does not share the object that the database
				// connector passed in.
				orgContacts.add(OrgContactData.copy(orgContactData));
				Collections.sort(orgContacts);
			} else if (type == BaseDBConnector.NotifyType.Update) {
				// An update keeps the entry at its current index. It does not re-sort, so the
				// user's drag order stays as it is. An entry that is not found is ignored.
				int index = orgContacts.indexOf(orgContactData);
				if (index != -1) {
					orgContacts.remove(index);
					orgContacts.add(index, orgContactData);
				}
			} else if (type == BaseDBConnector.NotifyType.Delete) {
				int index = orgContacts.indexOf(orgContactData);
				if (index != -1) {
					orgContacts.remove(index);
				}
			}
			updateSelectedCount();
			refreshList();

		} else if (data instanceof OrgContactChildData) {
			OrgContactChildData orgContactChildData = (OrgContactChildData) data;

			if (type == BaseDBConnector.NotifyType.Delete) {
				// The member's group is found with the same id probe used in the batch onChanged.
				// If no group matches, nothing is changed and nothing is redrawn.
				int index = orgContacts.indexOf(new OrgContactData(orgContactChildData.getGroupId(), true));
				if (index == -1) return;

				OrgContactData orgContact = orgContacts.get(index);
				orgContact.getContactList().remove(orgContactChildData);
				orgContact.setChildListWithPhoto(Utils.getContactIdsWithPhotoV3(this, orgContact.getId(), orgContact.getContactList()));

				refreshList();
			}
		}
	}

	/**
	 * Binds OrgContactData rows for DragListView. The list passed in is kept both in items and,
	 * through setItemList, as the library's item list. Header and footer layouts are used only
	 * when their ids are positive.
	 */
	class ContactAdapter extends DragItemAdapter<OrgContactData, ContactAdapter.ContactViewHolder> implements View.OnClickListener {
		private Context context;
		private LayoutInflater layoutInflater;
		private ArrayList<OrgContactData> items;
		private int itemLayoutRes;
		private int headerLayoutRes = -1;
		private int footerLayoutRes = -1;
		private int dragHandleId;
		private boolean dragOnLongPress;

		public ContactAdapter(Context context, ArrayList<OrgContactData> items, int layoutId, int grabHandleId, boolean dragOnLongPress, int headerLayoutId, int footerLayoutId) {
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
			this.items = items;
			itemLayoutRes = layoutId;
			dragHandleId = grabHandleId;
			headerLayoutRes = headerLayoutId;
			footerLayoutRes = footerLayoutId;
			this.dragOnLongPress = dragOnLongPress;
			// Stable ids come from getUniqueItemId. For data rows this is the entry's id, and for
			// header and footer rows it is -1 or -2.
			setHasStableIds(true);
			setItemList(items);
		}

		private boolean hasFooter() {
			return footerLayoutRes > 0;
		}

		private boolean hasHeader() {
			return headerLayoutRes > 0;
		}

		@Override
		public int getItemCount() {
			return items == null ? 0 : items.size();
		}

		/**
		 * With a header, position 0 is the header and data index = position - 1. For example,
		 * position 3 maps to entry 2. With a footer, the last position is reserved for it.
		 */
		@Override
		public long getUniqueItemId(int position) {
			if (hasHeader() && position == 0) return -1;
			if (hasFooter() && position == getItemCount() - 1) return -2;
			return mItemList.get(hasHeader() ? position - 1 : position).getId();
		}

		@Override
		public int getItemViewType(int position) {
			if (hasHeader() && position == 0) return -1;
			if (hasFooter() && position == getItemCount() - 1) return -2;
			return 0;
		}

		@Override
		public void onClick(View view) {
			// Each delete button carries its row's data as its tag, set in onBindViewHolder.
			// Tapping it records that row as selectedContact and then asks for confirmation.
			if (view.getId() == R.id.delete_btn) {
				Logger.d(TAG, "delete_btn click~");

				OrgContactData orgContactData = (OrgContactData) view.getTag();
				selectedContact = orgContactData;
				showPopup("delete_contact");
			}
		}

		@Override
		public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			Logger.d(TAG, "onCreateViewHolder() viewType: " + viewType);
			View view;
			if (viewType == -1) {
				view = LayoutInflater.from(parent.getContext()).inflate(headerLayoutRes, parent, false);
			} else if (viewType == -2) {
				view = LayoutInflater.from(parent.getContext()).inflate(footerLayoutRes, parent, false);
			} else {
				view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);
			}
			// Header and footer rows have no drag handle of their own. Each is given a hidden
			// ImageView with the handle id, which the holder's superclass constructor receives as
			// dragHandleId.
			if (viewType == -1 || viewType == -2) {
				ImageView handleView = new ImageView(getBaseContext());
				handleView.setId(dragHandleId);
				((ViewGroup) view).addView(handleView);
				handleView.setVisibility(View.GONE);
			}
			return new ContactViewHolder(view, viewType);
		}

		@Override
		public void onBindViewHolder(final ContactViewHolder holder, int position) {
			super.onBindViewHolder(holder, position);
			Logger.d(TAG, "onBindViewHolder() " + position);

			// Header and footer rows are only coloured black and take no data. Data rows read
			// items by the raw position.
			holder.adapterPosition = position;
			if (holder.viewType == -1 || holder.viewType == -2) {
				holder.itemView.setBackgroundColor(Utils.getColor(ContactManageActivity.this.getBaseContext(), R.color.black));
				return;
			}
			OrgContactData orgContact = items.get(position);
			Logger.d(TAG, "Position: " + position + " ---->  name: " + orgContact.getName());
			holder.itemView.setBackgroundColor(Utils.getColor(context, R.color.transparent));

			// type records which image the row shows: 0 for a contact profile, 1 for an empty
			// group, 2 for a group with members. It is stored on titleTxt's tag so that
			// ContactDragItem can copy the same image.
			int type = 0;
			holder.deleteBtn.setVisibility(View.VISIBLE);
			holder.changeOrderBtn.setVisibility(View.VISIBLE);
			holder.deleteBtn.setTag(orgContact);
			holder.deleteBtn.setOnClickListener(this);

			if (orgContact.isGroup()) {
				holder.profileCircleView.setVisibility(View.GONE);
				if (orgContact.getContactList() == null || orgContact.getContactList().isEmpty()) {
					holder.groupEmptyImg.setVisibility(View.VISIBLE);
					holder.fourImageView.setVisibility(View.GONE);
					holder.groupEmptyImg.setBackgroundResource(R.drawable.minihome_radius_white_bg_black_theme);
					holder.groupEmptyImg.setImageResource(R.drawable.minihome_thu_no_contacts_3);
					type = 1;
				} else {
					holder.groupEmptyImg.setVisibility(View.GONE);
					holder.fourImageView.setVisibility(View.VISIBLE);
					holder.fourImageView.updateTitleImgsV3(orgContact.getChildListWithPhoto(), orgContact.getContactList());
					type = 2;
				}
				// The member count is padded to two digits before it goes into the count string.
				// For example, 3 members become "03".
				holder.descriptionTxt.setText(getString(R.string.count_person, String.format("%02d", orgContact.getContactList().size())));
				holder.descriptionTxt.setVisibility(View.VISIBLE);
			} else {
				holder.profileCircleView.setVisibility(View.VISIBLE);
				holder.groupEmptyImg.setVisibility(View.GONE);
				holder.fourImageView.setVisibility(View.GONE);
				holder.descriptionTxt.setVisibility(View.GONE);

				// A single contact's profile image is looked up by its contacts provider URI,
				// built from the contact id.
				Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, orgContact.getContactId());
				holder.profileCircleView.updateProfile(contactUri.toString(), orgContact.getName(), orgContact.getRandomColor(), orgContact.getSignatureValue());
			}
			holder.titleTxt.setText(orgContact.getName());
			holder.titleTxt.setTag(type);
		}

		/**
		 * Holds the row's subviews, which are looked up once here. viewType is kept so that
		 * onBindViewHolder can tell header and footer rows from data rows.
		 */
		class ContactViewHolder extends DragItemAdapter.ViewHolder {
			FourImageView fourImageView;
			CircleOrRandomColorView profileCircleView;
			ImageView groupEmptyImg;
			TextView titleTxt;
			TextView descriptionTxt;
			ImageButton deleteBtn;
			ImageButton changeOrderBtn;
			int adapterPosition = -1;
			int viewType;

			ContactViewHolder(View view, int viewType) {
				super(view, dragHandleId, dragOnLongPress);
				this.viewType = viewType;
				fourImageView = (FourImageView) view.findViewById(R.id.four_img_view);
				profileCircleView = (CircleOrRandomColorView) view.findViewById(R.id.profile_circle_view);
				groupEmptyImg = (ImageView) view.findViewById(R.id.group_empty_img);
				titleTxt = (TextView) view.findViewById(R.id.title_txt);
				descriptionTxt = (TextView) view.findViewById(R.id.description_txt);
				deleteBtn = (ImageButton) view.findViewById(R.id.delete_btn);
				changeOrderBtn = (ImageButton) view.findViewById(R.id.change_order_btn);
			}

			@Override
			public void onItemClicked(View view) {
				Logger.d(TAG, "Item clicked");
				// getAdapterPosition() is the holder's current position, which follows item moves.
				// An out-of-range index is caught and logged.
				if (clickLocked) return;

				try {
					OrgContactData orgContactData = items.get(getAdapterPosition());

					// A group opens its detail screen under request code 1052. A single contact
					// opens the contact popup under request code 1013.
					if (orgContactData.isGroup()) {
						openGroupDetail(orgContactData);
					} else {
						openQuickHubContact(orgContactData);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public boolean onItemLongClicked(View view) {
				Logger.d(TAG, "Item long clicked");
				// Returning true consumes the long press, so it starts no other action.
				return true;
			}
		}
	}

	/**
	 * Builds the floating view shown while a row is dragged. It hides every image view, then shows
	 * one image taken from the pressed row, and copies that row's name and count text.
	 */
	private static class ContactDragItem extends DragItem {
		ContactDragItem(Context context, int layoutId) {
			super(context, layoutId);
		}

		@Override
		public void onBindDragView(View clickedView, View dragView) {
			FourImageView fourImageView = (FourImageView) dragView.findViewById(R.id.four_img_view);
			CircleOrRandomColorView profileCircleView = (CircleOrRandomColorView) dragView.findViewById(R.id.profile_circle_view);
			ImageView groupEmptyImg = (ImageView) dragView.findViewById(R.id.group_empty_img);
			TextView titleTxt = (TextView) dragView.findViewById(R.id.title_txt);
			TextView descriptionTxt = (TextView) dragView.findViewById(R.id.description_txt);
			ImageButton deleteBtn = (ImageButton) dragView.findViewById(R.id.delete_btn);
			ImageButton changeOrderBtn = (ImageButton) dragView.findViewById(R.id.change_order_btn);
			profileCircleView.setVisibility(View.GONE);
			fourImageView.setVisibility(View.GONE);
			groupEmptyImg.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.GONE);
			changeOrderBtn.setVisibility(View.VISIBLE);

			int type = 0;
			Bitmap bitmap = null;
			FourImageView clickedFourImageView = (FourImageView) clickedView.findViewById(R.id.four_img_view);
			CircleOrRandomColorView clickedProfileCircleView = (CircleOrRandomColorView) clickedView.findViewById(R.id.profile_circle_view);
			ImageView clickedGroupEmptyImg = (ImageView) clickedView.findViewById(R.id.group_empty_img);
			TextView clickedTitleTxt = (TextView) clickedView.findViewById(R.id.title_txt);
			// 0: contact profile, 1: empty group, 2: group with members
			type = (int) clickedTitleTxt.getTag();

			// For a profile or a member group, the pressed row's image view is rendered to a
			// drawing-cache bitmap. An empty group reuses the drawable of the row's placeholder
			// image.
			if (type == 0) {
				clickedProfileCircleView.setDrawingCacheEnabled(true);
				clickedProfileCircleView.buildDrawingCache();
				bitmap = clickedProfileCircleView.getDrawingCache();
			} else if (type == 1) {
				groupEmptyImg.setImageDrawable(clickedGroupEmptyImg.getDrawable());
				groupEmptyImg.setBackgroundResource(R.drawable.minihome_radius_white_bg_black_theme);
				groupEmptyImg.setVisibility(View.VISIBLE);
			} else if (type == 2) {
				clickedFourImageView.setDrawingCacheEnabled(true);
				clickedFourImageView.buildDrawingCache();
				bitmap = clickedFourImageView.getDrawingCache();
			}

			// Either captured bitmap is shown in groupEmptyImg with a transparent background, so
			// that one image view can stand in for both kinds of image.
			if (bitmap != null) {
				groupEmptyImg.setVisibility(View.VISIBLE);
				groupEmptyImg.setBackgroundColor(Utils.getColor(groupEmptyImg.getContext(), android.R.color.transparent));
				groupEmptyImg.setImageBitmap(bitmap);
			}

			TextView clickedName = (TextView) clickedView.findViewById(R.id.title_txt);
			TextView clickedCount = (TextView) clickedView.findViewById(R.id.description_txt);

			CharSequence txt1 = clickedName.getText();
			CharSequence txt2 = clickedCount.getText();

			titleTxt.setText(txt1);
			descriptionTxt.setText(txt2);
		}
	}
}
