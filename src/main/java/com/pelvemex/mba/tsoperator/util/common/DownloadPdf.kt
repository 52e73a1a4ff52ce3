package com.pelvemex.mba.tsoperator.util.common

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Downloads a ticket PDF into the public Downloads folder through the system DownloadManager,
 * which shows its progress as a notification.
 */
object DownloadPdf {

    fun checkPermission(permission: String, activity: Activity): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Only asks for the permission; the caller starts the download again once it is granted.
     */
    fun onRequestPermissionsResult(requestCode: Int, permission: String, activity: Activity) {
        ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
    }

    /**
     * The file keeps the name after the url's last "/". A null or empty url downloads nothing.
     */
    fun downloadReportPdf(context: Context, pdfUrl: String?) {
        if (pdfUrl.isNullOrEmpty()) {
            return
        }
        val fileName = pdfUrl.substring(pdfUrl.lastIndexOf('/') + 1)
        val request = DownloadManager.Request(Uri.parse(pdfUrl))
            .setTitle(fileName)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloadManager.enqueue(request)
    }
}
