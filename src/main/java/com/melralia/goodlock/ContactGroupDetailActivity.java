/*
 * Shows one contact group as a list of its members, under a header with the group's photo collage
 * and name and above a footer that can hold an ad. onCreate reads the group id from the intent and
 * builds the views, then LoadGroupDataTask reads the group and its members from the database off
 * the main thread, and onPostExecute builds the list. The members list is the same object the
 * adapter holds, so the database listener callbacks edit it in place and then refresh the views.
 * Adding members, deleting members, editing and deleting the group are handed to other activities
 * or dialogs, and their results come back through the listeners set up in registerDBListener.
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.ContactData;
import com.melralia.goodlock.data.GlideSignatureData;
import com.melralia.goodlock.data.OrgContactChildData;
import com.melralia.goodlock.data.OrgContactData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.dialog.GroupAddActivity;
import com.melralia.goodlock.dialog.QuickHubContactDialogActivity;
import com.melralia.goodlock.fragment.AlertDialogFragment;
import com.melralia.goodlock.util.GLUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.CircleOrRandomColorView;
import com.melralia.goodlock.view.FourImageView;
import com.melralia.goodlock.view.ListFooterTerm;
import com.melralia.goodlock.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * 연락처 그룹 상세
 */
public class ContactGroupDetailActivity extends BaseNeedContactPermissionActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	private static final String TAG = "ContactGroupDetailActivity";
	
	/**
	 * Null until LoadGroupDataTask finishes, or if no group matches groupId; replaced by the
	 * incoming object when a group Update arrives.
	 */
	private OrgContactData group;
	/**
	 * Passed to GroupMemberAdapter by reference, so adds and removes made here show up after
	 * notifyDataSetChanged without building a new adapter. Re-sorted after each listener merge.
	 */
	private ArrayList members;
	private GroupMemberAdapter adapter;	
	
	/**
	 * Kept so onDestroy can cancel the load and dismiss its loading dialog.
	 */
	private LoadGroupDataTask loadTask;
	private String title;
	/**
	 * -1 when the intent has no "group_id" extra.
	 */
	private long groupId;
	
	/**
	 * The last custom dialog reported by onCompleteInflateCustomDialog; onClick dismisses it when
	 * a row of the more menu is tapped.
	 */
	private DialogFragment dialog;	
	
	private ListFooterTerm footer;
	private LinearLayout backLayout;
	private TextView titleText;	
	private TextView selectedCountText;
	private ImageButton addButton;
	private ImageButton moreButton;
	
	private ListView listView;
	private LinearLayout emptyLayout;
	private ImageButton emptyAddButton;
	
	private FourImageView groupImageView;
	private TextView groupNameText;	
	
	/**
	 * When true, both the back key and the back layout clear it and call toggleSelectMode instead
	 * of leaving the screen.
	 */
	private boolean selectMode = false;

	/**
	 * These three flags are the inputs to GLUtils.getFooterHeight; mIsEnableAd is set by
	 * showAdAfterCheckListCount and mIsCompleteFirstLoadAd by the footer's first-ad callback.
	 */
	protected boolean mIsMore = false;
	protected boolean mIsEnableAd = false;
	protected boolean mIsCompleteFirstLoadAd = false;

	/**
	 * Starts with the bottom layout, more button and ad all hidden, so the footer takes little
	 * room until showAdAfterCheckListCount turns the ad on.
	 */
	private View createFooterView(){
		footer = new ListFooterTerm(this);
		footer.showBottomLayout(false);
		footer.showMoreSeeBtn(false);
		footer.showAd(false);

		// Must come after footer is assigned, since showMoreSeeBtn dereferences it.
		showMoreSeeBtn();
		
		footer.setOnClickMoreSeeListener(new ListFooterTerm.OnClickMoreSeeListener() {
			@Override
			public void onClickMoreSee() {
			}

			@Override
			public void onLoadedFirstAd() {
				// Once the first ad has loaded the footer height is recomputed with the new flag
				// and the list is told to lay out again; adapter may still be null here because
				// the footer is built in initView before loading ends.
				mIsCompleteFirstLoadAd = true;
				footer.setHeight(GLUtils.getFooterHeight(mIsMore,mIsEnableAd,mIsCompleteFirstLoadAd));
				if(adapter!=null)
					adapter.notifyDataSetChanged();
			}
		});
		footer.setAdBackgroundColor(Utils.getColor(this, R.color.white));
		footer.setFooterHDividerColor(R.color.white_10);
		return footer;
	}	

	/**
	 * Runs from setupList, after the load task has set group, so the collage and name can be
	 * filled at once. Tapping the name row opens the group editor through onClick; tapping
	 * anywhere else in the header closes the screen.
	 */
	private View createHeaderView(){		
		View view = LayoutInflater.from(this).inflate(R.layout.list_header_contact_group, null);
		FrameLayout groupImgLayout = (FrameLayout)view.findViewById(R.id.group_img_layout);
		LinearLayout groupNameLayout = (LinearLayout)view.findViewById(R.id.group_name_layout);
		
		groupImageView = (FourImageView)view.findViewById(R.id.four_img_view);
		groupNameText = (TextView)view.findViewById(R.id.group_name_txt);
		
		updateGroupImages();
		updateGroupName();

		groupNameLayout.setOnClickListener(this);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		return view;
	}
	
	private void startLoad(){
		loadTask = new LoadGroupDataTask();
		loadTask.execute();
	}
	
	/**
	 * The header is added before setAdapter because older ListView versions refuse addHeaderView
	 * once an adapter is set. An empty or null member list shows the empty layout in place of the
	 * list.
	 */
	private void setupList(){
		listView.addHeaderView(createHeaderView());
		adapter = new GroupMemberAdapter(this, members);
		listView.setAdapter(adapter);
		if( Utils.isEmpty(members) ){
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
		else{
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
	}
	
	private <T extends BaseData> void openContactDialog(T contactData){
		Intent intent = new Intent(this, QuickHubContactDialogActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
		intent.putExtra("contact_data", contactData); 
		// Request code 1013 is the one onActivityResult matches.
		startActivityForResult(intent, 1013);
		overridePendingTransition(0,0);
	}
	
	private void openContactList(){
		// Does nothing until the group has been loaded.
		if( group != null ){
			Intent intent = new Intent(this, ContactListLoadActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("group_data", group);
			startActivity(intent);
		}
	}
	
	private void openDeleteMember(long groupId){
		Intent intent = new Intent(this, DeleteContactGroupMemberActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("group_id", groupId);
		startActivity(intent);
	}
	
	private void openGroupEdit(){
		// Reads a fresh copy of the group from the database instead of using the field; the local
		// variable hides the field.
		OrgContactData group = DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().getItem(groupId);
		Intent intent = new Intent(this, GroupAddActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("group_data", group);
		intent.putExtra("group_type", Constants.GroupType.Contact);
		startActivity(intent);
	}
	
	/**
	 * Same list-or-empty switch as setupList, run after any member change so the empty layout
	 * appears when the last member goes, and disappears when the first arrives.
	 */
	private void refreshList(){
		if( adapter != null )
			adapter.notifyDataSetChanged();
		
		if( Utils.isEmpty(members) ){
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);			
		}
		else{
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);			
		}
	}
	
	/**
	 * Callers set selectMode first; true hides the count, add and more buttons and shows the
	 * delete title, false restores them and the group title.
	 */
	private void toggleSelectMode(){
		if( selectMode ){
			selectedCountText.setVisibility(View.GONE);
			addButton.setVisibility(View.GONE);
			moreButton.setVisibility(View.GONE);
			setTitleText(getString(R.string.delete_txt));
		}
		else{
			selectedCountText.setVisibility(View.VISIBLE);
			addButton.setVisibility(View.VISIBLE);
			moreButton.setVisibility(View.VISIBLE);			
			setTitleText(getString(R.string.group_txt));
		}
		refreshList();
	}
	
	private void updateGroupImages(){		
		// Any exception, for example group still being null, is swallowed and the collage keeps
		// its previous images.
		try{					
			groupImageView.updateTitleImgsV3(group.getChildListWithPhoto(), group.getContactList());
		}catch(Exception e){
		}

	}
	
	private void updateGroupName(){
		if( group != null )
			groupNameText.setText(group.getName());
	}
	
	private void updateSelectedCount(){
		int selectedCount = 0;
		if( members != null )
			selectedCount = members.size();
		
		// Shows the member count against a fixed limit of 50, the same limit onClick checks before
		// adding; with 12 members the format receives 12 and 50.
		selectedCountText.setText(getResources().getString(R.string.setting_select_info_txt2, selectedCount, 50) );		
	}
	
	private void setTitleText(String txt){
		titleText.setText(txt);
	}
	
	private void removeMember(BaseData data){
		// indexOf relies on BaseData equality, so the instance passed in need not be the one in
		// the list; a member not found leaves the list unchanged but the views are still
		// refreshed.
		int index = this.members.indexOf(data);
		if( index != -1 )
			members.remove(index);
		
		// The photo id list is rebuilt from the remaining members so the header collage no longer
		// shows the removed contact.
		group.setChildListWithPhoto(Utils.getContactIdsWithPhotoV3(getBaseContext(),group.getId(), this.members));

		updateSelectedCount();
		updateGroupImages();
		refreshList();
		updateSelectedCount();
		updateGroupImages();
	}
	
	private void initListener(){
		backLayout.setOnClickListener(this);
		addButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		emptyAddButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
	}
	
	private void initValue(){
		title = getIntent().getStringExtra("title_txt");
		groupId = getIntent().getLongExtra("group_id", -1);
		
		if( title == null )
			title = getString(R.string.minihome_navigation_contacts_txt);
	}
	
	private void showPopup(String key){
		// "delete_group" opens a confirm dialog tagged "delete_contact_group", handled in
		// onEtcButtonClick; other keys open an AlertDialogFragment, and "contact_group_more" gets
		// the custom menu layout whose rows are wired in onCompleteInflateCustomDialog.
		if( "delete_group".equals(key) )
			showDialog(new String[]{getString(R.string.delete_group_confirm_msg)}, new int[]{R.string.cancel_txt, R.string.delete_txt}, "delete_contact_group");
		else{
			AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
			if( "contact_group_more".equals(key) )
				builder.setCustomContentId(R.layout.contact_group_more_dialog);
			
			builder.showDialog(getSupportFragmentManager(), key);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Turns off the exit animation, matching the zero transition set in onCreate.
		overridePendingTransition(0, 0);
	}
	
	@Override
	protected void initView() {
		super.initView();
		backLayout = (LinearLayout)findViewById(R.id.back_layout);
		titleText = (TextView)findViewById(R.id.title_txt);
		selectedCountText = (TextView)findViewById(R.id.selected_count_txt);
		addButton = (ImageButton)findViewById(R.id.add_btn);
		moreButton = (ImageButton)findViewById(R.id.more_btn);
		
		listView = (ListView)findViewById(R.id.list);
		// The footer is added here, before setupList sets the adapter, so it exists before loading
		// ends.
		listView.addFooterView(createFooterView());

		titleText.setText(R.string.group_txt);
		
		emptyLayout = (LinearLayout)findViewById(R.id.empty_layout);
		emptyAddButton = (ImageButton)findViewById(R.id.empty_add_btn);
		emptyAddButton.setBackgroundResource(R.drawable.minihome_favorites_add_3);		
		
		// From KitKat on, the main layout is pushed down by the status bar height so content does
		// not sit under the bar shown by the transparent theme.
		if( OSVersion.isAfterKikat() ){
			findViewById(R.id.main_layout).setPadding(0, Utils.getStatusBarHeight(this), 0,0);
		}
		else{
			findViewById(R.id.main_layout).setPadding(0, 0,0,0);
		}
		
		((TextView)emptyLayout.findViewById(R.id.empty_txt1)).setText(getString(R.string.minihome_empty_contact_txt1));
		((TextView)emptyLayout.findViewById(R.id.empty_txt2)).setText(getString(R.string.minihome_empty_contact_txt2));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Logger.d(TAG, "onActivityResult() requestCode: " + requestCode + " , resultCode: " + resultCode );
		
		// 1013 is the contact dialog request and 1001 the result code it returns; data is read
		// without a null check, so this branch expects the extra to be present.
		if( requestCode == 1013 && resultCode == 1001 ){
			BaseData contactData = (BaseData)data.getParcelableExtra("contact_data");
			long contactId = -1;
			if( contactData instanceof ContactData )
				contactId = ((ContactData)contactData).getContactId();
			else if( contactData instanceof OrgContactChildData )
				contactId = ((OrgContactChildData)contactData).getContactId();
			
			refreshList();
			showMoreSeeBtn();
		}

	}

	@Override
	public void onBackPressed() {
		
		if( selectMode ){
			selectMode = false;
			toggleSelectMode();
		}
		else
			super.onBackPressed();
	}	
	
	@Override
	public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType type, long parentId, ArrayList<T> addItems, ArrayList<T> deleteItems) {
		super.onChanged(type, parentId, addItems, deleteItems);
		// Only AddAndDelete batches are merged here; the sort needs every element to be comparable
		// with the others or Collections.sort throws ClassCastException.
		if( type == BaseDBConnector.NotifyType.AddAndDelete ){
			this.members.addAll(addItems);
			this.members.removeAll(deleteItems);
			Collections.sort(this.members);
			
			// The group object gets the merged list and a rebuilt photo id list before the header
			// and count are redrawn from it.
			group.setContactList(this.members);
			group.setChildListWithPhoto(Utils.getContactIdsWithPhotoV3(getBaseContext(),group.getId(), this.members));

			updateSelectedCount();
			updateGroupImages();
			refreshList();
			showMoreSeeBtn();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){	
			case R.id.more_btn :
				showPopup("contact_group_more");
				break;				
			case R.id.add_btn :
			case R.id.empty_add_btn :
				// The adapter count is the member count, so a group at 50 or more members shows
				// the limit dialog, whose second button opens member deletion, instead of the
				// contact picker.
				if( adapter.getCount() >= 50 ){
					showDialog(new String[]{getString(R.string.minihome_contact_group_max_dialog_txt1), getString(R.string.minihome_contact_max_dialog_txt2)}, new int[]{R.string.close_txt, R.string.do_delete_txt}, "group_contact_max");
				}
				else{
					openContactList();
				}
				break;				
				
			case R.id.back_layout:
				if( selectMode ){
					selectMode = false;
					toggleSelectMode();				
				}
				else
					finish();				
				break;
			case R.id.group_name_layout :
				openGroupEdit();
				break;
			case R.id.contact_group_delete_layout :
				// The confirm dialog is opened before the more menu is dismissed; dialog was set
				// when that menu was inflated.
				showPopup("delete_group");
				dialog.dismiss();
				break;
			case R.id.contact_group_member_delete_layout :
				// With no members the menu stays open and a toast explains why; otherwise the
				// delete screen opens and the menu closes.
				if( Utils.isEmpty(members) )
					ToastMsgUtils.showCustom(this, R.string.not_exist_member_msg);
				else{
					openDeleteMember(groupId);
					dialog.dismiss();
				}
				break;
			case R.id.add_memeber_layout :
				// The menu is closed first, then the same 50-member check as the add buttons runs.
				dialog.dismiss();					
				if( adapter.getCount() >= 50 ){
					showDialog(new String[]{getString(R.string.minihome_contact_group_max_dialog_txt1), getString(R.string.minihome_contact_max_dialog_txt2)}, new int[]{R.string.close_txt, R.string.do_delete_txt}, "group_contact_max");
				}
				else{
					openContactList();
				}
				break;		
		}
	}

	@Override
	public void onCompleteInflateCustomDialog(View view, DialogFragment dialogFragment) {
		super.onCompleteInflateCustomDialog(view, dialogFragment);
		// Stored so that onClick can close this dialog after one of its rows is tapped.
		this.dialog = dialogFragment;
		
		String tag = dialogFragment.getTag();
		if( "contact_group_more".equals(tag) ){				
				
			TextView deleteMemberTxt = (TextView)view.findViewById(R.id.delete_member_txt);
			view.findViewById(R.id.contact_group_delete_layout).setOnClickListener(this);
			view.findViewById(R.id.contact_group_member_delete_layout).setOnClickListener(this);
			view.findViewById(R.id.add_memeber_layout).setOnClickListener(this);
			// The delete-member row is only recolored, not disabled; an empty tap is handled by
			// the toast in onClick.
			if( Utils.isEmpty(members) )
				deleteMemberTxt.setTextColor(Utils.getColor(this, R.color.disable_color));				
			else
				deleteMemberTxt.setTextColor(Utils.getColor(this, R.color.txt_base_color));				
		}
		else if( "delete_contact".equals(tag) ){				
			view.findViewById(R.id.delete_layout).setOnClickListener(this);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyTransparentTheme();
		overridePendingTransition(0, 0);
		setContentView(R.layout.activity_contact_group_detail);
		// initValue runs before startLoad so groupId is set for the background query, and initView
		// runs before it so the list, footer and empty views exist when onPostExecute uses them.
		initValue();
		initView();
		initListener();
		startLoad();
	}
	
	@Override
	public void onDestroy() {		
		super.onDestroy();		
		if( loadTask != null ){
			// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so its loading
			// dialog would stay open unless dismissed here.
			loadTask.cancel(true);
			if( loadTask.loadingDialog != null )
				loadTask.loadingDialog.dismiss();
		}
		if( footer != null )
			footer.onDestroy();		
	}
	
	@Override
	public void onEtcButtonClick(int which, DialogFragment dialogFragment) {
		super.onEtcButtonClick(which, dialogFragment);		
		
		String tag = dialogFragment.getTag();		
		
		// Button index 1 is the second button, "delete" in both dialogs this activity opens; the
		// dialog is dismissed whichever button was pressed.
		if( "group_contact_max".equals(tag) ){
			if( which == 1 )
				openDeleteMember(groupId);//group_id
			
			dialogFragment.dismiss();
		}
		else if( "delete_contact_group".equals(tag) ){
			
			if( which == 1 ){
				// The group is read again from the database and deleted, then the screen closes
				// since its group is gone.
				OrgContactData group = DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().getItem(groupId);
				DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().deleteItem(group);				
				finish();
			}			
			dialogFragment.dismiss();
		}			
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
		try {			
			// getItemAtPosition goes through the list's header-aware wrapper, so the position
			// already counts the header row; a failed cast is caught and only printed.
			OrgContactChildData member = (OrgContactChildData)adapterView.getItemAtPosition(position);			
			openContactDialog(member);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	@Override
	public void onPause() {
		super.onPause();
		// The footer is told about pause, resume and destroy because it may be showing an ad.
		if( footer != null )
			footer.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if( footer != null )
			footer.onResume();
	}
	
	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		// Forwarded so the footer can react to its visibility while scrolling.
		if( footer != null )
			footer.onScroll(arg0, arg1, arg2, arg3);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		
	}
	
	@Override
	protected void registerDBListener() {
		super.registerDBListener();
		DBMgr.getInstance().registerContactDBListener(this);
		DBMgr.getInstance().registerContactGroupDBListener(this);
		DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().addListener(this);
		DBMgr.getInstance().getDBConnector().getOrgContactChildDBConnector().addListener(this);
		DBMgr.getInstance().getDBConnector().getGlideSignatureDBConnector().addListener(this);
	}

	protected void showAdAfterCheckListCount(){
		// The ad is turned on only when there are at least 6 members; with 5 the footer stays as
		// built. It is only called after the first load, so later member changes never turn the ad
		// on or off.
		if( !Utils.isEmpty(members) && members.size() >= 6 ){
			footer.showAd(true);
			footer.showBottomLayout(true);
			mIsEnableAd = true;
		}
	}

	protected void showMoreSeeBtn(){
		footer.showMoreSeeBtn(mIsMore);
		// The height is set through post so it runs later on the UI thread, after the current
		// layout pass, and then the list is told to lay out again.
		footer.post(new Runnable() {
			@Override
			public void run() {
				footer.setHeight(GLUtils.getFooterHeight(mIsMore,mIsEnableAd,mIsCompleteFirstLoadAd));
				if(adapter!=null)
					adapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	protected void unregisterDBListener() {
		super.unregisterDBListener();
		DBMgr.getInstance().unregisterContactDBListener(this);
		DBMgr.getInstance().unregisterContactGroupDBListener(this);
		DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().removeListener(this);	
		DBMgr.getInstance().getDBConnector().getOrgContactChildDBConnector().removeListener(this);
		DBMgr.getInstance().getDBConnector().getGlideSignatureDBConnector().removeListener(this);

	}
	
	@Override
	public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType type, ArrayList<T> deleteItems) {
		super.onChanged(type, deleteItems);		
		// Only the first item decides whether this is a member deletion
		Iterator<T> iterator = deleteItems.iterator();
		// hasNext guards an empty list, which would otherwise make next throw; only Delete events
		// whose first item is a group member are handled.
		if( iterator.hasNext() && iterator.next() instanceof OrgContactChildData && type == BaseDBConnector.NotifyType.Delete ){
			this.members.removeAll(deleteItems);
			Collections.sort(this.members);
			group.setContactList(this.members);				
			group.setChildListWithPhoto(Utils.getContactIdsWithPhotoV3(getBaseContext(),group.getId(), this.members));
			updateSelectedCount();
			updateGroupImages();
			refreshList();
			showMoreSeeBtn();
		}
	}
	
	@Override
	public void onChanged(BaseDBConnector.NotifyType type, BaseData data) {
		super.onChanged(type, data);
		try {
			// Three kinds of change are handled: a group Update replaces the cached group and
			// renames the header, a member Delete removes that member, and a contact photo
			// signature change updates the matching member's signature.
			if( data instanceof OrgContactData ){// OrgContactData Change
				OrgContactData changeGroup = (OrgContactData)data;				
				if( type == BaseDBConnector.NotifyType.Update ){		// Update			
					group = changeGroup;
					title = changeGroup.getName();
					updateGroupName();
				}				
			}
			else if( data instanceof OrgContactChildData ){ // OrgContactChildData Change
				if( type == BaseDBConnector.NotifyType.Delete ){	// Delete
					OrgContactChildData changeChild = (OrgContactChildData)data;
					removeMember(changeChild);		
				}
			}
			else if( data instanceof GlideSignatureData){// GlideSignatureData Change
				GlideSignatureData glideData = (GlideSignatureData)data;
				if("contact".equals(glideData.getContentType())){

					// A probe member carrying this group's id and the changed contact id; indexOf
					// finds the stored member only if equality treats such a probe as equal to it.
					OrgContactChildData changeMember = new OrgContactChildData();
					changeMember.setGroupId(group.getId());
					changeMember.setContactId(glideData.getContentId());
					int index = members.indexOf(changeMember);

					if( index != -1 ){
						OrgContactChildData member = (OrgContactChildData)members.get(index);
						member.setSignatureValue(glideData.getValue());
						// The photo id list is rebuilt from group.getContactList so the collage
						// and list can pick up the new photo.
						group.setChildListWithPhoto(Utils.getContactIdsWithPhotoV3(getBaseContext(),group.getId(), group.getContactList()));
						updateGroupImages();
						updateGroupName();

						if( adapter != null )
							adapter.notifyDataSetChanged();
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * doInBackground writes group and members off the main thread, and onPostExecute reads them on
	 * the UI thread. When no group matches, members stays null, which the adapter and
	 * Utils.isEmpty checks treat as an empty group.
	 */
	class LoadGroupDataTask extends AsyncTask<Void, Void, Void>{
		/**
		 * Left visible to the activity so onDestroy can dismiss it when the task is cancelled.
		 */
		LoadingDialog loadingDialog = null;
		
		@Override
		protected Void doInBackground(Void... params) {
			
			Logger.d(TAG, "GetMusicDataAsync doInBackground()");
			group = DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().getItem(groupId);
			if( group != null ){
				members = DBMgr.getInstance().getDBConnector().getOrgContactChildDBConnector().getItems(groupId);
				group.setContactList(members);
				group.setChildListWithPhoto(Utils.getContactIdsWithPhotoV3(getBaseContext(),group.getId(), members));				
			}			
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Logger.d(TAG, "GetMusicDataAsync onPostExecute()");
			updateSelectedCount();
			setupList();
			showAdAfterCheckListCount();
			loadingDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Logger.d(TAG, "GetMusicDataAsync onPreExecute()");
			loadingDialog = new LoadingDialog(ContactGroupDetailActivity.this);
			loadingDialog.show();
			
		}
		
	}
	
	
	/**
	 * Draws each member as a round profile picture and a name; the other views in the shared row
	 * layout are hidden on every bind.
	 */
	class GroupMemberAdapter extends BaseAdapter {
		private ArrayList<OrgContactChildData> members;
		private LayoutInflater inflater;
		private Context context;
		
		class MemberViewHolder{
			FourImageView groupImages;
			CircleOrRandomColorView profileView;
			ImageView emptyImage;
			TextView titleText;
			TextView descriptionText;
			ImageButton deleteButton;
		}
		
		GroupMemberAdapter(Context context, ArrayList<OrgContactChildData> members){		
			this.context = context;
			this.members = members;
			// The inflater comes from the enclosing activity, not from the context argument.
			inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			// A null or empty list counts as zero rows.
			return Utils.isEmpty(this.members) ? 0 : this.members.size();
		}
		
		@Override
		public OrgContactChildData getItem(int position) {			
			return this.members.get(position);
		}
		
		@Override
		public long getItemId(int position) {			
			// Every row reports id 0; the list does not rely on stable ids.
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MemberViewHolder holder;
			// Rows are recycled: a new row caches its child views in a MemberViewHolder stored as
			// the view tag, and a reused row reads them back.
			if( convertView == null ){
				convertView = inflater.inflate(R.layout.list_item_org_contact_v2, null);
				holder = new MemberViewHolder();
				holder.groupImages = (FourImageView)convertView.findViewById(R.id.four_img_view);
				holder.profileView = (CircleOrRandomColorView)convertView.findViewById(R.id.profile_circle_view);
				holder.emptyImage = (ImageView)convertView.findViewById(R.id.group_empty_img);
				holder.titleText = (TextView)convertView.findViewById(R.id.title_txt);				
				holder.descriptionText = (TextView)convertView.findViewById(R.id.description_txt);				
				holder.deleteButton = (ImageButton)convertView.findViewById(R.id.delete_btn);
				holder.deleteButton.setBackgroundResource(R.drawable.base_selector_light);
				convertView.setTag(holder);
			}
			else{
				holder = (MemberViewHolder)convertView.getTag();
			}
			
			// Visibility is reset on every bind because a recycled row may have been changed by an
			// earlier bind.
			holder.profileView.setVisibility(View.VISIBLE);
			holder.titleText.setVisibility(View.VISIBLE);
			holder.groupImages.setVisibility(View.GONE);
			holder.emptyImage.setVisibility(View.GONE);
			holder.descriptionText.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.GONE);			
			
			OrgContactChildData member = getItem(position);
			// The contact URI is the Contacts content URI with the member's contact id appended,
			// passed with the name, random color and signature so the view can load the photo or
			// fall back to a colored circle.
			Uri shotCutUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, member.getContactId());
			holder.profileView.updateProfile(shotCutUri.toString(), member.getName(), member.getRandomColor(), member.getSignatureValue());
			holder.titleText.setText(member.getName());
			holder.titleText.setTextColor(Utils.getColor(context, R.color.white));
			
			return convertView;
		}
	}
}
