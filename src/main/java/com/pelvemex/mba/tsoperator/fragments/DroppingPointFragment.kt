/*
 * Shows a searchable list of dropping points for a bus trip and sends the user to the next screen
 * once one is picked. newInstance copies the stop list, source, destination and round-trip flag
 * from a Bundle into companion fields that every instance shares. init then loads preferences,
 * builds the adapter and wires up the search box. Both search and a location picked in
 * SearchNearPlaces replace the adapter's contents and update shownList, which the item click
 * handler indexes into, so the list on screen and shownList must stay in step. A selection stores
 * the stop in preferences and AppData, and the "pref is return type" preference decides whether
 * the next screen is passenger details or the return-leg route list.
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
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.AvailableRoutesActivity
import com.pelvemex.mba.tsoperator.activity.PassengerDetailsActivity
import com.pelvemex.mba.tsoperator.activity.SearchNearPlaces
import com.pelvemex.mba.tsoperator.adapter.DroppingPointsAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.FragmentListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.setDroppingPoint
import com.pelvemex.mba.tsoperator.util.common.setDroppingPointReturn
import com.pelvemex.mba.tsoperator.util.extentions.gone
import java.util.Collections
import kotlin.math.cos
import kotlin.math.sin

/**
 * The host activity must implement FragmentListener, which onAttach enforces by rethrowing a
 * ClassCastException with a user-facing message.
 */
class DroppingPointFragment: Fragment(), OnItemClickListener, View.OnClickListener {

    /**
     * Despite its name, this holds the dropping-point adapter, and onActivityResult replaces it
     * with a new instance after each location-based sort.
     */
    private lateinit var boardingPointsAdapter: DroppingPointsAdapter
    private lateinit var rvDroppingPoint: RecyclerView
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private var returnDate = ""
    private lateinit var fragmentListener: FragmentListener
    private var isReturnType = ""
    var textGetDroping = ""
    /**
     * Starts at -1 for the adapter built in init and is updated on each selection, so only
     * adapters created later (after a location sort) receive the selected row.
     */
    private var lastSelectedPosition = -1
    private lateinit var layout_select_drop_point: LinearLayout

    /**
     * Holds one "latitude#longitude" string per stage, in the same order as droppingPointsList, so
     * an index here is also an index into that list; onActivityResult relies on this.
     */
    private val latLangList = ArrayList<String>()

    /**
     * The list whose positions match the rows currently shown; onClick reads shownList[position],
     * so every place that swaps the adapter's data must also reassign this.
     */
    private var shownList = droppingPointsList

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            fragmentListener = activity as FragmentListener
        } catch (classCastException: ClassCastException) {
            throw ClassCastException("Error in retrieving data. Please try again")
        }
    }
    /**
     * Returns the list taken from the bundle in newInstance, not the filtered or sorted list
     * currently on screen.
     */
    fun passDataDroping() : ArrayList<Stage>{
        return droppingPointsListTempList
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_boarding_dropping_point, container, false)
        init(view)
        return view
    }

    companion object {
        val TAG: String = DroppingPointFragment::class.java.simpleName
        private var source = ""
        private var destination = ""
        private var droppingPointsList = ArrayList<Stage>()
        private var droppingPointsListTempList = ArrayList<Stage>()

        private var colorCodes: AppColorCodes? = AppColorCodes()
        private var isRound = false

        /**
         * The values are written to companion fields rather than fragment arguments, so each call
         * overwrites what every existing instance reads. The bundle must contain "source" and
         * "destination", or the !! throws, and it must carry "droppingPointsList" as an ArrayList
         * of Stage.
         */
        fun newInstance(bundle: Bundle): DroppingPointFragment {
            val fragment = DroppingPointFragment()
            isRound = bundle.getBoolean("isRound")
            source = bundle.getString("source")!!
            destination = bundle.getString("destination")!!
            droppingPointsList = bundle.getSerializable("droppingPointsList") as ArrayList<Stage>
            droppingPointsListTempList = bundle.getSerializable("droppingPointsList") as ArrayList<Stage>
            return fragment
        }
    }

    private fun init(view: View) {
        // Preferences are read first so that colorCodes is current before the header colour is
        // applied below.
        getPrefData()
        view.findViewById<TextView>(R.id.text_bpdp).gone()
        rvDroppingPoint = view.findViewById(R.id.rvBoardingDroppingPoints)
        layout_select_drop_point = view.findViewById(R.id.layout_select_drop_point)
        layout_select_drop_point.setOnClickListener(this)
        setCityAdapter()
        view.findViewById<TextView>(R.id.text_bpdp).text =
            getString(R.string.selectDropping)
        if (colorCodes != null) {
            changeColorCode(
                colorCodes?.sectionHeaderTextColor,
                view.findViewById<TextView>(R.id.text_bpdp),
                0, colorCodes?.sectionHeaderTextColor
            )
            view.findViewById<LinearLayout>(R.id.main_layout)
                .setBackgroundColor(Color.parseColor("#FFFFFF"))
        }
        // The watcher re-runs search on every edit, including the programmatic clear in onClick.
        view.findViewById<EditText>(R.id.et_search_new).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable) {
                search(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * Matches stages whose name contains the text, ignoring case; for example, "cen" matches
     * "Central". Stages with a null name never match. An empty query matches every named stage.
     * When nothing matches, only a toast is shown, and the adapter and shownList keep their
     * previous contents.
     */
    private fun search(text: String) {
        val list = ArrayList<Stage>()
        for (model in droppingPointsList) {
            Log.d(BoardingPointFragment.TAG + " text ", model.name + "   " + text)
            if (model.name != null) {
                if (model.name!!.toLowerCase().contains(text.toLowerCase())) {
                    list.add(model)
                }
            }
        }
        if (list.isEmpty()) {
            Toast.makeText(
                context?.applicationContext,
                "No Data Found", Toast.LENGTH_SHORT
            ).show()
        } else {
            boardingPointsAdapter.filterList(list)
            shownList = list
        }
    }

    private fun getPrefData() {
        // If the return date was never stored, returnDate stays empty, which sends the non-return
        // branch of onClick to the one-way path.
        if (ModelPreferencesManager.getString("pref return date") != null) {
            returnDate = ModelPreferencesManager.getString("pref return date")!!
        }
        if (ModelPreferencesManager.getAppColorResponse() != null) {
            colorCodes = ModelPreferencesManager.getAppColorResponse()!!
        }
    }

    private fun setCityAdapter() {
        try {
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            rvDroppingPoint.layoutManager = layoutManager
            boardingPointsAdapter = DroppingPointsAdapter(
                activity!!.applicationContext,
                this,
                droppingPointsList,
                TAG, lastSelectedPosition
            )

            shownList = droppingPointsList
            latLangList.clear()
            // Each entry is appended in list order, so index i in latLangList corresponds to index
            // i in droppingPointsList.
            if (droppingPointsList.size > 0) {
                droppingPointsList.forEach {
                    latLangList += (it.latitude.toString() + "#" + it.longitude.toString())
                }
            }

            rvDroppingPoint.adapter = boardingPointsAdapter
        } catch (exception: Exception) {
            // Any failure here, including a null activity hitting the !!, is only logged, which
            // leaves the adapter field uninitialised.
            Log.d(TAG, "exceptionMsg ${exception.message}")
        }
    }

    override fun onClick(v: View, position: Int) {
        // Rows tagged with the "viewonmap" string open turn-by-turn navigation in Google Maps to
        // that stage's coordinates; any other click counts as selecting the stop.
        if (v.tag != null && v.tag == getString(R.string.viewonmap)) {
            val gmmIntentUri = Uri.parse("google.navigation:q=" + shownList[position].latitude + "," + shownList[position].longitude)
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            mapIntent.setPackage("com.google.android.apps.maps")
            startActivity(mapIntent)
        } else {
            val droppingPoint = shownList[position]
            // Clearing the text fires the TextWatcher, so search("") runs and shownList becomes
            // all named stages; the chosen stage has already been read from the old list on the
            // line above.
            view!!.findViewById<EditText>(R.id.et_search_new).text.clear()
            lastSelectedPosition = position
            // The stage name must be non-null here, and the "pref is return type" value read below
            // must already exist, or the !! throws.
            fragmentListener.selectedPoint(droppingPoint.name!!, TAG)
            isReturnType = ModelPreferencesManager.getString("pref is return type")!!
            Log.d(TAG, "isReturnType $isReturnType")
            ModelPreferencesManager.putString(
                "pref dropping",
                droppingPoint.name.toString()
            )
            // This is the return-leg selection of a round trip. Its data goes into the *R fields
            // and the return helper, and the flag is reset to FALSE so the next booking starts as
            // an outbound trip.
            if (isReturnType == context!!.getString(R.string.TRUE)) {
                // travelDate must be non-null in this branch and in the round-trip outbound
                // branch; only the one-way branch tolerates a null date.
                AppData.arrivalDateR = droppingPoint.travelDate!!
                AppData.dpDateR = droppingPoint.travelDate ?: ""
                setDroppingPointReturn(droppingPoint)
                ModelPreferencesManager.putString(
                    "pref arrival time return",
                    droppingPoint.time
                )
                ModelPreferencesManager.putString(
                    "pref is return type",
                    getString(R.string.FALSE)
                )
                val intent = Intent(activity, PassengerDetailsActivity::class.java)
                intent.putExtra(getString(R.string.SOURCE), source)
                intent.putExtra(getString(R.string.DESTINATION), destination)
                startActivity(intent)
            } else {
                Log.d(TAG, "isRoundTrip ${AppData.isRoundTrip} returnDate $returnDate")
                // This is the outbound leg of a round trip. The flag is set to TRUE so that the
                // dropping point picked on the return routes screen takes the branch above.
                if (AppData.isRoundTrip && returnDate.isNotEmpty()) {
                    setDroppingPoint(droppingPoint)
                    AppData.arrivalDate = droppingPoint.travelDate!!
                    AppData.dpDate = droppingPoint.travelDate ?: ""
                    ModelPreferencesManager.putString(
                        "pref arrival time",
                        droppingPoint.time
                    )
                    ModelPreferencesManager.putString(
                        "pref is return type",
                        getString(R.string.TRUE)
                    )
                    val intent = Intent(activity, AvailableRoutesActivity::class.java)
                    intent.putExtra(getString(R.string.SCREEN_IS_ROUND), true)
                    startActivity(intent)
                } else {
                    AppData.arrivalDate = droppingPoint.travelDate ?: ""
                    AppData.dpDate = droppingPoint.travelDate ?: ""
                    ModelPreferencesManager.putString(
                        "pref arrival time",
                        droppingPoint.time
                    )
                    setDroppingPoint(droppingPoint)
                    ModelPreferencesManager.putString(
                        "pref is return type",
                        getString(R.string.FALSE)
                    )
                    val intent = Intent(activity, PassengerDetailsActivity::class.java)
                    intent.putExtra(getString(R.string.SOURCE), source)
                    intent.putExtra(getString(R.string.DESTINATION), destination)
                    startActivity(intent)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Only the select-drop-point layout is handled; it opens SearchNearPlaces with request
            // code 1.
            com.pelvemex.mba.charteredbus.R.id.layout_select_drop_point -> {
                startActivityForResult(
                    Intent(activity, SearchNearPlaces::class.java),
                    1
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only resultCode is checked, not requestCode, and data must be non-null when resultCode
        // is 1. DATA is expected as "latitude#longitude". The values "" and "00" are skipped.
        if (resultCode == 1) {
            if (data!!.getStringExtra("DATA") != "" && data.getStringExtra("DATA") != "00") {
                val latLang = data.getStringExtra("DATA")!!
                if (latLang.isNotEmpty()) {

                    // Each entry is "distance#latitude#longitude#index", sorted nearest first
                    val resultLat = ArrayList<String>()
                    // The picked location in DATA is the first point of each distance, and each
                    // stage's stored coordinates are the second.
                    latLangList.forEachIndexed { index, it ->
                        val lat1: Double =
                            latLang.split("#")[0].toDouble()
                        val lon1: Double =
                            latLang.split("#")[1].toDouble()
                        val lat2 = it.split("#")[0].toDouble()
                        val lon2 = it.split("#")[1].toDouble()
                       val returnList =  calculateDistance(
                            lat1,
                            lon1,
                            lat2,
                            lon2
                        ).toString() + "#" + it + "#" + index
                        resultLat.add(returnList)
                    }
                    // Entries are sorted by the parsed number, not the string, so "9.2" comes
                    // before "10.5".
                    Collections.sort(resultLat, compareBy<String> { it.substringBefore("#").toDouble() })
                    Log.d(TAG, resultLat.toString())
                    val sortedStages = ArrayList<Stage>()

                    // A stage is added once, for the result entry that carries its index.
                    resultLat.forEach {
                        DroppingPointFragment.droppingPointsList.forEachIndexed { i, value->
                            if(it.substringAfterLast("#").toInt() == i){
                                sortedStages.add(value)
                            }
                        }
                    }
                    // sortedStages is empty only when latLangList is, and then the full list is
                    // shown again.
                    if (sortedStages.size > 0) {
                        boardingPointsAdapter = DroppingPointsAdapter(
                            activity!!.applicationContext,
                            this,
                            sortedStages,
                            TAG, lastSelectedPosition
                        )
                        rvDroppingPoint.adapter = boardingPointsAdapter
                        shownList = sortedStages
                    } else {
                        boardingPointsAdapter = DroppingPointsAdapter(
                            activity!!.applicationContext,
                            this,
                            droppingPointsList,
                            TAG, lastSelectedPosition
                        )
                        rvDroppingPoint.adapter = boardingPointsAdapter
                        shownList = droppingPointsList
                    }
                }
            }
        }
    }

    /**
     * Uses the spherical law of cosines on degree inputs and returns statute miles. For example,
     * (0, 0) to (1, 0) gives cos(1°), whose arc-cosine is 1°, and 1 × 60 × 1.1515 is about 69.09
     * miles.
     */
    fun calculateDistance(
        lat1: Double,
        lon1: Double,
        lat2: Double,
        lon2: Double
    ): Double {
        val theta = lon1 - lon2
        var dist = (sin(lat1 * Math.PI / 180.0) * sin(lat2 * Math.PI / 180.0)
                + (cos(lat1 * Math.PI / 180.0) * cos(lat2 * Math.PI / 180.0)
                * cos(theta * Math.PI / 180.0)))
        // For two equal points, rounding can push the sum just above 1, so it is kept within [-1, 1].
        dist = Math.acos(dist.coerceIn(-1.0, 1.0))
        // The central angle from acos is in radians and is turned back into degrees so the
        // miles-per-degree factor below applies.
        dist = dist * 180.0 / Math.PI
        dist =
            dist * 60 * 1.1515 // 60 nautical miles in 1 degree and 1.1515 miles in 1 nautical mile
        return dist
    }

}
