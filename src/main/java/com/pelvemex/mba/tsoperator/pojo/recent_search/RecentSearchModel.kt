/*
 * Wraps the list under "recent_search". It stays null, not empty, when the key is missing.
 */
package com.pelvemex.mba.tsoperator.pojo.recent_search

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RecentSearchModel {
    @SerializedName("recent_search")
    @Expose
    var recentSearch: List<RecentSearch>? = null
}
