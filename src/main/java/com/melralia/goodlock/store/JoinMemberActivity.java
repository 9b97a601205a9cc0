/*
 * Lets a store customer sign up with a social account and log out again. The grid lists five
 * providers. Tapping one creates or reuses a provider object in the sns field and asks it for a
 * profile; login screens report back through onActivityResult, and the provider delivers the
 * profile to onResult. onResult builds a Profile and opens JoinMemberInfoActivity under request
 * code 1203, and an OK result there makes refreshLoginState switch to the logged-in layout. logOut
 * deletes the stored profile, clears the login state in AppDataMgr and shows the grid again.
 */
package com.melralia.goodlock.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.SignInButton;
import com.melralia.goodlock.BaseActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.Profile;
import com.melralia.goodlock.data.SnsProfile;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.listener.OnProfileListener;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.sns.FacebookSns;
import com.melralia.goodlock.util.sns.GoogleSns;
import com.melralia.goodlock.util.sns.KakaoSns;
import com.melralia.goodlock.util.sns.Sns;

import java.util.ArrayList;

/**
 * 매장에서 회원가입 하는 화면
 * SNS 아이디로 로그인 후 회원정보 입력
 */
public class JoinMemberActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnProfileListener {

    private static final String TAG = JoinMemberActivity.class.getSimpleName();

    /**
     * The provider currently in use; it stays null until a supported grid item is tapped, and it
     * is replaced only when a different provider type is chosen.
     */
    private Sns sns;

    private GridView snsGrid;
    private JoinSnsAdapter snsAdapter;
    private ArrayList<SnsItem> snsItems;
    private TextView nicknameText;

    //region Sns Item
    class SnsItem {
        String code;
        int iconRes;
        int labelRes;

        SnsItem(String code, int iconRes, int labelRes) {
            this.code = code;
            this.iconRes = iconRes;
            this.labelRes = labelRes;
        }
    }

    /**
     * Grid adapter that draws each SnsItem as an icon and a label from list_item_sns, reusing rows
     * through a ViewHolder kept in the view tag.
     */
    class JoinSnsAdapter extends ArrayAdapter<SnsItem> {
        private Context context;
        private LayoutInflater inflater;

        public JoinSnsAdapter(Context context, int resource, ArrayList<SnsItem> snsItems) {
            super(context, resource, snsItems);
            this.context = context;
            initInflater();
        }

        private void initInflater() {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Logger.d(TAG, "getView() position: " + position);

            ViewHolder holder;
            // A row is inflated only when there is no recycled view; its child views are looked up
            // once and kept in the tag, so later binds skip findViewById.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_sns, parent, false);

                holder = new ViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon_img);
                holder.nameView = (TextView) convertView.findViewById(R.id.name_txt);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SnsItem item = getItem(position);

            holder.iconView.setImageResource(item.iconRes);
            holder.nameView.setText(item.labelRes);

            return convertView;
        }

        public class ViewHolder {
            ImageView iconView;
            TextView nameView;
        }

    }
    //endregion

    private void openJoinMemberInfo(Profile profile) {
        // The Profile travels as the profile_data extra, and 1203 is the request code
        // onActivityResult checks to detect that the info screen closed.
        Intent intent = new Intent(JoinMemberActivity.this, JoinMemberInfoActivity.class);
        intent.putExtra("profile_data", profile);
        startActivityForResult(intent, 1203);
    }

    private void loadSnsItems() {
        // Must run before initViews, because setupSnsAdapter hands this list to the adapter.
        snsItems = getSnsData();
    }

    private void initViews() {
        snsGrid = findViewById(R.id.grid_view);
        nicknameText = findViewById(R.id.login_user_name_txt);

        setupSnsAdapter();
        refreshLoginState();
    }

    private void bindListeners() {
        snsGrid.setOnItemClickListener(this);
        findViewById(R.id.privacy_txt).setOnClickListener(this);
        findViewById(R.id.log_out_btn).setOnClickListener(this);
    }

    private void refreshLoginState() {
        //로그인 된 상태이면 로그아웃 화면 표시
        if(AppDataMgr.getInstance().isLogin()){
            findViewById(R.id.grid_view).setVisibility(View.GONE);
            findViewById(R.id.login_after_layout).setVisibility(View.VISIBLE);

            Profile profile = AppDataMgr.getInstance().getProfile();
            nicknameText.setText(profile.getName());

        } else {
            findViewById(R.id.grid_view).setVisibility(View.VISIBLE);
            findViewById(R.id.login_after_layout).setVisibility(View.GONE);
        }
    }

    private void setupSnsAdapter() {
        snsAdapter = new JoinSnsAdapter(this, R.layout.list_item_sns, snsItems);

        snsGrid.setAdapter(snsAdapter);
    }

    //전화번호에 따라 회원 ID 결정
    private long resolveMemberId() {
        // Maps the device phone number to a member ID. Two specific numbers give 2 and 3, and any
        // other number, including null, falls through to 4, because equals is called on the
        // literals.
        String phoneNumber = Utils.getPhoneNumber(this);
        if("01055550101".equals(phoneNumber)) {
            return 2;
        } else if("01055550102".equals(phoneNumber)) {
            return 3;
        } else {
            return 4;
        }
    }

    public ArrayList<SnsItem> getSnsData() {
        ArrayList<SnsItem> snsItems = new ArrayList<>();

        // Builds the items in the fixed order f, g, l, n, k, so grid positions 0 to 4 are
        // Facebook, Google, Line, Naver and Kakao; onItemClick dispatches on the code letter.
        for(int i=0; i<5; i++) {

            SnsItem item = null;

            if(i == 0) {
                item = new SnsItem("f", R.drawable.join_icon_face, R.string.facebook_txt);
            } else if(i == 1) {
                item = new SnsItem("g", R.drawable.join_icon_google, R.string.google_txt);
            } else if(i == 2) {
                item = new SnsItem("l", R.drawable.join_icon_line, R.string.line_txt);
            } else if(i == 3) {
                item = new SnsItem("n", R.drawable.join_icon_naver, R.string.naver_txt);
            } else if(i == 4) {
                item = new SnsItem("k", R.drawable.join_icon_kakao, R.string.kakao_txt);
            }

            if(item != null) {
                snsItems.add(item);
            }
        }

        return snsItems;
    }

    //region activity result callback
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult() requestCode: " + requestCode + ", resultCode: " + resultCode);

        // Every result goes to the current provider first, because SNS login screens report back
        // through here. sns is assigned in onItemClick, but is null again after the activity is
        // recreated.
        if(sns != null) {
            sns.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes are handled only by the provider and super above; a non-OK result
        // from the info screen leaves the grid shown.
        if(requestCode == 1203) { //프로필 입력 화면종료
            //회원가입 완료
            if(resultCode == RESULT_OK) {
                refreshLoginState();
            }

        }
    }
    //endregion

    //region Activity Overrided
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_join_member);

        // Order matters: the items must exist before initViews builds the adapter, and snsGrid
        // must be assigned there before bindListeners attaches the item click listener.
        loadSnsItems();
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only the last provider used is cleaned up, by detaching its callback and signing its
        // account out.
        if(sns != null) {
            sns.removeCallback();
            sns.signOut();
        }
    }
    //endregion

    //region OnClickListener
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.privacy_txt:
                Utils.startWeb(this, getString(R.string.goodlock_privacy_url));
                break;
            case R.id.log_out_btn:
                logOut();
                break;
        }

    }

    private void logOut() {
        Profile profile = AppDataMgr.getInstance().getProfile();
        // With no stored profile there is no database row to delete, but the in-memory and shared
        // login state is still cleared below.
        if(profile != null) {
            DBMgr.getInstance().getDBConnector().getProfileDBConnector().deleteItem(profile.getMemberId());
        }

        AppDataMgr.getInstance().setProfile(null);
        AppDataMgr.getInstance().removeShared();
        AppDataMgr.getInstance().setLogin(false);
        // -1 marks no logged-in member; refreshLoginState then reads isLogin as false and shows
        // the provider grid again.
        AppDataMgr.getInstance().setLoginMemberId(-1L);

        refreshLoginState();
        ToastMsgUtils.showCustom(this, "로그아웃 성공!");
    }
    //endregion

    //region OnItemClickListener
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SnsItem item = (SnsItem)parent.getItemAtPosition(position);

        if("f".equals(item.code)) {
            // Keeps the existing provider if it is already Facebook; otherwise it detaches the old
            // provider's callback before the new one replaces it. The Google and Kakao branches
            // follow the same pattern.
            if(sns == null || sns.getSnsType() != Sns.SnsType.FACEBOOK) {
                if(sns != null) {
                    sns.removeCallback();
                }
                sns = new FacebookSns(this, (LoginButton)findViewById(R.id.facebook_login_button), this);
            }
        } else if("g".equals(item.code)) {
            if(sns == null || sns.getSnsType() != Sns.SnsType.GOOGLE) {
                if(sns != null) {
                    sns.removeCallback();
                }
                sns = new GoogleSns(this, (SignInButton)findViewById(R.id.google_login_btn), this);
            }
        } else if("l".equals(item.code)) {
            // Line and Naver only show a coming-soon message and return before requestProfile, so
            // the current provider is left untouched.
            ToastMsgUtils.showCustom(this, R.string.comming_soon);
            return;
        } else if("n".equals(item.code)) {
            ToastMsgUtils.showCustom(this, R.string.comming_soon);
            return;
        } else if("k".equals(item.code)) {
            if(sns == null || sns.getSnsType() != Sns.SnsType.KAKAO) {
                if(sns != null) {
                    sns.removeCallback();
                }

                com.kakao.usermgmt.LoginButton btn = findViewById(R.id.kakao_login_btn);

                sns = new KakaoSns(this, btn, this);
            }
        } else {
            return;
        }

        // Reached only for Facebook, Google or Kakao, so sns is non-null here; the profile arrives
        // later through onResult.
        sns.requestProfile();
    }
    //endregion

    //region Profile Result Callback
    @Override
    public void onResult(SnsProfile snsProfile) {
        // A null profile is ignored, so nothing opens and the grid stays as it was.
        if(snsProfile != null) {

            Logger.d(TAG, "type: " + snsProfile.getSnsType());
            Logger.d(TAG, "id: " + snsProfile.getId());
            Logger.d(TAG, "name: " + snsProfile.getName());
            Logger.d(TAG, "profilePath: " + snsProfile.getProfilePath());
            Logger.d(TAG, "email: " + snsProfile.getEmail());
            Logger.d(TAG, "gender: " + snsProfile.getGender());

            Profile profile = new Profile();

            // The member ID comes from the phone-number rule, the country is fixed to KR, and the
            // slogan comes from AppDataMgr rather than the SNS profile.
            profile.setMemberId(resolveMemberId());
            profile.setName(snsProfile.getName());
            profile.setEmail(snsProfile.getEmail());
            profile.setCellnumber(Utils.getPhoneNumber(this));
            profile.setCountry("KR");
            profile.setGender(snsProfile.getGender());
            profile.setProfilePath(snsProfile.getProfilePath());
            profile.setAgeRange(snsProfile.getAgeRange());
            profile.setSlogan(AppDataMgr.getInstance().getSlogan());

            // Login state changes only after the info screen returns RESULT_OK, which
            // onActivityResult handles.
            openJoinMemberInfo(profile);
        }

    }
    //endregion

}
