/*
 * Gson response for version data. The "data" object gives the latest version name and the
 * last-change values for wallpapers and widgets. It maps the server key "backgroundLastCDate" to
 * the wallpaper field. The date values stay unparsed strings.
 */
package com.melralia.goodlock.net.data;

import com.google.gson.annotations.SerializedName;

public class VersionInfoEtcRequest extends GoodLockBaseRequest
{
    @SerializedName("data")
    private ResultData resultData;

    public ResultData getResultData()
    {
        return resultData;
    }

    public class ResultData
    {
        @SerializedName("lastVersion")
        private Version lastVersion;
        @SerializedName("backgroundLastCDate")
        private String wallpaperLastDate;
        @SerializedName("widgetLastCDate")
        private String widgetLastDate;

        public Version getLastVersion()
        {
            return lastVersion;
        }

        public String getWallpaperLastDate()
        {
            return wallpaperLastDate;
        }

        public String getWidgetLastDate()
        {
            return widgetLastDate;
        }
    }

    /**
     * Only versionName is mapped, so any other fields of "lastVersion" are ignored on parsing.
     */
    public static class Version
    {
        @SerializedName("versionName")
        private String versionName;

        public String getVersionName()
        {
            return versionName;
        }
    }

}
