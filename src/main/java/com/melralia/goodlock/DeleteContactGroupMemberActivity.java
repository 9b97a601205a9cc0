/*
 * Shows the members of one contact group and deletes the ones the user checks. Members are loaded
 * from the local database by the "group_id" extra in an AsyncTask, and the adapter is built only
 * when the load finishes. mSelectedMembers mirrors the checked flags on the list items, and
 * updateAllCheckState uses its size to set the header checkbox and the delete button. Deleting
 * goes through the child DB connector; because this activity is registered as that connector's
 * listener, a Delete notice in onChanged removes the same items from mMemberList and redraws the
 * list. The list header also holds a ListAdHeader, which receives the activity's lifecycle calls
 * and the list's scroll calls.
 */
package com.melralia.goodlock;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.OrgContactChildData;
import com.melralia.goodlock.data.OrgContactData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.CircleOrRandomColorView;
import com.melralia.goodlock.view.FourImageView;
import com.melralia.goodlock.view.ListAdHeader;
import com.melralia.goodlock.view.LoadingDialog;

import java.util.ArrayList;

public class DeleteContactGroupMemberActivity extends BaseNeedContactPermissionActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private static final String TAG = DeleteContactGroupMemberActivity.class.getSimpleName();
	
	private LinearLayout mBackLayout;
	private TextView mTitleTxt;
	private TextView mDeleteBtnTxt;
	private ListView mList;
	private CheckBox mAllChkBox;
	private ArrayList<OrgContactChildData> mMemberList;
	private ArrayList<OrgContactChildData> mSelectedMembers;
	private MemberListAdapter mAdapter;
	private ListAdHeader mListAdHeader;
	private OrgContactData mGroupData;
	private long mGroupId;
	private LoadGroupDataTask mLoadTask;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delete_contact_group_member);
		// If any setup step throws, the stack trace is printed and the screen closes.
		try {
			initValue();
			initView();
			initListener();
			startLoadingTask();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
		
		
	}
	
	
	@Override
	protected void initView() {
		super.initView();
		mBackLayout = (LinearLayout)findViewById(R.id.back_layout);
		mTitleTxt = (TextView)findViewById(R.id.title_txt);
		mDeleteBtnTxt = (TextView)findViewById(R.id.delete_btn_txt);
		mList = (ListView)findViewById(R.id.list);
		// The header is added before any adapter is set, which happens later in onPostExecute. It
		// takes list position 0, so onItemClick reads rows through getItemAtPosition, which
		// accounts for the header.
		mList.addHeaderView(createListHeader());
		setRightOkBtnEnable(false);
	}
	
	private void initValue() throws Exception{
		// A missing extra leaves -1, which is then used as the group id for both DB lookups.
		mGroupId = getIntent().getLongExtra("group_id", -1);
		mSelectedMembers = new ArrayList<OrgContactChildData>();
	}
	
	private void initListener(){
		mBackLayout.setOnClickListener(this);
		mDeleteBtnTxt.setOnClickListener(this);
		// mAllChkBox only exists after createListHeader has run from initView, so initListener
		// must come after initView.
		mAllChkBox.setOnClickListener(this);
		mList.setOnItemClickListener(this);
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Logger.d(TAG, "kht onScrollStateChanged() " + scrollState);
				// Any change of scroll state clears the only-change-check mode, so rows drawn
				// afterwards reload their profile views.
				mAdapter.setOnlyChangeCheck(false);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				Logger.d(TAG, "kht onScroll()");
				if(mListAdHeader != null){
					mListAdHeader.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}
	
	private View createListHeader(){
		View view = LayoutInflater.from(DeleteContactGroupMemberActivity.this).inflate(R.layout.music_play_load_list_header_layout,null);
		mListAdHeader = (ListAdHeader)view.findViewById(R.id.list_ad_header);
		mAllChkBox = (CheckBox)view.findViewById(R.id.check_box);
		mListAdHeader.showAd(true);
		return view;
	}
	
	private void startLoadingTask(){
		mLoadTask = new LoadGroupDataTask();
		mLoadTask.execute();
	}
	
	private void setupAdapter(){
		mAdapter = new MemberListAdapter(DeleteContactGroupMemberActivity.this, mMemberList);
		mList.setAdapter(mAdapter);
	}
	
	private void refreshAdapter(){
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	
	@Override
	protected void registerDBListener() {
		super.registerDBListener();
		DBMgr.getInstance().getDBConnector().getOrgContactChildDBConnector().addListener(this);
	}
	
	@Override
	protected void unregisterDBListener() {
		super.unregisterDBListener();
		DBMgr.getInstance().getDBConnector().getOrgContactChildDBConnector().removeListener(this);
	}
	
	@Override
	public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType notifyType,ArrayList<T> items) {
		super.onChanged(notifyType, items);
		
		// Only the first item is examined, because of the break. If that item is an
		// OrgContactChildData and the notice is a Delete, every item in the batch is removed from
		// mMemberList.
		for(T data : items){
			if(data instanceof OrgContactChildData){
				if(notifyType == BaseDBConnector.NotifyType.Delete){
					mMemberList.removeAll(items);
					refreshAdapter();
				}
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d(TAG, "onActivityResult() requestCode: " + requestCode +" , resultCode: " + resultCode);
		if(requestCode == 1013){
			if(resultCode == 1001){
				// Result 1001 for request 1013 carrying an OrgContactData only redraws the list;
				// no data is reloaded.
				BaseData baseData = data.getParcelableExtra("contact_data");
				if(baseData != null && baseData instanceof OrgContactData){
					refreshAdapter();
				}
			}
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout: finish();
			break;
		case R.id.delete_btn_txt: showPopup("delete_contact");
			break;
		case R.id.check_box: 
			Logger.d(TAG, "mAllChkBox.isChecked(): " + mAllChkBox.isChecked());
			boolean isCheck = mAllChkBox.isChecked();
			// The header box sets every member to its own state, and the selection is then
			// rebuilt: it is emptied, and refilled with all members only when the box is checked.
			for(OrgContactChildData data : mMemberList){
				data.setChecked(isCheck);
			}
			mAdapter.notifyDataSetChanged();
			
			if(!Utils.isEmpty(mSelectedMembers)){
				mSelectedMembers.clear();
			}
			if(isCheck){
				mSelectedMembers.addAll(mMemberList);
			}
			updateAllCheckState(mSelectedMembers.size());
			break;
		}
	}
	
	private void updateAllCheckState(int selectedCount){
		
		// For example, 3 selected out of 3 checks the header box and 2 out of 3 clears it. With an
		// empty list and 0 selected, the box is checked but the delete button stays disabled.
		if(selectedCount == mMemberList.size()){
			mAllChkBox.setChecked(true);
		}else{
			mAllChkBox.setChecked(false);
		}
		
		boolean enable = true;
		if(selectedCount <= 0 ){
			enable = false;
		}
		setRightOkBtnEnable(enable);
	}
	
	public void setRightOkBtnEnable(boolean isEable){
		Logger.d(TAG, "setOkBtnVisible() isEnable: " + isEable);
		mDeleteBtnTxt.setEnabled(isEable);
		
		if(isEable){
			mDeleteBtnTxt.setTextColor(getResources().getColor(R.color.title_right_txt_color));
		}else{
			mDeleteBtnTxt.setTextColor(getResources().getColor(R.color.txt_disable_color));
		}
	}
	
	private void showPopup(String tag){
		if("delete_contact".equals(tag)){
			showDialog(new String[]{getString(R.string.music_play_delete_dialog_txt)},new int[]{R.string.cancel_txt,R.string.delete_txt},tag);
		}
	}
	
	@Override
	public void onEtcButtonClick(int id, DialogFragment dialog) {
		super.onEtcButtonClick(id, dialog);
		
		if("delete_contact".equals(dialog.getTag())){
			// Only button id 1 deletes the current selection; any other id just dismisses the
			// dialog.
			if(id == 1){
				DBMgr.getInstance().getDBConnector().getOrgContactChildDBConnector().deleteItems(mSelectedMembers);
				ToastMsgUtils.showCustom(getBaseContext(),R.string.applied_msg);
				
				// The screen closes if the member list is empty at this point; otherwise the
				// selection is cleared and the delete button is disabled.
				if(Utils.isEmpty(mMemberList)){
					finish();
				}else{
					mSelectedMembers.clear();
					setRightOkBtnEnable(false);
				}
			}
			dialog.dismiss();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mListAdHeader != null){
			mListAdHeader.onResume();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(mListAdHeader != null){
			mListAdHeader.onPause();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mListAdHeader != null){
			mListAdHeader.onDestroy();
		}
		// The load is cancelled and its dialog dismissed so neither outlives the activity.
		if(mLoadTask != null){
			mLoadTask.cancel(true);
			if(mLoadTask.mLoadingDialog != null){
				mLoadTask.mLoadingDialog.dismiss();
			}
		}
	}
	
	/**
	 * onPreExecute shows a loading dialog on the UI thread, doInBackground fills mGroupData and
	 * mMemberList, and onPostExecute builds the adapter from that list and hides the dialog. UI
	 * code reads the list only once the adapter exists.
	 */
	class LoadGroupDataTask extends AsyncTask<Void, Void, Void>{
		LoadingDialog mLoadingDialog = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Logger.d(TAG, "GetMusicDataAsync onPreExecute()");
			mLoadingDialog = new LoadingDialog(DeleteContactGroupMemberActivity.this);
			mLoadingDialog.show();
		}
		@Override
		protected Void doInBackground(Void... params) {
			Logger.d(TAG, "GetMusicDataAsync doInBackground()");
			mGroupData = DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().getItem(mGroupId);
			mMemberList = DBMgr.getInstance().getDBConnector().getOrgContactChildDBConnector().getItems(mGroupId);
			// The member list is attached to the group along with the photo data that
			// Utils.getContactIdsWithPhotoV3 computes for the group id and its members.
			mGroupData.setContactList(mMemberList);
			mGroupData.setChildListWithPhoto(Utils.getContactIdsWithPhotoV3(getBaseContext(),
					mGroupData.getId(), mMemberList));
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Logger.d(TAG, "GetMusicDataAsync onPostExecute()");
			setupAdapter();
			mLoadingDialog.dismiss();
			
		}
	}
	
	
	
	
	class MemberListAdapter extends BaseAdapter{
		private Context mContext;
		private ArrayList<OrgContactChildData> mItems;
		private LayoutInflater mInflater;
		/**
		 * When true, getView skips updateProfile and refreshes only the name and checkbox. A row
		 * tap sets it and a scroll state change clears it.
		 */
		private boolean isOnlyChangeCheck = false;
		
		MemberListAdapter(Context context, ArrayList<OrgContactChildData> items){
			mContext = context;
			mItems = items;
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public void setOnlyChangeCheck(boolean isOnlyChangeCheck){
			this.isOnlyChangeCheck = isOnlyChangeCheck;
		}

		@Override
		public int getCount() {
			return (Utils.isEmpty(mItems))? 0 : mItems.size();
		}

		@Override
		public OrgContactChildData getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so selection depends on the item object, never on the id
			// passed to onItemClick.
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.list_item_org_contact_v2, null);
				viewHolder = new ViewHolder();
				viewHolder.fourImageView = (FourImageView)convertView.findViewById(R.id.four_img_view);
				viewHolder.profileCircleView = (CircleOrRandomColorView)convertView.findViewById(R.id.profile_circle_view);
				viewHolder.groupEmptyImg = (ImageView)convertView.findViewById(R.id.group_empty_img);
				viewHolder.titleTxt = (TextView)convertView.findViewById(R.id.title_txt);
				viewHolder.descriptionTxt = (TextView)convertView.findViewById(R.id.description_txt);
				viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.check_box);
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Visibility is set on every call because convertView may be a recycled row.
			viewHolder.profileCircleView.setVisibility(View.VISIBLE);
			viewHolder.titleTxt.setVisibility(View.VISIBLE);
			
			viewHolder.fourImageView.setVisibility(View.GONE);
			viewHolder.groupEmptyImg.setVisibility(View.GONE);
			viewHolder.descriptionTxt.setVisibility(View.GONE);
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			
			OrgContactChildData data = getItem(position);
			
			if(!isOnlyChangeCheck){
				// The profile view gets a Contacts content URI built by appending the member's
				// contact id.
				Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, data.getContactId());
				viewHolder.profileCircleView.updateProfile(uri.toString(), data.getName(), data.getRandomColor(),data.getSignatureValue());
			}
			viewHolder.titleTxt.setText(data.getName());
			viewHolder.titleTxt.setTextColor(Utils.getColor(mContext,R.color.txt_base_color));
			
			// The checkbox ignores touches and focus, so taps reach the list's onItemClick, which
			// flips the item's flag; the box only displays that flag.
			viewHolder.checkBox.setClickable(false);
			viewHolder.checkBox.setFocusable(false);
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			viewHolder.checkBox.setChecked(data.isChecked());
			viewHolder.checkBox.setTag(data);
				
			return convertView;
		}
		
		class ViewHolder{
			FourImageView fourImageView;
			CircleOrRandomColorView profileCircleView;
			ImageView groupEmptyImg;
			TextView titleTxt;
			TextView descriptionTxt;
			CheckBox checkBox;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The header row has no item, so tapping it does nothing.
		if(adapter.getItemAtPosition(position) == null){
			return;
		}
		
		OrgContactChildData data = (OrgContactChildData)adapter.getItemAtPosition(position);
		// The flag is flipped first, and the selection list follows its new value: checked adds
		// the item, unchecked removes it. Only-change-check mode is set so the redraw skips
		// reloading profile views.
		data.setChecked(!data.isChecked());
		mAdapter.setOnlyChangeCheck(true);
		mAdapter.notifyDataSetChanged();
		
		if(data.isChecked()){
			mSelectedMembers.add(data);
		}else{
			mSelectedMembers.remove(data);
		}
		updateAllCheckState(mSelectedMembers.size());
	}

}
