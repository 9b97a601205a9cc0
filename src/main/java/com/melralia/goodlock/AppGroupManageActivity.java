/*
 * Manages the user's app groups: it lists them, starts GroupAddActivity to create one, opens a
 * group's detail screen, asks for delete confirmation and lets the user reorder groups.
 * GroupLoadTask loads the groups off the UI thread. After that, the in-memory groups list is
 * patched from DBMgr change callbacks instead of being reread from the database. An edit-mode flag
 * swaps the header title and shows the bottom OK/Cancel bar. Only OK sends a copy of the list to
 * DBMgr.updateGroupOrder, while back and cancel just resort it. pendingGroup carries the group to
 * delete across the confirmation activity.
 */
package com.melralia.goodlock;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melralia.goodlock.constants.Constants.GroupType;
import com.melralia.goodlock.data.AppData;
import com.melralia.goodlock.data.AppGroupData;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.dialog.DeleteDialogActivityV2;
import com.melralia.goodlock.dialog.GroupAddActivity;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.ToastMsgUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Screen for listing, adding, opening and reordering app groups. It keeps the group list in memory
 * and updates it from DBMgr change callbacks instead of reloading.
 */
public class AppGroupManageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, BaseDBConnector.OnDBChangeListener {
    static final String TAG = AppGroupManageActivity.class.getSimpleName();

    private LinearLayout backLayout;
    private TextView headerTitleTxt;
    private TextView selectedCountTxt;
    private ImageButton addBtn;
    private ImageButton orderChangeBtn;

    private FrameLayout bottomTwoBtnLayout;
    private ListView groupListView;
    private LinearLayout emptyLayout;
    private ImageButton emptyAddBtn;

    private GroupListAdapter groupAdapter;

    /**
     * Stays null until something assigns it; lastOrderIndex and updateSelectCount treat null as an
     * empty list, and the sort calls rely on AppGroupData's natural ordering.
     */
    ArrayList<AppGroupData> groups;

    /**
     * True while the reorder UI is shown; back, OK and cancel all turn it off through setEditMode.
     */
    boolean editMode = false;
    /**
     * Read by onActivityResult when the delete dialog returns OK; if it is null at that point,
     * nothing is deleted.
     */
    AppGroupData pendingGroup;
    /**
     * When false, OK leaves edit mode without writing any order to DBMgr.
     */
    boolean groupsModified = false;
    private void prepare() {

    }

    private void initViews() {

        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        headerTitleTxt = (TextView) findViewById(R.id.list_header_title_txt);
        selectedCountTxt = (TextView) findViewById(R.id.selected_count_txt);
        addBtn = (ImageButton) findViewById(R.id.add_btn);
        orderChangeBtn = (ImageButton) findViewById(R.id.order_change_btn);

        bottomTwoBtnLayout = (FrameLayout) findViewById(R.id.bottom_two_btn_layout);
        // The OK/Cancel bar belongs to edit mode only, so it starts hidden.
        bottomTwoBtnLayout.setVisibility(View.GONE);

        groupListView = (ListView) findViewById(R.id.list);

        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        emptyAddBtn  = (ImageButton) findViewById(R.id.empty_add_btn);


        // set empty view
        View header = createHeaderView();
        // The header is added here, before setupAdapter calls setAdapter, which older Android
        // versions require. It also shifts every list position by one, which onItemClick corrects
        // for.
        groupListView.addHeaderView(header);

        emptyAddBtn.setBackgroundResource(R.drawable.minihome_favorites_add_2);
        ((TextView)emptyLayout.findViewById(R.id.empty_txt1)).setTextColor(getResources().getColor(R.color.black));
        ((TextView)emptyLayout.findViewById(R.id.empty_txt2)).setTextColor(getResources().getColor(R.color.setting_description_txt_color));

        ((TextView)emptyLayout.findViewById(R.id.empty_txt1)).setText(getString(R.string.minihome_empty_app_group_txt1));
        ((TextView)emptyLayout.findViewById(R.id.empty_txt2)).setText(getString(R.string.minihome_empty_app_group_txt2));


        setTitle();
        // Runs last so every view field is set before the background load can finish and touch
        // them.
        loadGroups();
    }

    private void setTitle() {
        headerTitleTxt.setText(R.string.minihome_application_manage_title_txt);
    }

    private void initListeners() {
        backLayout.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        orderChangeBtn.setOnClickListener(this);
        groupListView.setOnItemClickListener(this);
        emptyAddBtn.setOnClickListener(this);


        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.ok_btn).setOnClickListener(this);
    }

    private void loadGroups() {
        // From Honeycomb on, plain execute() runs AsyncTasks one at a time on a single thread, so
        // the thread pool is chosen explicitly to avoid waiting behind other tasks.
        if(OSVersion.isAfterHoneyComb()) {
            GroupLoadTask groupTask = new GroupLoadTask(this);
            groupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            GroupLoadTask groupTask = new GroupLoadTask(this);
            groupTask.execute();
        }
    }

    private View createHeaderView() {
        LayoutInflater lif = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent the root's layout parameters from XML are not applied; the ListView
        // supplies its own.
        return lif.inflate(R.layout.list_header_empty_view, null);
    }

    final void setupAdapter() {
        groupAdapter = new GroupListAdapter(this, this);
        // The ListView shows emptyLayout whenever the adapter reports no items.
        groupListView.setEmptyView(emptyLayout);
        groupListView.setAdapter(groupAdapter);
    }


    private int lastOrderIndex() {
        // Takes the order index of the last element, which is the largest only while groups is
        // sorted; for groups with indexes 0, 1, 2 it returns 2, and with no groups it returns -1.
        return (groups == null || groups.isEmpty()) ? -1 : groups.get(groups.size() - 1).getOrderIndex();
    }


    final void updateSelectCount() {
        int count = groups == null ? 0 : groups.size();

        // Shows the current count against a limit of 8, the same limit the add buttons enforce in
        // onClick.
        selectedCountTxt.setText(getResources().getString(R.string.setting_select_info_txt2, count, 8));
        // Reordering makes no sense without groups, so the button is hidden when the count is 0.
        orderChangeBtn.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }

    final void openDeleteDialog() {
        Intent intent = new Intent(AppGroupManageActivity.this, DeleteDialogActivityV2.class);
        intent.putExtra("text_id", R.string.music_play_delete_dialog_txt);
        // The request code 1048 is the one onActivityResult checks before deleting pendingGroup.
        startActivityForResult(intent, 1048);
    }

    final void openAppDetail(AppGroupData group) {
        Intent intent = new Intent(this, MiniHomeAppDetailActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing detail screen on the back stack instead of
        // stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("selected_base_data", group);
        startActivity(intent);
    }

    @Override
    protected void registerDBListener() {
        // App changes are also listened for because each group holds its own app list, which
        // onChanged keeps in step.
        DBMgr.getInstance().registerAppGroupDBListener(this);
        DBMgr.getInstance().registerAppDBListener(this);
    }

    @Override
    public <T extends BaseData>void onChanged(BaseDBConnector.NotifyType type, long groupId, ArrayList<T> addedApps) {
        Logger.d(TAG, "onChanged() type: " + type);
        super.onChanged(type, groupId, addedApps);
        try {
            if (type == BaseDBConnector.NotifyType.Add) {
                // A throwaway AppGroupData built from the id is used as the search key, so this
                // only matches if AppGroupData.equals compares groups by id.
                int index = groups.indexOf(new AppGroupData(groupId));
                if (index != -1) {
                    AppGroupData group = groups.get(index);
                    // The raw cast lets the generic ArrayList<T> be appended to the group's app
                    // list.
                    group.getAppDataList().addAll((ArrayList) addedApps);
                    // New apps are appended at the end, so the list is resorted to keep its order.
                    Collections.sort(group.getAppDataList());
                    groupAdapter.notifyDataSetChanged();
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public <T extends BaseData>void onChanged(BaseDBConnector.NotifyType type, long groupId, ArrayList<T> addedApps, ArrayList<T> deletedApps) {
        super.onChanged(type, groupId, addedApps, deletedApps);
        try {
            if (type == BaseDBConnector.NotifyType.AddAndDelete) {
                int index = groups.indexOf(new AppGroupData(groupId));
                if (index != -1) {
                    AppGroupData group = groups.get(index);
                    group.getAppDataList().addAll((ArrayList) addedApps);
                    // Deletions are applied after additions, so an app that appears in both lists
                    // ends up removed.
                    group.getAppDataList().removeAll(deletedApps);
                    Collections.sort(group.getAppDataList());
                    groupAdapter.notifyDataSetChanged();
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onChanged(BaseDBConnector.NotifyType type, BaseData item) {
        Logger.d(TAG, "onChanged() type: " + type);
        if (item instanceof AppGroupData) {
            AppGroupData group = (AppGroupData)item;
            if (type == BaseDBConnector.NotifyType.Add) {
                // New groups are appended unsorted, at the end of the list.
                groups.add(group);
            } else if (type == BaseDBConnector.NotifyType.Update) {
                int index = groups.indexOf(group);
                if (index != -1) {
                    // The stale entry is replaced with the incoming object at the same index, and
                    // the list is then resorted because the update may have changed its order
                    // index.
                    groups.remove(index);
                    groups.add(index, group);
                    Collections.sort(groups);
                }
            } else if (type == BaseDBConnector.NotifyType.Delete) {
                int index = groups.indexOf(group);
                if (index != -1) {
                    groups.remove(index);
                }

            }
            // The count text and the reorder button are refreshed after every group add, update or
            // delete.
            updateSelectCount();
            groupAdapter.notifyDataSetChanged();

        } else if(item instanceof AppData) {
            AppData app = (AppData) item;
            if(type == BaseDBConnector.NotifyType.Delete) {
                // A deleted app is routed to its owning group through its group id, using the same
                // id-only key as above.
                int index = groups.indexOf(new AppGroupData(app.getGroupId()));
                if (index != -1) {
                    // Removal relies on AppData.equals matching the stored entry.
                    groups.get(index).getAppDataList().remove(app);
                    groupAdapter.notifyDataSetChanged();
                }
            }
        }
    }



    @Override
    protected void unregisterDBListener() {
        DBMgr.getInstance().unregisterAppGroupDBListener(this);
        DBMgr.getInstance().unregisterAppDBListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed dialog deletes. groups is not edited here; an entry leaves the list
        // only when onChanged receives a Delete for it.
        if (requestCode == 1048 && resultCode == BaseActivity.RESULT_OK) {
            if (pendingGroup != null) {
                DBMgr.getInstance().deleteAppGroupData(pendingGroup);
            }
        }
    }


    @Override
    public void onBackPressed() {
        if (editMode) {
            // Leaving edit mode with back resorts groups by their natural order and writes nothing
            // to DBMgr.
            Collections.sort(groups);
            editMode = false;
            setEditMode(editMode);
        }
        else
            super.onBackPressed();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
            {

                if (editMode) {
                    Collections.sort(groups);
                    editMode = false;
                    setEditMode(editMode);
                }
                else {
                    finish();
                }
            }
            break;

            case R.id.ok_btn: {
                if (groupsModified) {
                    // ArrayList.clone makes a shallow copy. Later add or remove operations on
                    // groups do not change the list handed over, but the AppGroupData objects are
                    // shared.
                    ArrayList<AppGroupData> temps = (ArrayList<AppGroupData>) groups.clone();
                    DBMgr.getInstance().updateGroupOrder(temps);
                }

                editMode = false;
                setEditMode(editMode);
            }
            break;
            case R.id.cancel_btn: {
                Collections.sort(groups);
                editMode = false;
                setEditMode(editMode);
            }
            break;

            case R.id.empty_add_btn:
            case R.id.add_btn:
            {
                // The shared branch for both add buttons enforces the limit of 8 using the
                // adapter's item count.
                if(groupAdapter.getCount() >= 8) {
                    ToastMsgUtils.showCustom(getBaseContext(), getString(R.string.cover_star_max_save_txt, 8));
                } else {
                    // Passing null means create: startGroupEdit then sends the last order index
                    // instead of group data.
                    startGroupEdit(null);
                }
            }
            break;

            case R.id.order_change_btn: {
                editMode = true;
                setEditMode(editMode);
            }
            break;


            default:
                break;
        }

    }

    private void startGroupEdit(AppGroupData group) {
        Intent intent = new Intent(this, GroupAddActivity.class);
        // A new group gets group_last_order_index, and an existing group is sent whole as
        // group_data; the two extras are never sent together.
        if (group == null)
            intent.putExtra("group_last_order_index", lastOrderIndex());
        else
            intent.putExtra("group_data", group);

        // Marks the edit screen as working on an app group.
        intent.putExtra("group_type", GroupType.App);
        startActivity(intent);

    }

    private void setEditMode(boolean flag) {
        if (flag) {
            selectedCountTxt.setVisibility(View.GONE);
            bottomTwoBtnLayout.setVisibility(View.VISIBLE);
            addBtn.setVisibility(View.GONE);
            orderChangeBtn.setVisibility(View.GONE);
            headerTitleTxt.setText(R.string.widget_manage_order_change_txt);
        } else {
            selectedCountTxt.setVisibility(View.VISIBLE);
            bottomTwoBtnLayout.setVisibility(View.GONE);
            addBtn.setVisibility(View.VISIBLE);
            orderChangeBtn.setVisibility(View.VISIBLE);
            headerTitleTxt.setText(R.string.minihome_application_manage_title_txt);
        }

        // Rows are rebuilt so the adapter can redraw them for the new mode.
        groupAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_manage);

        // Views must be looked up before initListeners attaches listeners to those fields.
        prepare();
        initViews();
        initListeners();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        Logger.d(TAG, "List item click~ " + position);
        try {
            // Taps act only in edit mode; outside it this handler does nothing but log.
            if(editMode) {
                // list positions include the header view
                position = position - groupListView.getHeaderViewsCount();
                // The index is now adapter-relative: with one header view, a tap at list position
                // 1 selects group 0.
                groupAdapter.selectPosition(position);
            }
        }catch (Exception e) {
            e.printStackTrace();

        }

    }
}
