/*
 * A promotion coupon code and ID-proof text, sent under promotion_coupon_detail; the property
 * coupon_code keeps the spelling of its JSON key.
 */
package com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PromotionCouponDetail {
    @SerializedName("coupon_code")
    @Expose
    var coupon_code: String? = null

    @SerializedName("id_proof_details")
    @Expose
    var idProofDetails: String? = null
}
