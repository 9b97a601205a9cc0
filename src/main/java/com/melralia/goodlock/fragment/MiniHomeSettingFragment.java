/*
 * Builds the mini-home settings screen: a grid of menu cells, an optional slogan line and three
 * footer links. onCreateView inflates the layout, wires the click handlers, fills menuItems once,
 * attaches SettingMenuGridAdapter over that same list and subscribes to preference changes;
 * onDestroyView removes that subscription. A cell's list index is its identity, so onItemClick,
 * onActivityResult, onChanged and the adapter's getIconRes all address cells by fixed positions 0
 * to 8. Taps launch other screens, and activity results or preference changes edit the shared
 * MenuItem objects and then call notifyDataSetChanged so the grid redraws.
 */
package com.melralia.goodlock.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.DrawableRes;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralia.goodlock.InputSloganActivity;
import com.melralia.goodlock.KnockSettingActivity;
import com.melralia.goodlock.LockScreenSettingActivityV2;
import com.melralia.goodlock.MusicPlayListActivity;
import com.melralia.goodlock.PageManagementActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.SettingActivity;
import com.melralia.goodlock.ShareActivity;
import com.melralia.goodlock.TestActivity;
import com.melralia.goodlock.WallpaperActivity;
import com.melralia.goodlock.store.JoinMemberActivity;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.store.WallpaperStoreActivity;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.AppLockUtil;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;

public class MiniHomeSettingFragment extends BaseMiniHomeFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SharedpreferenceUtils.OnSharedChangeListener {
    private static final String TAG = MiniHomeSettingFragment.class.getSimpleName();
    protected View mMainView;

    // 화면 구성요소
    private GridView gridView;
    private TextView sloganTxt;

    /**
     * Created in onCreate, not onCreateView, so the list outlives a destroyed view and
     * buildMenuItems can skip refilling it when the view is rebuilt.
     */
    private ArrayList<MenuItem> menuItems;
    /**
     * Wraps the same menuItems instance, so edits made through menuItems.get(n) appear once
     * notifyDataSetChanged is called.
     */
    private SettingMenuGridAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "kht onCreate()");
        menuItems = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(TAG, "kht onCreateView()");
        mMainView = inflater.inflate(R.layout.minihome_setting_fragment, container, false);
        // Order matters: initViews sets gridView and sloganTxt, which initListeners and
        // setupAdapter use; buildMenuItems must fill the list before the adapter is made;
        // registering the listener last keeps onChanged from running before adapter exists.
        initViews();
        initListeners();
        buildMenuItems();
        setupAdapter();
        registerListener();
        return mMainView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerListener in onCreateView, so each view lifetime adds and removes this
        // fragment as a listener once.
        unregisterListener();
    }

    private void setupAdapter() {
        adapter = new SettingMenuGridAdapter(menuItems);
        gridView.setAdapter(adapter);
    }

    private void registerListener() {
        SharedpreferenceUtils.getInstance().addListener(this);
    }

    private void unregisterListener() {
        SharedpreferenceUtils.getInstance().removeListener(this);
    }

    private void buildMenuItems() {
        // A rebuilt view reuses the items already in the list; without this return each
        // onCreateView would append another 8 or 9 cells.
        if (menuItems != null && menuItems.size() > 0) {
            return;
        }
        // Eight cells normally; dev mode adds the test cell at index 8.
        int size = 8;
        if (AppDataMgr.getInstance().isDevMode()) {
            size = 9;
        }
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                // 스타커버 사용
                String lockScreenTxt = getString(R.string.minihome_setting_lockscreen_use);
                int lockIconRes = R.drawable.setting_home_icon_1_off;
                // The icon reflects the lock-screen state at build time; later changes come
                // through onActivityResult or onChanged.
                if (LockScreenUtil.getInstance().isEnableLockScreen()) {
                    lockIconRes = R.drawable.setting_home_icon_1_on;
                }
                // The badge shows while this stored flag reads false, and onItemClick sets it to
                // true on the first tap, so later builds create the cell without a badge.
                boolean clickNewLockScreenMenu = SharedpreferenceUtils.getInstance().getBooleanValue("is_new_lockscreen_setting_click_2");
                menuItems.add(new MenuItem(lockScreenTxt, lockIconRes, !clickNewLockScreenMenu));
            } else if (i == 1) {
                // 배경화면 사용
                menuItems.add(new MenuItem(getString(R.string.minihome_setting_menu_wallpaper), R.drawable.setting_home_icon_5));
            } else if (i == 2) {
                // 위젯사용
                menuItems.add(new MenuItem(getString(R.string.setting_start_widget_manage_title_txt), R.drawable.setting_home_icon_6));
            } else if (i == 3) {
                // 미니홈 관리
                menuItems.add(new MenuItem(getString(R.string.mini_home_mng_title_txt), R.drawable.setting_home_icon_7));
            } else if (i == 4) {
                // 두드림 사용
                String knockTxt = getString(R.string.minihome_setting_menu_knock_setting);
                int knockIconRes = R.drawable.setting_home_icon_3_off;
                if (Utils.isKnockEnable()) {
                    knockIconRes = R.drawable.setting_home_icon_3_on;
                }
                menuItems.add(new MenuItem(knockTxt, knockIconRes));
            } else if (i == 5) {
                // 뮤직 플레이리스트
                menuItems.add(new MenuItem(getString(R.string.widget_musicplayer_title_txt), R.drawable.setting_home_icon_4));
            } else if (i == 6) {
                // 공유하기
                menuItems.add(new MenuItem(getString(R.string.minihome_setting_menu_share), R.drawable.setting_home_icon_11));
            } else if (i == 7) {
                // 설정 (개발 모드에서는 스토어)
                if (AppDataMgr.getInstance().isDevMode()) {
                    menuItems.add(new MenuItem(getString(R.string.store_txt), R.drawable.setting_home_icon_13));
                } else {
                    menuItems.add(new MenuItem(getString(R.string.minihome_setting_txt), R.drawable.setting_home_icon_12));
                }
            } else if (i == 8) {
                // 테스트
                menuItems.add(new MenuItem(getString(R.string.minihome_setting_menu_test), R.drawable.setting_home_icon_11));
            }
        }
    }

    private void startJoinMemberActivity() {
        Intent intent = new Intent(getActivity(), JoinMemberActivity.class);
        // Request code 1203 has no branch in onActivityResult, so returning from this screen
        // leaves the grid unchanged.
        startActivityForResult(intent, 1203);
    }

    private void startWallpaperStoreActivity() {
        Intent intent = new Intent(getActivity(), WallpaperStoreActivity.class);
        startActivity(intent);
    }

    private void startLockScreenSettingActivity() {
        Intent intent = new Intent(getActivity(), LockScreenSettingActivityV2.class);
        intent.putExtra("is_from_lockscreen", true);
        intent.putExtra("is_from_setting_dialog_of_lockScreen", true);
        startActivity(intent);
    }

    private void startKnockSettingActivity() {
        Intent intent = new Intent(getActivity(), KnockSettingActivity.class);
        intent.putExtra("is_from_lockscreen", true);
        intent.putExtra("is_from_setting_dialog_of_lockScreen", true);
        // Started from the fragment, so the result reaches onActivityResult here, where code 1035
        // with RESULT_OK redraws the grid and refreshes the knock icon.
        startActivityForResult(intent, 1035);
    }

    private void startMusicPlayListActivity() {
        Intent intent = new Intent(getActivity(), MusicPlayListActivity.class);
        intent.putExtra("is_from_lockscreen", true);
        startActivity(intent);
    }

    private void startWallpaperOrDecorationActivity() {
        if (AppDataMgr.getInstance().isLogin()) {
            Intent intent = new Intent(getActivity(), LockScreenDecorationActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), WallpaperActivity.class);
            intent.putExtra("is_from_lockscreen", true);
            // Launched through the host activity, so the result is delivered to the activity
            // rather than directly to this fragment, and onActivityResult here has no branch for
            // 1005 anyway.
            getActivity().startActivityForResult(intent, 1005);
        }
    }

    private void startShareActivity() {
        Intent intent = new Intent(getActivity(), ShareActivity.class);
        startActivity(intent);
    }

    private void startTestActivity() {
        Intent intent = new Intent(getActivity(), TestActivity.class);
        // Like the wallpaper screen, the 7777 result goes to the host activity, not straight to
        // this fragment.
        getActivity().startActivityForResult(intent, 7777);
    }

    private void startInputSloganActivity() {
        Intent intent = new Intent(getActivity(), InputSloganActivity.class);
        intent.putExtra("is_from_lockscreen", true);
        startActivity(intent);
    }

    private void startSettingActivity() {
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        intent.putExtra("is_from_lockscreen", true);
        intent.putExtra("is_from_setting_dialog_of_lockScreen", true);
        startActivity(intent);
    }

    private void startPageManagementActivity(int position) {
        Intent intent = new Intent(getActivity(), PageManagementActivity.class);
        // Cell 2 passes 0 and cell 3 passes 1, so the same management screen opens on a different
        // page depending on the tap.
        intent.putExtra("position", position);
        getActivity().startActivity(intent);
    }

    private void initViews() {
        gridView = mMainView.findViewById(R.id.grid_view);
        sloganTxt = mMainView.findViewById(R.id.slogan_txt);
        updateSloganTxt();

        if (AppDataMgr.getInstance().isDevMode()) {
            // The cast assumes the grid's parent is a FrameLayout; any other parent would throw
            // ClassCastException here.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)gridView.getLayoutParams();
            // In dev mode, where the grid holds nine cells, its height is fixed at 325 dp
            // converted to pixels.
            layoutParams.height = Utils.getDipValue(getActivity(),325);
            gridView.setLayoutParams(layoutParams);
        }
    }

    private void initListeners() {
        gridView.setOnItemClickListener(this);
        sloganTxt.setOnClickListener(this);
        mMainView.findViewById(R.id.footer_txt1).setOnClickListener(this);
        mMainView.findViewById(R.id.footer_txt2).setOnClickListener(this);
        mMainView.findViewById(R.id.footer_txt3).setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Logger.d(TAG, "requestCode: " + requestCode + " , resultCode: " + resultCode);
        int lockIconRes;
        // With RESULT_OK, cell 0 gets the off icon and a toast is shown; this branch refreshes and
        // returns on its own, skipping the shared refresh at the end.
        if(requestCode == 1037) {
            if (resultCode == Activity.RESULT_OK) {
                menuItems.get(0).iconRes = R.drawable.setting_home_icon_1_off;
                adapter.notifyDataSetChanged();
                ToastMsgUtils.showCustom(getActivity(), R.string.cover_star_off_txt);
            }
            return;
        } else if(requestCode == 1015) {
            if (resultCode == Activity.RESULT_OK) {
                int appLockIconRes = R.drawable.setting_home_icon_2_off;
                if (AppLockUtil.getInstance().isEnableAppLock()) {
                    appLockIconRes = R.drawable.setting_home_icon_2_on;
                }
                menuItems.get(1).iconRes = appLockIconRes;
            } else {
                return;
            }
        } else if (requestCode == 1035) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
        } else if (requestCode == 1044) {
            boolean useLockScreen = LockScreenUtil.getInstance().isEnableLockScreen();
            lockIconRes = R.drawable.setting_home_icon_1_off;
            if (useLockScreen) {
                lockIconRes = R.drawable.setting_home_icon_1_on;
            }
            menuItems.get(0).iconRes = lockIconRes;
        } else {
            return;
        }
        // Shared redraw for the branches above that fall through.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onChanged(String key, Object newValue) {
        int iconRes = R.drawable.setting_home_icon_1_off;
        if("IS_RUN_COVER_STAR".equals(key)) {
            // A non-Boolean value for this key is ignored, leaving the icon as it was.
            if(!(newValue instanceof Boolean)) {
                return;
            }
            boolean isLockScreenEnable = (boolean) newValue;
            if (isLockScreenEnable) {
                iconRes = R.drawable.setting_home_icon_1_on;
            }
            menuItems.get(0).iconRes = iconRes;
        } else if("is_app_lock_enable".equals(key)) {
            if(!(newValue instanceof Boolean)) {
                return;
            }
            boolean isLockScreenEnable = (boolean) newValue;
            iconRes = R.drawable.setting_home_icon_2_off;
            if (isLockScreenEnable) {
                iconRes = R.drawable.setting_home_icon_2_on;
            }
            menuItems.get(1).iconRes = iconRes;
        } else if ("is_knock_enable".equals(key)) {
            boolean isKnockEnable = (boolean) newValue;
            iconRes = R.drawable.setting_home_icon_3_off;
            if (isKnockEnable) {
                iconRes = R.drawable.setting_home_icon_3_on;
            }
            // The knock cell is index 4, matching buildMenuItems and getIconRes.
            menuItems.get(4).iconRes = iconRes;
        } else {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Handles the slogan line and the three footer texts; the grid cells go through
        // onItemClick instead.
        switch (view.getId()) {
            // Listed but does nothing.
            case R.id.check_box:
                break;
            case R.id.slogan_txt:
                startInputSloganActivity();
                break;
            case R.id.footer_txt1:
                // The first footer opens a fixed website in a browser.
                Utils.startBrowser(getActivity(), "http://www.lockscreen-home.example");
                break;
            case R.id.footer_txt2:
                Utils.startBrowser(getActivity(), getString(R.string.goodlock_privacy_url));
                break;
            case R.id.footer_txt3:
                // Hands Utils.startEmail the public address string, the second footer text twice
                // and an empty string.
                Utils.startEmail(getActivity(), getString(R.string.public_email), getString(R.string.store_all_footer_txt2), "", getString(R.string.store_all_footer_txt2));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Logger.d(TAG, "onItemClick() position: " + position);
        try {
            // Example: on the first tap of cell 0 the flag reads false, so the badge is hidden and
            // the flag is saved; on later taps the flag reads true and the method returns right
            // after the launch.
            if (position == 0) {
                startLockScreenSettingActivity();
                boolean clickNewLockScreenMenu = SharedpreferenceUtils.getInstance().getBooleanValue("is_new_lockscreen_setting_click_2");
                if (clickNewLockScreenMenu) {
                    return;
                }
                menuItems.get(position).badgeVisible = false;
                adapter.notifyDataSetChanged();
                SharedpreferenceUtils.getInstance().setValue("is_new_lockscreen_setting_click_2", true);
            } else if (position == 1) {
                startWallpaperOrDecorationActivity();
                boolean clickNewMenu = SharedpreferenceUtils.getInstance().getBooleanValue("is_new_wallpaper_menu_click");
                if (clickNewMenu) {
                    return;
                }
                menuItems.get(position).badgeVisible = false;
                adapter.notifyDataSetChanged();
                SharedpreferenceUtils.getInstance().setValue("is_new_wallpaper_menu_click", true);
            } else if (position == 2) {
                startPageManagementActivity(0);
                boolean clickNewMenu = SharedpreferenceUtils.getInstance().getBooleanValue("is_new_widget_menu_click");
                if (clickNewMenu) {
                    return;
                }
                menuItems.get(position).badgeVisible = false;
                adapter.notifyDataSetChanged();
                SharedpreferenceUtils.getInstance().setValue("is_new_widget_menu_click", true);
            } else if (position == 3) {
                startPageManagementActivity(1);
                boolean clickNewMenu = SharedpreferenceUtils.getInstance().getBooleanValue("is_new_minihome_menu_click");
                if (clickNewMenu) {
                    return;
                }
                menuItems.get(position).badgeVisible = false;
                adapter.notifyDataSetChanged();
                SharedpreferenceUtils.getInstance().setValue("is_new_minihome_menu_click", true);
            } else if (position == 4) {
                startKnockSettingActivity();
            } else if (position == 5) {
                startMusicPlayListActivity();
            } else if (position == 6) {
                startShareActivity();
            } else if (position == 7) {
                // In dev mode cell 7 goes to member sign-up when logged out and to the wallpaper
                // store when logged in.
                if (AppDataMgr.getInstance().isDevMode()) {
                    if (!AppDataMgr.getInstance().isLogin()) {
                        startJoinMemberActivity();
                    } else {
                        startWallpaperStoreActivity();
                    }
                } else {
                    // Outside dev mode the badge flag is updated before the settings screen opens,
                    // the reverse of the order used for cells 0 to 3.
                    boolean clickNewMenu = SharedpreferenceUtils.getInstance().getBooleanValue("is_new_setting_menu_click");
                    if (!clickNewMenu) {
                        menuItems.get(position).badgeVisible = false;
                        adapter.notifyDataSetChanged();
                        SharedpreferenceUtils.getInstance().setValue("is_new_setting_menu_click", true);
                    }
                    startSettingActivity();
                }
            } else if (position == 8) {
                startTestActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Public and null-guarded because it can be called before onCreateView has set sloganTxt; an
     * empty or missing slogan hides the line.
     */
    public void updateSloganTxt() {
        if (sloganTxt == null) {
            return;
        }

        String slogan = SharedpreferenceUtils.getInstance().getStringValue("SLOGAN");
        if (TextUtils.isEmpty(slogan)) {
            sloganTxt.setVisibility(View.GONE);
        } else {
            sloganTxt.setVisibility(View.VISIBLE);
            String sloganAndUpdate = slogan + getString(R.string.underbar_update_txt);
            sloganTxt.setText(sloganAndUpdate);
            // Number of trailing characters to recolour: 5, or 3 when the locale is Korean. For
            // example, a 20-character combined text gets colour on indices 15 to 20, or 17 to 20
            // in Korean.
            int start = 5;
            if (Utils.isKorean(getActivity())) {
                start = 3;
            }
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(sloganAndUpdate);
            // Relies on the combined text being at least start characters long; a shorter text
            // would give setSpan a negative start index, which it rejects with an exception.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.list_sub_title_txt_color)), sloganAndUpdate.length() - start, sloganAndUpdate.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            sloganTxt.setText(spannableStringBuilder);
        }
    }

    /**
     * Holds one grid cell's label, icon and badge flag; instances are edited in place by the
     * fragment's handlers.
     */
    class MenuItem {
        String label;
        @DrawableRes int iconRes;
        boolean badgeVisible = false;

        public MenuItem(String label, int iconRes) {
            this.label = label;
            this.iconRes = iconRes;
        }

        public MenuItem(String label, int iconRes, boolean badgeVisible) {
            this.label = label;
            this.iconRes = iconRes;
            this.badgeVisible = badgeVisible;
        }
    }

    /**
     * Binds menuItems to grid cells, inflating minihome_setting_grid_item and reusing recycled
     * views through a ViewHolder kept in the view's tag.
     */
    class SettingMenuGridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        ArrayList<MenuItem> items;

        public SettingMenuGridAdapter(ArrayList<MenuItem> items) {
            this.items = items;
            inflater = LayoutInflater.from(getActivity());
        }

        class ViewHolder {
            ImageView menuImage;
            TextView nameText;
            ImageView badgeImage;
        }

        @Override
        public int getCount() {
            // A null or empty list yields 0 cells.
            if (items != null && items.size() > 0) {
                return items.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Picks the icon from the position and the current lock-screen, knock and dev-mode state
         * each time a cell is bound, so a redraw shows live state.
         */
        @DrawableRes
        private int getIconRes(int position) {
            if(position == 0) {
                boolean useLockScreen = LockScreenUtil.getInstance().isEnableLockScreen();
                if (useLockScreen) {
                    return R.drawable.setting_home_icon_1_on;
                } else {
                    return R.drawable.setting_home_icon_1_off;
                }
            }
            if(position == 1) {
                return R.drawable.setting_home_icon_5;
            }
            if(position == 2) {
                return R.drawable.setting_home_icon_6;
            }
            if(position == 3) {
                return R.drawable.setting_home_icon_7;
            }
            if(position == 4) {
                boolean useKnock = Utils.isKnockEnable();
                if (useKnock) {
                    return R.drawable.setting_home_icon_3_on;
                } else {
                    return R.drawable.setting_home_icon_3_off;
                }
            }
            if(position == 5) {
                return R.drawable.setting_home_icon_4;
            }
            if(position == 6) {
                return R.drawable.setting_home_icon_11;
            }
            if(position == 7) {
                if (AppDataMgr.getInstance().isDevMode()) {
                    return R.drawable.setting_home_icon_13;
                } else {
                    return R.drawable.setting_home_icon_12;
                }
            }
            if(position == 8) {
                return R.drawable.setting_home_icon_11;
            }
            // Returned for positions past 8, which the menu list does not create.
            return -1;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            MenuItem item;
            SettingMenuGridAdapter.ViewHolder viewHolder;
            // A fresh view is inflated and its child views cached once; a recycled view reuses the
            // cached holder so findViewById runs only on inflation.
            if (view == null) {
                view = inflater.inflate(R.layout.minihome_setting_grid_item, viewGroup, false);
                viewHolder = new SettingMenuGridAdapter.ViewHolder();
                viewHolder.menuImage = view.findViewById(R.id.menu_img);
                viewHolder.nameText = view.findViewById(R.id.menu_name_txt);
                viewHolder.badgeImage = view.findViewById(R.id.badge_img);
                view.setTag(viewHolder);
            } else {
                viewHolder = (SettingMenuGridAdapter.ViewHolder) view.getTag();
            }

            item = items.get(position);
            // The icon comes from getIconRes(position), while the label and badge come from the
            // MenuItem.
            viewHolder.menuImage.setImageResource(getIconRes(position));
            viewHolder.nameText.setText(item.label);
            viewHolder.badgeImage.setVisibility(item.badgeVisible ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}
