/*
 * Holds the text Gson reads from the "about_us" key, and it stays null when the key is absent.
 */
package com.pelvemex.mba.tsoperator.pojo.about_us

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AboutUsModel {
    /**
     * HTML text.
     */
    @SerializedName("about_us")
    @Expose
    var aboutUs: String? = null
}
