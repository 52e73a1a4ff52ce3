package com.pelvemex.mba.tsoperator.pojo.contact_us

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ContactUsCity {
    @SerializedName("city_name")
    @Expose
    var cityName: String? = null

    @SerializedName("branch_details")
    @Expose
    var branchDetails: List<ContactUs>? = null

    /**
     * Whether the city's branches are shown; toggled on the device.
     */
    var isExpand: Boolean? = false
}
