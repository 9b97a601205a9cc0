/*
 * Shows the stored widgets in a list where the user can reorder them and mark a clip widget.
 * onCreate loads the widgets from DBMgr, flags the one whose class name matches the saved clip
 * widget, then builds the list with an empty header and wires the click handlers. A reorder flag
 * swaps the title and hides the buttons, and while it is set, list taps go to adapter.selectItem.
 * OK sorts the list, renumbers the order from zero, writes it back, saves the clip widget's class
 * name and reloads the widget data.
 */
package com.melralia.goodlock;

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

public class WidgetManageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	static final String TAG = WidgetManageActivity.class.getSimpleName();
	private ListView listView;
	private LinearLayout backLayout;
	private ImageButton orderChangeButton;
	private TextView headerTitle;
	private View titleBack, titleIcon;
	private FrameLayout bottomButtonLayout;
	private WidgetListAdapter adapter;
	/**
	 * While set, back and the back layout leave reorder mode instead of closing the screen.
	 */
	boolean reorderMode = false;

	private void setReorderMode(boolean reorder) {
		if (reorder) {
			titleIcon.setVisibility(View.GONE);
			titleBack.setVisibility(View.VISIBLE);
			bottomButtonLayout.setVisibility(View.GONE);
			orderChangeButton.setVisibility(View.GONE);
			headerTitle.setText(R.string.widget_manage_order_change_txt);
		} else {
			titleIcon.setVisibility(View.VISIBLE);
			titleBack.setVisibility(View.GONE);
			bottomButtonLayout.setVisibility(View.VISIBLE);
			orderChangeButton.setVisibility(View.VISIBLE);
			headerTitle.setText(R.string.setting_start_widget_manage_title_txt);
		}
		// Rows are redrawn after every mode switch.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Filled in onCreate before the adapter exists; saveWidgetOrder sorts and renumbers this same
	 * list.
	 */
	ArrayList<WidgetData> widgets;

	private void loadWidgets() {

		String clipWidgetName = AppDataMgr.getInstance().getClipWidget();

		widgets = DBMgr.getInstance().getWidgetList();

		for (WidgetData widget : widgets) {
			// The match ignores case, and every widget is reset, so only matching names end up
			// flagged.
			if (widget.getClassName().equalsIgnoreCase(clipWidgetName)) {
				widget.setClip(true);
			} else {
				widget.setClip(false);
			}
			Logger.d(TAG, "Widget name: " + widget.getName() + " , Widget order_index: " + widget.getOrder()
					+ " , Widget enable: " + widget.isEnable() + " , isClip: " + widget.isClip());
		}
	}

	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		titleIcon = findViewById(R.id.title_icon);
		titleBack = findViewById(R.id.title_back);
		headerTitle = (TextView) findViewById(R.id.list_header_title_txt);
		orderChangeButton = (ImageButton) findViewById(R.id.order_change_btn);
		bottomButtonLayout = (FrameLayout) findViewById(R.id.bottom_two_btn_layout);
		listView = (ListView) findViewById(R.id.list);
		// This header shifts list positions by one, which onItemClick subtracts.
		listView.addHeaderView(createHeaderView());
		initAdapter();
	}

	private void bindListeners() {
		backLayout.setOnClickListener(this);
		orderChangeButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
		findViewById(R.id.ok_btn).setOnClickListener(this);
	}

	private View createHeaderView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.list_header_empty_view, null);
	}

	private void initAdapter() {
		adapter = new WidgetListAdapter(WidgetManageActivity.this, WidgetManageActivity.this);
		listView.setAdapter(adapter);
	}

	private void saveWidgetOrder() {
		// Sorts by WidgetData's own ordering, then renumbers densely; for example, three widgets
		// get orders 0, 1 and 2, whatever values they held before.
		Collections.sort(widgets);

		int orderIndex = 0;
		for (WidgetData widget : widgets) {
			widget.setOrder(orderIndex);
			orderIndex++;
		}

		DBMgr.getInstance().updateWidget(widgets);

		WidgetData clipWidget = null;

		// If several widgets are flagged, the last one in sorted order wins.
		for (WidgetData widget : widgets) {
			if (widget.isClip() == true) {
				clipWidget = widget;
			}
		}

		if (clipWidget != null) {
			AppDataMgr.getInstance().setClipWidget(clipWidget.getClassName());
		} else {
			// When no widget is flagged, the clip setting is cleared.
			AppDataMgr.getInstance().setClipWidget("");
		}
	}

	@Override
	public void onBackPressed() {
		if (reorderMode) {
			reorderMode = false;
			setReorderMode(reorderMode);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			if (reorderMode) {
				reorderMode = false;
				setReorderMode(reorderMode);
			} else {
				finish();
			}
			break;
		case R.id.order_change_btn:
			reorderMode = true;
			setReorderMode(reorderMode);
			break;
		case R.id.cancel_btn:
			finish();
			break;
		case R.id.ok_btn:
			// The result is set before finish, and loadWidgetData still runs afterwards, because
			// finish only schedules the close.
			saveWidgetOrder();
			setResult(RESULT_OK);
			finish();

			AppDataMgr.getInstance().loadWidgetData();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_widget_manage);
		// Must run before initViews, so the widget list exists when the adapter is built.
		loadWidgets();
		initViews();
		bindListeners();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Logger.d(TAG, "List item click~ " + position);

		try {
			if (reorderMode) {
				// Converts the list position to a data index; with one header, a tap at position 1
				// selects item 0. Outside reorder mode, taps are only logged.
				adapter.selectItem((position - listView.getHeaderViewsCount()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
