/*
 * One form serves both adding and editing. contact is the parcelled extra when editing and null
 * when adding, and the null check at save time chooses between insert and update. Cancel finishes
 * without setting a result.
 */
package com.melralia.goodlock.appLock;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.melralia.goodlock.BaseActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.ContactOldData;
import com.melralia.goodlock.db.DBMgr;

/**
 * Form of an emergency contact: adds a new one, or edits the "contact_data" extra. Returns
 * RESULT_OK once saved.
 */
public class EmergencyContactAddActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameEdit;
    private EditText numberEdit;
    /**
     * Null means add mode; it is set once in onCreate.
     */
    private ContactOldData contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_contact_add);

        nameEdit = (EditText) findViewById(R.id.name_et);
        numberEdit = (EditText) findViewById(R.id.number_et);
        findViewById(R.id.ok_btn).setOnClickListener(this);
        findViewById(R.id.cancel_btn).setOnClickListener(this);

        // The fields are filled in only in edit mode.
        contact = getIntent().getParcelableExtra("contact_data");
        if (contact != null) {
            nameEdit.setText(contact.getName());
            numberEdit.setText(contact.getPhoneNumber());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_btn:
                // Both values are trimmed. Only the number is required, so a blank name is saved
                // as "". A number of "  " trims to "" and shows the error.
                String name = nameEdit.getText().toString().trim();
                String number = numberEdit.getText().toString().trim();
                // A contact without a number can't be called.
                if (TextUtils.isEmpty(number)) {
                    numberEdit.setError(getString(R.string.emergency_contact_number_empty_msg));
                    return;
                }

                if (contact == null) {
                    DBMgr.getInstance().getEmergencyContactDBConnector().addItems(new ContactOldData(name, number));
                } else {
                    // The object read from the extra is changed and passed to updateItem, which
                    // stores the edited values.
                    contact.setName(name);
                    contact.setPhoneNumber(number);
                    DBMgr.getInstance().getEmergencyContactDBConnector().updateItem(contact);
                }
                // The result is set only on save, so the caller can tell a save apart from a
                // cancel or a back press, which leave RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.cancel_btn:
                finish();
                break;
        }
    }
}
