// Stand-in for the Kakao SDK v2 user Gender.
package com.kakao.sdk.user.model;

public enum Gender {
    MALE, FEMALE
}
