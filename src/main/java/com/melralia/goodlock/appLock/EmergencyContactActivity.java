/*
 * Lists the stored emergency contacts and lets the user add, edit or delete them; openContactForm
 * and showDeleteDialog are package-visible entry points for opening the form and the delete
 * dialog. onCreate loads the list from DBMgr, binds the views and sets button visibility. Each
 * later change comes back through onActivityResult, which reloads the contacts from the database
 * and refreshes the adapter. Request 1018 is the add/edit form, 1019 a delete confirmation, 1020
 * the password check before edit mode, and a 1026 result opens the delete dialog. Add and edit
 * buttons appear only when the intent carries is_from_app_lock_detail set to true.
 */
package com.melralia.goodlock.appLock;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melralia.goodlock.BaseActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.ContactOldData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.dialog.DeleteDialogActivityV2;
import com.melralia.goodlock.type.ContactOperation;
import com.melralia.goodlock.util.AppLockUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.ToastMsgUtils;

import java.util.ArrayList;

/**
 * 비상 연락 목록 보기
 */
public class EmergencyContactActivity extends BaseActivity implements View.OnClickListener {

    static String TAG = EmergencyContactActivity.class.getSimpleName();

    private LinearLayout backLayout;
    private TextView emergencyTitleText;
    private ImageButton addButton;
    private ImageButton editButton;
    private TextView cancelText;
    private ListView contactList;
    private LinearLayout emptyLayout;

    private ContactListAdapter adapter;

    /**
     * Read by openContactForm for edits and by deleteSelectedContact; null means there is nothing
     * to delete, and it is reset to null after each delete.
     */
    ContactOldData selectedContact; // 선택한 연락처 정보
    /**
     * Replaced whole by a fresh DBMgr query after each add, edit or delete rather than changed in
     * place; updateButtons and onActivityResult also handle it being null.
     */
    ArrayList<ContactOldData> contacts = new ArrayList<>();

    /**
     * 삭제, 수정할 때 비밀번호 확인 화면을 호출함.
     */
    private void startConfirm (ContactOperation operation) {
        Intent intent = new Intent(this, LockSettingConfirmPwActivity.class);
        // Both operations open the same password screen and only the request code differs. A
        // delete shares code 1019 with the delete dialog, so RESULT_OK from either one deletes
        // selectedContact, while an edit uses 1020, which toggles edit mode.
        if (ContactOperation.EmergencyContactDelete == operation) {
            startActivityForResult(intent, 1019);

        } else if (ContactOperation.EmergencyContactEdit == operation) {
            startActivityForResult(intent, 1020);
        }
    }

    /**
     * 비상 연락처 : 전화 걸기
     */
    private void callNumber (String number) {
        // Uri 생성
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        // The call screen is started with new-task and clear-task flags, so it starts in a fresh
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * 비상 연락처 추가, 수정
     */
    final void openContactForm (ContactOperation operation) {
        Intent intent = new Intent(this, EmergencyContactAddActivity.class);
        // The is_from_app_lock flag is passed on unchanged and defaults to false when this screen
        // was opened without it.
        intent.putExtra("is_from_app_lock", getIntent().getBooleanExtra("is_from_app_lock", false));

        // Only an edit attaches the selected contact, so an add opens an empty form; both use
        // request 1018, whose RESULT_OK reloads the list.
        if (ContactOperation.EmergencyContactEdit == operation) {
            intent.putExtra("contact_data", selectedContact);
        }
        startActivityForResult(intent, 1018);
    }

    private void initData () {

        iconSrc = R.drawable.lock_setting_title;
        titleId = R.string.lock_setting_title_txt;

        // Loaded once here; later reloads happen only in onActivityResult and
        // deleteSelectedContact.
        contacts = DBMgr.getInstance().getEmergencyContactList();
    }

    private void findViews () {
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        emergencyTitleText = (TextView) findViewById(R.id.emergency_title_txt);
        addButton = (ImageButton) findViewById(R.id.contact_add_btn);
        editButton = (ImageButton) findViewById(R.id.contact_edit_btn);
        cancelText = (TextView) findViewById(R.id.contact_cancel_txt);
        contactList = (ListView) findViewById(R.id.contact_list);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        // The empty layout replaces the list whenever the adapter reports no items.
        contactList.setEmptyView(emptyLayout);

    }

    private void setListeners () {
        backLayout.setOnClickListener(this);
        addButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        cancelText.setOnClickListener(this);
    }

    private void setupAdapter () {
        adapter = new ContactListAdapter(this);
        contactList.setAdapter(adapter);
    }

    private void updateButtons () {
        boolean isFromAppLockDetailSetting = getIntent().getBooleanExtra("is_from_app_lock_detail", false);

        // When not opened from the app-lock detail settings the screen is read-only: add and edit
        // are hidden and the empty-state texts switch to their alternate strings. The early return
        // keeps the logic below from showing the edit button again.
        if (isFromAppLockDetailSetting == false) {
            addButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);

            TextView emptyDescTxt1 = (TextView) findViewById(R.id.emergency_contact_empty_txt1);
            emptyDescTxt1.setText(R.string.emergency_contact_list_empty_txt1_2);
            TextView emptyDescTxt2 = (TextView) findViewById(R.id.emergency_contact_empty_txt2);
            emptyDescTxt2.setText(R.string.emergency_contact_list_empty_txt2_2);
            return;
        }

        // Editing needs at least one contact, so with zero contacts or a null list the edit button
        // is hidden.
        if (contacts == null || contacts.size() == 0) {
            editButton.setVisibility(View.GONE);

        } else {
            editButton.setVisibility(View.VISIBLE);

        }
    }

    /**
     * 수정 모드를 전환하고 화면을 갱신한다.
     */
    private void refreshEditMode () {
        // The adapter's mode is flipped first and the header is then rebuilt from its new state:
        // edit mode shows only the cancel text, normal mode shows add and edit again. A null
        // adapter makes this a no-op.
        if (adapter != null) {
            adapter.toggleEditMode();
            if (adapter.isEditMode()) {
                emergencyTitleText.setText(R.string.emergency_contact_edit_title);
                addButton.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
                cancelText.setVisibility(View.VISIBLE);

            } else {
                emergencyTitleText.setText(R.string.emergency_contact_list_title);
                addButton.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.VISIBLE);
                cancelText.setVisibility(View.GONE);
            }
        } // end if
    }

    private void deleteSelectedContact () {
        // Deletes by contact id, reloads the whole list and clears the selection; with no
        // selection nothing happens, not even the toast.
        if (selectedContact != null) {
            DBMgr.getInstance().deleteEmergencyContact(selectedContact.getContactId());
            contacts = DBMgr.getInstance().getEmergencyContactList();
            adapter.notifyDataSetChanged();
            selectedContact = null;
            ToastMsgUtils.showMsg(getBaseContext(), R.string.deleted_msg);
        }

    }

    /**
     * 삭제 확인 창을 호출한다.
     */
    final void showDeleteDialog () {
        // Uses request 1019, the same code as the password check for deletion, so confirming here
        // reaches deleteSelectedContact.
        startActivityForResult(new Intent(this, DeleteDialogActivityV2.class).putExtra("text_id", R.string.music_play_delete_dialog_txt), 1019);
    }

    @Override
    public void finish() {

        // 환경설정에서 접속한 경우는 결과를 내보내고, 홈의 설정에서 접속한 경우는 result없이 종료한다.
        if (getIntent().hasExtra("is_from_setting")) {
            boolean isSetting = getIntent().getBooleanExtra("is_from_setting", false);
            if (isSetting) {
                setResult(RESULT_OK);
            }
        }

        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.log(TAG, "onActivityResult() requestCode: " + requestCode + " , resultCode: " + resultCode);
        if (requestCode == 1018) {
            if (resultCode == RESULT_OK) {
                contacts = DBMgr.getInstance().getEmergencyContactList();
                adapter.notifyDataSetChanged();
                // In edit mode refreshEditMode has hidden add and edit, so updateButtons is
                // skipped to keep the edit button from reappearing.
                if (!adapter.isEditMode()) {
                    updateButtons();
                }
            }
        } else if (requestCode == 1019) {
            if (resultCode == RESULT_OK) {
                deleteSelectedContact();
                // When the last contact is deleted, edit mode is toggled and updateButtons then
                // hides the edit button for the empty list.
                if (contacts == null || contacts.size() == 0) {
                    refreshEditMode();
                    updateButtons();
                }
            }

        } else if (requestCode == 1026) {
            if (resultCode == RESULT_OK) {
                showDeleteDialog();
            }

        }

        else if (requestCode == 1020) {

            if (resultCode == RESULT_OK) { // 비밀번호 입력 성공 시에만 처리함
                refreshEditMode();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout :
                finish();
                break;

            case R.id.contact_add_btn :
                openContactForm(ContactOperation.EmergencyContactAdd);
                break;

            case R.id.contact_edit_btn :
            case R.id.contact_cancel_txt :
                // The edit button and the cancel text share this path. A password is asked for
                // only when entering edit mode while AppLockUtil requires it; leaving edit mode,
                // or entering it with no password required, toggles at once.
                if (!adapter.isEditMode()  && AppLockUtil.getInstance().isNeedPwConfirm()) {
                    startConfirm(ContactOperation.EmergencyContactEdit);
                } else {
                    refreshEditMode();
                }
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(TAG, "onCreate()");

        setContentView(R.layout.activity_emergency_contact_list);

        // Order matters: contacts must be loaded before updateButtons checks their count, and
        // views must be found before listeners and the adapter are attached.
        initData();
        findViews();
        setListeners();
        setupAdapter();
        updateButtons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log(TAG, "onDestroy()");
    }
}
