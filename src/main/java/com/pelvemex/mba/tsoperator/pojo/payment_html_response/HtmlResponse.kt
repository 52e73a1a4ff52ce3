package com.pelvemex.mba.tsoperator.pojo.payment_html_response

import java.io.Serializable

/**
 * The payment page to show in the web view.
 */
class HtmlResponse : Serializable {
    var htmlBody: String? = null
}
