/*
 * Holds three chat texts under chat_configuration in WhatsappConfiguration. The Kotlin names match
 * the JSON keys, and absent keys stay null.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ChatConfiguration {
    @SerializedName("chat_header")
    @Expose
    var chat_header: String? = null

    @SerializedName("chat_message")
    @Expose
    var chat_message: String? = null

    @SerializedName("chat_bubble")
    @Expose
    var chat_bubble: String? = null
}
