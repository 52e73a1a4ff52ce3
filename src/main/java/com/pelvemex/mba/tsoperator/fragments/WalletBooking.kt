package com.pelvemex.mba.tsoperator.fragments

import com.pelvemex.mba.tsoperator.pojo.payment.TransactionData

/**
 * Wallet tab with the booking transactions.
 */
class WalletBooking(transactionData: ArrayList<TransactionData> = arrayListOf()) : WalletAllTransactions(transactionData)
