/*
 * Coach layout from the service details: the grid size in columns and rows, the driver position
 * and the seat list. Each SeatDetail carries its own row_id and col_id, and all four members are
 * null when their key is absent.
 */
package com.pelvemex.mba.tsoperator.pojo.service_details

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CoachDetails {
    @SerializedName("no_of_cols")
    @Expose
    var noOfCols: Int? = null

    @SerializedName("no_of_rows")
    @Expose
    var noOfRows: Int? = null

    @SerializedName("driver_position")
    @Expose
    var driverPosition: DriverPosition? = null

    @SerializedName("seat_details")
    @Expose
    var seatDetails: List<SeatDetail>? = null
}
