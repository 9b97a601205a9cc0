/*
 * Plain holder for one captured notification: id, source package name, title, text, icon bytes and
 * time. Id and time start at -1, and the other fields at null until set.
 */
package com.melralia.goodlock.data;

public class NotificationData {
    private long id = -1;
    private String packageName = null;
    private CharSequence title = null;
    private CharSequence text = null;
    private byte[] notiIcon = null;
    private long time = -1;

    public long getId() {
        return id;
    }

    public byte[] getNotiIcon() {
        return notiIcon;
    }

    public String getPackageName() {
        return packageName;
    }

    public CharSequence getText() {
        // Returns an empty string instead of null so callers can show or measure the text without
        // a null check; getTitle does the same.
        return this.text == null ? "" : this.text;
    }

    public long getTime() {
        return time;
    }

    public CharSequence getTitle() {
        return this.title == null ? "" : this.title;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNotiIcon(byte[] notiIcon) {
        this.notiIcon = notiIcon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }
}
