/*
 * Holds one tab's icon, title and selection data, bound by Gson to the serialized key on each
 * property.
 */
package com.pelvemex.mba.tsoperator.pojo.tabs

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Tabs {
    @SerializedName("icon")
    @Expose
    var icon: Int? = null

    @SerializedName("selected_point")
    @Expose
    var selectedPoint: String? = null

    @SerializedName("title")
    @Expose
    var title: String? = null

    /**
     * Defaults to true, and keeps that value when the JSON has no such key.
     */
    @SerializedName("selected_Tab")
    @Expose
    var selectedTab: Boolean? = true

    @SerializedName("selected_Tab_two")
    @Expose
    var selectedTabTwo: String? = "two"
}
