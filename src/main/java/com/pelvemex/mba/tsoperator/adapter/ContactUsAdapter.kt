/*
 * Shows branch contacts and forwards phone-number taps to the caller. The caller reads the number
 * from the view's tag. Each bind rewrites all three texts and rebuilds the tag, since holders are
 * reused across rows. The list is set only in the constructor, and no method replaces it.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.contact_us.ContactUs

/**
 * One card per branch: name, address and contact number. A tap on the number reports the view
 * tagged "<number>,phone", which the listener reads to open the dialer.
 */
class ContactUsAdapter(
    private val context: Context,
    private var contactList: List<ContactUs>,
    private val onItemClickListener: OnItemClickListener
) : RecyclerView.Adapter<ContactUsAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tvContactName)
        val tvAddress: TextView = view.findViewById(R.id.tvContactAddress)
        val tvPhone: TextView = view.findViewById(R.id.tvContactPhone)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_contact_us, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = contactList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val contact = contactList[position]
        holder.tvName.text = contact.name
        holder.tvAddress.text = contact.address
        holder.tvPhone.text = contact.contactDetails
        // The number goes before the comma and the marker after it; for example, "12345" gives
        // "12345,phone". A null number yields ",phone".
        holder.tvPhone.tag = "${contact.contactDetails ?: ""},phone"
        holder.tvPhone.setOnClickListener {
            // Reports adapterPosition at tap time, so the index follows the row even if the list
            // shifted after binding.
            onItemClickListener.onClick(holder.tvPhone, holder.adapterPosition)
        }
    }
}
