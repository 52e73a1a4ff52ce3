/*
 * Loads the signed-in customer's refer-and-earn details from the server and lets the user read the
 * terms, copy the referral code and share a message. onCreate takes the auth token from the saved
 * login response, wires the screen's buttons to onClick, and starts one request when a network is
 * available. The request's printed form is kept in referAndEarnUrl so that success can match the
 * reply to it. success fills terms, knowMoreContent and shareMessage, which the click handlers
 * read later. Until a successful reply arrives those fields stay null, and the handlers fall back
 * to string resources or pass null.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.refer_and_earn.ReferAndEarnModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible

class ReferAndEarnActivity : AppCompatActivity(), View.OnClickListener, ApiListener {
    /**
     * Filled only by success. It is passed to ReadTermsActivity, with the notAvailable string used
     * while it is null.
     */
    private var terms: String? = null
    /**
     * Share text taken from the reply's social_networking_sites. The share button falls back to
     * the empty string resource, but the three app-specific senders receive it as it stands, even
     * when null.
     */
    private var shareMessage: String? = null
    private val TAG = "ReadTermsActivity"
    /**
     * Holds the request's toString so that success can tell this request's reply by its url. It
     * stays empty until referAndEarnApi runs.
     */
    private var referAndEarnUrl: String = ""
    /**
     * Sent with the request. It stays empty when there is no saved login response or no token in
     * it.
     */
    private var authToken: String = ""
    /**
     * The how_it_works text shown by the Know More dialog. The empty string resource is used while
     * it is null.
     */
    private var knowMoreContent: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refer_and_earn)

        if (ModelPreferencesManager.getLoginResponse() != null) {
            val loginData = ModelPreferencesManager.getLoginResponse()

            loginData?.body?.customer?.authenticationToken?.let {
                authToken = it
            }
        }

        // init must run after setContentView because it looks views up by id.
        init()
        setColorTheme()
        // Without a network no request is made, so the screen keeps its layout defaults and the
        // fields above stay null.
        if (isNetworkAvailable(this@ReferAndEarnActivity))
            referAndEarnApi()
        else {
            noNetworkToast(this@ReferAndEarnActivity)
        }
    }

    private fun init() {
        findViewById<TextView>(R.id.tv_back).text = getString(R.string.referEarn)

        clickListener()
    }

    /**
     * Two pairs of views share an action: the copy icon and the copy text both call
     * copyTextToClipboard, and the close icon and the back layout both call onBackPressed.
     */
    private fun clickListener() {
        findViewById<ImageView>(R.id.message_img).setOnClickListener(this)
        findViewById<ImageView>(R.id.mail_img).setOnClickListener(this)
        findViewById<ImageView>(R.id.whatsup_img).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_close).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tvReadTerms).setOnClickListener(this)
        findViewById<Button>(R.id.btn_share).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_copy_code).setOnClickListener(this)
        findViewById<TextView>(R.id.tvKnowMore).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCopyTxt).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            com.pelvemex.mba.charteredbus.R.id.btn_back -> {
                onBackPressed()
            }

            com.pelvemex.mba.charteredbus.R.id.tvReadTerms -> {
                // Assigning intent here goes through the activity's setIntent, replacing the
                // activity's own intent rather than creating a local. The terms are stored under
                // the key held in the TERMS string resource.
                intent = Intent(this@ReferAndEarnActivity, ReadTermsActivity::class.java)
                intent.putExtra(
                    getString(R.string.TERMS),
                    terms ?: getString(R.string.notAvailable)
                )
                startActivity(intent)
            }

            com.pelvemex.mba.charteredbus.R.id.btn_share -> {
                shareMessage()
            }

            com.pelvemex.mba.charteredbus.R.id.img_copy_code -> {
                copyTextToClipboard()
            }

            com.pelvemex.mba.charteredbus.R.id.tvKnowMore -> {
                DialogUtils.referAndEarnDialog(
                    this,
                    knowMoreContent ?: getString(R.string.empty)
                )
            }

            com.pelvemex.mba.charteredbus.R.id.tvCopyTxt -> {
                copyTextToClipboard()
            }

            com.pelvemex.mba.charteredbus.R.id.img_close -> {
                onBackPressed()
            }

            com.pelvemex.mba.charteredbus.R.id.whatsup_img -> {
                // These three handlers pass shareMessage unchanged, so before a successful reply
                // they send a null text.
                sendWhatsupMessage(shareMessage)
            }

            com.pelvemex.mba.charteredbus.R.id.mail_img -> {
                sendEmail("", "", shareMessage)
            }

            com.pelvemex.mba.charteredbus.R.id.message_img -> {
                sendSMS(shareMessage)
            }
        }
    }

    fun setColorTheme() {
    }

    /**
     * Builds a plain-text send intent. Because setType clears any data set before it, the intent
     * leaves with only its type and extras.
     */
    private fun sendEmail(recipient: String, subject: String, message: String?) {

        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.data = Uri.parse("mailto:")
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf<String>(""))
        intent.putExtra(Intent.EXTRA_SUBJECT, "")
        intent.putExtra(Intent.EXTRA_TEXT, message)

        // The resolve check runs on the intent before setPackage is called. The package is pinned
        // only afterwards, just before the activity starts.
        if (intent.resolveActivity(packageManager) != null) {
            intent.setPackage("com.google.android.gm")
            startActivity(intent)
        } else {
            Toast.makeText(this, "No app available to send email!!", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Targets one package by name. If nothing in that package resolves the send, a toast asks for
     * an install and no activity starts.
     */
    fun sendWhatsupMessage(message: String?) {
        val sendIntent = Intent("android.intent.action.SEND")
        sendIntent.type = "text/plain"
        sendIntent.setPackage("com.whatsapp")
        sendIntent.putExtra(Intent.EXTRA_TEXT, message)
        if (sendIntent.resolveActivity(packageManager!!) == null) {
            Toast.makeText(
                this, "Please install whatsapp first.",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        startActivity(sendIntent)
    }


    fun sendSMS(smsBody: String?) {
        // The sms_body extra carries the prefilled text for whichever app handles this MIME type.
        val sendIntent = Intent(Intent.ACTION_VIEW)
        sendIntent.putExtra("sms_body", smsBody)
        // If no app handles this type, a toast shows and nothing is started.
        sendIntent.type = "vnd.android-dir/mms-sms"
        if (sendIntent.resolveActivity(packageManager) == null) {
            Toast.makeText(this, "No app available to send message!!", Toast.LENGTH_SHORT).show()
            return
        }
        startActivity(sendIntent)
    }

    fun sendSMSMessage(message: String?) {
        val sendIntent = Intent("android.intent.action.SEND")
        sendIntent.type = "text/plain"
        sendIntent.setPackage("com.messaging")
        sendIntent.putExtra(Intent.EXTRA_TEXT, message)
        if (sendIntent.resolveActivity(packageManager!!) == null) {
            Toast.makeText(
                this, "Please install whatsapp first.",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        startActivity(sendIntent)
    }



    private fun referAndEarnApi() {
        // A fresh client and service are built on every call, and getClient's result is asserted
        // non-null.
        val httpClient = APIClient.provideOkHttpClient()

        val niftyBuyApi = APIClient.getClient(httpClient)!!.create(ApiInterface::class.java)
        val call = niftyBuyApi.referAndEarnApi(authToken)
        // The printed request becomes the url key that is passed to ApiRepo and later compared in
        // success.
        referAndEarnUrl = call.request().toString()
        Log.d(TAG, "aboutUsCall: referAndEarnUrl $referAndEarnUrl")

        ApiRepo.callRetrofit(
            call,
            this@ReferAndEarnActivity,
            referAndEarnUrl,
            this@ReferAndEarnActivity,
            findViewById<ProgressBar>(R.id.progress_bar),
            this@ReferAndEarnActivity
        )
    }

    override fun success(url: String, response: Any) {
        // Replies for other urls are ignored, and the comparison ignores case.
        if (url.equals(referAndEarnUrl, true))
        {
            // The cast assumes that the reply for this url is a ReferAndEarnModel.
            val referAndEarnModel = response as ReferAndEarnModel

            // If data is null, the !! below throws. The empty catch then leaves the screen as it
            // was and shows no toast.
            try {
                if (referAndEarnModel.status == true)
                {
                    // Only null or these three exact strings count as no reward. For example,
                    // "0.0" shows the launching-soon layout, while "0.00" or "25" shows the
                    // details.
                    if (referAndEarnModel.data!!.referral_amount == null
                        || referAndEarnModel.data?.referral_amount == "0"
                        || referAndEarnModel.data?.referral_amount == "0.0"
                        || referAndEarnModel.data?.referral_amount == ""
                    ) {
                        findViewById<RelativeLayout>(R.id.layout_referearnDetails).visibility=View.GONE
                        findViewById<LinearLayout>(R.id.layout_launchingsoon).visibility = View.VISIBLE
                    } else {
                        // Only this branch stores terms, how_it_works and the share text. With no
                        // reward, Read Terms, Know More and share use their fallbacks.
                        findViewById<RelativeLayout>(R.id.layout_referearnDetails).visibility=View.VISIBLE
                        findViewById<LinearLayout>(R.id.layout_launchingsoon).visibility = View.GONE


                    terms = referAndEarnModel.data?.terms_and_conditions
                    knowMoreContent = referAndEarnModel.data?.how_it_works
                    findViewById<TextView>(R.id.tvReferralCode).text = referAndEarnModel.data?.referral_code
                    shareMessage = referAndEarnModel.data?.social_networking_sites
                    findViewById<RelativeLayout>(R.id.relativeLast).visible()
                    // For a referral_amount of "25", the label reads "25", then a space, then the
                    // earn_points string.
                    findViewById<TextView>(R.id.tvEarnPoints).text = referAndEarnModel.data?.referral_amount + " " + getString(R.string.earn_points)
                    // how_it_works is used twice: inline here after the howTxtWorksThree text, and
                    // again in the Know More dialog.
                    findViewById<TextView>(R.id.worksTxtThree).text =
                        getString(R.string.howTxtWorksThree) + " " + referAndEarnModel.data?.how_it_works
                }
                }
                else {
                    // A false status shows the server's message. If data or its message is null,
                    // the notAvailable text is shown instead.
                    toast(
                        this@ReferAndEarnActivity,
                        referAndEarnModel.data?.message ?: getString(R.string.notAvailable)
                    )
                }
            }
            catch (_: Exception) {
            }
        }
    }

    /**
     * Both error callbacks only show a toast. failure ignores its url, so it reacts to any request
     * routed to this listener.
     */
    override fun error(error: String) {
        toast(this@ReferAndEarnActivity, error)
    }

    override fun failure(message: String, url: String) {
        toast(this@ReferAndEarnActivity, message)
    }

    /**
     * Unlike the app-specific senders, this one falls back to the empty string resource when
     * shareMessage is null. It lets the user pick any app through a chooser titled with that same
     * resource.
     */
    private fun shareMessage() {
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(
                Intent.EXTRA_TEXT, shareMessage ?: getString(R.string.empty)
            )
        }
        startActivity(
            Intent.createChooser(
                sendIntent,
                getString(R.string.empty)
            )
        )
    }

    private fun copyTextToClipboard() {
        // Copies whatever tvReferralCode currently shows, which is the layout's text until success
        // sets the code. The toast appears in either case.
        val text = findViewById<TextView>(R.id.tvReferralCode).text
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("text", text)
        clipboard.setPrimaryClip(clip)
        toast(this@ReferAndEarnActivity, "Code copied to clipboard")
    }
}
