package com.pelvemex.mba.tsoperator.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.TransactionDataAdapter
import com.pelvemex.mba.tsoperator.pojo.payment.TransactionData
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible

/**
 * Wallet tab that lists the transactions it is given, or a message when there are none.
 * WalletBooking, WalletCancellation and WalletCaskBack show their own filtered lists the same way.
 */
open class WalletAllTransactions(private var transactionData: ArrayList<TransactionData> = arrayListOf()) : Fragment() {

    init {
        // The list rides in the arguments, which the system hands back to the fragment it re-creates
        arguments = bundleOf("transactionData" to transactionData)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        transactionData = requireArguments().getSerializable("transactionData") as ArrayList<TransactionData>
        val view = inflater.inflate(R.layout.fragment_wallet_transactions, container, false)
        val rvTransactions = view.findViewById<RecyclerView>(R.id.rvTransactions)
        val tvNoTransactions = view.findViewById<TextView>(R.id.tvNoTransactions)
        if (transactionData.isNotEmpty()) {
            rvTransactions.visible()
            tvNoTransactions.gone()
            rvTransactions.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            rvTransactions.adapter = TransactionDataAdapter(requireContext(), transactionData)
        } else {
            rvTransactions.gone()
            tvNoTransactions.visible()
        }
        return view
    }
}
