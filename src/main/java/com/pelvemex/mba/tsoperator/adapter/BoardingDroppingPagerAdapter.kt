/*
 * Supplies a fixed two-page pager: page 0 is a boarding-point fragment and page 1 a dropping-point
 * fragment. Each is built from a Bundle that holds the round-trip flag and its stop list, and the
 * dropping page also gets the source and destination. getTabView builds a custom tab view from the
 * tabList entry for a position, so tabList needs an entry for both pages. The boarding fragment
 * also receives the ViewPager itself.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.fragments.BoardingPointFragment
import com.pelvemex.mba.tsoperator.fragments.DroppingPointFragment
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pojo.tabs.Tabs

class BoardingDroppingPagerAdapter(
    var context: Context,
    fm: FragmentManager,
    private val viewpagerBoardingDestination: ViewPager,
    var boardingList: ArrayList<Stage>,
    var droppingList: ArrayList<Stage>,
    var isRound: Boolean,
    var tabList: List<Tabs>,
    var source: String,
    var destination: String
) : FragmentPagerAdapter(fm) {

    var tabCheck = true

    override fun getCount(): Int {
        return 2
    }

    /**
     * FragmentPagerAdapter calls this only when no fragment exists yet for the position, so later
     * changes to the lists or flags do not reach pages that are already created.
     */
    override fun getItem (position: Int): Fragment {
        return if (position == 0) {
            val bundle = Bundle()
            bundle.putBoolean("isRound", isRound)
            bundle.putSerializable("boardingPointsList", boardingList)
            BoardingPointFragment.newInstance(bundle, viewpagerBoardingDestination)
        } else {
            val bundle = Bundle()
            bundle.putBoolean("isRound", isRound)
            bundle.putString("source", source)
            bundle.putString("destination", destination)
            bundle.putSerializable("droppingPointsList", droppingList)
            DroppingPointFragment.newInstance(bundle)
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        return if (position == 0) {
            "BOARDING POINT"
        } else {
            "DROPPING POINT"
        }
    }

    fun getTabView(position: Int): View {
        Log.d("BoardingDroppingPagerAdapter", "selectedPoint " + tabList[position].selectedPoint)
        // The layout is inflated with a null parent, so layout parameters on its root element are
        // not applied.
        val customView = LayoutInflater.from(context).inflate(R.layout.custom_tab, null)
        val tvTab = customView.findViewById<View>(R.id.tvTab) as TextView
        val selectedBPDP = customView.findViewById<View>(R.id.selectedBPDP) as TextView
        val imgTab = customView.findViewById<View>(R.id.imgTab) as ImageView
        tvTab.text = tabList[position].title
        selectedBPDP.text = tabList[position].selectedPoint
        // The icon is optional; when it is null, the image keeps whatever the layout defines.
        tabList[position].icon?.let { imgTab.setImageResource(it) }

        return customView
    }

    /**
     * Writes the boarding list into the caller's bundle, changing it, and attaches that bundle as
     * the arguments of a new BoardingPointFragment that is not given the ViewPager.
     */
    fun newInstance (bundle: Bundle): BoardingPointFragment {
        val fragment = BoardingPointFragment()
        bundle.putSerializable("boardingPointsList", boardingList)
        fragment.arguments = bundle
        return fragment
    }

}
