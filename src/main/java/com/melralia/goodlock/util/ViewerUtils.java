/*
 * Builds ViewerData entries for the fixed bus viewer and for memos. The create methods also assign
 * the next order index and a creation time for rows about to be stored. The Temp variants fill in
 * only display text, content type, id and color.
 */
package com.melralia.goodlock.util;

import com.melralia.goodlock.GoodLockApplication;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.MemoData;
import com.melralia.goodlock.data.ViewerData;
import com.melralia.goodlock.db.DBMgr;

import java.util.Calendar;

public class ViewerUtils {

    /**
     * Fixed content id and color type shared by both bus builders, so bus entries always carry
     * these values.
     */
    public static final long BUS_VIEWER_CONTENT_ID=1;
    public static final int BUS_VIEWER_COLOR_TYPE=1;


    public static ViewerData createBusViewerData(){
        ViewerData tempData=new ViewerData();
        tempData.setTitle(GoodLockApplication.getContext().getString(R.string.bus_viewer_title_txt));
        tempData.setSubtitle(GoodLockApplication.getContext().getString(R.string.bus_viewer_description_txt));
        tempData.setContentType("bus");
        tempData.setContentId(BUS_VIEWER_CONTENT_ID);
        tempData.setColorType(BUS_VIEWER_COLOR_TYPE);
        // Reads the database through getNewOrderIndex, so this call touches the database, unlike
        // the Temp builder.
        tempData.setOrderIndex(getNewOrderIndex());
        tempData.setCreateTime(Calendar.getInstance().getTimeInMillis());
        return tempData;
    }


    public static ViewerData createBusViewerTempData(){
        ViewerData tempData=new ViewerData();
        tempData.setTitle(GoodLockApplication.getContext().getString(R.string.bus_viewer_title_txt));
        tempData.setSubtitle(GoodLockApplication.getContext().getString(R.string.bus_viewer_description_txt));
        tempData.setContentType("bus");
        tempData.setContentId(BUS_VIEWER_CONTENT_ID);
        tempData.setColorType(BUS_VIEWER_COLOR_TYPE);
        return tempData;
    }



    public static ViewerData createViewerData(MemoData memoData){
        ViewerData tempData=new ViewerData();
        tempData.setTitle(memoData.getTitle());
        tempData.setSubtitle(memoData.getContent());
        tempData.setContentType("memo");
        // The memo's id becomes the content id, linking the entry back to its memo under content
        // type "memo".
        tempData.setContentId(memoData.getId());
        tempData.setColorType(memoData.getColorType());
        tempData.setOrderIndex(getNewOrderIndex());
        tempData.setCreateTime(Calendar.getInstance().getTimeInMillis());
        return tempData;
    }

    public static ViewerData createViewerTempData(MemoData memoData){
        ViewerData tempData=new ViewerData();
        tempData.setTitle(memoData.getTitle());
        tempData.setSubtitle(memoData.getContent());
        tempData.setContentType("memo");
        tempData.setContentId(memoData.getId());
        tempData.setColorType(memoData.getColorType());
        return tempData;
    }



    /**
     * Returns one past the order index of the item getLastItem returns (4 gives 5), or 0 when
     * there is none. Two calls made before either result is stored return the same value.
     */
    public static int getNewOrderIndex(){
        int orderIndex=0;
        ViewerData lastData=DBMgr.getInstance().getDBConnector().getViewerDBConnector().getLastItem();
        if(lastData != null){
            orderIndex=lastData.getOrderIndex()+1;
        }
        return orderIndex;
    }
}
