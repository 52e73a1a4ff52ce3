package com.pelvemex.mba.tsoperator.activity

import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.about_us.AboutUsModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast

/**
 * Shows the about-us HTML from the API in a WebView. It is its own ApiListener, so results come
 * back through success, error or failure.
 */
class AboutUsActivity : AppCompatActivity(), View.OnClickListener , ApiListener{

    private val TAG = AboutUsActivity::class.java.simpleName
    private lateinit var aboutUsUrl: String

    /**
     * onCreate method is called whenever Instance of this class created.
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)

        init()
        setColorTheme()
    }

    fun setColorTheme(){
        // The toolbar turns white only when an app colour response is stored; otherwise the
        // layout's own background stays.
        if(ModelPreferencesManager.getAppColorResponse() != null){
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        }
    }

    /**
     * init method is used to set the screen title and version details.
     * call or method from clickListener and check for internet connectivity
     */
    private fun init() {

        // Set Screen Title

        findViewById<TextView>(R.id.tv_back).text = getString(R.string.aboutUs)

        // Show Version

        findViewById<TextView>(R.id.tvBuildVersion).text = "App Version : 8.5"

        // Add click listener

        clickListener()


        // check internet connection

        if (isNetworkAvailable(this@AboutUsActivity))

            // Without a network only a toast is shown, and the WebView stays empty.
            aboutUsApi()

        else
            noNetworkToast(this@AboutUsActivity)

    }

    /**
     * aboutUsApi() make API call for about us
     */

    private fun aboutUsApi() {
        val builder = APIClient.provideOkHttpClient()
        // Throws NullPointerException if getClient returns null.
        val retrofit = APIClient.getClient(builder)!!
        val apiInterface = retrofit.create(ApiInterface::class.java)
        val call = apiInterface.aboutUs()
        // aboutUsUrl is lateinit and set only here, so reading it before this call throws
        // UninitializedPropertyAccessException.
        aboutUsUrl = call.request().toString()
        Log.d(TAG, "aboutUsCall: aboutUsUrl $aboutUsUrl")

        ApiRepo.callRetrofit(call, this, aboutUsUrl, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    /**
     * clicklistener method add click listener to button
     */

    private fun clickListener() {
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener(this)
    }


    /**
     * On Click method for handling events
     */

    override fun onClick(v: View?) {
        when (v?.id) {
            // Goes straight to onBackPressed, so unlike the hardware back key it skips the WebView
            // page history.
            R.id.btn_back -> onBackPressed()
        }
    }


    /**
     * onKeyDown Method is Called when User click BackPressed
     */

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key first steps back through WebView history. Only when no earlier page is left
        // does default handling close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * override fun success
     * get response body and url
     */
    override fun success(url: String, response: Any) {

        // Throws ClassCastException if any other response type reaches this listener.
        val aboutUsModel = response as AboutUsModel

        findViewById<WebView>(R.id.webView).getSettings().javaScriptEnabled = true

        findViewById<WebView>(R.id.webView).loadDataWithBaseURL("", aboutUsModel.aboutUs.toString(), "text/html", "UTF-8", "");
    }

    /**
     * override fun error to error message
     */
    override fun error(error: String) {
        toast(this, error)
    }

    /**
     * override fun failure message to show message
     */
    override fun failure(message: String, url: String) {

        toast(this, message = message)
    }


}
