/*
 * One entry of offer_pages in Result, made of an image URL and an action URL, both nullable text.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OfferPage {
    @SerializedName("big_image_url")
    @Expose
    var bigImageUrl: String? = null

    @SerializedName("action_url")
    @Expose
    var actionURL: String? = null
}
