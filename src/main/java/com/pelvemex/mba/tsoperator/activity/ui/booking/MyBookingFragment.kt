/*
 * Shows the signed-in user's bookings, split into upcoming, past and cancelled tabs, or shows a
 * login and sign-up prompt when no login is stored. When the view is created and again on every
 * resume, init reads the auth token from ModelPreferencesManager, switches between the two layouts
 * and loads a logo. If there is a token and a network connection, it sends the booking request
 * through ApiRepo, passing this fragment as the ApiListener. The success callback sorts the
 * transactions into three lists and gives them to a BookingPagerAdapter bound to the ViewPager and
 * TabLayout, while the error and failure callbacks only show a toast. The lateinit view fields are
 * set in init, so init must run before bookingApi or success use them.
 */
package com.pelvemex.mba.tsoperator.activity.ui.booking

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.activity.MainActivity
import com.pelvemex.mba.tsoperator.activity.SignupActivity
import com.pelvemex.mba.tsoperator.adapter.BookingPagerAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.booking.BookingModel
import com.pelvemex.mba.tsoperator.pojo.booking.Transaction
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.firebaseLogEvent
import com.pelvemex.mba.tsoperator.util.common.getDateYMD
import com.pelvemex.mba.tsoperator.util.common.getYesterdayDate
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout

import java.text.SimpleDateFormat

class MyBookingFragment : Fragment(), ApiListener, View.OnClickListener {
    
    /**
     * Set by init and passed to ApiRepo.callRetrofit together with the request.
     */
    private lateinit var progressBar: ProgressBar
    private lateinit var root: View
    private lateinit var viewPager: ViewPager
    private lateinit var tabs: TabLayout

    private var authToken: String? = null
    private val TAG = "MyBookingFragment"
    /**
     * Assigned only when a 200 response has a non-empty transaction list, so it stays
     * uninitialized for the other responses.
     */
    private lateinit var transactions: List<Transaction>
    /**
     * Holds the request's toString text, which is passed to ApiRepo as the url argument of the
     * call.
     */
    private lateinit var bookingUrl: String

    /**
     * These three lists are created fresh on each success call, and the pager adapter is built
     * from these new references.
     */
    private lateinit var futureList: MutableList<Transaction>
    private lateinit var previousList: MutableList<Transaction>
    private lateinit var cancelledList: MutableList<Transaction>

    /**
     * Has no effect when appColorResponse is null. Every lookup goes through root, so the view
     * must already be inflated. The number argument is passed to changeColorCode unchanged.
     */
    fun setColorTheme() {
        ModelPreferencesManager.appColorResponse?.let { appColorResponse ->
            with(appColorResponse) {

                changeColorCode(iconsAndButtonsColor, root.findViewById<TabLayout>(R.id.tabs_booking), 5, textTitleColor)
                changeColorCode(iconsAndButtonsColor, root.findViewById<Button>(R.id.btnLogin), 11, textTitleColor)
                changeColorCode(iconsAndButtonsColor, root.findViewById<TextView>(R.id.tvSignUp), 0, textTitleColor)
                changeColorCode(navBgColor, root.findViewById<LinearLayout>(R.id.card_view_header), 4, textTitleColor)
                changeColorCode(navBgColor, root.findViewById<CardView>(R.id.card_view_header_not_login), 6, textTitleColor)
                changeColorCode(textFieldPlaceholderColor, root.findViewById<TextView>(R.id.tvTitle), 0, textFieldPlaceholderColor)
                changeColorCode(textFieldPlaceholderColor, root.findViewById<TextView>(R.id.tvTitleBooking), 0, textFieldPlaceholderColor)

            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        root = inflater.inflate(R.layout.fragment_booking, container, false)
        // Runs here so the views are set up before root is returned. onResume runs it again, so
        // the token, the layouts and the request are checked once more each time the fragment
        // comes back to the foreground.
        init()
        return root
    }

    override fun onResume() {
        super.onResume()
        init()
    }

    private fun init() {
        // Logs the analytics event on every init call, so it is logged on each create and each
        // resume.
        requireActivity().firebaseLogEvent("my_bookings", "my_bookings", "my bookings page")

        // Reads views directly through root, so it does not depend on the fields assigned below
        // it.
        changeUiConfiguration()
        progressBar = root.findViewById(R.id.progress_bar)
        viewPager = root.findViewById(R.id.viewpager_booking)
        tabs = root.findViewById(R.id.tabs_booking)
        clickListener(root)

        // The token is re-read here on every call and cleared when no login is stored.
        authToken = null
        // If loginResponse, body, customer or the token is null, authToken stays null and the
        // logged-out layout is shown.
        if (ModelPreferencesManager.loginResponse != null) {
            val body = ModelPreferencesManager.loginResponse?.body
            authToken = body?.customer?.authenticationToken
        }
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // HomeActivity.
        val homeActivity = requireActivity() as HomeActivity

        Log.d(TAG, "authToken set: ${authToken != null}")
        if (authToken != null) {
            root.findViewById<LinearLayout>(R.id.layout_booking).visible()
            root.findViewById<LinearLayout>(R.id.layout_not_logged_in).gone()

            (root.findViewById(R.id.tvTitleBooking) as TextView).text = getString(R.string.title_my_trips)

            // Uses mobileNavigationLogoURL when it is neither null nor empty and falls back to
            // bigLogo otherwise. On API 23 and above, changeUiConfiguration has already hidden
            // img_logo.
            if(AppData.mobileNavigationLogoURL.isNullOrEmpty().not()){
                activity?.let { it1 ->
                    Glide.with(it1).load(AppData.mobileNavigationLogoURL)
                        .into(root.findViewById(R.id.img_logo))
                }
            }
            else {
                activity?.let { it1 ->
                    Glide.with(it1).load(AppData.bigLogo).into(root.findViewById(R.id.img_logo))
                }
            }
            // The !! throws if the fragment is detached. With no network, the user gets a toast
            // and the tab content is left as it was.
            if (activity?.isNetworkAvailable()!!)
                bookingApi()
            else
                activity?.noNetworkToast()
        } else {
            // Logged-out branch: hides the booking layout and fills the prompt's logo and text.
            root.findViewById<LinearLayout>(R.id.layout_booking).gone()
            root.findViewById<LinearLayout>(R.id.layout_not_logged_in).visible()

            if(AppData.mobileNavigationLogoURL.isNullOrEmpty().not()){
                activity?.let { it1 ->
                    Glide.with(it1).load(AppData.mobileNavigationLogoURL)
                        .into(root.findViewById(R.id.img_logo_logout))
                }
            }
            else {
                activity?.let { it1 ->
                    Glide.with(it1).load(AppData.bigLogo).into(root.findViewById(R.id.img_logo_logout))
                }
            }


            (root.findViewById(R.id.tvTitle) as TextView).text = getString(R.string.title_my_bookings)
            (root.findViewById(R.id.tvSubtitle) as TextView).text =
                getString(R.string.bookingSubTitle)
            (root.findViewById(R.id.tvBody) as TextView).text = getString(R.string.bookingBody)
        }
    }

    /**
     * Restyles the header, tabs and pager only on API 23 (M) and above. Below that level the
     * layout keeps its XML styling.
     */
    private fun changeUiConfiguration() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            root.findViewById<LinearLayout>(R.id.card_view_header).setBackgroundColor(resources.getColor(R.color.colorPrimary))
            root.findViewById<LinearLayout>(R.id.card_view_header).elevation = 0F
            root.findViewById<TextView>(R.id.tvTitleBooking).setTextColor(context?.getColor(R.color.white)!!)
            root.findViewById<ImageView>(R.id.img_logo).gone()
            // A weight of 1 lets the title take the space left in the row after the logo is
            // hidden, and centered gravity then centers the text in that space.
            val layoutParams = root.findViewById<TextView>(R.id.tvTitleBooking).layoutParams as LinearLayout.LayoutParams
            layoutParams.weight = 1f
            root.findViewById<TextView>(R.id.tvTitleBooking).layoutParams = layoutParams
            root.findViewById<LinearLayout>(R.id.titleLL)
                ?.requestLayout()
            root.findViewById<TextView>(R.id.tvTitleBooking)?.let {
                it.gravity = Gravity.CENTER
            }
            val colorTab = DialogUtils.colorCodes
            // Applies the tab colors from DialogUtils.colorCodes first. The next two lines then
            // override the tab text and indicator colors with white and yellowDark.
            changeColorCode(colorTab.iconsAndButtonsColor, root.findViewById<TabLayout>(R.id.tabs_booking), 5, resources?.getColor(R.color.colorPrimary).toString())
            root.findViewById<TabLayout>(R.id.tabs_booking).setTabTextColors(resources.getColor(R.color.white),resources.getColor(R.color.yellowDark))
            root.findViewById<TabLayout>(R.id.tabs_booking).setSelectedTabIndicatorColor(resources.getColor(R.color.yellowDark))
            root.setBackgroundColor(resources.getColor(R.color.colorPrimary))
            root.findViewById<ViewPager>(R.id.viewpager_booking).setBackgroundDrawable(resources?.getDrawable(R.drawable.two_side_round_corner))

        }
    }

    /**
     * Both views send their clicks to this fragment's onClick.
     */
    private fun clickListener(root: View) {
        root.findViewById<Button>(R.id.btnLogin).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvSignUp).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Compares the id against the charteredbus R class, while the listeners were attached
            // using the tsoperator R ids.
            com.pelvemex.mba.charteredbus.R.id.btnLogin -> {
                startActivity(Intent(activity, MainActivity::class.java))
            }
            com.pelvemex.mba.charteredbus.R.id.tvSignUp -> {
                startActivity(Intent(activity, SignupActivity::class.java))
            }
        }
    }

    /**
     * Requires a non-null authToken, which holds because init calls this only in its token branch.
     * A new OkHttp client and Retrofit instance are built on each call, and the token is sent as
     * both arguments of getBooking.
     */
    private fun bookingApi() {
        val httpClient = APIClient.provideOkHttpClient()
        val retrofit = APIClient.getClient(httpClient)!!
        val apiInterface = retrofit.create(ApiInterface::class.java)
        val call = apiInterface.getBooking(authToken!!, authToken!!)
        // call.request() builds the request without running it, so the text can be taken before
        // the call starts.
        bookingUrl = call.request().toString()

        Log.d(TAG, "bookingCall: bookingUrl $bookingUrl")
        Log.d(TAG, "bookingCall: authToken set: ${authToken != null}")
        // The progress bar and the host activity are handed to ApiRepo along with this listener,
        // which receives the result.
        ApiRepo.callRetrofit(
            call,
            this,
            bookingUrl,
            activity?.applicationContext!!,
            progressBar,
            activity as AppCompatActivity
        )
    }

    /**
     * Does nothing visible unless code is 200. Any other code leaves the tabs and the empty
     * message in their current state.
     */
    override fun success(url: String, response: Any) {
        futureList = mutableListOf()
        previousList = mutableListOf()
        cancelledList = mutableListOf()
        val bookingModel = response as BookingModel

        if (bookingModel.code == 200) {
            // A null or empty transaction list hides the tabs and shows the no-booking message.
            if (!bookingModel.body?.transactions.isNullOrEmpty()) {
                root.findViewById<LinearLayout>(R.id.layout_tabs).visible()
                root.findViewById<TextView>(R.id.tvNoBooking).gone()

                transactions = bookingModel.body?.transactions!!

                futureList.clear()
                previousList.clear()
                cancelledList.clear()

                if (transactions.isNotEmpty()) {
                    if (transactions.size > 0) {
                        for (i in 0..transactions.size - 1) {
                            try {

                                // The match is exact and case-sensitive. Cancelled and partially
                                // cancelled bookings go to the cancelled tab whatever their travel
                                // date.
                                if (transactions[i].transactionStatus == "Cancelled" || transactions[i].transactionStatus == "Partially Cancelled") {
                                    cancelledList.add(transactions[i])
                                } else {
                                    // Specify the input date format
                                    val inputDateFormat = SimpleDateFormat("yyyy-MM-dd")

                                    // Parse the input date to Date object
                                    val givenDate =
                                        inputDateFormat.parse(transactions[i].travelDate)

                                    // Get yesterday's date
                                    val yesterdayDate =
                                        inputDateFormat.parse(getDateYMD(getYesterdayDate()))

                                    // Compare the given date with yesterday's date
                                    if (givenDate.after(yesterdayDate)) {
                                        // Strictly after yesterday means a trip dated today or
                                        // later counts as upcoming, and one dated yesterday or
                                        // earlier counts as past. A travel date that is null or
                                        // does not parse as yyyy-MM-dd throws, the empty catch
                                        // swallows it, and that transaction appears in none of the
                                        // three tabs.
                                        futureList.add(transactions[i])
                                    } else
                                        previousList.add(transactions[i])
                                }
                            } catch (e: Exception) {
                            }
                        }

                        // The response can arrive after the fragment is detached. In that case
                        // requireContext would throw and childFragmentManager would not be usable,
                        // so the pager is left unchanged.
                        if (isAdded) {
                            val bookingPagerAdapter = BookingPagerAdapter(
                                requireContext(),
                                childFragmentManager,
                                futureList,
                                previousList,
                                cancelledList
                            )
                            viewPager.adapter = bookingPagerAdapter
                            // The tab titles come from the adapter. Calling this again replaces
                            // the tabs created for any earlier adapter.
                            tabs.setupWithViewPager(viewPager)
                        }
                    }
                }
            } else {
                root.findViewById<LinearLayout>(R.id.layout_tabs).gone()
                root.findViewById<TextView>(R.id.tvNoBooking).visible()
                root.findViewById<TextView>(R.id.tvNoBooking).text = "It appears you haven't experienced traveling with\nus yet!"
            }

        }
    }

    /**
     * Shows the message only while an activity is attached. Otherwise it is dropped.
     */
    override fun error(error: String) {
        activity?.let { it.toast(error) }
    }

    /**
     * Like error, the message is shown as a toast only while an activity is attached, and the url
     * argument is not used.
     */
    override fun failure(message: String, url: String) {
        activity?.let { it.toast(message) }
    }

}
