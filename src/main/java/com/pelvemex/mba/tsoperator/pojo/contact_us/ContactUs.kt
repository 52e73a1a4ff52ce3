/*
 * Decoded as one entry of the branch_details list of a ContactUsCity; each field stays null when
 * its key is missing.
 */
package com.pelvemex.mba.tsoperator.pojo.contact_us

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A branch or helpline to contact.
 */
class ContactUs {
    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("address")
    @Expose
    var address: String? = null

    @SerializedName("contact_details")
    @Expose
    var contactDetails: String? = null
}
