/*
 * Hands image downloads to the system DownloadManager and reports completion through a callback.
 * Each download call first registers a DownloadCompleteReceiver, then builds a request that saves
 * into the public Downloads folder with a visible notification, and enqueues it. The receiver
 * calls the callback on a completion broadcast and unregisters itself.
 */
package app.beacon.attachments

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import com.melvinia.beacon.internal.presentation.extensions.imageUrlNameAndExtension

/**
 * Downloads files through Android's DownloadManager.
 */
class FileDownloader(private val context: Context) {

    fun download(url: String, onDownloadComplete: () -> Unit) {
        // Each call registers a new receiver, and that receiver unregisters itself after its first
        // completion broadcast. The broadcast comes from the download provider, another app, so
        // on API 33+ the receiver must be exported to receive it.
        val receiver = DownloadCompleteReceiver(onDownloadComplete)
        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }

        val request =
            DownloadManager
                .Request(Uri.parse(url))
                .apply {
                    // When no name and extension can be taken from the URL, the file is saved and
                    // titled as "image.png". The same name serves as the notification title and
                    // the file name in Downloads.
                    val fileName = url.imageUrlNameAndExtension() ?: "image.png"
                    setTitle(fileName)
                    allowScanningByMediaScanner()
                    // The notification stays visible during the download and remains after it
                    // completes.
                    setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS,
                        fileName
                    )
                }

        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloadManager.enqueue(request)
    }

    class DownloadCompleteReceiver(
        private val onDownloadComplete: () -> Unit,
    ) : BroadcastReceiver() {
        @SuppressLint("UnsafeProtectedBroadcastReceiver")
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // The action is checked again, so any other broadcast that reaches this receiver is
            // ignored.
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == action) {
                onDownloadComplete()
                context.unregisterReceiver(this)
            }
        }
    }

    companion object
}
