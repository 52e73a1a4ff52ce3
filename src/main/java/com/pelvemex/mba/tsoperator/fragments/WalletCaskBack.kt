package com.pelvemex.mba.tsoperator.fragments

import com.pelvemex.mba.tsoperator.pojo.payment.TransactionData

/**
 * Wallet tab with the cashback transactions.
 */
class WalletCaskBack(transactionData: ArrayList<TransactionData> = arrayListOf()) : WalletAllTransactions(transactionData)
