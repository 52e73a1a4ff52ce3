package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.ColorLegendsAdapter
import com.pelvemex.mba.tsoperator.adapter.FilterPriceAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.color_legends.ColorLegends
import com.pelvemex.mba.tsoperator.pojo.filter_price.FilterPriceModel
import com.pelvemex.mba.tsoperator.pojo.service_details.SeatDetail
import com.pelvemex.mba.tsoperator.pojo.service_details.ServiceDetails
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.setBoardingPoint
import com.pelvemex.mba.tsoperator.util.common.setBoardingPointReturn
import com.pelvemex.mba.tsoperator.util.common.setDroppingPoint
import com.pelvemex.mba.tsoperator.util.common.setDroppingPointReturn
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.toast

class CoachActivity : AppCompatActivity(), View.OnClickListener, ApiListener, OnItemClickListener {

	private lateinit var colorLegendsList: MutableList<ColorLegends>
	private var selectedFilterPrice = ""
	private var selectedSeatDetails = arrayListOf<SeatDetail>()
	private var filterPriceList = mutableListOf<FilterPriceModel>()
	private var lowerAvailableSeat: Int = 0
	private var upperAvailableSeat: Int = 0

	private val TAG: String = CoachActivity::class.java.simpleName
	private lateinit var layoutManager: RecyclerView.LayoutManager
	private var sourceId: String = ""
	private var destinationId: String = ""
	private var source: String = ""
	private var destination: String = ""
	private var journeyDate: String = ""
	private var busType: String = ""
	private var busName: String = ""
	private var departureTime: String = ""
	private var isRound: Boolean = false
	private var returnDate: String = ""
	private var journeyDuration: String = ""
	private var resId: String = ""
	private var seletedFareTab = 0
	private var gotoBPDP: Boolean = false
	private var serviceDetails: ServiceDetails = ServiceDetails()
	private lateinit var filterPriceAdapter: FilterPriceAdapter
	private lateinit var colorLegendsAdapter: ColorLegendsAdapter
	private lateinit var layoutManagerGrid: GridLayoutManager
	private var boardingAt: String = ""
	private var dropOff: String = ""
	private var boardingPt: String = ""
	private var droppingPt: String = ""

	/**
	 * Moves on from seat selection, and needs at least one selected seat. If boarding and dropping
	 * fares are not allowed, the trip details go to BoardingDroppingActivity. Otherwise both point
	 * fields must be filled first, and the saved points are reused.
	 */
	private fun navigateBoardingDroppingActivity() {
		if (selectedSeatDetails.isNotEmpty()) {
			if (!AppData.isAllowBpDpFare) {
				gotoBPDP = true
				var intent = Intent(
					this@CoachActivity,
					BoardingDroppingActivity::class.java
				)
				intent.putExtra(
					getString(R.string.SCREEN_IS_ROUND),
					isRound
				)
				intent.putExtra(
					getString(R.string.SOURCE),
					source
				)
				intent.putExtra(
					getString(R.string.DESTINATION),
					destination
				)
				intent.putExtra(
					getString(R.string.SOURCE_ID),
					sourceId
				)
				intent.putExtra(
					getString(R.string.DESTINATION_ID),
					destinationId
				)
				intent.putExtra(
					getString(R.string.DURATION),
					journeyDuration
				)
				intent.putExtra(
					getString(R.string.JOURNEY_DATE),
					journeyDate
				)
				intent.putExtra(
					getString(R.string.BUS_TYPE),
					busType
				)
				intent.putExtra(
					getString(R.string.BUS_NAME),
					busName
				)
				intent.putExtra(
					getString(R.string.DEPARTURE_TIME),
					departureTime
				)
				intent.putExtra(
					getString(R.string.RESERVATION_ID),
					resId
				)
				startActivity(intent)
			} else {
				// Checks the shown text, not boardingAt or dropOff, so a point counts as chosen
				// once onActivityResult has filled the field.
				if (findViewById<TextView>(R.id.tv_source).text.isEmpty()) {
					val pleaseSelectBP: String = getString(R.string.pleaseSelectBP)
					toast(this@CoachActivity, pleaseSelectBP)
				} else if (findViewById<TextView>(R.id.tv_destination).text.isEmpty()) {
					val pleaseSelectDP: String = getString(R.string.pleaseSelectDP)
					toast(this@CoachActivity, pleaseSelectDP)
				} else {
					if (AppData.isRoundTrip && returnDate.isNotEmpty()) {
						var boarding: Stage = Stage()
						// The !! throws if a boarding or dropping preference was never stored, so
						// those keys must be written before this point is reached.
						boarding.id = ModelPreferencesManager.getString("pref boarding id")!!
						boarding.name = ModelPreferencesManager.getString("pref boarding")!!
						var dropping: Stage = Stage()
						dropping.id =
							ModelPreferencesManager.getString("pref dropping id")!!
						dropping.name = ModelPreferencesManager.getString("pref dropping")!!
						// On the return leg both legs are now known, so it goes straight to
						// passenger details. On the onward leg it stores the onward points and
						// opens AvailableRoutesActivity in round mode to pick the return service.
						if (isRound) {
							setBoardingPointReturn(boarding)
							setDroppingPointReturn(dropping)
							var intent = Intent(
								this@CoachActivity,
								PassengerDetailsActivity::class.java
							)
							intent.putExtra(
								getString(R.string.SOURCE),
								boardingPt
							)
							intent.putExtra(
								getString(R.string.DESTINATION),
								droppingPt
							)
							startActivity(intent)
						} else {
							setBoardingPoint(boarding)
							setDroppingPoint(dropping)
							ModelPreferencesManager.putString(
								"pref journey date day",
								journeyDate
							)
							ModelPreferencesManager.putString(
								"pref is return type",
								getString(R.string.TRUE)
							)
							var intent = Intent(
								this@CoachActivity,
								AvailableRoutesActivity::class.java
							)
							intent.putExtra(
								getString(R.string.SCREEN_IS_ROUND),
								true
							)
							startActivity(intent)
						}
					} else {
						var boarding: Stage = Stage()
						boarding.id = ModelPreferencesManager.getString("pref boarding id")!!
						// These reads must stay before the writes below, which overwrite "pref
						// boarding" and "pref dropping" with boardingAt and dropOff.
						boarding.name = ModelPreferencesManager.getString("pref boarding")!!
						setBoardingPoint(boarding)
						var dropping: Stage = Stage()
						dropping.id =
							ModelPreferencesManager.getString("pref dropping id")!!
						dropping.name = ModelPreferencesManager.getString("pref dropping")!!
						setDroppingPoint(dropping)
						// Records a one-way journey ("pref is return type" set to FALSE) so later
						// screens read these values as the only leg.
						ModelPreferencesManager.putString("pref source id", sourceId)
						ModelPreferencesManager.putString("pref dest id", destinationId)
						ModelPreferencesManager.putString("pref boarding", boardingAt)
						ModelPreferencesManager.putString("pref dropping", dropOff)
						ModelPreferencesManager.putString("pref journey date day", journeyDate)
						ModelPreferencesManager.putString(
							"pref is return type",
							getString(R.string.FALSE)
						)
						var intent = Intent(
							this@CoachActivity,
							PassengerDetailsActivity::class.java
						)
						intent.putExtra(
							getString(R.string.SOURCE),
							boardingPt
						)
						intent.putExtra(
							getString(R.string.DESTINATION),
							droppingPt
						)
						startActivity(intent)
					}
				}
			}
		} else {
			val pleaseSelectSeat: String = getString(R.string.pleaseSelectSeat)
			toast(this@CoachActivity, pleaseSelectSeat)
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (resultCode == Activity.RESULT_OK) {
			// toString() on a null extra or null data gives the text "null". That matches neither
			// type below, so nothing changes.
			var selectedType: String = data?.getStringExtra(getString(R.string.SELECTED_CITY_TYPE)).toString()
			var selectedDetails: String = data?.getStringExtra(getString(R.string.SELECTED_CITY_DETAILS)).toString()
			var selectedId: String = data?.getStringExtra(getString(R.string.SELECTED_CITY_ID)).toString()

			if (selectedType == getString(R.string.selectBoarding)) {
				findViewById<TextView>(R.id.tv_source).text = selectedDetails
				boardingAt = selectedId
			} else if (selectedType == getString(R.string.selectDropping)) {
				findViewById<TextView>(R.id.tv_destination).text = selectedDetails
				dropOff = selectedId
			}
		}
	}

	private fun legendColorsDialog() {
		val dialog = Dialog(this)
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
		dialog.setContentView(R.layout.dialog_legend_colors)
		dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
		dialog.setCancelable(false)
		dialog.setCanceledOnTouchOutside(true)

		// colorLegendsList is lateinit, so it must be assigned before the dialog opens or this
		// line throws.
		Log.d(TAG, "colorLegendsList " + colorLegendsList.size)
		// Set the adapter only when there are color legends to show
		if (colorLegendsList.isNotEmpty()) {
			setColorLegendAdapter(dialog)
		}

		// The close button is hidden, but its listener stays. The dialog still closes by touching
		// outside it or by the 5000 ms timer below.
		gone(dialog.findViewById(R.id.button_close))
		dialog.findViewById<ImageView>(R.id.button_close).setOnClickListener { dialog.cancel() }

		dialog.show()
		// Dismisses the legend after 5 seconds even if the user has not closed it.
		Handler().postDelayed({ dialog.dismiss() }, 5000)
	}

	private fun setColorLegendAdapter(dialog: Dialog) {
		// Shows legends three per row.
		layoutManagerGrid = GridLayoutManager(this, 3)
		dialog.findViewById<RecyclerView>(R.id.rvLegendColors).layoutManager = layoutManagerGrid
		colorLegendsAdapter = ColorLegendsAdapter(this@CoachActivity, colorLegendsList)
		dialog.findViewById<RecyclerView>(R.id.rvLegendColors).adapter = colorLegendsAdapter
	}

	private fun setFilterAdapter() {
		layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
		findViewById<RecyclerView>(R.id.rvFilter).layoutManager = layoutManager
		filterPriceAdapter = FilterPriceAdapter(
			this@CoachActivity,
			this@CoachActivity,
			filterPriceList
		)
		findViewById<RecyclerView>(R.id.rvFilter).adapter = filterPriceAdapter

		// The first tab, index 0, starts selected, so the first price filter is applied as soon as
		// the adapter is set.
		setFilterViews(0)
	}

	/**
	 * Rebuilds every fare tab from filterPriceList on each call. The tab at selectedPosition is
	 * highlighted, the seat counts are reset, and service details are reloaded for that price.
	 * Does nothing to the tabs when the list is empty.
	 */
	private fun setFilterViews(selectedPosition: Int) {
		if (filterPriceList.size > 0) {
			seletedFareTab = selectedPosition

			findViewById<LinearLayout>(R.id.layout_filter_price).visibility
			findViewById<LinearLayout>(R.id.layout_filter_price).removeAllViews()
			findViewById<LinearLayout>(R.id.layout_filter_price).visibility

			// Last valid index. For three prices the loop runs over 0..2.
			val num_tabs: Int = filterPriceList.size - 1
			for (i in 0..num_tabs) {

				val itemView = (layoutInflater.inflate(R.layout.item_fare_list, null) as View)

				var textView: TextView = itemView.findViewById(R.id.tvFilterPrice)
				var layoutFilter: LinearLayout = itemView.findViewById(R.id.layoutFilter)

				// The "ALL" entry is shown as is. Other prices get the currency prefix, so
				// currencyType "Rs" and price "450" show "Rs 450".
				if (filterPriceList.get(i).price == "ALL") {
					textView.text = filterPriceList.get(i).price.toString()
				} else {
					textView.text = AppData.currencyType + " " + filterPriceList.get(i).price
				}

				if (selectedPosition == i) {
					layoutFilter.setBackgroundColor(Color.parseColor("#4a4a4a"))
					textView.setTextColor(resources.getColor(R.color.colorWhite))
					lowerAvailableSeat = 0
					upperAvailableSeat = 0
					selectedFilterPrice = filterPriceList.get(selectedPosition).price.toString()
					this.serviceDetailsResponse(serviceDetails, selectedPosition)
				} else {
					layoutFilter.background =
						resources.getDrawable(R.drawable.layout_rounded_shape_without_corner)
					textView.setTextColor(resources.getColor(R.color.colorBlackShadow))
				}

				//passing index of the button for click function
				layoutFilter.tag = i

				//click listener
				layoutFilter.setOnClickListener {

					// Tapping the tab that is already selected is ignored, so the same filter is
					// not reloaded.
					if (seletedFareTab != layoutFilter.tag as Int) {
						setFilterViews(layoutFilter.tag as Int)

						lowerAvailableSeat = 0
						upperAvailableSeat = 0
						selectedFilterPrice = filterPriceList.get(layoutFilter.tag as Int)
							.price.toString()
						this.serviceDetailsResponse(serviceDetails, layoutFilter.tag as Int)
					}
				}

				findViewById<LinearLayout>(R.id.layout_filter_price).addView(itemView)

				if (i == num_tabs) {
					return
				}
			}
		} else {
			findViewById<LinearLayout>(R.id.layout_filter_price).visibility
		}
	}

	/**
	 * Called from FilterPriceAdapter with an index into filterPriceList. An index outside the list
	 * throws.
	 */
	override fun onClick(view: View, position: Int) {
		lowerAvailableSeat = 0
		upperAvailableSeat = 0
		selectedFilterPrice = filterPriceList[position].price.toString()
		this.serviceDetailsResponse(serviceDetails, position)
	}
}
