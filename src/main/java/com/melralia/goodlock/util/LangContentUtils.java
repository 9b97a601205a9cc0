/*
 * Picks one language's text from a packed string of "code:text" entries separated by "###", using
 * the system language when no code is passed. The matching code wins; otherwise the "en" entry is
 * used, or "" if neither exists. Example: with "en:Hi###fr:Salut", "fr" gives "Salut" and "de"
 * gives "Hi".
 */
package com.melralia.goodlock.util;

import android.content.Context;
import android.text.TextUtils;

import com.melralia.goodlock.GoodLockApplication;

public class LangContentUtils {
    public static String getTextByLang(String txt) {
        Context context = GoodLockApplication.getContext();
        String countryCode = Utils.getSystemLanguage(context);
        return getTextByLang(countryCode, txt);
    }

    public static String getTextByLang(String countryCode, String txt) {
        String targetTxt = "";

        if (TextUtils.isEmpty(txt)) {
            return targetTxt;
        }

        String[] textArray = txt.split("###");

        if (textArray == null) {
            return targetTxt;
        }

        String enTxt = "";

        for (String langText : textArray) {
            String[] arr = langText.split(":");

            // An entry whose text contains a colon splits into more than two parts and is ignored.
            if (arr != null && arr.length == 2) {
                if (countryCode.equals(arr[0])) {
                    targetTxt = arr[1];
                    break;
                } else if (arr[0].equals("en")) {
                    enTxt = arr[1];
                }
            }
        }

        if (TextUtils.isEmpty(targetTxt)) {
            targetTxt = enTxt;
        }

        return targetTxt;
    }
}
