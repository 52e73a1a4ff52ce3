/*
 * Drives the account and options screen of the home activity. On each resume it re-reads the
 * stored login, shows or hides menu rows by AppData flags and login state, and, for a signed-in
 * user, fetches profile, referral and wallet-balance data. Profile, deactivation and referral
 * requests go through ApiRepo.callRetrofit with this fragment as ApiListener. success() tells the
 * replies apart by comparing its url argument with the request string saved in a field just before
 * each call, so that field must be set first. Logout and deactivation share one confirmation
 * dialog whose OK path is chosen by isDeactivateDialog, and both end by clearing preferences
 * except a few kept values and restarting the task.
 */
package com.pelvemex.mba.tsoperator.activity.ui.more_option

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.AboutUsActivity
import com.pelvemex.mba.tsoperator.activity.CancelTicketActivity
import com.pelvemex.mba.tsoperator.activity.CancellationPoliciesActivity
import com.pelvemex.mba.tsoperator.activity.ChangePasswordActivity
import com.pelvemex.mba.tsoperator.activity.ContactUsActivity
import com.pelvemex.mba.tsoperator.activity.EditPersonalDetails
import com.pelvemex.mba.tsoperator.activity.ForcedLoginActivity
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.activity.MainActivity
import com.pelvemex.mba.tsoperator.activity.PrePostponeTicketActivity
import com.pelvemex.mba.tsoperator.activity.PrivacyPolicyActivity
import com.pelvemex.mba.tsoperator.activity.SignupActivity
import com.pelvemex.mba.tsoperator.activity.SmartMilesPointActivity
import com.pelvemex.mba.tsoperator.activity.TermsAndConditionActivity
import com.pelvemex.mba.tsoperator.activity.UpdateTicketActivity
import com.pelvemex.mba.tsoperator.activity.ViewTicketActivity
import com.pelvemex.mba.tsoperator.activity.WalletInfoActivity
import com.pelvemex.mba.tsoperator.activity.WriteFeedbackActivity
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.deactivate_account.DeactivateAccountRequest
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.payment.Wallet
import com.pelvemex.mba.tsoperator.pojo.personal_info.PersonalInfoResponse
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch
import com.pelvemex.mba.tsoperator.pojo.refer_and_earn.ReferAndEarnModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.LocaleManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.setSelectedLanguage1
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson

import java.text.DecimalFormat

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The fragment is its own click, dialog-button and API listener, so every row tap, confirmation
 * button and ApiRepo reply calls back into this same instance and its fields.
 */
class MoreFragment : Fragment(), View.OnClickListener, AlertDialogListener,
    ApiListener {
    /**
     * Assigned in onCreateView; init, setColorTheme and the success handlers all look views up
     * through it, so none of them may run before inflation.
     */
    private lateinit var root: View
    /**
     * Holds the logout or deactivation alert so that okClick, cancelClick and the deactivation
     * reply can cancel it when it is still showing.
     */
    private var dialog: AlertDialog? = null
    /**
     * Null when no login response is stored. onResume tests it for null-or-empty before calling
     * the network APIs, while init tests only for non-null to pick the signed-in layout.
     */
    private var authToken: String? = null
    /**
     * The referral fields below start empty or null and are filled only by a successful
     * refer-and-earn reply. The bottom sheet reads whatever values they hold when it is opened.
     */
    private var referalAmount = ""
    private var shareMessage: String? = null
    /**
     * While false, the sheet shows the launching-soon panel instead of the referral details. It is
     * set only by the referral reply.
     */
    private var showReferCode = false
    private var referalCode = ""
    private var knowMoreContent: String? = null
    private var terms: String? = null
    /**
     * Request string of the last deactivation call, used as the key in success(). It stays empty
     * until deactivateAccountApi runs.
     */
    private var deactivateAccountUrl = ""
    private var TAG = "MoreFragment"
    /**
     * Key for the refer-and-earn reply, compared case-insensitively in success().
     */
    private var referAndEarnUrl: String? = ""
    private var name = ""
    private var firstName = ""
    private var email = ""
    private var mobile = ""
    /**
     * Key for the profile reply; each onResume overwrites it with the string of the newest
     * request.
     */
    private var personalInfoUrl = ""
    /**
     * Set true only by the deactivation row and cleared by either dialog button, so a dialog
     * opened any other way is treated as the logout confirmation.
     */
    private var isDeactivateDialog = false
    private var activateAccountUrl = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing false for attachToRoot leaves attaching the returned view to the fragment
        // manager.
        root = inflater.inflate(R.layout.fragment_more_option_new, container, false)
        // Colours are applied once per created view, while init reruns on every resume.
        setColorTheme()
        return root
    }


    override fun onResume() {
        super.onResume()
        // init runs on each resume so the rows and header reflect logins, logouts or profile edits
        // made in other screens. It must come before the token check because init is what fills
        // authToken.
        init()

        if (authToken.isNullOrEmpty().not()) {
            callPersonalInfoApi()
            // Only the referral request is gated on network availability; the profile request is
            // started either way.
            if (requireActivity().isNetworkAvailable()) {
                referAndEarnApi()
            } else {
                requireActivity().noNetworkToast()
            }
        } else {
            // Signed out: the deactivation row is hidden. Only a successful profile reply makes it
            // visible again.
            root.findViewById<TextView>(R.id.deActivateAccountTV).gone()
        }
    }

    /**
     * Builds a fresh bottom sheet on every call from the current referral fields. The whole build
     * is inside a try, so any failure while building simply shows no sheet.
     */
    fun showReferAndEarnSheetDialog(context: Context) {
        try {
            val bottomSheetDialog = BottomSheetDialog(context, R.style.AppBottomSheetDialogTheme)
            val bottomSheet =
                LayoutInflater.from(context).inflate(R.layout.bottomsheet_refer_n_earn, null)

            // Exactly one of the two panels is visible: the details panel when a non-zero referral
            // amount has arrived, otherwise the launching-soon panel.
            if (showReferCode) {
                bottomSheet.findViewById<RelativeLayout>(R.id.layout_referearnDetails).visibility =
                    View.VISIBLE
                bottomSheet.findViewById<LinearLayout>(R.id.layout_launchingsoon).visibility =
                    View.GONE
            } else {
                bottomSheet.findViewById<RelativeLayout>(R.id.layout_referearnDetails).visibility =
                    View.GONE
                bottomSheet.findViewById<LinearLayout>(R.id.layout_launchingsoon).visibility =
                    View.VISIBLE
            }

            bottomSheet.findViewById<TextView>(R.id.tvReferralCode).text = referalCode
            // For example, a referalAmount of 150 is shown as 150 followed by a space and the
            // earn_points text.
            bottomSheet.findViewById<TextView>(R.id.tvEarnPoints).text =
                "$referalAmount ${getString(R.string.earn_points)}"
            // If no referral reply has arrived yet, knowMoreContent is null and Kotlin string
            // concatenation appends the text null.
            bottomSheet.findViewById<TextView>(R.id.worksTxtThree).text =
                getString(R.string.howTxtWorksThree) + " " + knowMoreContent

            // Copies whatever code the sheet's text view shows, which is referalCode as it stood
            // when the sheet was built.
            bottomSheet.findViewById<TextView>(R.id.tvCopyTxt).setOnClickListener {
                copyTextToClipboard(bottomSheet)
            }
            // The two panels each have their own close icon, and both dismiss the same dialog.
            bottomSheet.findViewById<ImageView>(R.id.img_close).setOnClickListener {
                bottomSheetDialog.dismiss()
            }
            bottomSheet.findViewById<ImageView>(R.id.img_closed).setOnClickListener {
                bottomSheetDialog.dismiss()
            }

            // Each share button passes shareMessage, which is still null until a referral reply
            // has set it.
            bottomSheet.findViewById<ImageView>(R.id.whatsup_img).setOnClickListener {
                sendWhatsupMessage(shareMessage)
            }

            bottomSheet.findViewById<ImageView>(R.id.message_img).setOnClickListener {
                sendSMS(shareMessage)
            }

            bottomSheet.findViewById<ImageView>(R.id.mail_img).setOnClickListener {
                // Recipient and subject are passed as empty strings; the message is the only
                // content supplied.
                sendEmail("", "", shareMessage)
            }


            bottomSheetDialog.setContentView(bottomSheet)
            bottomSheetDialog.show()
        } catch (_: Exception) {
        }

    }

    @SuppressLint("SetTextI18n")
    private fun init() {
        clickListener(root)
        Log.d(TAG, "mobileNavigationLogoURL " + AppData.mobileNavigationLogoURL)
        // The navigation logo URL is preferred, and AppData.bigLogo is used when it is null or
        // empty. activity?.let skips loading when the fragment is detached.
        if (AppData.mobileNavigationLogoURL.isNullOrEmpty()
                .not()
        ) {
            activity?.let {
                Glide.with(it).load(AppData.mobileNavigationLogoURL)
                    .into(root.findViewById(R.id.imgLogo))
            }
        } else {
            activity?.let {
                Glide.with(it).load(AppData.bigLogo)
                    .into(root.findViewById(R.id.imgLogo))
            }
        }

        // The language row is hidden on every init, whatever the flags say.
        root.findViewById<TextView>(R.id.tvChangeLanguage).gone()
        // The !! throws if this flag has not been set.
        if (AppData.isRemoveCancelOptionFromPublicSide!!){
            root.findViewById<TextView>(R.id.tvCancelTicket).gone()
        }else{
            root.findViewById<TextView>(R.id.tvCancelTicket).visible()
        }
        // When no login is stored, authToken, name, email and mobile keep whatever values they
        // already had.
        if (ModelPreferencesManager.getLoginResponse() != null) {
            val loginResponse = ModelPreferencesManager.getLoginResponse()
            authToken = loginResponse?.body?.customer?.authenticationToken
            // The full name is the first name, a space and the last name, with the empty string
            // resource standing in for either part when it is missing.
            name = (loginResponse?.body?.customer?.firstName ?: getString(R.string.empty))
                .plus(" ") + (loginResponse?.body?.customer?.lastName ?: getString(R.string.empty))

            firstName = loginResponse?.body?.customer?.firstName ?: getString(R.string.empty)
            email = loginResponse?.body?.customer?.email ?: getString(R.string.empty)
            mobile = loginResponse?.body?.customer?.mobileNumber ?: getString(R.string.empty)
        }

        if (AppData.hidePostPone) {
            root.findViewById<TextView>(R.id.tvPostPreponeTicket).gone()

        } else {
            root.findViewById<TextView>(R.id.tvPostPreponeTicket).visible()

        }


        // The tracking row and its divider appear only when a tracking base URL is configured;
        // onClick appends /live_track to it.
        if (AppData.trackingo_url.isNullOrEmpty().not()) {
            root.findViewById<TextView>(R.id.tvTrackMyBus).visible()
            root.findViewById<View>(R.id.viewTrackBus).visible()
        } else {
            root.findViewById<TextView>(R.id.tvTrackMyBus).gone()
            root.findViewById<View>(R.id.viewTrackBus).gone()
        }
        // An empty but non-null token still takes this branch, which also starts the balance
        // request with that token.
        if (authToken != null) {
            // The referral row depends on the promotional-wallet flag, the same flag that makes
            // the balance a sum of two amounts.
            if (AppData.isPromotionalWallet) {
                root.findViewById<LinearLayout>(R.id.layoutReferEarn).visible()
            } else {
                root.findViewById<LinearLayout>(R.id.layoutReferEarn).gone()
            }
            root.findViewById<LinearLayout>(R.id.layout_more_options).visible()
            root.findViewById<TextView>(R.id.tvLogout).visible()
            root.findViewById<View>(R.id.viewLogout).visible()
            root.findViewById<LinearLayout>(R.id.layoutChangePassword).visible()

            root.findViewById<TextView>(R.id.tvName).text = name
            if (name=="")
            { root.findViewById<TextView>(R.id.tvName).visibility=View.GONE}
            root.findViewById<TextView>(R.id.tvEmail).text = email
            root.findViewById<TextView>(R.id.tvMobile).text = mobile
            // The wallet flag controls the wallet row, its layout and the feedback divider
            // together.
            if (AppData.isWalletBooking) {
                root.findViewById<TextView>(R.id.tvWalletPayment).visible()
                root.findViewById<LinearLayout>(R.id.layoutWallet).visible()
                root.findViewById<View>(R.id.viewWallet).gone()
                root.findViewById<View>(R.id.viewWriteFeedback).visible()
            } else {
                root.findViewById<TextView>(R.id.tvWalletPayment).gone()
                root.findViewById<LinearLayout>(R.id.layoutWallet).gone()
                root.findViewById<View>(R.id.viewWriteFeedback).gone()
            }
            if (AppData.isAllowSmartMiles) {
                root.findViewById<TextView>(R.id.tvViewSmartMilesPoint).visible()
                root.findViewById<View>(R.id.viewSmartMilesPoint).visible()
            } else {
                root.findViewById<TextView>(R.id.tvViewSmartMilesPoint).gone()
                root.findViewById<View>(R.id.viewSmartMilesPoint).gone()
            }
            // Refreshed on every resume. The amount arrives asynchronously and is written into
            // tvWalletAmount by the callback.
            getCustomerBalance(authToken ?: "")
            // The signed-in header is the chartered profile layout; the plain profile layout is
            // hidden in both branches.
            root.findViewById<LinearLayout>(R.id.charteredLoginLayout).gone()
            root.findViewById<RelativeLayout>(R.id.layoutProfileChartered).visible()
            root.findViewById<View>(R.id.divider1).visible()
            root.findViewById<RelativeLayout>(R.id.layoutProfile).gone()
            root.findViewById<View>(R.id.viewShare).visible()
            root.findViewById<TextView>(R.id.tvNameChartered).text = "Hello, $firstName!"
            if (name=="")
            { root.findViewById<TextView>(R.id.tvNameChartered).visibility=View.GONE}
            root.findViewById<TextView>(R.id.tvWalletPayment).text = "Chartered Wallet"
            root.findViewById<TextView>(R.id.tvMobileChartered).text = mobile
            // requireView() returns root here, because onResume runs only after onCreateView has
            // returned it.
            requireView().findViewById<TextView>(R.id.tv_back).text = "Profile"


        } else {
            // Signed-out branch: account-only rows such as wallet, smart miles, logout and change
            // password are hidden, and the sign-up layout is shown instead.
            root.findViewById<LinearLayout>(R.id.layoutReferEarn).gone()
            root.findViewById<View>(R.id.viewTrackBus).gone()
            root.findViewById<LinearLayout>(R.id.layout_more_options).visible()
            root.findViewById<RelativeLayout>(R.id.layoutProfile).gone()
            root.findViewById<TextView>(R.id.tvLogout).gone()
            root.findViewById<View>(R.id.viewLogout).gone()
            // The login row and its divider are shown only when general login is enabled.
            if (AppData.isGeneralLogin) {
                root.findViewById<RelativeLayout>(R.id.layoutProfile).gone()
                root.findViewById<TextView>(R.id.tvLogin).visible()
                root.findViewById<View>(R.id.viewLogin).visible()
                root.findViewById<View>(R.id.viewLogout).gone()
            } else {
                root.findViewById<TextView>(R.id.tvLogin).gone()
                root.findViewById<View>(R.id.viewLogin).gone()
            }
            root.findViewById<LinearLayout>(R.id.layoutChangePassword).gone()
            root.findViewById<View>(R.id.viewShare).gone()
            // The promotional title, subtitle and body come from string resources, replacing any
            // profile text.
            root.findViewById<TextView>(R.id.tvTitleMoreOption).visible()
            root.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.moreOptionTitle)
            root.findViewById<TextView>(R.id.tvSubtitle).text = getString(R.string.moreOptionSubTitle)
            root.findViewById<TextView>(R.id.tvBody).text = getString(R.string.moreOptionBody)
            root.findViewById<TextView>(R.id.tvWalletPayment).gone()
            root.findViewById<LinearLayout>(R.id.layoutWallet).gone()
            root.findViewById<View>(R.id.viewWriteFeedback).gone()
            root.findViewById<TextView>(R.id.tvViewSmartMilesPoint).gone()
            root.findViewById<View>(R.id.viewSmartMilesPoint).gone()
            root.findViewById<LinearLayout>(R.id.charteredLoginLayout).visible()
            root.findViewById<RelativeLayout>(R.id.layoutProfileChartered).gone()
            root.findViewById<View>(R.id.divider1).gone()
            root.findViewById<RelativeLayout>(R.id.layoutProfile).gone()
            root.findViewById<View>(R.id.viewShare).visible()
            requireView().findViewById<TextView>(R.id.tv_back).text = "Profile"

        }
        val activity = requireActivity() as HomeActivity

    }

    /**
     * Applies the stored colour scheme to the header card and the two title views. When no colour
     * response is stored, the layout colours are left unchanged.
     */
    fun setColorTheme() {
        val appColorResponse = ModelPreferencesManager.getAppColorResponse()
        if (appColorResponse != null) {
            changeColorCode(
                appColorResponse.navBgColor,
                root.findViewById(R.id.card_view_header),
                6,
                appColorResponse.textTitleColor
            )
            changeColorCode(
                appColorResponse.textFieldPlaceholderColor,
                root.findViewById(R.id.tvTitle),
                0,
                appColorResponse.textFieldPlaceholderColor
            )
            changeColorCode(
                appColorResponse.textFieldPlaceholderColor,
                root.findViewById(R.id.tvTitleMoreOption),
                0,
                appColorResponse.textFieldPlaceholderColor
            )

        }

    }

    /**
     * Routes every tappable row to onClick. It is called on each init; setOnClickListener replaces
     * the previous listener, so repeated calls do not stack listeners.
     */
    private fun clickListener(root: View) {
        root.findViewById<Button>(R.id.btnLogin).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvSignUp).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvModifyTicket).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvUpdateTicket).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvCancelTicket).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvPostPreponeTicket).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvViewTicket).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvWriteFeedback).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvRating).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvShare).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvWalletPayment).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvTermsAndCondition).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvAboutUs).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvPrivacyPolicy).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvCancellationPolicies).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvLogin).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvLogout).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvChangePassword).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvContactUs).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvTrackMyBus).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvReferEarn).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvChangeLanguage).setOnClickListener(this)
        root.findViewById<RelativeLayout>(R.id.layoutProfile).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvViewSmartMilesPoint).setOnClickListener(this)
        root.findViewById<TextView>(R.id.deActivateAccountTV).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvSignUpChartered).setOnClickListener(this)
        root.findViewById<TextView>( R.id.tvLogin).setOnClickListener(this)
        root.findViewById<TextView>( R.id.tvViewProfile).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Dispatches by view id. Most branches just start an activity; the rest toggle a section,
        // open a dialog or build an intent.
        when (v?.id) {
            R.id.tvTrackMyBus -> {
                // updateFirebase is called with fixed event strings before the browser intent is
                // started.
                updateFirebase("trackmybus", "trackMyBus", requireContext())

                // The page opened is the configured tracking base URL with /live_track appended.
                val customUrl =
                    AppData.trackingo_url + "/live_track"
                val browserIntent = Intent(Intent.ACTION_VIEW)
                browserIntent.data =
                    Uri.parse(customUrl)
                startActivity(browserIntent)
            }
            R.id.btnLogin -> {
                startActivity(Intent(activity, MainActivity::class.java))
            }
            R.id.tvSignUp -> {
                startActivity(Intent(activity, SignupActivity::class.java))
            }
            // Toggles the nested list of ticket-modification rows between visible and gone.
            R.id.tvModifyTicket -> {
                if (requireView().findViewById<LinearLayout>(R.id.layoutModifyTicketChild).visibility == View.VISIBLE) {
                    requireView().findViewById<LinearLayout>(R.id.layoutModifyTicketChild).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.layoutModifyTicketChild).visibility =
                        View.VISIBLE
                }
            }
            R.id.tvUpdateTicket -> {
                startActivity(Intent(activity, UpdateTicketActivity::class.java))
            }
            R.id.tvCancelTicket -> {
                startActivity(Intent(activity, CancelTicketActivity::class.java))
            }
            R.id.tvPostPreponeTicket -> {
                startActivity(Intent(activity, PrePostponeTicketActivity::class.java))
            }
            R.id.tvViewTicket -> {
                startActivity(Intent(activity, ViewTicketActivity::class.java))
            }
            R.id.tvWriteFeedback -> {
                startActivity(Intent(activity, WriteFeedbackActivity::class.java))
            }
            R.id.tvModifyTicket -> {
                if (requireView().findViewById<LinearLayout>(R.id.layoutModifyTicketChild).visibility == View.VISIBLE) {
                    requireView().findViewById<LinearLayout>(R.id.layoutModifyTicketChild).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.layoutModifyTicketChild).visibility =
                        View.VISIBLE
                }
            }
            // Rating and sharing do nothing when no store URL is configured.
            R.id.tvRating -> {
                if (AppData.androidUrl.isNullOrEmpty().not()) {
                    rateApp()
                }
            }
            R.id.tvShare -> {
                if (AppData.androidUrl.isNullOrEmpty().not()) {
                    shareApp()
                }
            }
            R.id.tvTermsAndCondition -> {
                startActivity(Intent(activity, TermsAndConditionActivity::class.java))
            }
            R.id.tvCancellationPolicies -> {
                startActivity(Intent(activity, CancellationPoliciesActivity::class.java))
            }
            R.id.tvAboutUs -> {
                startActivity(Intent(activity, AboutUsActivity::class.java))
            }
            R.id.tvPrivacyPolicy -> {
                startActivity(Intent(activity, PrivacyPolicyActivity::class.java))
            }
            R.id.tvContactUs -> {
                startActivity(Intent(activity, ContactUsActivity::class.java))
            }
            R.id.tvChangePassword -> {
                startActivity(Intent(activity, ChangePasswordActivity::class.java))
            }
            // The flag is left false, so okClick takes the logout path for this dialog.
            R.id.tvLogout -> {
                dialog = DialogUtils.alertFunction(
                    activity,
                    "Logout?",
                    "Are you sure you want to logout?",
                    "Yes",
                    "No",
                    this
                )
            }
            R.id.deActivateAccountTV -> {
                // The flag must be set before the dialog opens, because okClick reads it to choose
                // deactivation over logout.
                isDeactivateDialog = true
                dialog = DialogUtils.alertFunction(
                    activity,
                    "Logout?",
                    "Are you sure you want to deactivate your account?",
                    "Yes",
                    "No",
                    this
                )
            }
            R.id.tvLogin -> {
                startActivity(Intent(activity, MainActivity::class.java))
            }
            R.id.tvWalletPayment -> {
                startActivity(Intent(activity, WalletInfoActivity::class.java))
            }
            R.id.tvReferEarn -> {
                // The sheet shows whatever referral data has arrived so far, or the launching-soon
                // panel if none has.
                showReferAndEarnSheetDialog(requireContext())
            }
            R.id.tvChangeLanguage -> {
                showLanguageDialog()
            }
            R.id.layoutProfile -> {
                startActivity(Intent(activity, EditPersonalDetails::class.java))
            }
            R.id.tvViewSmartMilesPoint -> {
                startActivity(Intent(activity, SmartMilesPointActivity::class.java))
            }
            R.id.tvSignUpChartered->{
                startActivity(Intent(activity, SignupActivity::class.java))
            }
            R.id.tvLogin->{
                startActivity(Intent(activity, MainActivity::class.java))
            }
            R.id.tvViewProfile-> {
                startActivity(Intent(activity, EditPersonalDetails::class.java))
            }
        }
    }

    /**
     * Opens the configured store URL with ACTION_VIEW. If no installed app can handle it, the
     * resulting exception is caught and a toast is shown instead.
     */
    private fun rateApp() {
        val uri = Uri.parse(AppData.androidUrl)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(goToMarket)
        } catch (e: java.lang.Exception) {
            activity?.toast("Impossible to find an application for the market")
        }
    }

    /**
     * Sends a plain-text share through the system chooser. The text includes the operator name and
     * the store URL.
     */
    private fun shareApp() {
        updateFirebase("shareapp", "shareApp", requireContext())
        val share = Intent()
        share.action = Intent.ACTION_SEND
        share.type = "text/plain"
        share.putExtra(
            Intent.EXTRA_TEXT,
            "Hey,have you tried ${AppData.operatorName} app yet? I think you'd love it for booking tickets. ${AppData.androidUrl}"
        )
        startActivity(Intent.createChooser(share, getString(R.string.empty)))
    }

    /**
     * Handles OK for both confirmation dialogs. Deactivation only sends a request here; the logout
     * path clears the session at once.
     */
    override fun okClick() {
        if (isDeactivateDialog) {
            // The flag is cleared first so that a later logout dialog is not mistaken for
            // deactivation.
            isDeactivateDialog = false
            if (dialog != null && dialog!!.isShowing)
                dialog!!.cancel()
            // Preferences are cleared only when the deactivation reply succeeds, in success().
            deactivateAccountApi()
        } else {
            updateFirebase("logout", "logOut", requireContext())
            // These values are read before clearAll wipes storage, then written back, so colours,
            // date format, promotion flag and language survive the logout.
            val appColorCodes = ModelPreferencesManager.getAppColorResponse()
            val serverDateFormat = ModelPreferencesManager.getServerDateFormat()
            val promotionBoolean =
                ModelPreferencesManager.getPromotionBoolean("promotion coupon")
            val selectedLanguage = ModelPreferencesManager.selectedLanguage
            ModelPreferencesManager.clearAll()
            // selectedLanguage is force-unwrapped; it is empty if no language was ever stored.
            ModelPreferencesManager.putSelectedLanguage(selectedLanguage!!)
            ModelPreferencesManager.putAppColorCodes(appColorCodes)
            ModelPreferencesManager.putServerDateFormat(serverDateFormat)
            // The promotion flag is restored only when one was stored.
            if (promotionBoolean != null) {
                ModelPreferencesManager.putPromotionBoolean(
                    "promotion coupon",
                    promotionBoolean
                )
            }
            // Recent searches live in AppData, not in preferences, so they are reset separately.
            var recentSearch = arrayListOf<RecentSearch>()
            AppData.recentSearch = recentSearch
            if (dialog != null && dialog!!.isShowing)
                dialog!!.cancel()
            // The restart screen depends on the configured login type. CLEAR_TASK with NEW_TASK
            // drops the whole back stack, so no screen still holding the old session stays open.
            if (AppData.loginType == "Forced Signup with OTP Login") {
                val i = Intent(activity, ForcedLoginActivity::class.java)
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(i)
            } else {
                val i = Intent(activity, HomeActivity::class.java)
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(i)
            }
            activity?.finish()
        }

    }

    /**
     * Resets the flag so that the next dialog defaults to the logout path, then closes the dialog.
     */
    override fun cancelClick() {
        isDeactivateDialog = false
        if (dialog != null && dialog!!.isShowing)
            dialog!!.cancel()
    }

    private fun showLanguageDialog() {
        // Offers two languages. The checked item is 1 only when the stored language is in;
        // otherwise it is 0.
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(getString(R.string.changeLanguage))
        // selectedValue changes only when an item is tapped, so pressing OK without tapping stores
        // en even if in was checked.
        var selectedValue = "en"
        val items = arrayOf<CharSequence>(
            resources.getString(R.string.english),
            resources.getString(R.string.indonesian),

            )

        val checkedItem = if (ModelPreferencesManager.selectedLanguage == "in") 1 else 0
        builder.setSingleChoiceItems(
            items,
            checkedItem
        ) { dialog, item ->
            when (item) {
                0 -> {
                    // English
                    selectedValue = "en"
                }
                1 -> {
                    // Indonesian
                    selectedValue = "in"
                }
            }

        }
        // OK stores the choice, applies the new locale, then restarts HomeActivity and finishes
        // this activity so the screens reload in the new language.
        builder.setPositiveButton(
            getString(R.string.okay)
        ) { dialog, id ->
            ModelPreferencesManager.putSelectedLanguage(selectedValue)
            LocaleManager.setNewLocale(requireContext(), ModelPreferencesManager.selectedLanguage)
            setSelectedLanguage1(selectedValue)

            val intent = Intent(requireActivity(), HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            requireActivity().finish()
        }
        // Cancel adds nothing beyond the dialog's default dismissal.
        builder.setNegativeButton(
            getString(R.string.cancel)
        ) { dialog, id ->
        }
        val dialog = builder.create()
        // With cancelable set to false, the dialog closes only through its two buttons.
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * onResume calls this only with a non-empty token. The request string is saved before the call
     * so that success() can recognise the reply.
     */
    private fun callPersonalInfoApi() {
        val api = APIClient.getClient(APIClient.provideOkHttpClient())!!
            .create(ApiInterface::class.java)
        val personalInfoApi = api.getPersonalInfoApi(authToken.toString())
        personalInfoUrl = personalInfoApi.request().toString()
        Log.d(TAG, "personalInfoCall: personalInfoUrl $personalInfoUrl")
        // The !! on the application context throws if the fragment is no longer attached when this
        // runs.
        ApiRepo.callRetrofit(
            personalInfoApi,
            this@MoreFragment,
            personalInfoUrl,
            activity?.applicationContext!!,
            requireView().findViewById(R.id.progress_bar),
            activity as AppCompatActivity
        )
    }

    /**
     * Routes each ApiRepo reply by comparing url with the saved request strings and casts response
     * to the model expected for that call. A url that matches none of the keys is ignored.
     */
    override fun success(url: String, response: Any) {
        if (url == personalInfoUrl) {
            try {
                val personalInfoResponse = response as PersonalInfoResponse
                Log.d(TAG, "personalInfoCall: personalInfoResponse ${Gson().toJson(response)}")
                // A missing or non-200 code shows the server's message, and the profile fields are
                // left untouched.
                if (personalInfoResponse.code == null || personalInfoResponse.code != 200) {
                    requireContext().toast(
                       personalInfoResponse.message.toString()
                    )
                } else {
                    // The same first-space-last layout as in init, now taken from the fresh
                    // profile.
                    name = (personalInfoResponse.name ?: getString(R.string.empty)) + " " +
                            (personalInfoResponse.lastName ?: getString(R.string.empty))
                    firstName = personalInfoResponse.name ?: getString(R.string.empty)
                    email = personalInfoResponse.email ?: getString(R.string.empty)
                    mobile = personalInfoResponse.mobileNumber ?: getString(R.string.empty)
                    root.findViewById<TextView>(R.id.tvName).text = name
                    if (name=="")
                    { root.findViewById<TextView>(R.id.tvName).visibility=View.GONE}
                    root.findViewById<TextView>(R.id.tvEmail).text = email
                    root.findViewById<TextView>(R.id.tvMobile).text = mobile
                    // The deactivation row becomes visible only after a successful profile reply.
                    root.findViewById<TextView>(R.id.deActivateAccountTV).visible()
                    // A null email leaves the email row as it is. Addresses on the placeholder
                    // domain checked here are hidden from the profile.
                    if (personalInfoResponse.email?.contains("@ticketsimply-tmp.com") == true) {
                        root.findViewById<TextView>(R.id.tvEmail).gone()
                    }

                    // Always loads into imgProfile. A null picture becomes the text null, and the
                    // error drawable is shown when the load fails.
                    Glide.with(this).load(personalInfoResponse.profilePic.toString()).apply(
                        RequestOptions().error(R.drawable.ic_profile).placeholder(
                            R.drawable.ic_profile
                        )
                    ).circleCrop().into(root.findViewById(R.id.imgProfile))

                    // The chartered header image is loaded only when a picture URL is present.
                    if (personalInfoResponse.profilePic.isNullOrEmpty()
                            .not()
                    ) {
                        Glide.with(this)
                            .load(personalInfoResponse.profilePic.toString())
                            .apply(
                                RequestOptions().error(R.drawable.ic_profile).placeholder(
                                    R.drawable.ic_profile
                                )
                            )
                            .circleCrop().into(root.findViewById(R.id.imgProfileChartered))
                    }
                    // Writes the fresh names and mobile number back into the stored login so that
                    // the next init shows the same values before the network reply arrives. Email
                    // is not written back.
                    if (ModelPreferencesManager.getLoginResponse() != null) {
                        val loginResponse = ModelPreferencesManager.getLoginResponse()
                        loginResponse?.body?.customer?.firstName =
                            personalInfoResponse.name ?: getString(R.string.empty)
                        loginResponse?.body?.customer?.lastName =
                            personalInfoResponse.lastName ?: getString(R.string.empty)
                        loginResponse?.body?.customer?.mobileNumber =
                            personalInfoResponse.mobileNumber ?: getString(R.string.empty)
                        loginResponse?.let {
                            ModelPreferencesManager.putLoginResponse(it)
                        }
                    }
                }
            } catch (e: Exception) {
                Log.d(TAG, "error in personalInfoCall: ${e.message}")
                requireContext().toast(requireContext().getString(R.string.server_error))
            }
        } else if (url == deactivateAccountUrl) {
            // A successful deactivation runs the same keep-and-clear preference reset and task
            // restart as logout in okClick.
            val loginResponse = response as LoginModel
            Log.d(TAG, "personalInfoCall: personalInfoResponse ${Gson().toJson(response)}")
            if (loginResponse.code == null || loginResponse.code != 200) {
                requireContext().toast(loginResponse.message.toString())
            } else {
                val appColorCodes = ModelPreferencesManager.getAppColorResponse()
                val serverDateFormat = ModelPreferencesManager.getServerDateFormat()
                val promotionBoolean =
                    ModelPreferencesManager.getPromotionBoolean("promotion coupon")
                val selectedLanguage = ModelPreferencesManager.selectedLanguage
                ModelPreferencesManager.clearAll()
                ModelPreferencesManager.putSelectedLanguage(selectedLanguage!!)
                ModelPreferencesManager.putAppColorCodes(appColorCodes)
                ModelPreferencesManager.putServerDateFormat(serverDateFormat)
                if (promotionBoolean != null) {
                    ModelPreferencesManager.putPromotionBoolean(
                        "promotion coupon",
                        promotionBoolean
                    )
                }
                var recentSearch = arrayListOf<RecentSearch>()
                AppData.recentSearch = recentSearch
                if (dialog != null && dialog!!.isShowing)
                    dialog!!.cancel()
                if (AppData.loginType == "Forced Signup with OTP Login") {
                    val i = Intent(activity, ForcedLoginActivity::class.java)
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(i)
                } else {
                    val i = Intent(activity, HomeActivity::class.java)
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(i)
                }
                activity?.finish()
            }
        } else if (url.equals(referAndEarnUrl, ignoreCase = true)) {
            val referAndEarnResponse = response as ReferAndEarnModel
            try {
                // A null status or null data throws at !!; the empty catch swallows it and leaves
                // the referral fields unchanged.
                if (referAndEarnResponse?.status!!) {
                    val responseData = referAndEarnResponse.data!!
                    // A null, "0", "0.0" or empty amount counts as no referral offer and leaves
                    // the launching-soon panel in place.
                    if (responseData.referral_amount != null &&
                        responseData.referral_amount != "0" &&
                        responseData.referral_amount != "0.0" &&
                        responseData.referral_amount != ""
                    ) {
                        showReferCode = true
                        terms = responseData.terms_and_conditions
                        knowMoreContent = responseData.how_it_works
                        referalCode = responseData.referral_code
                        shareMessage = responseData.social_networking_sites
                        // Keeps only the whole part of the amount, so 150.00 becomes 150 and 75
                        // stays 75.
                        referalAmount = responseData.referral_amount.substringBefore(".")
                    } else {
                        showReferCode = false
                    }
                } else {
                    // On a false status, the message carried in data is shown as a toast.
                    requireActivity().toast(referAndEarnResponse.data!!.message)
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Errors and failures are only logged; no view is changed here.
     */
    override fun error(error: String) {
        Log.d(TAG, error)
    }

    override fun failure(message: String, url: String) {
        Log.d(TAG, url)
        Log.d(TAG, message)
    }


    private fun deactivateAccountApi() {
        // Builds the request body from the stored token and the status value 2. authToken!! throws
        // if no token is set.
        val deactivateAccountRequest = DeactivateAccountRequest()
        deactivateAccountRequest.authTtoken = authToken!!
        deactivateAccountRequest.status = "2"

        val api = APIClient.getClient(APIClient.provideOkHttpClient())!!
            .create(ApiInterface::class.java)
        // The first argument is passed as an empty string.
        val deactivateAccountApi = api.activateDeactivateAccountApi("", deactivateAccountRequest)
        // Saved before the call starts so that success() can match the reply.
        deactivateAccountUrl = deactivateAccountApi.request().toString()
        Log.d(TAG, "activateDeactivateAccountCall: deactivateAccountUrl $deactivateAccountUrl")
        // context!! and requireView() both throw if the fragment is detached or has no view when
        // OK is pressed.
        ApiRepo.callRetrofit(
            deactivateAccountApi,
            this@MoreFragment,
            deactivateAccountUrl,
            context!!,
            requireView().findViewById(R.id.progress_bar),
            requireActivity() as AppCompatActivity
        )
    }
    /**
     * Uses its own Retrofit callback rather than ApiRepo, so no progress bar is shown and no reply
     * reaches success().
     */
    private fun getCustomerBalance(token: String) {
        val api = APIClient.getClient(APIClient.provideOkHttpClient())!!
            .create(ApiInterface::class.java)
        api.getCustomerBalance(token).enqueue(object : Callback<Wallet> {
            override fun onResponse(call: Call<Wallet>, response: Response<Wallet>) {
                try {
                    val df = DecimalFormat("0.00")
                    // With the promotional wallet enabled, both amounts are added, each counting
                    // as 0.0 when missing. For example, 20.5 plus 100.0 is shown as 120.50 after
                    // currencyType.
                    val balance: Double = if (AppData.isPromotionalWallet) {
                        (response.body()?.body?.promotonalBalance ?: 0.0)
                            .plus(response.body()?.body?.balance ?: 0.0)
                    } else {
                        response.body()?.body?.balance ?: 0.0
                    }
                    requireView().findViewById<TextView>(R.id.tvWalletAmount).visible()
                    // String.format uses the device's default locale, which decides the decimal
                    // separator shown.
                    requireView().findViewById<TextView>(R.id.tvWalletAmount).text =
                        AppData.currencyType + String.format("%.2f", balance)
                } catch (e: Exception) {
                }
            }

            override fun onFailure(call: Call<Wallet>, t: Throwable) {
                // view?. skips hiding the amount when the fragment's view has already been
                // destroyed.
                view?.findViewById<TextView>(R.id.tvWalletAmount)?.gone()
            }

        })
    }

    /**
     * Copies the code as currently displayed in the sheet, under the clip label text, and confirms
     * with a toast.
     */
    private fun copyTextToClipboard(bottomSheet: View) {
        val text = bottomSheet.findViewById<TextView>(R.id.tvReferralCode).text.toString()
        val clipboard =
            requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("text", text)
        clipboard.setPrimaryClip(clip)
        requireActivity().toast("Code copied to clipboard")
    }

    private fun referAndEarnApi() {
        val api = APIClient.getClient(APIClient.provideOkHttpClient())!!
            .create(ApiInterface::class.java)
        // A null token is sent as an empty string. onResume calls this only when the token is
        // non-empty.
        val referAndEarnApi = api.referAndEarnApi(authToken ?: "")
        referAndEarnUrl = referAndEarnApi.request().toString()
        Log.d(TAG, "aboutUsCall: referAndEarnUrl $referAndEarnUrl")
        // The !! holds because referAndEarnUrl was assigned on the line before.
        ApiRepo.callRetrofit(
            referAndEarnApi,
            this@MoreFragment,
            referAndEarnUrl!!,
            requireActivity(),
            requireView().findViewById(R.id.progress_bar),
            requireActivity() as AppCompatActivity
        )
    }

    /**
     * Shares the referral message through the system chooser, using the empty string resource when
     * the message is null.
     */
    private fun shareMessage() {
        val share = Intent()
        share.action = Intent.ACTION_SEND
        share.type = "text/plain"
        val text = shareMessage ?: getString(R.string.empty)
        share.putExtra(Intent.EXTRA_TEXT, text)
        startActivity(Intent.createChooser(share, getString(R.string.empty)))
    }

    /**
     * ACTION_VIEW on a bare sms: URI opens a messaging app with no recipient, and the sms_body
     * extra pre-fills the text.
     */
    fun sendSMS(smsBody: String? = "") {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.putExtra("sms_body", smsBody)
        intent.data = Uri.parse("sms:")
        startActivity(intent)
    }

    fun sendWhatsupMessage(message: String?) {

        // Limits the share intent to a single package. When nothing resolves it, a toast is shown
        // instead of starting the intent.
        val waIntent = Intent(Intent.ACTION_SEND)
        waIntent.type = "text/plain"
        waIntent.setPackage("com.whatsapp")
        waIntent.putExtra(
            Intent.EXTRA_TEXT,
            message
        )

        if (waIntent.resolveActivity(requireActivity().packageManager) == null) {
            Toast.makeText(requireActivity(), "Please install whatsapp first.", Toast.LENGTH_SHORT)
                .show()

        } else {
            startActivity(waIntent)
        }
    }

    /**
     * Builds a plain-text ACTION_SEND carrying the message as body, with empty recipient and
     * subject extras. Only when some activity resolves it is the intent pinned to a single mail
     * package and started; otherwise a toast is shown.
     */
    private fun sendEmail(recipient: String, subject: String, message: String?) {
        /*ACTION_SEND action to launch an email client installed on your Android device.*/
        val mIntent = Intent()
        mIntent.action = Intent.ACTION_SEND
        mIntent.data = Uri.parse("mailto:")
        mIntent.type = "text/plain"
        mIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(""))
        mIntent.putExtra(Intent.EXTRA_SUBJECT, "")
        mIntent.putExtra(Intent.EXTRA_TEXT, message)
        if (mIntent.resolveActivity(requireActivity().packageManager) != null) {
            mIntent.setPackage("com.google.android.gm")
            startActivity(mIntent)
        } else {
            Toast.makeText(
                requireActivity(),
                "No app available to send email!!",
                Toast.LENGTH_SHORT
            )
                .show()
        }
    }
}
