/*
 * Groups the chat texts, a list of contact entries, a query count and an offline message as Gson
 * reads them. The nested objects come from ChatConfiguration and ContactConfiguration, and absent
 * keys stay null.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class WhatsappConfiguration {
    @SerializedName("chat_configuration")
    @Expose
    var chatConfiguration: ChatConfiguration? = null

    @SerializedName("contact_configuration")
    @Expose
    var contactConfiguration: List<ContactConfiguration>? = null

    @SerializedName("number_of_queries")
    @Expose
    var numberOfQueries: Int? = null

    @SerializedName("offline_message")
    @Expose
    var offlineMessage: String? = null
}
