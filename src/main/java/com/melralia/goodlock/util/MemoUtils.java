/*
 * Static helpers for memos: choosing the next colour type, order index and memo index for a new
 * memo, mapping a colour type to a title colour, and deleting a memo together with its viewer
 * entry. The order index comes from the last row in the memo table. The memo index is a counter
 * kept in AppDataMgr that getNewMemoIndex reads and setMemoIndex writes back.
 */
package com.melralia.goodlock.util;

import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.melralia.goodlock.R;
import com.melralia.goodlock.data.MemoData;
import com.melralia.goodlock.data.ViewerData;
import com.melralia.goodlock.db.DBMgr;

public class MemoUtils {

    public static String getAutoTitle(Context context) {
        return context.getString(R.string.memo_input_auto_title_txt);
    }

    /**
     * Steps through colour types one to eight: 3 gives 4, 8 gives 1, and 0 also gives 1.
     */
    public static int getNewColorType(int colorType) {
        return (colorType % 8) + 1;
    }

    /**
     * One more than the order index of the last stored memo, or 0 when the table has none.
     */
    public static int getNewOrderIndex() {
        MemoData data = DBMgr.getInstance().getDBConnector().getMemoDBConnector().getLastItem();
        int orderIndex = 0;
        if(data != null) {
            orderIndex = data.getOrderIndex() + 1;
        }
        return orderIndex;
    }

    /**
     * -1 in AppDataMgr means that no memo index has been used yet, so the first memo gets 0. The
     * new value is only returned, not stored; the caller must pass it to setMemoIndex.
     */
    public static int getNewMemoIndex() {
        int memoIndex = AppDataMgr.getInstance().getMemoIndex();
        if(memoIndex == -1) {
            memoIndex = 0;
        } else {
            memoIndex++;
        }
        return memoIndex;
    }

    public static void setMemoIndex(int memoIndex) {
        AppDataMgr.getInstance().setMemoIndex(memoIndex);
    }

    @ColorInt
    public static int getTitleColor(Context context, int colorType) {

        // Colour types are taken mod 8 and index 0 gives memo_color_1, so type 1 maps to
        // memo_color_2 and type 8 maps to memo_color_1. Any index not matched above, including a
        // negative one, falls to memo_color_8.
        int index = colorType % 8;
        if(index == 0) {
            return ContextCompat.getColor(context, R.color.memo_color_1);
        } else if(index == 1) {
            return ContextCompat.getColor(context, R.color.memo_color_2);
        } else if(index == 2) {
            return ContextCompat.getColor(context, R.color.memo_color_3);
        } else if(index == 3) {
            return ContextCompat.getColor(context, R.color.memo_color_4);
        } else if(index == 4) {
            return ContextCompat.getColor(context, R.color.memo_color_5);
        } else if(index == 5) {
            return ContextCompat.getColor(context, R.color.memo_color_6);
        } else if(index == 6) {
            return ContextCompat.getColor(context, R.color.memo_color_7);
        } else {
            return ContextCompat.getColor(context, R.color.memo_color_8);
        }
    }

    public static void deleteMemoData(MemoData memoData) {

        if(memoData == null) {
            return;
        }
        // The viewer entry is deleted only when the memo row was actually deleted and the memo is
        // marked as a viewer item, using its viewer id and the content type "memo".
        boolean deleteSucess = DBMgr.getInstance().getDBConnector().getMemoDBConnector().deleteItem(memoData);

        if(deleteSucess) {
            if(memoData.isViewer()) {
                ViewerData viewerData = new ViewerData();
                viewerData.setId(memoData.getViewerId());
                viewerData.setContentType("memo");
                viewerData.setContentId(memoData.getId());
                DBMgr.getInstance().getDBConnector().getViewerDBConnector().deleteItem(viewerData);
            }
        }
    }

}
