/*
 * Shows stored memos in a grid with an add tile after them, and opens screens to create, edit or
 * manage memos. onCreateView wires the views, then LoadMemosTask reads memos on a worker thread
 * and hands the list to the fragment. The fragment builds a MemoGridAdapter over that same list
 * instance. Database notifications arriving in onChanged then edit the shared list in place and
 * refresh the adapter. Tapping a memo opens it for editing. Tapping the add tile shows a dialog
 * whose buttons are wired once it inflates and handled in onClick.
 */
package com.melralia.goodlock.fragment.minihome;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melralia.goodlock.BaseActivity;
import com.melralia.goodlock.MemoInputActivity;
import com.melralia.goodlock.MemoManageActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.MemoData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.AlertDialogFragment;
import com.melralia.goodlock.fragment.BaseMiniHomeFragment;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.MemoUtils;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class MiniHomeMemoFragment extends BaseMiniHomeFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = MiniHomeMemoFragment.class.getSimpleName();
	
	/**
	 * Shared with the adapter by reference. Loads and the Add path append an add entry of type
	 * NewAddType once the list holds memos, so counts and deletes below allow for one extra item.
	 */
	private ArrayList<MemoData> memos;
	private MemoGridAdapter adapter;
	private GridView gridView;
	
	private MemoData selectedMemo;
	
	/**
	 * Holds only the latest load, which is the one onDestroyView cancels.
	 */
	private LoadMemosTask loadTask;
	protected View mMainView;
	private LinearLayout emptyLayout;
	
	/**
	 * The dialog last reported by onCompleteInflateCustomDialog; onClick dismisses it, so the
	 * more-dialog buttons rely on it being set first.
	 */
	private DialogFragment dialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.d(TAG, "kht onCreateView()");
		
		mMainView = inflater.inflate(R.layout.minihome_memo_fragment, container, false);
		
		// initView must run first, because setEmptyTexts and initListener read the gridView and
		// emptyLayout it assigns.
		initView();
		setEmptyTexts();
		
		initListener();
		// The adapter is set before loading so the grid has one even while memos is still null;
		// getCount reports 0 then, and the empty layout shows.
		setAdapter();
		loadMemos();
		
		return mMainView;
	}

	private void loadMemos() {
		loadTask = new LoadMemosTask();
		// On Honeycomb and later, execute() runs tasks one at a time, so the thread pool is asked
		// for explicitly to let this load run alongside other tasks.
		if (OSVersion.isAfterHoneyComb()) {
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}else {
			loadTask.execute();
		}
	}
	
	private void setAdapter() {
		adapter = new MemoGridAdapter(memos);
		gridView.setAdapter(adapter);
	}
	
	/**
	 * Reads memos on a worker thread. onPreExecute and onPostExecute run on the UI thread, so only
	 * they change the field and the adapter.
	 */
	class LoadMemosTask extends AsyncTask<Void, Void, Void>{
		private ArrayList<MemoData> loaded;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// On a first load the list is only created. On a reload the existing list is cleared
			// in place and the adapter refreshed, so the grid empties at once while the read runs.
			if(memos == null){
				memos = new ArrayList<MemoData>();
			}else{
				memos.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Returns early once the fragment is detached, leaving loaded null so onPostExecute
			// keeps the cleared list.
			if(getActivity() == null || !isAdded()){
				Logger.e(TAG, "Activity is null~");
				return null;
			}
				
			Logger.d(TAG, "doInBackground()> openDatabase() before ");
			
			try {
				// This builds a new list that onPostExecute puts in the field. If getItems throws,
				// the cleared list from onPreExecute stays.
				ArrayList<MemoData> items = DBMgr
						.getInstance()
						.getDBConnector()
						.getMemoDBConnector()
						.getItems();
				
				if (items == null) {
					items = new ArrayList<MemoData>();
				}
				
				// The add entry is appended only after a non-empty result, so an empty store
				// leaves the list empty and the grid shows its empty layout instead of a lone add
				// tile.
				if(items.size() > 0){
					items.add(new MemoData(Constants.ItemType.NewAddType));
				}
				loaded = items;
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// A detached fragment has no activity for the adapter's LayoutInflater, so nothing is
			// applied.
			if(getActivity() == null){
				Logger.e(TAG, "Activity is null~");
				return;
			}
			
			try {
				// The adapter is rebuilt because the list instance is swapped here.
				if (loaded != null) {
					memos = loaded;
				}
				setAdapter();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(TAG, "kht onCreate()");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		Logger.d(TAG, "kht onCreateView()");
		// Cancelling stops a pending load from reaching onPostExecute after the view is gone.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
	}
	
	/**
	 * Fills the texts of the empty layout, which the grid shows whenever the adapter count is 0.
	 */
	private void setEmptyTexts() {
		TextView emptyText1 = (TextView) emptyLayout.findViewById(R.id.empty_txt1);
		TextView emptyText2 = (TextView) emptyLayout.findViewById(R.id.empty_txt2);
		TextView emptyText3 = (TextView) emptyLayout.findViewById(R.id.empty_txt3);
		TextView emptyBottomTxt = (TextView) emptyLayout.findViewById(R.id.empty_bottom_btn_txt);
		
		emptyText1.setText(getString(R.string.minihome_empty_memo_1_txt));
		emptyText2.setText(getString(R.string.minihome_empty_memo_2_txt));
		emptyText3.setText(getString(R.string.minihome_empty_memo_3_txt));
		emptyBottomTxt.setText(getString(R.string.minihome_memo_empty_1_txt));
	}
	
	private void initView() {
		gridView = (GridView) mMainView.findViewById(R.id.grid_view);
		emptyLayout = (LinearLayout) mMainView.findViewById(R.id.empty_layout);
		
		// The grid hides itself and shows emptyLayout whenever the adapter reports no items.
		gridView.setEmptyView(emptyLayout);
	}
	
	private void initListener() {
		gridView.setOnItemClickListener(this);
		
		// The empty layout's add button gives a way in while the grid is empty, since no add tile
		// is shown then.
		emptyLayout.findViewById(R.id.empty_add_btn_layout).setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		// Handles the empty-layout button and the three buttons of the more dialog.
		switch (v.getId()) {
		case R.id.empty_add_btn_layout:
			Logger.d(TAG, "empty_add_btn click~");
			openMemoManage();
			break;
			
		case R.id.dm_add_memo_layout:
			dialog.dismiss();
			// The size counts the add entry too: with it present, 8 memos already give 9 and bring
			// up the limit dialog, whose tag onEtcButtonClick matches.
			if(!Utils.isEmpty(memos) && memos.size() >= 9){
				((BaseActivity)getActivity()).showDialog(new String[] {
						getString(R.string.minihome_memo_max_dialog_txt1),
						getString(R.string.minihome_memo_max_dialog_txt2)
						}, new int[] { R.string.db_memo_manage_txt,
								R.string.ok_txt }, "minihome_memo_max");
			}else{
				// A new memo is opened with id -1 and a fresh index, and both its color and its
				// auto title are derived here.
				int newIndex = MemoUtils.getNewMemoIndex();
				openMemoInput(-1, newIndex, MemoUtils.getNewColorType(newIndex), MemoUtils.getAutoTitle(getActivity()));
			}
			break;
			
		case R.id.dm_manage_memo_layout:
			openMemoManage();
			dialog.dismiss();
			break;
			
		case R.id.dm_manage_minihome_layout:
			// 2 is passed on as the decoration screen's tab-index extra.
			openDecorationTab(2);
			dialog.dismiss();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Logger.d(TAG, "onActivityResult() requestCode: " + requestCode + " , resultCode: " + resultCode);
		
		// 1109 is the request code openMemoInput uses; a 1022 result from it leads on to the
		// manage screen.
		if (requestCode == 1109) {
			if (resultCode == 1022) {
				openMemoManage();
			}
			
		}else if (requestCode == 1041) {
			// A 1041 request with RESULT_OK re-reads the whole list.
			if (resultCode == Activity.RESULT_OK) {
				reloadMemos();
			}
		}
	}

	private void reloadMemos() {
		loadMemos();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Logger.d(TAG, "onItemClick() position: " + position);
		try {
			
			// The item is looked up by position, because getItemId always returns 0.
			MemoData memo = (MemoData) adapter.getItem(position);
			
			// The add tile shows the more dialog. Any other entry opens its memo with index -1 and
			// no auto title.
			if(memo.getItemType() == Constants.ItemType.NewAddType){
				showMoreDialog("minihome_memo_more");
			}else{
				selectedMemo = memo;
				openMemoInput(memo.getId(), -1, memo.getColorType(), null);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works on the list it is given, with no copy of its own, so callers change that list and then
	 * call notifyDataSetChanged.
	 */
	class MemoGridAdapter extends BaseAdapter{
		private ArrayList<MemoData> memos;
		private LayoutInflater inflater = LayoutInflater.from(getActivity());
		
		public MemoGridAdapter(ArrayList<MemoData> memos) {
			this.memos = memos;
			
			init();
		}

		private void init() {
			
		}
		
		@Override
		public int getCount() {
			// A null list, as on the first setAdapter before any load, counts as empty.
			if (memos == null || memos.size() <= 0) {
				return 0;
			}else{
				return memos.size();
			}
		}

		@Override
		public Object getItem(int position) {
			if (memos == null || memos.size() == 0) {
				return null;
			}else{
				return memos.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Logger.d(TAG, "getView() " + position);
			ViewHolder holder = null;
			
			// Recycled cells reuse the holder kept in the tag. Each branch below sets the
			// visibility of both the memo layout and the add image, so a cell never shows both.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.minihome_memo_grid_item, parent, false);
				holder = new ViewHolder();
				holder.layout = (LinearLayout) convertView.findViewById(R.id.memo_item_layout);
				holder.addImage = (ImageView) convertView.findViewById(R.id.memo_add_img);
				holder.colorView = convertView.findViewById(R.id.memo_item_memo_color_view);
				holder.memoText = (TextView) convertView.findViewById(R.id.memo_item_memo_txt);
				holder.titleText = (TextView) convertView.findViewById(R.id.memo_item_title_txt);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			MemoData memo = memos.get(position);
			
			if(memo.getItemType() == Constants.ItemType.NewAddType){
				holder.layout.setVisibility(View.GONE);
				holder.addImage.setVisibility(View.VISIBLE);
				// The title is cleared so a recycled cell does not keep an earlier memo's title.
				holder.titleText.setText("");
			}else{
				holder.layout.setVisibility(View.VISIBLE);
				holder.addImage.setVisibility(View.GONE);
				
				holder.colorView.setBackgroundColor(MemoUtils.getTitleColor(getActivity(), memo.getColorType()));
				holder.memoText.setText(memo.getContent());
				
				// A null or empty title falls back to the none_title_txt string.
				if(!TextUtils.isEmpty(memo.getTitle())){
					holder.titleText.setText(memo.getTitle());
				}else{
					holder.titleText.setText(R.string.none_title_txt);
				}
			}
			
			return convertView;
		}
		
		public class ViewHolder{
			LinearLayout layout;
			ImageView addImage;
			View colorView;
			TextView memoText;
			TextView titleText;
		} 
	}
	
	@Override
	protected void registerDBListener() {
		super.registerDBListener();
		
		// Routes the memo connector's change notifications to onChanged; unregisterDBListener
		// removes the same subscription.
		DBMgr.getInstance().getDBConnector().getMemoDBConnector().addListener(this);
	}
	
	@Override
	protected void unregisterDBListener() {
		super.unregisterDBListener();
		
		DBMgr.getInstance().getDBConnector().getMemoDBConnector().removeListener(this);
	}
	
	@Override
	public void onChanged(BaseDBConnector.NotifyType type, BaseData data) {
		super.onChanged(type, data);
		
		if(data instanceof MemoData){
			// UpdateAll re-reads everything through LoadMemosTask instead of patching the list.
			if(type == BaseDBConnector.NotifyType.UpdateAll){
				loadMemos();
				return;
			}else{
				MemoData memo = (MemoData) data;
				
				if(type == BaseDBConnector.NotifyType.Add){
					// Example: adding the first memo to an empty list gives sizes 0 then 1, so the
					// add entry is appended and the list holds 2 items, as a load would produce.
					int sizeBefore = memos.size();
					memos.add(memo);
					Collections.sort(memos);
					int sizeAfter = memos.size();
					
					if(sizeBefore == 0 && sizeAfter > 0){
						memos.add(new MemoData(Constants.ItemType.NewAddType)); // "+" 메모 추가용 타입 추가 
					}
				}else if (type == BaseDBConnector.NotifyType.Update) {
					// indexOf relies on MemoData's equals. The incoming object goes back in at the
					// same index, so the order stays.
					int index = memos.indexOf(memo);
					if(index != -1){
						memos.remove(index);
						memos.add(index ,memo);
					}
				}else if (type == BaseDBConnector.NotifyType.Delete) {
					int index = memos.indexOf(memo);
					if(index != -1){
						memos.remove(index);
					}
					
					// Example: a memo plus the add entry (2) minus that memo leaves 1. The list is
					// then cleared so the grid shows its empty layout.
					if(memos.size() == 1){
						memos.clear();
					}
				}
			}
			
			// The adapter shares this list, so one refresh covers every branch.
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Uses request code 1109, which onActivityResult matches. Id -1 with a real index opens a new
	 * memo, while an edit passes its id with index -1.
	 */
	private void openMemoInput(long id, int index, int colorType, String autoTitle) {
		Intent intent = new Intent(getActivity(), MemoInputActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("memo_id", id);
		intent.putExtra("memo_index", index);
		intent.putExtra("color_type", colorType);
		// The title extra is left out when autoTitle is null or empty, as it is for edits.
		if(!TextUtils.isEmpty(autoTitle)){
			intent.putExtra("memo_title", autoTitle);
		}
		getActivity().startActivityForResult(intent, 1109);
	}

	private void openMemoManage() {
		Intent intent = new Intent(getActivity(), MemoManageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getActivity().startActivityForResult(intent, 1083);
	}
	
	@Override
	public void onEtcButtonClick(int which, DialogFragment dialog) {
		super.onEtcButtonClick(which, dialog);
		
		// Only the limit dialog is handled here. Button 0 is the memo-manage label given first in
		// onClick's showDialog call, and any button dismisses the dialog.
		if ("minihome_memo_max".equals(dialog.getTag())) {
			if(which == 0){
				openMemoManage();
			}
			
			dialog.dismiss();
		}
	}
	
	/**
	 * The tag given here is what onCompleteInflateCustomDialog matches to wire the dialog's
	 * buttons.
	 */
	private void showMoreDialog(String type) {
		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
		builder.setCustomContentId(R.layout.minihome_memo_more_dialog);
		builder.showDialog(getChildFragmentManager(), type);
	}
	
	@Override
	public void onCompleteInflateCustomDialog(View view, DialogFragment dialog) {
		super.onCompleteInflateCustomDialog(view, dialog);
		
		// Stored for every custom dialog, not only the more dialog.
		this.dialog = dialog;
		
		if ("minihome_memo_more".equals(dialog.getTag())) {
			view.findViewById(R.id.dm_add_memo_layout).setOnClickListener(this);
			view.findViewById(R.id.dm_manage_memo_layout).setOnClickListener(this);
			view.findViewById(R.id.dm_manage_minihome_layout).setOnClickListener(this);
		}		
	}
	
	private void openDecorationTab(int tabIndex) {
		Intent intent = new Intent(getActivity(), LockScreenDecorationActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("tab_index_for_decore", tabIndex);
		// Started without a request code, so no result comes back to this fragment.
		startActivity(intent);
	}
}
