/*
 * Static helpers for the all-lock feature: two checks read the stored voice language and the phone
 * call state, one looks a package up in the white app list held by AppDataMgr, and two send action
 * intents to AllLockService to show or hide its lock view.
 */
package com.melralia.goodlock.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melralia.goodlock.GoodLockActivity;
import com.melralia.goodlock.GoodLockApplication;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.AppInfo;
import com.melralia.goodlock.service.AllLockService;

import java.util.ArrayList;

public class AllLockUtil {

	public static boolean isChangeVoiceLangCode() {
		Context context = GoodLockApplication.getContext();
		AppDataMgr appDataMgr = AppDataMgr.getInstance();

		String voiceLangCode = appDataMgr.getLockValueVoiceLangCode();
		if (TextUtils.isEmpty(voiceLangCode) == false) {

			// Builds "language-country" to match the stored code's format; e.g. "en" and "US" give
			// "en-US", so a stored "ko-KR" returns true, while an empty stored code returns false.
			String systemLanguage = Utils.getSystemLanguage(context) + "-"
					+ Utils.getCountry(context);
			if (systemLanguage.equals(voiceLangCode) == false) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 전화앱이면 통화 상태 확인
	 */
	public static boolean isContactAppAndCallingStatus(String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}

		 if (GoodLockActivity.isPhoneIdle() == false) {
			// With no dot, lastIndexOf gives -1 and the whole name is compared;
			// "com.android.incallui" yields "incallui".
			int i = packageName.lastIndexOf(".");
			String lastPackage = packageName.substring(i + 1);
			if (lastPackage.equals("incallui")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Hide all lock contents view
	 */
	public static void hideAllLockView(Context context) {
		Intent localIntent = new Intent(context, AllLockService.class);
		localIntent.setAction("action_hide_all_lock_view");
		context.startService(localIntent);
	}

	/**
	 * 화이트 리스트 확인
	 */
	public static boolean isWhiteList(String packageName) {
		ArrayList<AppInfo> whiteList = AppDataMgr.getInstance()
				.getWhiteAppList();

		if (Utils.isEmpty(whiteList)) {
			return false;
		}

		// indexOf matches with AppInfo.equals, so whether a probe holding only the package name is
		// found depends on that equals.
		AppInfo appInfo = new AppInfo(Constants.ItemType.WhiteList);
		appInfo.setAppPackge(packageName);
		int index = whiteList.indexOf(appInfo);
		return (index != -1);
	}

	/**
	 * Show all lock contents view
	 */
	public static void showAllLockView(Context context) {
		Intent localIntent = new Intent(context, AllLockService.class);
		localIntent.setAction("action_show_all_lock_view");
		context.startService(localIntent);
	}
}
