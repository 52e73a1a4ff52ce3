// Stand-in for the PhonePe intent SDK's B2BPGRequestBuilder and B2BPGRequest (com.phonepe.intent.sdk.api),
// part of a billing service that can't be had here: the payment request handed to PhonePe, whose
// stand-in answers unpaid.
package com.phonepe.intent.sdk.api

class B2BPGRequest(val data: String?, val checksum: String?, val url: String?)

class B2BPGRequestBuilder {

    private var data: String? = null
    private var checksum: String? = null
    private var url: String? = null

    fun setData(data: String) = apply { this.data = data }

    fun setChecksum(checksum: String) = apply { this.checksum = checksum }

    fun setUrl(url: String) = apply { this.url = url }

    fun build() = B2BPGRequest(data, checksum, url)
}
