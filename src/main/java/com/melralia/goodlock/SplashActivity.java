/*
 * Decides where the app goes on launch. For unsupported countries it shows a blocking bottom sheet
 * that can only close the app. On first run it seeds default settings, then either forwards
 * straight to GoodLockActivity or opens InitialInfoActivity for a result. The "is_see_first_run"
 * preference gates that choice and is set to true only on the paths where this app is the default
 * launcher. Request code 1038 comes back through onActivityResult, and code 1103 through both
 * onActivityResult and onRequestPermissionsResult. In the 1103 case, a granted contacts read
 * starts InitialContactLoader, which copies starred contacts into two database groups before
 * moving on to the main screen.
 */
package com.melralia.goodlock;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.melralia.goodlock.data.AppInfo;
import com.melralia.goodlock.data.ContactData;
import com.melralia.goodlock.data.ContactGroupData;
import com.melralia.goodlock.data.OrgContactData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.GoodLockScreenFragment;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.InitialWallpaper;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.PermissionUtil;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class SplashActivity extends BaseActivity {
    private static final String TAG = SplashActivity.class.getSimpleName();

    private FrameLayout mainLayout = null;
    /**
     * Stays null unless the first-run defaults were seeded; kept in a field so onDestroy can
     * cancel its async work.
     */
    private InitialWallpaper initialWallpaper = null;

    @Override
    protected void initView() {
        // Called from onCreate only after setContentView, since findViewById returns null before a
        // layout is set.
        this.mainLayout = this.findViewById(R.id.main_layout);
        this.mainLayout.setBackgroundResource(R.drawable.default_wallpaper);
    }

    /**
     * 기본 설정값들을 설정한다.
     */
    private void initDefaultSettings() {

        /**
         * 초기설치 후 첫 런칭 시 배경화면 이미지 설정
         */
        checkInitialWallpaper();

        /**
         * 화면금지사항 기본 설정값 셋팅
         */
        AppDataMgr.getInstance().setSlogan(this.getString(R.string.words_default_txt));

        /**
         * 넉온화면 켜짐 기본 설정값 셋팅
         */
        AppInfo[] appInfos = {new AppInfo(this.getPackageName(),
                GoodLockScreenFragment.class.getCanonicalName())};
        // Registers this app's own lock screen fragment as the single entry stored at index 0 of
        // the knock data.
        AppDataMgr.getInstance().saveKnockData(0, appInfos);

        // 노크 온오프 시 최초 초기값 설정
        AppDataMgr.getInstance().setKnockEnable(false);

        /**
         * 화면금지사항 위치정보 기본 설정값 셋팅 (default false -> 국내: on, 해외: off)
         */
        AppDataMgr.getInstance().setShowWeatherOnSloganArea(Utils.isKoreaLocation(this));
    }

    /**
     * 미지원국가 안내
     */
    private void showNotSupportedSheet() {

        // Inflated with a null parent because BottomSheetDialog supplies the container in
        // setContentView.
        View view = this.getLayoutInflater().inflate(R.layout.bottom_sheet_not_support_permission, null);

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(SplashActivity.this);
        bottomSheetDialog.setContentView(view);
        // With back and outside touches disabled, the OK button is the only way out of the sheet.
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        bottomSheetDialog.show();

        // The parent exists only once setContentView has attached the view; it is made fully
        // transparent so the layout's own background shows.
        ViewGroup bottomSheet = (ViewGroup) view.getParent();
        bottomSheet.setBackgroundColor(Color.parseColor("#00000000"));

        BottomSheetBehavior mBottomSheetBehavior = BottomSheetBehavior.from((View) view.getParent());
        // Skipping the collapsed state and forbidding hiding keeps the sheet from being dragged
        // away.
        mBottomSheetBehavior.setSkipCollapsed(true);
        mBottomSheetBehavior.setHideable(false);

        view.findViewById(R.id.ok_btn).setOnClickListener(v -> exitApp(v));
    }

    private void exitApp(View button) {
        // finishAffinity closes this activity and every activity below it in the task that shares
        // its affinity, so the app exits.
        finishAffinity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, " onCreate()");

		// Both shouldShowRequestPermissionRationale results are only logged; nothing below reads
		// the variable.
		boolean isGrantedReadContact =
			ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS);
        Logger.d(TAG, "kht has permission? " + isGrantedReadContact);

        isGrantedReadContact =
			ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS);
        Logger.d(TAG, "kht has permission? " + isGrantedReadContact);

        setContentView(R.layout.activity_splash);
		this.initView();

        // 미지원 국가 사용자 확인
        if (Utils.isNotSupportCountry(this)) {
            // Returning here skips first-run setup and all navigation, so the activity stays
            // behind the sheet.
            showNotSupportedSheet();
            return;
        }

        // 첫 런칭 후 기본 정보 셋팅
        if (Utils.isFirstRun()) {
            this.initDefaultSettings();
        }

        // 첫 실행 안내를 아직 보지 않은 경우
        if (!SharedpreferenceUtils.getInstance().getBooleanValue("is_see_first_run")) {
            // 이 앱이 기본 런처인 경우 바로 메인 화면으로 이동
            String defaultLauncher = Utils.getLauncherPackage(this);
            // The isEmpty check keeps a null or empty launcher package from reaching equals.
            // Storing the flag first means later launches take the else branch.
            if (!TextUtils.isEmpty(defaultLauncher) && defaultLauncher.equals(this.getPackageName())) {
                SharedpreferenceUtils.getInstance().setValue("is_see_first_run", Boolean.TRUE);

                LockScreenUtil.getInstance().startGoodLockService(getBaseContext());
                startMainActivity();
                finish();
            } else {
                // The splash is not finished here; it waits for request code 1038 in
                // onActivityResult.
                startInitialInfoActivity();
            }
        } else {
            startMainActivity();
            finish();
        }
    }

    /**
     * 초기 배경화면 확인
     */
    private void checkInitialWallpaper() {
        this.initialWallpaper = new InitialWallpaper(this);
        this.initialWallpaper.checkWallpaper();
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, GoodLockActivity.class);
        // NEW_TASK with CLEAR_TASK makes GoodLockActivity the only activity in a fresh task, so
        // back cannot return to the splash.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivitySafely(this, intent);
        // Passing zero for both animations disables the transition.
        overridePendingTransition(0,0);
    }

    private void startInitialInfoActivity() {
        Intent intent = new Intent(this, InitialInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 1038 matches the branch in onActivityResult that continues or closes the
        // splash.
        startActivityForResultSafely(this, intent, 1038);
        overridePendingTransition(0, 0);
    }

    /**
     * Within this file it is reached only after PermissionUtil confirms contacts-read permission
     * in one of the two 1103 handlers.
     */
    public void initLoadFavoriteContact() {
        InitialContactLoader initialContactLoader = new InitialContactLoader();
        initialContactLoader.execute();
    }

    /**
     * Runs onPreExecute and onPostExecute on the UI thread and doInBackground on a worker thread.
     * As an inner class it holds the activity for the lifetime of the task.
     */
    private class InitialContactLoader extends AsyncTask<Void, Void, Void> {

        /**
         * Shown in onPreExecute and dismissed in onPostExecute, so it covers the whole background
         * load.
         */
        private LoadingDialog loadingDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Logger.d(TAG, "InitialAddContact onPreExecute()");

            this.loadingDialog = new LoadingDialog(SplashActivity.this);
            this.loadingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... args) {
            Logger.d(TAG, "InitialAddContact doInBackground() [Start]");

            // One cursor feeds both save methods; each rewinds it with moveToFirst, and it is
            // closed only after both finish. A null cursor means no starred contacts, and both
            // methods then return early.
            Cursor c = this.queryStarredContacts();
            saveContactsToOrgGroups(c);
            saveContactsToGroup(c);
            if (c != null) {
                c.close();
            }

            Logger.d(TAG, "InitialAddContact doInBackground() [End]");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Logger.d(TAG, "InitialAddContact onPostExecute()");

            loadingDialog.dismiss();

            // Whether or not any contacts were saved, the flow ends like the launcher path in
            // onCreate: service started, main screen opened, splash finished.
            LockScreenUtil.getInstance().startGoodLockService(getBaseContext());
            startMainActivity();
            finish();
        }

        /**
         * Returns an open cursor only when at least one starred contact exists; an empty cursor is
         * closed and null returned, so callers test only for null and the caller owns closing.
         */
        private Cursor queryStarredContacts() {
            Uri uri = ContactsContract.Contacts.CONTENT_URI;
            String[] projection = new String[] {
                    ContactsContract.Contacts.HAS_PHONE_NUMBER,
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.PHOTO_ID,
                    ContactsContract.Contacts.STARRED};
            // The single argument "1" binds to STARRED=?, selecting starred contacts only.
            String[] selectionArgs = new String[] {String.valueOf(1)};
            String selection = ContactsContract.Contacts.STARRED + "=?";
            String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

            Cursor cursor = SplashActivity.this.getContentResolver().query(uri,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder);

            if (cursor != null && cursor.getCount() > 0) {
                Logger.d(TAG, "kht 즐겨찾기 연락처 개수: " + cursor.getCount());
                return cursor;
            }

            if (cursor != null) {
                cursor.close();
            }
            return null;
        }

        /**
         * 즐겨찾기 연락처를 센스패드 연락처로 저장
         */
        private void saveContactsToOrgGroups(Cursor cursor) {

            // Repeats the null and empty guard so the method stays correct when called with any
            // cursor.
            if (cursor == null || cursor.getCount() <= 0) {
                Logger.e(TAG, "Contact cursor is null~");
                return;
            }

            Logger.d(TAG, "kht 즐겨찾기 연락처 개수: " + cursor.getCount());

            ArrayList<OrgContactData> contactDataList = new ArrayList<>();
            HashMap<String, OrgContactData> contactsMap = new HashMap<>();

            // Rewinds the shared cursor, whose position may have been moved by an earlier pass.
            cursor.moveToFirst();
            int i = 0;
            // Inside a do-while, continue jumps to the moveToNext condition, so a skipped
            // duplicate still advances. Duplicates are keyed on the normalized number, and the
            // first contact in name order wins.
            do {
                Long contactID = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                Long photoID = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
                Long starred = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts.STARRED));
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                Logger.d(TAG, "Contacts ID: " + contactID + " , name: " + name + " , photoId: " + photoID + " , starred: " + starred);

                // 전화번호
                String phoneNumber = Utils.getPhoneNumber(SplashActivity.this, contactID);
                String pureNumber = Utils.getPureNumber(phoneNumber);
                if (contactsMap.containsKey(pureNumber)) {
                    Logger.e(TAG, "exist same phone number");
                    continue;
                }

                OrgContactData contactData = new OrgContactData();
                contactData.setContactId(contactID);
                contactData.setName(name);
                contactData.setGroup(false);
                // The pre-increment starts children at 1, leaving 0 for the group row. A skipped
                // duplicate consumes no index: for rows A, B (same number as A), C, A gets 1 and C
                // gets 2.
                contactData.setOrderIndex(++i);
                contactData.setRandomColor(Utils.getRandomColor());
                contactDataList.add(contactData);
                contactsMap.put(pureNumber, contactData);

                // 최대치를 넘지 않도록한다.
                if (contactDataList.size() >= 50) {
                    Logger.d(TAG, "kht 연락처에 저장 공간 Full~~");
                    break;
                }
            } while (cursor.moveToNext());

            if (contactDataList.size() > 0) {
                Logger.d(TAG, "kht 연락처에 저장되어있는 즐겨찾기: " + contactDataList.size());

                OrgContactData orgGroupData = new OrgContactData();
                orgGroupData.setName(SplashActivity.this.getString(R.string.group_default_name));
                orgGroupData.setGroup(true);
                orgGroupData.setOrderIndex(0);

                // The group row is stored first, and its getId() is then used to link the child
                // rows.
                DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().addItem(orgGroupData);
                DBMgr.getInstance().getDBConnector().getOrgContactChildDBConnector().addItems(orgGroupData.getId(), contactDataList);

                // The same contact list is also written through the group connector's addItems,
                // alongside the child links above.
                DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().addItems(contactDataList, 13);
            } else {
                Logger.e(TAG, "연락처에 저장되어있는 즐겨찾기가 없습니다.");
            }
        }

        private void saveContactsToGroup(Cursor cursor) {

            // Works like saveContactsToOrgGroups, but writes ContactData rows under a
            // ContactGroupData with no 50-contact cap and no order index.
            if (cursor == null || cursor.getCount() <= 0) {
                Logger.e(TAG, "Contact cursor is null~");
                return;
            }

            Logger.d(TAG, "kht 즐겨찾기 연락처 개수: " + cursor.getCount());

            // sensepad 그룹 기본셋팅
            ContactGroupData groupData = new ContactGroupData();
            groupData.setName(SplashActivity.this.getString(R.string.group_default_name));
            groupData.setOrderIndex(0);

            // A result of -1 means the group insert failed; the method then stops before any
            // contact is written.
            long contactGroupId = DBMgr .getInstance().addContactGroupData(groupData);
            // 그룹 추가 실패 시 중단
            if (contactGroupId == -1) {
                Logger.e(TAG, "Initial favorite contact adding failed~");
                return;
            }
            // The returned id is stored back so each contact row below can reference it through
            // setContactGroupId.
            groupData.setId(contactGroupId);

            ArrayList<ContactData> contactDataList = new ArrayList<>();
            HashMap<String, ContactData> contactsMap = new HashMap<>();

            // Rewinds because the previous pass leaves the cursor at its end or, after the
            // 50-contact break, mid-way.
            cursor.moveToFirst();
            do {
                Long contactID = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                Long photoID = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
                Long starred = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts.STARRED));
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String phoneNumber = Utils.getPureNumber(Utils.getPhoneNumber(SplashActivity.this, contactID));

                Logger.d(TAG, "Contacts ID: " + contactID + " , name: " + name + " , photoId: " + photoID + " , starred: " + starred);

                // Uses the same normalized-number de-duplication as the other pass, so both groups
                // skip the same contacts.
                if (contactsMap.containsKey(phoneNumber)) {
                    Logger.e(TAG, "exist same phone number");
                    continue;
                }

                ContactData contactData = new ContactData();
                contactData.setContactId(contactID);
                contactData.setName(name);
                contactData.setContactGroupId(groupData.getId());
                contactData.setRandomColor(Utils.getRandomColor());
                contactDataList.add(contactData);

                contactsMap.put(phoneNumber, contactData);
            } while (cursor.moveToNext());

            if (contactDataList.size() > 0) {
                DBMgr.getInstance().addContactDataList(groupData.getId(), contactDataList);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.d(TAG, "requestCode: " + requestCode);

        // Request code 1103 is matched here and in onActivityResult with identical checks. Setting
        // the flag before loading makes a second trigger skip the loader.
        if (requestCode == 1103) {
            if (!SharedpreferenceUtils.getInstance().getBooleanValue("is_see_first_run")) {
                String defaultLauncher = Utils.getLauncherPackage(this);
                if (!TextUtils.isEmpty(defaultLauncher) && defaultLauncher.equals(this.getPackageName())) {
                    // Without contacts-read permission nothing happens, and the splash stays on
                    // screen.
                    if (PermissionUtil.isGrantedReadContact(this)) {
                        SharedpreferenceUtils.getInstance().setValue("is_see_first_run", Boolean.TRUE);

                        // 즐겨찾기 연락처 불러오기
                        initLoadFavoriteContact();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, " onActivityResult() requestCode: " + requestCode + " , resultCode: " + resultCode);

        // Only RESULT_OK from InitialInfoActivity continues to the main screen. Any other result,
        // including backing out, just closes the splash.
        if (requestCode == 1038) {
            if (resultCode == RESULT_OK) {
                LockScreenUtil.getInstance().startGoodLockService(getBaseContext());
                startMainActivity();
                finish();
            } else {
                finish();
            }
        } else if (requestCode == 1103) {
            if (!SharedpreferenceUtils.getInstance().getBooleanValue("is_see_first_run")) {
                String defaultLauncher = Utils.getLauncherPackage(this);
                if (!TextUtils.isEmpty(defaultLauncher) && defaultLauncher.equals(this.getPackageName())) {
                    if (PermissionUtil.isGrantedReadContact(this)) {
                        SharedpreferenceUtils.getInstance().setValue("is_see_first_run", Boolean.TRUE);

                        initLoadFavoriteContact();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check is needed because the wallpaper helper exists only when first-run
        // defaults were seeded.
        if (this.initialWallpaper != null) {
            this.initialWallpaper.cancelAsync();
        }
    }

    @Override
    protected void startPermissionInfoActivity() {
        return;
    }

    public static void startActivityForResultSafely(ComponentActivity activity, Intent intent, int requestCode) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        // A null intent is dropped instead of being passed on. The call is logged before the
        // check, so it is logged even when nothing starts.
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivitySafely(Context context, Intent intent) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // Same null guard as startActivityForResultSafely, for plain starts from any Context.
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
