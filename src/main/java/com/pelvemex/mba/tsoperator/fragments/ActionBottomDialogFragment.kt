package com.pelvemex.mba.tsoperator.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.BusPagerAdapter
import com.pelvemex.mba.tsoperator.pojo.service_details.ViaCityDetail
import com.pelvemex.mba.tsoperator.pojo.tabs.Tabs
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.synthetic.main.dialog_bottom_sheet.view.*

class ActionBottomDialogFragment(
    var tabsList : List<Tabs>,
    var viaCityList: ArrayList<ViaCityDetail>
) : BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View{
        val view = inflater.inflate(R.layout.dialog_bottom_sheet, container, false)

        // If no activity is attached, the adapter is null, so no tabs are created.
        var pagerAdapter = activity?.let {
            BusPagerAdapter(
                it,
                tabsList.toMutableList(),
                childFragmentManager,
                viaCityList)
        }
        view.viewpager_bus.adapter = pagerAdapter
        view.tabs_bus.setupWithViewPager(view.viewpager_bus)
        // Icons go on the tabs that setupWithViewPager creates, so these lines must come after it.
        // If there are fewer than three tabs, the !! throws.
        view.tabs_bus.getTabAt(0)!!.setIcon(R.drawable.ic_source)
        view.tabs_bus.getTabAt(1)!!.setIcon(R.drawable.ic_bookings)
        view.tabs_bus.getTabAt(2)!!.setIcon(R.drawable.ic_destination)

        return view
    }
}
