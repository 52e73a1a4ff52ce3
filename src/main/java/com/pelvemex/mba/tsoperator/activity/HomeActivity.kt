/*
 * Runs the main bottom-navigation screen and wires its tabs to the nav host fragment. onCreate
 * reads login state, AppData flags and stored preferences to decide which tabs are visible, shows
 * a pending cloud message once, fetches a Firebase token when none is saved, and records whether
 * virtual payment is offered. Results from other screens come back through onActivityResult and
 * are handed to the HomeFragment in the nav host. Back on the home tab opens an exit dialog whose
 * buttons call okClick or cancelClick. checkIfLogin must run before the flavor branch in onCreate,
 * because that branch reads isCustomerLoggedIn.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.MenuView
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.ui.home.HomeFragment
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.MyContextWrapper
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.bumptech.glide.Glide
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.FirebaseMessaging
import java.util.Locale

class HomeActivity : AppCompatActivity(), ApiListener, AlertDialogListener {
    private val TAG = HomeActivity::class.java.simpleName
    /**
     * Holds the exit dialog built in onBackPressed so that okClick and cancelClick can close it;
     * it stays null until back is pressed on the home tab.
     */
    private var dialog: AlertDialog? = null

    private lateinit var name: String
    /**
     * Set only by checkIfLogin and read by the flavor branch in onCreate to show or hide the
     * bookings tab.
     */
    private var isCustomerLoggedIn = false
    lateinit var navView: BottomNavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        name = "chartBusFlavor"

        checkIfLogin()

        /** check for any notification messages from cloud*/
        if (ModelPreferencesManager.getString("pref cloud message") != null) {
            val fcmMessage = ModelPreferencesManager.getString("pref cloud message")
            // The popup appears only for a non-empty stored message, and showNotificationAlert
            // clears the message, so each cloud message is shown once.
            if (fcmMessage!!.length > 0) {
                showNotificationAlert()
                Log.d("sos", ModelPreferencesManager.getString("pref cloud message").toString())
            }
        }

        navView = findViewById(R.id.nav_view)

        val navController = findNavController(R.id.nav_host_fragment)

        val appBarConfiguration = AppBarConfiguration(
            setOf(
                R.id.navigation_home,
                R.id.navigation_explore,
                R.id.navigation_my_booking,
                R.id.navigation_more,
                R.id.navigation_contact_us
            )
        )

        navView.menu.findItem(R.id.navigation_contact_us).isVisible = false

        navView.setupWithNavController(navController)
        navView.menu.findItem(R.id.navigation_my_booking).title = getString(R.string.title_my_trips)

        // Jumps to the bookings tab only when the launching intent asks for it, the user has a
        // general login, and that tab's view is currently visible.
        if (intent.getBooleanExtra("isViewMyBookings", false) && AppData.isGeneralLogin) {
            val myBookingsMenuItem = navView.findViewById<View>(R.id.navigation_my_booking)
            if (myBookingsMenuItem.visibility == View.VISIBLE) navView.selectedItemId = R.id.navigation_my_booking
        }
        // A stored color response is needed before the tint is applied, but the colors come from
        // app resources. Unchecked items get colorBlackShadow and the checked item gets
        // colorPrimary. The negative state attribute means "not checked", and the first matching
        // state row wins.
        if (ModelPreferencesManager.getAppColorResponse() != null) {
            val states = arrayOf(
                intArrayOf(-android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_checked)
            )
            val colors = intArrayOf(
                resources.getColor(R.color.colorBlackShadow),
                resources.getColor(R.color.colorPrimary)
            )
            val myList = ColorStateList(states, colors)
            navView.itemIconTintList = myList
            navView.itemTextColor = myList
        }

        if(!AppData.isGeneralLogin){
            navView.menu.findItem(R.id.navigation_my_booking).isVisible = false
        }

        if(!AppData.showContactUs){
            navView.menu.findItem(R.id.navigation_contact_us).isVisible = false

        }

        AppData.addMoney = false

        /** get the FCM token from firebase */
        val fcmToken = ModelPreferencesManager.getString("pref fcm token")
        // A token is requested only when none is stored. On failure nothing is saved, so the next
        // onCreate tries again.
        if (fcmToken == null || fcmToken.length == 0) {
            FirebaseMessaging.getInstance().setAutoInitEnabled(true)  // To auto enable to generate device token
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w("TAG", "getInstanceId failed", task.exception)
                    return@addOnCompleteListener
                }

                // Get new FCM registration token
                val token = task.result
                // Only a non-empty token is saved, so an empty result still counts as "no token"
                // on the next launch.
                if (token != null && token.isNotEmpty()) {
                    ModelPreferencesManager.putString("pref fcm token", token)
                }
                // Log without exposing the token itself
                Log.d("TAG", "FCM token received")
            }
        }

        // Clears both trip dates each time this screen is created.
        AppData.nextDate = ""
        AppData.arrivalDate = ""

        // Stores a true or false virtual-payment flag in preferences from the payment types held
        // in AppData.
        isVirtualPaymentEnabled(AppData.payment_types)

        // Gets the controller of the same nav host that setupWithNavController used. The selection
        // listener below navigates with it.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val navController2 = navHostFragment.navController

        if (name == "chartBusFlavor") {

            navView.menu.findItem(R.id.navigation_explore).isVisible = false

            // This runs after the isGeneralLogin check, so the bookings tab visibility set here is
            // the one that stands.
            if (isCustomerLoggedIn) {
                navView.menu.findItem(R.id.navigation_my_booking).isVisible = true
            } else if (!isCustomerLoggedIn) {
                navView.menu.findItem(R.id.navigation_my_booking).isVisible = false
            }

        } else if (name == "mainFlavor") {

            navView.menu.findItem(R.id.navigation_explore).isVisible = false

        }

        // This listener replaces the one setupWithNavController installed earlier, so tab taps
        // only navigate through the calls in this block.
        navView.setOnNavigationItemSelectedListener { item ->

            when (item.itemId) {

                R.id.navigation_home -> {
                    navController2.navigate(R.id.navigation_home)
                    navView.menu.findItem(R.id.navigation_home).isVisible = true
                }

                R.id.navigation_explore -> {
                    navController2.navigate(R.id.navigation_explore)
                    navView.menu.findItem(R.id.navigation_explore)
                }

                R.id.navigation_my_booking -> {
                    navController2.navigate(R.id.navigation_my_booking)
                }

                R.id.navigation_contact_us -> {
                    navController2.navigate(R.id.navigation_contact_us)
                    navView.menu.findItem(R.id.navigation_contact_us).isVisible = false
                }

                R.id.navigation_more -> {
                    navController2.navigate(R.id.navigation_more)
                    navView.menu.findItem(R.id.navigation_more).isVisible = true
                }
            }
            // Returning true marks the tapped tab as selected in the bar. Navigation happens only
            // through the navigate calls above.
            true
        }
    }

    private fun checkIfLogin() {
        // Any missing link in the stored login response (body, customer or token) counts as not
        // logged in.
        if (ModelPreferencesManager.getLoginResponse()?.body?.customer?.authenticationToken != null) {
            isCustomerLoggedIn = true
            Log.d("IsThereLogin", "Logged in")
        } else Log.d(TAG, "Not Logged in")
    }

    /**
     * Logs the error and shows it as a toast. failure handles its message the same way.
     */
    override fun error(error: String) {
        Log.d(TAG, "error $error")
        toast(error)
    }

    override fun success(url: String, response: Any) {

    }

    override fun failure(message: String, url: String) {
        Log.d(TAG, "message $message")
        toast(message)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results are handled. Any other result code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            // A screen tag marks a result from a tagged screen. Only the calendar screen's tag is
            // acted on, and results without a tag are treated as a city selection.
            if (data?.getStringExtra(getString(R.string.SCREEN_TAG)) != null) {
                val screen_tag = data.getStringExtra(getString(R.string.SCREEN_TAG))
                if (CalendarActivity.TAG == screen_tag) {
                    val selectedDate = data.getStringExtra(getString(R.string.CALENDER_DATE)).toString()
                    val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
                    // Requires the first child fragment of the nav host to be a HomeFragment;
                    // otherwise the cast throws.
                    val fragment = navHostFragment.childFragmentManager.fragments[0] as HomeFragment
                    fragment.getCalenderDate(selectedDate)

                }
            } else {
                // toString on a missing extra yields the text "null", so a result without a city
                // name stores and forwards "null".
                val selectedCityType = data?.getStringExtra(getString(R.string.SELECTED_CITY_TYPE)).toString()
                val selectedCityName = data?.getStringExtra(getString(R.string.SELECTED_CITY_NAME)).toString()
                val selectedCityId = data?.getStringExtra(getString(R.string.SELECTED_CITY_ID)).toString()
                // The type is matched against the source and destination string resources. If it
                // matches neither, nothing is stored, but the values are still passed to
                // HomeFragment.
                if (selectedCityType == getString(R.string.selectSource)) {
                    ModelPreferencesManager.putString("pref source", selectedCityName)
                    ModelPreferencesManager.putString("pref source id", selectedCityId)
                } else if (selectedCityType == getString(R.string.selectDestination)) {
                    ModelPreferencesManager.putString("pref dest", selectedCityName)
                    ModelPreferencesManager.putString("pref dest id", selectedCityId)
                }
                Log.d(TAG, "selectedCityName=> $selectedCityName selectedCityId $selectedCityId selectedCityType $selectedCityType")

                val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
                val fragment = navHostFragment.childFragmentManager.fragments[0] as HomeFragment
                fragment.getDataFromActivity(selectedCityId, selectedCityName, selectedCityType)
            }
        }
    }

    override fun onBackPressed() {
        Log.d("back pressed", "12345")
        // The current tab comes from the bar's selected item, which the selection listener keeps
        // in step by returning true.
        val bnBottomNavigationView = findViewById<BottomNavigationView>(R.id.nav_view)
        val itemId = bnBottomNavigationView.selectedItemId
        when (itemId) {
            // On the home tab, back opens a confirm dialog instead of leaving. This activity is
            // the dialog listener, so its answer arrives in okClick or cancelClick.
            R.id.navigation_home -> {
                val exit = resources.getString(R.string.exit)
                val wantToExit = resources.getString(R.string.wantToExit)
                val yes = resources.getString(R.string.yes)
                val no = resources.getString(R.string.no)
                dialog = DialogUtils.alertFunction(this, exit, wantToExit, yes, no, this)
            }

            R.id.navigation_my_booking -> {
                super.onBackPressed()
            }

            else -> {
                super.onBackPressed()
            }
        }

    }

    /**
     * Closes the dialog if it is open, then finishes this activity and every activity below it in
     * the same task.
     */
    override fun okClick() {
        if (dialog != null && dialog!!.isShowing) {
            if (dialog != null) dialog!!.cancel()
        }
        finish()
        finishAffinity()
    }

    /**
     * Only closes the dialog; the screen stays open.
     */
    override fun cancelClick() {
        if (dialog != null && dialog!!.isShowing) if (dialog != null) dialog!!.cancel()
    }

    /**
     * Acts only when the bookings item's view is a menu item view, and passes it to the gone
     * extension.
     */
    fun removeTextLabel(navView: BottomNavigationView) {
        val item = navView.findViewById<View>(R.id.navigation_my_booking)
        if (item is MenuView.ItemView) {
            (item as ViewGroup).gone()
        }
    }

    /**
     * Does the same as removeTextLabel for the contact-us item.
     */
    fun removeTextLabel2(navView: BottomNavigationView) {
        val item = navView.findViewById<View>(R.id.navigation_contact_us)
        if (item is MenuView.ItemView) {
            (item as ViewGroup).gone()
        }
    }

    /**
     * this function shows a notification alert to user
     */
    private fun showNotificationAlert() {

        val fcmImage: String? = ModelPreferencesManager.getString("pref cloud image")
        var fcmMessage: String? = ModelPreferencesManager.getString("pref cloud message")

        // Despite the variable name, create() returns the AlertDialog itself, which is configured
        // and shown below.
        val dialogBuilder = AlertDialog.Builder(this@HomeActivity).create()

        val dialogView: View = LayoutInflater.from(this@HomeActivity).inflate(R.layout.popup_notification, null)

        // Since the dialog cannot be cancelled, only the button closes it.
        dialogBuilder.setCancelable(false)

        val appColorResponse = ModelPreferencesManager.getAppColorResponse()
        // The view with id cancel_button acts as the popup's OK button; its click cancels the
        // dialog.
        val okButton = dialogView.findViewById<TextView>(R.id.cancel_button)
        // The button is tinted only when a stored color response has a color that parses.
        appColorResponse?.iconsAndButtonsColor
            ?.let { runCatching { Color.parseColor(it) }.getOrNull() }
            ?.let { okButton.setTextColor(it) }

        /** set the status message */
        if (fcmMessage == null || fcmMessage.isEmpty()) {
            dialogView.findViewById<TextView>(R.id.fcm_small_message).visibility = View.GONE
            dialogView.findViewById<ScrollView>(R.id.fcm_big_message_scroll).visibility = View.GONE
        } else if (fcmMessage.length <= 95) {
            //if character length is less then 95
            dialogView.findViewById<TextView>(R.id.fcm_small_message).visibility = View.VISIBLE
            dialogView.findViewById<ScrollView>(R.id.fcm_big_message_scroll).visibility = View.GONE
            dialogView.findViewById<TextView>(R.id.fcm_small_message).text = fcmMessage
        } else {
            //if character length is more then 95
            dialogView.findViewById<TextView>(R.id.fcm_small_message).visibility = View.GONE
            dialogView.findViewById<ScrollView>(R.id.fcm_big_message_scroll).visibility = View.VISIBLE
            dialogView.findViewById<TextView>(R.id.fcm_big_message).text = fcmMessage
        }

        /** set the image from cloud */
        if (fcmImage == null || fcmImage.isEmpty()) {
            dialogView.findViewById<ImageView>(R.id.fcm_image).visibility = View.GONE
        } else {
            dialogView.findViewById<ImageView>(R.id.fcm_image).visibility = View.VISIBLE
            // Glide loads the stored image address into the image view asynchronously.
            Glide.with(this@HomeActivity).load(fcmImage).into(dialogView.findViewById(R.id.fcm_image))
        }

        /** nullify the message data */
        ModelPreferencesManager.putString("pref cloud message", null)
        ModelPreferencesManager.putString("pref cloud image", null)

        dialogView.findViewById<View>(R.id.cancel_button).setOnClickListener { dialogBuilder.cancel() }

        dialogBuilder.setView(dialogView)
        dialogBuilder.show()

    }

    /**
     * change the language of the app
     *
     * @param lang - 'Language code'
     */
    fun setLanguage(lang: String) {
        // Sets the JVM default locale and this activity's resource configuration. Only resources
        // looked up afterward use the new language; views already on screen keep their text.
        val local = Locale(lang)
        Locale.setDefault(local)

        val configuration: Configuration = resources.configuration
        configuration.setLocale(local)
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context with the saved language so resources resolve in that language
        // from the start. A null base context throws here.
        super.attachBaseContext(MyContextWrapper.wrap(newBase!!, ModelPreferencesManager.getSelectedLanguage()))
    }

    /**
     * this method is to verify if RB pass is enabled or not
     *  @param payment_types
     */
    private fun isVirtualPaymentEnabled(payment_types: String?) {
        Log.d("TAG", "isVirtualPaymentEnabled: " + payment_types?.contains("Rb Pass"))
        // The match is a case-sensitive substring test. For example, "Cash,Rb Pass" gives true,
        // while "rb pass" or a null value gives false.
        if (payment_types != null && payment_types.contains("Rb Pass")) {

            ModelPreferencesManager.putVirtualPayment(true)

        } else {
            ModelPreferencesManager.putVirtualPayment(false)
        }
    }


}
