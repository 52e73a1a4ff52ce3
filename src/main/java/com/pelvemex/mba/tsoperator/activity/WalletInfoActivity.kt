/*
 * Shows the signed-in customer's wallet balance and transaction history. onCreate runs init, which
 * reads the stored auth token, builds four tabs tied to a ViewPager, wires the click handlers and
 * requests the balance. onResume requests the balance as well, so on first start it is requested
 * twice. Both requests report back through the ApiListener callbacks, and success tells them apart
 * by URL. A balance response fills the balance texts and then requests transactions. A transaction
 * response stores transactionList, which the search box and the All/Promotional/Transactional
 * labels then filter.
 */
package com.pelvemex.mba.tsoperator.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.TransactionDataAdapter
import com.pelvemex.mba.tsoperator.adapter.WalletAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.payment.TransactionData
import com.pelvemex.mba.tsoperator.pojo.payment.Wallet
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.firebaseLogEvent
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import java.text.DecimalFormat

/**
 * Acts as the click listener for six views and as the listener for both network requests, so every
 * response passes through the one success method.
 */
class WalletInfoActivity : AppCompatActivity(), View.OnClickListener, ApiListener {

    private val TAG = WalletInfoActivity::class.java.simpleName

    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager

    /**
     * Stays empty when no login response or token is stored, and both requests are still sent with
     * it.
     */
    private var authToken: String = ""
    /**
     * Overwritten by each request with the latest request description, which is logged and handed
     * to ApiRepo.
     */
    private lateinit var ticketDetailUrl: String
    /**
     * Assigned only when a non-empty transaction response arrives, so any use before then throws
     * instead of filtering.
     */
    private lateinit var walletAdapter: WalletAdapter

    /**
     * Holds the full list from the last non-empty transaction response and is shared by search and
     * by the label filters.
     */
    private var transactionList: ArrayList<TransactionData> = ArrayList()
    private var filteredTransactionList: ArrayList<TransactionData> = ArrayList()

    /**
     * Leaves the layout's default colours in place when no colour response has been saved.
     */
    fun setColorTheme() {
        val colorResponse: AppColorCodes? = ModelPreferencesManager.getAppColorResponse()
        if (colorResponse != null) {
            // Once any colour response exists, the toolbar is always set to white rather than to a
            // stored colour.
            findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(this, R.color.white))
            changeColorCode(
                colorResponse.iconsAndButtonsColor,
                findViewById<Button>(R.id.button_add_money),
                11,
                colorResponse.textTitleColor
            )
            changeColorCode(
                colorResponse.iconsAndButtonsColor,
                findViewById<TextView>(R.id.text_wallet_balance),
                0,
                colorResponse.textTitleColor
            )
            changeColorCode(
                colorResponse.iconsAndButtonsColor,
                findViewById<TabLayout>(R.id.tabs_transaction_type),
                5,
                colorResponse.textTitleColor
            )

            Color.parseColor(colorResponse.textFieldPlaceholderColor)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_wallet_activity)

        init()
        setColorTheme()
        // Each edit reruns search with the whole current text, not just the changed characters.
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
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

    /**
     * Matches case-insensitively on a substring of transactionNumber, for example "ab" matches
     * "TXAB12". Entries with a null number never match, and an empty query keeps every entry that
     * has a number.
     */
    private fun search(string: String) {
        // A fresh list is built on every call, so earlier results never leak into the next filter.
        filteredTransactionList = ArrayList()
        for (data in transactionList) {
            Log.d("$TAG text ", "${data.transactionNumber}   $string")

            if (data.transactionNumber != null && data.transactionNumber?.toLowerCase().toString().contains(
                    string.toLowerCase()
                )
            ) {
                filteredTransactionList.add(data)
            }
        }
        // If no transactions have loaded yet, walletAdapter is uninitialised and the catch
        // swallows the error, so typing shows nothing.
        try {
            walletAdapter.filterList(filteredTransactionList)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Tabs must exist before the transaction response arrives, because success sizes WalletAdapter
     * from the tab count. The balance request therefore goes last.
     */
    private fun init() {
        firebaseLogEvent(this, "wallet_info", "wallet_info", "Wallet info page")
        findViewById<TextView>(R.id.tv_back).text = "Chartered Wallet"
        if (ModelPreferencesManager.getLoginResponse() != null) {
            val loginResponse = ModelPreferencesManager.getLoginResponse()
            if (loginResponse?.body?.customer?.authenticationToken != null) {
                authToken = loginResponse.body?.customer?.authenticationToken.toString()
            }
        }
        tabLayout = findViewById<TabLayout>(com.pelvemex.mba.charteredbus.R.id.tabs_transaction_type)
        viewPager = findViewById<ViewPager>(R.id.viewpager_transactions)

        // These four tabs give the count of 4 that is later passed to WalletAdapter.
        tabLayout.addTab(tabLayout.newTab().setText("ALL"))
        tabLayout.addTab(tabLayout.newTab().setText("BOOKINGS"))
        tabLayout.addTab(tabLayout.newTab().setText("CANCELLATION"))
        tabLayout.addTab(tabLayout.newTab().setText("CASHBACK"))


        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        //code to perform add money activity
        findViewById<Button>(R.id.button_add_money).setOnClickListener {
            // Opening AddMoneyActivity keeps this screen in the back stack, and onResume refreshes
            // the balance on return.
            intent = Intent(this, AddMoneyActivity::class.java)
            startActivity(intent)
        }
        // With these two listeners, swiping the pager selects the matching tab and tapping a tab
        // moves the pager.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })



        clickListener()
        getCustomerBalance()
    }

    /**
     * Registers the activity itself for these views, and onClick dispatches by view id.
     */
    private fun clickListener() {
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_info).setOnClickListener(this)
        findViewById<TextView>(R.id.btnAddMoneyChartered).setOnClickListener(this)
        findViewById<TextView>(R.id.tvAll).setOnClickListener(this)
        findViewById<TextView>(R.id.tvPromotional).setOnClickListener(this)
        findViewById<TextView>(R.id.tvTransactional).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.pelvemex.mba.charteredbus.R.id.btn_back -> onBackPressed()
            com.pelvemex.mba.charteredbus.R.id.img_info -> {
                val bottomSheetDialog = BottomSheetDialog(this)
                val sheetView = layoutInflater.inflate(
                    R.layout.wallet_info_information_layout,
                    null
                )
                bottomSheetDialog.setCancelable(true)
                bottomSheetDialog.setContentView(sheetView)
                bottomSheetDialog.show()
                // The promotional texts are hidden after show(), which still takes effect because
                // they live inside the displayed sheet.
                if (!AppData.isPromotionalWallet){
                    sheetView.findViewById<TextView>(R.id.promotionalDetail).gone()
                    sheetView.findViewById<TextView>(R.id.promotionalHeading).gone()
                }

            }
            // These three labels refilter transactionList into the RecyclerView, independently of
            // the tabs and of the search box.
            com.pelvemex.mba.charteredbus.R.id.tvAll -> {
                setTransactionHistoryAdapter("All")
            }
            com.pelvemex.mba.charteredbus.R.id.tvPromotional -> {
                setTransactionHistoryAdapter("Promotional")
            }
            com.pelvemex.mba.charteredbus.R.id.tvTransactional -> {
                setTransactionHistoryAdapter("Transactional")
            }
            com.pelvemex.mba.charteredbus.R.id.btnAddMoneyChartered -> {
                intent = Intent(this, AddMoneyActivity::class.java)
                startActivity(intent)
            }

        }
    }


    /**
     * Builds a new client for each call. ApiRepo receives the call, this activity as listener and
     * the progress bar, and the result comes back through success, error or failure.
     */
    private fun getCustomerBalance() {
        val okHttpClient = APIClient.provideOkHttpClient()
        // The !! throws a NullPointerException if getClient returns null.
        val apiService = APIClient.getClient(okHttpClient)!!.create(ApiInterface::class.java)
        val call = apiService.getCustomerBalance(authToken)
        ticketDetailUrl = call.request().toString()
        Log.d(TAG, "ticketCall: ticketDetailUrl $ticketDetailUrl")
        ApiRepo.callRetrofit(call, this, ticketDetailUrl, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    /**
     * Called only from the balance branch of success, so transactions reload after every balance
     * response.
     */
    private fun getAllTransactions() {
        val okHttpClient = APIClient.provideOkHttpClient()
        val apiService = APIClient.getClient(okHttpClient)!!.create(ApiInterface::class.java)
        val call = apiService.getAllTransactions(authToken)
        ticketDetailUrl = call.request().toString()
        Log.d(TAG, "ticketCall: ticketDetailUrl $ticketDetailUrl")
        ApiRepo.callRetrofit(call, this, ticketDetailUrl, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    @SuppressLint("SetTextI18n")
    override fun success(url: String, response: Any) {
        // Both responses are cast to Wallet, and a response of any other type throws
        // ClassCastException here.
        val walletResponse = response as Wallet
        // Any URL without this text is treated as the transaction response.
        if (url.contains("get_customer_balance")) {
            // For a promotional wallet the total is promotional plus normal, e.g. 12.5 + 100.0 =
            // 112.5. Otherwise the total is the normal balance alone. A missing value counts as
            // 0.0.
            var totalBalance = 0.0
            // The pattern always gives two decimals, e.g. 112.5 becomes "112.50" and 0.0 becomes
            // "0.00".
            val df = DecimalFormat("0.00")
            if (AppData.isPromotionalWallet) {
                findViewById<CardView>(R.id.cardLayout).visible()
                findViewById<TextView>(R.id.text_promotion_balance).visible()
                val promotionalBalance = df.format(walletResponse.body?.promotonalBalance ?: 0.0)
                findViewById<TextView>(R.id.text_promotion_balance).text = getString(R.string.promotional)+" : " + AppData.currencyType + " " + promotionalBalance
                totalBalance = walletResponse.body?.promotonalBalance ?: 0.0
                totalBalance += walletResponse.body?.balance ?: 0.0
            } else {
                findViewById<TextView>(R.id.text_promotion_balance).gone()
                totalBalance = walletResponse.body?.balance ?: 0.0
            }

            val normalBalance = df.format(walletResponse.body?.balance ?: 0.0)
            findViewById<TextView>(R.id.text_non_promotion_balance).text = getString(R.string.nonPromotional) +" : " + AppData.currencyType + " " + normalBalance

            val walletBalance = df.format(totalBalance)

            findViewById<TextView>(R.id.text_wallet_balance).text = "${AppData.currencyType} $walletBalance"
            findViewById<TextView>(R.id.text_wallet_balance).text = "${AppData.currencyType} $walletBalance"
            findViewById<TextView>(R.id.tvCharteredWalletBalance).text = "${AppData.currencyType} $walletBalance"

            // Registered again on every balance response, replacing the previous listener, so the
            // sheet captures the latest response.
            findViewById<TextView>(R.id.viewBreakup).setOnClickListener {
                val bottomSheetDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
                val sheetView =
                    layoutInflater.inflate(R.layout.dialog_wallet_view_breakup, null)
                // Because the sheet is not cancelable, back presses and outside taps do not
                // dismiss it, and the close button is the way out.
                bottomSheetDialog.setCancelable(false)
                sheetView.findViewById<ImageView>(R.id.close_button).setOnClickListener {
                    bottomSheetDialog.cancel()
                }
                // These sheet values use plain Double text, so 112.5 shows here as "112.5" while
                // the main balance shows "112.50".
                sheetView.findViewById<TextView>(R.id.tvTransactionalBalanceValue).text =
                    "${AppData.currencyType} ${walletResponse.body?.balance ?: 0.0}"
                if (AppData.isPromotionalWallet) {
                    sheetView.findViewById<TextView>(R.id.tvPromotionalBalanceValue).text =
                        "${AppData.currencyType} ${walletResponse.body?.promotonalBalance ?: 0.0}"
                } else {
                    sheetView.findViewById<TextView>(R.id.tvPromotionalBalanceHeader).gone()
                    sheetView.findViewById<TextView>(R.id.tvPromotionalBalanceValue).gone()

                }
                sheetView.findViewById<TextView>(R.id.tvTotalWalletBalanceValue).text =
                    "${AppData.currencyType} $totalBalance"
                bottomSheetDialog.setContentView(sheetView)
                bottomSheetDialog.show()
            }
            // Chains the transaction request after the balance has been shown.
            getAllTransactions()
        } else {
            // A missing or empty list keeps the earlier transactionList and adapter and only
            // toasts the message, if there is one.
            if (walletResponse.body != null && !walletResponse.body?.transactionList.isNullOrEmpty()) {
                transactionList = walletResponse.body?.transactionList ?: arrayListOf()
                // Resets the label highlight to All on each successful load.
                setTransactionHistoryAdapter("All")
                // Holds the tab count, which is 4 after init.
                val actionBar = tabLayout.getTabCount()
                // A new pager adapter is created on each load, and later searches filter this
                // instance.
                walletAdapter = WalletAdapter(
                    this,
                    supportFragmentManager,
                    actionBar,
                    transactionList
                )
                viewPager.adapter = walletAdapter
            } else {
                if (walletResponse.message != null)
                    toast(walletResponse.message.toString())
            }

        }
    }

    /**
     * Only shows the error, so the balance texts keep whatever they showed before.
     */
    override fun error(error: String) {
        toast(error)
    }


    override fun failure(message: String, url: String) {
        toast(message)
    }

    /**
     * Runs after every return to this screen, including the first start, where init has already
     * sent the same request.
     */
    override fun onResume() {
        super.onResume()
        getCustomerBalance()
    }

    /**
     * Builds a new TransactionDataAdapter on each call. "All" passes transactionList itself, while
     * the other filters copy matching entries into a new list. The chosen label turns yellow and
     * the other two turn grey. Any other filterType shows an empty list and leaves the highlights
     * unchanged.
     */
    private fun setTransactionHistoryAdapter(filterType: String) {
        var transactionArray = ArrayList<TransactionData>()
        when (filterType) {
            "All" -> {
                transactionArray = transactionList
                findViewById<TextView>(R.id.tvAll).setBackgroundColor(
                    ContextCompat.getColor(this, R.color.colorSecondaryYellow))
                findViewById<TextView>(R.id.tvPromotional).setBackgroundColor(Color.parseColor("#F3F3F7"))
                findViewById<TextView>(R.id.tvTransactional).setBackgroundColor(Color.parseColor("#F3F3F7"))
            }
            "Promotional" -> {
                transactionList.forEach {
                    // The comparison ignores case, so "promotional" and "PROMOTIONAL" both match.
                    if (it.walletType.equals("PROMOTIONAL", true)) {
                        transactionArray.add(it)
                    }
                }
                findViewById<TextView>(R.id.tvPromotional).setBackgroundColor(
                    ContextCompat.getColor(this, R.color.colorSecondaryYellow))
                findViewById<TextView>(R.id.tvAll).setBackgroundColor(Color.parseColor("#F3F3F7"))
                findViewById<TextView>(R.id.tvTransactional).setBackgroundColor(Color.parseColor("#F3F3F7"))
            }

            "Transactional" -> {
                transactionList.forEach {
                    // Accepts both spellings in any case. Entries whose type matches neither
                    // filter appear only under All.
                    if (it.walletType.equals("NON_PROMOTIONAL", true) || it.walletType.equals("Nonpromotional", true)) {
                        transactionArray.add(it)
                    }
                }
                findViewById<TextView>(R.id.tvTransactional).setBackgroundColor(
                    ContextCompat.getColor(this, R.color.colorSecondaryYellow))
                findViewById<TextView>(R.id.tvAll).setBackgroundColor(Color.parseColor("#F3F3F7"))
                findViewById<TextView>(R.id.tvPromotional).setBackgroundColor(Color.parseColor("#F3F3F7"))
            }
        }
        val adapter = TransactionDataAdapter(this, transactionArray)
        findViewById<RecyclerView>(R.id.rvTransactionHistory).adapter = adapter
    }
}
