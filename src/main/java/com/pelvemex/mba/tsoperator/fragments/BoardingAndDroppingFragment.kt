/*
 * Builds a tab with two lists of stops, one from getBoarding and one from getDropping, read fresh
 * each time the view is created. Each list gets its own BoardingAndDroppingAdapter with this
 * fragment as click listener. When both lists are empty, layoutStops is set gone and noDataTV
 * visible, and no adapter is attached.
 */
package com.pelvemex.mba.tsoperator.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.BoardingAndDroppingAdapter
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.util.common.getBoarding
import com.pelvemex.mba.tsoperator.util.common.getDropping
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible

/**
 * Bus info tab with the boarding and dropping stops of the service the seat screen loaded.
 */
class BoardingAndDroppingFragment : Fragment(), OnItemClickListener {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_boarding_and_dropping, container, false)
        val boarding = getBoarding()
        val dropping = getDropping()
        // Only both lists empty takes this branch; if just one is empty, its RecyclerView still
        // gets an adapter and simply shows no rows.
        if (boarding.isEmpty() && dropping.isEmpty()) {
            view.findViewById<View>(R.id.layoutStops).gone()
            view.findViewById<TextView>(R.id.noDataTV).visible()
        } else {
            val rvBoarding = view.findViewById<RecyclerView>(R.id.rvBoarding)
            rvBoarding.layoutManager = LinearLayoutManager(activity)
            rvBoarding.adapter = BoardingAndDroppingAdapter(requireContext(), this, boarding)
            val rvDropping = view.findViewById<RecyclerView>(R.id.rvDropping)
            rvDropping.layoutManager = LinearLayoutManager(activity)
            rvDropping.adapter = BoardingAndDroppingAdapter(requireContext(), this, dropping)
        }
        return view
    }

    /**
     * Both adapters receive this fragment as listener, but the body is empty, so a tap on a stop
     * does nothing here.
     */
    override fun onClick(view: View, position: Int) {
    }
}
