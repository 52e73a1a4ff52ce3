/*
 * Holds the update check read from is_check_for_update in Result. isCritical is null, not false,
 * when its key is absent.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CheckForUpdate {
    /**
     * The latest version name, for example "2.5".
     */
    @SerializedName("version")
    @Expose
    var version: String? = null

    @SerializedName("is_critical")
    @Expose
    var isCritical: Boolean? = null

    @SerializedName("app_store_url")
    @Expose
    var appStoreUrl: String? = null
}
