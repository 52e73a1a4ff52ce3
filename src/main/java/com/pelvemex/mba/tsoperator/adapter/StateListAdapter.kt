/*
 * Lists states as radio rows and passes taps to the caller under a tag chosen at construction. The
 * caller chooses the tag the listener matches on. The adapter keeps no selection of its own.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.state_list.State

/**
 * State names for the GST address. A tap reports the row's stateRB radio button, tagged with the
 * tag it was built with.
 */
class StateListAdapter(
    private val tag: String,
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var stateList: List<State>
) : RecyclerView.Adapter<StateListAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val stateRB: RadioButton = view.findViewById(R.id.stateRB)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_state, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = stateList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.stateRB.text = stateList[position].name
        // Every row is bound unchecked. A checked look lasts only from the user's tap until that
        // row is rebound.
        holder.stateRB.isChecked = false
        holder.stateRB.setOnClickListener {
            // Uses the constructor's tag, not a fixed constant, so the listener can tell different
            // instances apart.
            holder.stateRB.tag = tag
            // Reports adapterPosition at tap time, so the index matches the list even if rows
            // moved after binding.
            onItemClickListener.onClick(holder.stateRB, holder.adapterPosition)
        }
    }
}
