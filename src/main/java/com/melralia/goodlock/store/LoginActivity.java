/*
 * Lets a user sign in with a social account and shows the signed-in state. Tapping a grid entry
 * creates or reuses an Sns helper. Its profile arrives in onResult, which builds newProfile.
 * startFcmLogin then fetches a push registration id and hands the login id, key and registration
 * id to LoginHelper. Success records an analytics event and finishes with RESULT_OK. Failure code
 * 11 routes, after a phone-permission check, to JoinMemberInfoActivity, whose OK result is passed
 * back. A pending withdrawal offers a cancel request. newProfile and withdrawalMemberId are shared
 * between these callbacks, so onResult must run before any later step reads newProfile.
 */
package com.melralia.goodlock.store;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.SignInButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melralia.goodlock.BaseActivity;
import com.melralia.goodlock.GoodLockApplication;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.Profile;
import com.melralia.goodlock.data.SnsProfile;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.listener.OnProfileListener;
import com.melralia.goodlock.net.NetworkConstants;
import com.melralia.goodlock.net.data.WithdrawalCancelRequest;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.FCMUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.LoginHelper;
import com.melralia.goodlock.util.PermissionUtil;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.sns.FacebookSns;
import com.melralia.goodlock.util.sns.GoogleSns;
import com.melralia.goodlock.util.sns.KakaoSnsV2;
import com.melralia.goodlock.util.sns.Sns;
import com.melralia.goodlock.view.LoadingDialog;

import java.util.ArrayList;

public class LoginActivity extends BaseActivity implements View.OnClickListener, OnProfileListener, AdapterView.OnItemClickListener{
    private static final String LOG_TAG = "LoginActivity";

    /**
     * Compared with fromWhere in onSuccessLogin to choose the purchase-specific success toast; any
     * other value gets the plain success toast.
     */
    public static final int ENTERED_FROM_WIDGET_PAGER = 1; //프리로드 위젯창(위젯 다운로드 페이저)에서 들어옴! < = 캐시 구매(WHERE_FROM_INFO 값임!)

    private GridView gridView;
    private JoinSnsAdapter adapter;
    private ArrayList<SnsItem> snsItems;
    /**
     * Current provider helper; replaced only when a different provider type is tapped, receives
     * forwarded activity results and is released in onDestroy.
     */
    private Sns sns;
    /**
     * Snapshot of the stored profile taken once in initValue; updateLoginState2 reads the photo
     * paths from it, not from a fresh lookup.
     */
    Profile profile;
    /**
     * Null until the first onResult with a non-null profile; the FCM login, the permission result
     * and the analytics event all read it afterwards.
     */
    private Profile newProfile;
    private TextView userNameText;
    private ImageView profileImage;
    private String registrationId;
    /**
     * Stays -1 when the launching intent carries no "where_from" extra.
     */
    private int fromWhere = -1;
    /**
     * -1 means no withdrawn member is pending; onEtcButtonClick sends the cancel request only when
     * this holds a real id.
     */
    private long withdrawalMemberId = -1;

    private String getDefaultSlogan(){
        return getString(R.string.words_default_txt);
    }

    /**
     * Shows the loading dialog, waits for the registration id, and only then starts the server
     * login. The dialog is hidden on every listener path except the withdrawal one, where the
     * prompt dialog takes over.
     */
    private void startFcmLogin(){
        showLoadingDialog();
        FCMUtil fcmUtil = new FCMUtil(this, new FCMUtil.OnRegistrationListener() {
            @Override
            public void onFinishedRegistrationId(String resistrationId) {
                hideLoadingDilaog();
                Logger.d(LOG_TAG, "onCompleteRegistrationId() registrationId: " + resistrationId);

                // Kept in a field for reuse; the login call below uses the callback value
                // directly.
                registrationId = resistrationId;

                LoginHelper loginHelper = new LoginHelper(LoginActivity.this);
                loginHelper.setListener(new LoginHelper.OnLoginListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onFailLogin(int value) {
                        Logger.d(LOG_TAG, "onFailLogin() " + value);

                        hideLoadingDilaog();

                        // Code 10 only shows a failure toast, while code 11 continues into the
                        // join flow with the phone number attached; any other code is logged and
                        // ignored after the dialog closes.
                        if(value == 10){
                            ToastMsgUtils.showCustom(getBaseContext(), R.string.login_fail_msg);
                        } else if(value == 11) {
                            // Without READ_PHONE_STATE the join flow pauses here and resumes in
                            // onRequestPermissionsResult under request code 1103; if the user
                            // denies, nothing further happens.
                            if(!PermissionUtil.isGrantedPhone(getBaseContext())){
                                //권한 요청 (READ_PHONE_STATE)
                                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1103);
                            }else {
                                String phoneNumber = Utils.getPhoneNumber(getBaseContext());
                                newProfile.setCellnumber(phoneNumber);

                                startJoinMemberInfo(newProfile);
                            }
                        }
                    }

                    @Override
                    public void onLoginAfterWithdrawal(long memberId) {
                        // Stored so that the dialog's button handler, which runs later, knows
                        // which member to restore.
                        withdrawalMemberId = memberId;
                        // The tag "withdrawal_cancel" is what onEtcButtonClick matches, and the
                        // single button arrives there as index 0.
                        showDialog(new String[]{getString(R.string.withdrawal_ing_txt), getString(R.string.withdrawal_ing_description_txt)}, new int[]{R.string.withdrawal_cacnel_txt}, "withdrawal_cancel");
                    }

                    @Override
                    public void onSuccessLogin() {
                        if(fromWhere == ENTERED_FROM_WIDGET_PAGER){
                            ToastMsgUtils.showCustom(getBaseContext(), R.string.login_success_msg_for_purchase);
                        } else {
                            ToastMsgUtils.showCustom(getBaseContext(), R.string.login_success_msg);
                        }

                        // Logged before finish so the event is recorded while newProfile is still
                        // available.
                        updateLoginState();

                        hideLoadingDilaog();

                        setResult(RESULT_OK);
                        finish();
                    }
                });
                // The login uses the key pair derived in onResult plus the freshly obtained
                // registration id.
                loginHelper.requestLogin(newProfile.getLoginId(), newProfile.getSecureKey(), resistrationId);
            }

            @Override
            public void onFinishedUnregistration(boolean isSuccess) {
                hideLoadingDilaog();
            }
        });
        fcmUtil.getRegistrationId(this);
    }

    /**
     * Sends a standard Firebase LOGIN event whose method parameter is the provider type saved as
     * the join type.
     */
    private void updateLoginState(){
        FirebaseAnalytics firebaseAnalytics = GoodLockApplication.getFirebaseAnalytics();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, newProfile.getJoinType());
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }

    private void setupAdapter() {
        adapter = new JoinSnsAdapter(this, R.layout.list_item_sns, snsItems);
        gridView.setAdapter(adapter);
    }

    /**
     * Request code 1204 is matched in onActivityResult; fromWhere is passed along so the join
     * screen knows the entry point too.
     */
    private void startJoinMemberInfo(Profile profileData){
        Intent intent = new Intent(this, JoinMemberInfoActivity.class);
        intent.putExtra("profile_data", profileData);
        intent.putExtra("where_from", fromWhere);
        startActivityForResult(intent, 1204);
    }

    /**
     * Switches between the provider grid and the signed-in panel. The name comes from a fresh
     * AppDataMgr lookup, but the photo comes from the profile field captured at startup.
     */
    private void updateLoginState2(){
        if(AppDataMgr.getInstance().isLogin()){
            findViewById(R.id.grid_view).setVisibility(View.GONE);
            findViewById(R.id.login_after_layout).setVisibility(View.VISIBLE);
            Profile profile = AppDataMgr.getInstance().getProfile();
            userNameText.setText(profile.getName());

            String path = null;
            // An uploaded photo path wins over the social-account photo; if both are empty, the
            // default drawable is used.
            if(!TextUtils.isEmpty(this.profile.getProfilePath())){
                path = this.profile.getProfilePath();
            } else if(!TextUtils.isEmpty(this.profile.getSnsProfilePath())){
                path = this.profile.getSnsProfilePath();
            }

            if(!TextUtils.isEmpty(path)){
                // The same default drawable serves as placeholder while loading and as fallback if
                // Glide fails to load the path.
                Glide.with(this)
                        .load(path)
                        .placeholder(R.drawable.home_photo_default_1)
                        .error(R.drawable.home_photo_default_1)
                        .into(profileImage);
            }else {
                profileImage.setImageResource(R.drawable.home_photo_default_1);
            }

        } else {
            findViewById(R.id.grid_view).setVisibility(View.VISIBLE);
            findViewById(R.id.login_after_layout).setVisibility(View.GONE);
        }
    }

    /**
     * One grid entry; type is the key that onItemClick matches to pick a provider, and the two
     * ints are resource ids.
     */
    class SnsItem{
        String type;
        int iconRes;
        int nameRes;

        SnsItem(String type, int iconRes, int nameRes){
            this.type = type;
            this.iconRes = iconRes;
            this.nameRes = nameRes;
        }
    }

    /**
     * Binds SnsItem entries to list_item_sns cells, recycling cell views through a ViewHolder
     * stored in the view tag.
     */
    class JoinSnsAdapter extends ArrayAdapter<SnsItem> {

        private Context context;
        private LayoutInflater inflater;

        public JoinSnsAdapter(Context context, int resource, ArrayList<SnsItem> objects) {

            super(context, resource, objects);
            this.context = context;
            initInflater();
        }

        private void initInflater() {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Logger.d(LOG_TAG, "getView() position: " + position);

            ViewHolder holder;

            // A new cell is inflated and its child views looked up once; a recycled cell reuses
            // the holder from its tag, so only icon and text are rebound.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_sns, parent, false);
                holder = new ViewHolder();
                holder.icon = (ImageView)convertView.findViewById(R.id.icon_img);
                holder.name = (TextView)convertView.findViewById(R.id.name_txt);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            SnsItem item = getItem(position);
            holder.icon.setImageResource(item.iconRes);
            holder.name.setText(item.nameRes);

            return convertView;
        }

        public class ViewHolder {
            ImageView icon;
            TextView name;
        }
    }

    private void initListener() {
        gridView.setOnItemClickListener(this);
        findViewById(R.id.privacy_txt).setOnClickListener(this);
        findViewById(R.id.log_out_btn).setOnClickListener(this);
    }

    /**
     * Must run before initView, since setupAdapter needs snsItems and updateLoginState2
     * dereferences profile.
     */
    private void initValue() {
        snsItems = getSnsData();
        profile = AppDataMgr.getInstance().getProfile();
        fromWhere = getIntent().getIntExtra("where_from", -1);
    }

    /**
     * Creates the dialog once and returns the same instance afterwards.
     */
    @Override
    protected LoadingDialog getLoadingDialog() {
        if(mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this, 1);
        }
        return mLoadingDialog;
    }

    /**
     * The loop yields exactly two entries, Google ("g") at index 0 and Kakao ("k") at index 1,
     * which fixes their order in the grid.
     */
    public ArrayList<SnsItem> getSnsData(){
        ArrayList<SnsItem> data = new ArrayList<>();

        for(int i=0; i<2; i++){
            if(i==0){
                data.add(new SnsItem("g", R.drawable.join_icon_google, R.string.google_txt));
            }else if(i==1){
                data.add(new SnsItem("k",  R.drawable.join_icon_kakao, R.string.kakao_txt));
            }
        }

        return data;
    }

    @Override
    protected void initView() {
        super.initView();

        gridView = (GridView)findViewById(R.id.grid_view);
        userNameText = (TextView) findViewById(R.id.login_user_name_txt);
        profileImage = (ImageView) findViewById(R.id.profile_img);

        setupAdapter();
        updateLoginState2();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_member);

        // Values first, then views, then listeners: the views read the values, and the listeners
        // need the views to exist.
        initValue();
        initView();
        initListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(LOG_TAG, "onActivityResult() requestCode: " + requestCode + ", resultCode: " + resultCode);

        // Provider SDKs complete sign-in through activity results, so each result is forwarded to
        // the active helper before it is checked here.
        if(sns != null){
            sns.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);

        // When the join screen returns OK, this screen also returns OK and closes, so the caller
        // sees one success; any other result leaves it open.
        if(requestCode == 1204){
            if(resultCode == RESULT_OK){
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.privacy_txt:
                Utils.startWeb(this, getString(R.string.goodlock_privacy_url));
                break;

            // Removes the stored profile row when one exists, then clears shared preferences, the
            // in-memory profile, the login flag, the member id and the token, and shows the grid
            // again.
            case R.id.log_out_btn:
                Profile profile = AppDataMgr.getInstance().getProfile();
                if(profile != null) {
                    DBMgr.getInstance().getDBConnector().getProfileDBConnector().deleteItem(profile.getMemberId());
                }

                AppDataMgr.getInstance().removeShared();
                AppDataMgr.getInstance().setProfile(null);
                AppDataMgr.getInstance().setLogin(false);
                AppDataMgr.getInstance().setLoginMemberId(-1);
                AppDataMgr.getInstance().initToken();


                updateLoginState2();

                ToastMsgUtils.showCustom(this, "로그아웃 성공!");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaches callbacks before signing out so the helper does not report back to this
        // destroyed activity.
        if(sns != null) {
            sns.removeCallback();
            sns.signOut();
        }
    }

    @Override
    public void onEtcButtonClick(int which, DialogFragment dialog) {
        super.onEtcButtonClick(which, dialog);
        String tag = dialog.getTag();
        // Reacts only to the withdrawal prompt's first button; other dialogs and buttons fall
        // through to the base handling.
        if("withdrawal_cancel".equals(tag)){
            if(which == 0){
                Logger.d(LOG_TAG, "WITHDRAWAL_CANCEL click~" + withdrawalMemberId);

                if(withdrawalMemberId != -1){
                    requestWithdrawalCancel(withdrawalMemberId);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Only a toast is shown here; the sign-in request below still proceeds.
        if(Utils.isLockScreen(getBaseContext())) {
            ToastMsgUtils.showCustom(getBaseContext(), R.string.fist_release_lock);
        }

        SnsItem item = (SnsItem)adapterView.getItemAtPosition(position);
        if("f".equals(item.type)){
            // A helper of the same type is reused; otherwise the old one's callbacks are removed
            // before a new helper is bound to its button view, so two helpers never both report to
            // onResult.
            if(sns == null || sns.getSnsType() != Sns.SnsType.FACEBOOK){
                if(sns != null){
                    sns.removeCallback();
                }

                sns = new FacebookSns(this, (LoginButton)findViewById(R.id.facebook_login_button), this);
            }
            sns.requestProfile();
        } else if("g".equals(item.type)) {
            if(sns == null || sns.getSnsType() != Sns.SnsType.GOOGLE){
                if(sns != null){
                    sns.removeCallback();
                }

                sns = new GoogleSns(this, (SignInButton)findViewById(R.id.google_login_btn), this);
            }

            sns.requestProfile();
        } else if("l".equals(item.type)) {
            ToastMsgUtils.showCustom(this, R.string.comming_soon);
        } else if("n".equals(item.type)) {
            ToastMsgUtils.showCustom(this, R.string.comming_soon);
        } else if("k".equals(item.type)) {
            if(sns == null || sns.getSnsType() != Sns.SnsType.KAKAO){
                if(sns != null){
                    sns.removeCallback();
                }

                sns = new KakaoSnsV2(this, this);
            }

            sns.requestProfile();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The join flow resumes only if the permission is now granted; a denial ends the flow
        // silently.
        if (requestCode == 1103) {
            if(PermissionUtil.isGrantedPhone(getBaseContext())){
                String phoneNumber = Utils.getPhoneNumber(LoginActivity.this);
                newProfile.setCellnumber(phoneNumber);

                startJoinMemberInfo(newProfile);
            }
        }
    }

    @Override
    public <T> void onResponse(int requestCode, T data) {
        super.onResponse(requestCode, data);
        // Responses are told apart by payload type; only a WithdrawalCancelRequest triggers the
        // confirmation toast.
        if(data instanceof WithdrawalCancelRequest){
            Logger.d(LOG_TAG, "Withdrawal canceled~");
            ToastMsgUtils.showCustom(this, R.string.withdrawal_cacnel_complete_msg);
        }
    }

    @Override
    public void onResult(SnsProfile snsProfile) {
        if(snsProfile != null){
            Logger.d(LOG_TAG, "type: " + snsProfile.getSnsType());
            Logger.d(LOG_TAG, "id: " + snsProfile.getId());
            Logger.d(LOG_TAG, "name: " + snsProfile.getName());
            Logger.d(LOG_TAG, "profilePath: " + snsProfile.getProfilePath());
            Logger.d(LOG_TAG, "email: " + snsProfile.getEmail());
            Logger.d(LOG_TAG, "gender: " + snsProfile.getGender());

            // The id and the key share the same type and account id and differ only in the middle
            // marker; for example, type "G" and id "42" give "G_i_42" and "G_p_42".
            String id = String.format("%s_i_%s", snsProfile.getSnsType(), snsProfile.getId());
            String password = String.format("%s_p_%s", snsProfile.getSnsType(), snsProfile.getId());

            newProfile = new Profile();
            newProfile.setLoginId(id);
            newProfile.setSecureKey(password);
            newProfile.setName(snsProfile.getName());
            newProfile.setEmail(snsProfile.getEmail());
            newProfile.setCountry(Utils.getCountry(this));
            newProfile.setGender(snsProfile.getGender());
            newProfile.setSnsProfilePath(snsProfile.getProfilePath());
            newProfile.setAgeRange(snsProfile.getAgeRange());
            newProfile.setSlogan(getDefaultSlogan());
            newProfile.setJoinType(snsProfile.getSnsType());

            startFcmLogin();
        }else {
            // A null profile means the provider gave no account, so the loading dialog is closed
            // and nothing else happens.
            hideLoadingDilaog();
        }
    }

    /**
     * Registers the cancel URL with the memberSeq query under the request class's canonical name,
     * then sends the request; the reply comes back through onResponse.
     */
    public void requestWithdrawalCancel(long memberId){
        NetworkConstants.ServerConfig networkConfig = new NetworkConstants.ServerConfig();
        GoodLockApplication.updateServerInfo(WithdrawalCancelRequest.class.getCanonicalName(), 3, networkConfig.DELETE_MEMBER_CANCEL_URL + "?memberSeq=" + memberId);

        WithdrawalCancelRequest request = new WithdrawalCancelRequest();
        requestData(request);
    }
}
