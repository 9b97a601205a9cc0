/*
 * Shows messages through CustomToast, with overloads that turn a string resource id into text via
 * context.getString and then delegate to the string form. Each call builds a new CustomToast, so
 * nothing is shared between calls.
 */
package com.melralia.goodlock.util;

import android.content.Context;
import android.view.Gravity;

public class ToastMsgUtils {


    public static void showCustom(Context context,String msg){
        CustomToast toast=new CustomToast(context);
        toast.showToast(msg, 0);
    }

    public static void showCustom(Context context,int msgId){
        showCustom(context,context.getString(msgId));
    }


    public static void showCustomInCenter(Context context,int msgId,int xOffset){
        showCustomInCenter(context,context.getString(msgId),xOffset);
    }

    public static void showCustomInCenter(Context context,String msg,int xOffset){
        CustomToast toast=new CustomToast(context);
        // Centred toast: xOffset shifts it sideways, and the vertical argument is passed as -1.
        toast.showToast(msg, Gravity.CENTER, xOffset, -1);
    }


    public static void showCustomInCenter(Context context,int msgId){
        showCustomInCenter(context,context.getString(msgId));
    }

    public static void showCustomInCenter(Context context,String msg){
        showCustomInCenter(context, msg, 0);
    }


    public static void showCustomInTop(Context context,int msgId,int yOffset){
        showCustomInTop(context,context.getString(msgId),yOffset);
    }

    public static void showCustomInTop(Context context,String msg,int yOffset){
        CustomToast toast=new CustomToast(context);
        // Top-anchored toast with no horizontal shift; yOffset moves it down from the top edge.
        toast.showToast(msg, Gravity.TOP, 0, yOffset);
    }



    /**
     * Gives the same result as showCustom.
     */
    public static void showMsg(Context context,String msg){
        showCustom(context, msg);
    }

    public static void showMsg(Context context,int msgId){
        showCustom(context, context.getString(msgId));
    }
}
