package com.pelvemex.mba.tsoperator.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.ViaCityAdapter
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.service_details.ViaCityDetail
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible

import java.util.ArrayList

/**
 * A simple [Fragment] subclass.
 */
class ViaCityFragment(var viaCityDetails: ArrayList<ViaCityDetail> = arrayListOf()) : Fragment(),
    OnItemClickListener {
    private var recycleView: RecyclerView? = null
    private var viaCityList: ArrayList<ViaCityDetail> = arrayListOf()
    private var adapter: ViaCityAdapter? = null

    init {
        // The list rides in the arguments, which the system hands back to the fragment it re-creates
        arguments = bundleOf("viaCityDetails" to viaCityDetails)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_via_city, container, false)
        init(view)
        return view
    }

    private fun init(root: View) {
        recycleView = root.findViewById(R.id.listRV)
        viaCityDetails = requireArguments().getSerializable("viaCityDetails") as ArrayList<ViaCityDetail>
        // This keeps a reference to the constructor list, not a copy.
        viaCityList = viaCityDetails
        if (viaCityList.any { !it.dept_time.isNullOrEmpty() }) {
            recycleView?.visible()
            root.findViewById<AppCompatTextView>(R.id.noDataTV).gone()
            setAdapter()
        } else {
            recycleView?.gone()
            root.findViewById<AppCompatTextView>(R.id.noDataTV).visible()
        }

        // Returning true after forwarding the event makes the list consume every touch, so the
        // parent never takes over scrolling while the list is touched.
        recycleView!!.setOnTouchListener { v, event ->
            // Disallow the touch request for parent scroll on touch of child view
            v.parent.requestDisallowInterceptTouchEvent(true)
            v.onTouchEvent(event)
            true
        }
    }

    /**
     * This method is to set the adapter to display the Via City List
     */
    fun setAdapter() {
        // Only stops with a non-empty dept_time are shown, so adapter positions refer to this
        // filtered list. If every stop lacks a time, init hides the list and shows noDataTV
        // instead.
        val tempViaCityList = ArrayList<ViaCityDetail>()
        for (i in viaCityList.indices) {
            if (!viaCityList[i].dept_time.isNullOrEmpty())
                tempViaCityList.add(viaCityList[i])
        }
        adapter = ViaCityAdapter(requireContext(), this, tempViaCityList)
        recycleView!!.adapter = adapter
    }

    override fun onClick(view: View, position: Int) {
    }

}
