package com.pelvemex.mba.tsoperator.pojo.boarding

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BoardingStageDetail {
    /**
     * Row 0 is a header; each other row is [stage name, stage id, time].
     */
    @SerializedName("boarding_list_data")
    @Expose
    var boardingListData: List<List<Any>> = ArrayList()

    @SerializedName("message")
    @Expose
    var message: String? = null
}
