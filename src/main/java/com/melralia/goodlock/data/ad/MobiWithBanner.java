/*
 * Holds one ad banner's fields as public strings and derives its display height and size class
 * from adId by matching it against four string resources. genHeight and setBannerType test the
 * same four resources, so both are meant to run after construction, and adId must be non-null
 * because each test calls adId.equals.
 */
package com.melralia.goodlock.data.ad;

import android.content.Context;

import com.melralia.goodlock.R;
import com.melralia.goodlock.util.Utils;

public class MobiWithBanner {
    public enum BannerType {
        BT_320x50,
        BT_300x250
    }

    public String adId;
    public String pImg;
    public String pUrl;
    public String aLogoDefault;
    public String aLogoSub;
    public String pNm;
    public String aDesc1;
    public String pPrice;
    public String logoDefault;
    public String logoUrl;
    /**
     * Set only by setBannerType. It stays null on a new object, and an adId matching no resource
     * leaves it unchanged.
     */
    public BannerType bannerType;

    /**
     * Filled by genHeight with what Utils.getDipValue returns. It is 0 until genHeight runs.
     */
    public int height;

    public MobiWithBanner(String adId, String pImg, String pUrl, String aLogoDefault, String aLogoSub, String pNm, String aDesc1, String pPrice, String logoDefault, String logoUrl) {
        this.adId = adId;
        this.pImg = pImg;
        this.pUrl = pUrl;
        this.aLogoDefault = aLogoDefault;
        this.aLogoSub = aLogoSub;
        this.pNm = pNm;
        this.aDesc1 = aDesc1;
        this.pPrice = pPrice;
        this.logoDefault = logoDefault;
        this.logoUrl = logoUrl;
    }

    /**
     * The _h_250 pair gives 250. The _h_50 pair and any other adId give 50, so an unknown id still
     * gets a height.
     */
    public void genHeight(Context context) {
        if (adId.equals(context.getString(R.string.mobiwith_ad_banner_h_50))
                || adId.equals(context.getString(R.string.mobiwith_ad_banner_h_50_dev))) {
            height = Utils.getDipValue(context, 50);
        } else if (adId.equals(context.getString(R.string.mobiwith_ad_banner_h_250))
                || adId.equals(context.getString(R.string.mobiwith_ad_banner_h_250_dev))) {
            height = Utils.getDipValue(context, 250);
        } else {
            height = Utils.getDipValue(context, 50);
        }
    }

    /**
     * Unlike genHeight there is no fallback branch: an adId matching none of the four resources
     * keeps the previous bannerType.
     */
    public void setBannerType(Context context) {
        if (adId.equals(context.getString(R.string.mobiwith_ad_banner_h_50))
                || adId.equals(context.getString(R.string.mobiwith_ad_banner_h_50_dev))) {
            bannerType = BannerType.BT_320x50;
        } else if (adId.equals(context.getString(R.string.mobiwith_ad_banner_h_250))
                || adId.equals(context.getString(R.string.mobiwith_ad_banner_h_250_dev))) {
            bannerType = BannerType.BT_300x250;
        }
    }
}
