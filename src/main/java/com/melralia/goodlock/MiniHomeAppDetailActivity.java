package com.melralia.goodlock;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melralia.goodlock.appLock.AppLockScreenActivity;
import com.melralia.goodlock.constant.GroupType;
import com.melralia.goodlock.model.AppGroup;
import com.melralia.goodlock.model.AppInfo;
import com.melralia.goodlock.model.BaseItem;
import com.melralia.goodlock.data.ChangeType;
import com.melralia.goodlock.data.DataManager;
import com.melralia.goodlock.dialog.DeleteDialogActivityV2;
import com.melralia.goodlock.util.AppLockManager;
import com.melralia.goodlock.util.AppLauncher;
import com.melralia.goodlock.util.Logger;

import java.util.ArrayList;
import java.util.Collections;

public class MiniHomeAppDetailActivity extends MiniHomeDetailActivity implements View.OnClickListener
{
	static final String TAG = MiniHomeAppDetailActivity.class.getSimpleName();
	
	AppInfo selectedApp;
	private AppGroup group;
	private ArrayList<AppInfo> apps;
	
	
	/**
	 * The result deletes selectedApp only on RESULT_OK.
	 */
	final void showDeleteDialog()
	{
		Intent intent = new Intent(this, DeleteDialogActivityV2.class);
		intent.putExtra("text_id", R.string.music_play_delete_dialog_txt);
		startActivityForResult(intent, 0x0418);
	}
	
	private void openAppList()
	{
		Intent intent = new Intent(this, ApplicationListActivityV2.class);
		intent.putExtra("group_data", group);
		startActivity(intent);
	}
	
	
	final void openLockScreen()
	{
		Intent intent = new Intent(this, AppLockScreenActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// On RESULT_OK the correct-password action is sent before selectedApp is launched.
		startActivityForResult(intent, 0x0402);
	}
	
	
	@Override
	protected void registerDataListeners() 
	{
		super.registerDataListeners();
		
		//DataManager
		DataManager.getInstance().addAppGroupListener(this);
		DataManager.getInstance().addAppListener(this);
	}
	
	@Override
	public <T extends BaseItem> void onChanged(ChangeType type, long id, ArrayList<T> items) 
	{
		Logger.debug(TAG, "onChanged() type: " + type);
		super.onChanged(type, id, items);
		
		try 
		{
			if(type == ChangeType.Add)
			{
				// group.setApps keeps the group in step with apps. The list is made visible once
				// apps is non-empty, but it is never hidden here.
				apps.addAll(items);
				Collections.sort(apps);
				group.setApps(apps);
				
				listAdapter.notifyDataSetChanged();
				
				summaryView.refresh();
				updateEmptyView();	
				
				if(apps.size()>0)
				{
					setListVisible(true);
				}
				
				updateHeader();
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	
	@Override
	public <T extends BaseItem> void onChanged(ChangeType type, long id, ArrayList<T> addItems, ArrayList<T> deleteItems) 
	{
		super.onChanged(type, id, addItems, deleteItems);
		
		try 
		{
			if(type == ChangeType.AddAndDelete)
			{
				// Adds run before removes, so an app in both lists ends up removed.
				apps.addAll(addItems);
				apps.removeAll(deleteItems);
				Collections.sort(apps);
				group.setApps(apps);
				
				listAdapter.notifyDataSetChanged();
				
				summaryView.refresh();
				updateEmptyView();	
				
				if(apps.size()>0)
				{
					setListVisible(true);
				}
				
				updateHeader();
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}


	@Override
	public void onChanged(ChangeType type, BaseItem data) 
	{
		Logger.debug(TAG, "onChanged() type: " + type);
		
		try 
		{
			if(data instanceof AppGroup)
			{
				AppGroup g = (AppGroup)data;
				
				if(type == ChangeType.Update)
				{
					group = g;
					updateHeader();
				}
			}
			else if(data instanceof AppInfo)
			{
				AppInfo i = (AppInfo)data;
				
				if(type == ChangeType.Delete)
				{
					int pos = apps.indexOf(i);
					// Failures are caught below, so a change event never reaches the caller as an
					// exception.
					apps.remove(pos);
					
					listAdapter.notifyDataSetChanged();
					
					summaryView.refresh();
					updateEmptyView();
					
					// Edit mode ends when the last app is removed.
					if(apps.isEmpty())
					{
						setEditMode(false);
					}
					
					updateHeader();
				}
			}
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	
	@Override
	protected void unregisterDataListeners() 
	{
		super.unregisterDataListeners();
		DataManager.getInstance().removeAppGroupListener(this);
		DataManager.getInstance().removeAppListener(this);
	}
	
	
	@Override
	protected void loadSelectedData() throws Exception
	{
		// Throws when the intent carries no group. Otherwise apps comes from that group.
		group = (AppGroup) getIntent().getParcelableExtra("selected_base_data");
		
		if(group == null)
		{
			throw new Exception("Selected data is null.");
		}
		
		apps = group.getApps();
	}
	

	@Override
	protected int getEmptyText1ResId() 
	{
		return R.string.minihome_detail_empty_app1_txt;
	}

	@Override
	protected int getEmptyText2ResId() 
	{
		return R.string.minihome_detail_empty_app2_txt;
	}

	@Override
	protected String getGroupName() 
	{
		return group.getName();
	}

	@Override
	protected int getItemCount() 
	{
		// Returns 0 for both a null and an empty list.
		return (apps == null || apps.isEmpty())?0:apps.size();
	}

	@Override
	protected BaseItem getGroupData() 
	{
		return group;
	}

	@Override
	protected GroupType getGroupType() 
	{
		return GroupType.App;
	}

	@Override
	protected BaseListAdapter createAdapter() 
	{
		return new AppListAdapter(this, getBaseContext(), apps);
	}
	

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == 0x0418)
		{
			if(resultCode == Activity.RESULT_OK && selectedApp != null)
			{
				DataManager.getInstance().deleteApp(selectedApp);
			}
		}
		// This is a plain if rather than else-if, so both request codes are checked independently.
		if(requestCode == 0x0402)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				AppLockManager.getInstance().sendAction(this, "action_correct_pw");
				AppLauncher.launchApp(this, selectedApp.getPackageName(), selectedApp.getClassName());
			}
		}
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			// Tapping the empty view and the add button both open the app list. Every other click
			// goes to the base class.
			case R.id.empty_layout:
			case R.id.add_img_btn:
			{
				openAppList();
			}
			break;
			
			default:
			{
				super.onClick(v);
			}
			break;
		}
	}
	
	
}
