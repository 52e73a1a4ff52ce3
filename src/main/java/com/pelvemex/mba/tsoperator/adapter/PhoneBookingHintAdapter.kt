/*
 * Binds a fixed list of hint steps, each an optional image resource plus text, with no click
 * handling.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pojo.phone_booking_hint.PhoneBookHint

/**
 * Horizontal how-to steps for a phone booking, each a banner above its text, in list order.
 */
class PhoneBookingHintAdapter(
    private val context: Context,
    private var phoneBookHintList: List<PhoneBookHint>
) : RecyclerView.Adapter<PhoneBookingHintAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgHint: ImageView = view.findViewById(R.id.imgPhoneBookHint)
        val tvHint: TextView = view.findViewById(R.id.tvPhoneBookHint)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_phone_booking_hint, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = phoneBookHintList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val hint = phoneBookHintList[position]
        // pbhBanner holds a drawable resource id. When it is null, setImageResource is not called
        // for this row.
        hint.pbhBanner?.let { holder.imgHint.setImageResource(it) }
        // The text is set on every bind, replacing what a reused holder showed before.
        holder.tvHint.text = hint.pbhText
    }
}
