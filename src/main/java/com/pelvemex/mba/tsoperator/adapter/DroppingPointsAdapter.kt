/*
 * Lists stops as radio rows with name, time, landmark, contact number and an optional map link,
 * and tracks one selected index that decides which radio is checked. Taps on the radio or the row
 * body update that index, rebind every row and report the radio view with the index to the
 * OnItemClickListener. A tap on the map link reports its own view, tagged, with the row position.
 * filterList swaps in a filtered list and carries the selection over.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.fragments.DroppingPointFragment
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible

class DroppingPointsAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var boardingPointsList: List<Stage>,
    tagType: String,
    lastPosition: Int
) : RecyclerView.Adapter<DroppingPointsAdapter.ViewHolder>() {

    private var TAG = DroppingPointsAdapter::class.java.simpleName

    /**
     * -1 matches no position, so no radio is checked; the constructor replaces it with the
     * caller's lastPosition.
     */
    private var lastSelectedPosition = -1
    private var colorCodes = AppColorCodes()

    init {
        this.lastSelectedPosition = lastPosition

        // Stored colors replace the defaults only when the preference holds a response.
        if (ModelPreferencesManager.getAppColorResponse() != null) {
            colorCodes = ModelPreferencesManager.getAppColorResponse()!!
        }
    }


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var radioBoarding = view.findViewById<RadioButton>(R.id.radioBoarding)
        var tvBoardingPointName = view.findViewById<TextView>(R.id.tvBoardingPointName)
        var tvBoardingPointTime = view.findViewById<TextView>(R.id.tvBoardingPointTime)
        var tvLandmark = view.findViewById<TextView>(R.id.tvLandmark)
        var layoutChild = view.findViewById<LinearLayout>(R.id.layoutChild)

        val tvViewLocation = view.findViewById<TextView>(R.id.tvViewLocation)
        val tvNo = view.findViewById<TextView>(R.id.tvViewNo)
        val viewBorder = view.findViewById<View>(R.id.viewBorder)

        init {
            radioBoarding.setOnClickListener {
                // notifyDataSetChanged rebinds every row, which unchecks the previous radio, since
                // onBindViewHolder checks only the row at lastSelectedPosition.
                lastSelectedPosition = adapterPosition
                notifyDataSetChanged()
                onItemClickListener.onClick(radioBoarding, lastSelectedPosition)
            }
            layoutChild.setOnClickListener {
                val droppingPointFragment = DroppingPointFragment()
                val droppingPointList = droppingPointFragment.passDataDroping()

                // select the entry of the fragment's list that has the tapped name
                val selectedDropping = boardingPointsList[adapterPosition].name
                // The index comes from the fragment's list, not this adapter's. With duplicate
                // names the last match wins because the loop never stops early. An empty name or
                // no match leaves the previous selection unchanged.
                if (selectedDropping != "") {
                    for (vr in 0 until droppingPointList.size) {
                        if (selectedDropping == droppingPointList[vr].name) {
                            lastSelectedPosition = vr
                        }
                    }
                }
                notifyDataSetChanged()
                onItemClickListener.onClick(
                    radioBoarding,
                    lastSelectedPosition
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.child_boarding_points, parent, false)
        )

    override fun getItemCount(): Int = boardingPointsList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val boardingPoints = boardingPointsList[position]

        // Set on every bind so recycled rows do not keep a stale checked state.
        holder.radioBoarding.isChecked = lastSelectedPosition == position

        // This block only shows the number; rows without one are hidden by the contact number
        // check further down.
        if (boardingPoints.contactNumbers != null) {
            holder.tvNo.visible()
            holder.tvNo.text = boardingPoints.contactNumbers
        }
        // The divider is hidden under the final row only; with 5 stops, position 4 hides it.
        if (position == itemCount - 1)
            holder.viewBorder.gone()
        else
            holder.viewBorder.visible()

        if (colorCodes != null) {
            holder.radioBoarding.buttonTintList =
                ContextCompat.getColorStateList(context, R.color.colorDimShadow6)
        }
        holder.tvBoardingPointName.text = boardingPoints.name.toString()

        if (boardingPoints.isNextDay != null && boardingPoints.isNextDay!!.length > 0 && boardingPoints.isNextDay!!.equals(
                "YES_LABEL",
                ignoreCase = true
            )
        ) {
            holder.tvBoardingPointTime.text = boardingPoints.time
        } else {
            holder.tvBoardingPointTime.text = boardingPoints.time.toString()
        }

        if (AppData.departureDate != null && AppData.departureDate != boardingPoints.travelDate) {
            holder.tvBoardingPointTime.text = boardingPoints.time
        }

        // Without a landmark line the name gets 16 px of top padding. Otherwise the padding is
        // reset to 0 so recycled rows do not keep it.
        if (boardingPoints.landMark == null) {
            holder.tvLandmark.visibility = View.GONE
            holder.tvBoardingPointName.setPadding(0, 16, 0, 0)
        } else {
            holder.tvLandmark.visibility = View.VISIBLE
            holder.tvBoardingPointName.setPadding(0, 0, 0, 0)
        }

        holder.tvLandmark.text = boardingPoints.landMark ?: context.getString(R.string.empty)
        // Coordinates are compared as strings, so only the exact text "0.0" counts as missing; "0"
        // or "0.00" still shows the map link.
        if (boardingPoints.latitude != null && boardingPoints.latitude != "0.0" && boardingPoints.longitude != null && boardingPoints.longitude != "0.0") {
            holder.tvViewLocation.visible()
        } else {
            holder.tvViewLocation.gone()
        }
        //----------CONTACT NUMBER-----------
        if (boardingPoints.contactNumbers != null) {
            holder.tvNo.visible()
        } else {
            holder.tvNo.gone()
        }
        holder.tvViewLocation.setOnClickListener {
            // The tag lets the shared listener tell a map request apart from a selection, which is
            // reported with the radio view instead.
            holder.tvViewLocation.tag = context.getString(R.string.viewonmap)
            // position is the value captured at bind time, unlike the radio handlers, which read
            // adapterPosition when tapped.
            onItemClickListener.onClick(holder.tvViewLocation, position)
        }
    }

    /**
     * The selection follows its stop into the new list, and is cleared when the stop is not in it.
     */
    fun filterList(filterlist: ArrayList<Stage>) {
        // indexOf compares with equals. A selection of 2 whose stop sits at index 0 of the
        // filtered list becomes 0. An out-of-range index gives null from getOrNull, so the result
        // is -1.
        lastSelectedPosition = filterlist.indexOf(boardingPointsList.getOrNull(lastSelectedPosition))
        // replace the shown list with the filtered one
        boardingPointsList = filterlist
        // refresh the recycler view
        notifyDataSetChanged()
    }
}
