/*
 * Shows boarding stops in a RecyclerView with one radio button per row and reports row actions to
 * an OnItemClickListener. The chosen row is held in lastSelectedPosition, which starts from the
 * constructor value and changes on taps and in filterList. Every bind checks the radio only at
 * that position, and a radio tap calls notifyDataSetChanged so the row checked before is redrawn
 * unchecked. filterList swaps in a search result, and flag tells callers whether the last filter
 * found nothing.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.fragments.BoardingPointFragment
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible

class BoardingPointsAdapter(
    private val context: Context, private val onItemClickListener: OnItemClickListener,
    private var boardingPointsList: MutableList<Stage>, tagType: String, lastPosition: Int
) : RecyclerView.Adapter<BoardingPointsAdapter.ViewHolder>() {

    private var TAG = "BoardingPointsAdapter"
    /**
     * Index of the checked row in the current list, or -1 for none; a tap on a row body may
     * instead set it to an index in the full boarding list taken from BoardingPointFragment.
     */
    private var lastSelectedPosition = -1
    private var lastSelectedPositionTemp = -1
    private var colorCodes: AppColorCodes? = AppColorCodes()
    /**
     * True after filterList received an empty list and false after a non-empty one; callers read
     * it through getFlag.
     */
    private var flag: Boolean = false
    var nameSearch = ""

    /**
     * Colour codes from preferences replace the default object only when they are present, so
     * colorCodes never becomes null.
     */
    init {
        this.lastSelectedPosition = lastPosition
        if (ModelPreferencesManager.getAppColorResponse() != null) {
            colorCodes = ModelPreferencesManager.getAppColorResponse()!!
        }
    }

    fun getFlag(): Boolean {
        return flag
    }

    fun setFlag(flag: Boolean) {
        this.flag = flag
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.child_boarding_points, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = boardingPointsList[position]
        Log.d("latitude===> ","latitude "+boardingPointsList[position].latitude+" longitude "+boardingPointsList[position].longitude)

        // Rows are recycled, so the checked state is set on every bind and is true only at
        // lastSelectedPosition.
        holder.radioBoarding.isChecked = lastSelectedPosition == position

        // colorCodes is never null here, so every radio button gets the colorDimShadow6 tint list.
        if (colorCodes != null) {
            holder.radioBoarding.buttonTintList = ContextCompat.getColorStateList(
                context,
                R.color.colorDimShadow6
            )
        }

        // The divider is hidden only under the last row; the else branch shows it again on a
        // recycled view.
        if (position == itemCount - 1) {
            holder.viewBorder.gone()
        }else{
            holder.viewBorder.visible()
        }

        // java.lang.String.valueOf turns a null name into the text null.
        holder.tvBoardingPointName.text = java.lang.String.valueOf(boardingPointsList[position].name)
        if (data.isNextDay != null) {
            if (data.isNextDay!!.isNotEmpty() && data.isNextDay.equals("YES_LABEL",true)) {
                holder.tvBoardingPointTime.text = data.time
            } else {
                holder.tvBoardingPointTime.text = java.lang.String.valueOf(data.time)
            }

        } else {
            holder.tvBoardingPointTime.text = java.lang.String.valueOf(data.time)
        }
        // Without a landmark, the name gets 16 px of top padding in place of the hidden landmark
        // line; the padding is reset to zero otherwise because views are reused.
        if(data.landMark==null){
            holder.tvLandmark.visibility = View.GONE
            holder.tvBoardingPointName.setPadding(0,16,0,0)
        }else{
            holder.tvLandmark.visibility = View.VISIBLE
            holder.tvBoardingPointName.setPadding(0,0,0,0)
        }
        holder.tvLandmark.text =
            java.lang.String.valueOf(data.landMark ?: context.getString(R.string.empty))
        // Coordinates are compared as text, so only a null or the exact string 0.0 hides the map
        // link; for example "0" or "0.00" still shows it.
        if(data.latitude != null && data.latitude != "0.0" && data.longitude != null && data.longitude!= "0.0"){
            holder.tvViewLocation.visible()
        }else{
            holder.tvViewLocation.gone()
        }
        if (data.contactNumbers != null) {
            holder.tvNo.visible()
            holder.tvNo.text = data.contactNumbers
        } else {
            holder.tvNo.gone()
        }
        // The tag tells the listener that this click is a map request; the position passed is the
        // one captured at this bind.
        holder.tvViewLocation.setOnClickListener {
            holder.tvViewLocation.tag = context.getString(R.string.viewonmap)
            onItemClickListener.onClick(holder.tvViewLocation, position)
        }
    }

    override fun getItemCount(): Int {
        return boardingPointsList.count()

    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var radioBoarding: RadioButton = view.findViewById(R.id.radioBoarding)
        var tvBoardingPointName: TextView = view.findViewById(R.id.tvBoardingPointName)
        var tvBoardingPointTime: TextView = view.findViewById(R.id.tvBoardingPointTime)
        var tvLandmark: TextView = view.findViewById(R.id.tvLandmark)
        var layoutChild: LinearLayout = view.findViewById(R.id.layoutChild)
        val tvViewLocation: TextView = view.findViewById(R.id.tvViewLocation)
        val tvNo: TextView = view.findViewById(R.id.tvViewNo)
        val viewBorder: View = view.findViewById(R.id.viewBorder)

        init {
            // adapterPosition is read at click time, and the full refresh rebinds every row so
            // only the new one stays checked; the listener then receives the radio view and that
            // index.
            radioBoarding.setOnClickListener {
                lastSelectedPosition = adapterPosition
                notifyDataSetChanged()
                onItemClickListener.onClick(radioBoarding, lastSelectedPosition)

            }
            // A tap on the row body looks the stop up by name in the list returned by passData on
            // a new BoardingPointFragment and stores that index, without refreshing the rows.
            layoutChild.setOnClickListener {
                Log.d("Tag size1", "boardingpoint copy1 ${this@BoardingPointsAdapter.boardingPointsList.count()}")
                val allBoardingPoints: MutableList<Stage> = BoardingPointFragment().passData()
                val name = this@BoardingPointsAdapter.boardingPointsList[adapterPosition].name

                // select the position of the matching stage in the full boarding point list
                if (!name.equals("")) {
                    // With duplicate names the last match wins; with no match or an empty name,
                    // the previous selection is kept and sent to the listener.
                    for (i in 0 until allBoardingPoints.count()) {
                        if (name.equals(allBoardingPoints[i].name)) {
                            lastSelectedPosition = i
                        }
                    }
                }
                onItemClickListener.onClick(radioBoarding, lastSelectedPosition)
            }


        }


    }

    /**
     * An empty result only sets flag; the list, the selection and the rows all stay as they were.
     */
    fun filterList(filterlist: MutableList<Stage>) {
        if (filterlist.size == 0) {
            flag = true
        } else {
            // the selection follows its stop into the new list, and is cleared when the stop is not in it
            lastSelectedPosition = filterlist.indexOf(boardingPointsList.getOrNull(lastSelectedPosition))
            boardingPointsList = filterlist
            flag = false
            // below line is to notify our adapter
            // as change in recycler view data.
            notifyDataSetChanged()
        }

    }
}
