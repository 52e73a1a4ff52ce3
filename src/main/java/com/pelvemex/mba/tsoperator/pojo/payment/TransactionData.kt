/*
 * One wallet transaction, as listed under transaction_list in the wallet body. It implements
 * Serializable, so it can go through Java serialization; that requires every field to stay
 * serializable, as String and Double are.
 */
package com.pelvemex.mba.tsoperator.pojo.payment

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TransactionData : Serializable {
    @SerializedName("transaction_number")
    @Expose
    var transactionNumber: String? = null

    /**
     * yyyy-MM-dd
     */
    @SerializedName("transaction_date")
    @Expose
    var transactionDate: String? = null

    /**
     * Kept as the text the server sends; nothing here parses it or fixes its format.
     */
    @SerializedName("expiry_date")
    @Expose
    var expiryDate: String? = null

    @SerializedName("transaction_type")
    @Expose
    var transactionType: String? = null

    @SerializedName("transaction_status")
    @Expose
    var transactionStatus: String? = null

    /**
     * "Booking", "Cancellation", "Recharge", "Refer and Earn", ...
     */
    @SerializedName("payment_transaction_type")
    @Expose
    var paymentTransactionType: String? = null

    /**
     * "PROMOTIONAL" or "NON_PROMOTIONAL"
     */
    @SerializedName("wallet_type")
    @Expose
    var walletType: String? = null

    /**
     * Amount and balance_amount are JSON numbers read as Double, so 150 becomes 150.0; a missing
     * key leaves null.
     */
    @SerializedName("amount")
    @Expose
    var amount: Double? = null

    @SerializedName("balance_amount")
    @Expose
    var balanceAmount: Double? = null

    @SerializedName("description")
    @Expose
    var description: String? = null
}
