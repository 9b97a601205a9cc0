/*
 * Gson response model for a store widget listing. The "data" object holds a Y/N "more" flag, a
 * category list and the widgets. Each widget carries thumbnail, main and detail images,
 * per-language text, display, active, offer, free and buy flags, counts and per-store prices.
 * Getters hand back the parsed fields as they are, so a list or object missing from the JSON comes
 * back null. getPrice is the one lookup, and the URL and size helpers replace a missing image with
 * "" or 0.
 */
package com.melralia.goodlock.net.data;

import com.google.gson.annotations.SerializedName;
import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;

public class StoreWidgetListRequest extends GoodLockBaseRequest
{
    @SerializedName("data")
    private ResultData resultData;

    public ResultData getResultData()
    {
        return resultData;
    }

    /**
     * Payload under "data". Its categories reuse StoreWallpaperListRequest.Category, so widget and
     * wallpaper lists share one category shape.
     */
    public class ResultData
    {
        /**
         * Kept as the raw "Y"/"N"-style string from the server and never converted to a boolean.
         */
        @SerializedName("moreYn")
        private String moreYn;
        @SerializedName("categoryCdAllList")
        private ArrayList<StoreWallpaperListRequest.Category> categoryList;
        @SerializedName("widgetList")
        private ArrayList<StoreWidget> widgetList;

        public ArrayList<StoreWidget> getWidgetList()
        {
            return widgetList;
        }

        public ArrayList<StoreWallpaperListRequest.Category> getCategoryList()
        {
            return categoryList;
        }

        public String getMoreYn()
        {
            return moreYn;
        }

    }

    /**
     * One store widget as sent by the server. Only buyYn can be changed after parsing, so a
     * purchase can be recorded on the object without a new request.
     */
    public static class StoreWidget
    {
        @SerializedName("widgetSeq")
        private long widgetSeq;
        @SerializedName("widgetClassName")
        private String widgetClassName;
        @SerializedName("widgetVersion")
        private String widgetVersion;
        @SerializedName("widgetThumb")
        private ImageFile thumbImageFile;
        @SerializedName("widgetImage")
        private ImageFile imageFile;
        @SerializedName("widgetImageDtlList")
        private ArrayList<ImageFile> descriptionImageFileList;
        @SerializedName("widgetContLangDtlList")
        private ArrayList<StoreWidgetInfoByLang> widgetInfoByLang;
        @SerializedName("dispYn")
        private String displayYn;
        @SerializedName("activeYn")
        private String activeYn;
        @SerializedName("downloadCount")
        private long downloadCount;
        @SerializedName("buyCount")
        private long buyCount;
        @SerializedName("offerYn")
        private String offerYn;
        @SerializedName("freeYn")
        private String freeYn;
        @SerializedName("buyYn")
        private String buyYn;
        @SerializedName("priceList")
        private ArrayList<Price> priceList;

        public long getWidgetSeq()
        {
            return widgetSeq;
        }

        public ArrayList<Price> getPriceList()
        {
            return priceList;
        }

        /**
         * Linear scan that returns the first Price whose storeCd equals the argument, or null when
         * Utils.isEmpty reports no prices or nothing matches. Example: with prices for stores "A"
         * then "B", getPrice("B") skips the first and returns the second. Each entry's own storeCd
         * is the receiver of equals, so every Price in the list is expected to carry one.
         */
        public Price getPrice(String storeCd) {
            if(Utils.isEmpty(priceList) == false)
            {

                for(Price priceItem : priceList)
                {
                    if(priceItem.storeCd.equals(storeCd))
                    {
                        return priceItem;
                    }
                }
            }

            return null;
        }

        public String getActiveYn()
        {
            return activeYn;
        }

        public long getBuyCount()
        {
            return buyCount;
        }

        public String getBuyYn()
        {
            return buyYn;
        }

        public ArrayList<ImageFile> getDescriptionImageFileList()
        {
            return descriptionImageFileList;
        }

        public String getDisplayYn()
        {
            return displayYn;
        }

        public long getDownloadCount()
        {
            return downloadCount;
        }

        public String getFreeYn()
        {
            return freeYn;
        }

        public String getOfferYn()
        {
            return offerYn;
        }

        public ImageFile getThumbImageFile()
        {
            return thumbImageFile;
        }

        public ImageFile getImageFile()
        {
            return imageFile;
        }

        public String getWidgetClassName()
        {
            return widgetClassName;
        }

        /**
         * Returns the thumbnail's URL, or "" when there is no thumbnail or getFileUrl throws. The
         * exception is only printed, so callers never see a failure.
         */
        public String getWidgetThumbImgUrl()
        {
            String url = "";
            try {
                if (this.thumbImageFile != null) {
                    return this.thumbImageFile.getFileUrl();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return url;
        }

        /**
         * Same fallback rules as the thumbnail URL, applied to the main widget image.
         */
        public String getWidgetImgUrl()
        {
            String url = "";
            try {
                if (this.imageFile != null) {
                    return this.imageFile.getFileUrl();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return url;
        }

        public String getWidgetVersion()
        {
            return widgetVersion;
        }

        /**
         * Size is read from the main image, not the thumbnail. It is 0 when that image is absent
         * or reading it throws, so a 0 can mean either case.
         */
        public long getFileSize()
        {
            long fileSize = 0;
            try {
                if (this.imageFile != null) {
                    return this.imageFile.getFileSize();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return fileSize;
        }

        public ArrayList<StoreWidgetInfoByLang> getWidgetInfoByLang()
        {
            return widgetInfoByLang;
        }

        /**
         * Lets callers update the purchase flag locally, for example after a buy, without
         * reparsing.
         */
        public void setBuyYn(String buyYn)
        {
            this.buyYn = buyYn;
        }
    }

    /**
     * Name and description for one language code. The setters allow the text to be replaced after
     * parsing.
     */
    public static class StoreWidgetInfoByLang {
        @SerializedName("langCd")
        private String langCd;
        @SerializedName( "widgetName")
        private String widgetName;
        @SerializedName("widgetDesc")
        private String widgetDesc;

        public String getLangCd()
        {
            return langCd;
        }

        public String getWidgetDesc()
        {
            return widgetDesc;
        }

        public String getWidgetName()
        {
            return widgetName;
        }

        public void setWidgetName(String widgetName) {
            this.widgetName = widgetName;
        }

        public void setWidgetDesc(String widgetDesc)
        {
            this.widgetDesc = widgetDesc;
        }
    }

    /**
     * Pairs a store code with its in-app price. getPrice matches on this storeCd, not on the one
     * inside InAppPrice.
     */
    public static class Price {
        @SerializedName( "inappPrice")
        private InAppPrice inAppPrice;
        @SerializedName("storeCd")
        private String storeCd;

        public InAppPrice getInAppPrice()
        {
            return inAppPrice;
        }

        public String getStoreCd()
        {
            return storeCd;
        }
    }

    /**
     * Store-side price record. Its storeCd is parsed separately from Price.storeCd and nothing
     * here checks that the two agree.
     */
    public static class InAppPrice {
        @SerializedName( "storeUniqueId")
        private String storeUid;
        @SerializedName( "storeCd")
        private String storeCd;
        @SerializedName( "inappPriceSeq")
        private long inAppPriceSeq;
        @SerializedName( "price")
        private long price;

        public long getInAppPriceSeq()
        {
            return inAppPriceSeq;
        }

        public long getPrice()
        {
            return price;
        }

        public String getStoreCd()
        {
            return storeCd;
        }

        public String getStoreUid()
        {
            return storeUid;
        }
    }
}
