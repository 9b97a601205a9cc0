/*
 * Base FrameLayout for views that talk to the server: requests go through the NetworkManager
 * singleton with this view as the BaseResponseListener, a loading dialog can be shown while
 * waiting, and each accepted request is kept in mRequestDatas under its request sequence. Each
 * callback first returns early if mContext is null, then hides the loading dialog, shows a message
 * for error cases and calls the deleteRequestData hook with the sequence. Messages go to the
 * BaseActivity dialog when the context is one, otherwise to a custom toast. Subclasses override
 * onResponse and deleteRequestData to act on results.
 */
package com.melralia.goodlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.melralia.goodlock.BaseActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.Profile;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.NetworkUtil;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melbetix.network.NetworkManager;
import com.melbetix.network.data.BaseRequestData;
import com.melbetix.network.listener.BaseResponseListener;

public class BaseFrameLayout extends FrameLayout implements BaseResponseListener {
    private final static String TAG = BaseFrameLayout.class.getSimpleName();

    /**
     * Each response callback checks this for null before touching the UI; in this class only the
     * constructor assigns it.
     */
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected View mMainView;
    protected Profile mProfile;

    /**
     * Keyed by request sequence; storeRequestData adds entries and nothing in this class removes
     * them, leaving that to deleteRequestData overrides.
     */
    protected SparseArray<BaseRequestData> mRequestDatas;
    protected LoadingDialog mLoadingDialog;

    protected FrameLayout mAdBannerContainer;

    private Constants.ADType adType = Constants.ADType.AdMob;

    public BaseFrameLayout(Context context) {
        this(context, null);
    }
    public BaseFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Profile is read once at construction and not refreshed here.
        mProfile = AppDataMgr.getInstance().getProfile();
        mRequestDatas = new SparseArray<BaseRequestData>();
    }

    /**
     * Request data에 따른 처리 메소드
     *  - requestCancel(int RequestSequence)
     */
    protected int requestData(BaseRequestData data){
        return requestData(data, true);
    }
    /**
     * Returns -1 when the network is unavailable, after showing the network alert and without
     * showing the loading dialog; otherwise it returns the sequence from NetworkManager.
     */
    protected int requestData(BaseRequestData data, boolean showLoading){
        int requestSequence = -1;

        if(!Utils.isEnableNetwork(mContext)){
            showDialog(mContext.getString(R.string.network_alert_msg), "network_alert_dialog");
        }else{
            if(showLoading){
                showLoadingDialog();
            }
            requestSequence = NetworkManager.getInstance().requestData(data, this);
            // Saving happens after the request is sent, so a sequence below 1 from NetworkManager
            // is only logged and not stored.
            onSaveRequestDataInMemory(data, requestSequence);
        }

        return requestSequence;
    }

    protected int requestDataFromOther(BaseRequestData data){
        return requestDataFromOther(data, true);
    }
    /**
     * Same flow as requestData, sending through NetworkManager.requestDataFromOther instead.
     */
    protected int requestDataFromOther(BaseRequestData data, boolean showLoading){
        int requestSequence = -1;

        if(!Utils.isEnableNetwork(mContext)){
            showDialog(mContext.getString(R.string.network_alert_msg), "network_alert_dialog");
        }else{
            if(showLoading){
                showLoadingDialog();
            }
            requestSequence = NetworkManager.getInstance().requestDataFromOther(data, this);
            onSaveRequestDataInMemory(data, requestSequence);
        }

        return requestSequence;
    }

    /**
     * 요청 처리가 끝난 후, 별도의 처리를 위해 사용한다.
     */
    protected void deleteRequestData(int requestSequence){

    }

    /**
     * 로딩중 다이얼로그 객체 반환
     */
    protected LoadingDialog getLoadingDialog() {
        // Lazily creates one LoadingDialog shared by the show and hide calls.
        if(mLoadingDialog==null){
            mLoadingDialog = new LoadingDialog(mContext);
        }
        return mLoadingDialog;
    }

    /**
     * 기존 다이얼로그 객체 존재 시, Dismiss 처리
     */
    protected void hideLoadingDilaog() {
        // When no dialog was ever shown this only creates the instance and returns.
        if(getLoadingDialog().isShowing()){
            getLoadingDialog().dismiss();
        }
    }
    @Override
    public <T> void onErrorResponse(int requestSequence, T error) {
        Logger.e(TAG, "onErrorResponse() error: "+error);
        if(mContext == null){
            Logger.e(TAG, "Thie screen already finished.");
            return;
        }
        hideLoadingDilaog();
        // NetworkUtil turns the error object into a displayable message.
        showDialog(NetworkUtil.getErrorMsg(mContext, error));
        deleteRequestData(requestSequence);
    }
    @Override
    public void onInvalidSession(int requestSequence, String newSession) {
        Logger.e(TAG, "onInvalidSesstion() error: " + newSession);
        if(mContext == null){
            Logger.e(TAG, "Thie screen already finished.");
            return;
        }

        hideLoadingDilaog();
        deleteRequestData(requestSequence);
        // A BaseActivity gets the fixed invalid-session texts with a login button; other contexts
        // show the newSession string as a toast.
        if(mContext instanceof BaseActivity) {
            ((BaseActivity)mContext).showDialog(new int[]{R.string.invalid_session_alert_msg, R.string.invalid_session_description_alert_msg}, new int[]{R.string.login_long_txt}, "invalid_session", false, false);
        }else{
            showDialog(newSession);
        }
    }

    @Override
    public void onParameterError(int requestSequence, String error) {
        Logger.e(TAG, "onParameterError() error: " + error);
        if(mContext == null){
            Logger.e(TAG, "Thie screen already finished.");
            return;
        }
        hideLoadingDilaog();
        showDialog(error);
        deleteRequestData(requestSequence);
    }
    @Override
    public <T> void onResponse(int requestSequence, T response) {
        Logger.d(TAG, "onResponse() requestSequence: " + requestSequence + " , response: " + response);
        if(mContext == null){
            Logger.e(TAG, "Thie screen already finished.");
            return;
        }
        hideLoadingDilaog();
        deleteRequestData(requestSequence);
    }

    @Override
    public void onResultError(int requestSequence, String msg) {
        Logger.e(TAG, "onResultError() error: " + msg);
        if(mContext == null){
            Logger.e(TAG, "Thie screen already finished.");
            return;
        }
        hideLoadingDilaog();
        showDialog(msg);
        deleteRequestData(requestSequence);
    }

    protected void onSaveRequestDataInMemory(BaseRequestData data, int requestSequence){
        Logger.d(TAG, "saveRequestDataInMemory()~");

        // A sequence of 0 or -1 counts as a failed request and is not stored, so only positive
        // sequences appear in mRequestDatas.
        if(requestSequence < 1){
            Logger.e(TAG, "setRequestDataInMemory() request failed~");
            return;
        }
        data.setRequestSequence(requestSequence);
        storeRequestData(data);
    }

    @Override
    public void onServerError(int requestSequence, String msg) {
        Logger.e(TAG, "onServerError() error: "+msg);
        if(mContext == null){
            Logger.e(TAG, "Thie screen already finished.");
            return;
        }
        hideLoadingDilaog();
        // The server message is only logged; the user sees the generic network alert.
        showDialog(mContext.getString(R.string.network_alert_msg));
        deleteRequestData(requestSequence);
    }
    /**
     * 서버에 요청된 RequestSequence에 대한 요청를 중지한다.
     */
    protected void requestCancel(int requestSequence) {
        NetworkManager.getInstance().cancelRequest(requestSequence);
    }
    private void storeRequestData(BaseRequestData data) {
        if(mRequestDatas!=null){
            mRequestDatas.put(data.getRequestSequence(), data);
        }
    }


    /**
     * 다이얼로그 노출
     * : BaseActivity를 사용 중이면 해당 메소드, 아니면  Toast이용 노출한다.
     */
    public void showDialog(String msg){
        showDialog(msg, "network_alert_dialog");
    }
    /**
     * Routes the message to BaseActivity.showDialog with the tag when possible, otherwise to a
     * toast where the tag is not used.
     */
    protected void showDialog(String msg, String tag){
        if(mContext instanceof BaseActivity){
            ((BaseActivity)mContext).showDialog(msg, tag);
        }else{
            ToastMsgUtils.showCustom(mContext, msg);
        }
    }

    /**
     * 로딩중 다이얼로그 처리
     */
    protected void showLoadingDialog() {
        // The isShowing check keeps repeated calls from showing the same dialog twice.
        if(!getLoadingDialog().isShowing()){
            getLoadingDialog().show();
        }
    }

}
