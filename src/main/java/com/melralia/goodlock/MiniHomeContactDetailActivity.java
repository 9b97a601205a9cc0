/*
 * Shows the contacts of one contact group or organization group as a swipeable grid, nine per
 * page, and keeps that grid in step with database change callbacks. initValue reads the group from
 * the launching intent and takes its member list; that same list object is handed to the pager
 * adapter and every page's grid adapter, so onChanged edits it in place and then calls
 * notifyDataSetChanged. Tapping a contact opens a detail dialog (request 1013), the delete button
 * asks for confirmation (1048), and onResume may open a permission explanation screen (1055);
 * onActivityResult tells these apart by request code.
 */
package com.melralia.goodlock;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.ContactData;
import com.melralia.goodlock.data.ContactGroupData;
import com.melralia.goodlock.data.OrgContactChildData;
import com.melralia.goodlock.data.OrgContactData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.dialog.QuickHubContactDialogActivityV2;
import com.melralia.goodlock.util.AppPermission;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.CircleOrRandomColorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MiniHomeContactDetailActivity extends MiniHomeDetailActivity implements View.OnClickListener {

	private final static String TAG = "MiniHomeContactDetailActivity";

	/**
	 * Either a ContactGroupData or an OrgContactData; other types leave contactList null.
	 */
	private BaseData groupData;
	/**
	 * The group's own member list, shared by reference with the adapters, so changes here show
	 * once they are notified.
	 */
	private ArrayList contactList;
	/**
	 * Set when a delete button is tapped and read when the 1048 confirmation returns.
	 */
	private BaseData pendingDeleteData;

	/**
	 * Set after an edited contact comes back from the dialog, so finish() returns the group with
	 * result 1001.
	 */
	private boolean dataChanged = false;
	
	/**
	 * Set after the permission screen returns, so onResume opens it at most once per activity
	 * instance.
	 */
	private boolean permissionRequested =false;

	private <T extends BaseData> void openContactDialog(T data) {

		Intent i = new Intent(this, QuickHubContactDialogActivityV2.class);
		// CLEAR_TOP with SINGLE_TOP reuses a dialog activity already on the stack instead of
		// stacking a second one.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("contact_data", data);
		startActivityForResult(i, 1013);

		// Zero animation resources make the dialog appear with no transition.
		overridePendingTransition(0, 0);
	}

	@SuppressWarnings("unchecked")
	private void removeContact(BaseData removeData) {

		// Removal is by equality, so the object from the callback only has to equal a list entry,
		// not be the same instance.
		int index = contactList.indexOf(removeData);
		contactList.remove(index);

		// The group's list is the one just shortened, so the photo id lists are rebuilt from the
		// remaining members.
		if (groupData instanceof ContactGroupData) {
			((ContactGroupData) groupData).setContactIdsWithPhoto(Utils.getContactIdsWithPhoto(this, ((ContactGroupData) groupData).getContactDataList()));
		} else if (groupData instanceof OrgContactData) {
			((OrgContactData) groupData).setChildListWithPhoto(Utils.getContactIdsWithPhotoV3(this, groupData.getId(), ((OrgContactData) groupData).getContactList()));
		}

		mPagerAdapter.notifyDataSetChanged();
		mViewPagerNavigation.update();

		updateEmptyLayout();
		if (contactList.isEmpty()) {
			// Leaves delete mode once the last contact is gone.
			setDeleteMode(false);
		}
		updateTitleTxt();
	}

	private void openContactList() {
		Intent i = new Intent(MiniHomeContactDetailActivity.this, ContactListLoadActivity.class);
		i.putExtra("group_data", groupData);
		startActivity(i);
	}
	
	private void openPermissionGrantInfo() {
		Intent intent = new Intent(this, PermissionGrantInfoActivity.class);
		startActivityForResult(intent, 1055);
	}

	@Override
	protected boolean deleteGroupData() {
		// An org group reports the connector's result; a contact group is always reported as
		// deleted; any other type gives false.
		if (groupData instanceof OrgContactData) {
			return DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().deleteItem((OrgContactData) groupData);
		} else if (groupData instanceof ContactGroupData) {
			DBMgr.getInstance().deleteContactGroupData((ContactGroupData) groupData);
			return true;
		}
		return false;
	}

	@Override
	public void finish() {

		if (dataChanged) {
			Intent i = new Intent();
			i.putExtra("group_data", groupData);
			setResult(1001, i);
		}

		super.finish();
	}

	@Override
	protected DetailPagerAdapter getAdapter() {
		return new ContactPagerAdapter(getBaseContext(), contactList);
	}

	@Override
	protected int getEmptyDescriptionTxt() {
		return R.string.minihome_detail_empty_contact2_txt;
	}

	@Override
	protected int getEmptyTitleTxt() {
		return R.string.minihome_detail_empty_contact1_txt;
	}

	@Override
	protected BaseData getGroupData() {
		return groupData;
	}

	@Override
	protected Constants.GroupType getGroupType() {
		return Constants.GroupType.Contact;
	}

	@Override
	protected int getItemCount() {

		// A null list, left by initValue for an unknown group type, counts as zero items.
		if (contactList == null || contactList.isEmpty()) {
			return 0;
		}

		return contactList.size();
	}

	@Override
	protected String getTitleTxt() {

		if (groupData instanceof ContactGroupData) {
			return ((ContactGroupData) groupData).getName();
		} else if (groupData instanceof OrgContactData) {
			return ((OrgContactData) groupData).getName();
		}

		return "";
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initValue() throws Exception {

		// A missing extra is turned into an exception instead of failing later on a null group.
		groupData = getIntent().getParcelableExtra("selected_base_data");

		if (groupData == null) {
			throw new Exception("Selected data is null.");
		}

		if (groupData instanceof ContactGroupData) {
			contactList = ((ContactGroupData) groupData).getContactDataList();
		} else if (groupData instanceof OrgContactData) {
			contactList = ((OrgContactData) groupData).getContactList();
		} else {
			// Other group types leave contactList null.
			return;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1048) {
			if (resultCode == Activity.RESULT_OK) {
				// This branch only deletes from the database; the shown list changes later, when
				// an onChanged callback reports the delete.
				if (pendingDeleteData instanceof ContactData) {
					DBMgr.getInstance().deleteContactData((ContactData) pendingDeleteData);
				} else if (pendingDeleteData instanceof OrgContactChildData) {
					DBMgr.getInstance().getDBConnector().getOrgContactChildDBConnector().deleteItem((OrgContactChildData) pendingDeleteData);
				}
			}
		} else if (requestCode == 1013) {
			if (resultCode == 1001) {

				// The dialog returns the edited contact; when it is neither known type, contactId
				// stays -1.
				BaseData bd = (BaseData) data.getParcelableExtra("contact_data");

				long contactId = -1;

				if (bd instanceof ContactData) {
					contactId = ((ContactData) bd).getContactId();
				} else if (bd instanceof OrgContactChildData) {
					contactId = ((OrgContactChildData) bd).getContactId();
				}
				Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
				// Drops the cached photo for that contact's URI so the refreshed grid loads it
				// anew.
				Utils.deleteCache(contactUri.toString());
				mPagerAdapter.notifyDataSetChanged();
				dataChanged = true;
			}
		} else if ( requestCode == 1055 ) {
			// Set whatever the result, so declining does not reopen the screen on every resume.
			permissionRequested = true;
			if ( resultCode == Activity.RESULT_OK ) {
				Utils.startInstalledAppDetailsActivity(this);
			} 
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType type, long id, ArrayList<T> list) {
		Logger.d(TAG, "onChanged() type: " + type);

		super.onChanged(type, id, list);

		try {
			if (type == BaseDBConnector.NotifyType.Add) {

				// Added entries are appended and then sorted, so new contacts land in sorted
				// position and page boundaries shift accordingly.
				contactList.addAll(list);

				Collections.sort(contactList);

				// The sorted list is stored back in the group and the photo id lists are
				// recomputed, so the group returned by finish() matches the screen.
				if (groupData instanceof ContactGroupData) {
					((ContactGroupData) groupData).setContactDataList(contactList);
					((ContactGroupData) groupData).setContactIdsWithPhoto(Utils.getContactIdsWithPhoto(getBaseContext(), contactList));
				} else if (groupData instanceof OrgContactData) {
					((OrgContactData) groupData).setContactList(contactList);
					((OrgContactData) groupData).setChildListWithPhoto(Utils.getContactIdsWithPhotoV3(getBaseContext(), groupData.getId(), contactList));
				}

				mPagerAdapter.notifyDataSetChanged();
				mViewPagerNavigation.update();
				updateEmptyLayout();
				// Only shows the buttons here; it never hides them.
				if (contactList.size() > 0) {
					showDeleteAndAddBtn(true);
				}

				updateTitleTxt();
			} else if (type == BaseDBConnector.NotifyType.Delete) {

				// removeAll drops every entry equal to any deleted item.
				contactList.removeAll(list);

				Collections.sort(contactList);

				if (groupData instanceof ContactGroupData) {
					((ContactGroupData) groupData).setContactDataList(contactList);
					((ContactGroupData) groupData).setContactIdsWithPhoto(Utils.getContactIdsWithPhoto(getBaseContext(), contactList));
				} else if (groupData instanceof OrgContactData) {
					((OrgContactData) groupData).setContactList(contactList);
					((OrgContactData) groupData).setChildListWithPhoto(Utils.getContactIdsWithPhotoV3(getBaseContext(), groupData.getId(), contactList));
				}

				mPagerAdapter.notifyDataSetChanged();
				mViewPagerNavigation.update();
				updateEmptyLayout();

				// Leaves delete mode when the deletion emptied the group.
				if (contactList.isEmpty()) {
					setDeleteMode(false);
				}

				updateTitleTxt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType type, long id, ArrayList<T> addedList, ArrayList<T> removedList) {
		super.onChanged(type, id, addedList, removedList);
		if (type == BaseDBConnector.NotifyType.AddAndDelete) {

			// Additions are applied before removals, so an item in both lists ends up removed.
			contactList.addAll(addedList);
			contactList.removeAll(removedList);

			Collections.sort(contactList);

			if (groupData instanceof ContactGroupData) {
				((ContactGroupData) groupData).setContactDataList(contactList);
				((ContactGroupData) groupData).setContactIdsWithPhoto(Utils.getContactIdsWithPhoto(getBaseContext(), contactList));
			} else if (groupData instanceof OrgContactData) {
				((OrgContactData) groupData).setContactList(contactList);
				((OrgContactData) groupData).setChildListWithPhoto(Utils.getContactIdsWithPhotoV3(getBaseContext(), groupData.getId(), contactList));
			}

			mPagerAdapter.notifyDataSetChanged();
			mViewPagerNavigation.update();
			updateEmptyLayout();
			// Unlike the plain Add case, this both shows and hides the buttons to match whether
			// any contacts remain.
			showDeleteAndAddBtn((contactList.size() > 0));
			updateTitleTxt();
		}
	}

	@Override
	public void onChanged(BaseDBConnector.NotifyType type, BaseData mainData) {

		Logger.d(TAG, "onChanged() type: " + type);

		try {
			if (mainData instanceof ContactGroupData) {
				if (type == BaseDBConnector.NotifyType.Update) {
					// Only groupData is replaced; contactList keeps its current reference.
					groupData = (ContactGroupData) mainData;
				} else {
					return;
				}
			} else if (mainData instanceof OrgContactData) {
				if (type == BaseDBConnector.NotifyType.Update) {
					groupData = (OrgContactData) mainData;
				} else {
					return;
				}
			} else if (mainData instanceof ContactData) {
				if (type == BaseDBConnector.NotifyType.Delete) {
					((ContactData) mainData).setType(ContactData.Type.AppDB);
					removeContact(mainData);
					return;
				} else {
					return;
				}
			} else if (mainData instanceof OrgContactChildData) {
				if (type == BaseDBConnector.NotifyType.Delete) {
					removeContact((OrgContactChildData) mainData);
					return;
				} else {
					return;
				}
			} else {
				return;
			}

			// Reached only after a group Update; every other case has already returned.
			updateTitleTxt();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Both the empty-state layout and the add button open the contact picker for this
			// group.
			case R.id.empty_layout:
			case R.id.add_img_btn:
				openContactList();
				break;
			default:
				super.onClick(v);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runtime permissions exist only from Marshmallow on, so older versions skip the check.
		if ( OSVersion.isAfterMarshMallow() ) {
			AppPermission.getInstance().loadPermission(this);
			if ( !permissionRequested ) {
				// Opens the explanation screen only when contact read access is missing and it has
				// not been shown yet.
				if (!AppPermission.getInstance().isGrantPermission("android:read_contacts")) {
					openPermissionGrantInfo();
				}	
			}
		}
	}

	@Override
	protected void registerDBListener() {
		super.registerDBListener();
		// Listens to individual contacts, contact groups, org groups and org members;
		// unregisterDBListener removes the same four.
		DBMgr.getInstance().registerContactDBListener(this);
		DBMgr.getInstance().registerContactGroupDBListener(this);
		DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().addListener(this);
		DBMgr.getInstance().getDBConnector().getOrgContactChildDBConnector().addListener(this);
	}

	@Override
	protected void unregisterDBListener() {
		super.unregisterDBListener();
		DBMgr.getInstance().unregisterContactDBListener(this);
		DBMgr.getInstance().unregisterContactGroupDBListener(this);
		DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().removeListener(this);
		DBMgr.getInstance().getDBConnector().getOrgContactChildDBConnector().removeListener(this);
	}

	/**
	 * Splits the shared list into pages of nine contacts, each page holding a grid adapter over
	 * the whole list.
	 */
	class ContactPagerAdapter<T extends BaseData> extends DetailPagerAdapter {

		/**
		 * -1 means nothing is selected; initSelecteInfo restores this state.
		 */
		private int selectedPageIndex = -1;
		private int selectedEmoticonIndex = -1;

		private Context context;
		private LayoutInflater inflater;
		private ArrayList<T> items;

		public ContactPagerAdapter(Context ctx, ArrayList<T> items) {
			super();

			this.context = ctx;
			this.inflater = LayoutInflater.from(ctx);
			this.items = items;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			try {
				int emoticonsSize = items.size();
				// Rounds up to whole pages: 20 contacts give 20 / 9 = 2 with remainder 2, so 3
				// pages.
				int itemPageCount = emoticonsSize / 9;

				if (emoticonsSize % 9 != 0) {
					itemPageCount++;
				}

				return itemPageCount;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return 0;
		}

		@Override
		public int getItemPosition(Object object) {
			View view = (View) object;
			// instantiateItem stores the page index as the view id.
			int pageIndex = view.getId();

			Logger.d(TAG, "getItemPosition() data size: " + items.size() + " , pageIndex: " + pageIndex);

			// A page whose first slot is past the end has no contacts left, e.g. page 2 with 18
			// items (18 <= 18), so it is dropped from the pager.
			if (items.size() <= pageIndex * 9) {
				return POSITION_NONE;
			}

			GridView gv = (GridView) view.findViewById(R.id.grid_view);
			ContactGridAdapter ga = (ContactGridAdapter) gv.getAdapter();

			// Pages that still have contacts are refreshed in place instead of being recreated.
			ga.notifyDataSetChanged();

			return super.getItemPosition(object);
		}

		public int getSelectPageEmoticonIndex() {
			return selectedEmoticonIndex;
		}

		public int getSelectPageIndex() {
			return selectedPageIndex;
		}

		public int getSelectePageId() {
			// Page ids are offset by 1000, so page 0 is 1000.
			return 1000 + selectedPageIndex;
		}

		public void initSelecteInfo() {
			selectedPageIndex = -1;
			selectedEmoticonIndex = -1;
		}

		@Override
		public Object instantiateItem(View container, final int pageIndex) {

			Logger.d(TAG, "instantiateItem() mSelectedPageIndex: " + selectedPageIndex + " , mSelectedEmoticonIndex: " + selectedEmoticonIndex);

			View pageView = inflater.inflate(R.layout.contact_pager_item, null);
			pageView.setId(pageIndex);
			final GridView gridView = (GridView) pageView.findViewById(R.id.grid_view);
			gridView.setFocusable(false);
			gridView.setTag(pageIndex);
			// The grid gets the full list plus its page index and maps its positions to list
			// indexes itself.
			gridView.setAdapter(new ContactGridAdapter(context, pageIndex, items));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					int tagId = (Integer) parent.getTag();

					Logger.d(TAG, "GridView tag: " + tagId);

					// Grid positions are relative to the page, 9 contacts per page
					int index = (pageIndex * 9) + position;

					BaseData bd = items.get(index);
					openContactDialog(bd);
				}
			});
			// Tapping the page outside the grid closes the activity.
			pageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Logger.d(TAG, "Pager click~");
					finish();
				}
			});

			((ViewPager) container).addView(pageView, 0);
			return pageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			// Nothing is restored; the method only logs.
			Logger.d(TAG, "kht restoreState");
		}

		@Override
		public Parcelable saveState() {
			// Falls back to an empty bundle when the parent saves nothing.
			Bundle bundle = (Bundle) super.saveState();
			if (bundle == null) {
				bundle = new Bundle();
			}

			Logger.d(TAG, "kht restoreState");

			return bundle;
		}

		public void setSelectIndex(int pageIndex, int emoticonIndex) {
			this.selectedPageIndex = pageIndex;
			this.selectedEmoticonIndex = emoticonIndex;
		}

		@Override
		public void startUpdate(View container) {
		}

		class ContactGridAdapter extends ArrayAdapter implements View.OnClickListener {

			private LayoutInflater inflater;
			private int pageIndex;
			private DisplayImageOptions displayOptions = null;
			private ArrayList<T> items;

			public ContactGridAdapter(Context context, int pageIndex, List<T> objects) {
				super(context, R.layout.minihome_detail_contact_grid_item, objects);

				inflater = LayoutInflater.from(context);
				this.pageIndex = pageIndex;
				// Keeps the same list passed to ArrayAdapter, so getCount and getItem see one
				// list.
				this.items = (ArrayList<T>) objects;
				// The same no-photo drawable is shown while loading, for an empty URI and on
				// failure.
				this.displayOptions = new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.minihome_contacts_nophoto_3)
						.showImageForEmptyUri(R.drawable.minihome_contacts_nophoto_3).showImageOnFail(R.drawable.minihome_contacts_nophoto_3)
						.build();
			}

			@Override
			public int getCount() {

				if (items == null || items.size() <= 0) {
					return 0;
				}

				// Full pages hold 9; the last holds the rest: with 20 items page 0 gives 9 and
				// page 2 gives 20 - 18 = 2.
				if (items.size() > (pageIndex + 1) * 9) {
					return 9;
				}

				return (items.size() - (pageIndex * 9));
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				ContactViewHolder holder;

				// Inflates and caches child views only for new cells; recycled cells reuse the
				// holder from the tag.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.minihome_detail_contact_grid_item, null);

					holder = new ContactViewHolder();

					holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.content_item_layout);
					holder.profileView = (CircleOrRandomColorView) convertView.findViewById(R.id.profile_circle_view);
					holder.nameView = (TextView) convertView.findViewById(R.id.item_txt);
					holder.deleteButton = (ImageButton) convertView.findViewById(R.id.delete_img_btn);

					convertView.setTag(holder);
				} else {
					holder = (ContactViewHolder) convertView.getTag();
				}

				// ArrayAdapter indexes the full list, so the page offset is added to the grid
				// position.
				Object object = getItem((pageIndex * 9) + position);

				long contactId = -1;
				String name = null;
				String randomColor = null;

				// An object of neither type leaves contactId at -1 and name and color null.
				if (object instanceof ContactData) {
					ContactData cd = (ContactData)object;
					contactId = cd.getContactId();
					name = cd.getName();
					randomColor = cd.getRandomColor();
				} else if (object instanceof OrgContactChildData) {
					OrgContactChildData child = (OrgContactChildData) object;
					contactId = child.getContactId();
					name = child.getName();
					randomColor = child.getRandomColor();
				}

				Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
				holder.profileView.updateProfile(contactUri.toString(), name, randomColor );

				holder.nameView.setText(Utils.getString(name));

				holder.deleteButton.setFocusable(false);
				// The button carries its contact, so the shared click handler knows which one to
				// delete.
				holder.deleteButton.setTag(object);
				holder.deleteButton.setOnClickListener(this);
				// Rebinding each cell makes the delete button follow the adapter's current delete
				// mode.
				holder.deleteButton.setVisibility(ContactPagerAdapter.this.deleteMode ? View.VISIBLE : View.GONE);

				return convertView;
			}

			@Override
			public void onClick(View v) {

				switch (v.getId()) {
					case R.id.delete_img_btn:

						Logger.d(TAG, "Delete img btn click~");

						BaseData bd = (BaseData) v.getTag();
						// The contact is kept until the confirmation returns; onActivityResult
						// performs the delete only on RESULT_OK.
						pendingDeleteData = bd;
						startDeleteDialogActivity(1048, R.string.music_play_delete_dialog_txt);
						break;
				}

			}
		}
	}

	/**
	 * Holds one grid cell's child views so recycled cells skip repeated findViewById calls.
	 */
	private static class ContactViewHolder {
		LinearLayout contentLayout;
		CircleOrRandomColorView profileView;
		TextView nameView;
		ImageButton deleteButton;
	}
}
