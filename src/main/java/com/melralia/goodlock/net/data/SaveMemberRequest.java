/*
 * Models the member-update call: the whole sign-up body of JoinMemberRequest plus memberSeq to
 * name the member being saved.
 */
package com.melralia.goodlock.net.data;

import com.google.gson.annotations.SerializedName;

public class SaveMemberRequest extends JoinMemberRequest {
	/**
	 * A primitive long, so it is sent as 0 when setMemberSeq is never called.
	 */
	@SerializedName("memberSeq")
	private long memberSeq;

	public void setMemberSeq(long memberSeq) {
		this.memberSeq = memberSeq;
	}
}
