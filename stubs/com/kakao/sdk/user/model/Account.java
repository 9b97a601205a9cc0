// Stand-in for the Kakao SDK v2 user Account: the local account's profile and e-mail; it gives no
// age range, birthday or gender.
package com.kakao.sdk.user.model;

public class Account {

    private final Profile mProfile;
    private final String mEmail;

    Account(Profile profile, String email) {
        mProfile = profile;
        mEmail = email;
    }

    public Profile getProfile() {
        return mProfile;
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
