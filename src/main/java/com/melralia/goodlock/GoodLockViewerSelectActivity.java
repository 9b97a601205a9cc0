/*
 * Lets the user tick which stored memos, and optionally a bus item, appear in the lock-screen
 * viewer, then saves only the net changes. initValue creates the collections, and initView starts
 * LoadViewerDataTask. The task fills the shared items list and records in selectedIds which items
 * were already in the viewer when the screen opened. The adapter's checkbox clicks compare against
 * that record and put items into addedData or removedData. The title OK button hands both lists to
 * the viewer DB connector in one call. Memo DB notifications arriving through onChanged keep items
 * in step while the screen is open.
 */
package com.melralia.goodlock;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melralia.goodlock.adpater.BaseAdAdapter;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.MemoData;
import com.melralia.goodlock.data.ViewerData;
import com.melralia.goodlock.data.WidgetData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.minihome.MiniHomeBusFragment;
import com.melralia.goodlock.util.BusUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.MemoUtils;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.ViewerUtils;
import com.melralia.goodlock.view.ListAdHeader;

import java.util.ArrayList;
import java.util.HashMap;

public class GoodLockViewerSelectActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {
	
	private static final String TAG = GoodLockViewerSelectActivity.class
			.getSimpleName();

	
	private LinearLayout backLayout;
	private TextView titleTxt, rightButtonTxt;
	private ListView listView;
	private ListAdHeader adHeader;
	private LinearLayout emptyLayout, emptyAddBtnLayout;
	private TextView emptyTxt2, emptyTxt3, emptyTxt4;
	
	/**
	 * Raw list shared with the adapter; it holds MemoData rows and, when a bus widget exists, one
	 * ViewerData row for the bus item.
	 */
	private ArrayList items;
	private MemoData selectedMemo;
	private ContentsAdapterv2 adapter;
	/**
	 * Content-type key ("memo" or "bus") to the ids that were already in the viewer at load time;
	 * this is the baseline that updateSelection measures changes against.
	 */
	private HashMap<String, ArrayList<Long>> selectedIds;
	/**
	 * Pending changes relative to selectedIds: ViewerData to insert and ViewerData to delete when
	 * OK is pressed.
	 */
	private ArrayList<ViewerData> addedData, removedData;
	
	
	/**
	 * Written by LoadViewerDataTask.doInBackground and read later in createFooterView and the
	 * task's own item building.
	 */
	private boolean hasBusViewer = Boolean.FALSE;
	
	/**
	 * Colours a fixed character range red, chosen per view id and per Korean or other locale. The
	 * offsets are hard-coded indices into the current string resources, so they must be updated
	 * whenever that text changes. A view id matching no branch leaves start and end at 0, giving
	 * an empty span.
	 */
	private void highlightRedText(TextView textView) {
		
		int start = 0, end = 0;
		String text = textView.getText().toString();		
		
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		
		if (textView.getId() == R.id.empty_txt2) {
			
			
			if(Utils.isKorean(this)) {
				start = 22;
				end = 39;
			} else {
				start = 29;
				end = 60;				
			}
		} else if (textView.getId() == R.id.empty_txt3) {		
			
			if(Utils.isKorean(this)) {
				start = 0;
				end = 12;
			} else {
				start = 19;
				end = 33;				
			}
			
		} else if (textView.getId() == R.id.empty_txt4) {			
			
			if(Utils.isKorean(this)) {
				start = 0;
				end = 10;
			} else {				
				start = 6;
				end = textView.length();				
			}
			
		}		

		// setSpan throws IndexOutOfBoundsException if end exceeds the text length, so each
		// resource string must be at least as long as its end offset.
		ssb.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.info_red_color)), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(ssb);
	}

	private void updateListVisibility() {
		if (Utils.isEmpty(items)) {
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the footer with the memo-manage and bus-manage entries. Because onPostExecute runs
	 * after doInBackground, hasBusViewer already holds the widget check when this runs.
	 */
	private View createFooterView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footerView = inflater.inflate(
				R.layout.include_footer_good_lock_viewer_select, null);
		
		
		DBMgr.getInstance().getDBConnector().getViewerDBConnector().getItem("bus", 1L);
		
		
		
		// Without a bus widget the bus-manage entry and its divider are hidden. The click listener
		// is still attached, but a GONE view cannot be clicked.
		if(!hasBusViewer) {
			footerView.findViewById(R.id.footer_divider).setVisibility(View.GONE);
			footerView.findViewById(R.id.footer_bus_manage_layout).setVisibility(View.GONE);			
		}
		
		footerView.findViewById(R.id.footer_memo_manage_layout)
				.setOnClickListener(this);
		
		footerView.findViewById(R.id.footer_bus_manage_layout)
		.setOnClickListener(this);
		
		

		return footerView;
	}	
	
	/**
	 * The header starts with its ad hidden; showAdAfterCheckListCount turns the ad on once the
	 * list has rows. The 20 and 10 values pass through Utils.getDipValue before being used as
	 * padding.
	 */
	private View createHeaderView() {
		int topPaddingPixel = 20;
		int bottomPaddingPixel = 10;		
		adHeader = new ListAdHeader(GoodLockViewerSelectActivity.this);	
		adHeader.showAdHeaderTxt(getString(R.string.goodlock_viewer_select_header_txt));	
		adHeader.setTxtColor(R.color.txt_base_color);
		adHeader.showAd(Boolean.FALSE);
		adHeader.setPadding(0, Utils.getDipValue(getBaseContext(), topPaddingPixel), 0, Utils.getDipValue(getBaseContext(), bottomPaddingPixel));
		return adHeader;
	}
	
	/**
	 * Pre-Honeycomb AsyncTask.execute already runs tasks in parallel. On later versions it is
	 * serial, so the thread pool executor is named explicitly.
	 */
	private void loadData() {
		
		if(OSVersion.isAfterHoneyComb()) {
			
			(new LoadViewerDataTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			
		} else {
			(new LoadViewerDataTask()).execute();
		}
		
	}
	
	/**
	 * Must run only once, after items is filled: each call adds another header and footer to the
	 * ListView.
	 */
	private void setupListView() {
		adapter = new ContentsAdapterv2(GoodLockViewerSelectActivity.this, items);

		listView.addHeaderView(createHeaderView());		
		listView.addFooterView(createFooterView());
		listView.setAdapter(adapter);

		updateListVisibility();
	}

	
	private void startBusStationManage() {
		Intent intent = new Intent(this, BusStationManageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, 1083);
	}
	
	private void startMemoManage() {
		Intent intent = new Intent(this, MemoManageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, 1083);		
	}	
	
	
	
	
	
	/**
	 * Also reruns updateListVisibility, so the empty layout follows the item count after each DB
	 * notification.
	 */
	private void refreshAdapter() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
		updateListVisibility();
	}
	
	private void initListener() {
		backLayout.setOnClickListener(this);
		rightButtonTxt.setOnClickListener(this);
		emptyAddBtnLayout.setOnClickListener(this);
		listView.setOnScrollListener(this);
	}	

	/**
	 * Must run before initView, because initView starts the load task, which writes into items and
	 * selectedIds.
	 */
	private void initValue() {
		
		selectedIds = new HashMap<String, ArrayList<Long>>();
		items = new ArrayList();
		addedData = new ArrayList<ViewerData>();
		removedData = new ArrayList<ViewerData>();
	}
	
	/**
	 * The isEmpty and size checks overlap; either way the ad only appears when at least one row
	 * exists.
	 */
	private void showAdAfterCheckListCount() {
		if (!Utils.isEmpty(items) && items.size() > 0 && adHeader != null) {
			adHeader.showAd();
		}
	}
	

	@Override
	public void finish() {		
		super.finish();		
	}
	
	@Override
	protected void initView() {
		super.initView();

		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		titleTxt = (TextView) findViewById(R.id.title_txt);
		rightButtonTxt = (TextView) findViewById(R.id.title_right_1_btn_txt);
		
		listView = (ListView) findViewById(R.id.list);
		emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
		emptyAddBtnLayout = (LinearLayout) findViewById(R.id.empty_add_btn_layout);
		emptyTxt2 = (TextView) findViewById(R.id.empty_txt2);
		emptyTxt3 = (TextView) findViewById(R.id.empty_txt3);
		emptyTxt4 = (TextView) findViewById(R.id.empty_txt4);
		
		// The empty layout stays hidden until the load finishes, so it does not flash before data
		// arrives. The OK button starts disabled because there are no pending changes yet.
		emptyLayout.setVisibility(View.GONE);
		setRightOkBtnEnable(Boolean.FALSE);
		
		loadData();
		
		highlightRedText(emptyTxt2);
		highlightRedText(emptyTxt3);
		highlightRedText(emptyTxt4);
		
	}
	
	/**
	 * Memo changes from the DB reach this method through the listener added in registerDBListener.
	 * Add appends to the end of items, so a new memo lands after the bus row when one is present.
	 */
	@Override
	public void onChanged(BaseDBConnector.NotifyType notifyType, BaseData data) {
		
		super.onChanged(notifyType, data);
		
		if (data instanceof MemoData) {
			MemoData newMemo = (MemoData) data;

			if (notifyType == BaseDBConnector.NotifyType.Add) {
				items.add(newMemo);
				refreshAdapter();
			} else if (notifyType == BaseDBConnector.NotifyType.Update) {

				// indexOf and remove match by MemoData.equals, so the updated object must compare
				// equal to the stored one. The replacement stays at the same index, keeping the
				// row position.
				int index = items.indexOf(newMemo);

				if (index != -1) {
					items.remove(index);
					items.add(index, newMemo);
					refreshAdapter();
				}

			} else if (notifyType == BaseDBConnector.NotifyType.Delete) {
				items.remove(newMemo);				

				refreshAdapter();
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.back_layout:
			finish();
			break;
			
		case R.id.empty_add_btn_layout:
		case R.id.footer_memo_manage_layout:
			startMemoManage();
			break;
			
		case R.id.footer_bus_manage_layout:
			
			BusUtils.setBusStationAddType(BusUtils.BusStationAddType.NONE);
			startBusStationManage();
			break;
			
		// If addAndDeleteItems returns false, the activity stays open and the pending addedData
		// and removedData are kept for another try.
		case R.id.title_right_1_btn_txt:
			
			boolean result = DBMgr.getInstance().getDBConnector().getViewerDBConnector().addAndDeleteItems(addedData, removedData);			
			
			if(result) {
				ToastMsgUtils.showCustom(getBaseContext(), R.string.saved_msg_2);	
				finish();
			}
			
			
			
			break;
		
		}
	
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gv_select);

		
		// The order matters: the collections must exist before initView starts the load, and
		// initListener needs views found by initView.
		initValue();
		initView();
		initListener();
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		
		if(adHeader != null) {
			adHeader.onDestroy();
		}
	}
	
	/**
	 * Any button on the "delete_memo" dialog dismisses it; only button id 1 goes on to delete
	 * selectedMemo when that field is set.
	 */
	@Override
	public void onEtcButtonClick(int buttonId, DialogFragment dialogFragment) {		
		super.onEtcButtonClick(buttonId, dialogFragment);
		
		if("delete_memo".equals(dialogFragment.getTag())) {
			
			if(buttonId == 1) {
				if(selectedMemo != null) {
					MemoUtils.deleteMemoData(selectedMemo);
				}
			}
			
			dialogFragment.dismiss();
		}
	}
	
	@Override
	protected void onPause() {		
		super.onPause();

		if(adHeader != null) {
			adHeader.onPause();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (adHeader != null) {
			adHeader.onResume();
		}
	}
	
	/**
	 * Scroll events are forwarded so the ad header can react to list position.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {	

		if (adHeader != null) {
			adHeader.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {		
		
	}

	/**
	 * Adds this activity as a listener on the memo connector so onChanged receives Add, Update and
	 * Delete events; unregisterDBListener removes it again.
	 */
	@Override
	protected void registerDBListener() {
		super.registerDBListener();		
		DBMgr.getInstance().getDBConnector().getMemoDBConnector()
				.addListener(this);
	}

	/**
	 * The enabled state and the text colour are switched together, so a disabled OK button also
	 * looks disabled.
	 */
	public void setRightOkBtnEnable(boolean isEnable) {

		Logger.d(TAG, "setRightOkBtnEnable() isEnable: " + isEnable);

		rightButtonTxt.setEnabled(isEnable);

		if (isEnable) {
			rightButtonTxt.setTextColor(getResources().getColor(
					R.color.title_right_txt_color));
		} else {
			rightButtonTxt.setTextColor(getResources().getColor(
					R.color.txt_disable_color));
		}
	}

	
	@Override
	protected void unregisterDBListener() {
		super.unregisterDBListener();		
		DBMgr.getInstance().getDBConnector().getMemoDBConnector()
				.removeListener(this);
	}	
	
	
	/**
	 * onPreExecute, doInBackground, then onPostExecute. The middle step fills items and
	 * selectedIds off the UI thread, and the list is built on the UI thread afterwards.
	 */
	class LoadViewerDataTask extends AsyncTask<Void, Void, Void> {


		/**
		 * Builds a WidgetData from the MiniHomeBusFragment simple name and looks it up with
		 * indexOf, so the result depends on WidgetData.equals matching on that name. A null or
		 * empty widget list yields false.
		 */
		private boolean hasMiniHomeBusWidget() {
			boolean hasItem = Boolean.FALSE;
			
			
			ArrayList<WidgetData> items = DBMgr.getInstance().getDBConnector().getMiniHomeWidgetDBConnector().getItems();
			WidgetData oldWidgetData = new WidgetData(MiniHomeBusFragment.class.getSimpleName());
			
			if(!Utils.isEmpty(items)) {
				hasItem = items.indexOf(oldWidgetData) != -1;				
			}
			
			
			return hasItem;
			
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			hasBusViewer = hasMiniHomeBusWidget();
			
			
			
			ArrayList<MemoData> datas = DBMgr.getInstance().getDBConnector().getMemoDBConnector().getItems();
			ArrayList<Long> tempMemoIds = new ArrayList<Long>();
			ArrayList<Long> tempBusIds = new ArrayList<Long>();
			
			for(MemoData memo : datas) {
				if(memo.isViewer()) {
					tempMemoIds.add(memo.getId());
				}				
			}
			
			// Memo ids whose isViewer() is true form the "memo" baseline. For example, if memos 3
			// and 7 are viewer items, the baseline becomes [3, 7].
			selectedIds.put("memo", tempMemoIds);
			
			items.addAll(datas);
			
			// The bus viewer always uses content id 1. Only an existing row puts 1 into the "bus"
			// baseline; otherwise a new unsaved item from ViewerUtils.createBusViewerData is
			// offered.
			ViewerData oldBusViewerData = DBMgr.getInstance().getDBConnector().getViewerDBConnector().getItem("bus", 1L);
			
			if(oldBusViewerData == null) {
				oldBusViewerData = ViewerUtils.createBusViewerData();					
			} else {
				tempBusIds.add(1L);
				selectedIds.put("bus", tempBusIds);				
			}
			
			// The bus row is listed only when the mini-home bus widget exists, even if a saved bus
			// viewer row is present.
			if(hasBusViewer){
				items.add(oldBusViewerData);
			}				
			
			
			return null;
		}
		
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);	   
	        
	        setupListView();
	        showAdAfterCheckListCount();
			updateListVisibility();
	    }	    
	    
	    /**
	     * Clears any previous rows before reloading so that doInBackground's addAll does not
	     * duplicate them.
	     */
	    protected void onPreExecute() {
	        super.onPreExecute();	      
	        if (items != null && items.size() > 0) {
				items.clear();

				if (adapter != null)
					refreshAdapter();
			}
	    }
	}
	
	

	/**
	 * Renders memo and bus rows over the activity's items list, which it references rather than
	 * copies. Checkbox clicks edit the activity's addedData and removedData.
	 */
	public class ContentsAdapterv2 extends BaseAdAdapter implements
			View.OnClickListener {

		private Context context = null;
		private ArrayList contents = null;

		public ContentsAdapterv2(Context context, ArrayList items) {
			this.context = context;
			this.contents = items;

		}
		
		
		/**
		 * Records only the net difference from the baseline. Example: memo 7 is in the baseline.
		 * Unchecking it puts its ViewerData into removedData; checking it again removes that
		 * entry, and nothing is added because the baseline already has it. remove and contains
		 * match by ViewerData.equals, so a freshly built ViewerData must equal the earlier one.
		 */
		private void updateSelection(boolean isChecked, Object checkData) {
			ViewerData viewerData = null;
			
			if(checkData instanceof MemoData) {
				viewerData = ViewerUtils.createViewerData(((MemoData) checkData));
			} else if(checkData instanceof ViewerData) {
				viewerData = (ViewerData) checkData;
			}
			
			if(isChecked) {
				
				removedData.remove(viewerData);
				
				if(containsContent(viewerData.getContentType(), viewerData.getContentId())) {
					Logger.d(TAG, "not changed");
				} else {
					addedData.add(viewerData);
				}
				
			} else {
				
				addedData.remove(viewerData);
				if(containsContent(viewerData.getContentType(), viewerData.getContentId())) {
					removedData.add(viewerData);
				} else {
					Logger.d(TAG, "not changed");
				}
				
			}
		}
		
		/**
		 * A missing or empty id list for the type means nothing of that type was in the viewer at
		 * load time. The long argument is boxed to Long, so indexOf compares values.
		 */
		private boolean containsContent(String contentType, long contentId) {
			ArrayList<Long> contentIds = selectedIds.get(contentType);
			boolean contains = false;
			
			if(Utils.isEmpty(contentIds)) {
				return Boolean.FALSE;
			} else {
				int index = contentIds.indexOf(contentId);
				if(index != -1) {
					contains = true;
				}
			}

			return contains;
		}		

		@Override
		public int getCount() {
			return this.contents.size();
		}

		@Override
		public Object getItem(int position) {
			return contents.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled views are reset each time: colour strip visible and memo background. This
		 * undoes the changes a bus row makes to a reused view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view = convertView;

			if (view == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_viewer, null);

				holder.thumbLayout = (LinearLayout) view
						.findViewById(R.id.viewer_thumb_layout);
				holder.colorView = view.findViewById(R.id.memo_color_view);
				holder.titleTxt = (TextView) view.findViewById(R.id.title_txt);
				holder.descriptionTxt = (TextView) view
						.findViewById(R.id.description_txt);
				holder.checkBox = (CheckBox) view
						.findViewById(R.id.check_box);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.colorView.setVisibility(View.VISIBLE);
			holder.thumbLayout.setBackgroundResource(R.drawable.memo_item_bg);

			Object item = contents.get(position);
			if (item instanceof MemoData) {
				MemoData memoData = (MemoData) item;

				holder.colorView.setBackgroundColor(MemoUtils.getTitleColor(
						context, memoData.getColorType()));

				if (!TextUtils.isEmpty(memoData.getTitle())) {
					holder.titleTxt.setText(memoData.getTitle());
				} else {
					holder.titleTxt.setText(R.string.none_title_txt);
				}

				holder.descriptionTxt.setText(memoData.getContent());

				holder.checkBox.setTag(memoData);
				holder.checkBox.setOnClickListener(this);
				
				ViewerData memoViewer = ViewerUtils.createViewerTempData(memoData);
				// Checked when the memo was newly ticked, or when it was a viewer item at load
				// time and has not been unticked since. This keeps checkbox state correct after
				// views are recycled during scrolling.
				holder.checkBox.setChecked(addedData.contains(memoViewer)
						|| (memoData.isViewer() && !removedData.contains(memoViewer)));
			} else if (item instanceof ViewerData) {
				ViewerData viewerData = (ViewerData)item;
				
				if(viewerData.getContentType().equals("bus")) {
					holder.colorView.setVisibility(View.GONE);
					holder.thumbLayout.setBackgroundResource(R.drawable.bus_thu_viewer);
					
					holder.titleTxt.setText(R.string.bus_viewer_title_txt);
					holder.descriptionTxt.setText(viewerData.getSubtitle());
					 
					holder.checkBox.setTag(viewerData);
					holder.checkBox.setOnClickListener(this);
					// The bus checkbox reflects only whether the item has a positive id, not its
					// pending addedData or removedData state.
					holder.checkBox.setChecked(viewerData.getId() > 0);
				}				
			}

			return view;
		}

		/**
		 * CompoundButton toggles its state before calling the click listener, so isChecked()
		 * already returns the new value here.
		 */
		@Override
		public void onClick(View v) {	
			
			if (v.getId() == R.id.check_box) {
				CheckBox checkBox = (CheckBox) v;
				Object obj = v.getTag();
				
				updateSelection(checkBox.isChecked(), obj);
				
				// OK is enabled exactly while there is at least one pending change. Undoing every
				// change disables it again.
				setRightOkBtnEnable((addedData.size() > 0 || removedData.size() > 0));						
			}
		}

		private class ViewHolder {
			LinearLayout  thumbLayout;
			View colorView;
			TextView titleTxt, descriptionTxt;
			CheckBox checkBox;
		}
	}

}
