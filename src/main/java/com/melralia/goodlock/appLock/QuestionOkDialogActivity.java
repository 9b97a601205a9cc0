/*
 * Offers two follow-ups after a correct security answer and returns the choice as the
 * "question_ok_type" extra with RESULT_OK. Tapping the surrounding layout closes without setting a
 * result, so the caller receives RESULT_CANCELED. onItemClick places a call to the number of a
 * clicked ContactData.
 */
package com.melralia.goodlock.appLock;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melralia.goodlock.BaseActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.ContactData;
import com.melralia.goodlock.util.Logger;

public class QuestionOkDialogActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static String TAG = QuestionOkDialogActivity.class.getSimpleName();


    private LinearLayout mainLayout;
    private TextView pwResettingTxt, settingAfterTxt;

    private void callNumber(String number) {
        // ACTION_CALL dials at once without the dialer's confirmation and needs the CALL_PHONE
        // permission granted.
        Intent callIntent = new Intent(Intent.ACTION_CALL,
                Uri.parse("tel:" + number));
        // NEW_TASK together with CLEAR_TASK starts the call screen in a fresh task.
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(callIntent);
    }

    private void initViews() {
        pwResettingTxt = findViewById(R.id.pw_resetting);
        settingAfterTxt = findViewById(R.id.setting_after);
        mainLayout = findViewById(R.id.main_layout);
    }

    private void setListeners() {
        pwResettingTxt.setOnClickListener(this);
        settingAfterTxt.setOnClickListener(this);
        mainLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The extra value here must match the string QuestionActivity compares in
            // onActivityResult.
            case R.id.pw_resetting:
                Logger.log(TAG, "selected first");
                Intent ret = new Intent();
                ret.putExtra("question_ok_type", "question_ok_change_pw");
                setResult(RESULT_OK, ret);
                finish();
                break;
            case R.id.setting_after:
                Logger.log(TAG, "selected second");
                Intent ret2 = new Intent();
                ret2.putExtra("question_ok_type", "question_ok_after");
                setResult(RESULT_OK, ret2);
                finish();
                break;
            // Background tap dismisses the dialog; QuestionActivity treats this like any non-OK
            // result.
            case R.id.main_layout:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock_question_ok_dialog);

        initViews();
        setListeners();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        try {
            // A cast failure or a failed call start is caught and printed, so a bad item does not
            // crash the screen.
            ContactData contactData = (ContactData) parent.getItemAtPosition(position);

            if (contactData != null) {
                callNumber(contactData.getNumber());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
