/*
 * Base for social login providers: each subclass starts sign-in in requestProfile and hands the
 * resulting profile, or null on failure, to the shared listener through resultData.
 */
package com.melralia.goodlock.util.sns;

import android.content.Context;
import android.content.Intent;

import com.melralia.goodlock.data.SnsProfile;
import com.melralia.goodlock.listener.OnProfileListener;

public abstract class Sns {
    private String logTag = Sns.class.getSimpleName();

    /**
     * The short code of each type is stored as the join type in SnsProfile.
     */
    public enum SnsType{
        FACEBOOK("fa"),
        KAKAO("ka"),
        GOOGLE("go"),
        NAVER("na");

        public String type;
        SnsType(String type){
            this.type = type;
        }
    }

    protected Context mContext;
    protected OnProfileListener mListener;

    public Sns(Context context, OnProfileListener onProfileListener){
        mContext = context;
        mListener = onProfileListener;
    }

    public abstract SnsType getSnsType();

    /**
     * onActivityResult() of Activity 로 부터 연결되어 처리 되어야 하는 Sns 기반 클래스일 경우
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public abstract void requestProfile();

    public void removeCallback(){

    }

    public abstract void signOut();

    /**
     * With no listener the result is dropped.
     */
    protected void resultData(SnsProfile snsProfile){
        if(mListener != null) mListener.onResult( snsProfile );
    }
}
