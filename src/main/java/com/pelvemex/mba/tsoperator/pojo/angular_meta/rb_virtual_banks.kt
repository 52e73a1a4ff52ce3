/*
 * One entry of the rb_virtual_banks list in Result, holding two string ids (id and s_Id), a name
 * and an image URL, all nullable text.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class rb_virtual_banks {
    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("s_id")
    @Expose
    var s_Id: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("image_url")
    @Expose
    var imageUrl: String? = null
}
