/*
 * Shows up to four contact images in a themed container and fills them from contact data. The
 * constructor reads the colorTheme attribute, inflates a layout holding four
 * CircleOrRandomColorView slots, and sets the container background for the theme. Both update
 * methods reset all four slots and first place contacts named by ID, each matched against a copy
 * of the info list. When fewer than four IDs are given, they fill the remaining slots with the
 * unmatched list entries, and the list's element type is decided from its first element.
 */
package com.melralia.goodlock.view;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.melralia.goodlock.R;
import com.melralia.goodlock.data.ContactData;
import com.melralia.goodlock.data.OrgContactChildData;
import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;

public class FourImageView extends RelativeLayout {
    private Context context;
    private LayoutInflater inflater;
    private View circleLayout;
    /**
     * Slots indexed 0 to 3, filled in order by the update methods.
     */
    private CircleOrRandomColorView[] imageViews;

    enum ColorTheme {
        White,
        Black,
    }
    private ColorTheme colorTheme = ColorTheme.White;

    /**
     * Starts false and no method here changes it, so inflateLayout takes the rectangle layout.
     */
    private boolean useV2Layout = false;

    public FourImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE );

        TypedArray styleAttr = context.obtainStyledAttributes(attrs, R.styleable.FourImageView, 0, 0);

        int colorThemeIdx = styleAttr.getInt(R.styleable.FourImageView_colorTheme, 0); // 0: white, 1: black
        // Any value other than 0 selects Black.
        colorTheme = colorThemeIdx == 0 ? ColorTheme.White : ColorTheme.Black;

        inflateLayout();

        applyTheme();

        // Every attribute is read before this call, since a recycled TypedArray must not be used
        // again.
        styleAttr.recycle();
    }

    /**
     * Requires inflateLayout to have run; clears each slot before a new fill.
     */
    private void refreshImages() {
        for (int i = 0; i < 4; i++) {
            imageViews[i].initImg();
        }
    }

    private void inflateLayout() {
        if (useV2Layout) {
            this.inflater.inflate(R.layout.four_contact_img_view_layout_v2, this);
        } else {
            this.inflater.inflate(R.layout.four_rectangle_img_view_layout, this);
        }

        circleLayout = findViewById(R.id.four_circle_img_layout);

        imageViews = new CircleOrRandomColorView[4];
        imageViews[0] = findViewById(R.id.img1);
        imageViews[1] = findViewById(R.id.img2);
        imageViews[2] = findViewById(R.id.img3);
        imageViews[3] = findViewById(R.id.img4);
    }

    private void applyTheme() {
        if (colorTheme == ColorTheme.White) {
            circleLayout.setBackgroundResource(R.drawable.minihome_radius_white_bg);
        } else if (colorTheme == ColorTheme.Black) {
            circleLayout.setBackgroundResource(R.drawable.minihome_radius_white_bg_black_theme);
        }
    }

    /**
     * contactIds should hold at most four entries, since each one advances cnt, which indexes
     * imageViews directly. An ID with no match still uses up a slot, leaving it in its reset
     * state.
     */
    public void updateTitleImgsV2(long[] contactIds, ArrayList contactInfoList) {
        refreshImages();

        // With an empty list every slot stays reset, even when contactIds is non-empty.
        if (Utils.isEmpty(contactInfoList)) return;

        // A shallow copy, so removing matched entries below leaves the caller's list unchanged and
        // keeps those entries out of the fill phase.
        ArrayList contentList = (ArrayList) contactInfoList.clone();
        int listType = -1; // 1: OrgContactChildData, 2: ContactData

        Iterator iterator = contentList.iterator();
        if (iterator.hasNext()) {
            Object obj = iterator.next();

            if (obj instanceof OrgContactChildData) {
                listType = 1;
            } else if (obj instanceof ContactData) {
                listType = 2;
            }
        }

        int cnt = 0;
        if (contactIds != null) {
            for (long contactId : contactIds) {
                // The contact's URI under the Contacts content URI, passed to the slot as its
                // image source.
                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);

                if (listType == 1) {
                    long groupId;
                    try {
                        // The group ID comes from the first entry, so every ID is looked up in
                        // that one group; if the read fails, -1 is used.
                        OrgContactChildData data = (OrgContactChildData) contentList.get(0);
                        groupId = data.getGroupId();
                    } catch (Exception e) {
                        e.printStackTrace();
                        groupId = -1;
                    }
                    OrgContactChildData findData = new OrgContactChildData();
                    findData.setGroupId(groupId);
                    findData.setContactId(contactId);
                    // indexOf matches through the data class's equals against this probe, which
                    // carries only the group and contact IDs.
                    int findIdx = contentList.indexOf(findData);

                    if (findIdx != -1) {
                        OrgContactChildData matchData = (OrgContactChildData) contentList.get(findIdx);
                        imageViews[cnt].updateProfile(uri.toString(), matchData.getName(), matchData.getRandomColor());

                        contentList.remove(findData);
                    }
                } else if (listType == 2) {
                    ContactData findData = new ContactData();
                    findData.setContactId(contactId);
                    int findIdx = contentList.indexOf(findData);

                    if (findIdx != -1) {
                        ContactData matchData = (ContactData) contentList.get(findIdx);
                        imageViews[cnt].updateProfile(uri.toString(), matchData.getName(), matchData.getRandomColor());

                        contentList.remove(findData);
                    }
                }
                cnt++;
            }
        }

        // Say two IDs matched, leaving cnt at 2, and five entries are left over. fillLen becomes 4
        // - 2 = 2, so entries 0 and 1 go to slots 2 and 3 with an empty image URI.
        if (contactIds == null || contactIds.length < 4) {
            int fillLen = contentList.size();
            if (cnt + fillLen > 4) {
                fillLen = 4 - cnt;
            }

            for (int i = 0; i < fillLen; i++) {
                String name = "";
                String randomColor;

                try {
                    if (listType == 1) {
                        OrgContactChildData data = (OrgContactChildData) contentList.get(i);

                        name = data.getName();
                        randomColor = data.getRandomColor();
                    } else if (listType == 2) {
                        ContactData data = (ContactData) contentList.get(i);

                        name = data.getName();
                        randomColor = data.getRandomColor();
                    } else {
                        name = "";
                        randomColor = "";
                    }
                } catch (Exception e) {
                    // If reading the entry fails, the name keeps whatever was already set and a
                    // random color from Utils is used.
                    e.printStackTrace();

                    randomColor = Utils.getRandomColor();
                }

                imageViews[cnt].updateProfile("", name, randomColor);
                cnt++;
            }
        }
    }

    /**
     * Follows the same fill rules as updateTitleImgsV2, but each ID comes from an
     * OrgContactChildData whose signature value is also passed to its matched slot. Fill-phase
     * slots get no signature value. Any exception in the body is caught and printed, leaving the
     * slots filled only as far as the loop got.
     */
    public void updateTitleImgsV3(OrgContactChildData[] contactDatas, ArrayList contactInfoList) {
        try {
            refreshImages();

            if (Utils.isEmpty(contactInfoList)) return;

            ArrayList contentList = (ArrayList) contactInfoList.clone();
            int listType = -1; // 1: OrgContactChildData, 2: ContactData

            Iterator iterator = contentList.iterator();
            if (iterator.hasNext()) {
                Object obj = iterator.next();

                if (obj instanceof OrgContactChildData) {
                    listType = 1;
                } else if (obj instanceof ContactData) {
                    listType = 2;
                }
            }

            int cnt = 0;
            if (contactDatas != null) {
                for (OrgContactChildData contactChildData : contactDatas) {
                    long contactId = contactChildData.getContactId();
                    long contactSigValue = contactChildData.getSignatureValue();

                    Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);

                    if (listType == 1) {
                        long groupId;
                        try {
                            OrgContactChildData data = (OrgContactChildData) contentList.get(0);
                            groupId = data.getGroupId();
                        } catch (Exception e) {
                            e.printStackTrace();
                            groupId = -1;
                        }
                        OrgContactChildData findData = new OrgContactChildData();
                        findData.setGroupId(groupId);
                        findData.setContactId(contactId);
                        int findIdx = contentList.indexOf(findData);

                        if (findIdx != -1) {
                            OrgContactChildData matchData = (OrgContactChildData) contentList.get(findIdx);
                            imageViews[cnt].updateProfile(uri.toString(), matchData.getName(), matchData.getRandomColor(), contactSigValue);

                            contentList.remove(findData);
                        }
                    } else if (listType == 2) {
                        ContactData findData = new ContactData();
                        findData.setContactId(contactId);
                        int findIdx = contentList.indexOf(findData);

                        if (findIdx != -1) {
                            ContactData matchData = (ContactData) contentList.get(findIdx);
                            imageViews[cnt].updateProfile(uri.toString(), matchData.getName(), matchData.getRandomColor(), contactSigValue);

                            contentList.remove(findData);
                        }
                    }
                    cnt++;
                }
            }

            // Fill phase as in updateTitleImgsV2, capped so cnt does not pass 4 within it.
            if (contactDatas == null || contactDatas.length < 4) {
                int fillLen = contentList.size();
                if (cnt + fillLen > 4) {
                    fillLen = 4 - cnt;
                }

                for (int i = 0; i < fillLen; i++) {
                    String name = "";
                    String randomColor;
                    try {
                        if (listType == 1) {
                            OrgContactChildData data = (OrgContactChildData) contentList.get(i);
                            name = data.getName();
                            randomColor = data.getRandomColor();
                        } else if (listType == 2) {
                            ContactData data = (ContactData) contentList.get(i);
                            name = data.getName();
                            randomColor = data.getRandomColor();
                        } else {
                            name = "";
                            randomColor = "";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        randomColor = Utils.getRandomColor();
                    }

                    imageViews[cnt].updateProfile("", name, randomColor);
                    cnt++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
