/*
 * Base fragment that sends network requests through the shared NetworkManager, receives their
 * outcomes as the listener, and turns each outcome into loading-dialog and message handling. A
 * request first checks connectivity, then optionally shows the lazily built LoadingDialog, then
 * submits with this fragment as listener and keeps the payload in mRequestDatas under the returned
 * sequence. Every callback returns early once the fragment is detached; otherwise it hides the
 * loading dialog, shows a message where the outcome calls for one, and hands the sequence to
 * deleteRequestData. Messages go through the host's dialog when it is a BaseActivity and through a
 * toast otherwise.
 */
package com.melralia.goodlock.fragment;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.melralia.goodlock.BaseActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.Profile;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.NetworkUtil;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.LoadingDialog;
import com.melbetix.network.NetworkManager;
import com.melbetix.network.data.BaseRequestData;
import com.melbetix.network.listener.BaseResponseListener;

import java.util.ArrayList;

public class BaseFragment extends Fragment implements BaseResponseListener {
    private static final String TAG = "BaseFragment";
    protected View mMainView;
    protected FrameLayout mAdBannerContainer;
    protected LoadingDialog mLoadingDialog;
    private Constants.ADType adType = Constants.ADType.AdMob;
    protected Profile mProfile;
    /**
     * Payloads keyed by request sequence; the array is only created in onCreate, so anything
     * stored before that is dropped.
     */
    protected SparseArray<BaseRequestData> mRequestDatas;

    /**
     * An entry with the same sequence replaces the earlier one; the null check covers calls made
     * before onCreate.
     */
    private void putRequestData(BaseRequestData baseRequestData) {
        if (mRequestDatas != null) {
            mRequestDatas.put(baseRequestData.getRequestSequence(), baseRequestData);
        }
    }

    /**
     * Each response callback calls this after its own handling; it does nothing in this class, so
     * subclasses override it to act on the finished sequence.
     */
    protected void deleteRequestData(int requestSequence) {

    }

    /**
     * Built on first use with the current activity and reused afterwards, so show and dismiss
     * always act on the same dialog.
     */
    protected LoadingDialog getLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getActivity());
        }
        return mLoadingDialog;
    }

    /**
     * Goes through getLoadingDialog, so calling it before any dialog exists creates one, finds it
     * not showing and does nothing else.
     */
    protected void hideLoadingDilaog() {
        if (getLoadingDialog().isShowing()) {
            getLoadingDialog().dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Profile is fetched once when the fragment is created and is not refreshed by anything
        // here.
        mProfile = AppDataMgr.getInstance().getProfile(getActivity());
        mRequestDatas = new SparseArray<>();
    }

    @Override
    public <T> void onErrorResponse(int requestSequence, T errorType) {
        Logger.e(TAG, "onErrorResponse() error: " + errorType);
        // Callbacks can arrive after the fragment has left its activity; getActivity() would then
        // be null and no dialog could be shown, so the callback only logs.
        if (getActivity() == null || !isAdded()) {
            Logger.e(TAG, "Thie screen already finished.");
            return;
        }
        hideLoadingDilaog();
        // The generic error type is mapped to readable text by NetworkUtil before being shown.
        showDialog(NetworkUtil.getErrorMsg(getActivity(), errorType));
        deleteRequestData(requestSequence);
    }

    @Override
    public void onInvalidSession(int requestSequence, String msg) {
        Logger.e(TAG, "onInvalidSesstion() error: "+msg);
        if (getActivity() == null || !isAdded()) {
            Logger.e(TAG, "Thie screen already finished.");
            return;
        }
        hideLoadingDilaog();
        deleteRequestData(requestSequence);
        // A BaseActivity host shows two message strings with one login button under the tag
        // "invalid_session"; any other host only gets the raw server text.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showDialog(new int[]{R.string.invalid_session_alert_msg,
                            R.string.invalid_session_description_alert_msg},
                    new int[]{R.string.login_long_txt}, "invalid_session", false, false);
        } else {
            showDialog(msg);
        }
    }

    @Override
    public void onParameterError(int requestSequence, String msg) {
        Logger.e(TAG, "onParameterError() error: "+msg);
        if (getActivity() == null || !isAdded()) {
            Logger.e(TAG, "Thie screen already finished.");
            return;
        }
        hideLoadingDilaog();
        showDialog(msg);
        deleteRequestData(requestSequence);
    }

    @Override
    public <T> void onResponse(int requestSequence, T response) {
        Logger.d(TAG, "onResponse() requestSequence: " + requestSequence + " , response: " + response);
        if (getActivity() == null || !isAdded()) {
            Logger.e(TAG, "Thie screen already finished.");
            return;
        }
        // Success only clears the loading state and the sequence here; subclasses override this
        // method to use the response itself.
        hideLoadingDilaog();
        deleteRequestData(requestSequence);
    }

    @Override
    public void onResultError(int requestSequence, String msg) {
        Logger.e(TAG, "onResultError() error: "+msg);
        if (getActivity() == null || !isAdded()) {
            Logger.e(TAG, "Thie screen already finished.");
            return;
        }
        hideLoadingDilaog();
        showDialog(msg);
        deleteRequestData(requestSequence);
    }

    protected void onSaveRequestDataInMemory(BaseRequestData requestData, int requestSequence) {
        Logger.d(TAG, "saveRequestDataInMemory()~");
        // A sequence below 1 means the submission was not accepted, so nothing is stored; for
        // example 0 or -1 only log.
        if (requestSequence < 1) {
            Logger.e(TAG, "setRequestDataInMemory() request failed~");
        } else {
            requestData.setRequestSequence(requestSequence);
            putRequestData(requestData);
        }
    }

    @Override
    public void onServerError(int requestSequence, String msg) {
        Logger.e(TAG, "onServerError() error: "+msg);
        if (getActivity() == null || !isAdded()) {
            Logger.e(TAG, "Thie screen already finished.");
            return;
        }
        hideLoadingDilaog();
        // Server errors always show the fixed network alert text rather than the server's msg,
        // which is only logged.
        showDialog(getString(R.string.network_alert_msg));
        deleteRequestData(requestSequence);
    }

    protected void requestCancel(int requestSequence) {
        NetworkManager.getInstance().cancelRequest(requestSequence);
    }

    /**
     * Both one-argument forms show the loading dialog by default.
     */
    protected int requestData(BaseRequestData requestData) {
        return requestData(requestData, true);
    }

    protected int requestDataFromOther(BaseRequestData requestData) {
        return requestDataFromOther(requestData, true);
    }

    protected void showDialog(String contents, String tag) {
        // On a non-BaseActivity host the message becomes a toast and the tag is not used.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showDialog(contents, tag);
        } else {
            ToastMsgUtils.showCustom(getActivity(), contents);
        }
    }

    protected void showLoadingDialog() {
        if (!getLoadingDialog().isShowing()) {
            getLoadingDialog().show();
        }
    }

    protected int requestData(BaseRequestData requestData, boolean isShowLoading) {
        // With no network this returns -1 before showing the loading dialog or contacting
        // NetworkManager, so no callback follows for it.
        if (!Utils.isEnableNetwork(getActivity())) {
            showDialog(getString(R.string.network_alert_msg), "network_alert_dialog");
            return -1;
        }
        if (isShowLoading) {
            showLoadingDialog();
        }
        // Passing this as listener routes the outcome back into the callbacks above, tagged with
        // this same sequence.
        int requestSequence = NetworkManager.getInstance().requestData(requestData, this);
        onSaveRequestDataInMemory(requestData, requestSequence);
        return requestSequence;
    }

    /**
     * Same flow as requestData, but submitted through NetworkManager.requestDataFromOther.
     */
    protected int requestDataFromOther(BaseRequestData requestData, boolean isShowLoading) {
        if (!Utils.isEnableNetwork(getActivity())) {
            showDialog(getString(R.string.network_alert_msg), "network_alert_dialog");
            return -1;
        }
        if (isShowLoading) {
            showLoadingDialog();
        }
        int requestSequence = NetworkManager.getInstance().requestDataFromOther(requestData, this);
        onSaveRequestDataInMemory(requestData, requestSequence);
        return requestSequence;
    }

    public void showDialog(String contents) {
        // Every untagged message shares the "network_alert_dialog" tag with the connectivity
        // alert.
        showDialog(contents, "network_alert_dialog");
    }

    protected void setDummyData(ListView listView) {
        ArrayList<String> items = getDummyData();
        // Each placeholder row is shown as plain text in the platform's one-line list item layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getActivity(),
                android.R.layout.simple_list_item_1,
                items);
        listView.setAdapter(adapter);
    }

    /**
     * Placeholder rows "Item 1" to "Item 100" for lists that have no data of their own yet.
     */
    public static ArrayList<String> getDummyData() {
        ArrayList<String> items = new ArrayList<String>();
        for (int i = 1; i <= 100; i++) {
            items.add("Item " + i);
        }
        return items;
    }
}
