/*
 * Feeds a three-tab view pager for a bus's details (boarding and dropping points, amenities, then
 * via cities) and builds the custom view for each tab. Page fragments are chosen by position
 * alone, while the tab labels and icons in getTabView come from tabList, so tabList needs an entry
 * for every position up to getCount.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.fragments.BoardingAndDroppingFragment
import com.pelvemex.mba.tsoperator.fragments.BusAmenitiesFragment
import com.pelvemex.mba.tsoperator.fragments.ViaCityFragment
import com.pelvemex.mba.tsoperator.pojo.service_details.ViaCityDetail
import com.pelvemex.mba.tsoperator.pojo.tabs.Tabs

class BusPagerAdapter(var context: Context, var tabList: MutableList<Tabs>, fm: FragmentManager, var viaCityList: Any) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        // Only the via-city page takes data: viaCityList is held as Any and cast here, so a value
        // that is not an ArrayList throws ClassCastException when that page is created.
        return when (position) {
            0 -> BoardingAndDroppingFragment()
            1 -> BusAmenitiesFragment()
            else -> ViaCityFragment(viaCityList as ArrayList<ViaCityDetail>)
        }
    }

    override fun getCount(): Int {
        return 3
    }

    override fun getPageTitle(position: Int): CharSequence {


        return when (position) {
            0 -> context.getString(R.string.boardingAndDroppingPoints)
            1 -> context.getString(R.string.busAmenities)
            else -> {
                context.getString(R.string.via_city)
            }
        }


    }

    fun getTabView(position: Int): View {

        // Inflated with a null parent, so the view is returned unattached to any container.
        val view = LayoutInflater.from(context).inflate(R.layout.slide_tab, null)
        val tabTitle: TextView = view.findViewById(R.id.tvTab)
        val imgTab: ImageView = view.findViewById(R.id.imgTab)
        tabTitle.text = tabList[position].title
        // A null icon leaves the layout's own image in place.
        tabList[position].icon?.let { imgTab.setImageResource(it) }
        return view
    }
}
