/*
 * Kotlin helpers for Android views, toasts, connectivity and window touch blocking. Each extension
 * has a top-level twin with its own @JvmName, so Java callers get a static method that takes the
 * view or context as its first argument. noNetworkToast builds on toast with a string resource.
 * blockInput and unBlockInput must be called in pairs: the flag stays on the window until it is
 * cleared.
 */
package com.pelvemex.mba.tsoperator.util.extentions

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * Both the extension and this function would compile to a static gone(View) in the same file
 * class, so this JVM name avoids the clash; the same holds for the other twins.
 */
@JvmName("goneView")
fun gone(view: View) = view.gone()

@JvmName("visibleView")
fun visible(view: View) = view.visible()

@JvmName("invisibleView")
fun invisible(view: View) = view.invisible()

fun Context.toast(message: String?) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

@JvmName("toastIn")
fun toast(context: Context, message: String?) = context.toast(message)

fun Context.isNetworkAvailable(): Boolean {
    val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // A null activeNetworkInfo (no active network) gives false, just as a network that is present
    // but not connected does.
    @Suppress("DEPRECATION")
    return manager.activeNetworkInfo?.isConnected == true
}

@JvmName("isNetworkAvailableIn")
fun isNetworkAvailable(context: Context) = context.isNetworkAvailable()

fun Context.noNetworkToast() = toast(getString(R.string.no_network))

@JvmName("noNetworkToastIn")
fun noNetworkToast(context: Context) = context.noNetworkToast()

/**
 * Ignores touches on the whole window while a call is running; unBlockInput restores them.
 */
fun AppCompatActivity.blockInput() {
    // Passing the flag as both value and mask changes only that bit and leaves the window's other
    // flags as they were.
    window.setFlags(
        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
    )
}

fun AppCompatActivity.unBlockInput() {
    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
}
