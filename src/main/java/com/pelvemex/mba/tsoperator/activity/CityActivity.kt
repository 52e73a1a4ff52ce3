/*
 * Shows a searchable list of origin or destination cities and returns the picked one to the
 * caller. init reads the stored origin and destination lists and sorts each by name. Depending on
 * the selection-type extra, it copies the matching list into cityList as CityModel items and
 * attaches the adapter. Typing in the search box rebuilds filterdNames from cityList and hands it
 * to the adapter. A tapped row is resolved to a name and id, from filterdNames when it has entries
 * and otherwise from the sorted source list. They are returned with RESULT_OK, together with the
 * title text that marks which kind of city was chosen.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.CityAdapter
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.destination_pair.CityModel
import com.pelvemex.mba.tsoperator.pojo.destination_pair.Destination
import com.pelvemex.mba.tsoperator.pojo.destination_pair.Origin
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode

import kotlinx.android.synthetic.main.activity_city.*

class CityActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener {
    private val TAG: String = CityActivity::class.java.simpleName
    private lateinit var layoutManagerCity: RecyclerView.LayoutManager
    // Assigned in init only for the source and destination types; search reads it, so it must be
    // set before any text change.
    private lateinit var cityList: MutableList<CityModel>
    // Null until setCityAdapter runs, hence the safe call in search.
    private var cityAdapter: CityAdapter?=null
    private var originList = mutableListOf<Origin>()
    private var destinationList = mutableListOf<Destination>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city)
        init()
        // Only afterTextChanged does work; each edit re-filters the full cityList.
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                search(s.toString())
            }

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
        })
    }

    fun setColorTheme() {
        val appColorPref = ModelPreferencesManager.appColorResponse
        if(appColorPref!=null){
            // The toolbar gets the fixed colorPrimary rather than a value from the stored config.
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
            var textColor = appColorPref?.textFieldPlaceholderColor
            // The title takes the placeholder color and the main layout the view background color,
            // both through changeColorCode.
            changeColorCode(textColor, tv_back, 0, appColorPref?.textFieldPlaceholderColor)

            var viewBgColor = appColorPref.viewBgColor
            changeColorCode(viewBgColor, main_layout, 4, appColorPref.textFieldPlaceholderColor)
            // parseColor throws if the stored placeholder color is not a valid color string.
            val myColor = Color.parseColor(appColorPref?.textFieldPlaceholderColor)
            toolbar_image_back.setColorFilter(myColor, PorterDuff.Mode.SRC_IN)
        }

    }
    // Empty until a search adds matches; while it is empty, onClick indexes the full origin or
    // destination list.
    private var filterdNames: MutableList<CityModel> = ArrayList()


    // Case-insensitive substring match, and cities with a null name are skipped. For example,
    // "mon" keeps "Monterrey", and empty text keeps every named city.
    private fun search(text: String) {
        filterdNames = ArrayList()
        for (item in cityList) {
            Log.d(TAG + " text ", item.name.toString() + "   " + text)
            if (item.name != null && item.name!!.toLowerCase().contains(text.toLowerCase())) {
                filterdNames.add(item)
            }
        }
        cityAdapter?.filterList(filterdNames)
    }

    private fun init() {
        // Both lists are sorted by name here, and onClick indexes these sorted lists, so cityList
        // must be built from them in the same order for positions to line up.
        if (ModelPreferencesManager.originCity != null)  {
            originList = ModelPreferencesManager.originCity!!
            originList.sortBy {it.name }
        }
        if (ModelPreferencesManager.destinationCity != null) {
            destinationList = ModelPreferencesManager.destinationCity!!
            destinationList.sortBy {it.name }
        }
        intent = intent
        // Calling toString on a missing extra yields the text "null", which matches neither type,
        // so the title is cleared.
        var cityType = intent.getStringExtra(getString(R.string.CITY_SELECTION_TYPE)).toString()
        if (cityType!= null && originList != null) {
            if (cityType == getString(R.string.SOURCE_SELECTION)) {
                tv_back.text = getString(R.string.selectSource)
                cityList = mutableListOf()
                // For an empty origin list, the range 0..-1 is empty and the adapter is set with
                // no rows.
                for (index in 0..originList.size - 1) {
                    val cityModel = CityModel()
                    cityModel.id = originList[index].id.toString()
                    cityModel.name = originList[index].name
                    cityList.add(cityModel)
                }
                setCityAdapter()
            } else if (cityType == getString(R.string.DESTINATION_SELECTION)) {
                tv_back.text = getString(R.string.selectDestination)
                cityList = mutableListOf()
                // Unlike the source branch, the destination adapter is attached only when the list
                // has entries.
                if(destinationList != null && destinationList.isNotEmpty()) {
                    for (index in 0..destinationList.size-1) {
                        val cityModel = CityModel()
                        cityModel.id = destinationList[index].id.toString()
                        cityModel.name = destinationList[index].name
                        cityList.add(cityModel)
                    }
                    setCityAdapter()
                }
            } else {
                tv_back.text = getString(R.string.empty)
            }
        }

        clickListener()
        setColorTheme()
    }

    private fun clickListener() {
        btn_back.setOnClickListener(this)
    }

    private fun setCityAdapter() {
        // Builds a fresh layout manager and adapter each time; the adapter is given cityList,
        // which search later narrows through filterList.
        layoutManagerCity = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvCity.setLayoutManager(layoutManagerCity)
        cityAdapter = CityAdapter(
            this,
            this,
            cityList
        )
        rvCity.adapter = cityAdapter
    }

    // The title text is the only record of the selection type, so it decides which list is
    // indexed. If a name is null, the !! throws; the exception is caught and logged, and the
    // screen stays open with no result set.
    override fun onClick(view: View, position: Int) {
       try {
           var name = ""
           var id = ""
           if (tv_back.text == getString(R.string.selectSource)) {
               if (filterdNames.isEmpty()) {
                   name = originList[position].name!!
                   id = originList[position].id.toString()
               } else {
                   name = filterdNames[position].name!!
                   id = filterdNames[position].id.toString()
               }
           } else {
               if (filterdNames.isEmpty()) {
                   name = destinationList[position].name!!
                   id = destinationList[position].id.toString()
               } else {
                   name = filterdNames[position].name!!
                   id = filterdNames[position].id.toString()
               }
           }
           val intent = Intent()
           // The title is returned as the selected type so the caller can tell a source pick from
           // a destination pick.
           intent.putExtra(getString(R.string.SELECTED_CITY_TYPE), tv_back.text)
           intent.putExtra(getString(R.string.SELECTED_CITY_NAME), name)
           intent.putExtra(getString(R.string.SELECTED_CITY_ID), id)
           setResult(RESULT_OK, intent)
           finish()
       }catch (ex : Exception){
           Log.d(TAG, "exceptionMsg ${ex.message}")

       }
    }

    // Second onClick overload, from View.OnClickListener; only the back button is handled.
    override fun onClick(v: View?) {
        when (v?.id) {
            com.pelvemex.mba.charteredbus.R.id.btn_back -> {
                onBackPressed()
            }
        }
    }
}
