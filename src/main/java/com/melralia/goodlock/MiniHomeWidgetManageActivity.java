/*
 * Lets the user reorder the mini home widgets and save the result. onCreate loads the widget list
 * from the database and marks the one whose class name matches the saved clip name. Only then are
 * the views and the adapter built. The order button switches to order mode, which hides the
 * OK/Cancel bar. In normal mode OK renumbers and stores the widgets, stores the clip name, reloads
 * the widget data and closes, while Cancel closes without saving.
 */
package com.melralia.goodlock;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melralia.goodlock.data.WidgetData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;

import java.util.ArrayList;
import java.util.Collections;

public class MiniHomeWidgetManageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener 
{
	static final String TAG = MiniHomeWidgetManageActivity.class.getSimpleName();
	
	// header
	private LinearLayout backLayout;
	private View titleIcon, titleBack;
	private TextView titleText; 
	private ImageButton orderChangeButton;
	
	//body
	private ListView listView;

	// bottom btn layout
    private FrameLayout bottomBtnLayout;
	
	private MiniHomeWidgetAdapter adapter;
	
	/**
	 * Filled by loadWidgets before initViews runs, so it exists when setupAdapter creates the
	 * adapter.
	 */
	ArrayList<WidgetData> widgets;
	/**
	 * True while reordering. Item clicks only select rows while it is set.
	 */
	boolean editMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mini_home_widget_manage);
		
		loadWidgets();
		initViews();
		setListeners();
	}
	
	/**
	 * Unlike the contact group screen, order mode here hides the OK/Cancel bar and shows a back
	 * arrow in place of the title icon. The bar only appears again after leaving the mode.
	 */
	private void setEditMode(boolean enable)
	{
		if(enable)
		{
			titleIcon.setVisibility(View.GONE);
			titleBack.setVisibility(View.VISIBLE);
			
			bottomBtnLayout.setVisibility(View.GONE);
			orderChangeButton.setVisibility(View.GONE);
			titleText.setText(R.string.widget_manage_order_change_txt);
		}
		else
		{
			titleIcon.setVisibility(View.VISIBLE);
			titleBack.setVisibility(View.GONE);
			
			bottomBtnLayout.setVisibility(View.VISIBLE);
			orderChangeButton.setVisibility(View.VISIBLE);
			titleText.setText(R.string.setting_start_widget_manage_title_txt);
		}
		
		adapter.notifyDataSetChanged();
	}
	
	private void loadWidgets()
	{
		String clipName = AppDataMgr.getInstance().getClipMiniHomeWidget();
		
		widgets = DBMgr.getInstance().getMiniHomeWidgetList();
		
		// Only widgets whose class name matches the saved clip name, ignoring case, get the clip
		// flag, and every other widget is cleared. A null saved name matches none.
		for(WidgetData w : widgets)
		{
			if(w.getClassName().equalsIgnoreCase(clipName))
			{
				w.setClip(true);
			}
			else
			{
				w.setClip(false);
			}
			
			Logger.d(TAG, "MiniHome widget name: " + w.getName() 
					+ " , order_index: " + w.getOrder()
					+ " , enable: " + w.isEnable()
					+ " , isClip: " + w.isClip());
		}
	}
	
	private void initViews()
	{
		// Header
		backLayout = (LinearLayout)findViewById(R.id.back_layout);
		titleIcon = findViewById(R.id.title_icon);
		titleBack = findViewById(R.id.title_back);
		titleText = (TextView)findViewById(R.id.list_header_title_txt);
		orderChangeButton = (ImageButton)findViewById(R.id.order_change_btn);
		
		// bottom btn
	    bottomBtnLayout = (FrameLayout)findViewById(R.id.bottom_two_btn_layout);
		
		// List
		listView = (ListView)findViewById(R.id.list);
		// The header view shifts list positions by one, which onItemClick subtracts before
		// selecting.
		listView.addHeaderView(createHeaderView());
		
		setupAdapter();
	}
	
	
	private void setListeners() 
	{
		backLayout.setOnClickListener(this);
		orderChangeButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		// bottom button
	    findViewById(R.id.cancel_btn).setOnClickListener(this);
	    findViewById(R.id.ok_btn).setOnClickListener(this);
	}
	
	private View createHeaderView() 
	{
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.list_header_empty_view, null);
	}
	
	private void setupAdapter()
	{
		adapter = new MiniHomeWidgetAdapter(this, this);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Sorts the widgets, renumbers their order from 0 up (for example three widgets get 0, 1 and
	 * 2), then writes them to the database. Next it stores the class name of the clipped widget,
	 * or an empty name when none is clipped. If several are flagged, the last one in sorted order
	 * wins.
	 */
	private void saveWidgets()
	{
		Collections.sort(widgets);
		
		int order = 0;
		for(WidgetData w : widgets)
		{
			w.setOrder(order++);
		}
		
		DBMgr.getInstance().updateMiniHomeWidget(this.widgets);
		
		WidgetData clippedWidget = null;
		
		for(WidgetData w : widgets)
		{
			if(w.isClip())
			{
				clippedWidget = w;
			}
		}
		
		if(clippedWidget != null)
		{
			AppDataMgr.getInstance().setClipMiniHomeWidget(clippedWidget.getClassName());
		}
		else
		{
			AppDataMgr.getInstance().setClipMiniHomeWidget("");
		}
	}

	
	@Override
	public void onBackPressed() 
	{
		// Back only leaves order mode and keeps the current order in memory. Nothing is saved
		// until OK.
		if(editMode)
		{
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
					editMode = false;
					setEditMode(false);
				}
				else
				{
					finish();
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
				// The widgets are saved and the widget data reloaded so that changes take effect.
				saveWidgets();
				setResult(Activity.RESULT_OK);
				finish();
				AppDataMgr.getInstance().loadMiniHomeWidgetData();
			}
			break;
			
			case R.id.cancel_btn:
			{
				// Closes without writing, so any reordering is lost.
				finish();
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
}
