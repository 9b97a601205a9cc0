// Stand-in for the Kakao SDK v1 user Gender.
package com.kakao.usermgmt.response.model;

public enum Gender {
    MALE, FEMALE
}
