/*
 * Reads EmergencyContactActivity's contacts on each call and hands row actions back to the
 * activity. Before calling showDeleteDialog or openContactForm, a row stores its contact in
 * activity.selectedContact, and those methods then act on it. Edit mode is kept here rather than
 * in the activity: toggleEditMode flips it and redraws, so every row's delete button and tap
 * action follow it.
 */
package com.melralia.goodlock.appLock;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melralia.goodlock.R;
import com.melralia.goodlock.data.ContactOldData;
import com.melralia.goodlock.type.ContactOperation;

/**
 * Rows of EmergencyContactActivity's contacts. A tap calls the contact; in edit mode it opens the
 * contact's form, and the row's delete button asks to delete it.
 */
class ContactListAdapter extends BaseAdapter {

    private final EmergencyContactActivity activity;
    /**
     * Starts off; only toggleEditMode changes it.
     */
    private boolean editMode = false;

    ContactListAdapter(EmergencyContactActivity activity) {
        this.activity = activity;
    }

    void toggleEditMode() {
        editMode = !editMode;
        notifyDataSetChanged();
    }

    boolean isEditMode() {
        return editMode;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list can be shown before the contacts are set.
        return activity.contacts == null ? 0 : activity.contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return activity.contacts.get(position).getContactId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_emergency_contact, parent, false);
        }
        final ContactOldData contact = activity.contacts.get(position);

        ((TextView) convertView.findViewById(R.id.name_txt)).setText(contact.getName());
        ((TextView) convertView.findViewById(R.id.number_txt)).setText(contact.getPhoneNumber());

        View deleteButton = convertView.findViewById(R.id.delete_btn);
        deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Set on every bind because convertView may come from a row that showed another contact;
        // each closure captures the contact at this position.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.selectedContact = contact;
                activity.showDeleteDialog();
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // editMode is read when the row is tapped, not when it is bound, so the current
                // mode decides what the tap does.
                if (editMode) {
                    activity.selectedContact = contact;
                    activity.openContactForm(ContactOperation.EmergencyContactEdit);
                } else {
                    // ACTION_CALL places the call directly instead of opening the dialer, so the
                    // app needs the CALL_PHONE permission granted.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contact.getPhoneNumber()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            }
        });
        return convertView;
    }
}
