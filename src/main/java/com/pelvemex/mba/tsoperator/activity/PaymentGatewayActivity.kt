/*
 * Hosts a payment page in a WebView and turns the URLs it navigates through into app outcomes.
 * onCreate reads the intent extras: HTML body, PNR, voucher data and passenger list. It sets the
 * global AppData.addMoney flag, then loads the HTML. For every history change, the nested
 * PaymentGatewayClient reads that flag and ModelPreferencesManager.virtualPayment, matches URL
 * substrings, logs analytics and opens a result dialog or the next screen. The back button and the
 * API success callback also leave for other screens, so the global flag must be set before any
 * page loads.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.VoucherActivityPojo
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.payment_html_response.HtmlResponse
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.firebaseLogEvent
import com.pelvemex.mba.tsoperator.util.common.passengerDetailsArrayList
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.common.voucherActivityPojo
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.bottomsheet.BottomSheetDialog

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_payment_gateway.*

class PaymentGatewayActivity : AppCompatActivity(), ApiListener {
    // Assigned only when the "PassengerList" extra is present; reading it otherwise throws
    // UninitializedPropertyAccessException.
    lateinit var passengerArrayList: ArrayList<Seats>
    private lateinit var ticketDetailUrl: String
    // Assigned only when the "voucherActivityPojo" extra is present. PaymentGatewayClient never
    // reads this field, because a nested class cannot reach it.
    private lateinit var voucherActivityPojo: VoucherActivityPojo
    private val TAG = "PaymentGatewayActivity"
    // Stays empty when the intent has no HTML_BODY extra, so the WebView then loads a blank
    // document.
    private var htmlBody: String = ""
    // Stays empty unless the PNR_NUMBER extra is set and this is not an add-money launch.
    // PaymentGatewayClient captures this value when it is built.
    private var pnrNumber = ""

    // init() must run first, because it fills htmlBody from the intent before the WebView loads it
    // at the end of this method.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_gateway)
        init()
        // Sets the process-wide flag on every creation, overwriting any earlier value. The client
        // reads it per URL and onBackPressed reads it to choose where to return. In add-money mode
        // the PNR extra is never read, so pnrNumber stays empty.
        if (intent.hasExtra("ADDMONEY") && intent.getStringExtra("ADDMONEY")!! == "ADDMONEY") {
            AppData.addMoney = true
        } else {
            if (intent.hasExtra(this.getString(R.string.PNR_NUMBER))) {
                pnrNumber = intent.getStringExtra(this.getString(R.string.PNR_NUMBER))!!
            }
            AppData.addMoney = false
        }

        // JavaScript and DOM storage are enabled so the gateway page can run its scripts and keep
        // its state. Overview mode with a wide viewport fits the page to the screen width.
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        // Blocks plain-HTTP subresources inside HTTPS pages rather than loading them.
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        webSettings.domStorageEnabled = true;
        webSettings.loadsImagesAutomatically = true;
        // Scrolling for webView
        webView.setScrollbarFadingEnabled(true)
        webView.setVerticalScrollBarEnabled(true)
        webView.addJavascriptInterface("test", "android")
        // Built only after pnrNumber has been resolved above, because the client keeps its own
        // copy of the PNR for the booking-details intent.
        webView.webViewClient = PaymentGatewayClient(this, pnrNumber)
        if (android.os.Build.VERSION.SDK_INT >= 21) // third-party cookies can only be set on API 21 or higher
            CookieManager.getInstance()
                .setAcceptThirdPartyCookies(webView, true)

        // Loads the HTML text directly with an empty base URL. Any later navigation the page
        // triggers goes through PaymentGatewayClient.
        webView.loadDataWithBaseURL("", htmlBody, "text/html", "UTF-8", null)
        setColorTheme()
    }

    // Applies the stored color codes only when ModelPreferencesManager has an AppColorCodes value;
    // otherwise the layout colors stay. The numeric third argument is passed through to
    // changeColorCode as given.
    fun setColorTheme() {
        val htmlBody = this.getString(R.string.HTML_BODY)
        val colorCodes: AppColorCodes? = ModelPreferencesManager.appColorResponse
        colorCodes?.let {
            val toolbar: Toolbar = findViewById(R.id.toolbar)
            changeColorCode(
                colorCodes!!.navBgColor,
                toolbar, 3, colorCodes!!.textTitleColor
            )

            changeColorCode(
                colorCodes!!.textFieldPlaceholderColor,
                tv_back, 0, colorCodes!!.textFieldPlaceholderColor
            )
        }

    }

    // Sets the title, then shows the virtual-pay progress bar only when virtualPayment is exactly
    // true; null counts as false. It then copies the optional extras into fields and wires the
    // back button.
    private fun init() {
        tv_back.text = "Payment Gateway"
        if (ModelPreferencesManager.virtualPayment == true) {
            progress_bar_v_pay.visible()
        }
        intent = getIntent()
        if (intent.hasExtra(this.getString(R.string.HTML_BODY))) {
            // The HTML_BODY extra must be an HtmlResponse with a non-null htmlBody, otherwise the
            // cast or the !! throws during onCreate.
            htmlBody =
                (intent.getSerializableExtra(this.getString(R.string.HTML_BODY)) as HtmlResponse).htmlBody!!
        }
        if (intent.hasExtra("voucherActivityPojo")) {
            voucherActivityPojo =
                intent.getSerializableExtra("voucherActivityPojo") as VoucherActivityPojo
        }
        if (intent.hasExtra("PassengerList")) {
            // The cast is unchecked, so a list of another element type only fails later, when an
            // element is used as Seats.
            passengerArrayList = intent.getSerializableExtra("PassengerList") as ArrayList<Seats>
        }
        Log.d(TAG, "htmlBody=> " + (htmlBody))
        clickListener()
    }

    private fun clickListener() {
        // The toolbar back button goes straight to onBackPressed. Unlike the hardware key below,
        // it skips the WebView history and always leaves the payment screen.
        btn_back.setOnClickListener {
            this.onBackPressed()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Check if the key event was the Back button and if there's history
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            // Consuming the key here keeps a hardware back press inside the gateway's own pages
            // while history exists.
            webView.goBack()
            return true
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event)
    }

    // The context must be an Activity, since the result branches cast it and call finish().
    class PaymentGatewayClient(private val context: Context, private val pnr: String) :
        WebViewClient() {
        /**
         * Holds the last bottom sheet shown, so a repeated matching URL can dismiss the old sheet
         * before building a new one.
         */
        private var bookedDialog: BottomSheetDialog? = null
        /**
         * Loads every requested URL in this same WebView and returns true, so gateway redirects
         * never open an outside browser. Each load then reaches doUpdateVisitedHistory.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            Log.d("kiran url1", url);
            view.loadUrl(url);
            return true;
        }

        /**
         * Classifies each URL with case-insensitive substring checks, and the first matching
         * branch wins. For example, "…?pnr_number=9&status=1" counts as success because the
         * pnr_number test comes before the status=1 failure test. The virtual-payment block below
         * runs independently afterwards, so one URL can trigger both a dialog and a voucher
         * screen.
         */
        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                Log.d("kiran url2", url.toString());
                try{
                if (AppData.addMoney) {
                    Log.d("PaymentGatewayClient ", "paymentUrl addMoney $url")
                    // In add-money mode, reaching the site's home tab closes this activity with no
                    // dialog.
                    if (url != null && url.isNotEmpty() && url.contains("/m/#/tabs/home", true)){
                        (context as Activity).finish()
                    } else if (url != null && url.isNotEmpty() && (url.contains(
                            "status=0",
                            true
                        ) || url.contains("pnr_number", true))
                    ) {
                        context.firebaseLogEvent(
                            "payment_gateway",
                            "payment_success",
                            "add money to wallet payment success"
                        )
                        val dialogPage = AlertDialog.Builder(context).create()
                        val dialogPage2 = AlertDialog.Builder(context).create()
                        val view2 = LayoutInflater.from(context)
                            .inflate(R.layout.dialog_feedback, null)
                        // The dialog cannot be dismissed by back or outside taps, so the user must
                        // press its button, which moves on to the wallet screen.
                        dialogPage2.setCancelable(false)
                        view2.findViewById<ImageView>(R.id.img_icon)
                            .setImageResource(R.drawable.ic_right)
                        view2.findViewById<TextView>(R.id.tvContent).text =
                            "Money added to wallet successfully"
                        view2.findViewById<Button>(R.id.btn_okay).text =
                            "VIEW WALLET"
                        view2.findViewById<Button>(R.id.btn_okay).setOnClickListener {
                            dialogPage2.cancel()
                            val intent = Intent(context, WalletInfoActivity::class.java)
                            context.startActivity(intent)
                            (context as Activity).finish()
                        }
                        dialogPage2.setView(view2)
                        dialogPage2.show()
                    } else if (url != null && url.isNotEmpty() && (url.contains(
                            "ticket_failure",
                            true
                        ) || url.contains("status=1", true))
                    ) {
                        context.firebaseLogEvent(
                            "payment_gateway",
                            "payment_failed",
                            "add money to wallet payment failed"
                        )
                        val dialogPage = AlertDialog.Builder(context).create()
                        val dialogPage2 = AlertDialog.Builder(context).create()
                        val view2 = LayoutInflater.from(context)
                            .inflate(R.layout.dialog_feedback, null)
                        // Not cancelable, so the only way out is the OK button, which reopens
                        // AddMoneyActivity and finishes this screen.
                        dialogPage2.setCancelable(false)
                        view2.findViewById<TextView>(R.id.tvContent).text =
                            "Failed to add money"
                        view2.findViewById<Button>(R.id.btn_okay).text =
                            "OK"
                        view2.findViewById<Button>(R.id.btn_okay).setOnClickListener {
                            dialogPage2.cancel()
                            val intent = Intent(context, AddMoneyActivity::class.java)
                            context.startActivity(intent)
                            (context as Activity).finish()
                        }
                        dialogPage2.setView(view2)
                        dialogPage2.show()
                    } else if (url != null && url.isNotEmpty() && url.contains(
                            "local-cancel",
                            true
                        )
                    ) {
                        // Only shows a toast; the page stays loaded and no screen change happens.
                        context.toast("Timeout")
                    }
                } else {
                    // In ticket mode, URLs containing "payment_gateway_redirect_page" are
                    // excluded. For example, ".../payment_gateway_redirect_page?status=0" is
                    // treated as an intermediate hop, not the final result.
                    if (url != null && url.isNotEmpty() && (url.contains(
                            "status=0",
                            true
                        ) || url.contains("pnr_number", true)) && !url.contains(
                            "payment_gateway_redirect_page",
                            true
                        )
                    ) {
                        // Recorded before the virtualPayment check, so it also runs for virtual
                        // payments, which then get no sheet here.
                        updateFirebase(
                            "paymentpage",
                            "payment_success",
                            context
                        )
                        // Compared with false, so a null preference skips both the sheet here and
                        // the virtual block below.
                        if (ModelPreferencesManager.virtualPayment == false) {
                            context.firebaseLogEvent(
                                "payment_gateway",
                                "payment_success",
                                "ticket booking payment success"
                            )
                            // Dismisses any sheet still showing before the field is replaced, so a
                            // repeated success URL does not leave an earlier sheet on screen.
                            bookedDialog?.let {
                                if (it.isShowing) {
                                    it.dismiss()
                                }
                            }

                            val view = LayoutInflater.from(context).inflate(
                                com.pelvemex.mba.tsoperator.R.layout.bottomsheet_booked_successfully,
                                null
                            )
                            bookedDialog =
                                BottomSheetDialog(
                                    context,
                                    com.pelvemex.mba.tsoperator.R.style.BottomSheetDialogTheme
                                )
                            bookedDialog!!.setContentView(view)
                            bookedDialog!!.show()
                            // Back and outside taps cannot close the sheet, so the user must press
                            // viewTicketTV, which opens booking details and finishes this
                            // activity.
                            bookedDialog!!.setCancelable(false)
                            bookedDialog!!.findViewById<AppCompatTextView>(com.pelvemex.mba.tsoperator.R.id.viewTicketTV)
                                ?.setOnClickListener {
                                    bookedDialog!!.dismiss()
                                    val intent =
                                        Intent(context, BookingDetailsActivity::class.java)
                                    // Passes the PNR captured at construction; it is empty when
                                    // the activity was started without one.
                                    intent.putExtra(context.getString(R.string.PNR_NUMBER), pnr)
                                    intent.putExtra(
                                        context.getString(R.string.is_payment_details_activity),
                                        true
                                    )
                                    intent.putExtra(
                                        context.getString(R.string.NAVIGATE_TYPE),
                                        context.getString(R.string.TICKET_DETAILS)
                                    )
                                    intent.putExtra(
                                        context.getString(R.string.showGooglePlayInAppReview),
                                        true
                                    )
                                    context.startActivity(intent)
                                    (context as Activity).finish()
                                }
                        }
                    } else if (url != null && url.isNotEmpty() && (url.contains(
                            "ticket_failure",
                            true
                        ) || url.contains("status=1", true)) && !url.contains(
                            "payment_gateway_redirect_page",
                            true
                        )
                    ) {
                        updateFirebase(
                            "paymentpage",
                            "payment_failure",
                            context
                        )
                        context.firebaseLogEvent(
                            "payment_gateway",
                            "payment_failed",
                            "ticket booking payment failed"
                        )
                        bookedDialog?.let {
                            if (it.isShowing) {
                                it.dismiss()
                            }
                        }
                        // The failure path reuses the success layout and only rewrites its two
                        // texts. Its button still opens BookingDetailsActivity with the same
                        // extras as success.
                        val view = LayoutInflater.from(context).inflate(
                            R.layout.bottomsheet_booked_successfully,
                            null
                        )
                        bookedDialog = BottomSheetDialog(context, R.style.BottomSheetDialogTheme)
                        bookedDialog!!.setContentView(view)
                        bookedDialog!!.show()
                        bookedDialog!!.setCancelable(false)
                        bookedDialog!!.findViewById<AppCompatTextView>(R.id.bookedTV)?.text =
                            context.getString(R.string.bookingFailed)
                        bookedDialog!!.findViewById<AppCompatTextView>(R.id.viewTicketTV)?.text =
                            context.getString(R.string.okay_)
                        bookedDialog!!.findViewById<AppCompatTextView>(R.id.viewTicketTV)
                            ?.setOnClickListener {
                                bookedDialog!!.dismiss()
                                val intent = Intent(context, BookingDetailsActivity::class.java)
                                intent.putExtra(context.getString(R.string.PNR_NUMBER), pnr)
                                intent.putExtra(
                                    context.getString(R.string.is_payment_details_activity),
                                    true
                                )
                                intent.putExtra(
                                    context.getString(R.string.NAVIGATE_TYPE),
                                    context.getString(R.string.TICKET_DETAILS)
                                )
                                intent.putExtra(
                                    context.getString(R.string.showGooglePlayInAppReview),
                                    true
                                )
                                context.startActivity(intent)
                                (context as Activity).finish()
                            }
                    } else if (url != null && url.isNotEmpty() && url.contains(
                            "local-cancel",
                            true
                        )
                    ) {
                        context.toast("Timeout")
                    }
                }
                // Runs for every URL after the mode branches when virtualPayment is true,
                // whichever mode matched above.
                if (ModelPreferencesManager.virtualPayment == true) {
                    if (url != null && url.isNotEmpty() && url.contains("virtual_pay_vurl", true)) {
                        updateFirebase("paymentpage", "payment_confirm", context)
                        val urlParsed = Uri.parse(url)
                        val voucherId: String? = urlParsed.getQueryParameter("voucherId")
                        // Hides the WebView and opens VoucherActivity. This activity is not
                        // finished, so it stays on the back stack.
                        view?.visibility = View.GONE
                        val intent = Intent(context, VoucherActivity::class.java)
                        intent.putExtra("URL", url)
                        // Both extras come from the imported common-package values, not from this
                        // activity's fields, because this nested class has no outer instance.
                        intent.putExtra("VoucherActivityPojo", voucherActivityPojo)
                        intent.putExtra("PassengerList", passengerDetailsArrayList)
                        context.startActivity(intent)
                        Log.d("TAG", "doUpdateVisitedHistory: VoucherId is $voucherId")
                    }
                    // On the "/furl" URL it shows a non-cancelable "Booking Failed" dialog. Its
                    // button opens HomeActivity without finishing this activity.
                    if (url != null && url.isNotEmpty() && url.contains("/furl", true)) {
                        updateFirebase("paymentpage", "payment_failure", context)
                        val dialogPageV = AlertDialog.Builder(context).create()
                        val dialogPageV2 = AlertDialog.Builder(context).create()
                        val viewV2 = LayoutInflater.from(context)
                            .inflate(R.layout.dialog_feedback, null)
                        dialogPageV2.setCancelable(false)
                        viewV2.findViewById<TextView>(R.id.tvContent).text =
                            "Booking Failed"
                        viewV2.findViewById<Button>(R.id.btn_okay).text =
                            "OK"
                        viewV2.findViewById<Button>(R.id.btn_okay).setOnClickListener {
                            dialogPageV2.cancel()
                            val intent = Intent(context, HomeActivity::class.java)
                            context.startActivity(intent)
                        }
                        dialogPageV2.setView(viewV2)
                        dialogPageV2.show()
                    }
                }
                // Sits inside the try block, so an exception in any branch above skips the base
                // call; the exception is only logged.
                super.doUpdateVisitedHistory(view, url, isReload)
            } catch (e : Exception) {
                Log.d("exceptionMsg",e.message.toString())
            }
        }
    }


    fun hideWebView() {
        webView.visibility = View.GONE
    }

    // Every exit through back is logged as a payment failure. The global addMoney flag picks the
    // destination: AddMoneyActivity for wallet top-ups, HomeActivity otherwise. The activity is
    // then finished. Assigning to intent also replaces this activity's own intent property.
    override fun onBackPressed() {
        updateFirebase(
            "paymentpage",
            "payment_failure", this
        )
        firebaseLogEvent("payment_gateway", "payment_failed", "payment failed")
        if (AppData.addMoney) {
            intent = Intent(this, AddMoneyActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            intent = Intent(this, HomeActivity::class.java)
            startActivity(intent)
            finish()
        }
    }
    // Requests ticket details for pnrNumber through ApiRepo, with this activity as listener and
    // progress_bar as the loading indicator. The result arrives in success().
    private fun ticketDetailsApi() {
        val okHttpClient = APIClient.provideOkHttpClient()
        val retrofit =
            APIClient.getClient(okHttpClient)!!
        val requestInterface = retrofit.create(ApiInterface::class.java)
        var ticketDetailPnr = ""
        // Drops everything up to the first underscore: "AB_12345" becomes "12345", and "A_B_C"
        // becomes "B_C". A PNR without an underscore is sent unchanged.
        if (pnrNumber.contains("_")){
            ticketDetailPnr = pnrNumber.substringAfter("_")
            Log.d(TAG,"ticketCall: ticketDetailUrl "+ticketDetailPnr)
        }else{
            ticketDetailPnr = pnrNumber
            Log.d(TAG,"ticketCall: ticketDetailUrl "+ticketDetailPnr)
        }
        val call = requestInterface.ticketDetails(
            pnrErs = ticketDetailPnr,
            firebaseToken = "",
            redirectionUrl = ""
        )
        // The request's text form, which includes its URL, is what ApiRepo receives as the key.
        // success() later matches that key against "ticket_details".
        ticketDetailUrl = call.request().toString()
        Log.d(TAG,"ticketCall: ticketDetailUrl "+ticketDetailUrl)
        ApiRepo.callRetrofit(
            call, this, ticketDetailUrl,
            this, progress_bar, this
        )

    }


    // Dispatches on the URL string passed back by ApiRepo. The ticket branch only navigates when
    // the status is exactly "Booked" and virtualPayment is false. Any other status leaves
    // progress_bar_detail visible with the activity open.
    override fun success(url: String, response: Any) {

        when {

            url.contains("ticket_details") -> {
                val ticketDetailsResponse = response as TicketDetailsModel
                // Shown before the status is checked, so it also appears for responses that lead
                // to no navigation.
                progress_bar_detail.visible()
                when {
                    ticketDetailsResponse.ticketStatus == "Booked" -> {
                        updateFirebase("paymentpage", "payment_success", this)
                        if (ModelPreferencesManager.virtualPayment == false){
                            firebaseLogEvent("payment_gateway", "payment_success","ticket booking payment success")
                            val intent = Intent(this, BookingDetailsActivity::class.java)
                            // Unlike the WebView client's path, this intent carries the untrimmed
                            // pnrNumber and no NAVIGATE_TYPE or is_payment_details_activity
                            // extras.
                            intent.putExtra(this.getString(R.string.PNR_NUMBER), pnrNumber)
                            intent.putExtra(
                                this.getString(R.string.showGooglePlayInAppReview), true
                            )
                            this.startActivity(intent)
                            finish()
                        }
                    }
                }
            }
        }

    }

    // API errors cause no visible change on this screen.
    override fun error(error: String) {

    }

    // Failure callbacks are likewise ignored, whatever the message or URL.
    override fun failure(message: String, url: String) {
    }

}
