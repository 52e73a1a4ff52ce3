/*
 * Shows contact details grouped by city as an expandable list: each city row displays either a
 * plain title or, when expanded, a styled title above a nested list of branch contacts drawn by
 * ContactUsAdapter. The expanded flag lives on each ContactUsCity item, and tapping either title
 * flips it and redraws every row. This adapter also passes itself as the nested adapter's click
 * listener, so a tap on a branch contact arrives in onClick, which reads the tapped view's tag and
 * opens the dialer or an email chooser.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.contact_us.ContactUs
import com.pelvemex.mba.tsoperator.pojo.contact_us.ContactUsCity
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible

class ContactUsExpandedAdapter(
    private val context: Context,
    private var contactList: List<ContactUsCity>,
    private val onItemClickListener: OnItemClickListener
) : RecyclerView.Adapter<ContactUsExpandedAdapter.ViewHolder>(),
    OnItemClickListener {

    private var TAG: String = ContactUsExpandedAdapter::class.java.simpleName

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.child_contact_us_list, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return contactList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = contactList[position]

        // Colours are read on every bind; when a saved response exists, the expanded title is
        // restyled through changeColorCode, and otherwise it keeps the layout's colours.
        val appColorResponse = ModelPreferencesManager?.getAppColorResponse()

        appColorResponse?.let {
            changeColorCode(
                it.sectionHeaderTextColor,
                holder.tvTitleExpanded,
                10,
                it.textTitleColor,
            )
        }

        // isExpand must be non-null or !! throws; expanded rows show the nested list and the
        // expanded title, while collapsed rows show only the plain title.
        if (item.isExpand!!) {
            holder.rvCity.visible()
            holder.tvTitle.gone()
            holder.tvTitleExpanded.visible()
        } else {
            holder.rvCity.gone()
            holder.tvTitle.visible()
            holder.tvTitleExpanded.gone()
        }
        holder.tvTitle.text = item.cityName
        holder.tvTitleExpanded.text = item.cityName
        // Both titles toggle the same captured item, so the state follows the data rather than the
        // row position; notifyDataSetChanged then rebinds every row, not just this one.
        holder.tvTitle.setOnClickListener {
            item.isExpand = !item.isExpand!!
            notifyDataSetChanged()
        }
        holder.tvTitleExpanded.setOnClickListener {
            item.isExpand = !item.isExpand!!
            notifyDataSetChanged()
        }
        // The nested adapter is rebuilt on each bind, whether or not the row is expanded.
        setContactUsAdapter(holder, item.branchDetails)

    }

    private fun setContactUsAdapter(holder: ViewHolder, branchDetails: List<ContactUs>?) {
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        holder.rvCity.layoutManager = layoutManager
        // branchDetails must be non-null or !! throws; passing this as the listener routes nested
        // clicks to onClick below.
        val adapter = ContactUsAdapter(context, branchDetails!!, this)
        holder.rvCity.adapter = adapter

    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        val tvTitleExpanded: TextView = view.findViewById(R.id.tvTitleExpanded)
        val rvCity: RecyclerView = view.findViewById(com.pelvemex.mba.charteredbus.R.id.rvCity)
        val layoutSortWithCity: LinearLayout = view.findViewById(R.id.layout_sort_with_city)
    }

    /**
     * The tag's text is split on commas and only the first part is used: a tag like "555,phone"
     * contains "phone", so "555" is dialed, while a tag without that word sends its first part to
     * sendEmail. An empty first part does nothing, and any exception, such as no app handling the
     * intent, is only logged.
     */
    override fun onClick(view: View, position: Int) {
        try {
            if(view.tag.toString().contains("phone")) {
                val phoneList = view.tag.toString().split(",")
                if (phoneList[0] != null && phoneList[0].isNotEmpty()) {
                    call(phoneList[0])
                }
            }else{
                val phoneList = view.tag.toString().split(",")
                if (phoneList[0] != null && phoneList[0].isNotEmpty()) {
                    sendEmail(phoneList[0])
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg " + e.message)
        }
    }

    private fun call(mobile: String) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call
        // itself.
        val callIntent = Intent(Intent.ACTION_DIAL)
        callIntent.data = Uri.parse("tel:" + mobile)
        context.startActivity(callIntent)
    }

    fun sendEmail(emailAddress: String) {
        // ACTION_SENDTO with a mailto URI limits the choice to apps that handle email; the
        // subject, body and chooser title all use the R.string.empty resource.
        val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailAddress, null))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.empty))
        emailIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.empty))

        context.startActivity(
            Intent.createChooser(
                emailIntent,
                context.getString(R.string.empty)
            )
        )
    }

}
