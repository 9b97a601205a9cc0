/*
 * Shows the device's mobile phone numbers as a checkable list and records which entries the user
 * checks or unchecks relative to a set of contacts chosen earlier. onCreateView runs initValue,
 * which fills oldContacts and the selection limit from the host ContactListLoadActivity's group
 * data or from the launching intent, then builds the views and starts LoadContactsTask. The task
 * reads the contacts in the background, keeps one entry per normalized number, pre-checks entries
 * found in oldContacts, and on completion attaches the adapter and decides ad visibility. Row taps
 * keep addedContacts and removedContacts in step with the check marks, and the OK button's
 * confirmProcess writes both lists through DBMgr before finishing the activity. Header and footer
 * ad views receive the lifecycle and scroll callbacks this fragment gets.
 */
package com.melralia.goodlock.fragment;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melralia.goodlock.ContactListLoadActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.adpater.BaseAdAdapter;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.ContactData;
import com.melralia.goodlock.data.ContactGroupData;
import com.melralia.goodlock.data.GlideSignatureData;
import com.melralia.goodlock.data.OrgContactChildData;
import com.melralia.goodlock.data.OrgContactData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.util.GLUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.CircleOrRandomColorView;
import com.melralia.goodlock.view.ListAdHeader;
import com.melralia.goodlock.view.ListBannerView;
import com.melralia.goodlock.view.ListFooterTerm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ContactAllFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {
    private static final String TAG = "ContactAllFragment";

    private View rootView;

    private ListView listView;

    // 추가된 contact 리스트
    private ArrayList<ContactData> addedContacts;

    // 제거된 contact 리스트
    private ArrayList<ContactData> removedContacts;

    /**
     * Contacts already selected before this screen opened; the shown selection count is always
     * computed as oldContacts.size() + added - removed.
     */
    private ArrayList<ContactData> oldContacts;

    /**
     * Filled on the background thread in doInBackground with the "contact" signature rows, then
     * read by applySignature for each loaded contact.
     */
    private ArrayList<GlideSignatureData> signatures;

    private LinearLayout loadingLayout;

    private Button cancelBtn;

    private Button okBtn;

    private ContactAdapter adapter;

    /**
     * Filled by the load task and handed to the adapter in onPostExecute; the adapter keeps this
     * same list object.
     */
    private ArrayList<ContactData> contactList = new ArrayList<ContactData>();

    private View loadingImg;

    private LoadContactsTask loadTask;

    /**
     * 50 when the activity supplies group data, 15 otherwise; onItemClick enforces it only when an
     * unchecked row is about to be checked.
     */
    private int maxSelectCount;

    private ListAdHeader adHeader;
    private ListFooterTerm footerTerm;

    private FrameLayout bottomBtnLayout;

    /**
     * Overwritten in initValue by the "contact_add_type" intent extra, which yields null when the
     * extra is absent.
     */
    private Constants.ContactAddType contactAddType = Constants.ContactAddType.OrgOneType;

    /**
     * Creates the lists up front so they are non-null before onCreateView and the load task use
     * them.
     */
    public ContactAllFragment() {
        addedContacts = new ArrayList<>();
        removedContacts = new ArrayList<>();
        oldContacts = new ArrayList<>();
        signatures = new ArrayList<>();
    }

    /**
     * The footer starts with its bottom layout, more-see button and ad all hidden;
     * showAdAfterCheckListCount turns the ad on later for longer lists.
     */
    private View createFooterView() {
        footerTerm = new ListFooterTerm(getActivity());
        footerTerm.showBottomLayout(false);
        footerTerm.showMoreSeeBtn(false);
        footerTerm.showAd(false);

        footerTerm.setOnClickMoreSeeListener(new ListFooterTerm.OnClickMoreSeeListener() {
            @Override
            public void onLoadedFirstAd() {
                mIsCompleteFirstLoadAd = true;

                // Once the first ad has loaded, the footer height is recomputed from the three
                // flags and the list is refreshed so the new height takes effect.
                footerTerm.setHeight(GLUtils.getFooterHeight(mIsMore, mIsEnableAd,
                        mIsCompleteFirstLoadAd));

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onClickMoreSee() {
            }
        });

        return footerTerm;
    }

    /**
     * Header with its ad hidden until contacts exist; 20dp top and 35dp bottom padding are
     * converted to pixels for this display.
     */
    private View createHeaderView() {
        adHeader = new ListAdHeader(getActivity());
        adHeader.showAd(false);

        int padding = Utils.getDipValue(getActivity(), 20);
        adHeader.setPadding(0, padding, 0, Utils.getDipValue(getActivity(), 35));

        return adHeader;
    }

    private void initListener() {
        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);

        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
    }

    /**
     * Must run before the load task, because applyOldColor matches loaded contacts against
     * oldContacts and onItemClick counts against maxSelectCount. With org group data holding 3
     * children, oldContacts gets 3 entries and the limit is 50, so 47 more can be checked.
     */
    private void initValue() {
        contactAddType = (Constants.ContactAddType) getActivity().getIntent().getSerializableExtra(
                "contact_add_type");
        Logger.d(TAG, "mContactAddType: " + contactAddType);

        BaseData d = ((ContactListLoadActivity) getActivity()).getContactGroupData();

        if (d != null) {
            maxSelectCount = 50;

            if (d instanceof OrgContactData) {

                // Each child is turned into a ContactData carrying only id, name and color, which
                // is what applyOldColor and the count need.
                ArrayList<OrgContactChildData> cDatas = ((OrgContactData) ((ContactListLoadActivity) getActivity()).getContactGroupData())
                        .getContactList();

                if (cDatas != null && !cDatas.isEmpty()) {
                    for (OrgContactChildData cData : cDatas) {
                        ContactData c = new ContactData();
                        c.setContactId(cData.getContactId());
                        c.setName(cData.getName());
                        c.setRandomColor(cData.getRandomColor());

                        oldContacts.add(c);
                    }
                }

            } else if (d instanceof ContactGroupData) {
                // Replaces the list made in the constructor with the list the group returns.
                oldContacts = ((ContactGroupData) ((ContactListLoadActivity) getActivity()).getContactGroupData())
                        .getContactDataList();
            }

        } else {
            // Without group data the earlier selection comes from the "contact_old_datas" intent
            // extra and the limit drops to 15.
            maxSelectCount = 15;

            ArrayList<OrgContactData> oldDatas = getActivity().getIntent().getParcelableArrayListExtra(
                    "contact_old_datas");

            if (oldDatas != null && !oldDatas.isEmpty()) {
                for (OrgContactData oData : oldDatas) {
                    ContactData c = new ContactData();
                    c.setContactId(oData.getContactId());
                    c.setName(oData.getName());
                    c.setRandomColor(oData.getRandomColor());

                    oldContacts.add(c);
                }
            }
        }

    }

    /**
     * Header and footer are added here, before the adapter is set in onPostExecute; the bottom
     * two-button layout is hidden.
     */
    private void initView() {
        listView = (ListView) rootView
                .findViewById(R.id.list);

        loadingLayout = (LinearLayout) rootView
                .findViewById(R.id.loading_layout);

        loadingImg = rootView
                .findViewById(R.id.loading_img);

        bottomBtnLayout = (FrameLayout) rootView
                .findViewById(R.id.bottom_two_btn_layout);

        cancelBtn = (Button) rootView
                .findViewById(R.id.cancel_btn);

        okBtn = (Button) rootView
                .findViewById(R.id.ok_btn);

        listView.addHeaderView(createHeaderView());
        listView.addFooterView(createFooterView());

        bottomBtnLayout.setVisibility(View.GONE);
    }

    /**
     * Returns the order index of the last entry in the "contact_old_datas" extra, or -1 when the
     * extra is missing or empty; for old entries with order indexes 0, 1, 2 it returns 2.
     * confirmProcess passes it when saving without group data.
     */
    private int getOldLastOrderIndex() {
        ArrayList<OrgContactData> oldDatas = getActivity().getIntent().getParcelableArrayListExtra(
                "contact_old_datas");

        if (oldDatas != null && !oldDatas.isEmpty()) {
            return oldDatas.get(oldDatas.size() - 1).getOrderIndex();
        }

        return -1;
    }

    private void startLoadTask() {
        loadTask = new LoadContactsTask();

        loadTask.execute();
    }

    /**
     * Reports the total to the host: with 3 old contacts, 2 added and 1 removed it shows 4.
     * Nothing is reported if the host is another activity type.
     */
    private void updateSelectedCount(int addedCount, int removedCount) {
        Logger.d(TAG, "onSelectCountChange() " + addedCount);

        if (getActivity() instanceof ContactListLoadActivity) {
            ((ContactListLoadActivity) getActivity())
                    .updateSeletedCountTxt(oldContacts.size() + addedCount - removedCount);

            ((ContactListLoadActivity) getActivity()).onChangedSelectedCount(addedCount,
                    removedCount);
        }
    }

    /**
     * Assigns the animation resource as background, then casts it to AnimationDrawable to start
     * it.
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingImg.setBackgroundResource(R.drawable.loading_anim);
        AnimationDrawable aniDrawable = (AnimationDrawable) loadingImg.getBackground();
        aniDrawable.start();
    }

    private void hideLoading() {
        loadingImg.setBackgroundResource(R.drawable.loading_anim);
        AnimationDrawable aniDrawable = (AnimationDrawable) loadingImg.getBackground();
        aniDrawable.stop();

        // The loading overlay is hidden only after the animation call, as the last step of the
        // load.
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * The adapter wraps the same contactList the task filled.
     */
    private void setAdapter() {
        adapter = new ContactAdapter(getActivity(), contactList);

        listView.setAdapter(adapter);
    }

    /**
     * The footer ad and bottom layout appear only for more than ten contacts, and mIsEnableAd is
     * set so later footer height calculations include the ad; the header ad appears for any
     * non-empty list. With 8 contacts only the header ad shows.
     */
    private void showAdAfterCheckListCount() {
        if (!Utils.isEmpty(contactList) && contactList.size() > 10 ) {
            footerTerm.showAd(true);
            footerTerm.showBottomLayout(true);

            mIsEnableAd = true;
        }

        if (!Utils.isEmpty(contactList) && contactList.size() > 0) {
            if (adHeader != null)
                adHeader.showAd();
        }
    }

    /**
     * Saves the difference from the earlier selection. For ContactGroupData the lists are written
     * by group id, for OrgContactData through the org child connector, and without group data they
     * are written after the last old order index and RESULT_OK is set. Group data of another type
     * only finishes the activity. finish() does not end this method, so the toast still runs.
     */
    public void confirmProcess() {

        BaseData d = ((ContactListLoadActivity) getActivity()).getContactGroupData();

        if (d != null) {

            if (d instanceof ContactGroupData) {
                DBMgr.getInstance().addAndDeleteContactDataList(((ContactGroupData) d).getId(),
                        addedContacts, removedContacts);

            } else if (d instanceof OrgContactData) {
                DBMgr.getInstance().getDBConnector().getOrgContactChildDBConnector()
                        .addAndDeleteItems(((OrgContactData) d).getId(), addedContacts,
                                removedContacts);
            }

            getActivity().finish();

        } else {
            DBMgr.getInstance().addAndDeleteOneContactDataList(addedContacts, removedContacts,
                    getOldLastOrderIndex());

            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
        ToastMsgUtils.showCustom(getActivity(), R.string.saved_msg);
    }

    /**
     * Binds ContactData rows to contact_list_item views. The onlyChangeCheck flag lets a
     * check-mark refresh skip reloading profile images.
     */
    class ContactAdapter extends BaseAdAdapter {
        private Context context;

        private LayoutInflater inflater;

        private ArrayList<ContactData> contactList = new ArrayList<>();

        /**
         * Set true by onItemClick just before notifyDataSetChanged and reset to false on any
         * scroll state change. Other notifyDataSetChanged calls made while it is still true also
         * skip image reloads.
         */
        private boolean onlyChangeCheck = false;

        public ContactAdapter(Context context, ArrayList<ContactData> list) {
            this(context, list, null);
        }

        public void setOnlyChangeCheck(boolean onlyChangeCheck) {
            this.onlyChangeCheck = onlyChangeCheck;
        }

        /**
         * The selectedList argument is not stored; the list is kept by reference, so later changes
         * to it show on the next refresh.
         */
        public ContactAdapter(Context context, ArrayList<ContactData> list,
                              ArrayList<ContactData> selectedList) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.contactList = list;
        }

        @Override
        public int getCount() {
            return contactList.size();
        }

        @Override
        public Object getItem(int position) {
            return contactList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // A row is inflated only when no recycled view is offered; its child views are cached
            // in a holder stored as the view's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.contact_list_item,
                        null);

                holder = new ViewHolder();
                holder.contentLayout = (LinearLayout) convertView
                        .findViewById(R.id.content_layout);

                holder.profileCircleView = (CircleOrRandomColorView) convertView
                        .findViewById(R.id.profile_circle_view);

                holder.titleView = (TextView) convertView
                        .findViewById(R.id.title);

                holder.nameView = (TextView) convertView
                        .findViewById(R.id.name);

                holder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.check_box);

                holder.listBannerView = (ListBannerView) convertView
                        .findViewById(R.id.list_banner_view);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ContactData data = (ContactData) getItem(position);

            // Both visibilities are reset on every bind because a recycled view may arrive in
            // either state.
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.listBannerView.setVisibility(View.GONE);

            // a check-only refresh skips reloading the profile image
            if (!onlyChangeCheck) {
                Uri photoUri = ContentUris.withAppendedId(
                        Contacts.CONTENT_URI, data.getContactId());
                holder.profileCircleView.updateProfile(photoUri.toString(),
                        data.getName(), data.getRandomColor(), data.getSignatureValue());
            }

            holder.titleView.setText(data.getName());

            // The second text line shows the normalized phone number.
            holder.nameView.setText(data.getNumber());

            // The checkbox cannot take focus or clicks, so taps reach the row and onItemClick,
            // which owns the check state.
            holder.checkBox.setFocusable(false);
            holder.checkBox.setClickable(false);
            holder.checkBox.setVisibility(View.VISIBLE);

            holder.checkBox.setChecked(data.isChecked());
            holder.checkBox.setTag(data);

            return convertView;
        }

        class ViewHolder {
            LinearLayout contentLayout;

            CircleOrRandomColorView profileCircleView;

            TextView titleView;

            TextView nameView;

            CheckBox checkBox;

            ListBannerView listBannerView;
        }

    }

    /**
     * Cancel closes the screen without saving; OK saves through confirmProcess.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                getActivity().finish();
                break;


            case R.id.ok_btn:
                confirmProcess();
                break;

            default:
                break;
        }
    }

    /**
     * The order matters: initValue fills oldContacts and the limit, initView finds the views that
     * initListener wires, and only then does the load task start.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView()");
        rootView = inflater.inflate(R.layout.contact_all_list_fragment, container, false);

        initValue();
        initView();
        initListener();

        startLoadTask();

        return rootView;
    }

    /**
     * Cancels the load with interrupt and releases the header, footer and adapter ad resources.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adHeader != null)
            adHeader.onDestroy();

        if (footerTerm != null)
            footerTerm.onDestroy();

        if (loadTask != null)
            loadTask.cancel(true);

        if (adapter != null)
            adapter.onDestroy();
    }

    /**
     * parent.getItemAtPosition accounts for the header row; header and footer rows yield null here
     * and are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        ContactData d = (ContactData) parent.getItemAtPosition(position);

        if (d == null) {
            return;
        }

        // The limit blocks only new checks; unchecking is always allowed. With limit 15, 10 old, 5
        // added and 0 removed the count is 15, so checking another row shows the limit toast.
        int selectedCount = (oldContacts.size() + addedContacts.size() - removedContacts
                .size());

        if (!d.isChecked() && selectedCount >= maxSelectCount) {

            ToastMsgUtils.showMsg(
                    getActivity(),
                    getString(R.string.cover_star_max_save_txt, maxSelectCount));

            return;
        }

        d.setChecked(!d.isChecked());


        // The refresh only redraws check marks, so profile images are not reloaded.
        adapter.setOnlyChangeCheck(true);
        adapter.notifyDataSetChanged();

        // A pre-selected row goes into removedContacts when unchecked and leaves it when
        // rechecked; a new row goes into addedContacts when checked and leaves it when unchecked.
        // Toggling a row twice returns both lists to their earlier contents.
        if (d.isChecked()) {
            if (d.isAleadyAdded()) {
                removedContacts.remove(d);
            } else {
                addedContacts.add(d);
            }

        } else {
            if (d.isAleadyAdded()) {
                removedContacts.add(d);
            } else {
                addedContacts.remove(d);
            }

        }

        updateSelectedCount(addedContacts.size(), removedContacts.size());
    }

    /**
     * Forwards pause to the header, footer and adapter, each only if it exists.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adHeader != null)
            adHeader.onPause();

        if (footerTerm != null)
            footerTerm.onPause();

        if (adapter != null)
            adapter.onPause();
    }

    /**
     * Forwards resume the same way; the adapter exists only after loading finishes.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (adHeader != null)
            adHeader.onResume();

        if (footerTerm != null)
            footerTerm.onResume();

        if (adapter != null)
            adapter.onResume();
    }

    /**
     * Scroll positions are passed to the header and footer ad views.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        if (adHeader != null)
            adHeader.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        if (footerTerm != null)
            footerTerm.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

    }

    /**
     * Any change in scroll state resets the flag, so rows bound while scrolling load their profile
     * images.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (adapter != null)
            adapter.setOnlyChangeCheck(false);
    }

    /**
     * onPreExecute runs on the main thread to show the loading animation, doInBackground reads the
     * database and contacts, and onPostExecute attaches the results to the list.
     */
    class LoadContactsTask extends AsyncTask<Void, Void, Void> {
        int itemHeight;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();

            itemHeight = getResources().getDimensionPixelSize(
                    R.dimen.dimen_50dp);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Signatures are read before the contacts because applySignature looks each contact up
            // in them.
            signatures = DBMgr.getInstance().getDBConnector()
                    .getGlideSignatureDBConnector().getItems("contact");

            loadContacts(getActivity());

            return null;
        }

        /**
         * Returns true when the contact is in oldContacts and copies that entry's color, so an
         * earlier contact keeps its color. The result becomes both the checked state and the
         * already-added flag.
         */
        private boolean applyOldColor(ContactData contact) {
            if (oldContacts == null || oldContacts.size() == 0) {
                return false;
            }

            int index = oldContacts.indexOf(contact);

            if (index != -1) {
                contact.setRandomColor(oldContacts.get(index).getRandomColor());
                return true;
            }

            return false;
        }

        private void loadContacts(Context context) {
            Cursor c = null;

            // Only the columns read below are requested.
            String[] projection = new String[]{Phone._ID,
                    Phone.CONTACT_ID, Phone.LOOKUP_KEY,
                    Phone.DISPLAY_NAME, Phone.NUMBER,
                    Phone.PHOTO_ID, Phone.TYPE};

            try {
                // Limits the query to phone rows of mobile type, ordered by display name with a
                // localized collation.
                c = context.getContentResolver().query(Data.CONTENT_URI,

                        projection,
                        Data.MIMETYPE
                                + " ='"
                                + Phone.CONTENT_ITEM_TYPE
                                + "' and "
                                + Phone.TYPE
                                + "="
                                + Phone.TYPE_MOBILE,

                        null,
                        Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

                // An empty or null cursor leaves contactList empty, so the list shows no rows and
                // no ads are enabled.
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();

                    long id;
                    long contactId;
                    long type;

                    String displayName;
                    String phoneNo;

                    boolean isAdd;

                    // keyed by normalized number to skip duplicate numbers
                    HashMap<String, ContactData> contactMaps = new HashMap<String, ContactData>();

                    do {

                        id = c.getLong(c.getColumnIndex(Phone._ID));
                        contactId = c
                                .getLong(c
                                        .getColumnIndex(Phone.CONTACT_ID));
                        type = c.getLong(c.getColumnIndex(Phone.TYPE));

                        displayName = c.getString(c
                                .getColumnIndex(Phone.DISPLAY_NAME));

                        phoneNo = c.getString(c
                                .getColumnIndex(Phone.NUMBER));

                        // Empty numbers are skipped; other numbers are normalized before the
                        // duplicate check. If two contacts share a number, the one whose name
                        // sorts first is kept.
                        if (TextUtils.isEmpty(phoneNo)) {
                            isAdd = false;

                        } else {
                            isAdd = true;

                            phoneNo = Utils.getPureNumber(phoneNo);

                            if (contactMaps.containsKey(phoneNo)) {
                                Logger.e(TAG, "exist same phone number");

                                isAdd = false;
                            }
                        }

                        // continue in a do-while still evaluates c.moveToNext(), so skipped rows
                        // advance the cursor.
                        if (!isAdd) {
                            continue;
                        }

                        Logger.d(
                                TAG,
                                "==================================================="
                        );
                        Logger.d(TAG, "id: " + id + " , contactId: "
                                + contactId + " , type: " + type);
                        Logger.d(TAG, "displayName: " + displayName
                                + " , phoneNo: " + phoneNo
                        );

                        // A random color is assigned first and replaced by the earlier color when
                        // the contact was already selected.
                        ContactData d = new ContactData();
                        d.setContactId(contactId);
                        d.setName(displayName);
                        d.setNumber(phoneNo);
                        d.setRandomColor(Utils.getRandomColor());
                        boolean isOldAdd = applyOldColor(d);
                        d.setChecked(isOldAdd);
                        d.setAleadyAdded(isOldAdd);


                        applySignature(d);

                        // Records the kept number so later rows with the same normalized number
                        // are dropped.
                        contactMaps.put(phoneNo, d);

                        contactList.add(d);

                    } while (c.moveToNext());

                    // Sorts again with ContactData's own ordering after the query's name order.
                    Collections.sort(contactList);

                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null)
                    c.close();
            }
        }

        /**
         * Builds a probe with content type "contact" and this contact's id, finds it in signatures
         * with indexOf, and copies the stored value when found; with no signatures it returns at
         * once.
         */
        private void applySignature(ContactData d) {
            if(Utils.isEmpty(signatures)){
                return;
            }

            GlideSignatureData gData = new GlideSignatureData();
            gData.setContentType("contact");
            gData.setContentId(d.getContactId());

            int index = signatures.indexOf(gData);

            if(index != -1){
                d.setSignatureValue(signatures.get(index).getValue());
            }

        }

        /**
         * After the adapter is attached and ads are decided, mIsMore is cleared and showMoreSeeBtn
         * hides the more button and recomputes the footer height.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            setAdapter();
            showAdAfterCheckListCount();
            hideLoading();

            mIsMore = false;
            showMoreSeeBtn();
        }

    }

    /**
     * The height update is posted to the footer's message queue, so it runs after the current pass
     * and sees the flag values set just before.
     */
    protected void showMoreSeeBtn() {
        footerTerm.showMoreSeeBtn(mIsMore);

        footerTerm.post(new Runnable() {
            @Override
            public void run() {
                footerTerm.setHeight(GLUtils.getFooterHeight(mIsMore, mIsEnableAd,
                        mIsCompleteFirstLoadAd));

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The three flags feed GLUtils.getFooterHeight: more-button shown, ad enabled, and first ad
     * loaded.
     */
    protected boolean mIsMore = false;
    protected boolean mIsEnableAd = false;
    protected boolean mIsCompleteFirstLoadAd = false;
}
