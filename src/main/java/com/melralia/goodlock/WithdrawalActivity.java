/*
 * Runs the account withdrawal screen, where the withdrawal button only turns blue and responds
 * once all three confirmation checkboxes are ticked. Tapping it then opens a confirmation dialog
 * tagged "withdrawal". Confirming that dialog sends a WithdrawalRequest for the logged-in member's
 * id. When a WithdrawalRequest response arrives, onResponse deletes the local profile row, clears
 * the login state held by AppDataMgr and opens WallpaperRandomProgressActivity in withdrawal mode.
 * onCreate calls initView before initListener, because the listeners are attached to the views
 * that initView looks up.
 */
package com.melralia.goodlock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melralia.goodlock.data.Profile;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.net.NetworkConstants;
import com.melralia.goodlock.net.data.WithdrawalRequest;
import com.melralia.goodlock.store.WallpaperRandomProgressActivity;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;

public class WithdrawalActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "WithdrawalActivity";

    private LinearLayout backLayout;

    private TextView titleText;

    /**
     * The three agreement boxes; withdrawal is allowed only when every one is checked, and both
     * updateWithdrawalButton and the withdrawal_btn case test all three.
     */
    private CheckBox withdrawal1Check;
    private CheckBox withdrawal2Check;
    private CheckBox withdrawal3Check;

    private Button cancelButton;
    private Button withdrawalButton;

    /**
     * With CLEAR_TOP plus SINGLE_TOP, if a WallpaperRandomProgressActivity is already in the task,
     * the activities above it are removed and that instance gets the intent through onNewIntent
     * instead of a new one being created. The screen_type extra puts it in its withdrawal mode.
     */
    private void openWallpaperRandomProgress() {
        Intent intent = new Intent(this, WallpaperRandomProgressActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("screen_type", WallpaperRandomProgressActivity.ScreenType.Withdrawal);

        startActivity(intent);
    }

    /**
     * Changes only the background drawable, not the enabled state, so a gray button still gets
     * clicks; the guard in onClick is what blocks them.
     */
    private void updateWithdrawalButton() {
        if (withdrawal1Check.isChecked() && withdrawal2Check.isChecked() && withdrawal3Check.isChecked()) {
            withdrawalButton.setBackgroundResource(R.drawable.radius_base_btn_blue_selector);
        } else {
            withdrawalButton.setBackgroundResource(R.drawable.radius_gray_btn_selector_25);
        }
    }

    /**
     * Must run after initView, or every field here is still null; all six views send their clicks
     * to this activity's onClick.
     */
    private void initListener() {
        backLayout.setOnClickListener(this);
        withdrawal1Check.setOnClickListener(this);
        withdrawal2Check.setOnClickListener(this);
        withdrawal3Check.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        withdrawalButton.setOnClickListener(this);
    }

    private void initValue() {

    }

    @Override
    protected void initView() {
        super.initView();

        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        titleText = (TextView) findViewById(R.id.title_txt);

        withdrawal1Check = (CheckBox) findViewById(R.id.withdrawal_1_chk);
        withdrawal2Check = (CheckBox) findViewById(R.id.withdrawal_2_chk);
        withdrawal3Check = (CheckBox) findViewById(R.id.withdrawal_3_chk);

        cancelButton = (Button) findViewById(R.id.withdrawal_cancel_btn);
        withdrawalButton = (Button) findViewById(R.id.withdrawal_btn);

        // Syncs the button with the checkboxes' initial state, so with all three unchecked it
        // starts gray.
        updateWithdrawalButton();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.back_layout:
                finish();
                break;

            // A CheckBox toggles itself before its click listener runs, so isChecked already holds
            // the new value when the button is refreshed here.
            case R.id.withdrawal_1_chk:
            case R.id.withdrawal_2_chk:
            case R.id.withdrawal_3_chk:

                updateWithdrawalButton();
                break;

            case R.id.withdrawal_cancel_btn:
                finish();
                break;

            case R.id.withdrawal_btn:
                // Ignores taps while the button is gray.
                if (!(withdrawal1Check.isChecked() && withdrawal2Check.isChecked() && withdrawal3Check.isChecked())) {
                    break;
                }

                // The tag "withdrawal" is how onEtcButtonClick tells this dialog apart from other
                // dialogs the base class shows; the only button label passed is withdrawal_txt.
                showDialog(new String[]{getString(R.string.withdrawal_dialog_title_txt),
                        getString(R.string.withdrawal_dialog_description_txt)},
                        new int[]{R.string.withdrawal_txt}, "withdrawal");

                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);

        initValue();
        initView();
        initListener();
    }

    @Override
    public void onEtcButtonClick(int id, DialogFragment fragment) {
        super.onEtcButtonClick(id, fragment);

        // Only id 0 from the "withdrawal" dialog starts the request; other ids and other tags fall
        // through after the base handling.
        if ("withdrawal".equals(fragment.getTag())) {
            if (id == 0) {
                Logger.d(TAG, "requestWithdrawal() call~");

                Profile profile = AppDataMgr.getInstance().getProfile();
                // With no stored profile no request is sent and the screen stays open.
                if (profile != null) {
                    requestWithdrawal(profile.getMemberId());
                }
            }
        }

    }

    @Override
    public <T> void onResponse(int requestSequence, T response) {
        super.onResponse(requestSequence, response);

        // The response is matched by type, not by requestSequence. The profile must be read
        // before setProfile(null) below, or its member id is lost.
        if (response instanceof WithdrawalRequest) {
            Profile profile = AppDataMgr.getInstance().getProfile();
            if (profile != null) {
                DBMgr.getInstance().getDBConnector().getProfileDBConnector()
                        .deleteItem(profile.getMemberId());

                Logger.d(TAG, "Withdrawal member id: " + profile.getMemberId());
            }

            AppDataMgr.getInstance().setProfile(null);
            AppDataMgr.getInstance().setLogin(false);
            AppDataMgr.getInstance().setLoginMemberId(-1L);

            openWallpaperRandomProgress();
        }

    }

    /**
     * updateServerInfo has to run before requestData, since it passes the method and URL keyed by
     * WithdrawalRequest's canonical class name. For example, memberId 42 gives DELETE_MEMBER_URL +
     * "?memberSeq=42". The result comes back through onResponse.
     */
    public void requestWithdrawal(long memberId) {
        NetworkConstants.ServerConfig sconfig = new NetworkConstants.ServerConfig();
        // 3: DELETE request method
        GoodLockApplication.updateServerInfo(WithdrawalRequest.class.getCanonicalName(),
                3,
                sconfig.DELETE_MEMBER_URL + "?memberSeq=" + memberId);

        // The request object carries no fields of its own; the member id travels only in the URL
        // set above.
        WithdrawalRequest request = new WithdrawalRequest();
        requestData(request);
    }

}
