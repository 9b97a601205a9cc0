// Stand-in for the Kakao SDK v1 UserAccount: the local account's e-mail; it gives no age range,
// birthday or gender.
package com.kakao.usermgmt.response.model;

public class UserAccount {

    private final String mEmail;

    public UserAccount(String email) {
        mEmail = email;
    }

    public String getEmail() {
        return mEmail;
    }

    public AgeRange getAgeRange() {
        return null;
    }

    public String getBirthday() {
        return null;
    }

    public Gender getGender() {
        return null;
    }
}
