/*
 * Manages the list of contact groups, capped at 8, with adding, editing, reordering and a detail
 * screen for each group. Groups load on a background task, and database listeners then keep the
 * in-memory groups list and its adapter current as groups and their contacts change. A header
 * button switches into an order-change mode that shows OK/Cancel buttons. OK stores the new order,
 * while Cancel or Back re-sorts the list instead. Results from the delete dialog, the group detail
 * screen and the permission info screen come back through onActivityResult under three request
 * codes.
 */
package com.melralia.goodlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melralia.goodlock.constants.Constants.GroupType;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.ContactData;
import com.melralia.goodlock.data.ContactGroupData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.dialog.DeleteDialogActivityV2;
import com.melralia.goodlock.dialog.GroupAddActivity;
import com.melralia.goodlock.util.AppPermission;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class ContactGroupManageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, BaseDBConnector.OnDBChangeListener
{
	static final String TAG = ContactGroupManageActivity.class.getSimpleName();
	
	// header
	private LinearLayout backLayout;
	private TextView titleText;
	private TextView selectedCountText;
	private ImageButton addButton;
	private ImageButton orderChangeButton;

	// bottom btn layout
    private FrameLayout bottomBtnLayout;
	
	// list
	private ListView listView;
	private LinearLayout emptyLayout;
	private ImageButton emptyAddButton;
	
	private ContactGroupAdapter adapter;
	
	/**
	 * Backing list for the screen, read by the DB callbacks, the count label and the order save.
	 * The callbacks find entries with indexOf, so they rely on ContactGroupData equality.
	 */
	ArrayList<ContactGroupData> groups;
	/**
	 * Group acted on when the delete dialog returns OK. Nothing is deleted while it is null.
	 */
	ContactGroupData selectedGroup;
	
	/**
	 * True while the order-change mode is shown. Item clicks only select rows while it is set.
	 */
	boolean editMode = false;
	/**
	 * Only when this is set does OK write the current order of groups to the database.
	 */
	boolean changed = false;
	
	/**
	 * Set once the detail screen reports a change, so that finish passes the same result code on
	 * to this screen's caller.
	 */
	private boolean groupUpdated = false;
	/**
	 * Set after the permission info screen returns, so onResume asks at most once per activity
	 * instance.
	 */
	private boolean permissionRequested = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_manage);
		
		loadNothing();
		initViews();
		setListeners();
	}
	
	
	private void loadNothing()
	{
		
	}
	
	private void initViews() 
	{
		// Header
		backLayout = (LinearLayout)findViewById(R.id.back_layout);
		titleText = (TextView)findViewById(R.id.list_header_title_txt);
		selectedCountText = (TextView)findViewById(R.id.selected_count_txt);
		addButton = (ImageButton)findViewById(R.id.add_btn);
		orderChangeButton = (ImageButton)findViewById(R.id.order_change_btn);
		
		// bottom btn
	    bottomBtnLayout = (FrameLayout)findViewById(R.id.bottom_two_btn_layout);
	    bottomBtnLayout.setVisibility(View.GONE);
	    
		// List
		listView = (ListView)findViewById(R.id.list);
		
		emptyLayout = (LinearLayout)findViewById(R.id.empty_layout);
		emptyAddButton = (ImageButton)findViewById(R.id.empty_add_btn);
		
		// The extra header row shifts adapter positions by one, which onItemClick subtracts.
		listView.addHeaderView(createHeaderView());
		
		emptyAddButton.setBackgroundResource(R.drawable.minihome_favorites_add_2);
		((TextView)emptyLayout.findViewById(R.id.empty_txt1)).setTextColor(Utils.getColor(this, R.color.black));
		((TextView)emptyLayout.findViewById(R.id.empty_txt2)).setTextColor(Utils.getColor(this, R.color.setting_description_txt_color));
		((TextView)emptyLayout.findViewById(R.id.empty_txt1)).setText(getString(R.string.minihome_empty_contact_group_txt1));
		((TextView)emptyLayout.findViewById(R.id.empty_txt2)).setText(getString(R.string.minihome_empty_contact_group_txt2));
		
		setTitle();
		
		// Loading starts before setListeners runs, and the list fills only when the background
		// task completes.
		loadGroups();
	}
	
	private void setTitle() 
	{
		titleText.setText(R.string.minihome_contact_manage_title_txt);
	}
	
	private void setListeners() 
	{
		backLayout.setOnClickListener(this);
		addButton.setOnClickListener(this);
		orderChangeButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		emptyAddButton.setOnClickListener(this);	
		
		// bottom button
	    findViewById(R.id.cancel_btn).setOnClickListener(this);
	    findViewById(R.id.ok_btn).setOnClickListener(this);
	}
	
	private void loadGroups()
	{
		// On newer platforms the loader runs on the thread pool so it does not queue behind other
		// AsyncTasks on the serial executor.
		if(OSVersion.isAfterHoneyComb())
		{
			new ContactGroupLoader(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			new ContactGroupLoader(this).execute();
		}
	}
	
	private View createHeaderView() 
	{
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.list_header_empty_view, null);
	}
	
	
	/**
	 * Creates the adapter and sets emptyLayout as the list's empty view, so the add prompt shows
	 * whenever the adapter has no rows.
	 */
	final void setupAdapter()
	{
		adapter = new ContactGroupAdapter(this, this);
		
		listView.setEmptyView(emptyLayout);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Returns the order index of the last group in the list, or -1 when there is none. With groups
	 * ordered 0,1,2 it returns 2, which is passed to the add screen.
	 */
	private int lastOrderIndex() 
	{
		int orderIndex = -1;
		
		if(groups != null && !groups.isEmpty())
		{
			ContactGroupData lastGroup = groups.get(groups.size()-1);
			orderIndex = lastGroup.getOrderIndex();
		}
		
		return orderIndex;
	}
	
	
	/**
	 * Shows "count of 8" in the header and hides the order button when there are no groups, since
	 * one cannot reorder an empty list.
	 */
	final void updateSelectedInfo()
	{
		int cnt = 0;
		int max = 8;
		
		if(groups != null)
		{
			cnt = groups.size();
		}
		
		String str = getResources().getString(R.string.setting_select_info_txt2, cnt, max);
		selectedCountText.setText(str);
		
		orderChangeButton.setVisibility(cnt == 0?View.GONE:View.VISIBLE);
	}
	
	/**
	 * A null group opens the add screen with the last order index, and a non-null group opens it
	 * to edit that group. Both carry the Contact group type.
	 */
	private void startGroupEdit(ContactGroupData group)
	{
		Intent intent = new Intent(this, GroupAddActivity.class);
		
		if(group == null)
		{
			intent.putExtra("group_last_order_index", lastOrderIndex());
		}
		else
		{
			intent.putExtra("group_data", group);
		}
		
		intent.putExtra("group_type", GroupType.Contact);
	
		startActivity(intent);
	}
	
	final void showDeleteDialog()
	{
		Intent intent = new Intent(this, DeleteDialogActivityV2.class);
		intent.putExtra("text_id", R.string.music_play_delete_dialog_txt);
		startActivityForResult(intent, 0x0418);
	}
	
	/**
	 * Swaps the header between normal mode and order mode and redraws the rows. Callers set
	 * editMode themselves before calling this.
	 */
	private void setEditMode(boolean enable)
	{
		if(enable)
		{
			selectedCountText.setVisibility(View.GONE);
			bottomBtnLayout.setVisibility(View.VISIBLE);
			addButton.setVisibility(View.GONE);
			orderChangeButton.setVisibility(View.GONE);
			titleText.setText(R.string.widget_manage_order_change_txt);
		}
		else
		{
			selectedCountText.setVisibility(View.VISIBLE);
			bottomBtnLayout.setVisibility(View.GONE);
			addButton.setVisibility(View.VISIBLE);
			orderChangeButton.setVisibility(View.VISIBLE);
			titleText.setText(R.string.minihome_contact_manage_title_txt);
		}
		
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * The flags reuse an existing detail activity on the back stack instead of stacking a new one.
	 * A 0x03E9 result is handled in onActivityResult.
	 */
	final void openGroupDetail(ContactGroupData group)
	{
		Intent intent = new Intent(this, MiniHomeContactDetailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("selected_base_data", group);
		startActivityForResult(intent, 0x041C);
		overridePendingTransition(0, 0);
	}
	
	
	private void requestContactPermission() 
	{
		Intent intent = new Intent(this, PermissionGrantInfoActivity.class);
		startActivityForResult(intent, 0x041F);
	}
	
	
	/**
	 * Both group changes and contact changes arrive here. unregisterDBListener removes the same
	 * two listeners.
	 */
	@Override
	protected void registerDBListener() 
	{
		// Both group changes and contact changes arrive here. unregisterDBListener removes the
		// same two listeners.
		DBMgr.getInstance().registerContactGroupDBListener(this);
		DBMgr.getInstance().registerContactDBListener((BaseDBConnector.OnDBChangeListener) this);
	}

	@Override
	protected void unregisterDBListener() 
	{
		DBMgr.getInstance().unregisterContactGroupDBListener(this);
		DBMgr.getInstance().unregisterContactDBListener(this);
	}

	@Override
	public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType type, long id, ArrayList<T> items) 
	{
		Logger.d(TAG, "onChanged() type: " + type);
		
		// The base class handles the notification first. Here an Add event appends the contacts to
		// the matching group, re-sorts them and recomputes which contacts have photos. Any
		// exception is caught and printed.
		super.onChanged(type, id, items);
		
		try 
		{
			if(type == BaseDBConnector.NotifyType.Add)
			{
				// The group is found through a ContactGroupData built from the id alone. Nothing
				// happens when no listed group matches.
				int pos = groups.indexOf(new ContactGroupData(id));
				
				if(pos != -1)
				{
					ContactGroupData g = groups.get(pos);
					g.getContactDataList().addAll((ArrayList) items);
					Collections.sort(g.getContactDataList());
					g.setContactIdsWithPhoto(Utils.getContactIdsWithPhoto(this, g.getContactDataList()));
					
					adapter.notifyDataSetChanged();
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	
	/**
	 * For AddAndDelete, new contacts are appended and removed ones taken out before the sort. The
	 * set of contacts with photos is then rebuilt from the result.
	 */
	@Override
	public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType type, long id, ArrayList<T> addItems, ArrayList<T> deleteItems) 
	{
		super.onChanged(type, id, addItems, deleteItems);
		
		if(type == BaseDBConnector.NotifyType.AddAndDelete)
		{
			int pos = groups.indexOf(new ContactGroupData(id));
			
			if(pos != -1)
			{
				ContactGroupData g = groups.get(pos);
				g.getContactDataList().addAll((ArrayList) addItems);
				g.getContactDataList().removeAll(deleteItems);
				
				Collections.sort(g.getContactDataList());
				g.setContactIdsWithPhoto(Utils.getContactIdsWithPhoto(this, g.getContactDataList()));
				
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Group events edit the groups list directly, then refresh the count label and the rows. A
	 * contact Delete only removes that contact from its own group.
	 */
	@Override
	public void onChanged(BaseDBConnector.NotifyType type, BaseData data) 
	{
		Logger.d(TAG, "onChanged() type: " + type);
		
		if(data instanceof ContactGroupData)
		{
			ContactGroupData g = (ContactGroupData)data;
			
			if(type == BaseDBConnector.NotifyType.Add)
			{
				// A new group is appended at the end without sorting, which matches lastOrderIndex
				// giving it the next order index.
				groups.add(g);
			}
			else if(type == BaseDBConnector.NotifyType.Update)
			{
				// An updated group replaces the old entry at the same position, and the list is
				// then re-sorted in case its order changed.
				int pos = groups.indexOf(g);
				
				if(pos != -1)
				{
					groups.remove(pos);
					groups.add(pos, g);
					
					Collections.sort(groups);
				}
			}
			else if(type == BaseDBConnector.NotifyType.Delete)
			{
				int pos = groups.indexOf(g);
				
				if(pos != -1)
				{
					groups.remove(pos);
				}
			}
			
			updateSelectedInfo();
			adapter.notifyDataSetChanged();
		}
		else if(data instanceof ContactData)
		{
			ContactData m = (ContactData)data;
			
			if(type == BaseDBConnector.NotifyType.Delete)
			{
				// The owning group is found by the contact's group id. A contact whose group is
				// not listed is ignored.
				int pos = groups.indexOf(new ContactGroupData(m.getContactGroupId()));
				
				if(pos != -1)
				{
					ContactGroupData g = groups.get(pos);
					g.getContactDataList().remove(m);
					
					g.setContactIdsWithPhoto(Utils.getContactIdsWithPhoto(this, g.getContactDataList()));
					
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * The result code is set just before the base finish so the caller receives it.
	 */
	@Override
	public void finish() 
	{
		if(groupUpdated )
		{
			setResult(0x03E9);
		}
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the database row is deleted here, and the groups list is not edited in this branch.
		if(requestCode == 0x0418)
		{
			if(resultCode == Activity.RESULT_OK && selectedGroup != null)
			{
				DBMgr.getInstance().deleteContactGroupData(selectedGroup);
			}
		}
		else if(requestCode == 0x041C)
		{
			// The changed group returned by the detail screen replaces the matching entry in
			// place. The screen is marked updated even when no group data came back.
			if(resultCode == 0x03E9)
			{
				ContactGroupData grp = (ContactGroupData) data.getParcelableExtra("group_data");
				if(grp != null)
				{
					int pos = groups.indexOf(grp);
					if(pos != -1)
					{
						groups.remove(pos);
						groups.add(pos, grp);
					}
					
					adapter.notifyDataSetChanged();
				}
				
				groupUpdated = true;
			}
		}
		else if(requestCode == 0x041F)
		{
			// Set whether or not the user accepted. On acceptance the system settings page for
			// this app opens.
			permissionRequested = true;
			if(resultCode == Activity.RESULT_OK)
			{
				Utils.startInstalledAppDetailsActivity(this);
			}
		}
	}
	
	
	@Override
	public void onBackPressed() 
	{
		// Leaving order mode by Back re-sorts groups, dropping any order not saved with OK.
		if(editMode)
		{
			Collections.sort(groups);
			editMode = false;
			setEditMode(false);
		}
		else
		{
			super.onBackPressed();
		}
	}



	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.back_layout:
			{
				if(editMode)
				{
					Collections.sort(groups);
					editMode = false;
					setEditMode(false);
				}
				else
				{
					finish();
				}
			}
			break;
			
			case R.id.add_btn:
			case R.id.empty_add_btn:
			{
				// The limit is checked against the adapter's row count, which excludes the header
				// view.
				if(adapter.getCount() >= 8)
				{
					ToastMsgUtils.showCustom(getBaseContext(), getString(R.string.cover_star_max_save_txt, 8));
				}
				else
				{
					startGroupEdit(null);
				}
			}
			break;
			
			case R.id.order_change_btn:
			{
				editMode = true;
				setEditMode(true);
			}
			break;
			
			case R.id.ok_btn:
			{
				if(changed)
				{
					// The database receives a shallow copy of the list, so later edits to groups
					// do not change the list it was given. The group objects themselves are
					// shared.
					ArrayList<ContactGroupData> clone = (ArrayList<ContactGroupData>) groups.clone();
					DBMgr.getInstance().updateContactGroupOrder(clone);
				}
				
				editMode = false;
				setEditMode(false);
			}
			break;
			
			case R.id.cancel_btn:
			{
				// Cancel re-sorts to the natural order without writing anything.
				Collections.sort(groups);
				editMode = false;
				setEditMode(false);
			}
			break;
			
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		Logger.d(TAG, "List item click~ " + position);
		try 
		{
			// Outside order mode a row click does nothing here.
			if(editMode)
			{
				// Skip the list header rows
				position -= listView.getHeaderViewsCount();
				adapter.selectItem(position);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Runtime permissions exist from Marshmallow on. The state is reloaded on each resume
		// because the user may have changed it in settings.
		if(OSVersion.isAfterMarshMallow())
		{
			AppPermission.getInstance().loadPermission(this);
			if(!permissionRequested && !AppPermission.getInstance().isGrantPermission("android:read_contacts"))
			{
				requestContactPermission();
			}
		}
	}
}
