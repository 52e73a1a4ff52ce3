/*
 * One ID card option from id_card_types in Result, pairing a numeric card_id with its card_type
 * text.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class IdCardType {
    @SerializedName("card_id")
    @Expose
    var cardId: Int? = null

    @SerializedName("card_type")
    @Expose
    var cardType: String? = null
}
