/*
 * Shows the schedules for one day as a dimmed popup, using the "time" millis and the
 * "schedule_list" parcelable list passed in the launching intent. onCreate must read those values
 * first, then build the views, then register listeners, because initView creates the adapter that
 * the one-shot layout listener later refreshes. The date label and the adapter's calendar both
 * come from the same time value. Each row shows the schedule title and toggles a divider for past
 * entries, and tapping the outer layout closes the popup.
 */
package com.melralia.goodlock;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melralia.goodlock.data.ScheduleDayInfo;
import com.melralia.goodlock.util.DateUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.ListHeaderTempView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScheduleListPopupActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = ScheduleListPopupActivity.class.getSimpleName();

	private ListView listView;
	private Calendar now;
	private long time;
	private ArrayList<ScheduleDayInfo> scheduleList;
	private TextView dateInfoText;

	private ListAdapter adapter;


	/**
	 * Blank 20dp spacer added as a list footer so the last row is not flush with the list's bottom
	 * edge.
	 */
	private View createFooterView() {
		ListHeaderTempView view = new ListHeaderTempView(this);
		view.setHeight(Utils.getDipValue(this, 20));
		return view;
	}

	/**
	 * Blank 15dp spacer used as the list header; it takes list position 0, but adapter positions
	 * are unaffected.
	 */
	private View createHeaderView() {
		ListHeaderTempView view = new ListHeaderTempView(this);
		view.setHeight(Utils.getDipValue(this, 15));
		return view;
	}

	private void applyListWidth(int itemWidth) {

	}

	private void setupListAdapter() {
		adapter = new ListAdapter(this, scheduleList);
		listView.setAdapter(adapter);
	}

	/**
	 * The label is cleared first so that, if formatting throws, it stays empty rather than showing
	 * text from an earlier state.
	 */
	private void updateDateInfo() {
		dateInfoText.setText("");
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time);
			DateUtils.getDateTimeStr(this, calendar, true);
			dateInfoText.setText(DateUtils.getDateTimeStr(this, calendar, true));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Missing extras fall back to time 0 and a null schedule list; the adapter's getCount returns
	 * 0 when Utils.isEmpty reports the list empty.
	 */
	private void initValue() {
		now = Calendar.getInstance();

		time = getIntent().getLongExtra("time", 0);

		scheduleList = getIntent().getParcelableArrayListExtra("schedule_list");
	}

	private void initListener() {
		findViewById(R.id.main_layout).setOnClickListener(this);
		// Runs once after the list is laid out, because the width is 0 before measuring; the
		// listener removes itself on its first call even when the width is still 0.
		listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Logger.d(TAG, "kht listView Width: " + listView.getWidth());

				int width = listView.getWidth();
				if (width > 0) {
					applyListWidth(width);
					// adapter is non-null here only because onCreate runs initView, which sets it,
					// before initListener.
					adapter.notifyDataSetChanged();
				}
				listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}

	@Override
	protected void initView() {
		super.initView();

		dateInfoText = findViewById(R.id.date_info_txt);

		listView = (ListView) findViewById(R.id.list);
		// Header and footer are added before setupListAdapter calls setAdapter, the order older
		// ListView versions require.
		listView.addHeaderView(createHeaderView());
		listView.addFooterView(createFooterView());

		updateDateInfo();

		setupListAdapter();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
			case R.id.main_layout:
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_list_popup);

		// 0.8 dims most of whatever is shown behind this popup window.
		getWindow().setDimAmount(0.8f);

		initValue();
		initView();
		initListener();
	}

	/**
	 * Binds the schedule list directly without copying, and fixes its calendar to the outer time
	 * when constructed, so rows judge all-day entries against that one day.
	 */
	public class ListAdapter extends BaseAdapter {
		private Context context = null;
		private ArrayList<ScheduleDayInfo> scheduleDays = new ArrayList<ScheduleDayInfo>();
		private Calendar calendar;

		public ListAdapter(Context context, List<ScheduleDayInfo> schedules) {
			this.context = context;
			// The cast requires an ArrayList or null; any other List implementation throws
			// ClassCastException here.
			scheduleDays = (ArrayList<ScheduleDayInfo>) schedules;

			calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time);
		}

		@Override
		public int getCount() {
			if (Utils.isEmpty(scheduleDays))
				return 0;
			return scheduleDays.size();
		}

		@Override
		public ScheduleDayInfo getItem(int position) {
			return scheduleDays.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;

			Logger.d(TAG, "getView() " + position);

			// A recycled row reuses the holder stored in its tag, so findViewById runs only once
			// per inflated row.
			if (v == null) {
				holder = new ViewHolder();

				LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.calendar_schedule_info_popup_layout, null);

				holder.titleText = (TextView) v.findViewById(R.id.schedule_title_txt);
				holder.dividerView = v.findViewById(R.id.past_divider_view);

				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			ScheduleDayInfo day = getItem(position);

			String timeStr = "";

			// Only timed single-day entries get a time prefix; for example, a timed entry titled
			// "Meeting" yields its time string, a space, then "Meeting", while all-day (allDay ==
			// 1) or multi-day entries show the title alone.
			if (day.allDay != 1 && !day.isMultiDay) {
				timeStr = day.getTimeForTimeSchedule(context);
			}

			String title = "";
			if (TextUtils.isEmpty(day.title)) {
				title = context.getString(R.string.widget_calendar_no_title);
			} else {
				title = day.title;
			}

			String titleWithTime = title;
			if (!TextUtils.isEmpty(timeStr)) {
				titleWithTime = timeStr + " " + title;
			}

			holder.titleText.setText(titleWithTime);

			// Timed entries show the divider when their own time has passed; all-day entries
			// decide it from the end of the popup's day, so every all-day row shares one state.
			if (day.allDay != 1) {
				holder.dividerView.setVisibility(day.isPassTimeSchedule() ? View.VISIBLE : View.GONE);
			} else {
				holder.dividerView.setVisibility(DateUtils.isLastTimeByDay(DateUtils.getEndTimeOfDay(calendar)) ? View.VISIBLE : View.GONE);
			}

			return v;
		}

		class ViewHolder {
			TextView titleText;
			View dividerView;
		}
	}
}
