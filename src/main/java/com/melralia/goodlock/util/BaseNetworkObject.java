package com.melralia.goodlock.util;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import com.melralia.goodlock.R;
import com.melralia.goodlock.data.Profile;
import com.melralia.goodlock.view.LoadingDialog;
import com.melbetix.network.NetworkManager;
import com.melbetix.network.data.BaseRequestData;
import com.melbetix.network.listener.BaseResponseListener;

/**
 * Base of the helpers that send requests through NetworkManager outside a screen class. It keeps
 * the requests in flight by sequence, shows the loading dialog when its context is an Activity,
 * and turns every error callback into a message for showDialog, like BaseActivity and
 * BaseFragment do.
 */
public abstract class BaseNetworkObject implements BaseResponseListener {

    private static final String TAG = "BaseNetworkObject";

    protected Context mContext;
    protected Profile mProfile;
    protected LoadingDialog mLoadingDialog;
    protected SparseArray<BaseRequestData> mRequestDatas = new SparseArray<>();

    public BaseNetworkObject(Context context) {
        mContext = context;
        mProfile = AppDataMgr.getInstance().getProfile(context);
    }

    /**
     * Shows a message of a failed request. Each helper decides where (dialog, or nothing).
     */
    public abstract void showDialog(String msg);

    protected void showLoadingDialog() {
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(mContext);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    protected void hideLoadingDilaog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    protected int requestData(BaseRequestData requestData) {
        return requestData(requestData, true);
    }

    /**
     * Returns -1 and shows the network message when the network is off. Otherwise returns the
     * sequence from NetworkManager, which the callbacks receive.
     */
    protected int requestData(BaseRequestData requestData, boolean isShowLoading) {
        if (!Utils.isEnableNetwork(mContext)) {
            showDialog(mContext.getString(R.string.network_alert_msg));
            return -1;
        }
        if (isShowLoading) {
            showLoadingDialog();
        }
        int requestSequence = NetworkManager.getInstance().requestData(requestData, this);
        onSaveRequestDataInMemory(requestData, requestSequence);
        return requestSequence;
    }

    protected void onSaveRequestDataInMemory(BaseRequestData requestData, int requestSequence) {
        if (requestSequence < 1) {
            Logger.e(TAG, "setRequestDataInMemory() request failed~");
            return;
        }
        requestData.setRequestSequence(requestSequence);
        mRequestDatas.put(requestSequence, requestData);
    }

    protected void deleteRequestData(int requestSequence) {
        mRequestDatas.remove(requestSequence);
    }

    /**
     * Cancels every request still in flight and hides the loading dialog.
     */
    public void requestAllCancel() {
        for (int i = 0; i < mRequestDatas.size(); i++) {
            NetworkManager.getInstance().cancelRequest(mRequestDatas.keyAt(i));
        }
        mRequestDatas.clear();
        hideLoadingDilaog();
    }

    @Override
    public <T> void onResponse(int requestSequence, T response) {
        Logger.d(TAG, "onResponse() requestSequence: " + requestSequence + " , response: " + response);
        hideLoadingDilaog();
        deleteRequestData(requestSequence);
    }

    @Override
    public <T> void onErrorResponse(int requestSequence, T error) {
        Logger.e(TAG, "onErrorResponse() error: " + error);
        hideLoadingDilaog();
        deleteRequestData(requestSequence);
        showDialog(NetworkUtil.getErrorMsg(mContext, error));
    }

    @Override
    public void onInvalidSession(int requestSequence, String msg) {
        Logger.e(TAG, "onInvalidSession() error: " + msg);
        hideLoadingDilaog();
        deleteRequestData(requestSequence);
        showDialog(mContext.getString(R.string.invalid_session_alert_msg));
    }

    @Override
    public void onParameterError(int requestSequence, String msg) {
        Logger.e(TAG, "onParameterError() error: " + msg);
        hideLoadingDilaog();
        deleteRequestData(requestSequence);
        showDialog(msg);
    }

    @Override
    public void onResultError(int requestSequence, String msg) {
        Logger.e(TAG, "onResultError() error: " + msg);
        hideLoadingDilaog();
        deleteRequestData(requestSequence);
        showDialog(msg);
    }

    @Override
    public void onServerError(int requestSequence, String msg) {
        Logger.e(TAG, "onServerError() error: " + msg);
        hideLoadingDilaog();
        deleteRequestData(requestSequence);
        showDialog(mContext.getString(R.string.network_alert_msg));
    }
}
