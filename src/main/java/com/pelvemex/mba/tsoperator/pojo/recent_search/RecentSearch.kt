/*
 * One stored route search: origin and destination ids and names plus a search time. All of them
 * are kept as text, so ids compare as strings, not numbers.
 */
package com.pelvemex.mba.tsoperator.pojo.recent_search

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RecentSearch {
    @SerializedName("origin_id")
    @Expose
    var originId: String? = null

    @SerializedName("origin_name")
    @Expose
    var originName: String? = null

    @SerializedName("dest_id")
    @Expose
    var destId: String? = null

    @SerializedName("dest_name")
    @Expose
    var destName: String? = null

    @SerializedName("search_time")
    @Expose
    var searchTime: String? = null
}
