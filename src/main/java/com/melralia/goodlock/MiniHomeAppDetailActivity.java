/*
 * Shows the apps of one app group, taken from the launching intent, on the shared detail screen of
 * its base class. initValue reads the group and its app list, and the getters give the base class
 * titles, counts, the group type and the adapter. DB listener callbacks keep the apps list, the
 * pager and the title in step with app additions, deletions and group renames. Results from the
 * delete dialog and the app lock screen decide whether the selected app is deleted or launched.
 */
package com.melralia.goodlock;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melralia.goodlock.appLock.AppLockScreenActivity;
import com.melralia.goodlock.constants.Constants.GroupType;
import com.melralia.goodlock.data.AppData;
import com.melralia.goodlock.data.AppGroupData;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.dialog.DeleteDialogActivityV2;
import com.melralia.goodlock.util.AppLockUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class MiniHomeAppDetailActivity extends MiniHomeDetailActivity implements View.OnClickListener
{
	static final String TAG = MiniHomeAppDetailActivity.class.getSimpleName();
	
	/**
	 * App acted on when the delete dialog or the lock screen returns OK. Each action is skipped
	 * while this is null.
	 */
	AppData selectedApp;
	private AppGroupData group;
	/**
	 * Same list as the group's app list when loaded, and reassigned to the group after each
	 * change.
	 */
	private ArrayList<AppData> apps;
	
	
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
	
	
	/**
	 * Opened with request code 0x0402. An OK result restarts the lock service and launches
	 * selectedApp.
	 */
	final void openLockScreen()
	{
		Intent intent = new Intent(this, AppLockScreenActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 0x0402);
	}
	
	
	/**
	 * Adds the app group and app listeners on top of those the base class registers.
	 * unregisterDBListener removes the same two.
	 */
	@Override
	protected void registerDBListener() 
	{
		super.registerDBListener();
		
		//DBMgr
		DBMgr.getInstance().registerAppGroupDBListener(this);
		DBMgr.getInstance().registerAppDBListener(this);
	}
	
	@Override
	public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType type, long id, ArrayList<T> items) 
	{
		Logger.d(TAG, "onChanged() type: " + type);
		// group.setAppDataList keeps the group in step with apps. The list is made visible once
		// apps is non-empty, but it is never hidden here.
		super.onChanged(type, id, items);
		
		try 
		{
			if(type == BaseDBConnector.NotifyType.Add)
			{
				// group.setAppDataList keeps the group in step with apps. The list is made visible once
				// apps is non-empty, but it is never hidden here.
				apps.addAll((ArrayList) items);
				Collections.sort(apps);
				group.setAppDataList(apps);
				
				mPagerAdapter.notifyDataSetChanged();
				
				mViewPagerNavigation.update();
				updateEmptyLayout();	
				
				if(apps.size()>0)
				{
					showDeleteAndAddBtn(true);
				}
				
				updateTitleTxt();
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	
	@Override
	public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType type, long id, ArrayList<T> addItems, ArrayList<T> deleteItems) 
	{
		super.onChanged(type, id, addItems, deleteItems);
		
		try 
		{
			if(type == BaseDBConnector.NotifyType.AddAndDelete)
			{
				// New apps are added before removed ones are taken out, then the list is sorted so
				// the pager pages stay in a stable order.
				apps.addAll((ArrayList) addItems);
				apps.removeAll(deleteItems);
				Collections.sort(apps);
				group.setAppDataList(apps);
				
				mPagerAdapter.notifyDataSetChanged();
				
				mViewPagerNavigation.update();
				updateEmptyLayout();	
				
				if(apps.size()>0)
				{
					showDeleteAndAddBtn(true);
				}
				
				updateTitleTxt();
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}


	@Override
	public void onChanged(BaseDBConnector.NotifyType type, BaseData data) 
	{
		Logger.d(TAG, "onChanged() type: " + type);
		
		try 
		{
			if(data instanceof AppGroupData)
			{
				AppGroupData g = (AppGroupData)data;
				
				// Only renames or other group updates are handled, by replacing the group and
				// refreshing the title.
				if(type == BaseDBConnector.NotifyType.Update)
				{
					group = g;
					updateTitleTxt();
				}
			}
			else if(data instanceof AppData)
			{
				AppData i = (AppData)data;
				
				if(type == BaseDBConnector.NotifyType.Delete)
				{
					// The removed app is looked up by equality. When apps becomes empty, delete
					// mode is switched off.
					int pos = apps.indexOf(i);
					apps.remove(pos);
					
					mPagerAdapter.notifyDataSetChanged();
					
					mViewPagerNavigation.update();
					updateEmptyLayout();
					
					if(apps.isEmpty())
					{
						setDeleteMode(false);
					}
					
					updateTitleTxt();
				}
			}
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	
	@Override
	protected void unregisterDBListener() 
	{
		super.unregisterDBListener();
		DBMgr.getInstance().unregisterAppGroupDBListener(this);
		DBMgr.getInstance().unregisterAppDBListener(this);
	}
	
	
	/**
	 * Throws when the intent carries no group, and the base class gets the exception. On success
	 * apps points at the group's own list.
	 */
	@Override
	protected void initValue() throws Exception
	{
		group = (AppGroupData) getIntent().getParcelableExtra("selected_base_data");
		
		if(group == null)
		{
			throw new Exception("Selected data is null.");
		}
		
		apps = group.getAppDataList();
	}
	

	@Override
	protected int getEmptyTitleTxt() 
	{
		return R.string.minihome_detail_empty_app1_txt;
	}

	@Override
	protected int getEmptyDescriptionTxt() 
	{
		return R.string.minihome_detail_empty_app2_txt;
	}

	@Override
	protected String getTitleTxt() 
	{
		return group.getName();
	}

	/**
	 * Returns 0 for both a null and an empty list.
	 */
	@Override
	protected int getItemCount() 
	{
		return (apps == null || apps.isEmpty())?0:apps.size();
	}

	@Override
	protected BaseData getGroupData() 
	{
		return group;
	}

	@Override
	protected GroupType getGroupType() 
	{
		return GroupType.App;
	}

	@Override
	protected DetailPagerAdapter getAdapter() 
	{
		return new AppListAdapter(this, getBaseContext(), apps);
	}

	/**
	 * Returns whatever the database delete reports.
	 */
	@Override
	protected boolean deleteGroupData() 
	{
		return DBMgr.getInstance().deleteAppGroupData(group);
	}
	

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == 0x0418)
		{
			if(resultCode == Activity.RESULT_OK && selectedApp != null)
			{
				DBMgr.getInstance().deleteAppData(selectedApp);
			}
		}
		// An OK result from the lock screen restarts the lock service with the correct-password
		// action before the app opens.
		if(requestCode == 0x0402)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				AppLockUtil.getInstance().startAppLockService(this, "action_correct_pw");
				if(selectedApp != null)
				{
					Utils.startApp(this, selectedApp.getPackageName(), selectedApp.getClassName());
				}
			}
		}
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			// A tap on the empty layout or the add button opens the app picker for this group.
			// Every other view falls through to the base class.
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
