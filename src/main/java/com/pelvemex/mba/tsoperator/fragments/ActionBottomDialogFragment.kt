/*
 * Shows a bottom sheet with a tabbed pager of bus pages. The via-city list travels through the
 * fragment arguments and is read back when the view is built, then handed with the tab list to
 * BusPagerAdapter. The tab strip is then linked to the pager and given icons.
 */
package com.pelvemex.mba.tsoperator.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.BusPagerAdapter
import com.pelvemex.mba.tsoperator.pojo.service_details.ViaCityDetail
import com.pelvemex.mba.tsoperator.pojo.tabs.Tabs
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.synthetic.main.dialog_bottom_sheet.view.*

class ActionBottomDialogFragment(
    var tabsList : List<Tabs> = listOf(),
    var viaCityList: ArrayList<ViaCityDetail> = arrayListOf()
) : BottomSheetDialogFragment() {

    init {
        // The via cities ride in the arguments, which the system hands back to the sheet it
        // re-creates; the tabs take their titles from the pager, so tabsList is not needed then
        arguments = bundleOf("viaCityList" to viaCityList)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View{
        val view = inflater.inflate(R.layout.dialog_bottom_sheet, container, false)
        // Read from the arguments, not the field, so a re-created sheet gets its via cities back.
        viaCityList = requireArguments().getSerializable("viaCityList") as ArrayList<ViaCityDetail>

        // Null when the fragment has no activity, leaving the pager without an adapter.
        var pagerAdapter = activity?.let {
            BusPagerAdapter(
                it,
                tabsList.toMutableList(),
                childFragmentManager,
                viaCityList)
        }
        view.viewpager_bus.adapter = pagerAdapter
        // Builds the tabs from the adapter's pages, so it must run before getTabAt.
        view.tabs_bus.setupWithViewPager(view.viewpager_bus)
        // The adapter must supply at least three pages, or getTabAt returns null and !! throws.
        view.tabs_bus.getTabAt(0)!!.setIcon(R.drawable.ic_source)
        view.tabs_bus.getTabAt(1)!!.setIcon(R.drawable.ic_bookings)
        view.tabs_bus.getTabAt(2)!!.setIcon(R.drawable.ic_destination)

        return view
    }
}
