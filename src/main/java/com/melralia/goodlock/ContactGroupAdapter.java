package com.melralia.goodlock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melralia.goodlock.data.ContactGroupData;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.FourImageView;

/**
 * Rows of ContactGroupManageActivity's group list: the member summary images, name and member
 * count. A row opens the group; its delete button asks before deleting it. In edit mode a first
 * tap picks a row and a second tap moves it to the tapped place.
 */
class ContactGroupAdapter extends BaseAdapter {
    private final ContactGroupManageActivity mActivity;
    private final LayoutInflater mInflater;
    private int mSelectedPosition = -1;

    ContactGroupAdapter(ContactGroupManageActivity activity, Context context) {
        mActivity = activity;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Picks the row when none is picked; otherwise moves the picked group to this position.
     */
    void selectItem(int position) {
        if (mSelectedPosition == -1) {
            mSelectedPosition = position;
        } else {
            if (mSelectedPosition != position) {
                mActivity.groups.add(position, mActivity.groups.remove(mSelectedPosition));
                mActivity.changed = true;
            }
            mSelectedPosition = -1;
        }
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        if (!mActivity.editMode) {
            mSelectedPosition = -1;
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mActivity.groups == null ? 0 : mActivity.groups.size();
    }

    @Override
    public Object getItem(int position) {
        return mActivity.groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mActivity.groups.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_org_contact_v2, parent, false);
            convertView.findViewById(R.id.profile_circle_view).setVisibility(View.GONE);
            convertView.findViewById(R.id.group_empty_img).setVisibility(View.GONE);
            convertView.findViewById(R.id.check_box).setVisibility(View.GONE);
            convertView.findViewById(R.id.change_order_btn).setVisibility(View.GONE);
        }
        final ContactGroupData group = mActivity.groups.get(position);

        ((FourImageView) convertView.findViewById(R.id.four_img_view)).updateTitleImgsV2(group.getContactIdsWithPhoto(), group.getContactDataList());
        ((TextView) convertView.findViewById(R.id.title_txt)).setText(group.getName());
        // The member count is zero-padded to two digits, as on the contacts page.
        ((TextView) convertView.findViewById(R.id.description_txt)).setText(mActivity.getString(R.string.count_person,
                String.format("%02d", group.getContactDataList().size())));

        View deleteBtn = convertView.findViewById(R.id.delete_btn);
        if (mActivity.editMode) {
            // Taps go to the list's item click, which calls selectItem.
            deleteBtn.setVisibility(View.GONE);
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
            convertView.setBackgroundColor(Utils.getColor(mActivity, position == mSelectedPosition
                    ? R.color.group_selected_row_bg : R.color.transparent));
        } else {
            deleteBtn.setVisibility(View.VISIBLE);
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.selectedGroup = group;
                    mActivity.showDeleteDialog();
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.openGroupDetail(group);
                }
            });
            convertView.setBackgroundColor(Utils.getColor(mActivity, R.color.transparent));
        }
        return convertView;
    }
}
