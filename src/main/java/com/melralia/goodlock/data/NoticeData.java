/*
 * Holds one notice's type, message, notice time and confirm time. equals switches between matching
 * by type and the inherited rule. The public isCheckType flag on the object whose equals is called
 * picks the rule.
 */
package com.melralia.goodlock.data;

public class NoticeData extends BaseData{
    public boolean isCheckType = false;

    private String type;
    private String msg;
    private long confirmTime;
    private long noticeTime;

    public boolean equals(Object object) {
        // The match is by type only when this object's isCheckType is set and the other is a
        // notice with an equal type string; any other case is decided by the inherited equals.
        if(this.isCheckType
                && object instanceof NoticeData
                && this.type.equals(((NoticeData)object).type)) {
            return true;
        }
        return super.equals(object);
    }

    public long getConfirmTime() {
        return confirmTime;
    }

    public String getMsg() {
        return msg;
    }

    public long getNoticeTime() {
        return noticeTime;
    }

    public String getType() {
        return type;
    }

    public void setConfirmTime(long confirmTime) {
        this.confirmTime = confirmTime;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setNoticeTime(long noticeTime) {
        this.noticeTime = noticeTime;
    }

    public void setType(String type) {
        this.type = type;
    }
}
