package com.melralia.goodlock.appLock;

/**
 * Steps of LockSettingStepActivity, in order.
 */
public enum LockSettingStep {
    Step1_InputPw, Step2_ConfirmPw, Step3_Question, Step4_SendEmail
}
