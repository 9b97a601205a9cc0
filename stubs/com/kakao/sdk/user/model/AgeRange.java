// Stand-in for the Kakao SDK v2 user AgeRange.
package com.kakao.sdk.user.model;

public enum AgeRange {
    AGE_15_19, AGE_20_29, AGE_30_39, AGE_40_49, AGE_50_59, AGE_60_69, AGE_70_79, AGE_80_89, AGE_90_ABOVE
}
