/*
 * Shows one contact as an animated dialog-style screen. Subclasses supply the contact's id, name,
 * number, color and parcelable data through the abstract getters, and onCreate calls initValue,
 * initView, initListener and loadContactInfo in that order, so the getters must work once
 * initValue returns. The profile photo can be replaced: the user picks a gallery image (request
 * 1071), an external activity crops it (request 1003), and the JPEG bytes are written into the
 * contact's photo row. A horizontal quick-menu list, read from the quick-menu database table, is
 * rebuilt whenever that table reports a change. The call button either opens the dialer or places
 * the call directly, depending on a stored setting, and asks for CALL_PHONE when needed; finish is
 * overridden so an exit animation plays first.
 */
package com.melralia.goodlock.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melralia.goodlock.BaseNeedContactPermissionActivity;
import com.melralia.goodlock.QuickMenuManageActivityV2;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.QuickMenuData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.AlertDialogFragment;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.AppLockUtil;
import com.melralia.goodlock.util.AppPermission;
import com.melralia.goodlock.util.BitmapUtils;
import com.melralia.goodlock.util.GLUtils;
import com.melralia.goodlock.util.ImageFromGalleryUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.PermissionUtil;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.CircleOrRandomColorView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Implements View.OnClickListener itself, so one onClick switch serves both the screen's own views
 * and the views of the more-options dialog.
 */
public abstract class MiniHomeContactDialogActivity extends BaseNeedContactPermissionActivity implements View.OnClickListener {


    private static final String TAG = MiniHomeContactDialogActivity.class.getSimpleName();

    private DisplayMetrics metrics;
    /**
     * Set only when a crop returns RESULT_OK. When true, finishWithResult returns result code 1001
     * with the contact data so the caller can refresh.
     */
    private boolean contactChanged = false;
    private TextView numberText;
    private CircleOrRandomColorView profileCircleView;
    private TextView nameText;
    /**
     * Holds the bitmap decoded by loadContactPhoto so that onDestroy can recycle it. It stays null
     * when the contact has no photo or contacts can't be read.
     */
    private Bitmap photoBitmap;
    /**
     * The source image handed to the crop step. On Android Q and later it is a FileProvider uri to
     * a cache copy; on older versions it is the gallery's own uri.
     */
    private Uri imageUri;
    /**
     * Temporary JPEG that the crop activity writes into. readFile deletes it after reading its
     * bytes.
     */
    private File cropFile;
    private FrameLayout photoEditLayout;

    private RecyclerView quickMenuList;
    private RecyclerAdapter quickMenuAdapter;
    private LinearLayoutManager layoutManager;


    private ImageButton callButton;
    private LinearLayout mainLayout;
    private LinearLayout profileLayout;
    private LinearLayout bottomLayout;

    /**
     * Set by onCompleteInflateCustomDialog to the last inflated custom dialog. The more-dialog
     * clicks dismiss it or redraw its toggle through this field, so they rely on it having been
     * set.
     */
    private DialogFragment dialogFragment;

    /**
     * True from the start of the exit animation until its end. While it is true,
     * startFinishAnimation returns at once.
     */
    private boolean finishing = false;

    private ImageButton moreButton;
    /**
     * Tells onRequestPermissionsResult what to resume once CALL_PHONE is granted: toggling the
     * call-directly setting (1) or placing the call (2).
     */
    private static final int CALL_PHONE_PERMISSION_ACTION_DIRECTLY = 1;
    private static final int CALL_PHONE_PERMISSION_ACTION_NORMAL = 2;

    private static final int REQUEST_CODE_CALL_PHONE = 1103;

    /**
     * -1 means no action is pending. A value is stored just before each CALL_PHONE request.
     */
    private int pendingPermissionAction = -1;


    /**
     * Runs first in onCreate, before any view is bound. An exception thrown here makes onCreate
     * finish the screen instead of showing it.
     */
    protected abstract void initValue() throws Exception;

    protected abstract String getRandomColor();

    protected abstract long getContactId();

    protected abstract String getPhoneNumber();

    /**
     * Sent back as the contact_data extra, but only when the photo was changed.
     */
    protected abstract Parcelable getContactData();

    protected abstract String getName();

    /**
     * Runs after the user confirms deletion in the delete dialog. It does nothing unless a
     * subclass overrides it.
     */
    protected void deletetContact() {

    }

    /**
     * Writes the JPEG bytes into the raw contact's photo data row and marks it super-primary so it
     * becomes the contact's shown photo. It updates the existing row when one is found and inserts
     * a new one otherwise. A raw id of -1, which getRawContactId returns when nothing matches, or
     * null bytes, which readFile returns for a missing or empty file, makes it return without
     * writing. Any provider error is printed and swallowed.
     */
    private void savePhotoToContacts(long rawContactId, byte[] imgBytes) {
        try {
            if (rawContactId == -1 || imgBytes == null) return;

            ContentResolver cr = getContentResolver();
            int photoRow = -1;
            // Selects only the photo-kind data rows that belong to this raw contact.
            String where = ContactsContract.Data.RAW_CONTACT_ID + " == "
                    + rawContactId + " AND " + ContactsContract.Data.MIMETYPE
                    + "=='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";
            Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, null,
                    where, null, null);
            int idIdx = cursor
                    .getColumnIndexOrThrow(ContactsContract.Data._ID);
            // Only the first matching row is used. photoRow stays -1 when the contact has no photo
            // row yet, which sends the write to the insert branch below.
            if (cursor.moveToFirst()) {
                photoRow = cursor.getInt(idIdx);
            }
            cursor.close();

            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.IS_SUPER_PRIMARY, 1);
            values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, imgBytes);
            values.put(ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);

            Logger.d(TAG, "changePhotoOfPhone() photoRow: " + photoRow
                    + " , imgBytes: " + imgBytes.length);

            // Example: photoRow 42 updates the row whose _ID is 42 with the new bytes, while
            // photoRow -1 inserts a fresh photo row for the raw contact.
            if (photoRow >= 0) {
                int result = cr.update(ContactsContract.Data.CONTENT_URI, values,
                        ContactsContract.Data._ID + " = " + photoRow, null);
                Logger.d(TAG, "changePhotoOfPhone() updated row num: "
                        + result);
            } else {
                cr.insert(ContactsContract.Data.CONTENT_URI, values);
            }


        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Used by the back key and by taps on the main layout. After a successful crop it returns
     * result code 1001 with the contact data; otherwise it simply finishes. Both paths go through
     * the overridden finish and its exit animation.
     */
    private void finishWithResult() {
        if (contactChanged) {
            Intent intent = new Intent();
            intent.putExtra("contact_data", getContactData());
            setResult(1001, intent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Creates an empty JPEG in the app's external Pictures directory to receive the crop output.
     * The name is built from the current time in milliseconds plus the random part that
     * createTempFile adds. Returns null if the file can't be created.
     */
    private File createTempPhotoFile() {
        if (!isExternalStorageMounted()) {
            return null;
        }

        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        try {
            return File.createTempFile("photo_" + Calendar.getInstance().getTimeInMillis(), ".jpg", dir);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens the contact's photo stream, asking for the high-resolution photo because the last
     * argument is true. It decodes the stream and keeps the bitmap in photoBitmap for later
     * recycling. Returns null when the contact has no photo, and callers then draw the name and
     * random color instead.
     */
    private Bitmap loadContactPhoto() {
        InputStream input = null;
        Bitmap photo = null;
        Uri uri = ContentUris.withAppendedId(
                ContactsContract.Contacts.CONTENT_URI, getContactId());
        input = ContactsContract.Contacts.openContactPhotoInputStream(
                getContentResolver(), uri, true);
        if (input != null) {
            photo = BitmapFactory.decodeStream(input);
            photoBitmap = photo;
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return photo;
    }

    /**
     * Looks up the first raw contact that belongs to the aggregate contact id and returns -1 when
     * none matches, so savePhotoToContacts skips the write. A contact merged from several accounts
     * has several raw contacts; only the first row the provider returns is used.
     */
    private long getRawContactId(long contactId) {
        long rawContactId = -1;

        String[] projection = new String[]{ContactsContract.RawContacts._ID};
        String selection = ContactsContract.RawContacts.CONTACT_ID + " = "
                + contactId;
        Cursor c = getContentResolver().query(
                ContactsContract.RawContacts.CONTENT_URI, projection, selection,
                null, null);

        if (c.moveToFirst()) {
            rawContactId = c.getLong(0);
            Logger.d(TAG, "rawContactId:" + c.getLong(0));
        }

        c.close();

        return rawContactId;
    }


    private boolean isExternalStorageMounted() {
        // The storage state is read but not enforced; the app-specific directory is always used.
        Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        return true;
    }


    /**
     * When CALL_PHONE is granted, places the call to the shown number and then finishes. Otherwise
     * it records the normal-call action and requests the permission, and
     * onRequestPermissionsResult calls this method again once it is granted.
     */
    @SuppressLint("NewApi")
    private void callPhone() {
        Logger.d(TAG, "processCall1: " + PermissionUtil.isGrantedPhone(getBaseContext()));

        if (!PermissionUtil.isGrantedCallPhone(getBaseContext())) {
            pendingPermissionAction = CALL_PHONE_PERMISSION_ACTION_NORMAL;
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_CALL_PHONE);
        } else {
            startCallActivity(numberText.getText().toString());
            finish();
        }
    }

    private void viewContactDetail() {
        viewContact(getContactId());
        finish();
    }


    /**
     * These launchers read the number from numberText, not from getPhoneNumber, so they use
     * whatever loadContactInfo last displayed. Each closes this screen right after starting the
     * other app.
     */
    private void dialContact() {
        startDialActivity(numberText.getText().toString());
        finish();
    }

    private void sendSms() {
        startSmsActivity(numberText.getText().toString());
        finish();
    }


    /**
     * Frees the pixel memory of the photo decoded by loadContactPhoto. photoBitmap must not be
     * drawn after this runs.
     */
    private void recycleBitmap() {
        if (photoBitmap != null) {
            Logger.e(TAG, "bmp recycle");
            photoBitmap.recycle();
        }
    }


    /**
     * Reads the quick-menu items from the database on every call and builds a new horizontal
     * adapter over them; with no items the list is hidden. Both onChanged overloads call it again
     * to rebuild after database changes.
     */
    private void setupQuickMenu() {
        ArrayList<QuickMenuData> datas = DBMgr.getInstance().getDBConnector().getQuickMenuDBConnector().getItems();

        if (Utils.isEmpty(datas)) {
            quickMenuList.setVisibility(View.GONE);
        } else {

            quickMenuList.setVisibility(View.VISIBLE);

            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            quickMenuAdapter = new RecyclerAdapter(this, datas);
            quickMenuList.setLayoutManager(layoutManager);
            quickMenuList.setAdapter(quickMenuAdapter);
        }
    }

    /**
     * Adds a subscription to quick-menu table changes on top of the base listeners; this is what
     * drives the onChanged overloads below. unregisterDBListener must remove it again.
     */
    @Override
    protected void registerDBListener() {
        super.registerDBListener();
        DBMgr.getInstance().getDBConnector().getQuickMenuDBConnector().addListener(this);
    }

    @Override
    protected void unregisterDBListener() {
        super.unregisterDBListener();
        DBMgr.getInstance().getDBConnector().getQuickMenuDBConnector().removeListener(this);
    }

    /**
     * Binds the views, then builds the quick menu and starts the three entry animations. The
     * binding has to come first because setupQuickMenu and the animations use these fields.
     */
    @Override
    protected void initView() {
        super.initView();

        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        profileLayout = (LinearLayout) findViewById(R.id.profile_layout);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);

        profileCircleView = (CircleOrRandomColorView) findViewById(R.id.profile_circle_view);
        photoEditLayout = (FrameLayout) findViewById(R.id.contact_photo_edit_layout);
        nameText = (TextView) findViewById(R.id.contact_name);
        numberText = (TextView) findViewById(R.id.contact_number);

        quickMenuList = (RecyclerView) findViewById(R.id.quick_menu_h_list);


        callButton = (ImageButton) findViewById(R.id.call_img_btn);
        callButton.setBackground(Utils.getRectDrawable(Color.parseColor("#47b200"), Utils.getDipValue(this, 35)));
        moreButton = (ImageButton) findViewById(R.id.more_btn);

        setupQuickMenu();
        startFadeIn();
        startSlideDownIn();
        showEnterAnimation();

        // On KitKat and later, the more button is pushed down by the status bar height to keep it
        // clear of the bar.
        if (OSVersion.isAfterKikat()) {
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) moreButton.getLayoutParams();
            p.topMargin += Utils.getStatusBarHeight(this);
            moreButton.setLayoutParams(p);
        }

    }

    /**
     * Returns silently when CALL_PHONE is not granted, so callers must check or request it first.
     * NEW_TASK together with CLEAR_TASK starts the call in a fresh task.
     */
    private void startCallActivity(String number) {
        Logger.d(TAG, "startCallActivity() " + number);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
            return;
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(callIntent);
    }

    private void viewContact(long contactId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri contactUri = Uri.parse(ContactsContract.Contacts.CONTENT_URI + "/"
                + String.valueOf(contactId));
        intent.setData(contactUri);
        startActivity(intent);
    }

    // Launches an external crop activity for the picked image
    private void startCropAction(Uri imgUri, File cropOutputImgFile, int w, int h) {
        Logger.d(TAG, "startCropAction() imageUri: " + imgUri);
        // Converts the picked uri into one that can be shared with the crop activity. A null
        // result means no usable uri, and the user is shown a hint instead.
        Uri croppedUri = ImageFromGalleryUtils.getProperUri(this, imgUri);

        if (croppedUri == null) {
            ToastMsgUtils.showCustom(this, R.string.other_image_app_use_info_txt);
            return;
        }
        grantUriPermission("com.android.camera", croppedUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);


        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(croppedUri, "image/*");

            // Only the first activity that answers the crop action is used. If none exists, a
            // toast is shown and nothing starts.
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);

            if (list.size() > 0) {
                grantUriPermission(list.get(0).activityInfo.packageName, croppedUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra("crop", "true");
                intent.putExtra("scale", "true");

                // The 1:1 aspect and the caller's equal w and h give a square crop. Because
                // return-data is false, the image is written to the output uri instead of being
                // returned inside the intent.
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", w);
                intent.putExtra("outputY", h);
                intent.putExtra("return-data", false);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                intent.putExtra("noFaceDetection", true);

                // The output file is exposed through the app's FileProvider authority, and the
                // crop package is granted write access to it, so the crop app writes through a
                // content uri rather than a file path.
                Uri outUri = FileProvider.getUriForFile(MiniHomeContactDialogActivity.this,
                        "com.melralia.goodlock.provider", cropOutputImgFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);

                // The copy is pinned to the resolved crop component, so the result comes back to
                // onActivityResult under request code 1003.
                Intent i = new Intent(intent);
                ResolveInfo res = list.get(0);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                grantUriPermission(res.activityInfo.packageName, outUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                MiniHomeContactDialogActivity.this.startActivityForResult(i, 1003); // 이 액티비티에서 결과값을 받는다.
            } else {
                Logger.e(TAG, "Can not crop.");
                ToastMsgUtils.showCustom(this, R.string.other_image_app_use_info_txt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * 전달된 전화번호로 전화걸기 앱을 실행한다.
     *
     * @param number
     */
    private void startDialActivity(String number) {
        Logger.d(TAG, "startDialActivity()");
        // ACTION_DIAL only fills in the dialer and needs no permission. When no dialer exists, a
        // not-supported toast is shown instead of the exception propagating.
        try {
            this.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                    + number)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ToastMsgUtils.showCustom(this, R.string.not_support_txt);
        }
    }


    /**
     * Plays the 180 ms exit animation: the main layout fades out, the profile slides up, and the
     * bottom layout drops while accelerating. The real finish happens in the bottom animation's
     * end callback, so finish() returns before the activity closes. A call made while the
     * animation is running returns at once.
     */
    private void startFinishAnimation() {
        if (finishing) {
            Logger.e(TAG, "Aleady finishing.");
            return;
        }

        long duration = 180;
        Animation mainLayoutAni = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        mainLayoutAni.setDuration(duration);
        mainLayoutAni.setFillAfter(true);
        mainLayout.startAnimation(mainLayoutAni);

        Animation profileAni = AnimationUtils.loadAnimation(this, R.anim.slide_up_out);
        profileAni.setDuration(duration);
        profileAni.setFillAfter(true);
        profileLayout.startAnimation(profileAni);


        // Moves from 0 to 0.5 of the view's own height on Y. For example, a 400 px tall bottom
        // layout ends 200 px lower.
        Animation quickMenuAni = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        quickMenuAni.setInterpolator(this, android.R.anim.accelerate_interpolator);
        quickMenuAni.setDuration(duration);
        quickMenuAni.setFillAfter(true);
        quickMenuAni.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                Logger.d(TAG, "kht startFinishAnimation start");
                finishing = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Logger.d(TAG, "kht startFinishAnimation end");
                finishing = false;
                // Calls the base finish directly, because this class's finish would start the
                // animation again. Passing zero transitions prevents a second system animation
                // from playing on top.
                MiniHomeContactDialogActivity.super.finish();
                overridePendingTransition(0, 0);
            }
        });
        bottomLayout.startAnimation(quickMenuAni);
    }

    /**
     * Slides the bottom layout up from half its height below while fading it in, over 180 ms with
     * deceleration. fillAfter keeps the final position and opacity.
     */
    private void showEnterAnimation() {

        long duration = 180;

        AnimationSet moveAniSet = new AnimationSet(true);
        moveAniSet.setInterpolator(this, android.R.anim.decelerate_interpolator); //감속
        moveAniSet.setDuration(duration);

        moveAniSet.setFillAfter(true);

        Animation bottomAni = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.0f);

        AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f );

        moveAniSet.addAnimation(bottomAni);
        moveAniSet.addAnimation(fadeIn);

        bottomLayout.setAnimation(moveAniSet);
        moveAniSet.start();


    }

    /**
     * 히업이 설치되어 있는 경우에는 실행 Scheme : heyUpScheme://heyUpHost?linkType=contact&linkValue=number
     *
     * @param number
     */
    private void openHeyUp(String number) {
        // Opens the linked app through its deep link, with the number as linkValue. When no
        // activity handles the link, the store page for that package opens instead; any other
        // error is only printed.
        try {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("heyUpScheme://heyUpHost?linkType=contact&linkValue=" + number));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Utils.goMarket(this, "com.hero.heyup");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fades the main layout in over 180 ms. setAnimation followed by start runs the animation on
     * the view's next draw.
     */
    private void startFadeIn() {

        long duration = 180;
        Animation fadeInAni = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeInAni.setDuration(duration);

        mainLayout.setAnimation(fadeInAni);
        fadeInAni.start();
    }

    /**
     * Wires only the main layout, the photo edit area and the call and more buttons. The
     * more-dialog's views are wired in onCompleteInflateCustomDialog, and both routes end in
     * onClick.
     */
    private void initListener() {


        mainLayout.setOnClickListener(this);
        photoEditLayout.setOnClickListener(this);
        callButton.setOnClickListener(this);

        moreButton.setOnClickListener(this);
    }

    /**
     * Opens the SMS composer addressed to the number through the smsto scheme.
     */
    private void startSmsActivity(String number) {
        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto://"
                + number)));
    }

    /**
     * SINGLE_TOP with CLEAR_TOP reuses an existing manage screen in the task instead of stacking a
     * new one. Edits made there reach this list through the database listener.
     */
    private void openQuickMenuManage() {
        Intent intent = new Intent(this, QuickMenuManageActivityV2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    /**
     * Slides the profile header down into place over the same 180 ms as the other entry
     * animations.
     */
    private void startSlideDownIn() {
        long duration = 180;
        Animation fadeInAni = AnimationUtils.loadAnimation(this, R.anim.slide_down_in);
        fadeInAni.setDuration(duration);
        profileLayout.setAnimation(fadeInAni);
        fadeInAni.start();
    }

    /**
     * Opens an image picker. Its result arrives in onActivityResult under request code 1071.
     */
    private void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("vnd.android.cursor.dir/image");
        startActivityForResult(intent, 1071);
    }

    /**
     * Fills the header and the number. With contacts permission the photo is read directly, and
     * the name and random color serve as the fallback. Without it, the contact's uri string is
     * passed to the circle view together with the name and color. The number is then looked up on
     * a background task, or taken from getPhoneNumber when the permission is missing.
     */
    private void loadContactInfo() {
        if (PermissionUtil.isGrantedReadContact(this)) {
            Bitmap photo = loadContactPhoto();

            if (photo != null) {
                profileCircleView.updateProfile(photo);
            } else {
                profileCircleView.updateProfile(null, getName(), getRandomColor());
            }

        } else {
            Uri url = ContentUris.withAppendedId(
                    ContactsContract.Contacts.CONTENT_URI, getContactId());
            profileCircleView.updateProfile(url.toString(), getName(), getRandomColor());
        }
        // getName is called again here rather than cached. A null name shows the fixed text No
        // Name.
        if (getName() != null) {
            nameText.setText(getName());
        } else {
            nameText.setText("No Name");
        }


        if (PermissionUtil.isGrantedReadContact(this)) {

            // The phone query runs off the main thread, and onPostExecute sets the text back on
            // the UI thread.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    String phoneNumber = "";

                    Uri uri = Phone.CONTENT_URI;
                    String[] projection = new String[]{
                            Phone._ID
                            , Phone.DISPLAY_NAME
                            , Phone.NUMBER
                            , Phone.TYPE
                            , Phone.LABEL
                    };
                    // The contact id is passed as a bound argument. Rows come back ordered by
                    // phone row id, so the earliest-added number wins among equal choices.
                    String selection = Phone.CONTACT_ID + " = ?";

                    String[] selectionArgs = new String[]{String.valueOf(getContactId())};
                    String orderBy = Phone._ID;
                    Cursor cursor = getContentResolver().query(uri, projection, selection, selectionArgs, orderBy);

                    if (cursor != null) {
                        try {
                            if (cursor.getCount() > 0) {

                                List<PhoneEntry> phoneEntries = new ArrayList<>();
                                cursor.moveToFirst();
                                do {
                                    Long phoneID = cursor.getLong(cursor.getColumnIndex(Phone._ID));
                                    String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
                                    String phoneNumber1 = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                                    Long type = cursor.getLong(cursor.getColumnIndex(Phone.TYPE));

                                    Logger.d(TAG, "phoneID: " + phoneID + " , name: " + name + "type: " + type + " , phoneNumber: " + phoneNumber1);

                                    // A mobile number is used right away
                                    if (type.longValue() == Phone.TYPE_MOBILE) {
                                        // Returning here still runs the finally block below, which
                                        // closes the cursor.
                                        return phoneNumber1;
                                    } else {
                                        phoneEntries.add(new PhoneEntry(type, phoneNumber1));
                                    }
                                } while (cursor.moveToNext());

                                // With no mobile number, the first non-empty number in query order
                                // is used. For example, rows [home A, work B] give A. If every
                                // number is null or empty, the empty string is returned and the
                                // shown number is cleared.
                                for (PhoneEntry entry : phoneEntries) {
                                    if (entry.number != null && !entry.number.isEmpty()) {
                                        phoneNumber = entry.number;
                                        break;
                                    }
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            cursor.close();
                        }
                    }

                    return phoneNumber;
                }

                @Override
                protected void onPostExecute(String phoneNumber) {
                    // A mobile row with a null number returns null, which leaves the previous text
                    // in place.
                    if (phoneNumber != null) {
                        numberText.setText(phoneNumber);
                    }
                }
            }.execute();


        } else {
            // Without contacts permission, the subclass's stored number is shown as returned by
            // Utils.getString.
            String publicPhoneNumber = Utils.getString(getPhoneNumber());
            numberText.setText(publicPhoneNumber);

        }


    }

    /**
     * Keeps a non-mobile number together with its type while the cursor is scanned. Only the
     * number is read later.
     */
    class PhoneEntry {
        private long type;
        private String number;

        public PhoneEntry(long type, String number) {
            this.type = type;
            this.number = number;
        }
    }

    /**
     * Shows one of two dialogs, chosen by tag. The delete confirmation has cancel and delete
     * buttons, and its answer comes back through onEtcButtonClick. The more-options dialog is
     * built from a custom layout whose views are wired in onCompleteInflateCustomDialog. The tag
     * lets both callbacks tell the dialogs apart.
     */
    private void showPopup(String popupTag) {
        if ("delete_contact".equals(popupTag)) {
            showDialog(new String[]{getString(R.string.music_play_delete_dialog_txt)}, new int[]{R.string.cancel_txt, R.string.delete_txt}, "delete_contact");
        } else if ("contact_dialog_more".equals(popupTag)) {

            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
            builder.setCustomContentId(R.layout.dialog_contact_more);
            builder.showDialog(getSupportFragmentManager(), popupTag);
        }
    }

    /**
     * Every finish in this class goes through the exit animation, including those after launching
     * other apps. Only an exception while starting the animation falls back to the base finish at
     * once.
     */
    @Override
    public void finish() {
        Logger.d(TAG, "kht finish()");
        try {
            startFinishAnimation();
        } catch (Exception e) {
            e.printStackTrace();
            super.finish();
        }
    }

    /**
     * Binds quick-menu items to icon-and-label cells. Tapping a cell runs a built-in action for
     * default items or launches the stored app for the others.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
        private ArrayList<QuickMenuData> items;
        Context context;

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView iconImage;
            TextView nameText;
            LinearLayout contentLayout;

            public ViewHolder(View view) {
                super(view);
                contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
                iconImage = (ImageView) view.findViewById(R.id.app_icon_img);
                nameText = (TextView) view.findViewById(R.id.app_name_txt);


            }
        }

        public RecyclerAdapter(Context context, ArrayList<QuickMenuData> items) {
            this.context = context;
            this.items = items;
        }


        @Override
        public RecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_quick_menu_item, parent, false);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            Logger.d(TAG, "kht onBindViewHolder() position: " + position);

            // Cell width shrinks as the item count grows: fewer than 4 items get 70dp, exactly 4
            // get 60dp, and 5 or more get 55dp. For example, 3 items give 70dp each and 6 give
            // 55dp.
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) holder.contentLayout.getLayoutParams();
            if (getItemCount() < 4) {
                p.width = Utils.getDipValue(getBaseContext(), 70);
            } else if (getItemCount() < 5) {
                p.width = Utils.getDipValue(getBaseContext(), 60);
            } else {
                p.width = Utils.getDipValue(getBaseContext(), 55);
            }
            holder.contentLayout.setLayoutParams(p);


            final QuickMenuData data = items.get(position);


            loadMenuIcon(data, holder.iconImage);

            String menuTitle = getMenuTitle(data);
            holder.nameText.setText(menuTitle);


            holder.contentLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Logger.d(TAG, "kht contentLayout click~");

                    // On the lock screen a hint toast is shown, but the tapped action below still
                    // runs.
                    if (Utils.isLockScreen(getBaseContext())) {
                        ToastMsgUtils.showCustom(getBaseContext(), R.string.fist_release_lock);
                    }


                    // Built-in items pick their action by app name. The contact and message
                    // actions finish through their helpers, while the linked-app action and
                    // unknown names leave the screen open.
                    if ("default".equals(data.getType())) {
                        if ("contact".equals(data.getAppName())) {
                            viewContactDetail();
                        } else if ("message".equals(data.getAppName())) {
                            sendSms();
                        } else if ("heyup".equals(data.getAppName())) {
                            openHeyUp(numberText.getText().toString());
                        }
                    } else {
                        // Other items either open the linked app by package name or start the
                        // stored package and class; in both cases the screen then finishes.
                        if ("com.hero.heyup".equals(data.getPackageName())) {
                            openHeyUp(numberText.getText().toString());
                        } else {
                            Utils.startApp(getBaseContext(), data.getPackageName(), data.getClassName());
                        }


                        finish();
                    }


                }
            });


        }

        /**
         * The add placeholder and the built-in names use fixed strings. Any other item shows its
         * installed app label, or No title when the package can't be found.
         * GET_UNINSTALLED_PACKAGES also lets the lookup match packages that were uninstalled with
         * their data kept.
         */
        private String getMenuTitle(QuickMenuData data) {
            if (data.getDataType() == QuickMenuData.Type.Add) {
                return getString(R.string.add_txt);
            }
            if ("default".equals(data.getType())) {
                if ("contact".equals(data.getAppName())) {
                    return getString(R.string.quick_hub_contact_popup_contact_btn_txt);
                } else if ("message".equals(data.getAppName())) {
                    return getString(R.string.quick_hub_contact_popup_message_btn_txt);
                } else if ("heyup".equals(data.getAppName())) {
                    return getString(R.string.quick_hub_contact_popup_heyup_btn_txt);
                }
            }
            try {
                ApplicationInfo info = getPackageManager().getApplicationInfo(data.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
                return (String) getPackageManager().getApplicationLabel(info);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return "No title";
            }
        }

        /**
         * Checks the item in the same order as getMenuTitle. Bundled drawables are loaded through
         * Glide; an app icon is set directly, falling back to the launcher icon when none is
         * found.
         */
        private void loadMenuIcon(QuickMenuData data, ImageView iconImageView) {
            if (data.getDataType() == QuickMenuData.Type.Add) {
                Glide.with(context).load(R.drawable.title_icon_plus).into(iconImageView);
            } else if ("default".equals(data.getType())) {
                if ("contact".equals(data.getAppName())) {
                    Glide.with(context).load(R.drawable.minihome_contacts_info).into(iconImageView);
                } else if ("message".equals(data.getAppName())) {
                    Glide.with(context).load(R.drawable.minihome_contacts_meg).into(iconImageView);
                } else if ("heyup".equals(data.getAppName())) {
                    Glide.with(context).load(R.drawable.minihome_contacts_heyup).into(iconImageView);
                }
            } else {
                Drawable d = Utils.getAppIcon(context, data.getPackageName());
                if (d != null) {
                    iconImageView.setImageDrawable(d);
                } else {
                    iconImageView.setImageResource(R.drawable.ic_launcher);
                }
            }
        }

        /**
         * Treats a null or empty list as zero items.
         */
        @Override
        public int getItemCount() {
            if (!Utils.isEmpty(items)) {
                return items.size();

            }
            return 0;
        }
    }

    /**
     * A single quick-menu change rebuilds the list from the database. Changes to other data types
     * only reach the base handler.
     */
    @Override
    public void onChanged(BaseDBConnector.NotifyType type, BaseData data) {
        super.onChanged(type, data);
        if (data instanceof QuickMenuData) {
            quickMenuList.removeAllViews();
            setupQuickMenu();
        }
    }

    /**
     * The rebuild touches views, so the check and the rebuild are posted to the UI thread.
     */
    @Override
    public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType type, final ArrayList<T> items) {
        super.onChanged(type, items);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Only the first changed item decides whether the quick menu is reloaded
                Iterator<T> iterator = items.iterator();
                if (iterator.hasNext() && iterator.next() instanceof QuickMenuData) {
                    quickMenuList.removeAllViews();
                    setupQuickMenu();
                }
            }
        });
    }

    /**
     * From Marshmallow on, the shared permission state is reloaded on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (OSVersion.isAfterMarshMallow()) {
            AppPermission.getInstance().loadPermission(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recycleBitmap();
    }

    /**
     * One handler serves the screen views and the more-dialog views. Example: tapping call with
     * call-directly on runs callPhone; with it off, the dialer opens with the number.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_layout:
                finishWithResult();
                break;
            case R.id.more_btn:
                showPopup("contact_dialog_more");
                break;
            case R.id.contact_photo_edit_layout:
                // The lock-screen toast is only a notice; the picker still opens.
                if (Utils.isLockScreen(this)) {
                    ToastMsgUtils.showCustom(this, R.string.fist_release_lock);
                }
                pickImageFromGallery();

                break;
            case R.id.call_img_btn:
                if (Utils.isLockScreen(this)) {
                    ToastMsgUtils.showCustom(this, R.string.fist_release_lock);
                }
                if (AppDataMgr.getInstance().isEnablleCallDirectly()) {
                    callPhone();
                } else {
                    dialContact();
                }

                break;
            // Both more-dialog rows start their action and then dismiss the dialog through
            // dialogFragment.
            case R.id.delete_contact_layout:
                showPopup("delete_contact");
                dialogFragment.dismiss();
                break;
            case R.id.quick_menu_eidt_layout:
                Logger.d(TAG, "quick_menu_eidt_layout click~");
                openQuickMenuManage();
                dialogFragment.dismiss();
                break;
            // Toggles the stored call-directly setting. Turning it on requires CALL_PHONE: without
            // the permission, the request is made and the method returns, leaving the toggle and
            // its toast to onRequestPermissionsResult. Turning it off never asks for anything.
            case R.id.call_directly_btn:
                Logger.d(TAG, "call_directly_btn click~");

                if (AppDataMgr.getInstance().isEnablleCallDirectly()) {
                    AppDataMgr.getInstance().setEnablleCallDirectly(false);
                } else {
                    if (!PermissionUtil.isGrantedCallPhone(getBaseContext())) {
                        pendingPermissionAction = CALL_PHONE_PERMISSION_ACTION_DIRECTLY;
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_CALL_PHONE);
                        return;
                    } else {
                        AppDataMgr.getInstance().setEnablleCallDirectly(true);
                    }


                }

                ToastMsgUtils.showCustom(this, R.string.applied_msg);
                // Redraws the toggle inside the open dialog to match the stored value.
                ImageButton imageButton = (ImageButton) dialogFragment.getDialog().findViewById(R.id.call_directly_btn);
                imageButton.setImageResource(AppDataMgr.getInstance().isEnablleCallDirectly() ? R.drawable.popup_onoff_on : R.drawable.popup_onoff_off);

                break;
        }

    }

    /**
     * Runs when a custom dialog's layout is inflated. It stores the fragment for later dismiss and
     * redraw calls. For the more dialog, it also sets the toggle image from the stored setting and
     * routes its three views to onClick.
     */
    @Override
    public void onCompleteInflateCustomDialog(View contentView,
                                              DialogFragment fragment) {
        super.onCompleteInflateCustomDialog(contentView, fragment);
        this.dialogFragment = fragment;
        if ("contact_dialog_more".equals(fragment.getTag())) {
            ImageButton imageButton = (ImageButton) contentView.findViewById(R.id.call_directly_btn);
            imageButton.setImageResource(AppDataMgr.getInstance().isEnablleCallDirectly() ? R.drawable.popup_onoff_on : R.drawable.popup_onoff_off);
            contentView.findViewById(R.id.delete_contact_layout).setOnClickListener(this);
            contentView.findViewById(R.id.quick_menu_eidt_layout).setOnClickListener(this);
            imageButton.setOnClickListener(this);
        }

    }

    /**
     * Applies the transparent theme before setting the layout, then reads the display metrics. The
     * four init steps run in order inside one try block, so any exception, including one from a
     * subclass's initValue, ends the screen through finish.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTransparentTheme();

        setContentView(R.layout.quick_hub_contact_dialog);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(
                metrics);
        try {
            initValue();
            initView();
            initListener();
            loadContactInfo();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Resumes the pending action only when CALL_PHONE is now granted. A denial leaves the setting
     * and the screen unchanged.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_CALL_PHONE) {
            if (PermissionUtil.isGrantedCallPhone(getBaseContext())) {
                if (pendingPermissionAction == CALL_PHONE_PERMISSION_ACTION_NORMAL) {
                    callPhone();
                } else if (pendingPermissionAction == CALL_PHONE_PERMISSION_ACTION_DIRECTLY) {
                    // Flips the setting the same way as the toggle in onClick. Because the request
                    // is only made while turning the setting on, this path switches it on.
                    if (AppDataMgr.getInstance().isEnablleCallDirectly()) {
                        AppDataMgr.getInstance().setEnablleCallDirectly(false);
                    } else {
                        AppDataMgr.getInstance().setEnablleCallDirectly(true);
                    }

                    ToastMsgUtils.showCustom(this, R.string.applied_msg);
                    ImageButton imageButton = (ImageButton) dialogFragment.getDialog().findViewById(R.id.call_directly_btn);
                    imageButton.setImageResource(AppDataMgr.getInstance().isEnablleCallDirectly() ? R.drawable.popup_onoff_on : R.drawable.popup_onoff_off);
                }
            }
        }
    }

    /**
     * Dispatches results by request code: 1071 is the gallery pick, 1003 the crop, 1027 and 1028
     * actions that resume after unlocking, and 1055 opening the app's details. Results other than
     * RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, "requestCode: " + requestCode + " , resultCode: " + resultCode);
        if (requestCode == 1071) { //이미지 고름 결과
            if (resultCode == RESULT_OK) {
                // The crop output file is created first, and both branches pass it to
                // startCropAction.
                cropFile = createTempPhotoFile();
                // On Android Q and later, the picked image is decoded, re-saved into the cache as
                // contact_img.jpg and shared through the FileProvider. Older versions pass the
                // gallery uri straight on. The crop size is 120dp square, converted to pixels for
                // this screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Uri galleryImgUri = data.getData();

                    Bitmap origBmp = BitmapUtils.getBitmapFromUri(this, galleryImgUri);
                    File tempFile =  new File(getCacheDir()+"/contact_img.jpg");
                    boolean isSaveFile = BitmapUtils.saveBitmapInFile(origBmp, tempFile);

                    Logger.d(TAG, "Is save pick image file? " + isSaveFile);
                    // If the cache copy can't be saved, nothing is cropped and no message is
                    // shown.
                    if (!isSaveFile) return;
                    imageUri = FileProvider.getUriForFile(MiniHomeContactDialogActivity.this,
                            "com.melralia.goodlock.provider", tempFile);

                    startCropAction(imageUri, cropFile, Utils.getDipValue(this, 120), Utils.getDipValue(this, 120));
                } else {
                    imageUri = data.getData();
                    startCropAction(imageUri, cropFile, Utils.getDipValue(this, 120), Utils.getDipValue(this, 120));
                }
            }
        } else if (requestCode == 1003) { //이미지 크롭 결과
            if (resultCode == RESULT_OK) {
                // Marks the contact as changed, so closing returns 1001 with the data, and then
                // shows the cropped file. The bytes are written to the contacts provider only
                // after the view has loaded the file, because readFile deletes it.
                contactChanged = true;
                profileCircleView.updateProfile(Uri.fromFile(cropFile).toString(), getName(), getRandomColor(), new CircleOrRandomColorView.OnImageLoadingListener() {

                    @Override
                    public void onComplete(Drawable drawable) {
                        savePhotoToContacts(getRawContactId(getContactId()), readFile(cropFile));
                        GLUtils.addOrUpdateSignature("contact", getContactId());
                    }
                });
            }
        } else if (requestCode == 1027) {
            if (resultCode == RESULT_OK) {
                // After a correct password, the lock service is notified and the held action
                // resumes: 1027 opens the contact and 1028 opens the SMS composer.
                AppLockUtil.getInstance().startAppLockService(this, "action_correct_pw");
                viewContactDetail();
            }
        } else if (requestCode == 1028) {
            if (resultCode == RESULT_OK) {
                AppLockUtil.getInstance().startAppLockService(this, "action_correct_pw");
                sendSms();

            }
        } else if (requestCode == 1055) {
            if (resultCode == RESULT_OK) {
                Utils.startInstalledAppDetailsActivity(this);
            }
        }
    }

    /**
     * Reads the whole file into a byte array sized by available(), then deletes the file in every
     * case, so the file can be read only once. Returns null when the file is missing, empty or
     * unreadable, and savePhotoToContacts then writes nothing.
     */
    public byte[] readFile(File file) {
        byte[] buffer = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            int length = fis.available();
            if (length > 0) {
                buffer = new byte[length];
                fis.read(buffer);
            }

            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            if (file != null && file.exists()) {
                boolean fileReult = file.delete();
                Logger.d(TAG, "photo img del ret: " + fileReult);
            }
        }
        return buffer;
    }

    /**
     * In the delete dialog, button index 1 is delete, since showPopup lists cancel then delete; it
     * deletes the contact and closes the screen. In the lock-screen dialog, index 0 exits through
     * Utils.finishGoodLock.
     */
    @Override
    public void onEtcButtonClick(int bId, DialogFragment fragment) {
        super.onEtcButtonClick(bId, fragment);
        String tag = fragment.getTag();
        if ("delete_contact".equals(tag)) {
            fragment.dismiss();
            if (bId == 1) {
                deletetContact();
                finish();
            }
        } else if ("first_release_lockscreen".equals(tag)) {
            if (bId == 0) {
                Utils.finishGoodLock(this);
            }
        }
    }

    /**
     * Back is handled like a tap on the main layout, so a changed photo is still reported to the
     * caller.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }


}
