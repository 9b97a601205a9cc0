// Stand-in for the Kakao SDK v1 ApprovalType.
package com.kakao.auth;

public enum ApprovalType {
    INDIVIDUAL
}
