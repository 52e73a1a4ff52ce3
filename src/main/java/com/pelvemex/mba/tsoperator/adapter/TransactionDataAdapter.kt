/*
 * Binds a list of wallet transactions to the rows of a RecyclerView. Each row is inflated once
 * into a ViewHolder, which looks up its views and records the layout's original amount colours and
 * icon; onBindViewHolder then fills the row from the item at that position. Binding runs in
 * ordered passes: the summary text, an amount signed and coloured by transaction type, a status
 * override for pending or failed entries, the detail fields with a tinted icon, and then the
 * formatted dates. All of it sits in one try block, so an exception stops binding where it occurs
 * and only the date fallback in the catch block runs.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pojo.payment.TransactionData
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.convertDate
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.common.inputFormatToEDMY

import java.text.DecimalFormat

/**
 * The context inflates the rows and resolves strings, colours and drawables. The list is read by
 * index on every bind, so it must not shrink unless the RecyclerView is told, or a stale position
 * would go out of range.
 */
class TransactionDataAdapter(
    private val context: Context,
    private var transactionDataList: List<TransactionData>
) : RecyclerView.Adapter<TransactionDataAdapter.ViewHolder>() {

    /**
     * Tag used by the debug log calls in onBindViewHolder.
     */
    private var TAG: String = TransactionDataAdapter::class.java.simpleName

    /**
     * attachToRoot is false because RecyclerView adds the row itself; the parent is passed only so
     * the inflated root gets its layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(context).inflate(R.layout.item_wallet_transactions_new, parent, false)
        return ViewHolder(v)
    }

    /**
     * An empty list gives a count of zero, so onBindViewHolder is never called and no rows show.
     */
    override fun getItemCount(): Int {
        return transactionDataList.size
    }

    /**
     * Every view is looked up once when the holder is created, so binding a recycled row does no
     * findViewById calls.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var transactionNumber: TextView = view.findViewById(R.id.transactionNumber)
        var transactionType: TextView = view.findViewById(R.id.transactionType)
        var paymentType: TextView = view.findViewById(R.id.paymentType)
        var transactionDate: TextView = view.findViewById(R.id.date)
        var amount: TextView = view.findViewById(R.id.amount)
        var balance: TextView = view.findViewById(R.id.balance)
        var description: TextView = view.findViewById(R.id.description)
        var icon: ImageView = view.findViewById(R.id.icon)
        var tvCharteredTitle: TextView = view.findViewById(R.id.tvCharteredTitle)
        var tvCharteredAmount: TextView = view.findViewById(R.id.tvCharteredAmount)
        var tvCharteredDate: TextView = view.findViewById(R.id.tvCharteredDate)
        var tvCharteredTxnId: TextView = view.findViewById(R.id.tvCharteredTxnId)
        /**
         * These three values are read from the freshly inflated layout before any bind has changed
         * it. The fallback branches use them to undo the colour or icon a recycled holder kept
         * from an earlier row.
         */
        val defaultAmountColors = amount.textColors
        val defaultCharteredAmountColors = tvCharteredAmount.textColors
        val defaultIcon = icon.drawable
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Position is a direct index into the list, so it must be in range for the list as it is
        // now.
        val transactionData = transactionDataList[position]
        // Pattern "0.00" always prints at least one integer digit and exactly two decimals, with
        // no grouping: 5 becomes "5.00", 0.5 becomes "0.50", 1234.567 becomes "1234.57". The
        // decimal sign follows the default locale.
        val decimalFormat = DecimalFormat("0.00")
        try {
            holder.tvCharteredTitle.text = transactionData.description
            // This raw date text is a placeholder. The date block further down replaces it unless
            // an exception is thrown first.
            holder.tvCharteredDate.text = transactionData.transactionDate + " " + "\u2022" + " " +  transactionData.expiryDate
            holder.tvCharteredTxnId.text = transactionData.transactionNumber + " " + "\u2022" + " " + transactionData.transactionStatus

            // A null amount is shown as "0.00" instead of failing.
            val formatted = decimalFormat.format(transactionData.amount ?: 0.0)

            // The unsigned text is the base case; the branches below replace it with a signed
            // form.
            holder.tvCharteredAmount.text =
                AppData.currencyType + " " + formatted
            // A null transactionType becomes "null" through toString() and matches no branch. The
            // amount then keeps the unsigned text from above, and its colour is reset to the
            // layout default.
            if (transactionData.transactionType.toString()
                    .equals("CREDIT", ignoreCase = true)
            ) {
                // CREDIT gets a "+ " prefix, DEBIT and EXPIRE get "- ", and PENDING gets none. For
                // example, a CREDIT of 10 shows "+ " then the currency, a space and "10.00".
                holder.tvCharteredAmount.text =
                    "+ " + AppData.currencyType + " " + formatted
                holder.tvCharteredAmount.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.walletCredit
                    )
                )
            } else if (transactionData.transactionType.toString()
                    .equals("DEBIT", ignoreCase = true)
            ) {
                holder.tvCharteredAmount.text =
                    "- " + AppData.currencyType + " " + formatted
                holder.tvCharteredAmount.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.walletDebit
                    )
                )
            } else if (transactionData.transactionType.toString()
                    .equals("EXPIRE", ignoreCase = true)
            ) {
                holder.tvCharteredAmount.text =
                    "- " + AppData.currencyType + " " + formatted
                holder.tvCharteredAmount.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.walletExpire
                    )
                )
            } else if (transactionData.transactionType.toString()
                    .equals("PENDING", ignoreCase = true)
            ) {
                holder.tvCharteredAmount.text =
                    AppData.currencyType + " " + formatted
                holder.tvCharteredAmount.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.walletPending
                    )
                )
            } else {
                // Resetting to the captured default stops a recycled holder keeping a credit or
                // debit colour from its last row.
                holder.tvCharteredAmount.setTextColor(holder.defaultCharteredAmountColors)
            }

            val formattedData = decimalFormat.format(transactionData.amount ?: 0.0)
            val pendingOrFailedAmount = AppData.currencyType + " " + formattedData
            // Status is checked after type, so it wins. A CREDIT whose status is "failed" loses
            // its "+" and is shown in the pending colour. A status matching neither word keeps the
            // type-based text and colour.
            if (transactionData.transactionStatus.equals("pending", ignoreCase = true)) {
                holder.tvCharteredAmount.text = pendingOrFailedAmount
                holder.tvCharteredAmount.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.walletPending
                    )
                )
            } else if (transactionData.transactionStatus.equals("failed", ignoreCase = true)) {
                holder.tvCharteredAmount.text = pendingOrFailedAmount
                holder.tvCharteredAmount.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.walletPending
                    )
                )
            }


            // The label comes from a string resource and is joined to the number with ": ".
            holder.transactionNumber.text =
                context.getString(R.string.transactionNumber) + ": " + transactionData.transactionNumber

            holder.transactionType.text = transactionData.transactionType
            holder.paymentType.text = transactionData.paymentTransactionType.toString()
            holder.amount.text =
                AppData.currencyType + " " + decimalFormat.format(transactionData.amount ?: 0.0)
            holder.balance.text =
                context.getString(R.string.bal) + ": " + AppData.currencyType + " " + decimalFormat.format(
                    transactionData.balanceAmount?.toDouble() ?: 0.0
                )
            holder.description.text =
                context.getString(R.string.desc) + ": " + transactionData.description
            // Same type test as the summary amount above. Here it sets the detail amount colour
            // and picks an icon for each of the four types.
            if (transactionData.transactionType.toString()
                    .equals("CREDIT", ignoreCase = true)
            ) {
                holder.amount.setTextColor(ContextCompat.getColor(context, R.color.walletCredit))
                holder.icon.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_wallet_credit
                    )
                )

                // The icon just set is wrapped and tinted with the same colour as the amount text.
                var wrapDrawable = holder.icon.drawable
                wrapDrawable = DrawableCompat.wrap(wrapDrawable)
                DrawableCompat.setTint(
                    wrapDrawable,
                    ContextCompat.getColor(context, R.color.walletCredit)
                )
                // This call is made only in the CREDIT branch.
                changeColorCode("#01875", holder.icon, 1001, "")

            } else if (transactionData.transactionType.toString()
                    .equals("DEBIT", ignoreCase = true)
            ) {
                holder.amount.setTextColor(ContextCompat.getColor(context, R.color.walletDebit))

                holder.icon.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_wallet_debit
                    )
                )
                var wrapDrawable = holder.icon.drawable
                wrapDrawable = DrawableCompat.wrap(wrapDrawable)
                DrawableCompat.setTint(
                    wrapDrawable,
                    ContextCompat.getColor(context, R.color.walletDebit)
                )
            } else if (transactionData.transactionType.toString()
                    .equals("EXPIRE", ignoreCase = true)
            ) {
                holder.amount.setTextColor(ContextCompat.getColor(context, R.color.walletExpire))
                holder.icon.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_wallet_expired
                    )
                )
                var wrapDrawable = holder.icon.drawable
                wrapDrawable = DrawableCompat.wrap(wrapDrawable)
                DrawableCompat.setTint(
                    wrapDrawable,
                    ContextCompat.getColor(context, R.color.walletExpire)
                )
            } else if (transactionData.transactionType.toString()
                    .equals("PENDING", ignoreCase = true)
            ) {
                holder.amount.setTextColor(ContextCompat.getColor(context, R.color.walletPending))
                holder.icon.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_wallet_pending
                    )
                )
                var wrapDrawable = holder.icon.drawable
                wrapDrawable = DrawableCompat.wrap(wrapDrawable)
                DrawableCompat.setTint(
                    wrapDrawable,
                    ContextCompat.getColor(context, R.color.walletPending)
                )
            } else {
                // Restores the layout's own colour and icon so an unknown type does not show the
                // previous row's styling.
                holder.amount.setTextColor(holder.defaultAmountColors)
                holder.icon.setImageDrawable(holder.defaultIcon)
            }

            // With an expiry date, both dates are converted from "yyyy-MM-dd" to "dd MMMM yyyy"
            // and joined as "<transaction date> • Expiring on <expiry date>". Without one, only
            // the transaction date is shown.
            if (transactionData.expiryDate != null) {
                holder.tvCharteredDate.text = convertDate(transactionData.transactionDate, "yyyy-MM-dd",
                    "dd MMMM yyyy"
                ) + " " + "\u2022" +  " " + "Expiring on" + " " + convertDate(transactionData.expiryDate, "yyyy-MM-dd",
                    "dd MMMM yyyy")
            } else {
                holder.tvCharteredDate.text =
                    convertDate(transactionData.transactionDate, "yyyy-MM-dd", "dd MMMM yyyy")
                        .toString()
            }

            // A null transactionDate throws here and jumps to the catch block, so the date below
            // is not set for this row.
            val dateFormat = getServerDateFormat(transactionData.transactionDate!!)

            // Logs the input format found, which helps explain a date that comes out wrong.
            Log.d(TAG, "dateFormat=> $dateFormat")

            // transactionDate is known to be non-null here because the !! above passed, so the let
            // block always runs. It reformats the date using the detected input format.
            holder.transactionDate.text =
                transactionData.transactionDate?.let { inputFormatToEDMY(it, dateFormat) }

        } catch (e: Exception) {
            Log.d(TAG, "exceptionMessage " + e.message)
            holder.transactionDate.text = transactionData.transactionDate
        }
    }
}
