/*
 * Gson fills the invoice reply. pdfUrl can go to DownloadPdf.downloadReportPdf, which downloads
 * nothing when the url is null or empty.
 */
package com.pelvemex.mba.tsoperator.pojo.tax_invoice

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TaxInvoiceResponse {
    /**
     * 200 when the invoice is ready.
     */
    @SerializedName("status")
    @Expose
    var status: Int? = null

    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("pdf_url")
    @Expose
    var pdfUrl: String? = null
}
