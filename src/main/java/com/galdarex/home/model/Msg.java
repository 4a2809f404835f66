/*
 * Bean with a single string flag for whether ad removal is enabled.
 */
package com.galdarex.home.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Msg{

    /**
     * SerializedName maps the JSON key remove_ads_enable to this field, and Expose keeps it when
     * Gson is set to include only exposed fields.
     */
    @SerializedName("remove_ads_enable")
    @Expose
    private String removeAdsEnable;

    public String getRemoveAdsEnable() {
        return removeAdsEnable;
    }

    public void setRemoveAdsEnable(String removeAdsEnable) {
        this.removeAdsEnable = removeAdsEnable;
    }
}
