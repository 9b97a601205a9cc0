/*
 * Collects gender, age range and country for the profile passed in the launching intent, then
 * submits it as a new member registration. onCreate runs initValue, then initView, then
 * initListener, because the views read the age list and country name that initValue prepares.
 * Every selection writes into the shared profile and then calls an update method that redraws its
 * views and recolors the complete button through a silent validateInput(false). Tapping complete
 * validates again with toasts, asks FCMUtil for a registration id, and sends the join request
 * through LoginHelper only inside that callback. A successful login logs an analytics event, sets
 * RESULT_OK and finishes the activity.
 */
package com.melralia.goodlock.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melralia.goodlock.BaseActivity;
import com.melralia.goodlock.GoodLockApplication;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.Profile;
import com.melralia.goodlock.util.FCMUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.LoginHelper;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Locale;

public class JoinMemberInfoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = JoinMemberInfoActivity.class.getSimpleName();
    private Profile profile;
    private TextView maleText, femaleText;
    private ImageView maleCheckImage, femaleCheckImage;
    private GridView ageGrid;
    private JoinAgeAdapter ageAdapter;
    private ArrayList<AgeItem> ageAreaList;
    private TextView countryNameText;
    private Button completeButton;
    private String country;
    private String countryName;
    /**
     * Position in ageAreaList that the grid highlights, or -1 when no age range is chosen;
     * updateAgeSelection recomputes it from the profile.
     */
    private int selectedAgeIndex = -1;
    private String registrationId;
    /**
     * onSuccessLogin shows the purchase-specific success message only when this equals 1;
     * otherwise it shows the plain login message.
     */
    private int loginSource = -1;

    @Override
    protected LoadingDialog getLoadingDialog() {
        // Created on the first request and reused afterwards, so showLoadingDialog and
        // hideLoadingDilaog act on the same instance.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this, 1);
        }
        return mLoadingDialog;
    }

    private void loadCountry() {
        country = profile.getCountry();

        // When the profile has no country, the device country is used and written back into the
        // profile, so validateInput counts it as filled.
        if(TextUtils.isEmpty(country)) {
            country = Utils.getCountry(JoinMemberInfoActivity.this);
            profile.setCountry(country);
        }

        String locale = Utils.getSystemLanguage(JoinMemberInfoActivity.this);
        // The display name comes from a Locale built from the system language and the country
        // code. For example, code "KR" shown in an English default locale gives "South Korea".
        Locale l = new Locale(locale, country);
        countryName = l.getDisplayCountry();
    }

    @Override
    protected void initView() {
        super.initView();

        maleText = (TextView)findViewById(R.id.gender_male_txt);
        femaleText = (TextView)findViewById(R.id.gender_female_txt);
        maleCheckImage = (ImageView)findViewById(R.id.gender_male_check_img);
        femaleCheckImage = (ImageView)findViewById(R.id.gender_female_check_img);
        ageGrid = (GridView)findViewById(R.id.age_area_grid);
        countryNameText = (TextView)findViewById(R.id.country_name_txt);
        completeButton = (Button)findViewById(R.id.complete_btn);

        updateGenderViews();

        // The adapter must exist before updateAgeSelection runs, because that method calls
        // notifyDataSetChanged on it.
        initAgeGrid();
        updateAgeSelection();

        updateCountryName();
    }

    /**
     * Checks gender, then age range, then country, and stops at the first empty one, so at most
     * one toast appears per call. With isShowToast false it is a silent check, used only to pick
     * the button background.
     */
    private boolean validateInput(boolean isShowToast) {
        if(TextUtils.isEmpty(profile.getGender())) {
            Logger.e(TAG, "Invalid gender.");
            if(isShowToast) ToastMsgUtils.showCustom(JoinMemberInfoActivity.this, R.string.join_alert_gender_msg);
            return false;
        } else if(TextUtils.isEmpty(profile.getAgeRange())) {
            Logger.e(TAG, "Invalid age range.");
            if(isShowToast) ToastMsgUtils.showCustom(JoinMemberInfoActivity.this, R.string.join_alert_age_msg);
            return false;
        } else if(TextUtils.isEmpty(profile.getCountry())) {
            Logger.e(TAG, "Invalid country.");
            if(isShowToast) ToastMsgUtils.showCustom(JoinMemberInfoActivity.this, R.string.join_alert_country_msg);
            return false;
        }

        return true;
    }

    private void requestRegistration() {
        // Every path that hides this dialog runs in a callback: login failure, login success, or
        // onFinishedUnregistration.
        showLoadingDialog();
        FCMUtil fcmUtil = new FCMUtil(JoinMemberInfoActivity.this, new FCMUtil.OnRegistrationListener() {
            @Override
            public void onFinishedRegistrationId(String registrationId) {
                Logger.d(TAG, "onCompleteRegistrationId() registrationId: " + registrationId);

                // Kept in the field because the join request below reads it from there rather than
                // from the parameter.
                JoinMemberInfoActivity.this.registrationId = registrationId;

                LoginHelper loginHelper = new LoginHelper(JoinMemberInfoActivity.this);
                loginHelper.setListener(new LoginHelper.OnLoginListener() {
                    @Override
                    public void onFailLogin(int statusCode) {
                        Logger.d(TAG, "onFailLogin() " + statusCode);

                        hideLoadingDilaog();
                    }

                    @Override
                    public void onSuccessLogin() {
                        // loginSource decides which success message the user sees.
                        if(JoinMemberInfoActivity.this.loginSource == 1) {
                            ToastMsgUtils.showCustom(JoinMemberInfoActivity.this.getBaseContext(), R.string.login_success_msg_for_purchase);
                        } else {
                            ToastMsgUtils.showCustom(JoinMemberInfoActivity.this.getBaseContext(), R.string.login_success_msg);
                        }

                        logLoginEvent();

                        hideLoadingDilaog();

                        // The result is set before finish() so the caller receives RESULT_OK.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onLoginAfterWithdrawal(long timestamp) {

                    }
                });

                // The join request carries the profile as edited on this screen together with the
                // new registration id.
                loginHelper.requestJoinMemberData(JoinMemberInfoActivity.this.profile, JoinMemberInfoActivity.this.registrationId);
            }

            @Override
            public void onFinishedUnregistration(boolean onError) {
                hideLoadingDilaog();
            }
        });
        fcmUtil.getRegistrationId(JoinMemberInfoActivity.this);
    }

    private void logLoginEvent() {
        FirebaseAnalytics firebaseAnalytics = GoodLockApplication.getFirebaseAnalytics();
        Bundle params = new Bundle();
        // The join type from the profile is reported as the login method of the Firebase LOGIN
        // event.
        params.putString(FirebaseAnalytics.Param.METHOD, profile.getJoinType());

        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, params);
    }

    private void initAgeGrid() {
        // The adapter is backed directly by ageAreaList, so grid positions match the list indices
        // stored in selectedAgeIndex.
        ageAdapter = new JoinAgeAdapter(this, R.layout.list_item_age, ageAreaList);
        ageGrid.setAdapter(ageAdapter);
    }

    /**
     * Builds nine items in a fixed order. Each pairs the code stored in the profile with a label
     * resource; for example, i=3 gives code "30" with age_4_txt.
     */
    public ArrayList<AgeItem> getAgeAreaData() {
        ArrayList<AgeItem> ageAreaList = new ArrayList<AgeItem>();
        for(int i=0;i<9;i++) {
            AgeItem item = null;
            if(i==0) {
                item = new AgeItem("10-", R.string.age_1_txt);
            } else if(i==1) {
                item = new AgeItem("10", R.string.age_2_txt);
            } else if(i==2) {
                item = new AgeItem("20", R.string.age_3_txt);
            } else if(i==3) {
                item = new AgeItem("30", R.string.age_4_txt);
            } else if(i==4) {
                item = new AgeItem("40", R.string.age_5_txt);
            } else if(i==5) {
                item = new AgeItem("50", R.string.age_6_txt);
            } else if(i==6) {
                item = new AgeItem("60", R.string.age_7_txt);
            } else if(i==7) {
                item = new AgeItem("70", R.string.age_8_txt);
            } else if(i==8) {
                item = new AgeItem("80+", R.string.age_9_txt);
            }

            ageAreaList.add(item);
        }

        return ageAreaList;
    }

    private void initValue() {
        // The launching intent must carry this extra, because loadCountry dereferences profile
        // right away.
        profile = getIntent().getParcelableExtra("profile_data");
        ageAreaList=  getAgeAreaData();
        loadCountry();
    }

    private void initListener() {
        findViewById(R.id.gender_male_layout).setOnClickListener(this);
        findViewById(R.id.gender_female_layout).setOnClickListener(this);
        findViewById(R.id.country_layout).setOnClickListener(this);
        ageGrid.setOnItemClickListener(this);
        completeButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_member_info);

        initValue();
        initView();
        initListener();
    }

    private void openCountrySelect() {
        Intent intent = new Intent(JoinMemberInfoActivity.this, CountrySelectPopupActivity.class);
        // The request code 1072 is matched again in onActivityResult.
        startActivityForResult(intent, 1072);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled popup, or any other request code, leaves the current country unchanged.
        if (requestCode == 1072 && resultCode == RESULT_OK) {
            String country = data.getStringExtra("country_code");
            String countryName = data.getStringExtra("country_name");
            Logger.d(TAG, "Country code: " + country + ", Country name: " + countryName);

            profile.setCountry(country);
            // The display name comes from the popup rather than being rebuilt from a Locale.
            this.countryName = countryName;

            updateCountryName();
        }
    }

    private void updateAgeSelection() {
        String ageRange = profile.getAgeRange();
        if(!TextUtils.isEmpty(ageRange)) {
            // The probe item uses resource id 0 because AgeItem.equals compares only ageRange. For
            // example, a profile range of "30" finds index 3, and an unknown code gives -1, so no
            // cell is checked.
            AgeItem targetAgeItem = new AgeItem(ageRange, 0);
            selectedAgeIndex = ageAreaList.indexOf(targetAgeItem);
        } else {
            selectedAgeIndex = -1;
        }

        // Redraws the grid so getView applies the new selectedAgeIndex.
        ageAdapter.notifyDataSetChanged();

        updateCompleteButton();
    }

    private void updateCompleteButton() {
        if(validateInput(false)) {
            completeButton.setBackgroundResource(R.drawable.radius_base_btn_blue_selector);
        } else {
            completeButton.setBackgroundResource(R.drawable.radius_gray_bg_25);
        }
    }

    private void updateCountryName() {
        countryNameText.setText(countryName);

        updateCompleteButton();
    }

    private void updateGenderViews() {
        // Only "M" or "F" change the views; an empty or other value leaves the layout's initial
        // look.
        if ("M".equals(profile.getGender())) {
            maleCheckImage.setVisibility(View.VISIBLE);
            femaleCheckImage.setVisibility(View.GONE);
            maleText.setTextColor(Utils.getColor(JoinMemberInfoActivity.this, R.color.txt_base_color));
            femaleText.setTextColor(Utils.getColor(JoinMemberInfoActivity.this, R.color.disable_color));
        } else if ("F".equals(profile.getGender())) {
            maleCheckImage.setVisibility(View.GONE);
            femaleCheckImage.setVisibility(View.VISIBLE);
            maleText.setTextColor(Utils.getColor(JoinMemberInfoActivity.this, R.color.disable_color));
            femaleText.setTextColor(Utils.getColor(JoinMemberInfoActivity.this, R.color.txt_base_color));
        }

        updateCompleteButton();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gender_male_layout :
                profile.setGender("M");
                updateGenderViews();
                break;
            case R.id.gender_female_layout :
                profile.setGender("F");
                updateGenderViews();
                break;
            case R.id.country_layout :
                openCountrySelect();
                break;
            case R.id.complete_btn :
                // The toast version of validation runs here, and registration starts only when
                // every field is filled.
                if(validateInput(true)) requestRegistration();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AgeItem selectedAgeItem = (AgeItem)parent.getItemAtPosition(position);
        // The profile is updated first, and updateAgeSelection then derives the highlighted index
        // from it, so the profile stays the single source of the selection.
        profile.setAgeRange(selectedAgeItem.ageRange);

        updateAgeSelection();
    }

    /**
     * An inner class so getView can read the activity's selectedAgeIndex directly.
     */
    class JoinAgeAdapter extends ArrayAdapter<AgeItem> {

        private Context context;
        private LayoutInflater inflater;

        public class ViewHolder {
            ImageView checkImage;
            TextView ageText;
        }

        public JoinAgeAdapter(Context context, int resource, ArrayList<AgeItem> objects) {
            super(context, resource, objects);
            this.context = context;

            initInflater();
        }

        private void initInflater() {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Logger.d(TAG, "getView() position: " + position);

            ViewHolder viewHolder;
            // A new cell is inflated and its child views cached in a ViewHolder tag only when no
            // recycled view is passed in.
            if(view==null) {
                view = inflater.inflate(R.layout.list_item_age, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.checkImage = (ImageView)view.findViewById(R.id.check_img);
                viewHolder.ageText = (TextView)view.findViewById(R.id.age_txt);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)view.getTag();
            }

            AgeItem ageItem = getItem(position);
            viewHolder.ageText.setText(ageItem.textResId);

            // Exactly one cell, the one at selectedAgeIndex, gets the check mark and the base text
            // color; the others are dimmed.
            if(selectedAgeIndex == position) {
                viewHolder.checkImage.setVisibility(View.VISIBLE);
                viewHolder.ageText.setTextColor(Utils.getColor(context, R.color.txt_base_color));
            } else {
                viewHolder.checkImage.setVisibility(View.GONE);
                viewHolder.ageText.setTextColor(Utils.getColor(context, R.color.disable_color));
            }

            return view;
        }
    }

    class AgeItem {
        String ageRange;
        int textResId;

        AgeItem(String ageRange, int textResId) {
            this.ageRange = ageRange;
            this.textResId = textResId;
        }

        /**
         * Equality depends only on ageRange and ignores textResId, which lets the probe item in
         * updateAgeSelection match a list entry.
         */
        @Override
        public boolean equals(Object object) {
            if(object == null) return false;

            return this.ageRange.equals(((AgeItem)object).ageRange);
        }
    }
}
