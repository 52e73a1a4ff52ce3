package com.pelvemex.mba.tsoperator.fragments

import com.pelvemex.mba.tsoperator.pojo.payment.TransactionData

/**
 * Wallet tab with the cancellation transactions.
 */
class WalletCancellation(transactionData: ArrayList<TransactionData> = arrayListOf()) : WalletAllTransactions(transactionData)
