/*
 * Holds one contact entry (ids, group id, name, number, colour string and a signature value) that
 * travels as a Parcelable on top of BaseData. BaseData's fields are written and read first, then
 * this class's own fields. The number, checked, alreadyAdded and type fields are never parcelled,
 * so a copy rebuilt from a Parcel has a null number, both flags false and type ConatctDB. Equality
 * and ordering use different fields: equals looks at ids, while compareTo looks at the checked
 * flag and then the name.
 */
package com.melralia.goodlock.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.melralia.goodlock.util.AppDataMgr;

import java.text.Collator;

public class ContactData extends BaseData {

    /**
     * Picks the rule equals uses; new instances start as ConatctDB unless setType changes it.
     */
    public enum Type {
        AppDB,
        ConatctDB
    }

    private Type         type                = Type.ConatctDB;
    private String       randomColor;

    private long         contactId;
    private long         contactGroupId;
    /**
     * Starts at -1 and keeps that value until setSignatureValue or a parcel read replaces it.
     */
    private long         signatureValue      = -1;

    private String       name;
    private String       number;

    private boolean      checked             = false;
    private boolean      alreadyAdded        = false;

    public ContactData() {
    }

    public ContactData(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<ContactData> CREATOR = new Parcelable.Creator<ContactData>() {
        @Override
        public ContactData createFromParcel(Parcel in) {
            return new ContactData(in);
        }

        @Override
        public ContactData[] newArray(int size) {
            return new ContactData[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (o instanceof ContactData) {
            // The branch follows this object's type only, so an AppDB entry needs both id and
            // contactId to match, while a ConatctDB entry matches on contactId alone, whatever the
            // other object's type.
            if (type == Type.AppDB) {
                if (id == ((ContactData) o).id && contactId == ((ContactData) o).contactId) {
                    return true;
                }
            } else {
                if (contactId == ((ContactData) o).contactId) {
                    return true;
                }
            }
        }
        return false;
    }

    public long getContactGroupId() {
        return contactGroupId;
    }

    public long getContactId() {
        return contactId;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getRandomColor() {
        return randomColor;
    }

    public long getSignatureValue() {
        return signatureValue;
    }

    public Type getType() {
        return type;
    }

    public boolean isAleadyAdded() {
        return alreadyAdded;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Must read in exactly the order writeToParcel writes: base fields, contactId, name,
     * contactGroupId, randomColor, signatureValue. Reordering either side shifts every later
     * value.
     */
    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);

        this.contactId = in.readLong();
        this.name = in.readString();
        this.contactGroupId = in.readLong();
        this.randomColor = in.readString();
        this.signatureValue = in.readLong();
    }

    public void setAleadyAdded(boolean alreadyAdded) {
        this.alreadyAdded = alreadyAdded;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setContactGroupId(long contactGroupId) {
        this.contactGroupId = contactGroupId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setRandomColor(String randomColor) {
        this.randomColor = randomColor;
    }

    public void setSignatureValue(long signatureValue) {
        this.signatureValue = signatureValue;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Only these five fields follow the base data, so number, checked, alreadyAdded and type do
     * not survive the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeLong(this.contactId);
        dest.writeString(this.name);
        dest.writeLong(this.contactGroupId);
        dest.writeString(randomColor);
        dest.writeLong(this.signatureValue);
    }

    /**
     * Checked entries sort before unchecked ones; for example, a checked "Zoe" against an
     * unchecked "Adam" gives -1. When both flags match, the names are compared by a Collator for
     * the app locale. A non-ContactData argument, or any exception thrown along the way, leaves
     * the result at 0.
     */
    @Override
    public int compareTo(BaseData o) {
        int compareValue = 0;
        try {
            if (o instanceof ContactData) {
                if (checked && !((ContactData) o).isChecked()) {
                    compareValue = -1;
                } else if (!checked && ((ContactData) o).isChecked()) {
                    compareValue = 1;
                }
                else {
                    Collator collator = Collator.getInstance(AppDataMgr.getInstance().getLocale());
                    // PRIMARY strength compares base letters only, so "anna" and "Anna" give 0.
                    collator.setStrength(Collator.PRIMARY);
                    compareValue = collator.compare(name, ((ContactData) o).getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return compareValue;
    }
}
