/*
 * Loads the device's mobile contacts once into allContacts, then on each text change copies the
 * matching ones into shownContacts, which ContactAdapter displays. Both lists hold the same
 * ContactData objects, so a checked flag set on a shown row survives later searches. The starting
 * selection is rebuilt from the intent into oldContacts, and LoadContactsTask marks the contacts
 * found there as checked and already added. onItemClick then keeps addedContacts and
 * removedContacts as net changes, and the selected count is computed as oldContacts plus added
 * minus removed. confirm writes the changes to the store chosen by groupData's type.
 */
package com.melralia.goodlock;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.ContactData;
import com.melralia.goodlock.data.ContactGroupData;
import com.melralia.goodlock.data.OrgContactChildData;
import com.melralia.goodlock.data.OrgContactData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.CircleOrRandomColorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;

/**
 * Contact search opened from ContactListLoadActivity (request 1051). It lists the device's mobile
 * contacts whose name or number holds the typed text; the picks are kept as additions and removals
 * against the current selection, exactly as ContactAllFragment keeps them, and saved the same way
 * on OK: into the group of "group_data" when given, else as single contacts after the
 * "contact_old_datas" list. Saving returns RESULT_OK, and the list screen then closes too.
 */
public class ContactSearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = ContactSearchActivity.class.getSimpleName();

    private EditText searchEt;
    private ListView listView;
    private TextView emptyTxt;
    private TextView selectedCountTxt;
    private TextView okBtnTxt;

    private BaseData groupData;
    private Constants.ContactAddType contactAddType;
    private int maxSelectCount;

    /**
     * The selection in place when the screen opened. It is set in initValue and afterwards only
     * read and compared against.
     */
    private ArrayList<ContactData> oldContacts = new ArrayList<ContactData>();
    /**
     * Net changes against oldContacts: contacts checked that were not selected before, and
     * selected contacts that were unchecked.
     */
    private ArrayList<ContactData> addedContacts = new ArrayList<ContactData>();
    private ArrayList<ContactData> removedContacts = new ArrayList<ContactData>();

    /**
     * allContacts holds every loaded contact; shownContacts holds the current matches for the
     * search text.
     */
    private ArrayList<ContactData> allContacts = new ArrayList<ContactData>();
    private ArrayList<ContactData> shownContacts = new ArrayList<ContactData>();
    private ContactAdapter adapter;
    private LoadContactsTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_search);

        initValue();
        initView();
        initListener();

        loadTask = new LoadContactsTask();
        loadTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            // A cancelled task does not run onPostExecute, so filter is not called on a destroyed
            // screen.
            loadTask.cancel(true);
        }
    }

    /**
     * The current selection and the limit: 50 in a group, 15 as single contacts.
     */
    private void initValue() {
        Intent intent = getIntent();
        contactAddType = (Constants.ContactAddType) intent.getSerializableExtra("contact_add_type");
        groupData = intent.getParcelableExtra("group_data");
        Logger.d(TAG, "contactAddType: " + contactAddType + " , groupData: " + groupData);

        if (groupData != null) {
            maxSelectCount = 50;
            if (groupData instanceof OrgContactData) {
                // Org members become new ContactData copies holding id, name and colour, so
                // LoadContactsTask can carry each colour over to the matching row.
                ArrayList<OrgContactChildData> children = ((OrgContactData) groupData).getContactList();
                if (children != null) {
                    for (OrgContactChildData child : children) {
                        ContactData c = new ContactData();
                        c.setContactId(child.getContactId());
                        c.setName(child.getName());
                        c.setRandomColor(child.getRandomColor());
                        oldContacts.add(c);
                    }
                }
            } else if (groupData instanceof ContactGroupData) {
                ArrayList<ContactData> members = ((ContactGroupData) groupData).getContactDataList();
                if (members != null) {
                    // For a ContactGroupData, the group's own member list becomes oldContacts; a
                    // null list leaves it empty.
                    oldContacts = members;
                }
            }
        } else {
            maxSelectCount = 15;
            // Without a group, the previous single contacts arrive as OrgContactData and are
            // copied with id, name and colour. Their order indexes are read later by
            // getOldLastOrderIndex.
            ArrayList<OrgContactData> oldDatas = intent.getParcelableArrayListExtra("contact_old_datas");
            if (oldDatas != null) {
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

    @Override
    protected void initView() {
        super.initView();

        searchEt = (EditText) findViewById(R.id.search_et);
        listView = (ListView) findViewById(R.id.list);
        emptyTxt = (TextView) findViewById(R.id.empty_txt);
        selectedCountTxt = (TextView) findViewById(R.id.selected_count_txt);
        okBtnTxt = (TextView) findViewById(R.id.right_btn_txt);

        adapter = new ContactAdapter(this);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyTxt);

        // Runs after the views are found. With no changes yet, the OK button starts out disabled.
        updateSelectedCount();
    }

    private void initListener() {
        findViewById(R.id.back_layout).setOnClickListener(this);
        okBtnTxt.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
    }

    /**
     * Keeps the contacts whose name holds the text (any case) or whose number holds its digits.
     * Empty text shows nothing.
     */
    private void filter(String text) {
        shownContacts.clear();

        // The keyword is lower-cased once with the default locale, the same locale used for each
        // name below, so matching ignores case.
        String keyword = text.trim().toLowerCase(Locale.getDefault());
        if (!keyword.isEmpty()) {
            // When Utils.getPureNumber yields an empty string, the number test is skipped, since
            // every number contains the empty string and every contact would match.
            String digits = Utils.getPureNumber(keyword);
            for (ContactData c : allContacts) {
                String name = Utils.getString(c.getName()).toLowerCase(Locale.getDefault());
                if (name.contains(keyword)
                        || (!TextUtils.isEmpty(digits) && Utils.getString(c.getNumber()).contains(digits))) {
                    shownContacts.add(c);
                }
            }
        }

        // Before anything is typed, the empty view shows the search hint; after that, it reports
        // that nothing was found.
        emptyTxt.setText(keyword.isEmpty() ? R.string.contact_search_hint_txt : R.string.contact_search_empty_txt);
        adapter.notifyDataSetChanged();
    }

    private void updateSelectedCount() {
        // Example: 3 contacts selected at open, 2 added and 1 removed give 4 against the limit. OK
        // is enabled only when there is a change to save.
        int count = oldContacts.size() + addedContacts.size() - removedContacts.size();
        selectedCountTxt.setText(getResources().getString(R.string.setting_select_info_txt2, count, maxSelectCount));

        boolean enable = !addedContacts.isEmpty() || !removedContacts.isEmpty();
        okBtnTxt.setEnabled(enable);
        okBtnTxt.setTextColor(getResources().getColor(enable ? R.color.title_right_txt_color : R.color.txt_disable_color));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContactData d = (ContactData) parent.getItemAtPosition(position);
        if (d == null) {
            return;
        }

        int selectedCount = oldContacts.size() + addedContacts.size() - removedContacts.size();
        // The limit is checked only when a contact is about to be checked, so unchecking is always
        // allowed. With the group limit of 50 and 50 already selected, tapping a 51st contact
        // shows the toast and changes nothing.
        if (!d.isChecked() && selectedCount >= maxSelectCount) {
            ToastMsgUtils.showMsg(this, getString(R.string.cover_star_max_save_txt, maxSelectCount));
            return;
        }

        d.setChecked(!d.isChecked());

        // A contact already selected is only ever removed, a new one only added.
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

        adapter.notifyDataSetChanged();
        updateSelectedCount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.right_btn_txt:
                confirm();
                break;
        }
    }

    private int getOldLastOrderIndex() {
        // Reads the intent extra again. New single contacts follow the order index of its last
        // entry, and -1 is passed when the list is missing or empty.
        ArrayList<OrgContactData> oldDatas = getIntent().getParcelableArrayListExtra("contact_old_datas");
        if (oldDatas != null && !oldDatas.isEmpty()) {
            return oldDatas.get(oldDatas.size() - 1).getOrderIndex();
        }
        return -1;
    }

    private void confirm() {
        // Both group kinds are written by the group's id. The instanceof checks also send a null
        // groupData to the single-contact branch.
        if (groupData instanceof ContactGroupData) {
            DBMgr.getInstance().addAndDeleteContactDataList(((ContactGroupData) groupData).getId(), addedContacts, removedContacts);
        } else if (groupData instanceof OrgContactData) {
            DBMgr.getInstance().getDBConnector().getOrgContactChildDBConnector()
                    .addAndDeleteItems(((OrgContactData) groupData).getId(), addedContacts, removedContacts);
        } else {
            DBMgr.getInstance().addAndDeleteOneContactDataList(addedContacts, removedContacts, getOldLastOrderIndex());
        }

        ToastMsgUtils.showCustom(getBaseContext(), R.string.saved_msg);
        // Only this path sets RESULT_OK; the back button finishes with the default result.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void finish() {
        // Every close path, back and save alike, comes through here, so the keypad is hidden
        // whichever one is taken.
        Utils.hideKeypad(getBaseContext(), searchEt);
        super.finish();
    }

    class ContactAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        ContactAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return shownContacts.size();
        }

        @Override
        public Object getItem(int position) {
            return shownContacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A ViewHolder is made once per inflated row and kept in its tag, so recycled rows
            // skip the findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_contact_search, parent, false);
                holder = new ViewHolder();
                holder.profileView = (CircleOrRandomColorView) convertView.findViewById(R.id.profile_circle_view);
                holder.nameTxt = (TextView) convertView.findViewById(R.id.title);
                holder.numberTxt = (TextView) convertView.findViewById(R.id.name);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ContactData data = shownContacts.get(position);
            holder.profileView.updateProfile(ContentUris.withAppendedId(Contacts.CONTENT_URI, data.getContactId()).toString(),
                    data.getName(), data.getRandomColor());
            holder.nameTxt.setText(data.getName());
            holder.numberTxt.setText(data.getNumber());
            // The row takes the click; the box only shows the state.
            holder.checkBox.setFocusable(false);
            holder.checkBox.setClickable(false);
            holder.checkBox.setChecked(data.isChecked());

            return convertView;
        }

        class ViewHolder {
            CircleOrRandomColorView profileView;
            TextView nameTxt;
            TextView numberTxt;
            CheckBox checkBox;
        }
    }

    /**
     * The device's mobile numbers, one row per distinct number, as on the contact list screen;
     * those already selected start checked.
     */
    class LoadContactsTask extends AsyncTask<Void, Void, ArrayList<ContactData>> {

        private Exception loadError;

        @Override
        protected ArrayList<ContactData> doInBackground(Void... params) {
            ArrayList<ContactData> list = new ArrayList<ContactData>();
            // Only contact id, display name and number are read. The selection keeps rows of the
            // phone MIME type with type mobile, ordered by localized display name.
            String[] projection = new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER};
            Cursor c = null;
            try {
                c = getContentResolver().query(Data.CONTENT_URI, projection,
                        Data.MIMETYPE + "=? and " + Phone.TYPE + "=?",
                        new String[]{Phone.CONTENT_ITEM_TYPE, String.valueOf(Phone.TYPE_MOBILE)},
                        Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

                HashSet<String> numbers = new HashSet<String>();
                while (c != null && c.moveToNext()) {
                    String number = c.getString(c.getColumnIndex(Phone.NUMBER));
                    if (TextUtils.isEmpty(number)) {
                        continue;
                    }
                    // Numbers go through getPureNumber before de-duplication. The first row in
                    // name order keeps a number, and later contacts with the same normalised
                    // number are left out.
                    number = Utils.getPureNumber(number);
                    if (!numbers.add(number)) {
                        continue;
                    }

                    ContactData d = new ContactData();
                    d.setContactId(c.getLong(c.getColumnIndex(Phone.CONTACT_ID)));
                    d.setName(c.getString(c.getColumnIndex(Phone.DISPLAY_NAME)));
                    d.setNumber(number);
                    d.setRandomColor(Utils.getRandomColor());

                    // Matching against the starting selection depends on ContactData's equality. A
                    // match keeps its old colour, so the profile circle does not change. It also
                    // starts checked and marked as already added, so unchecking it records a
                    // removal.
                    int oldIndex = oldContacts.indexOf(d);
                    if (oldIndex != -1) {
                        d.setRandomColor(oldContacts.get(oldIndex).getRandomColor());
                    }
                    d.setChecked(oldIndex != -1);
                    d.setAleadyAdded(oldIndex != -1);

                    list.add(d);
                }
                // The list is sorted again with ContactData's natural ordering, after the query's
                // name order.
                Collections.sort(list);
            } catch (Exception e) {
                e.printStackTrace();
                // The error is kept so that onPostExecute shows the toast on the UI thread; the
                // rows read before the failure are still returned.
                loadError = e;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<ContactData> result) {
            allContacts = result;
            // Re-applies whatever was typed while loading, so matches appear without further
            // typing.
            filter(searchEt.getText().toString());
            if (loadError != null) {
                ToastMsgUtils.showMsg(ContactSearchActivity.this, String.valueOf(loadError));
            }
        }
    }
}
