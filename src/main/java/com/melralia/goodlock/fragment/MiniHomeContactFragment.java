/*
 * Shows favorite contacts and contact groups in a grid, with an add tile that opens the contact
 * manager. A LoadContactsTask reads the favorite rows from the app database on a background thread
 * and matches them against the system contacts provider. It deletes stored rows whose contact the
 * provider no longer returns, and hands the result to the UI thread, which installs it in the
 * shared contacts list and rebuilds the adapter. After that, database change notifications and
 * activity results edit that same list in place and redraw the grid. Item taps open a group detail
 * screen, a quick contact dialog or the contact manager, and their results trigger full or
 * single-contact reloads.
 */
package com.melralia.goodlock.fragment;

import android.app.Activity;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.melralia.goodlock.ContactGroupDetailActivity;
import com.melralia.goodlock.ContactManageActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.ContactGroupData;
import com.melralia.goodlock.data.OrgContactChildData;
import com.melralia.goodlock.data.OrgContactData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.dialog.QuickHubContactDialogActivity;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.CircleOrRandomColorView;
import com.melralia.goodlock.view.FourImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Handles grid taps itself; the database listeners it registers deliver changes to the two
 * onChanged overloads.
 */
public class MiniHomeContactFragment extends BaseMiniHomeFragment implements AdapterView.OnItemClickListener {

	private final static String LOG_TAG = "MiniHomeContactFragment";

	/**
	 * Set to the tapped entry just before a group detail screen or the quick dialog is opened.
	 */
	private OrgContactData selectedContact;

	private View rootView;
	private GridView gridView;
	private LinearLayout emptyLayout;
	private ImageButton addButton;
	private ContactGridAdapter gridAdapter;

	/**
	 * Same list instance the adapter reads, so it is edited in place and the grid redrawn with
	 * notifyDataSetChanged; when it holds entries, loads and add notifications append one
	 * NewAddType tile.
	 */
	private ArrayList<OrgContactData> contacts = new ArrayList(); // 그룹을 포함한 favorite 연락처들

	private void initViews() {
		gridView = (GridView)rootView.findViewById(R.id.favorite_contact_grid);
		emptyLayout = (LinearLayout)rootView.findViewById(R.id.favorite_contact_empty_layout);
		addButton = (ImageButton)emptyLayout.findViewById(R.id.empty_add_btn);
		// setEmptyView lets the grid switch to emptyLayout by itself when the adapter is empty;
		// updateEmptyView also sets both visibilities directly.
		gridView.setEmptyView(emptyLayout);

		TextView empyureTxt1 = (TextView)emptyLayout.findViewById(R.id.empty_txt1);
		empyureTxt1.setText(getString(R.string.minihome_empty_contact_txt1));

		TextView empyureTxt2 = (TextView)emptyLayout.findViewById(R.id.empty_txt2);
		empyureTxt2.setText(getString(R.string.minihome_empty_contact_txt2));

		addButton.setBackgroundResource(R.drawable.icon_add_2);
	}

	private void setListeners() {
		gridView.setOnItemClickListener(this);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openContactManager();
			}
		});
	}

	private void setupAdapter() {
		// The adapter wraps the contacts list itself, so later in-place edits show after
		// notifyDataSetChanged; each call replaces the previous adapter.
		gridAdapter = new ContactGridAdapter(rootView.getContext(), R.layout.quickhub_grid_item, contacts);
		gridView.setAdapter(gridAdapter);
	}

	private void updateEmptyView() {
		// A null or empty list hides the grid and shows the add prompt; any entry, even the add
		// tile alone, shows the grid.
		if (this.contacts == null || this.contacts.size() == 0) {
			gridView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			gridView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
	}

	private void openContactManager() {
		Intent intent = new Intent(getActivity(), ContactManageActivity.class);
		// Started from the host activity, so its result for code 1001 reaches this fragment's
		// onActivityResult only when that activity passes it on.
		getActivity().startActivityForResult(intent, 1001);
	}

	/**
	 * contactId -1 asks for a full reload that rebuilds the list; a positive id refreshes only
	 * that contact's existing entry.
	 */
	private void loadContacts(long contactId) {
		if(OSVersion.isAfterHoneyComb()) {
			LoadContactsTask task = new LoadContactsTask(contactId);
			// From HoneyComb on, plain execute runs tasks one at a time on a serial executor, so
			// the thread pool is named to let this load run alongside other tasks.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			LoadContactsTask task = new LoadContactsTask(contactId);
			task.execute();
		}
	}

	private void openGroupDetail(BaseData data) {
		// -1 stays only when data is neither group type, and then no screen is opened.
		long groupId = -1;
		String groupName = null;

		if (data instanceof ContactGroupData) {
			ContactGroupData groupData = (ContactGroupData) data;
			groupId = groupData.getId();
			groupName = groupData.getName();

		} else if (data instanceof OrgContactData) {
			OrgContactData orgData = (OrgContactData) data;
			groupId = orgData.getId();
			groupName = orgData.getName();
		}

		if (groupId == -1) {
			return;
		}

		Intent intent = new Intent(getActivity(), ContactGroupDetailActivity.class);
		intent.putExtra("title_txt", groupName);
		// The id goes as a long under group_id and the name under title_txt; the screen's result
		// comes back as request 1052.
		intent.putExtra("group_id", (long) groupId);
		getActivity().startActivityForResult(intent, 1052);
	}

	private void openQuickHubDialog(OrgContactData data) {
		Intent intent = new Intent(getActivity(), QuickHubContactDialogActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an open dialog instead of stacking a second one, and
		// NO_ANIMATION together with overridePendingTransition(0, 0) removes the opening
		// transition.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("contact_data", data);
		getActivity().startActivityForResult(intent, 1013);
		getActivity().overridePendingTransition(0, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Logger.d(LOG_TAG, "requestCode: " + requestCode + " , resultCode: " + resultCode);

		// Results for 1001, 1052 and 1053 trigger a full reload, while 1013 reloads only the
		// contact the dialog hands back.
		switch (requestCode) {
			case 1001 : {
				if (resultCode != Activity.RESULT_OK) {
					return;
				}

				this.loadContacts(-1);
				return;
			}

			case 1000: {
				if (resultCode != Activity.RESULT_OK) {
					return;
				}

				this.onContactSaved();
				return;
			}

			case 1013: {
				// The dialog reports a change with result code 1001 rather than RESULT_OK and
				// returns the contact in contact_data; only that contact's entry is refreshed.
				if(resultCode == 1001)
				{
					BaseData data1 = data.getParcelableExtra("contact_data");
					if(data1 != null && data1 instanceof OrgContactData)
					{
						OrgContactData contact = (OrgContactData)data1;
						this.loadContacts(contact.getContactId());
					}
				}
				return;
			}

			case 1052:
			case 1053: {
				// These screens also report a change with result code 1001.
				if (resultCode != 1001) {
					return;
				}

				this.loadContacts(-1);
				return;
			}

			case 1038: {
				if (resultCode != Activity.RESULT_OK) {
					return;

				}
				this.initLoadFavoriteContact();
				return;
			}
		}
	}

	public void initLoadFavoriteContact()
	{

	}

	private void onContactSaved() {
	}

	@Override
	public <T extends BaseData> void onChanged(final BaseDBConnector.NotifyType type, long parentId, final ArrayList<T> changedList, ArrayList<T> removedList) {
		super.onChanged(type, parentId, changedList, removedList);

		// parentId -1 means top-level entries changed; any other value names the group whose
		// member list changed.
		if (parentId == -1) {
			Iterator<T> it = changedList.iterator();
			// Only the first changed item is checked; if it is not an OrgContactData the
			// notification is ignored. An empty changedList passes this check.
			if(it.hasNext() && it.next() instanceof OrgContactData == false)
			{
				return;
			}

			int prevContactSize = contacts.size();

			// The list is sorted before the add tile is appended, so a tile added here ends up
			// last.
			this.contacts.addAll((ArrayList) changedList);
			this.contacts.removeAll(removedList);
			Collections.sort(contacts);

			int newContactSize = contacts.size();

			// Example: an empty list receives two entries, so 0 becomes 2 and the add tile makes
			// 3. If removals leave exactly one entry, it is treated as the add tile alone and the
			// list is emptied.
			if(prevContactSize == 0 && newContactSize > 0)
			{
				OrgContactData orgContactData = new OrgContactData(Constants.ItemType.NewAddType);
				contacts.add(orgContactData);
			}
			else if(prevContactSize > 0 && newContactSize == 1)
			{
				contacts.clear();
			}

		} else {
			// The group is found with indexOf on a probe built from parentId, so OrgContactData
			// equality decides the match; a group not in the list is ignored.
			OrgContactData data = new OrgContactData(parentId, true);
			int pos = contacts.indexOf(data);
			if (pos == -1) {
				return;
			}

			OrgContactData groupData = contacts.get(pos);
			groupData.getContactList().addAll((ArrayList) changedList);
			groupData.getContactList().removeAll(removedList);

			Collections.sort(groupData.getContactList());

			// Photo ids are recomputed from the updated member list because the four-image tile
			// draws from them.
			groupData.setContactIdsWithPhoto(Utils.getContactIdsWithPhotoV2(this.getActivity(), groupData.getContactList()));
		}

		// The adapter is made when the first load ends; that load's onPostExecute shows the list.
		if (gridAdapter != null) {
			gridAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onChanged(BaseDBConnector.NotifyType type, BaseData changedData) {
		super.onChanged(type, changedData);

		if (changedData instanceof OrgContactData) {
			// UpdateAll skips incremental handling and runs a full reload.
			if (type == BaseDBConnector.NotifyType.UpdateAll) {
				loadContacts(-1);
				return;
			}

			OrgContactData orgData = (OrgContactData) changedData;

			if (type == BaseDBConnector.NotifyType.Add) {
				int prevContactSize = contacts.size();

				// The new entry is stored as OrgContactData.copy of the notified object and the
				// list re-sorted; as in the list overload, the add tile is appended only when the
				// list was empty.
				this.contacts.add(OrgContactData.copy(orgData));
				Collections.sort(contacts);

				int newContactSize = contacts.size();

				if(prevContactSize == 0 && newContactSize > 0)
				{
					OrgContactData orgContactData = new OrgContactData(Constants.ItemType.NewAddType);
					contacts.add(orgContactData);
				}

			} else if (type == BaseDBConnector.NotifyType.Update) {
				int pos = contacts.indexOf(orgData);

				// After its photo ids are recomputed, the updated object replaces the old one at
				// the same index, without re-sorting.
				if (pos != -1) {
					orgData.setContactIdsWithPhoto(Utils.getContactIdsWithPhotoV2(this.getActivity(), orgData.getContactList()));
					contacts.remove(pos);
					contacts.add(pos, orgData);
				}

			} else if (type == BaseDBConnector.NotifyType.Delete) {
				int pos = contacts.indexOf(orgData);

				if (pos != -1) {
					contacts.remove(pos);
				}

				// Example: one contact plus the add tile make 2; deleting the contact leaves 1, so
				// the lone tile is cleared.
				if(contacts.size() == 1)
				{
					contacts.clear();
				}
			}

		} else if (changedData instanceof OrgContactChildData) {
			OrgContactChildData childData = (OrgContactChildData) changedData;

			// Only member deletions are handled: the member leaves its group's list and the
			// group's photo ids are recomputed; other member changes are ignored.
			if (type == BaseDBConnector.NotifyType.Delete) {
				OrgContactData data = new OrgContactData(childData.getGroupId(), true);
				int pos = contacts.indexOf(data);

				if (pos == -1) {
					return;
				}

				OrgContactData orgContact = contacts.get(pos);
				orgContact.getContactList().remove(childData);
				orgContact.setContactIdsWithPhoto(Utils.getContactIdsWithPhotoV2(this.getActivity(), orgContact.getContactList()));
			} else {
				return;
			}
		} else {
			return;
		}

		if (gridAdapter != null) {
			gridAdapter.notifyDataSetChanged();
		}
	}

	class ContactGridAdapter extends ArrayAdapter<OrgContactData> {

		/**
		 * Holds the fragment's contacts list as passed in by setupAdapter.
		 */
		private ArrayList<OrgContactData> items = new ArrayList<>();
		private int layoutRes;
		private Context context;
		private DisplayImageOptions displayOptions;

		public ContactGridAdapter(Context context, int resource, ArrayList<OrgContactData> objects) {
			super(context, resource, objects);
			this.layoutRes = resource;
			this.context = context;
			this.items = objects;
			this.initDisplayOptions();
		}

		private void initDisplayOptions() {
			displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
					.showImageForEmptyUri(R.drawable.icon_default)
					.showImageOnFail(R.drawable.icon_default).build();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row looks up its views once and keeps them in a ViewHolder
			// tag, a reused row reads them back. Each branch below sets the visibility of both the
			// four-image and profile views, since a recycled row may carry the other state.
			ViewHolder holder = null;

			if (convertView == null) {
				// context is cast to Activity for its inflater, so the adapter must be built with
				// an activity context.
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				convertView = inflater.inflate(this.layoutRes, parent, false);

				holder = new ViewHolder();
				holder.fourImageView = (FourImageView)convertView.findViewById(R.id.four_img_view);
				holder.profileLayout = (FrameLayout) convertView.findViewById(R.id.profile_layout);
				holder.profileView = (CircleOrRandomColorView) convertView.findViewById(R.id.profile_circle_view);
				holder.itemText = (TextView) convertView.findViewById(R.id.item_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			OrgContactData data = this.items.get(position);

			if (data.getItemType() == Constants.ItemType.NormalType) {

				if (data.isGroup()) {
					// A group with no members shows the group picture; otherwise the four-image
					// view draws from the group's photo ids and members.
					if (data.getContactList() == null || data.getContactList().isEmpty()) {
						holder.fourImageView.setVisibility(View.GONE);
						holder.profileLayout.setVisibility(View.VISIBLE);

						holder.profileView.updateProfile("drawable://" + R.drawable.contact_group_img, null, null);
						holder.profileView.setBackgroundResource(R.drawable.minihome_radius_white_bg);
					} else {
						holder.fourImageView.setVisibility(View.VISIBLE);
						holder.profileLayout.setVisibility(View.GONE);

						holder.fourImageView.updateTitleImgsV2(data.getContactIdsWithPhoto(), data.getContactList());
					}

					holder.itemText.setText(Utils.getString(data.getName()));

				} else {
					holder.fourImageView.setVisibility(View.GONE);
					holder.profileLayout.setVisibility(View.VISIBLE);

					holder.profileView.setBackgroundColor(Color.TRANSPARENT);

					// The contact's provider URI serves as the image address, matching the key
					// doInBackground clears with Utils.deleteCache on a single-contact reload.
					Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, data.getContactId());
					holder.profileView.updateProfile(contactUri.toString(), data.getName(), data.getRandomColor());

					// A contact without a display name is labelled with its phone number.
					if(Utils.getString(data.getName()).isEmpty()) {
						holder.itemText.setText(data.getPhoneNumber());
					} else {
						holder.itemText.setText(data.getName());
					}
				}

			} else if (data.getItemType() == Constants.ItemType.NewAddType) {

				// The add tile shows the add picture and no label.
				holder.fourImageView.setVisibility(View.GONE);
				holder.profileLayout.setVisibility(View.VISIBLE);

				holder.profileView.updateProfile("drawable://" + R.drawable.quickhub_add_item_bg, null, null);
				holder.profileView.setBackgroundColor(Color.TRANSPARENT);
				holder.itemText.setText("");
			}

			return convertView;
		}

		public class ViewHolder {
			CircleOrRandomColorView profileView;
			FrameLayout profileLayout;
			TextView itemText;
			FourImageView fourImageView;
		}
	}

	class LoadContactsTask extends AsyncTask<Void, Void, Void> {

		private long contactId = -1;
		/**
		 * In single-contact mode, holds the index of the entry being refreshed.
		 */
		private int position = -1;
		/**
		 * Items built by a full reload; put into contacts on the UI thread.
		 */
		private ArrayList<OrgContactData> loadedItems = new ArrayList<>();

		public LoadContactsTask(long cId) {
			contactId = cId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// -1 means a full reload, so the list is emptied on the UI thread before
			// onPostExecute refills it. A single-contact reload keeps the list and only
			// refreshes that entry.
			if (this.contactId == -1) {
				if (contacts != null) {
					contacts.clear();
				}
			}

			updateEmptyView();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Logger.d(LOG_TAG, "kht doInBackground()");

			// A detached fragment has no activity for the provider query; for a full reload,
			// onPostExecute then installs the empty loadedItems.
			if (getActivity() == null || isAdded() == false) {
				Logger.e(LOG_TAG, "kht doInBackground getActivity() is null");
				return null;
			}

			Logger.e(LOG_TAG, "kht param value contactId: " + this.contactId);

			// Full-reload results are built in this task's own list and put in place on the UI thread.
			ArrayList<OrgContactData> contacts = loadedItems;

			// The database is opened and locked here, and the finally block unlocks and closes it
			// on every exit, including early returns and caught exceptions. Inside this method
			// contacts is the local alias of loadedItems, while
			// MiniHomeContactFragment.this.contacts is the shown list.
			DBMgr.getInstance().openDatabase(1);
			DBMgr.getInstance().dbLock();

			ArrayList<OrgContactData> dbList = null;
			Cursor cursor = null;

			try {
				dbList = DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().getItems();

				// With no stored favorites the load ends here, and a full reload leaves the list
				// empty.
				if (dbList == null || dbList.size() == 0) {
					Logger.e(LOG_TAG, "added favorite contact is null or empty~");
					return null;
				}

				// Groups move out of dbList into the result first, so dbList keeps only individual
				// contacts to match against the provider.
				if (this.contactId == -1) {
					Iterator<OrgContactData> it = dbList.iterator();

					while (it.hasNext()) {
						OrgContactData data = it.next();
						if (data.isGroup()) {
							data.setContactIdsWithPhoto(Utils.getContactIdsWithPhotoV2(getActivity(), data.getContactList()));
							contacts.add(data);
							it.remove();
						}
					}

					// If only groups were stored, the add tile is appended and the provider query
					// is skipped.
					if (dbList == null || dbList.size() == 0) {
						if (contacts.size() > 0) {

							OrgContactData orgContactData = new OrgContactData();
							orgContactData.setItemType(Constants.ItemType.NewAddType);
							contacts.add(orgContactData);
						}

						return null;
					}
				}

				Uri uri = ContactsContract.Contacts.CONTENT_URI;

				String[] projection = new String[]{
						ContactsContract.Data.HAS_PHONE_NUMBER,
						ContactsContract.Data._ID,
						ContactsContract.Contacts.DISPLAY_NAME,
						ContactsContract.Data.PHOTO_ID,
						ContactsContract.Data.STARRED
				};

				String select = null;
				String[] selectArg = null;

				// A single-contact reload queries one provider row by id.
				if (contactId > 0) {
					select = ContactsContract.Data._ID + "=?";
					selectArg = new String[]{String.valueOf(contactId)};

				} else {
					// Otherwise one _ID=? term per stored row is joined with OR. Example: stored
					// ids 5, 8 and 9 give "_ID=? OR _ID=? OR _ID=? " with arguments "5", "8" and
					// "9"; a group row would contribute -1.
					StringBuffer stringBuffer = new StringBuffer();
					selectArg = new String[dbList.size()];
					int index = 0;

					for (OrgContactData data : dbList) {
						stringBuffer.append(ContactsContract.Data._ID + "=? ");
						if (index < dbList.size() - 1) {
							stringBuffer.append("OR ");
						}
						selectArg[index] = String.valueOf(data.isGroup() ? -1 : data.getContactId());
						index++;
					}

					select = stringBuffer.toString();
				}

				// Rows come back ordered by display name, so when the cap below applies, the first
				// names alphabetically are kept.
				cursor = getActivity().getContentResolver().query(uri, projection, select.toString(), selectArg, ContactsContract.Contacts.DISPLAY_NAME);

				if (cursor != null && cursor.getCount() > 0) {
					Logger.d(LOG_TAG, "kht cursor count: " + cursor.getCount());
				} else {
					Logger.e(LOG_TAG, "kht Contact cursor is null~");
					return null;
				}

				cursor.moveToFirst();

				// 프래그먼트가 분리되어 루프가 끝나면 후처리 없이 종료
				boolean loopFinished = false;

				// isAdded is checked before each row, so a detached fragment stops reading.
				while (isAdded()) {
					Long contactRowId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data._ID));
					Long photoId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.PHOTO_ID));
					Long starred = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.STARRED));
					String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

					OrgContactData data = new OrgContactData();

					if (this.contactId > 0) {
						data.setContactId(this.contactId);
						// The entry to refresh is found with indexOf on a probe that holds only
						// the contact id.
						this.position = MiniHomeContactFragment.this.contacts.indexOf(data);

						OrgContactData orgContactData = MiniHomeContactFragment.this.contacts.get(position);

						Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, orgContactData.getContactId());

						// Dropping the cached image for the contact URI makes the grid load the
						// photo again when onPostExecute redraws.
						Utils.deleteCache(contactUri.toString());
					} else {
						data.setContactId(contactRowId);
						data.setName(name);

						// The stored row matched by equality supplies orderIndex and randomColor,
						// so order and tile color survive the reload.
						int originIndex = dbList.indexOf(data);

						if (originIndex != -1) {
							OrgContactData originData = dbList.get(originIndex);
							data.setOrderIndex(originData.getOrderIndex());
							data.setRandomColor(originData.getRandomColor());
						}
					}

					if (this.contactId == -1) {
						// The cap of 15 counts the groups already in the list. With the add tile
						// appended afterwards, the list holds at most 16 entries. Rows past the cap
						// are still matched against dbList below.
						if (contacts.size() < 15) {
							contacts.add(data);
						}
						// Removing each matched row leaves in dbList only stored contacts the
						// provider no longer returned.
						dbList.remove(data);
					}

					if (cursor.moveToNext() == false) {
						loopFinished = true;
						break;
					}
				}

				if (loopFinished == false) {
					return null;
				}

				if (this.contactId == -1) {
					// The add tile is appended only when something was loaded.
					if (contacts.size() > 0) {

						OrgContactData orgContactData = new OrgContactData();
						orgContactData.setItemType(Constants.ItemType.NewAddType);
						contacts.add(orgContactData);
					}

					// 연락처에 없는 항목은 DB에서 삭제
					if (dbList != null && dbList.size() > 0) {

						if (AppDataMgr.getInstance().isDebug()) {

							for (OrgContactData deleteCData : dbList) {
								Logger.d(LOG_TAG, "kht 연락처에 없는 contact 삭제: " + deleteCData.getContactId() + " " + deleteCData.getName());
							}
						}

						DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().deleteItem(dbList);
					}

					// This sort runs after the add tile is appended, so the tile's place follows
					// OrgContactData ordering.
					Collections.sort(contacts);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				DBMgr.getInstance().dbUnLock();
				DBMgr.getInstance().closeDatabase();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			Logger.d(LOG_TAG, "onPostExecute()");

			// A single-contact reload only redraws. A full reload puts the loaded items in the list,
			// rebuilds the adapter over it and recomputes the empty view.
			if (this.contactId > 0) {
				gridAdapter.notifyDataSetChanged();
			} else {
				if (this.contactId == -1) {
					// loadedItems replaces the list here on the UI thread, so the adapter never
					// sees the shown list change from the background thread.
					contacts.clear();
					contacts.addAll(loadedItems);
				}
				setupAdapter();
				updateEmptyView();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(LOG_TAG, "kht onCreate()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.d(LOG_TAG, "kht onCreateView()");

		rootView = inflater.inflate(R.layout.minihome_contact_fragment, container, false);

		initViews();
		setListeners();
		// The first full load starts with the view; the grid has no adapter until it finishes, and
		// onPreExecute shows the empty layout meanwhile.
		loadContacts(-1);

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.d(LOG_TAG, "kht onDestroy()");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// getItemAtPosition reads through the adapter from the same contacts list.
			OrgContactData data = (OrgContactData) parent.getItemAtPosition(position);

			// The add tile opens the contact manager; other entries open group detail or the quick
			// dialog depending on isGroup.
			if (data.getItemType() != Constants.ItemType.NewAddType) {
				this.selectedContact = data;

				if (data.isGroup()) {
					this.openGroupDetail(data);
				} else {
					this.openQuickHubDialog(data);
				}
			} else {
				this.openContactManager();
				// The first add-tile tap stores is_new_contact_add_click and redraws the grid
				// once; later taps skip both.
				if (SharedpreferenceUtils.getInstance().getBooleanValue("is_new_contact_add_click") == false) {
					SharedpreferenceUtils.getInstance().setValue("is_new_contact_add_click", true);
					gridAdapter.notifyDataSetChanged();
				}
			}

		} catch (Exception e) {
			// An exception from the cast or the launches is printed and the tap is dropped.
			e.printStackTrace();
		}
	}

	@Override
	protected void registerDBListener() {
		super.registerDBListener();
		// Listening to both connectors routes group rows and member rows into the onChanged
		// overloads; unregisterDBListener removes the same two listeners.
		DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().addListener(this);
		DBMgr.getInstance().getDBConnector().getOrgContactChildDBConnector().addListener(this);
	}

	@Override
	protected void unregisterDBListener() {
		super.unregisterDBListener();
		DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().removeListener(this);
		DBMgr.getInstance().getDBConnector().getOrgContactChildDBConnector().removeListener(this);
	}
}
