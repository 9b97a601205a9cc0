/*
 * Signs in with Kakao and reports the user's id, nickname, email, thumbnail, gender and age-range
 * code to the listener. requestProfile starts a KakaoTalk login. The callback field receives the
 * token, and on success calls requestMe, which fetches the user and builds the profile. A failed
 * login or a failed user request reports null. Results come through these SDK callbacks, not
 * onActivityResult, which here only logs.
 */
package com.melralia.goodlock.util.sns;

import android.content.Context;
import android.content.Intent;

import com.kakao.sdk.auth.LoginClient;
import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.user.UserApiClient;
import com.kakao.sdk.user.model.AgeRange;
import com.kakao.sdk.user.model.Gender;
import com.kakao.sdk.user.model.User;
import com.melralia.goodlock.data.SnsProfile;
import com.melralia.goodlock.listener.OnProfileListener;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class KakaoSnsV2 extends Sns {
    private String logTag = KakaoSnsV2.class.getSimpleName();

    public KakaoSnsV2(Context context, OnProfileListener listener) {
        super(context, listener);

        init();
    }

    private void init(){
    }

    @Override
    public SnsType getSnsType() {
        return SnsType.KAKAO;
    }

    @Override
    public void removeCallback() {
        super.removeCallback();
    }

    public void requestMe() {
        // The SDK calls back with either a user or an error.
        UserApiClient.getInstance().me(new Function2<User, Throwable, Unit>() {
            @Override
            public Unit invoke(User user, Throwable error) {
                if (user != null) {

                    long id = user.getId();
                    // Extra account details are logged only in debug mode.
                    if( AppDataMgr.getInstance().isDebug() ){
                        Logger.d(logTag, "id: " + user.getId());
                        if( user.getKakaoAccount() != null && user.getKakaoAccount().getProfile() != null ){
                            Logger.d(logTag, "nickname: " + user.getKakaoAccount().getProfile().getNickname());
                            Logger.d(logTag, "profile image: " + user.getKakaoAccount().getProfile().getProfileImageUrl());
                            Logger.d(logTag, "profile thumb image: " + user.getKakaoAccount().getProfile().getThumbnailImageUrl());
                        }
                        if( user.getKakaoAccount() != null ){
                            Logger.d(logTag, "email: " + user.getKakaoAccount().getEmail());
                            Logger.d(logTag, "ageRange: " + user.getKakaoAccount().getAgeRange());
                            Logger.d(logTag, "birthday: " + user.getKakaoAccount().getBirthday());
                            Logger.d(logTag, "gender: " + user.getKakaoAccount().getGender());
                        }
                    }

                    String nickname = "";
                    String profileImageUrl = "";
                    // Nickname and thumbnail stay empty strings when the account or its profile is
                    // missing.
                    if( user.getKakaoAccount() != null && user.getKakaoAccount().getProfile() != null ){
                        nickname = user.getKakaoAccount().getProfile().getNickname();
                        profileImageUrl = user.getKakaoAccount().getProfile().getThumbnailImageUrl();
                    }

                    String email = "";
                    // Starts as null but becomes "" when the account exists and has no age range,
                    // because toAgeRangeCode returns "" for null.
                    String ageRange = null;
                    String birthday = "";
                    String gender = "";
                    if( user.getKakaoAccount() != null ){
                        email = user.getKakaoAccount().getEmail();
                        ageRange = toAgeRangeCode( user.getKakaoAccount().getAgeRange() );
                        birthday = user.getKakaoAccount().getBirthday();
                        gender = getGender( user.getKakaoAccount().getGender() );
                    }

                    SnsProfile snsProfile = new SnsProfile();
                    snsProfile.setJoinType( SnsType.KAKAO.type );
                    // The numeric Kakao id is stored as text.
                    snsProfile.setId( String.valueOf(id) );
                    snsProfile.setName(nickname);
                    snsProfile.setEmail(email);
                    snsProfile.setProfilePath(profileImageUrl);
                    snsProfile.setGender(gender);
                    snsProfile.setAgeRange(ageRange);

                    resultData(snsProfile);
                } else {
                    // Reports null directly to the listener, with the same effect as
                    // resultData(null).
                    if( mListener != null ) mListener.onResult(null);
                }

                return null;
            }
        });
    }

    /**
     * A token means login succeeded and the user is fetched next. Otherwise null is reported.
     */
    private Function2<OAuthToken, Throwable, Unit> callback = new Function2<OAuthToken, Throwable, Unit>() {
        @Override
        public Unit invoke(OAuthToken oAuthToken, Throwable error) {
            if (oAuthToken != null) {
                requestMe();
            } else {
                if( mListener != null ) mListener.onResult(null);
            }
            return null;
        }
    };

    public String getGender (Gender gender) {
        // Any value other than MALE, null included, maps to "F".
        return (gender == Gender.MALE) ? "M" : "F";
    }

    /**
     * Maps each Kakao range to the decade of its lower bound, for example AGE_20_29 to "20".
     * AGE_15_19 gives "10", the 80s and 90-plus ranges share "80+", and any other range gives "".
     */
    private String toAgeRangeCode(AgeRange ageRange){
        String code = "";
        if( ageRange == null ) return code;

        if( ageRange == AgeRange.AGE_15_19){
            code = "10";
        }else if( ageRange == AgeRange.AGE_20_29){
            code = "20";
        }else if( ageRange == AgeRange.AGE_30_39){
            code = "30";
        }else if( ageRange == AgeRange.AGE_40_49){
            code = "40";
        }else if( ageRange == AgeRange.AGE_50_59){
            code = "50";
        }else if( ageRange == AgeRange.AGE_60_69){
            code = "60";
        }else if( ageRange == AgeRange.AGE_70_79){
            code = "70";
        }else if( ageRange == AgeRange.AGE_80_89 || ageRange == AgeRange.AGE_90_ABOVE){
            code = "80+";
        }

        return code;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(logTag, "onActivityResult() requestCode: " + requestCode + ", resultCode: " + resultCode );
    }

    @Override
    public void requestProfile() {
        // Login is attempted through the KakaoTalk app only, and the outcome goes to the callback.
        LoginClient.getInstance().loginWithKakaoTalk(mContext, callback);
    }

    @Override
    public void signOut() {

    }

}
