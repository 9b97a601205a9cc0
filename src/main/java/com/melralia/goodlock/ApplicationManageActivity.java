/*
 * Shows the user's favourite apps as a list that can be reordered by dragging. The list is loaded
 * once from the database and then kept in step with database change callbacks. onCreate binds
 * views and listeners, then FavoriteAppLoadTask reads the list off the UI thread and, in
 * onPostExecute, hands it to setupList, which builds AppListAdapter over that same list object.
 * Dropping an item in a new slot rewrites every item's order index and saves the whole list. The
 * delete button stores its item in pendingDeleteApp and opens a confirm dialog whose second button
 * deletes it through the favourite-app connector, while Add, Update and Delete notifications edit
 * appList in place and redraw.
 */
package com.melralia.goodlock;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.AppInfo;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.LoadingDialog;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Acts as the click listener for its own toolbar buttons and the empty-state add button; database
 * changes reach it through the two onChanged overrides for the connectors named in
 * registerDBListener.
 */
public class ApplicationManageActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "ApplicationManageActivity";
    /**
     * Read only by refreshList, which hides the add button while this is true; it starts false.
     */
    private boolean orderChanging = false;

    private LinearLayout backLayout;
    private TextView titleTxt, selectedCountTxt, rightBtnTxt;
    private ImageButton addBtn, orderChangeBtn;
    private DragListView dragListView;
    private LinearLayout emptyLayout;
    private ImageButton emptyAddBtn;

    /**
     * Item whose delete button was pressed last, held until the delete_app dialog is answered; it
     * is not cleared afterwards, so the next press simply overwrites it.
     */
    private AppInfo pendingDeleteApp;

    /**
     * Favourite apps in display order, null until the load task finishes, which is why both
     * onChanged overrides check it for null. The adapter is given this same object, so edits made
     * here show after notifyDataSetChanged.
     */
    private ArrayList<AppInfo> appList;
    /**
     * Kept so onDestroy can cancel a load still in progress and close its dialog.
     */
    private FavoriteAppLoadTask loadTask;
    private AppListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manage);

        // initView must run before initListener because the listeners attach to the views it looks
        // up; loading starts last because onPostExecute touches those views.
        initValue();
        initView();
        initListener();

        loadData();
    }

    /**
     * A new task is created on each call, since an AsyncTask instance can be executed only once.
     */
    private void loadData() {
        loadTask = new FavoriteAppLoadTask();
        loadTask.execute();
    }

    /**
     * The drag library moves items inside the list the adapter was given, which is appList, so the
     * list position after a drop is the new order. Each item gets its position as its order index,
     * and all of them go to one updateItems call. For example, dragging the third of [A,B,C] to
     * the top gives [C,A,B] with indexes 0, 1, 2. Returns false when updateItems reports failure
     * or throws, and the caller then shows no toast; an empty list writes nothing and returns
     * true.
     */
    private boolean saveOrder() {
        if(Utils.isEmpty(appList)) {
            return true;
        }

        try {
            int orderIndex = 0;
            for(AppInfo info : appList) {
                info.setOrderIndex(orderIndex++);
            }

            return DBMgr.getInstance().getDBConnector().getFavoriteAppDBConnector().updateItems(appList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Runs after each load finishes. It builds the adapter with the reorder button as the only
     * drag handle (long-press drag off) and -1 for the header and footer layouts, so only item
     * rows exist. The floating view shown while dragging reuses the row layout, and the list is
     * shown or swapped for the empty layout depending on the count.
     */
    private void setupList() {
        dragListView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AppListAdapter(this, appList, R.layout.list_item_app_layout_v2, R.id.change_order_btn, false, -1, -1);
        dragListView.setAdapter(adapter, true);
        dragListView.setCanDragHorizontally(false);
        dragListView.setCustomDragItem(new AppDragItem(this, R.layout.list_item_app_layout_v2));

        if(Utils.isEmpty(appList)) {
            dragListView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            setAddButtonVisible(false);
        } else {
            dragListView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            setAddButtonVisible(true);
        }
    }

    private void setAddButtonVisible(boolean isVisible) {
        addBtn.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initView() {
        super.initView();

        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        titleTxt = (TextView) findViewById(R.id.title_txt);
        titleTxt.setText(R.string.minihome_application_mgr_title_txt);

        selectedCountTxt = (TextView) findViewById(R.id.selected_count_txt);
        rightBtnTxt = (TextView) findViewById(R.id.right_btn_txt);
        addBtn = (ImageButton) findViewById(R.id.add_btn);
        orderChangeBtn = (ImageButton) findViewById(R.id.order_change_btn);

        dragListView = (DragListView) findViewById(R.id.list);

        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        emptyAddBtn = (ImageButton) findViewById(R.id.empty_add_btn);
        emptyAddBtn.setBackgroundResource(R.drawable.minihome_favorites_add_2);
        ((TextView) emptyLayout.findViewById(R.id.empty_txt1)).setTextColor(Utils.getColor(this, R.color.black));
        ((TextView) emptyLayout.findViewById(R.id.empty_txt2)).setTextColor(Utils.getColor(this, R.color.setting_description_txt_color));
        ((TextView) emptyLayout.findViewById(R.id.empty_txt1)).setText(getString(R.string.minihome_empty_app1_txt));
        ((TextView) emptyLayout.findViewById(R.id.empty_txt2)).setText(getString(R.string.minihome_empty_app2_txt));
    }

    /**
     * Formats the count against a fixed maximum of 15, the same cap onClick checks before opening
     * the add screen; a null list counts as 0.
     */
    private void updateSelectedCount() {
        int selectedCount = (appList == null ? 0 : appList.size());
        selectedCountTxt.setText(getResources().getString(R.string.setting_select_info_txt2, selectedCount, 15));
    }

    private void initListener() {
        backLayout.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        orderChangeBtn.setOnClickListener(this);
        rightBtnTxt.setOnClickListener(this);

        emptyAddBtn.setOnClickListener(this);

        // Only a drag that ends in a different slot is saved; dropping an item back in place
        // writes nothing.
        dragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int position) {
                Logger.d(TAG, "kht Start - position: " + position);
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                if (fromPosition != toPosition) {
                    Logger.d(TAG, "kht End - position: " + toPosition);
                    if(saveOrder()) {
                        ToastMsgUtils.showCustom(getBaseContext(), R.string.applied_msg);
                    }
                }
            }
        });
    }

    private void initValue() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType type, long parentId, ArrayList<T> added, ArrayList<T> removed) {
        // Applies a batch change. For parentId -1, added items are appended, removed ones are
        // dropped by equals, and the list is re-sorted by AppInfo's natural order before the count
        // is updated. Both lists must be non-null, because the iterator calls and removeAll would
        // throw otherwise.
        super.onChanged(type, parentId, added, removed);

        if (parentId == -1 && appList != null) {
            // Only the first added element is type-checked: an empty added list passes and
            // removals still apply, while a batch that starts with another type returns before the
            // redraw.
            if (added.iterator().hasNext() && (added.iterator().next() instanceof AppInfo) == false) {
                return;
            }
            // Raw cast, because T is known to be AppInfo only from the first element.
            appList.addAll((ArrayList) added);
            appList.removeAll(removed);
            Collections.sort(appList);
            updateSelectedCount();
        }

        // Runs for every parentId value, not only -1, so other connectors' changes also redraw
        // the list.
        refreshList();
    }

    /**
     * Redraws from appList and switches between the list and the empty layout. Unlike setupList,
     * it hides the add button while orderChanging is true, and it skips notify when the adapter is
     * still null because loading has not finished.
     */
    private void refreshList() {
        if(adapter != null)
            adapter.notifyDataSetChanged();

        if(Utils.isEmpty(appList)) {
            dragListView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            setAddButtonVisible(false);
        } else {
            dragListView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            setAddButtonVisible(!orderChanging);
        }
    }

    /**
     * Maps a dialog key to its message and two button labels. The same key strings are matched
     * against the dialog tag in onEtcButtonClick, so the two places must stay in step; an unknown
     * key shows nothing.
     */
    private void showPopup(String key) {
        if("good_lock_off".equals(key)) {
            String[] message = {
                    getString(R.string.first_good_lock_on_msg)
            };

            int[] buttonTexts = {
                    R.string.go_setting_page_txt,
                    R.string.close_txt
            };

            showDialog(message, buttonTexts, key);
        }
        else if("good_lock_normal_type".equals(key)) {
            String[] message = {
                    getString(R.string.white_app_when_normal_type_msg)
            };

            int[] buttonTexts = {
                    R.string.go_setting_page_txt,
                    R.string.close_txt
            };

            showDialog(message, buttonTexts, key);
        }
        else if("good_lock_not_lock_setting".equals(key)) {
            String[] message = {
                    getString(R.string.first_good_lock_launcher_type_for_white_app_msg)
            };

            int[] buttonTexts = {
                    R.string.go_setting_page_txt,
                    R.string.close_txt
            };

            showDialog(message, buttonTexts, key);
        }
        else if("delete_app".equals(key)) {
            String[] message = {
                    getString(R.string.music_play_delete_dialog_txt)
            };

            // Cancel is button 0 and delete is button 1, which is the index onEtcButtonClick
            // treats as confirming.
            int[] buttonTexts = {
                    R.string.cancel_txt,
                    R.string.delete_txt
            };

            showDialog(message, buttonTexts, key);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout: {
                finish();
            }
            break;
            case R.id.add_btn:
            case R.id.empty_add_btn: {
                // Counts the adapter's rows against the cap of 15 and shows the limit toast
                // instead of opening the picker once it is reached.
                if(adapter.getItemCount() >= 15) {
                    ToastMsgUtils.showCustom(getBaseContext(), getString(R.string.cover_star_max_save_txt, 15));
                    return;
                }
                startAddAppActivity();
            }
            break;
            case R.id.header_white_app_info_txt: {
                // The checks run in order: lock screen off, then normal lock type, then all-lock
                // off. Each case shows its own popup, and only when none applies does the
                // white-list screen open.
                if(LockScreenUtil.getInstance().isEnableLockScreen() == false) {
                    showPopup("good_lock_off");
                } else {
                    if (LockScreenUtil.getInstance().isEnableLockScreen()
                            && Constants.LockScreenState.NormalType == LockScreenUtil.getInstance().getLockScreenType(this)) {
                        showPopup("good_lock_normal_type");
                    } else if (LockScreenUtil.getInstance().isEnableAllLock() == false) {
                        showPopup("good_lock_not_lock_setting");
                    } else {
                        startWhiteListActivity();
                    }
                }
            }
            break;
            default: {

            }
            break;
        }
    }

    @Override
    public void onEtcButtonClick(int index, DialogFragment dialog) {
        super.onEtcButtonClick(index, dialog);
        String tag = dialog.getTag();
        if("good_lock_off".equals(tag) || "good_lock_normal_type".equals(tag) || "good_lock_not_lock_setting".equals(tag)) {
            if(index == 0)
                openLockScreenSetting();
        }
        else if("delete_app".equals(tag)) {
            if(index == 1 && pendingDeleteApp != null) {
                DBMgr.getInstance().getDBConnector().getFavoriteAppDBConnector().deleteItem(pendingDeleteApp);
            }
            dialog.dismiss();
        }
    }

    private void startAddAppActivity() {
        // Opens the shared list screen in AppList mode to pick apps to add, using request code
        // 1000.
        Intent intent = new Intent(ApplicationManageActivity.this, ApplicationListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("screen_type", ApplicationListActivity.ScreenType.AppList);
        intent.putExtra("title_txt", R.string.add_txt);
        safeStartActivityForResult(ApplicationManageActivity.this, intent, 1000);
    }

    private void startWhiteListActivity() {
        // Opens the same screen in WhiteList mode, without waiting for a result.
        Intent intent = new Intent(ApplicationManageActivity.this, ApplicationListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("screen_type", ApplicationListActivity.ScreenType.WhiteList);
        intent.putExtra("title_txt", R.string.white_app_list_txt);
        safeStartActivity(ApplicationManageActivity.this, intent);
    }

    private void openLockScreenSetting() {
        Intent intent = new Intent(this, LockScreenSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        safeStartActivity(this, intent);
    }

    /**
     * Fills the floating view shown while a row is dragged: it copies the icon and name from the
     * pressed row and shows only the reorder button, not the delete button.
     */
    private static class AppDragItem extends DragItem {

        AppDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            ImageView dragImg = (ImageView) dragView.findViewById(R.id.icon_img);
            TextView dragTxt = (TextView) dragView.findViewById(R.id.name_txt);

            ImageButton deleteBtn = (ImageButton) dragView.findViewById(R.id.delete_btn);
            ImageButton changeOrderBtn = (ImageButton) dragView.findViewById(R.id.change_order_btn);
            deleteBtn.setVisibility(View.GONE);
            changeOrderBtn.setVisibility(View.VISIBLE);

            Drawable drawable = ((ImageView) clickedView.findViewById(R.id.icon_img)).getDrawable();
            CharSequence text = ((TextView) clickedView.findViewById(R.id.name_txt)).getText();
            dragTxt.setText(text);
            dragImg.setImageDrawable(drawable);
        }
    }

    /**
     * Loads the favourite apps on a background thread. Only onPostExecute, on the UI thread,
     * replaces appList, builds the adapter from it and dismisses the loading dialog.
     */
    class FavoriteAppLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Read by onDestroy so that the dialog can be closed if the activity goes away mid-load.
         */
        LoadingDialog loadingDialog = null;
        ArrayList<AppInfo> loadedList = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Logger.d(TAG, "GetMusicDataAsync onPreExecute()");

            loadingDialog = new LoadingDialog(ApplicationManageActivity.this);
            loadingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Logger.d(TAG, "GetMusicDataAsync doInBackground()");

            loadedList = DBMgr.getInstance().getFavoriteApps(null);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Logger.d(TAG, "GetMusicDataAsync onPostExecute()");

            // Replaces the list object rather than filling the old one; setupList then builds a
            // new adapter around this object.
            appList = loadedList;
            updateSelectedCount();
            setupList();
            loadingDialog.dismiss();
        }
    }

    /**
     * Row adapter for the drag list. Stable ids come from each AppInfo's getId, so the drag
     * library can follow a row while it moves. It keeps its own reference to the list it was
     * given, but onBindViewHolder reads the activity's appList; after setupList both refer to the
     * same object.
     */
    class AppListAdapter extends DragItemAdapter<AppInfo, AppListAdapter.AppViewHolder> implements View.OnClickListener {

        private Context context;
        private LayoutInflater inflater;

        private ArrayList<AppInfo> appList;
        private int itemLayoutId;
        private int dragHandleId = -1;
        private boolean dragOnLongPress;
        private int headerLayoutId = -1;
        private int footerLayoutId = -1;

        /**
         * Keyed by package name, so each icon is looked up once per adapter. A null lookup result
         * is stored but looked up again next time, because get returns null for it as well.
         */
        private HashMap<String, Drawable> iconCache;

        public AppListAdapter(Context context, ArrayList<AppInfo> appList, int itemLayoutId, int dragHandleId, boolean dragOnLongPress, int headerLayoutId, int footerLayoutId) {
            this.context = context;
            inflater = LayoutInflater.from(context);

            this.appList = appList;
            this.itemLayoutId = itemLayoutId;
            this.dragHandleId = dragHandleId;
            this.headerLayoutId = headerLayoutId;
            this.footerLayoutId = footerLayoutId;

            this.dragOnLongPress = dragOnLongPress;
            setHasStableIds(true);
            // Hands the list to the drag library, which reorders it directly during drags.
            setItemList(appList);

            iconCache = new HashMap<>();
        }

        /**
         * A header or footer exists only for a layout id above 0; this activity passes -1, so
         * neither is ever shown.
         */
        private boolean hasFooter() {
            return footerLayoutId > 0;
        }

        private boolean hasHeader() {
            return headerLayoutId > 0;
        }

        @Override
        public int getItemCount() {
            if(appList == null)
                return 0;
            return appList.size();
        }

        @Override
        public long getUniqueItemId(int position) {
            // The header and footer get the fixed ids -1 and -2, and item rows step back one
            // position when a header exists. For example, with a header, position 3 reads
            // mItemList index 2.
            if (hasHeader() && position == 0) {
                return -1;
            } else if (hasFooter() && position == getItemCount() - 1) {
                return -2;
            } else {
                return mItemList.get(hasHeader() ? position - 1 : position).getId();
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (hasHeader() && position == 0) {
                return -1;
            } else if (hasFooter() && position == getItemCount() - 1) {
                return -2;
            } else {
                return 0;
            }
        }

        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.delete_btn) {
                Logger.d(TAG, "delete_img_btn click~");
                AppInfo appInfo = (AppInfo) view.getTag();
                pendingDeleteApp = appInfo;
                showPopup("delete_app");
            }
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Logger.d(TAG, "onCreateViewHolder() viewType: " + viewType);
            View view;

            // View types -1 and -2 come from getItemViewType and select the header and footer
            // layouts; any other type gets the item layout.
            if (viewType == -1) {
                view = LayoutInflater.from(parent.getContext()).inflate(headerLayoutId, parent, false);
            } else if (viewType == -2) {
                view = LayoutInflater.from(parent.getContext()).inflate(footerLayoutId, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
            }

            // Header and footer get a hidden view carrying the drag handle id
            if (viewType == -1 || viewType == -2) {
                // The drag library's ViewHolder looks up the handle id in every row it is given,
                // so the header and footer also need a view with that id, kept hidden.
                ImageView imageView = new ImageView(ApplicationManageActivity.this.getBaseContext());
                imageView.setId(dragHandleId);
                ((ViewGroup) view).addView(imageView);
                imageView.setVisibility(View.GONE);
            }

            return new AppViewHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, final int position) {
            super.onBindViewHolder(holder, position);
            Logger.d(TAG, "onBindViewHolder() " + position);

            holder.boundPosition = position;
            if (holder.viewType == -1) {
                holder.itemView.setBackgroundColor(Utils.getColor(ApplicationManageActivity.this.getBaseContext(), R.color.black));
            } else if (holder.viewType == -2) {
                holder.itemView.setBackgroundColor(Utils.getColor(ApplicationManageActivity.this.getBaseContext(), R.color.black));
            } else {
                holder.itemView.setBackgroundColor(Utils.getColor(ApplicationManageActivity.this.getBaseContext(), R.color.transparent));
                // Indexes appList directly by adapter position, with no header offset.
                AppInfo item = ApplicationManageActivity.this.appList.get(position);

                Logger.d(TAG, "Position: " + position + " ---->  is download: " + item.mIsDownloadApp + " , is external: " + item.mIsExternalApp);
                holder.deleteBtn.setVisibility(View.VISIBLE);
                holder.changeOrderBtn.setVisibility(View.VISIBLE);
                // The tag carries the item so that the adapter's shared onClick knows which app to
                // queue for deletion.
                holder.deleteBtn.setTag(item);
                holder.deleteBtn.setOnClickListener(this);
                holder.nameTxt.setText(item.mAppName);

                // One package shows a bundled drawable instead of the icon looked up from the
                // package.
                if("com.hero.heyup".equals(item.mAppPackge)) {
                    holder.iconImg.setImageResource(R.drawable.heyup_launcher);
                } else {
                    Drawable icon = iconCache.get(item.mAppPackge);
                    if (icon == null) {
                        icon = Utils.getAppIcon(context, item.mAppPackge);
                        iconCache.put(item.mAppPackge, icon);
                    }

                    holder.iconImg.setImageDrawable(icon);
                }
            }
        }

        class AppViewHolder extends DragItemAdapter.ViewHolder {
            int boundPosition = -1;

            LinearLayout contentLayout;
            public ImageView iconImg;
            public TextView nameTxt;
            ImageButton deleteBtn;
            ImageButton changeOrderBtn;
            int viewType;

            AppViewHolder(final View itemView, int viewType) {
                // Passes the handle id and the long-press flag to the library, so only the reorder
                // button starts a drag.
                super(itemView, dragHandleId, dragOnLongPress);

                this.viewType = viewType;
                contentLayout = (LinearLayout) itemView.findViewById(R.id.content_layout);
                iconImg = (ImageView) itemView.findViewById(R.id.icon_img);
                nameTxt = (TextView) itemView.findViewById(R.id.name_txt);

                deleteBtn = (ImageButton) itemView.findViewById(R.id.delete_btn);
                changeOrderBtn = (ImageButton) itemView.findViewById(R.id.change_order_btn);
            }

            @Override
            public void onItemClicked(View view) {
                Logger.d(TAG, "Item clicked");
            }

            @Override
            public boolean onItemLongClicked(View view) {
                Logger.d(TAG, "Item long clicked");
                // Returning true consumes the long press so that nothing else handles it.
                return true;
            }
        }
    }

    /**
     * Logs the call, then starts the activity for a result; a null intent does nothing.
     */
    public static void safeStartActivityForResult(ComponentActivity componentActivity, Intent intent, int i) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        componentActivity.startActivityForResult(intent, i);
    }

    /**
     * Same as above, but a plain start with no result.
     */
    public static void safeStartActivity(Context context, Intent intent) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(loadTask != null) {
            loadTask.cancel(true);
            if(loadTask.loadingDialog != null) {
                loadTask.loadingDialog.dismiss();
            }
        }
    }

    @Override
    protected void registerDBListener() {
        super.registerDBListener();
        DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().addListener(this);
        DBMgr.getInstance().getDBConnector().getOrgContactChildDBConnector().addListener(this);
        DBMgr.getInstance().getDBConnector().getFavoriteAppDBConnector().addListener(this);
    }

    @Override
    protected void unregisterDBListener() {
        super.unregisterDBListener();
        DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().removeListener(this);
        DBMgr.getInstance().getDBConnector().getOrgContactChildDBConnector().removeListener(this);
        DBMgr.getInstance().getDBConnector().getFavoriteAppDBConnector().removeListener(this);
    }

    @Override
    public void onChanged(BaseDBConnector.NotifyType notifyType, BaseData data) {
        super.onChanged(notifyType, data);

        if(data instanceof AppInfo && appList != null) {
            AppInfo appInfo = (AppInfo) data;

            if(notifyType == BaseDBConnector.NotifyType.Add) {
                appList.add(AppInfo.copy(appInfo));
                Collections.sort(appList);
            } else if(notifyType == BaseDBConnector.NotifyType.Update) {
                int index = appList.indexOf(appInfo);
                if(index != -1) {
                    appList.remove(index);
                    appList.add(index, appInfo);
                }
            } else if(notifyType == BaseDBConnector.NotifyType.Delete) {
                int index = appList.indexOf(appInfo);
                if(index != -1) {
                    appList.remove(index);
                }
            }

            updateSelectedCount();
            refreshList();
        }
    }
}
