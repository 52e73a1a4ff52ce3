/*
 * Drives the home screen of a route search: the user picks an origin, a destination, an onward
 * date and optionally a return date, and a search opens AvailableRoutesActivity. Picked cities,
 * ids and dates live both in this fragment's fields and in ModelPreferencesManager, and init
 * reloads them through getPrefData, so later visits and other screens see the same choice. City
 * lists come from one of two API calls, chosen by AppData.searchAutocomplete. Successful responses
 * arrive in success, which tells them apart by the request URL saved when each call was sent, and
 * a successful city call then fetches deals. Pickers are started with startActivityForResult, and
 * the chosen city and date reach the fragment through getDataFromActivity and getCalenderDate.
 */
package com.pelvemex.mba.tsoperator.activity.ui.home

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.AvailableRoutesActivity
import com.pelvemex.mba.tsoperator.activity.CalendarActivity
import com.pelvemex.mba.tsoperator.activity.CityActivity
import com.pelvemex.mba.tsoperator.activity.MainActivity
import com.pelvemex.mba.tsoperator.activity.PackageBooking
import com.pelvemex.mba.tsoperator.activity.WalletInfoActivity
import com.pelvemex.mba.tsoperator.adapter.OffersAdapter
import com.pelvemex.mba.tsoperator.adapter.RecentSearchAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogListListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OfferPage
import com.pelvemex.mba.tsoperator.pojo.deals.DealsModel
import com.pelvemex.mba.tsoperator.pojo.destination_pair.Destination
import com.pelvemex.mba.tsoperator.pojo.destination_pair.DestinationPairModel
import com.pelvemex.mba.tsoperator.pojo.destination_pair.Origin
import com.pelvemex.mba.tsoperator.pojo.destination_pair.Result
import com.pelvemex.mba.tsoperator.pojo.destination_pair_single.SingleDestinationPair
import com.pelvemex.mba.tsoperator.pojo.payment.Wallet
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.*
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.*
import com.pelvemex.mba.tsoperator.util.constants.RESULT_CODE_DATE
import com.pelvemex.mba.tsoperator.util.constants.RESULT_CODE_DESTINATION
import com.pelvemex.mba.tsoperator.util.constants.RESULT_CODE_RETURN_DATE
import com.pelvemex.mba.tsoperator.util.constants.RESULT_CODE_SOURCE
import com.bumptech.glide.Glide
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.synnapps.carouselview.CarouselView
import com.synnapps.carouselview.ImageListener
import java.net.HttpURLConnection
import java.net.URL
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import retrofit2.Call

/**
 * Handles taps on its own views (View.OnClickListener), adapter item taps with a position
 * (OnItemClickListener), API results (ApiListener) and deals dialog buttons (DialogListListener).
 * onCreateView has to run before any other method here, because root and every lateinit view field
 * are assigned there.
 */
class HomeFragment : Fragment(), OnItemClickListener, View.OnClickListener,
    ApiListener, DialogListListener {

    /**
     * Shows the onward date and is the same view as tvSelectDate; an empty text is one of the
     * search guards.
     */
    private lateinit var tvCurrentDate: TextView
    private lateinit var root: View
    private lateinit var progressBar: ProgressBar
    /**
     * Onward date in the form getCalenderDate parses with the pattern dd-MM-yyyy, so anything
     * written here must keep that form; getDateYMD and changedFormatDT convert it for the search
     * and the label.
     */
    var formatDt: String = ""
    private lateinit var tvSrc: TextView
    private lateinit var tvDest: TextView
    /**
     * Set when a new source is picked so that init, which runs again on every resume, leaves the
     * destination text empty instead of refilling it from preferences; picking a destination
     * resets it.
     */
    private var clear: Boolean = false
    private var source: String = ""
    private var authToken: String = ""
    private var sourceId: String = ""
    private var destination: String = ""
    private var destinationId: String = ""
    /**
     * Holds Single or Round, depending on which date field was tapped last; getCalenderDate reads
     * it to decide whether an incoming date is the onward or the return date.
     */
    private var selectedDateType: String = ""
    /**
     * Return date that navigateToAvailableRoute stores under pref return date; search only fills
     * it when a return date is shown.
     */
    private var returnDate: String = ""
    /**
     * Sent as text to the destination-pair call; init overwrites it with AppData.isBimaEnabled
     * whenever that flag is set.
     */
    private var appBimaEnabled: String = "false"
    private var responseFormat: String = "true"
    private var deviceId: String = ""
    /**
     * Display form of formatDt from changedFormatDT; the label shows it without its last four
     * characters.
     */
    var changedFormat: String = ""
    /**
     * Display form of the return date; search converts it back with getDateEEEDM, and an empty
     * value means no return date is chosen.
     */
    var returnDateChangedFormat: String = ""
    private lateinit var layoutParent: LinearLayout
    /**
     * Request string of the balance call; success recognises that response by a substring of the
     * URL rather than by this field.
     */
    private lateinit var ticketDetailUrl: String
    /**
     * Offer pages behind the carousel and the offers list; the positions their click callbacks
     * report index into this list.
     */
    private lateinit var offersList: List<OfferPage>
    /**
     * Flavor switch read by init for the logo, the search button text and the package card;
     * onCreateView assigns it before the first init call.
     */
    private lateinit var name: String
    private lateinit var tvRecentSearchTitle: TextView
    private lateinit var tvTextExclusiveOffersTitle: TextView
    private lateinit var alertDialog: AlertDialog

    private var isCustomerLoggedIn: Boolean = false

    private lateinit var offersAdapter: OffersAdapter
    private lateinit var recentSearchAdapter: RecentSearchAdapter
    private lateinit var layoutManagerOffers: RecyclerView.LayoutManager
    private lateinit var layoutManagerRecentSearch: RecyclerView.LayoutManager

    /**
     * Items behind the recent-search row; adapter clicks index into it by position.
     */
    private var recentSearchList: List<RecentSearch> = ArrayList()

    /**
     * Each of these three holds the request URL of the last call of its kind; success compares the
     * incoming URL with them, ignoring case, to know how to cast the response.
     */
    private var destinationPairUrl: String = ""
    private var singleDestinationPairUrl: String = ""
    private var dealsUrl: String = ""

    /**
     * Origin-destination pairs from the destination-pair call; createSourceList and
     * createDestinationList derive both picker lists from it.
     */
    private var resultList: List<Result> = ArrayList()
    private var singleDestinationPairList: List<SingleDestinationPair> = ArrayList()
    /**
     * Destination picker list, rebuilt from scratch by each builder and stored with
     * putDestinationCity.
     */
    private var destinationList: MutableList<Destination> = ArrayList()
    /**
     * Source picker list; in autocomplete mode createDestinationListSingle also uses it as the
     * pool of possible destinations.
     */
    private var originList: MutableList<Origin> = ArrayList()
    /**
     * Last onward and return picks, handed to the calendar as selected_date so it opens on them.
     */
    private var selectedOnwardDate: String = ""
    private var selectedReturnDate: String = ""
    private lateinit var tvOptional: TextView
    private lateinit var imageWhatsup: ImageView

    companion object {
        /**
         * Log tag, also passed to MainActivity as SCREEN_TAG by onSignupButtonClick.
         */
        val TAG: String = HomeFragment::class.java.simpleName
    }

    /**
     * Paints layout_parent with the fixed white color resource, so each call gives the same
     * result.
     */
    fun setColorTheme() {
        val Color: Int

        Color = R.color.colorWhite

        root.findViewById<LinearLayout>(R.id.layout_parent)
            .setBackgroundColor(
                resources.getColor(
                    Color
                )
            )

    }

    /**
     * Binds the views, shows today as the onward date and sets up the screen. Order matters: init
     * sets isCustomerLoggedIn and the city texts before setRecentSearchAdapter reads the flag.
     * With the network up and autocomplete off, destinationPairApi starts the chain that fills the
     * city lists; in autocomplete mode no list is loaded until the source field is tapped. The
     * offer carousel is built only when AppData.offerPages has entries.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        name = "chartBusFlavor"

        val view: View = inflater.inflate(R.layout.fragment_home, container, false)
        root = view
        tvCurrentDate = view.findViewById(R.id.tvSelectDate)
        tvSrc = root.findViewById(R.id.tvSource)
        tvDest = root.findViewById(R.id.tvDestination)
        progressBar = root.findViewById(R.id.progress_bar)
        tvRecentSearchTitle = root.findViewById(R.id.tvRecentSearchTitle)
        tvTextExclusiveOffersTitle = root.findViewById(R.id.tvTextExclusiveOffersTitle)
        tvOptional = root.findViewById(R.id.tvOptional)
        layoutParent = root.findViewById(R.id.layout_parent)
        // formatDt starts at todayDate, and the label shows changedFormatDT of it without the last
        // four characters.
        formatDt = todayDate
        changedFormat = changedFormatDT(formatDt)
        root.findViewById<TextView>(R.id.tvSelectDate).text = changedFormat.dropLast(4)
        imageWhatsup = root.findViewById(R.id.img_whatsup_chat)

        updateFirebase("home", "home", context!!.applicationContext)

        init()
        setColorTheme()
        getPrefData()
        firebaseLogEvent(requireActivity(), "home_page","home_page","home page")

        // The chat icon appears only when the chat flag is true, and its image is loaded only when
        // the stored chat config is filled at every level down to chat_bubble.
        if (AppData.isWhatsappChatEnabled==true){
            imageWhatsup.visibility = View.VISIBLE
            if (ModelPreferencesManager.getChatConfig() != null &&
                ModelPreferencesManager.getChatConfig()!!.chatConfiguration != null &&
                ModelPreferencesManager.getChatConfig()!!.chatConfiguration!!.chat_bubble != null
            ) {
                Glide.with(this).load(ModelPreferencesManager.getChatConfig()!!.chatConfiguration!!.chat_bubble).into(imageWhatsup)
            }
        }else{
            imageWhatsup.visibility = View.GONE
        }

        setRecentSearchAdapter(root)
        clickListener(root)

        if (requireActivity().isNetworkAvailable()) {
            if (!AppData.searchAutocomplete) {
                destinationPairApi()
            }
        } else {
            requireActivity().noNetworkToast()
        }
        // Offer pages come from AppData; with an empty list the carousel and its title are hidden.
        if (AppData.offerPages!!.isNotEmpty()) {
            root.findViewById<CarouselView>(R.id.carouselView).visible()
            try {
                offersList = ArrayList()
                offersList = AppData.offerPages!!
                // Pages are drawn on demand: the carousel passes a position and the big image at
                // offersList[position] is loaded, stretched to fill the view.
                val listener = ImageListener { position, imageView ->
                    imageView.scaleType = ImageView.ScaleType.FIT_XY
                    Glide.with(requireActivity()).load(offersList[position].bigImageUrl).into(imageView)
                }
                root.findViewById<CarouselView>(R.id.carouselView).setImageListener(listener)
                root.findViewById<CarouselView>(R.id.carouselView).setImageClickListener { position ->
                    if (offersList[position].actionURL.isNullOrEmpty().not()) {
                        try {
                            var url: String? = offersList[position].actionURL
                            if (!url!!.startsWith("https://") && !url.startsWith("http://")) {
                                url = "http://$url"
                            }
                            // startActivity throws when nothing can handle the intent; the error
                            // is only logged.
                            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            startActivity(browserIntent)
                        } catch (e: Exception) {
                            Log.d(TAG, "Error opening URL " + e.message)
                        }
                    } else {
                        val page: OfferPage = offersList[position]
                        val imageUrl: String? = page.bigImageUrl
                        if (imageUrl != null) {
                            activity?.let { DialogUtils.imageDialog(it, imageUrl) }
                        }
                    }
                }
                // The count comes from the same list as offersList, so every position the carousel
                // asks for exists there.
                root.findViewById<CarouselView>(R.id.carouselView).pageCount = AppData.offerPages!!.size
            } catch (e: java.lang.Exception) {
                Log.d(TAG, "exceptionMsg " + e.message)
                root.findViewById<CarouselView>(R.id.carouselView).gone()
                root.findViewById<TextView>(R.id.tvTextExclusiveOffersTitle).gone()
            }
        } else {
            root.findViewById<CarouselView>(R.id.carouselView).gone()
            root.findViewById<TextView>(R.id.tvTextExclusiveOffersTitle).gone()
        }
        return root
    }


    /**
     * Swaps the wallet button and the login button according to the login flag set by init, and
     * for a signed-in customer asks for a fresh balance; onResume calls it after init so the flag
     * is current.
     */
    private fun walletAmount() {
        if (isCustomerLoggedIn) {
            root.findViewById<Button>(R.id.walletAmtButton).visible()
            root.findViewById<Button>(R.id.loginButtonRightside).gone()
            getCustomerBalance()
        } else {
            root.findViewById<Button>(R.id.loginButtonRightside).visible()
            root.findViewById<Button>(R.id.walletAmtButton).gone()
        }
    }

    /**
     * Requests the balance with the stored authToken; success puts the formatted amount on
     * walletAmtButton. The progress bar is looked up through view, so this has to run while the
     * fragment's view exists.
     */
    private fun getCustomerBalance() {
        val client = APIClient.provideOkHttpClient()
        val apiInterface = APIClient.getClient(client)!!.create(ApiInterface::class.java)
        val ticketCall: Call<Wallet> = apiInterface.getCustomerBalance(authToken)
        ticketDetailUrl = ticketCall.request().toString()
        Log.d(TAG, "ticketCall: ticketDetailUrl $ticketDetailUrl")
        ApiRepo.callRetrofit(
            ticketCall, this@HomeFragment, ticketDetailUrl, activity!!.applicationContext,
            view!!.findViewById<ProgressBar>(R.id.progress_bar), activity as AppCompatActivity
        )
    }

    /**
     * Runs init and the recent-search setup again so choices made on other screens show up, then
     * refreshes the wallet. It also checks the home item of the host's bottom navigation, which
     * needs nav_view in the host activity.
     */
    override fun onResume() {
        super.onResume()
        activity!!.findViewById<BottomNavigationView>(R.id.nav_view).menu.findItem(R.id.navigation_home).isChecked =
            true
        Log.d(TAG, "recentSearchList " + recentSearchList.size)
        init()
        setRecentSearchAdapter(root)
        walletAmount()
    }

    /**
     * Asks for all origin-destination pairs, sending appBimaEnabled, responseFormat and deviceId.
     * The request string is saved in destinationPairUrl before the call starts, because success
     * uses it to recognise this response; a 200 answer with pairs rebuilds both picker lists and
     * is followed by dealsApi.
     */
    private fun destinationPairApi() {
        val client = APIClient.provideOkHttpClient()
        val apiInterface = APIClient.getClient(client)!!.create(ApiInterface::class.java)
        val destinationPairCall: Call<DestinationPairModel> =
            apiInterface.destinationPair(appBimaEnabled, responseFormat, deviceId)
        destinationPairUrl = destinationPairCall.request().toString()
        Log.d(TAG, "destinationPairCall: destinationPairUrl $destinationPairUrl")
        ApiRepo.callRetrofit(
            destinationPairCall, this@HomeFragment, destinationPairUrl, activity!!.applicationContext,
            progressBar, activity as AppCompatActivity
        )
    }

    /**
     * Autocomplete mode: fetches the flat city list. Its branch in success builds the origin list,
     * opens the source picker, stores the list for later swaps and then calls dealsApi; an empty
     * list does none of these.
     */
    private fun singleDestinationPairApi() {
        val client = APIClient.provideOkHttpClient()
        val apiInterface = APIClient.getClient(client)!!.create(ApiInterface::class.java)
        val singleDestinationPairCall: Call<List<SingleDestinationPair>> =
            apiInterface.singleDestinationPair()
        singleDestinationPairUrl = singleDestinationPairCall.request().toString()
        Log.d(TAG, "singleDestinationPairCall: singleDestinationPairUrl $singleDestinationPairUrl")
        ApiRepo.callRetrofit(
            singleDestinationPairCall,
            this@HomeFragment,
            singleDestinationPairUrl,
            activity!!.applicationContext,
            progressBar,
            activity as AppCompatActivity
        )
    }

    /**
     * Fetches promotion coupons after one of the two city calls succeeded; success keeps those
     * meant for a first booking and may show them in a dialog that calls back into this fragment.
     */
    private fun dealsApi() {
        val client = APIClient.provideOkHttpClient()
        val apiInterface = APIClient.getClient(client)!!.create(ApiInterface::class.java)
        val dealsCall: Call<DealsModel> = apiInterface.deals()
        dealsUrl = dealsCall.request().toString()
        Log.d(TAG, "dealsCall: dealsUrl $dealsUrl")
        ApiRepo.callRetrofit(
            dealsCall,
            this@HomeFragment,
            dealsUrl,
            activity!!.applicationContext,
            progressBar,
            activity as AppCompatActivity
        )
    }

    /**
     * Refreshes the screen from preferences and AppData: city texts, logos, background,
     * return-date row, bima flag, login state, and the flavor-dependent search button and package
     * card. It runs on create and on every resume, so each step here is repeated on every return
     * to the screen.
     */
    private fun init() {

        // Reload first so the texts below show the latest stored cities.
        getPrefData()

        root.findViewById<TextView>(R.id.tvSource).text = source
        // After a new source is picked, clear keeps the destination empty until a destination is
        // chosen.
        if (!clear) root.findViewById<TextView>(R.id.tvDestination).text = destination

        // When the bus-ticket text is hidden, the title and the left logo give way to a centred
        // logo taken from mobileHomeLogoCenterURL, or from bigLogo when that is empty.
        if (AppData.isHideBusTicketText != null && AppData.isHideBusTicketText!!){
            if (!AppData.mobileHomeLogoCenterURL.isNullOrEmpty()){
                root.findViewById<TextView>(R.id.tvTitle).gone()
                root.findViewById<ImageView>(R.id.img_logo).gone()
                root.findViewById<ImageView>(R.id.img_center_logo).visible()
                activity?.let {
                    Glide.with(it).load(AppData.mobileHomeLogoCenterURL).into(root.findViewById<ImageView>(R.id.img_center_logo))
                }
            }else{
                root.findViewById<TextView>(R.id.tvTitle).gone()
                root.findViewById<ImageView>(R.id.img_logo).gone()
                root.findViewById<ImageView>(R.id.img_center_logo).visible()
                activity?.let {
                    Glide.with(it).load(AppData.bigLogo).into(root.findViewById<ImageView>(R.id.img_center_logo))
                }
            }
        } else if (name == "chartBusFlavor") {
            root.findViewById<ImageView>(R.id.img_logo).visible()
            root.findViewById<TextView>(R.id.tvTitle).gone()
        }else if (name == "mainFlavor") {
            if (!AppData.mobileHomeLogoURL.isNullOrEmpty()){
                activity?.let {
                    Glide.with(it).load(AppData.mobileHomeLogoURL).into(root.findViewById<ImageView>(R.id.img_logo))
                }
            }else{
                activity?.let {
                    Glide.with(it).load(AppData.bigLogo).into(root.findViewById<ImageView>(R.id.img_logo))
                }
            }
        }

        // This block runs after the one above whatever the flavor, so when the text is not hidden
        // the left logo ends up showing mobileHomeLogoURL, or bigLogo when that is empty.
        if (AppData.isHideBusTicketText == true){
            if (!AppData.mobileHomeLogoCenterURL.isNullOrEmpty()){
                root.findViewById<TextView>(R.id.tvTitle).gone()
                root.findViewById<ImageView>(R.id.img_logo).gone()
                root.findViewById<ImageView>(R.id.img_center_logo).visible()
                activity?.let {
                    Glide.with(it).load(AppData.mobileHomeLogoCenterURL).into(root.findViewById<ImageView>(R.id.img_center_logo))
                }
            }else{
                root.findViewById<TextView>(R.id.tvTitle).gone()
                root.findViewById<ImageView>(R.id.img_logo).gone()
                root.findViewById<ImageView>(R.id.img_center_logo).visible()
                activity?.let {
                    Glide.with(it).load(AppData.bigLogo).into(root.findViewById<ImageView>(R.id.img_center_logo))
                }
            }
        }else{
            if (!AppData.mobileHomeLogoURL.isNullOrEmpty()){
                activity?.let {
                    Glide.with(it).load(AppData.mobileHomeLogoURL).into(root.findViewById<ImageView>(R.id.img_logo))
                }
            }else{
                activity?.let {
                    Glide.with(it).load(AppData.bigLogo).into(root.findViewById<ImageView>(R.id.img_logo))
                }
            }
        }

        // Clear stored popup details
        ModelPreferencesManager.removeString("isRoundTripPopupDetails")
        ModelPreferencesManager.removeString("popupDetails")

        Log.d(
            TAG,
            "backgroundImage===> " + AppData.backgroundImage
        )
        // A background image is loaded only when AppData has one; otherwise img_background keeps
        // the visibility from the layout.
        if (AppData.backgroundImage != null) {
            activity?.let {
                root.findViewById<ImageView>(R.id.img_background).visible()
                root.findViewById<ImageView>(R.id.img_background).scaleType =
                    ImageView.ScaleType.FIT_XY
                Glide
                    .with(it)
                    .load(AppData.backgroundImage).fitCenter().into(root.findViewById(R.id.img_background))
            }
        }
        // The return-date row appears only for round-trip setups; a null flag counts as off.
        if (AppData.isRoundTrip != null && AppData.isRoundTrip!!) {
            root.findViewById<LinearLayout>(R.id.layout_return).visible()
        } else {

            root.findViewById<LinearLayout>(R.id.layout_return).gone()
        }
        if (AppData.isBimaEnabled != null) {

            // Stored as text, so the API receives true or false.
            appBimaEnabled = AppData.isBimaEnabled.toString()
            Log.d(TAG, "appBimaEnabled $appBimaEnabled")
        }

        // This is the only place the flag becomes true; it is set back to false when no token is stored.
        if (ModelPreferencesManager.getLoginResponse()?.body?.customer?.authenticationToken != null) {
            isCustomerLoggedIn = true
            Log.d(TAG, "RecentSearch Customer Logged in")
        } else {
            isCustomerLoggedIn = false
            authToken = ""
            Log.d(TAG, "RecentSearch Customer Not Logged in")
        }

        // The chart-bus flavor hides the package card; the main flavor shows it when
        // AppData.allowPackageRequest is true, which must not be null at that point.
        if (name == "chartBusFlavor") {

            root.findViewById<Button>(R.id.btnSearch).text = getString(R.string.searchBuses)
            root.findViewById<CardView>(R.id.packagecontent).gone()
        } else if (name == "mainFlavor") {
            root.findViewById<Button>(R.id.btnSearch).text = getString(R.string.search)
            if (AppData.allowPackageRequest!!){
                root.findViewById<CardView>(R.id.packagecontent).visibility = View.VISIBLE
            }else{
                root.findViewById<CardView>(R.id.packagecontent).visibility = View.GONE
            }
        }
    }

    /**
     * Copies the stored source and destination names and ids and the login token into fields. A
     * missing key leaves its field unchanged, so values set earlier in the session survive; the
     * token is read only when the login response holds one.
     */
    private fun getPrefData() {
        if (ModelPreferencesManager.getString("pref source") != null) {
            source = ModelPreferencesManager.getString("pref source")!!
        }
        if (ModelPreferencesManager.getString("pref source id") != null) {
            sourceId = ModelPreferencesManager.getString("pref source id")!!
        }
        if (ModelPreferencesManager.getString("pref dest") != null) {
            destination = ModelPreferencesManager.getString("pref dest")!!
        }
        if (ModelPreferencesManager.getString("pref dest id") != null) {
            destinationId = ModelPreferencesManager.getString("pref dest id")!!
        }
        if (ModelPreferencesManager.getLoginResponse() != null) {
            if (ModelPreferencesManager.getLoginResponse()!!.body?.customer?.authenticationToken != null) {
                authToken =
                    ModelPreferencesManager.getLoginResponse()!!.body?.customer?.authenticationToken.toString()
            }
        }
    }

    /**
     * Routes each listed view to onClick(View?), which branches on the view id; a view missing
     * from this list gets no handling.
     */
    private fun clickListener(root: View) {
        root.findViewById<Button>(R.id.walletAmtButton).setOnClickListener(this)
        root.findViewById<Button>(R.id.loginButtonRightside).setOnClickListener(this)
        root.findViewById<FrameLayout>(R.id.btnRotate).setOnClickListener(this)
        root.findViewById<Button>(R.id.btnSearch).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvSource).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvDestination).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvTodayDate).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvTomorrowDate).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvSelectDate).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvSelectReturnDate).setOnClickListener(this)
        root.findViewById<ImageView>(R.id.img_clear).setOnClickListener(this)
        root.findViewById<ImageView>(R.id.bus_hire_btn).setOnClickListener(this)
        root.findViewById<ImageView>(R.id.car_hire_btn).setOnClickListener(this)
        root.findViewById<ImageView>(R.id.package_btn).setOnClickListener(this)
        root.findViewById<ImageView>(R.id.img_whatsup_chat).setOnClickListener(this)
    }

    /**
     * Entry point for taps on this screen's own views; adapter item taps use the onClick overload
     * that takes a position.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // Swaps source and destination, names and ids, only when both texts are filled, writes
            // all four back to preferences and spins the icon. The picker lists are then rebuilt
            // for the new source, so the destination picker offers cities that fit it.
            R.id.btnRotate -> {
                source = view!!.findViewById<TextView>(R.id.tvSource).text.toString()
                destination = view!!.findViewById<TextView>(R.id.tvDestination).text.toString()
                if ((source.isNotEmpty()) && (destination.isNotEmpty())) {
                    var tempSrc: String = destination
                    destination = source
                    source = tempSrc
                    var tempSrcId: String = destinationId
                    destinationId = sourceId
                    sourceId = tempSrcId
                    view!!.findViewById<TextView>(R.id.tvSource).text = source
                    view!!.findViewById<TextView>(R.id.tvDestination).text = destination
                    ModelPreferencesManager.putString("pref source", source)
                    ModelPreferencesManager.putString("pref source id", sourceId)
                    ModelPreferencesManager.putString("pref dest", destination)
                    ModelPreferencesManager.putString("pref dest id", destinationId)

                    val startAnim = AnimationUtils.loadAnimation(activity, R.anim.rotate_clockwise)
                    view!!.findViewById<ImageView>(R.id.imgRotate).startAnimation(startAnim)
                    // Without autocomplete both lists come from resultList; with autocomplete the
                    // destination list becomes every stored city except the new source.
                    if (!AppData.searchAutocomplete) {
                        createSourceList()
                        createDestinationList()
                    }else{

                        destinationList = ArrayList()

                        if (ModelPreferencesManager.getSingleDestinationPairList() != null) {
                            singleDestinationPairList =
                                ModelPreferencesManager.getSingleDestinationPairList()!!
                        }
                        Log.d(
                            TAG,
                            "singleDestinationPairList==> ${singleDestinationPairList.size}"
                        )
                        // Ids are compared after removing .0, so an id printed as 12.0 matches 12.
                        for (i in 0 until singleDestinationPairList.size) {
                            Log.d(
                                TAG,
                                "${singleDestinationPairList[i]?.id.toString().replace(".0","")} ----- ${sourceId.replace(".0","")}"
                            )
                            if (singleDestinationPairList[i]?.id.toString()
                                    .replace(".0","") != sourceId.replace(".0","")
                            ) {
                                val data = Destination()
                                data.id = singleDestinationPairList[i].id
                                data.name = singleDestinationPairList[i].name
                                destinationList.add(data)
                            }
                        }

                        // An empty result leaves the previously stored destination list in place.
                        if (destinationList.size > 0) {
                            ModelPreferencesManager.putDestinationCity(destinationList)
                        }
                    }
                }
            }

            // Without autocomplete the stored origin list is already there and the picker opens at
            // once; with it the city list is fetched first, and createSourceListSingle opens the
            // picker when the response arrives.
            R.id.tvSource -> {
                if (!AppData.searchAutocomplete) {
                    val intent = Intent(activity, CityActivity::class.java)
                    intent.putExtra(getString(R.string.CITY_SELECTION_TYPE), getString(R.string.SOURCE_SELECTION))
                    // Request codes are RESULT_CODE_SOURCE, RESULT_CODE_DESTINATION, RESULT_CODE_DATE for
                    // the onward date and RESULT_CODE_RETURN_DATE.
                    startActivityForResult(intent, RESULT_CODE_SOURCE)
                } else {
                    if (activity?.isNetworkAvailable()!!) {
                        singleDestinationPairApi()
                    } else {
                        activity?.noNetworkToast()
                    }
                }
            }

            // Needs a source first. Without autocomplete the stored destination list is used; with
            // it the list is built from originList right before the picker opens.
            R.id.tvDestination -> {
                if (view!!.findViewById<TextView>(R.id.tvSource).text.isEmpty()) {
                    activity?.toast(resources.getString(R.string.selectSourceFirst))
                } else if (!AppData.searchAutocomplete) {
                    val intent = Intent(activity, CityActivity::class.java)
                    intent.putExtra(getString(R.string.CITY_SELECTION_TYPE), getString(R.string.DESTINATION_SELECTION))
                    startActivityForResult(intent, RESULT_CODE_DESTINATION)
                } else {
                    createDestinationListSingle()
                }
            }

            // Checks source, destination and onward date in that order and reports only the first
            // one missing. The return date is converted only when its text is shown; otherwise
            // returnDate keeps its current value.
            R.id.btnSearch -> {
                if (view!!.findViewById<TextView>(R.id.tvSource).text.isEmpty()) {
                    activity?.toast(resources.getString(R.string.selectSourceCity))
                } else if (view!!.findViewById<TextView>(R.id.tvDestination).text.isEmpty()) {
                    activity?.toast(resources.getString(R.string.selectDestinationCity))
                } else if (tvCurrentDate.text.isEmpty()) {
                    activity?.toast(resources.getString(R.string.pleaseSelectDate))
                } else {
                    // getDateYMD turns the onward date into the form passed as JOURNEY_DATE.
                    val onWardDate = getDateYMD(formatDt)
                    if (view!!.findViewById<TextView>(R.id.tvSelectReturnDate).text.isNotEmpty()) {
                        returnDate = getDateEEEDM(returnDateChangedFormat)
                    }
                    navigateToAvailableRoute(onWardDate)
                }
            }

            // The quick date buttons set the onward date and, when both cities are set, search
            // straight away.
            R.id.tvTodayDate -> {
                setTodayDate()
            }

            R.id.tvTomorrowDate -> {
                setTomorrowDate()
            }

            // Marks the next calendar result as an onward date; the last onward pick is passed so
            // the calendar opens on it.
            R.id.tvSelectDate -> {
                selectedDateType = "Single"
                val intent = Intent(activity, CalendarActivity::class.java)
                intent.putExtra(getString(R.string.TRIP_TYPE), selectedDateType)
                intent.putExtra("selected_date", selectedOnwardDate)
                startActivityForResult(intent, RESULT_CODE_DATE)
            }

            // Marks the next calendar result as a return date; the onward date is passed too, and
            // the previous return pick only while one is shown.
            R.id.tvSelectReturnDate -> {
                selectedDateType = "Round"
                val intent = Intent(activity, CalendarActivity::class.java)
                intent.putExtra(getString(R.string.TRIP_TYPE), selectedDateType)
                intent.putExtra(getString(R.string.ONWARDS_DATE), formatDt)
                if (view!!.findViewById<TextView>(R.id.tvSelectReturnDate).text.toString().isNotEmpty()) {
                    intent.putExtra("selected_date", selectedReturnDate)
                }
                startActivityForResult(intent, RESULT_CODE_RETURN_DATE)
            }

            // Removes the return date from the view and from all three fields that hold it, so a
            // later search is one-way.
            R.id.img_clear -> {
                view!!.findViewById<TextView>(R.id.tvSelectReturnDate).text = getString(R.string.empty)
                selectedReturnDate = ""
                returnDateChangedFormat = ""
                returnDate = ""
                view!!.findViewById<ImageView>(R.id.img_clear).gone()
                tvOptional.gone()
            }

            // The three package buttons open PackageBooking with exactly one of the three mode
            // extras set to true.
            R.id.bus_hire_btn -> {
                val intent = Intent(activity, PackageBooking::class.java)
                intent.putExtra(getString(R.string.bushirepackage), true)
                intent.putExtra(getString(R.string.carhirepackage), false)
                intent.putExtra(getString(R.string.packagehire), false)
                startActivity(intent)
            }

            R.id.car_hire_btn -> {
                val intent = Intent(activity, PackageBooking::class.java)
                intent.putExtra(getString(R.string.bushirepackage), false)
                intent.putExtra(getString(R.string.carhirepackage), true)
                intent.putExtra(getString(R.string.packagehire), false)
                startActivity(intent)
            }

            R.id.package_btn -> {
                val intent = Intent(activity, PackageBooking::class.java)
                intent.putExtra(getString(R.string.bushirepackage), false)
                intent.putExtra(getString(R.string.carhirepackage), false)
                intent.putExtra(getString(R.string.packagehire), true)
                startActivity(intent)
            }

            R.id.img_whatsup_chat -> {
                showPopup()
            }

            // walletAmount shows either the login button or the wallet button, so only one of
            // these two branches can be reached at a time.
            R.id.loginButtonRightside -> {
                startActivity(Intent(activity, MainActivity::class.java))
            }

            R.id.walletAmtButton -> {
                startActivity(Intent(activity, WalletInfoActivity::class.java))
            }

            else -> {
            }
        }
    }

    /**
     * Builds the chat dialog from the stored chat config. With contact entries, each becomes a
     * radio button labelled with its query and tagged with its first shift's contact number; with
     * zero queries the options are hidden and the offline message is shown; otherwise the continue
     * button is hidden. Continue opens the messaging send link for the tagged number.
     */
    @SuppressLint("SetTextI18n")
    private fun showPopup() {

        val mBuilder = AlertDialog.Builder(activity)
        val mLayoutInflater = layoutInflater
        val mView: View = mLayoutInflater.inflate(R.layout.popup_chat_configuration, null)

        val headerTitle: TextView = mView.findViewById(R.id.header_title)
        val headerTitleDesc: TextView = mView.findViewById(R.id.header_title_desc)
        val headerTitleBottom: TextView = mView.findViewById(R.id.header_title_bottom)
        val textDescription: TextView = mView.findViewById(R.id.text_des)
        val imageQueryHeader: ImageView = mView.findViewById(R.id.image_query_header)
        val groupChatOption: RadioGroup = mView.findViewById(R.id.rg_chat_option)
        val buttonContinue: Button = mView.findViewById(R.id.btnChat)
        val closeImageView: ImageView = mView.findViewById(R.id.image_close)

        val chatData = ModelPreferencesManager.getChatConfig()

        if (chatData != null && chatData.chatConfiguration != null && chatData.chatConfiguration?.chat_header != null) {
            headerTitle.text = chatData.chatConfiguration?.chat_header
            headerTitleBottom.text = chatData.chatConfiguration?.chat_header
        }

        if (chatData != null && chatData.chatConfiguration != null && chatData.chatConfiguration?.chat_message != null) {
            headerTitleDesc.text = chatData.chatConfiguration?.chat_message
        }

        if (chatData != null && chatData.chatConfiguration != null && chatData.chatConfiguration?.chat_bubble != null) {
            Glide.with(this).load(chatData.chatConfiguration?.chat_bubble)
                .into(imageQueryHeader)
        }

        // Both dismiss calls use alertDialog, which is assigned just before show; the clicks can
        // only happen after that, so the lateinit field is set by then.
        closeImageView.setOnClickListener {
            alertDialog.dismiss()
        }

        if (AppData.isWhatsappChatEnabled==true &&
            chatData != null &&
            chatData.contactConfiguration != null &&
            chatData.contactConfiguration?.size!! > 0
        ) {
            for (i in 0 until (chatData.contactConfiguration?.size!!)) {

                val contactConfiguration = chatData.contactConfiguration?.get(i)

                val rbt = RadioButton(activity)
                rbt.text = contactConfiguration?.query

                rbt.tag = contactConfiguration?.shiftConfiguration?.get(0)?.contactNumber
                rbt.setPadding(5, 5, 5, 5)
                groupChatOption.addView(rbt)
            }
            buttonContinue.visibility = View.VISIBLE
        } else if (AppData.isWhatsappChatEnabled==true &&
            chatData != null &&
            chatData.numberOfQueries != null &&
            chatData.numberOfQueries == 0
        ) {
            buttonContinue.visibility = View.VISIBLE
            groupChatOption.visibility = View.GONE
            textDescription.text = chatData.offlineMessage
        } else {
            buttonContinue.visibility = View.GONE
        }
        mBuilder.setView(mView)
        buttonContinue.setOnClickListener {

            // A value of -1 means no radio button is checked, so the user is asked to pick one.
            if (groupChatOption.checkedRadioButtonId == -1) {
                activity?.toast("Please select the chat option ")
            } else {
                // get selected radio button from radioGroup
                val selectedId: Int = groupChatOption.checkedRadioButtonId

                // find the radioButton by returned id
                val radioButton = groupChatOption.findViewById<RadioButton>(selectedId)
                val pm = context!!.packageManager

                try {
                    // The number comes from the radio button's tag with a plus sign in front; if
                    // no app handles the link, startActivity throws and a toast says the app is
                    // not installed.
                    val url = "https://api.whatsapp.com/send?phone=+" + radioButton.tag
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(url)
                    startActivity(i)
                } catch (e: java.lang.Exception) {

                    activity?.toast(resources.getString(R.string.whatsappNotInstalled))
                }
                // The dialog closes after any link attempt, whether the link opened or not.
                alertDialog.dismiss()
            }
        }
        alertDialog = mBuilder.create()
        alertDialog .show()
    }

    /**
     * Dispatches on the URL of the finished request. The two city calls and the deals call are
     * matched exactly, ignoring case, against the URLs saved when they were sent; the balance call
     * is matched by its path text. All casts and assertions sit inside one try, so a response of
     * an unexpected shape is only logged.
     */
    override fun success(url: String, response: Any) {
        try {
            if (url.equals(destinationPairUrl, true) == true) {
                val result = response as DestinationPairModel
                // Only code 200 counts. The lists are rebuilt only when the result holds pairs,
                // but dealsApi follows any 200 answer.
                if (result.code != null && result.code == 200) {
                    if (result.result!!.isNotEmpty()) {
                        resultList = result.result!!
                        createSourceList()
                        createDestinationList()
                    }
                    if (requireActivity().isNetworkAvailable()) {
                        dealsApi()
                    } else {
                        requireActivity().noNetworkToast()
                    }
                }
            } else if (url.equals(singleDestinationPairUrl, true) == true) {
                // An empty city list stops here: no picker opens and deals are not fetched.
                val result = response as MutableList<SingleDestinationPair>
                if (result.isNotEmpty()) {
                    createSourceListSingle(result!!)
                    ModelPreferencesManager.putSingleDestinationPairList(result!!)

                    if (requireActivity().isNetworkAvailable()) {
                        dealsApi()
                    } else {
                        requireActivity().noNetworkToast()
                    }
                }
            } else if (url.equals(dealsUrl, true) == true) {
                val offerList: MutableList<String> = ArrayList()
                val result = response as DealsModel
                // Keeps the descriptions of coupons whose applicableBookings contains 1st booking,
                // matched case-sensitively.
                if (result.promotionCoupons != null && result.promotionCoupons!!.isNotEmpty()) {
                    for (i in 0 until result.promotionCoupons!!.size) {
                        if (result.promotionCoupons!![i].applicableBookings!!.contains(
                                "1st booking",
                                false
                            )
                        ) {
                            result.promotionCoupons!![i].description?.let { offerList.add(it) }
                        }
                    }
                    // The dialog shows only when dealsDialogVisibility allows it and at least one
                    // coupon qualified; this fragment is passed as its listener.
                    if (dealsDialogVisibility && offerList.isNotEmpty()) {
                        activity?.let { DialogUtils.customListDialog(authToken, it, offerList, this) }
                    }
                }
            }else if (url.contains("get_customer_balance", false)) {
                val result = response as Wallet
                // With the promotional wallet on, the two balances are added, a missing one
                // counting as 0; otherwise only the main balance counts. Example: promotional 12.5
                // plus balance 30 gives 42.5, formatted with 0.00 as 42.50 and shown after
                // AppData.currencyType.
                val pattern = "0.00"
                val myFormat = DecimalFormat(pattern)
                var bookingAmount = 0.00
                var balance = 0.00
                if (AppData.isPromotionalWallet){
                    bookingAmount = if (result.body?.promotonalBalance != null) result.body!!.promotonalBalance!! else 0.00
                    balance = if (result.body?.balance != null) result.body!!.balance!! else 0.00
                    bookingAmount += balance
                }else{
                    bookingAmount = if (result.body?.balance != null) result.body!!.balance!! else 0.00
                }
                val amount = myFormat.format(bookingAmount)
                root.findViewById<Button>(R.id.walletAmtButton).text = AppData.currencyType + amount
            }
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg " + e.message)
        }
    }

    /**
     * With a source chosen, lists the destination of every pair whose origin id equals sourceId
     * after .0 is removed from both; pairs are not deduplicated here, and only a non-empty list is
     * stored. Without a source, lists each destination once, keyed by the text of its id with the
     * first occurrence kept, and always stores the result.
     */
    private fun createDestinationList() {

        if (source.isNotEmpty()) {
            destinationList = ArrayList()
            for (i in 0 until resultList.size) {

                if (resultList[i]?.origin?.id.toString()
                    .replace(".0", "") == sourceId.replace(".0", "")
                ) {

                    val data = resultList[i].destination
                    destinationList.add(data!!)
                }


            }

            if (destinationList.size > 0) {
                ModelPreferencesManager.putDestinationCity(destinationList)
            }
        } else {
            destinationList = ArrayList()
            val ids: MutableList<String> = ArrayList()
            for (i in 0 until resultList.size) {
                if (!ids.contains(resultList[i]?.destination?.id.toString())) {
                    ids.add(resultList[i]?.destination?.id.toString())
                    val data = resultList[i]?.destination
                    destinationList.add(data!!)
                }
            }
            ModelPreferencesManager.putDestinationCity(destinationList)
        }
    }

    /**
     * Does nothing while no source is chosen. Otherwise the picker (request
     * RESULT_CODE_DESTINATION) opens right after the list is stored.
     */
    private fun createDestinationListSingle() {
        if (source.isNotEmpty() ) {
            destinationList = ArrayList()
            for (i in 0 until originList.size) {
                Log.d(TAG, "${originList[i]?.id.toString().replace(".0","")} ----- ${sourceId.replace(".0","")}")
                if (originList[i]?.id.toString()
                        .replace(".0","") != sourceId.replace(".0","")
                ) {
                    val data = Destination()
                    data.id = originList[i].id
                    data.name = originList[i].name
                    destinationList.add(data)
                }
            }

            if (destinationList.size > 0) {
                ModelPreferencesManager.putDestinationCity(destinationList)
            }

            val intent = Intent(activity, CityActivity::class.java)
            intent.putExtra(getString(R.string.CITY_SELECTION_TYPE), getString(R.string.DESTINATION_SELECTION))
            startActivityForResult(intent, RESULT_CODE_DESTINATION)
        }
    }

    /**
     * Lists each origin once, keyed by the text of its id, keeping the first pair's origin and the
     * order of resultList; the result replaces the stored origin list even when it is empty.
     */
    private fun createSourceList() {
        originList = ArrayList()
        val ids: MutableList<String> = ArrayList()
        for (i in 0 until resultList.size) {
            if (!ids.contains(resultList[i]?.origin?.id?.toString())) {
                ids.add(resultList[i]?.origin?.id.toString())
                val data = resultList[i]?.origin
                originList.add(data!!)
            }
        }
        ModelPreferencesManager.putOriginCity(originList)
    }

    /**
     * Every city from the autocomplete list becomes an origin, and the source picker (request
     * RESULT_CODE_SOURCE) opens straight away, so the list is in place before the picker starts.
     */
    private fun createSourceListSingle(sourceList:List<SingleDestinationPair>) {
        originList = ArrayList()

        // No filtering or deduplication: every city in the response becomes an origin in the order
        // received.
        for (i in 0 until sourceList.size) {
            val data = Origin()
            data.id = sourceList[i].id
            data.name = sourceList[i].name
            originList.add(data)

        }
        ModelPreferencesManager.putOriginCity(originList)

        Log.d(TAG, "originList====> ${originList.size}")

        val intent = Intent(activity, CityActivity::class.java)
        intent.putExtra(getString(R.string.CITY_SELECTION_TYPE), getString(R.string.SOURCE_SELECTION))
        startActivityForResult(intent, RESULT_CODE_SOURCE)
    }

    /**
     * Both error callbacks only show the message; no field is reset, so the lists keep their
     * previous content.
     */
    override fun error(error: String) {
        activity?.toast(error)
    }

    override
    fun failure(message: String, url: String) {
        activity?.toast(message)
    }

    /**
     * Sets tomorrow as the onward date and as the calendar's remembered pick, then searches when
     * both cities are set, dropping any return date so the search is one-way.
     */
    private fun setTomorrowDate() {
        formatDt = tomorrowDate
        selectedOnwardDate = formatDt
        changedFormat = changedFormatDT(formatDt)
        tvCurrentDate.text = changedFormat.dropLast(4)
        if (view!!.findViewById<TextView>(R.id.tvSource).text.isEmpty()) {
            activity?.toast(resources.getString(R.string.selectSourceCity))
        } else if (view!!.findViewById<TextView>(R.id.tvDestination).text.isEmpty()) {
            activity?.toast(resources.getString(R.string.selectDestinationCity))
        } else if (tvCurrentDate.text.isEmpty()) {
            activity?.toast(resources.getString(R.string.pleaseSelectDate))
        } else {
            val onWardDate = getDateYMD(formatDt)
            view!!.findViewById<TextView>(R.id.tvSelectReturnDate).text = getString(R.string.empty)
            view!!.findViewById<ImageView>(R.id.img_clear).gone()
            returnDate = getString(R.string.empty)
            navigateToAvailableRoute(onWardDate)
        }
    }

    /**
     * Works like setTomorrowDate with todayDate, except that selectedOnwardDate is left unchanged.
     */
    private fun setTodayDate() {
        formatDt = todayDate
        changedFormat = changedFormatDT(formatDt)
        tvCurrentDate.text = changedFormat.dropLast(4)
        if (view!!.findViewById<TextView>(R.id.tvSource).text.isEmpty()) {
            activity?.toast(resources.getString(R.string.selectSourceCity))
        } else if (view!!.findViewById<TextView>(R.id.tvDestination).text.isEmpty()) {
            activity?.toast(resources.getString(R.string.selectDestinationCity))
        } else if (tvCurrentDate.text.isEmpty()) {
            activity?.toast(resources.getString(R.string.pleaseSelectDate))
        } else {
            val onWardDate = getDateYMD(formatDt)
            returnDate = getString(R.string.empty)
            view!!.findViewById<TextView>(R.id.tvSelectReturnDate).text = getString(R.string.empty)
            view!!.findViewById<ImageView>(R.id.img_clear).gone()
            navigateToAvailableRoute(onWardDate)
        }
    }

    /**
     * Fills rvOffers with AppData.offerPages in a horizontal row; onClick(View, Int) tells these
     * taps apart by OffersAdapter.TAG on the tapped view.
     */
    private fun setOfferAdapter(root: View) {
        offersList = ArrayList()
        offersList = AppData.offerPages!!
        layoutManagerOffers =
            LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        root.findViewById<RecyclerView>(R.id.rvOffers).layoutManager = layoutManagerOffers
        offersAdapter =
            OffersAdapter(context!!.applicationContext, this@HomeFragment, offersList)
        root.findViewById<RecyclerView>(R.id.rvOffers).adapter = offersAdapter
    }

    /**
     * Signed-in customers see AppData.recentSearch, others the list saved by
     * addOfflineRecentSearch. When no offline list is stored the assertion throws, is logged, and
     * recentSearchList keeps its earlier value. The row appears only when the list has items and
     * AppData.isRecentSearches is true.
     */
    private fun setRecentSearchAdapter(root: View) {
        if (isCustomerLoggedIn) {
            recentSearchList = AppData.recentSearch!!
            Log.d(TAG, "RecentSearch Customer Logged In")
        } else {
            try {
                recentSearchList = ModelPreferencesManager.getOfflineRecentSearch()!!
                Log.d(TAG, "RecentSearch Customer Without Logged In")
            } catch (e: Exception) {
                Log.d(TAG, "RecentSearch exceptionMessage " + e.message)
            }
        }
        if (recentSearchList.isNotEmpty() && AppData.isRecentSearches!!) {
            tvRecentSearchTitle.visible()
            root.findViewById<RecyclerView>(R.id.rvRecentSearch).visible()
            layoutManagerRecentSearch =
                LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

            root.findViewById<RecyclerView>(R.id.rvRecentSearch).layoutManager =
                layoutManagerRecentSearch
            recentSearchAdapter =
                RecentSearchAdapter(
                    context!!.applicationContext,
                    this@HomeFragment,
                    recentSearchList
                )
            root.findViewById<RecyclerView>(R.id.rvRecentSearch).adapter = recentSearchAdapter
        } else {
            tvRecentSearchTitle.gone()
            root.findViewById<RecyclerView>(R.id.rvRecentSearch).gone()
        }
    }

    /**
     * Takes a picked city as id, name and selection type, in that order, so at least three values
     * are needed. A source pick clears the destination and narrows the destination list to that
     * source; a destination pick rebuilds the full origin list.
     */
    fun getDataFromActivity(vararg input: String) {
        for (i in input.indices) {
            // The third value is compared with the selectSource string to tell a source pick from
            // a destination pick.
            if (input[2] == getString(R.string.selectSource)) {
                sourceId = input[0]
                source = input[1]
                tvSrc.text = source
                tvDest.text = ""
                clear = true
                createDestinationList()
            } else {
                destinationId = input[0]
                destination = input[1]
                tvDest.text = destination
                clear = false
                createSourceList()
            }
        }
    }

    /**
     * Applies a calendar result according to selectedDateType. An onward pick also clears the
     * return date and hides its clear button. A return pick earlier than the onward date goes to
     * setDate; any other return pick becomes the return date as it is.
     */
    fun getCalenderDate(date: String) {
        if (selectedDateType.equals("Single")) {
            selectedOnwardDate = date
            if (returnDateChangedFormat != "") {
                getDateEEEDM(returnDateChangedFormat)
            }
            tvCurrentDate.text = date
            formatDt = date
            changedFormat =
                changedFormatDT(
                    date
                )
            tvCurrentDate.text = changedFormat.dropLast(4)
            view!!.findViewById<TextView>(R.id.tvSelectReturnDate).text = getString(R.string.empty)
            selectedReturnDate = ""
            returnDate = ""
            view!!.findViewById<ImageView>(R.id.img_clear).gone()
            tvOptional.gone()
        } else {
            selectedReturnDate = date
            // Both dates are parsed as dd-MM-yyyy, and any other form throws ParseException out of
            // this method. Example: onward on the 10th and a return pick on the 8th lead to
            // setDate, leaving onward on the 8th and return on the 9th.
            val onwardDate = SimpleDateFormat("dd-MM-yyyy").parse(formatDt)!!
            val returnDateSec = SimpleDateFormat("dd-MM-yyyy").parse(date)!!
            if (onwardDate.after(returnDateSec)) {

                setDate(date)
            } else {

                // changedFormatDT gives the display form; as with the onward date, its last four
                // characters are not shown.
                returnDateChangedFormat = changedFormatDT(date)
                view!!.findViewById<TextView>(R.id.tvSelectReturnDate).text =
                    returnDateChangedFormat.dropLast(4)
            }

            // Either way a return date is now shown, so its clear button appears.
            view!!.findViewById<ImageView>(R.id.img_clear).visible()
            tvOptional.gone()
        }
    }

    /**
     * Moves the onward date to the given day and the return date to the day after; Calendar.add
     * rolls month and year, so the last day of a month is followed by the first day of the next.
     */
    @SuppressLint("SetTextI18n")
    @Throws(ParseException::class)
    private fun setDate(date: String) {
        val dt1 = SimpleDateFormat("dd-MM-yyyy").parse(date)!!
        val c = Calendar.getInstance()
        c.time = dt1
        c.add(Calendar.DATE, 1)  // number of days to add

        val nextDate = SimpleDateFormat("dd-MM-yyyy").format(c.time)
        formatDt = date
        changedFormat =
            changedFormatDT(
                date
            )
        tvCurrentDate.text = changedFormat.dropLast(4)

        returnDateChangedFormat = changedFormatDT(nextDate)
        view!!.findViewById<TextView>(R.id.tvSelectReturnDate).text = returnDateChangedFormat.dropLast(4)

        view!!.findViewById<ImageView>(R.id.img_clear).visible()
        tvOptional.gone()
    }

    /**
     * Adapter item callback. An offer tap shows that page's big image in a dialog; any other tag
     * is treated as a recent search, which restores its cities and searches for today, carrying
     * over whatever returnDate currently holds.
     */
    override fun onClick(view: View, position: Int) {
        if (view.tag == OffersAdapter.TAG) {
            val page: OfferPage = offersList[position]
            val imageUrl: String? = page.bigImageUrl
            if (imageUrl != null) {
                activity?.let { DialogUtils.imageDialog(it, imageUrl) }
            }
        } else {
            if (recentSearchList.isNotEmpty()) {

                updateFirebase("tripSearch", "recentSearchSelection", context!!.applicationContext)
                // A missing name becomes the empty string resource, so the routes screen never
                // receives a null name.
                source = recentSearchList[position].originName ?: getString(R.string.empty)
                sourceId = recentSearchList[position].originId.toString()
                destination = recentSearchList[position].destName ?: getString(R.string.empty)
                destinationId = recentSearchList[position].destId.toString()
                navigateToAvailableRoute(
                    getDateYMD(
                        todayDate
                    )
                )
            }
        }
    }

    /**
     * Saves the search to preferences, records it in the offline recent list and opens
     * AvailableRoutesActivity as a one-way search. Ids lose .0 first, so the stored ids and the
     * extras carry the whole-number form, for example 12.0 becomes 12; the ids are also written
     * under two copy keys.
     */
    private fun navigateToAvailableRoute(journeyDate: String) {
        ModelPreferencesManager.putString("pref return date", returnDate)
        ModelPreferencesManager.putString("pref source", source)
        Log.d("attest",sourceId.toString())

        if(AppData.isBimaEnabled == true){
            sourceId=sourceId.replace(".0","")
            destinationId=destinationId.replace(".0","")
            ModelPreferencesManager.putString("pref source id", sourceId)
            ModelPreferencesManager.putString("pref dest id", destinationId)
            ModelPreferencesManager.putString("pref source id copy", sourceId)
            ModelPreferencesManager.putString("pref destination id copy", destinationId)
        }else{
            sourceId=sourceId.replace(".0","")
            destinationId=destinationId.replace(".0","")
            ModelPreferencesManager.putString("pref source id", sourceId)
            ModelPreferencesManager.putString("pref dest id", destinationId)
            ModelPreferencesManager.putString("pref source id copy", sourceId)
            ModelPreferencesManager.putString("pref destination id copy", destinationId)
        }
        ModelPreferencesManager.putString("pref dest", destination)
        ModelPreferencesManager.putString("pref journey date", journeyDate)
        addOfflineRecentSearch(sourceId, destinationId, source, destination)
        val intent = Intent(activity, AvailableRoutesActivity::class.java)
        intent.putExtra(getString(R.string.SCREEN_IS_ROUND), false)
        intent.putExtra(getString(R.string.SOURCE), source)
        intent.putExtra(getString(R.string.DESTINATION), destination)
        intent.putExtra(getString(R.string.SOURCE_ID), sourceId)
        intent.putExtra(getString(R.string.DESTINATION_ID), destinationId)
        intent.putExtra(getString(R.string.JOURNEY_DATE), journeyDate)
        startActivity(intent)

    }

    /**
     * Downloads an image over HTTP on a background thread, with the connection wrapped by Firebase
     * Performance monitoring, and sets it as layoutParent's background on the main thread. Any
     * failure is logged and yields null, which clears the background; as an inner class it holds
     * the fragment while it runs.
     */
    @SuppressLint("StaticFieldLeak")
    inner class MyAsync(imageUrl: String) :
        AsyncTask<Void, Void, Drawable?>() {
        private var src: String = imageUrl
        override fun doInBackground(vararg params: Void): Drawable? {
            return try {
                val connection =
                    FirebasePerfUrlConnection.instrument(URL(src).openConnection()) as HttpURLConnection
                connection.doInput = true
                connection.connect()
                // The drawable is built from the response body, with src passed as its source
                // name.
                Drawable.createFromStream(connection.inputStream, src)
            } catch (e: Exception) {
                Log.d(TAG, "exceptionMsg " + e.message)
                e.printStackTrace()
                null
            }
        }

        override fun onPostExecute(result: Drawable?) {
            super.onPostExecute(result)
            layoutParent.setBackgroundDrawable(result)
        }
    }

    /**
     * Dialog callback: opens MainActivity in a new task that replaces the current one, tells it
     * which screen sent the user, and finishes the host activity.
     */
    override fun onSignupButtonClick() {
        val intent = Intent(activity, MainActivity::class.java)
        intent.putExtra(getString(R.string.SCREEN_TAG), TAG)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        activity?.finish()
    }

    /**
     * Cancel and okay need no action on this screen.
     */
    override fun onCancelButtonClick() {

    }

    override fun onOkayButtonClick() {

    }

    /**
     * Keeps one entry per origin and destination id pair, compared ignoring case. A new pair is
     * appended with the current time; a known pair only gets its time refreshed, so the list keeps
     * the order of first searches. When nothing is stored yet, the assertion throws, the catch
     * logs it, and the search starts a new list.
     */
    private fun addOfflineRecentSearch(
        sourceID: String, destinationID: String,
        sourceLabel: String, destinationLabel: String
    ) {
        var isExistingRecentSearch = false
        var existingIndex = 0
        var offlineRecentSearch: MutableList<RecentSearch>? = ArrayList()
        try {
            offlineRecentSearch = ModelPreferencesManager.getOfflineRecentSearch()!!
            if (offlineRecentSearch.isNotEmpty()) {
                for (i in 0 until offlineRecentSearch.size) {
                    if (offlineRecentSearch[i].originId.equals(sourceID, true) &&
                        offlineRecentSearch[i].destId.equals(destinationID, true)
                    ) {
                        // If the stored list holds duplicates, the last matching index wins.
                        existingIndex = i
                        isExistingRecentSearch = true
                    }
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "RecentSearch exceptionMessage " + e.message)
        }
        if (!isExistingRecentSearch) {
            val recentSearch = RecentSearch()
            recentSearch.originId = sourceID
            recentSearch.destId = destinationID
            recentSearch.originName = sourceLabel
            recentSearch.destName = destinationLabel
            recentSearch.searchTime = todayDateDMMMYHm12
            offlineRecentSearch?.add(recentSearch)
            Log.d(
                TAG,
                "RecentSearch Data Added " + recentSearch.originName + " " + todayDateDMMMYHm12
            )
        } else {
            val recentSearch = offlineRecentSearch?.get(existingIndex)
            recentSearch?.searchTime = todayDateDMMMYHm12
        }

        ModelPreferencesManager.putOfflineRecentSearch(offlineRecentSearch)
    }
}
