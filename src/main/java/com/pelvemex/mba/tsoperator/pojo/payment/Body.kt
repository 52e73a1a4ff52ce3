/*
 * Wallet body holding the two balances and the transaction list. Gson matches "promotonal_balance"
 * only by that exact spelling, so the key must stay as written.
 */
package com.pelvemex.mba.tsoperator.pojo.payment

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Body {
    @SerializedName("balance")
    @Expose
    var balance: Double? = null

    @SerializedName("promotonal_balance")
    @Expose
    var promotonalBalance: Double? = null

    @SerializedName("transaction_list")
    @Expose
    var transactionList: ArrayList<TransactionData>? = null
}
