/*
 * Shows the device's visible, non-deleted contact groups that have at least one member, and opens
 * a contact-selection screen for the group the user taps. onCreateView reads the launch extras,
 * builds the list with an ad header and footer, and then starts LoadGroupsTask. That task fills
 * the shared groups list off the main thread. Its onPostExecute attaches GroupAdapter, decides
 * whether ads show and hides the loading animation. When the selection screen returns RESULT_OK
 * under request code 1050, the host activity also finishes with RESULT_OK. Lifecycle and scroll
 * callbacks are forwarded to the header, the footer and the adapter.
 */
package com.melralia.goodlock.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melralia.goodlock.ContactInGroupSelectActivity;
import com.melralia.goodlock.ContactListLoadActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.adpater.BaseAdAdapter;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.OrgContactData;
import com.melralia.goodlock.util.GLUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.ListAdHeader;
import com.melralia.goodlock.view.ListBannerView;
import com.melralia.goodlock.view.ListFooterTerm;

import java.util.ArrayList;

public class ContactGroupFragment extends Fragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private static final String TAG = "ContactGroupFragment";
	private View	rootView;

	private LinearLayout loadingLayout;
	private View loadingImage;

	private GroupAdapter adapter;

	private ListView listView;

    private ListFooterTerm footerTerm;
    private ListAdHeader adHeader;

    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    private LoadGroupsTask loadTask;

    /**
     * Read only for OrgOneType, but forwarded for every add type except ContactGroupType, so for
     * other types it may be null.
     */
    private ArrayList<OrgContactData> oldContacts;

    /**
     * One list row: the provider's group id, a display title that may be localized, and the member
     * count from the summary query.
     */
    public class GroupData {
		long id;
		String title;
		int count;

		GroupData() {}
	}
	/**
	 * Appended to by the background task and read by GroupAdapter by position.
	 */
	private ArrayList<GroupData> groups = new ArrayList<GroupData>();
	/**
	 * initValue overwrites this with the launch extra, which is null if that extra is absent.
	 */
	private Constants.ContactAddType addType = Constants.ContactAddType.OrgOneType;


    /**
     * These three flags feed GLUtils.getFooterHeight. mIsMore is reset to false after loading,
     * mIsEnableAd is set when there are more than 10 groups, and mIsCompleteFirstLoadAd is set
     * when the footer reports its first ad.
     */
    protected boolean mIsMore = false;
    protected boolean mIsEnableAd = false;
    protected boolean mIsCompleteFirstLoadAd = false;
    
	///////////////////////////////////////////////////////////////////////////////////////
	// LoadGroupsTask
	///////////////////////////////////////////////////////////////////////////////////////

	class LoadGroupsTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Queries groups that are not deleted and are visible, sorted by title with localized
		 * collation. Each row costs one extra summary query for its count. An exception stops the
		 * loop but keeps the groups already added.
		 */
		private void queryGroups() {
			Cursor cursor = null;
			try {      
				cursor = getActivity().getContentResolver().query(
						ContactsContract.Groups.CONTENT_URI, 
						new String[] {
								ContactsContract.Groups._ID, 
								ContactsContract.Groups.TITLE,
								ContactsContract.Groups.ACCOUNT_NAME,
								ContactsContract.Groups.ACCOUNT_TYPE,
								ContactsContract.Groups.DELETED,
								ContactsContract.Groups.GROUP_VISIBLE,
						}, 
						ContactsContract.Groups.DELETED + "=0 AND " + ContactsContract.Groups.GROUP_VISIBLE + "=1", 
						null, 
						ContactsContract.Groups.TITLE + " COLLATE LOCALIZED ASC");

				while (cursor.moveToNext()) {
					long id = cursor.getLong(0);
					String title = cursor.getString(1);
					String accountName = cursor.getString(2);
					String accountType = cursor.getString(3);
					String deleted = cursor.getString(4);
					String groupVisible = cursor.getString(5);
					
					Logger.d(TAG, "======================================================");
					Logger.d(TAG, "Id: "+id + " , Title ===> " + title);
					Logger.d(TAG, "Account Type ===> " + accountName);
					Logger.d(TAG, "Account Name ===> "+accountType);
					Logger.d(TAG, "Deleted ===> "+deleted);
					Logger.d(TAG, "Visible ===> "+groupVisible);
					
					String strGroupName = title;
					
					// Known default titles are matched case-insensitively and replaced with the
					// app's own strings; for example "family" becomes contact_group_family_txt.
					// Any other title is shown as stored.
					if(title.equalsIgnoreCase("My Contacts") == true)
						strGroupName = ContactGroupFragment.this.getString(R.string.contact_group_my_contact_txt);					
					else if(title.equalsIgnoreCase("Family") == true)
						strGroupName = ContactGroupFragment.this.getString(R.string.contact_group_family_txt);
					else if(title.equalsIgnoreCase("Friends") == true)
						strGroupName = ContactGroupFragment.this.getString(R.string.contact_group_friend_txt);
					else if(title.equalsIgnoreCase("Coworkers") == true)
						strGroupName = ContactGroupFragment.this.getString(R.string.contact_group_coworkers_txt);
					else if(title.equalsIgnoreCase("ICE") == true)
						strGroupName = ContactGroupFragment.this.getString(R.string.contact_group_emergency_txt);
					
					GroupData group = new GroupData();
					group.id = cursor.getLong(0);
					group.title = strGroupName;
					group.count = querySummaryCount(group.id);
					
					// Groups with a count of zero are dropped. A failed count query also yields 0,
					// so that group is dropped too.
					if(group.count > 0) {
						groups.add(group);
					}
				}
			} catch (Exception e){
				e.printStackTrace();
			} finally {
				if(cursor != null)
					cursor.close();
			}
		}


		/**
		 * Looks up the summary row for the one group with this _ID and returns SUMMARY_COUNT from
		 * the first row. It returns 0 when there is no row or the query throws.
		 */
		private int querySummaryCount(long id) {
			Cursor cursor = null;
			try {      
				cursor = getActivity().getContentResolver().query(
						ContactsContract.Groups.CONTENT_SUMMARY_URI, 
						
						new String[] {
								ContactsContract.Groups.SUMMARY_COUNT,
								ContactsContract.Groups.ACCOUNT_NAME,
								ContactsContract.Groups.ACCOUNT_TYPE
						}, 
						
						ContactsContract.Groups._ID + "=" +id , 
						null, 
						null);

				while (cursor.moveToNext()) {
					Logger.d(TAG, cursor.getString(1)+",  SummaryCount ===> "+cursor.getInt(0));
					return cursor.getInt(0);
				}
			} catch (Exception e){
				e.printStackTrace();
			} finally {
				if(cursor != null)
					cursor.close();
			}

			return 0;
		}

		@Override
		protected Void doInBackground(Void... params) {
			queryGroups();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			setAdapter();
			showAdAfterCheckListCount();
			hideLoading();

            mIsMore = false;
            showMoreSeeBtn();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}
	}

    /**
     * The footer starts with its bottom layout, more button and ad all hidden. The more-see click
     * does nothing. The first loaded ad sets its flag and recomputes the footer height, so the
     * footer makes room for the ad.
     */
    private View createFooterView() {
        footerTerm = new ListFooterTerm(getActivity());

        footerTerm.showBottomLayout(false);
        footerTerm.showMoreSeeBtn(false);
        footerTerm.showAd(false);

        // This dereferences footerTerm, so it must stay after the assignment above.
        showMoreSeeBtn();
        footerTerm.setOnClickMoreSeeListener(new ListFooterTerm.OnClickMoreSeeListener() {
            @Override
            public void onClickMoreSee() {
            }

            @Override
            public void onLoadedFirstAd() {
                mIsCompleteFirstLoadAd = true;

                footerTerm.setHeight(GLUtils.getFooterHeight(mIsMore, mIsEnableAd, mIsCompleteFirstLoadAd));

                if(adapter != null)	adapter.notifyDataSetChanged();
            }
        });
        return footerTerm;
    }

    private View createHeaderView() {
        adHeader = new ListAdHeader(getActivity());
        adHeader.showAd(false);
        // Pads the header by 20dp on top and 35dp below, converted to pixels for this device.
        adHeader.setPadding(0, Utils.getDipValue(getActivity(), 20), 0, Utils.getDipValue(getActivity(), 35));

        return adHeader;
    }

	private void loadGroups() {		
		loadTask = new LoadGroupsTask();
		loadTask.execute();
	}

	
	private void initListener() {
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
	}

	private void initValue() {
		
		addType = (Constants.ContactAddType)getActivity().getIntent().getSerializableExtra("contact_add_type");
		
		if(addType == Constants.ContactAddType.OrgOneType) {
			oldContacts = getActivity().getIntent().getParcelableArrayListExtra("contact_old_datas");
		}
	}

	private void initView() {
		listView = (ListView)rootView.findViewById(R.id.list);
		loadingLayout = (LinearLayout)rootView.findViewById(R.id.loading_layout);
		loadingImage = rootView.findViewById(R.id.loading_img);
		
		// Header and footer are added here, before the adapter is set in onPostExecute.
		listView.addHeaderView(createHeaderView());
		listView.addFooterView(createFooterView());
	}

	private void startContactSelect(long groupId, String groupName) {
		// Casts the host, so this fragment works only inside ContactListLoadActivity.
		BaseData contactGroupData = ((ContactListLoadActivity)getActivity()).getContactGroupData();

        Intent intent = new Intent(getActivity(), ContactInGroupSelectActivity.class);
		intent.putExtra("group_id_of_contact", groupId);
		intent.putExtra("group_name", groupName);
		intent.putExtra("group_data", contactGroupData);
		intent.putExtra("contact_add_type", addType);

		if(addType != Constants.ContactAddType.ContactGroupType) {
			intent.putExtra("contact_old_datas", oldContacts);
		}
		
		// onActivityResult matches this request code, 1050.
		startActivityForResult(intent, 1050);
	}

	private void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		loadingImage.setBackgroundResource(com.melralia.goodlock.R.drawable.loading_anim);
		AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getBackground();
		frameAnimation.start();
	}

	/**
	 * Sets the background again only to obtain the AnimationDrawable it stops, then hides the
	 * whole loading layout.
	 */
	private void hideLoading() {
		loadingImage.setBackgroundResource(com.melralia.goodlock.R.drawable.loading_anim);
		AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getBackground();
		frameAnimation.stop();
		loadingLayout.setVisibility(View.GONE);  
	}

	private void setAdapter() {
		adapter = new GroupAdapter(getActivity());
		listView.setAdapter(adapter);
	}
	
	/**
	 * Item ids are plain positions within groups. Header and footer rows are not counted here.
	 */
	class GroupAdapter extends BaseAdAdapter {

		private LayoutInflater inflater;	

		public GroupAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return groups.size();
		}

		@Override
		public Object getItem(int position) {
			return groups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(com.melralia.goodlock.R.layout.music_play_list_folder_item, null);
				holder = new ViewHolder();
				holder.contentLayout = (LinearLayout)convertView.findViewById(R.id.item_content_layout);
				holder.albumImage = (ImageView) convertView.findViewById(R.id.album_img);
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
                holder.bannerView = (ListBannerView)convertView.findViewById(R.id.list_banner_view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

            GroupData data = (GroupData) getItem(position);
            // The banner is hidden and the content shown on every bind, because a recycled row
            // could come back in either state.
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.bannerView.setVisibility(View.GONE);
            holder.albumImage.setBackgroundResource(com.melralia.goodlock.R.drawable.player_folder);
            holder.titleView.setText(data.title);
            // Formats the count_person string with the count passed as text; for example, 3
            // members passes "3".
            holder.nameView.setText(getString(R.string.count_person, String.valueOf(data.count)));
			return convertView;
        }

    }


	/**
	 * Cached in each row's tag so a recycled row skips its findViewById calls.
	 */
	private class ViewHolder {
		private LinearLayout contentLayout;
		private ImageView albumImage;
		private TextView titleView;
		private TextView nameView;
		private CheckBox checkBox;
        ListBannerView bannerView;
	}

	
	///////////////////////////////////////////////////////////////////////////////////////
	// Base Override
	///////////////////////////////////////////////////////////////////////////////////////	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d(TAG, "requestCode: "+ requestCode + " , resultCode: "+resultCode);

		// Only request code 1050 is handled. A cancelled or failed selection leaves this screen
		// open.
		switch(requestCode) {
		case 1050:
			if(resultCode == Activity.RESULT_OK) {
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
			break;
		}	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateView()");

		rootView = inflater.inflate(R.layout.contact_group_list_fragment, container, false);

		// loadGroups must come after initView, because the task's onPreExecute shows the loading
		// views that initView finds.
		initValue();
		initView();
		initListener();
		loadGroups();

		return rootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

        if(adHeader != null) adHeader.onDestroy();
        if(footerTerm != null) footerTerm.onDestroy();
        if(adapter != null) adapter.onDestroy();

        // A cancelled AsyncTask does not run onPostExecute, so the list views are not touched
        // after destruction.
        if(loadTask != null) loadTask.cancel(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// The position counts the header row, and getItemAtPosition maps it through the list's
			// wrapped adapter. A header or footer tap yields no GroupData and ends in the catch.
			GroupData group = (GroupData) parent.getItemAtPosition(position);

			startContactSelect(group.id, group.title);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

        if(adHeader != null) adHeader.onPause();
        if(footerTerm != null) footerTerm.onPause();
        if(adapter != null) adapter.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();

        if(adHeader != null) adHeader.onResume();
        if(footerTerm != null) footerTerm.onResume();
        if(adapter != null) adapter.onResume();
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(adHeader != null) adHeader.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if(footerTerm != null) footerTerm.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {         
	}

    /**
     * The button state is applied at once. The height change is posted to run on the UI thread
     * after the current work, and the adapter is then refreshed so the list measures again.
     */
    protected void showMoreSeeBtn() {
        footerTerm.showMoreSeeBtn(mIsMore);

        footerTerm.post(new Runnable() {
            @Override
            public void run() {
                footerTerm.setHeight(GLUtils.getFooterHeight(mIsMore, mIsEnableAd, mIsCompleteFirstLoadAd));

                if(adapter != null)	adapter.notifyDataSetChanged();
            }
        });
    }

    private void showAdAfterCheckListCount() {
        // The footer ad shows only above 10 groups: 11 groups enables it, 10 do not.
        if(Utils.isEmpty(groups) == false && groups.size() > 10) {
            footerTerm.showAd(true);
            footerTerm.showBottomLayout(true);

            mIsEnableAd = true;
        }

        // header ad
        if(Utils.isEmpty(groups) == false && groups.size() > 0 && adHeader != null) {
            // The header ad shows whenever at least one group loaded.
            adHeader.showAd();
        }
    }
}
