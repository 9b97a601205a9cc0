/*
 * Lets the user pick music to add to a playlist, using a two-page pager: a folder view at index 0
 * and an all-music view at index 1. The playlist id comes from the intent, and the matching data
 * is read from the database at start. Fragments can read both through the public getters and
 * enable the add button through setRightOkBtnEnable. The add button is shown only on page 1.
 * Tapping it collects that page's selection and opens a dialog whose two choices call
 * MusicDataHelper with an add-only or an add-after-delete command. On success a broadcast is sent
 * and the screen closes with RESULT_OK.
 */
package com.melralia.goodlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melralia.goodlock.data.MusicData;
import com.melralia.goodlock.data.PlayListData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.AlertDialogFragment;
import com.melralia.goodlock.fragment.MusicLoadAllFragment;
import com.melralia.goodlock.fragment.MusicLoadFolderFragment;
import com.melralia.goodlock.fragment.MusicLoadPagerAdapter;
import com.melralia.goodlock.util.AppPermission;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.MusicDataHelper;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.PermissionUtil;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;

/**
 * 음악 가져오기 화면
 */
public class MusicPlayListLoadActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener
{
    private static final String TAG = "MusicPlayListLoadActivity";

    private LinearLayout backLayout;
    private TextView rightButton;
    private TextView folderButton;
    private TextView allButton;
    private ViewPager pager;
    private MusicLoadPagerAdapter pagerAdapter;
    private DialogFragment popupDialog;
    /**
     * Insertion order in setupPager fixes the page indexes that onClick, onPageSelected and
     * updateTab rely on: 0 is the folder page and 1 is the all-music page.
     */
    private ArrayList<Class<? extends Fragment>> fragmentClasses = new ArrayList<>();
    /**
     * Captured from page 1's fragment when the add button is tapped, then handed to
     * MusicDataHelper once a dialog choice is made.
     */
    private ArrayList<MusicData> selectedMusicList;
    private long playListId = -1L;
    private PlayListData playListData = null;
    /**
     * Once the permission info screen has returned, onResume stops reopening it, even if the
     * permission is still missing.
     */
    private boolean returnedFromPermissionSettings = false;
    /**
     * Lets request 1102 refresh the pages only on a change from not granted to granted, not on
     * every return.
     */
    private boolean storageGranted = false;

    public PlayListData getPlaylistData() {
        return playListData;
    }

    public long getPlaylistId() {
        return this.playListId;
    }

    @Override
    protected void initView()
    {
        super.initView();

        backLayout = (LinearLayout)findViewById(R.id.back_layout);
        rightButton = (TextView)findViewById(R.id.right_btn_txt);
        folderButton = (TextView)findViewById(R.id.folder_btn);
        allButton = (TextView)findViewById(R.id.all_btn);
        pager = (ViewPager)findViewById(R.id.pager);

        rightButton.setVisibility(View.GONE);
        // The add button starts hidden and disabled; it stays disabled until
        // setRightOkBtnEnable(true) is called.
        setRightOkBtnEnable(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case 1055:
                // Set whatever the result, so the info screen opens at most once; RESULT_OK
                // additionally opens the system app details screen.
                returnedFromPermissionSettings = true;
                if(resultCode == Activity.RESULT_OK)
                {
                    Utils.startInstalledAppDetailsActivity(this);
                }
                break;
            case 1102:
                // Exits when storage was already granted before, or is still not granted; only a
                // new grant passes.
                if (storageGranted || !PermissionUtil.isGrantedStorage(this)) {
                    break;
                }

                //권한 변동 발생하면 일단 화면 갱신
                storageGranted = PermissionUtil.isGrantedStorage(this);
                int pageCount = pagerAdapter.getCount();
                // Each page that is a folder or all-music fragment reloads its list now that
                // storage can be read.
                for (int i = 0; i < pageCount; i++) {
                    Fragment fragment = pagerAdapter.getFragment(i);
                    if (fragment instanceof MusicLoadFolderFragment) {
                        ((MusicLoadFolderFragment)fragment).refresh();
                    } else if (fragment instanceof MusicLoadAllFragment) {
                        ((MusicLoadAllFragment)fragment).refresh();
                    }
                }
                break;
        }
    }

    private void setupPager()
    {
        // The order of these two calls fixes the page indexes.
        fragmentClasses.add(MusicLoadFolderFragment.class);
        fragmentClasses.add(MusicLoadAllFragment.class);

        pagerAdapter = new MusicLoadPagerAdapter(getSupportFragmentManager(), this, fragmentClasses);
        pager.setAdapter(pagerAdapter);
    }

    public void setRightOkBtnEnable(boolean isEnable)
    {
        Logger.d(TAG, "setOkBtnVisible() isEnable: " + isEnable);
        // The text colour changes with the enabled state because the button is plain text.
        rightButton.setEnabled(isEnable);

        if(isEnable)
        {
            rightButton.setTextColor(getResources().getColor(R.color.title_right_txt_color));
        }
        else
        {
            rightButton.setTextColor(getResources().getColor(R.color.txt_disable_color));
        }
    }

    private void openPermissionGrantInfo() {
        Intent intent = new Intent(this, PermissionGrantInfoActivity.class);
        startActivityForResult(intent, 1055);
    }

    private void initListener()
    {
        backLayout.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        folderButton.setOnClickListener(this);
        allButton.setOnClickListener(this);
        pager.setOnPageChangeListener(this);
    }

    private void initValue()
    {
        storageGranted = PermissionUtil.isGrantedStorage(this);

        Intent intent = getIntent();
        playListId = intent.getLongExtra("play_list_id", -1L);
        // Loaded even when the id is -1; addMusicToPlayList reads the album id from this object.
        playListData = DBMgr.getInstance().getPlaylistData(playListId);
    }

    private void showPopup(String key)
    {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();

        // Only the "add_music" key gets the custom layout; any other key shows the builder's
        // defaults.
        if("add_music".equals(key))
        {
            builder.setCustomContentId(R.layout.dialog_add_music);
        }

        // The key doubles as the fragment tag, which onCompleteInflateCustomDialog checks before
        // wiring the two choice rows.
        builder.showDialog(getSupportFragmentManager(), key);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId())
        {
            case R.id.all_btn:
                pager.setCurrentItem(1);
                break;

            case R.id.back_layout:
                finish();
                break;

            case R.id.folder_btn:
                pager.setCurrentItem(0);
                break;

            case R.id.music_add_after_delete_layout://음악추가 + 노래목록에 추가된 음악은 삭제 처리
                // popupDialog is assigned in onCompleteInflateCustomDialog, which also attaches
                // this listener, so it is set before either row can be clicked.
                popupDialog.dismiss();
                addMusicToPlayList(MusicDataHelper.COMMAND_ADD_MUSIC_AFTER_DELETE);
                break;
            case R.id.music_only_add_layout://음악추가
                popupDialog.dismiss();
                addMusicToPlayList(MusicDataHelper.COMMAND_ONLY_ADD_MUSIC);
                break;
            case R.id.right_btn_txt://음악추가 버튼 클릭
                // Always reads page 1; the popup opens only when that page holds a
                // MusicLoadAllFragment.
                Fragment fragment = pagerAdapter.getFragment(1);
                if (fragment instanceof MusicLoadAllFragment) {
                    selectedMusicList = ((MusicLoadAllFragment) fragment).getSelectedDataList();
                    showPopup("add_music");
                }
                break;
        }
    }

    private void addMusicToPlayList(int addOption) {
        MusicDataHelper helper = new MusicDataHelper(this) ;
        MusicDataHelper.OnAddMusicListener listener= new MusicDataHelper.OnAddMusicListener() {
            @Override
            public void onFinish(boolean success) {
                if (success) {
                    // Notifies other receivers that playlist contents changed, before this screen
                    // closes.
                    Intent intent = new Intent("action_music_add_and_delete");
                    sendBroadcast(intent);

                    ToastMsgUtils.showCustom(getBaseContext(), R.string.saved_msg);
                    // Runs only on success; on failure there is no toast and the screen stays
                    // open.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        };

        // addOption chooses between the add-only and the add-after-delete command, passed on with
        // the playlist id, its album id and the last captured selection.
        helper.addMusicData(addOption, playListId, playListData.getAlbumId(), selectedMusicList, listener);
    }



    @Override
    public void onCompleteInflateCustomDialog(View rootview, DialogFragment dialogFragment)
    {
        super.onCompleteInflateCustomDialog(rootview, dialogFragment);

        // Keeps the most recently inflated dialog so the choice handlers can dismiss it.
        popupDialog = dialogFragment;

        if("add_music".equals(dialogFragment.getTag()))
        {
            rootview.findViewById(R.id.music_add_after_delete_layout).setOnClickListener(this);
            rootview.findViewById(R.id.music_only_add_layout).setOnClickListener(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_paly_list_load);

        // initValue runs first so the permission state and playlist data exist before views are
        // built; setupPager needs the pager found in initView.
        initValue();
        initView();
        initListener();

        setupPager();
        // Highlights the folder tab to match the pager's starting page 0, since onPageSelected
        // does not fire for the initial page.
        updateTab(0);

    }


    private void updateTab(int selectedIndex)
    {
        // The selected tab gets black text and no background; the other tab gets the disabled text
        // colour and the player_tap_foc drawable.
        if(selectedIndex == 0)
        {
            folderButton.setTextColor(getResources().getColor(R.color.black));
            // Both calls clear the tab's background so no drawable remains.
            folderButton.setBackgroundResource(0);
            folderButton.setBackground(null);

            allButton.setTextColor(getResources().getColor(R.color.common_tab_disable_txt_color));
            allButton.setBackgroundResource(R.drawable.player_tap_foc);
        }
        else
        {
            folderButton.setBackgroundResource(R.drawable.player_tap_foc);
            folderButton.setTextColor(getResources().getColor(R.color.common_tab_disable_txt_color));

            allButton.setTextColor(getResources().getColor(R.color.black));
            allButton.setBackgroundResource(0);
            allButton.setBackground(null);
        }
    }

    @Override
    public void onPageScrollStateChanged(int position)
    {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
        Logger.d(TAG, "onPageSelected "+position);
        //전체음악일 경우에만 음악추가 버튼을 보여주도록 한다.

        if(position == 1)
        {
            rightButton.setVisibility(View.VISIBLE);
        }
        else
        {
            rightButton.setVisibility(View.GONE);
        }


        updateTab(position);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs only below API 33 and when OSVersion.isAfterMarshMallow() is true; on newer APIs no
        // storage write check happens here.
        if(Build.VERSION.SDK_INT < 33 && OSVersion.isAfterMarshMallow())
        {
            // Permission state is reloaded on every resume, so changes made in system settings are
            // picked up.
            AppPermission.getInstance().loadPermission(this);

            if(!returnedFromPermissionSettings)
            {
                if(!AppPermission.getInstance().isGrantPermission("android:write_external_storage"))
                {
                    openPermissionGrantInfo();
                }
            }
        }
    }
}
