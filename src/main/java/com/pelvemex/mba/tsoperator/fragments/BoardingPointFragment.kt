/*
 * Shows a searchable list of boarding stages for one leg of a trip. The user picks one, and the
 * pick is recorded in preferences and AppData before the host ViewPager moves to its second page.
 * newInstance fills companion-level state (the stage list, the round-trip flag, the pager and the
 * return date) and preselects the first stage, so every instance works from the values of the
 * latest newInstance call. The search box, the adapter's item clicks and the nearby-place search
 * each replace the adapter's rows and shownList together, so a tapped position can be mapped back
 * to the full list. Picking a location in SearchNearPlaces reorders the stages by distance from
 * it.
 */
package com.pelvemex.mba.tsoperator.fragments

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.SearchNearPlaces
import com.pelvemex.mba.tsoperator.adapter.BoardingPointsAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.FragmentListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.setBoardingPoint
import com.pelvemex.mba.tsoperator.util.common.setBoardingPointReturn
import com.pelvemex.mba.tsoperator.util.extentions.gone

import java.util.Locale

class BoardingPointFragment : Fragment(), OnItemClickListener, View.OnClickListener {

    private lateinit var fragmentListener: FragmentListener
    private lateinit var rvBoardingPoint: RecyclerView
    private lateinit var boardingPointsAdapter: BoardingPointsAdapter
    private lateinit var layout_select_drop_point: LinearLayout
    private lateinit var layoutManager: RecyclerView.LayoutManager
    /**
     * Holds one "lat#lng" string per stage, in boardingPointsList order, and is rebuilt each time
     * setCityAdapter runs.
     */
    private var latLangList = ArrayList<String>()

    companion object {
        val TAG = BoardingPointFragment::class.java.simpleName
        private var viewpagerBoardingDestination: ViewPager? = null
        private var isRound = false
        private var boardingPointsList = ArrayList<Stage>()
        private var boardingPointsListTempList = ArrayList<Stage>()
        // newInstance reads this from preferences before preselecting a stage, and getPrefData
        // reads it again in onCreateView.
        private var returnDate: String = ""

        // Returns a new fragment even when reading the bundle throws; the exception is only
        // logged, and in that case the pager field keeps whatever value it had before. The bundle
        // must carry an ArrayList<Stage> under "boardingPointsList", while a missing "isRound"
        // reads as false.
        fun newInstance(bundle: Bundle, viewPager: ViewPager): BoardingPointFragment {
            val boardingPointFragment = BoardingPointFragment()
            try {
                isRound = bundle.getBoolean("isRound")
                boardingPointsList = bundle.getSerializable("boardingPointsList") as ArrayList<Stage>
                boardingPointsListTempList = bundle.getSerializable("boardingPointsList") as ArrayList<Stage>

                // A missing preference leaves the previous returnDate in place rather than
                // clearing it.
                returnDate = ModelPreferencesManager.getString("pref return date") ?: returnDate
                // Preselects the first stage so a boarding point is stored before the user taps
                // anything. It is stored for the return leg only when AppData reports a round
                // trip, a return date is set and this instance is for the return leg.
                if (boardingPointsList.isNotEmpty()) {
                    var stage = boardingPointsList[0]
                    Log.d(TAG, "stageId ${stage.id}")
                    if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
                        if (isRound)
                            setBoardingPointReturn(stage)
                        else
                            setBoardingPoint(stage)
                    } else setBoardingPoint(stage)
                }
                viewpagerBoardingDestination = viewPager
            }catch (e:Exception)
            {
                Log.d(TAG, "exceptionMessage ${e.message}")
            }
            return boardingPointFragment
        }


    }

    /**
     * Index in boardingPointsList of the last picked stage, or -1 until a pick is made; it is
     * handed to every new adapter.
     */
    private var lastSelectedPosition = -1

    /**
     * Stages the adapter currently shows. onClick resolves adapter positions against this list, so
     * it must be replaced whenever the adapter's data changes.
     */
    private var shownList = ArrayList<Stage>()

    var flag = false

    var textGet = ""

    /**
     * Returns the companion list read from the bundle, which every instance shares.
     */
    fun passData(): ArrayList<Stage> {
        return boardingPointsListTempList
    }

    private var colorCodes: AppColorCodes? = AppColorCodes()

    /**
     * The host activity must implement FragmentListener, otherwise attaching throws a
     * ClassCastException with a generic message.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            fragmentListener = activity as FragmentListener
        } catch (e: ClassCastException) {
            throw ClassCastException("Error in retrieving data. Please try again")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_boarding_dropping_point, container, false)
        init(view)
        layout_select_drop_point.setOnClickListener(this)
        return view
    }

    /**
     * Keeps stages whose name contains the text, ignoring case in the default locale, and stages
     * without a name never match. Empty text matches every named stage. When nothing matches, a
     * toast is shown and the current rows stay as they were. For example, "cen" matches "Central
     * Square" but not "North Gate".
     */
    private fun search(text: String) {
        var list = ArrayList<Stage>()
        for (value in boardingPointsList) {
            Log.d(TAG+" text ", "${value.name}   $text")
            if (value.name != null) {
                if (value.name!!.lowercase(Locale.getDefault())
                            .contains(text.lowercase(Locale.getDefault()))
                ) {
                    list.add(value)
                }
            }
        }
        if (list.isEmpty())
            Toast.makeText(context?.applicationContext,"No Data Found",Toast.LENGTH_SHORT).show()
        else {
            shownList = list
            boardingPointsAdapter.filterList(list)
        }
    }

    private fun init(view: View) {
        try {
        rvBoardingPoint = view.findViewById(R.id.rvBoardingDroppingPoints)
        layout_select_drop_point = view.findViewById(R.id.layout_select_drop_point)
        view.findViewById<TextView>(R.id.text_bpdp).gone()
        // Preferences are read before the adapter is built and before colouring, so returnDate and
        // colorCodes are current for both.
        getPrefData()
        setCityAdapter()
        // Reports index 0 to the host, matching the first stage preselected in newInstance.
        fragmentListener.sendData(0)
            if (colorCodes != null) {
                changeColorCode(colorCodes?.sectionHeaderTextColor, view.findViewById<TextView>(R.id.text_bpdp), 0, colorCodes?.sectionHeaderTextColor)
                view.findViewById<LinearLayout>(R.id.main_layout)
                    .setBackgroundColor(Color.parseColor("#FFFFFF"))
            }
        }catch (e:Exception)
        {
            Log.d(TAG, "exceptionMsg ${e.message}")
        }
        // The search watcher is added outside the try block, so it is installed even if an earlier
        // step throws.
        val t = view.findViewById<EditText>(R.id.et_search_new)
        t.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // Runs a search on every edit, including the clear done in onClick, which brings back
            // all named stages.
            override fun afterTextChanged(s: Editable) {
                search(s.toString())
            }

        })
    }

    /**
     * Overrides returnDate and colorCodes only when stored values exist, so the current values
     * survive otherwise.
     */
    private fun getPrefData() {
        if (ModelPreferencesManager.getString("pref return date") != null) {
            returnDate = ModelPreferencesManager.getString("pref return date")!!
        }
        if (ModelPreferencesManager.getAppColorResponse() != null) {
            colorCodes = ModelPreferencesManager.getAppColorResponse()!!
        }
    }

    private fun setCityAdapter() {
        layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        rvBoardingPoint.layoutManager = layoutManager
        boardingPointsAdapter =
            BoardingPointsAdapter(
                activity!!.applicationContext,
                this@BoardingPointFragment,
                boardingPointsList,
                TAG, lastSelectedPosition
            )
        // Clearing first keeps latLangList aligned one-to-one with boardingPointsList when the
        // adapter is rebuilt.
        latLangList.clear()
        if (boardingPointsList.size > 0) {
            boardingPointsList.forEach {
                // Each entry is "latitude#longitude". onActivityResult splits it on '#' and
                // matches it back to stages by its index.
                latLangList.add("${it.latitude}#${it.longitude}")
            }
        }
        rvBoardingPoint.adapter = boardingPointsAdapter
        shownList = boardingPointsList
    }

    /**
     * position indexes shownList, which may be a filtered or distance-sorted view, so the stage is
     * found in boardingPointsList with indexOf before it is stored. For example, if a search
     * leaves one row showing the stage at index 3 of the full list, position 0 maps to index 3.
     */
    override fun onClick(view: View, position: Int) {


        // A tap on a view tagged with the viewonmap string opens navigation in Google Maps to that
        // stage instead of selecting it.
        if (view.tag != null && view.tag == getString(R.string.viewonmap)) {
            val gmmIntentUri =
                Uri.parse("google.navigation:q=" + shownList[position].latitude + "," + shownList[position].longitude)
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            mapIntent.setPackage("com.google.android.apps.maps")
            startActivity(mapIntent)
        } else {
            val index = boardingPointsList.indexOf(shownList[position])
            // Clearing the search box triggers afterTextChanged, which resets the rows to every
            // named stage.
            requireView().findViewById<EditText>(R.id.et_search_new).text.clear()
            lastSelectedPosition = index
            fragmentListener.sendData(index)
            fragmentListener.selectedPoint(
                boardingPointsList[index].name!!,
                TAG
            )
            val stage = boardingPointsList[index]
            Log.d(TAG, "stageId ${stage.id}")

            ModelPreferencesManager.putString("pref boarding",stage.name.toString())


            // The same leg rule as in newInstance decides whether the stage, its time and its
            // travel date are stored for the return leg or the outbound leg.
            if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
                if (isRound) {
                    setBoardingPointReturn(stage)
                    ModelPreferencesManager.putString("pref departure time return",stage.time)
                    AppData.setDepartureDateR(stage.travelDate.toString())
                    AppData.setBpDateR(stage.travelDate.toString())
                } else {
                    setBoardingPoint(stage)
                    ModelPreferencesManager.putString("pref departure time",stage.time)
                    AppData.setDepartureDate(stage.travelDate.toString())
                    AppData.setBpDate(stage.travelDate.toString())
                }

            } else {
                setBoardingPoint(stage)
                ModelPreferencesManager.putString("pref departure time",stage.time)
                AppData.setDepartureDate(stage.travelDate.toString())
                AppData.setBpDate(stage.travelDate.toString())
            }
            // Moves the pager to its second page once the selection is stored.
            viewpagerBoardingDestination?.setCurrentItem(1)
        }
    }

    /**
     * Only the drop-point layout reacts here, opening SearchNearPlaces with request code 1.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            com.pelvemex.mba.charteredbus.R.id.layout_select_drop_point -> {
                val i = Intent(activity, SearchNearPlaces::class.java)
                startActivityForResult(i, 1)
            }
        }
    }

    // Reorders the boarding points by distance from the location picked in SearchNearPlaces
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only resultCode is checked, not requestCode. DATA is expected as "lat#lng", and an empty
        // string or "00" leaves the list unchanged.
        if (resultCode == 1) {
            if(data!!.getStringExtra("DATA") != "" && data.getStringExtra("DATA") != "00")
            {
                val userLoc = data.getStringExtra("DATA")!!
                if (userLoc.isNotEmpty()){
                    val list = ArrayList<String>()
                    for ((index, s) in latLangList.withIndex())
                    {
                        val u = userLoc.split("#")
                        val s1 = s.split("#")
                        // Distance from the user's point to this stage; the user string is split
                        // again on each pass.
                        val d = calculateDistance(u[0].toDouble(),u[1].toDouble(),s1[0].toDouble(),s1[1].toDouble())
                        // Prefixing the distance gives "d#lat#lng#index", so sorting by the text
                        // before the first '#' orders stages nearest first.
                        list.add("$d#$s#$index")
                    }
                    // Sorts by numeric value rather than text, so 10.2 comes after 9.8. For
                    // example, distances of 5.2 for stage 0 and 0.8 for stage 1 give the order
                    // stage 1, then stage 0.
                    list.sortBy { it.substringBefore("#").toDouble() }
                    Log.d(TAG,list.toString())
                    val sortedStages = ArrayList<Stage>()
                    for (s in list)
                    {
                      for ((i, stage) in boardingPointsList.withIndex())
                      {
                          // A stage is added once, for the sorted entry that carries its index.
                          if (s.substringAfterLast("#").toInt() == i)
                          {
                              sortedStages.add(stage)
                          }
                      }
                    }
                    // The sorted list is empty only when latLangList was empty, and then the full
                    // list is shown again.
                    if (sortedStages.size > 0)
                    {
                        // A new adapter replaces any search filter, and shownList is updated with
                        // it so taps map to the right stage.
                        boardingPointsAdapter = BoardingPointsAdapter(activity!!.applicationContext,this,sortedStages,
                            TAG, lastSelectedPosition)
                        rvBoardingPoint.adapter = boardingPointsAdapter
                        shownList = sortedStages
                    }else
                    {
                        boardingPointsAdapter = BoardingPointsAdapter(activity!!.applicationContext,this@BoardingPointFragment,
                            boardingPointsList,
                            TAG, lastSelectedPosition
                        )
                        rvBoardingPoint.adapter = boardingPointsAdapter
                        shownList = boardingPointsList
                    }
                }
          }
        }
    }

    // Great-circle distance in miles (spherical law of cosines)
    fun calculateDistance(lat1: Double, lon1: Double, lat2: Double, lon2: Double) : Double {
        // Degrees are converted to radians for the trigonometric calls.
        val rad1 = lat1 * Math.PI / 180
        val rad2 = lat2 * Math.PI / 180
        // For two equal points, rounding can push the sum just above 1, so it is kept within [-1, 1].
        val angle = Math.acos(
            (Math.sin(rad1) * Math.sin(rad2) +
                    Math.cos(rad1) * Math.cos(rad2) * Math.cos((lon1 - lon2) * Math.PI / 180)).coerceIn(-1.0, 1.0)
        )
        // Converts the central angle back to degrees, then applies 60 nautical miles per degree
        // and 1.1515 statute miles per nautical mile. Two points one degree of latitude apart give
        // 60 × 1.1515 = 69.09 miles.
        return angle * 180 / Math.PI * 60 * 1.1515
    }
}
