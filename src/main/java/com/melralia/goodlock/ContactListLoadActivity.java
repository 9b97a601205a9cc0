/*
 * Hosts a two-page contact picker. A ViewPager shows ContactGroupFragment at index 0 and
 * ContactAllFragment at index 1, and onPageSelected keeps the two tab text views in step with the
 * current page. The "contact_add_type" and "group_data" launch extras set the mode and the
 * selection limit. The pages report back through onChangedSelectedCount and updateSeletedCountTxt,
 * and the OK button hands confirmation to the index-1 fragment. Search is launched with request
 * 1051, and an OK result from it closes this screen with OK as well.
 */
package com.melralia.goodlock;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.ContactData;
import com.melralia.goodlock.data.ContactGroupData;
import com.melralia.goodlock.data.OrgContactChildData;
import com.melralia.goodlock.data.OrgContactData;
import com.melralia.goodlock.fragment.ContactAllFragment;
import com.melralia.goodlock.fragment.ContactGroupFragment;
import com.melralia.goodlock.fragment.MusicLoadPagerAdapter;
import com.melralia.goodlock.util.AppPermission;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;

public class ContactListLoadActivity extends BaseNeedContactPermissionActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{
	private static final String TAG = ContactListLoadActivity.class.getSimpleName();
	
	private LinearLayout mBackLayout;
	private TextView mSelectedCountTxt;
	private ImageButton mRightSearchBtn;
	private TextView mRightOkBtnTxt;
	private TextView mFolderTabBtn;
	private TextView mAllTabBtn;
	private ViewPager mViewPager;
	private ArrayList<Class<? extends Fragment>> mPageFragments = new ArrayList<Class<? extends Fragment>>();
	private MusicLoadPagerAdapter mPagerAdapter;
	
	private BaseData mData;
	private Constants.ContactAddType mContactAddType = Constants.ContactAddType.OrgOneType;
	private boolean isPermissionRequest = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_list_load);
		// initValue must run before initView, because initView reads mData to decide where the
		// starting selected count comes from; setupPager must run before updateTab so the tabs
		// match the page set by setCurrentItem(0).
		initValue();
		initView();
		initListener();
		setupPager(0);
		updateTab(0);
	}
	
	
	
	@Override
	protected void initView() {
		super.initView();
		mBackLayout = (LinearLayout)findViewById(R.id.back_layout);
		mSelectedCountTxt = (TextView)findViewById(R.id.selected_count_txt);
		mRightSearchBtn = (ImageButton)findViewById(R.id.right_search_img_btn);
		mRightOkBtnTxt = (TextView)findViewById(R.id.right_btn_txt);
		mFolderTabBtn = (TextView)findViewById(R.id.folder_btn);
		mAllTabBtn = (TextView)findViewById(R.id.all_btn);
		mViewPager= (ViewPager)findViewById(R.id.pager);
		
		mRightSearchBtn.setVisibility(View.VISIBLE);
		setRightOkBtnEnable(false);
		
		mSelectedCountTxt.setVisibility(View.VISIBLE);
		// Without group data the starting count is the size of the "contact_old_datas" list, and a
		// missing list counts as 0.
		if(mData == null){
			ArrayList<OrgContactChildData> contactIdList = getIntent().getParcelableArrayListExtra("contact_old_datas");
			int count = (contactIdList != null) ? contactIdList.size() : 0;
			updateSeletedCountTxt(count);
		}else{
			// With group data the count comes from the group's own child list; a BaseData of any
			// other type leaves the count text unset.
			if(mData instanceof OrgContactData){
				ArrayList<OrgContactChildData> childList = ((OrgContactData) mData).getContactList();
				int count = (childList != null) ? childList.size() : 0;
				updateSeletedCountTxt(count);
			}else if(mData instanceof ContactGroupData){
				ArrayList<ContactData> childList = ((ContactGroupData) mData).getContactDataList();
				int count = (childList != null) ? childList.size() : 0;
				updateSeletedCountTxt(count);
			}
		}
	}
	
	/**
	 * Position 0 shows the folder tab in black with no background and greys the all tab with the
	 * player_tap_foc drawable; every other position swaps the two styles.
	 */
	private void updateTab(int position){
		if(position == 0){
			mFolderTabBtn.setTextColor(getResources().getColor(R.color.black));
			mFolderTabBtn.setBackgroundResource(0);
			mFolderTabBtn.setBackground(null);
			
			mAllTabBtn.setTextColor(getResources().getColor(R.color.common_tab_disable_txt_color));
			mAllTabBtn.setBackgroundResource(R.drawable.player_tap_foc);
		}else {
			mFolderTabBtn.setBackgroundResource(R.drawable.player_tap_foc);
			mFolderTabBtn.setTextColor(getResources().getColor(R.color.common_tab_disable_txt_color));
			
			mAllTabBtn.setTextColor(getResources().getColor(R.color.black));
			mAllTabBtn.setBackgroundResource(0);
			mAllTabBtn.setBackground(null);
		}
	}
	
	private void initValue(){
		Intent intent = getIntent();
		mContactAddType = (Constants.ContactAddType) intent.getSerializableExtra("contact_add_type");
		mData = intent.getParcelableExtra("group_data");
	}
	
	private void initListener(){
		mBackLayout.setOnClickListener(this);
		mRightSearchBtn.setOnClickListener(this);
		mRightOkBtnTxt.setOnClickListener(this);
		mFolderTabBtn.setOnClickListener(this);
		mAllTabBtn.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(this);
	}
	
	/**
	 * The order of the adds fixes the page indexes: 0 is the group page and 1 is the all page,
	 * matching the folder_btn/all_btn handlers and getFragment(1) in onClick.
	 */
	private void setupPager(int page){
		mPageFragments.add(ContactGroupFragment.class);
		mPageFragments.add(ContactAllFragment.class);
		
		mPagerAdapter = new MusicLoadPagerAdapter(getSupportFragmentManager(),this,mPageFragments);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setCurrentItem(page);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The check runs only below API 33 (TIRAMISU) and when isAfterMarshMallow is true. Once
		// the info screen has returned with request 1055, isPermissionRequest stays true, so later
		// resumes do not reopen it.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && OSVersion.isAfterMarshMallow()){
			AppPermission.getInstance().loadPermission(this);
			if(!isPermissionRequest){
				if(!AppPermission.getInstance().isGrantPermission("android:read_contacts")){
					openPermissionGrantInfo();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == 1051){
			if(resultCode == RESULT_OK){
				setResult(RESULT_OK);
				finish();
			}
		}else if(requestCode == 1055){
			// The flag is set for any result code, so the info screen is shown at most once per
			// activity instance.
			isPermissionRequest = true;
			if(resultCode == RESULT_OK){
				Utils.startInstalledAppDetailsActivity(ContactListLoadActivity.this);
			}
		}
	}
	
	public void onChangedSelectedCount(int selectedCount,int selectedCheckCount){
		boolean enable = true;
		// The button is disabled only when both counts are zero or below; for example, (0, 2)
		// enables it and (0, 0) disables it.
		if(selectedCheckCount <= 0 && selectedCount <= 0){
			enable = false;
		}
		setRightOkBtnEnable(enable);
	}
	
	public BaseData getContactGroupData(){
		return mData;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout: finish();
			break;
		case R.id.right_search_img_btn: openContactSearch();
			break;
		case R.id.right_btn_txt: 
			// Confirmation always goes to the fragment at index 1, whichever page is showing; the
			// cast depends on the order set in setupPager.
			ContactAllFragment fragment = (ContactAllFragment) mPagerAdapter.getFragment(1);
			fragment.confirmProcess();
			break;
		case R.id.folder_btn: mViewPager.setCurrentItem(0);
			break;
		case R.id.all_btn: mViewPager.setCurrentItem(1);
			break;
		}
	}

	
	private void openContactSearch(){
		Intent intent = new Intent(ContactListLoadActivity.this,ContactSearchActivity.class);
		intent.putExtra("contact_add_type", mContactAddType);
		// OrgOneType forwards the caller's original "contact_old_datas" list to search, and every
		// other type forwards the group data instead.
		if(mContactAddType == Constants.ContactAddType.OrgOneType){
			Intent requestIntent = getIntent();
			intent.putParcelableArrayListExtra("contact_old_datas", requestIntent.getParcelableArrayListExtra("contact_old_datas"));
		}else{
			intent.putExtra("group_data", mData);
		}
		startActivityForResult(intent, 1051);
		
	}
	private void openPermissionGrantInfo(){
		Intent intent = new Intent(ContactListLoadActivity.this,PermissionGrantInfoActivity.class);
		startActivityForResult(intent, 1055);
	}
	
	public void setRightOkBtnEnable(boolean isEable){
		Logger.d(TAG, "setOkBtnVisible() isEnable: " + isEable);
		mRightOkBtnTxt.setEnabled(isEable);
		
		if(isEable){
			mRightOkBtnTxt.setTextColor(getResources().getColor(R.color.title_right_txt_color));
		}else{
			mRightOkBtnTxt.setTextColor(getResources().getColor(R.color.txt_disable_color));
		}
	}
	
	/**
	 * The limit passed to the format string is 15 without group data and 50 with it; for example,
	 * 3 selected in a group formats with (3, 50).
	 */
	public void updateSeletedCountTxt(int selectedCount){
		if(mData == null){
			mSelectedCountTxt.setText(getResources().getString(R.string.setting_select_info_txt2,selectedCount,15));
		}else{
			mSelectedCountTxt.setText(getResources().getString(R.string.setting_select_info_txt2,selectedCount,50));
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		Logger.d(TAG,"onPageSelected " + position);
		updateTab(position);
	}

}
