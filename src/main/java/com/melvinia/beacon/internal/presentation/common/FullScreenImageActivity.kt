/*
 * Shows one image full screen, with its URL passed in the launching intent, and lets the user
 * download it from the toolbar menu. onCreate sets the content view, sets up the toolbar and
 * transition name, and then loads the image. It uses the GIF view or the static view depending on
 * the URL's extension, and the loader's callbacks toggle the loading indicator. Below Android 10,
 * a download first asks for write-storage permission with code 1001, and
 * onRequestPermissionsResult starts the download once permission is granted. Download success and
 * load failures are reported by a snackbar on the content view.
 */
package com.melvinia.beacon.internal.presentation.common

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import app.beacon.attachments.BeaconStrings
import app.beacon.attachments.FileDownloader
import app.beacon.attachments.ImageLoader
import app.beacon.binding.FullScreenImageBinding
import app.di.BeaconKoinComponent
import app.ui.extensions.makeGone
import app.ui.extensions.makeVisible
import app.ui.extensions.showSnackbar
import com.melvinia.beacon.internal.presentation.extensions.imageUrlExtension
import com.melvinia.beacon.internal.presentation.extensions.isGif
import com.melvinia.beacon.ui.R
import org.koin.android.ext.android.inject

internal class FullScreenImageActivity : AppCompatActivity(), BeaconKoinComponent {
    private val stringResolver: BeaconStrings by inject()
    private val downloader: FileDownloader by inject()
    /**
     * Created on first access without locking; setContentView in onCreate is that first access, so
     * later view lookups use the attached layout.
     */
    private val binding: FullScreenImageBinding by lazy(LazyThreadSafetyMode.NONE) {
        FullScreenImageBinding.inflate(layoutInflater)
    }
    /**
     * Read from the intent on each access; a missing extra falls back to an empty string instead
     * of null.
     */
    private val imageUrl: String get() = intent.getStringExtra(URL_KEY) ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.layout)
        setupToolbar()
        setupTransition()
        loadImage()
    }

    private fun setupTransition() {
        // Shared-element transition name for the static image view; the launching screen must use
        // the same string for the transition to match.
        ViewCompat.setTransitionName(binding.attachmentImage, "VIEW_FULL_SCREEN_IMAGE_NAME")
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            // An empty title leaves only the up arrow and the menu on the toolbar.
            title = ""
        }
    }

    private fun loadImage() {
        when {
            // A URL with no extension gives null, and null == true is false, so such URLs load as
            // static images.
            imageUrl.imageUrlExtension()?.isGif() == true -> loadGifImage()
            else -> loadStaticImage()
        }
    }

    private fun loadStaticImage() {
        showPhotoView()
        // The first callback hides the indicator, the second reports an error, and the third shows
        // the indicator.
        ImageLoader(binding.attachmentImage).loadUrl(
            imageUrl,
            { binding.loadingIndicator.makeGone() },
            { onErrorLoadingImage() },
            { binding.loadingIndicator.makeVisible() }
        )
    }

    private fun loadGifImage() {
        showGifView()
        ImageLoader(binding.attachmentGif).loadUrlAsGif(
            imageUrl,
            { binding.loadingIndicator.makeGone() },
            { onErrorLoadingImage() },
            { binding.loadingIndicator.makeVisible() }
        )
    }

    private fun showPhotoView() {
        // Exactly one of the two image views is visible, so a GIF and a static image never
        // overlap.
        binding.attachmentImage.makeVisible()
        binding.attachmentGif.makeGone()
    }

    private fun showGifView() {
        binding.attachmentImage.makeGone()
        binding.attachmentGif.makeVisible()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            onBackPressed()
            true
        }
        R.id.menuDownloadFile -> {
            downloadFile()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    private fun downloadFile() {
        // Writing to shared storage needs the permission only below Android 10
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(
                this, WRITE_EXTERNAL_STORAGE
            ) != PERMISSION_GRANTED
        ) {
            // This request code must match the check in onRequestPermissionsResult, or the
            // download won't start after permission is granted.
            ActivityCompat.requestPermissions(this, arrayOf(WRITE_EXTERNAL_STORAGE), 1001)
        } else {
            startDownload()
        }
    }

    private fun startDownload() {
        // Downloads the same URL that is displayed; the lambda only shows the success snackbar.
        downloader.download(imageUrl) { onImageDownloaded() }
    }

    private fun onImageDownloaded() {
        findViewById<View>(android.R.id.content).showSnackbar(stringResolver.getImageDownload())
    }

    private fun onErrorLoadingImage() {
        findViewById<View>(android.R.id.content).showSnackbar(stringResolver.getDownloadError())
        // Hides the indicator so it doesn't stay visible after a failed load.
        binding.loadingIndicator.makeGone()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflates the menu whose menuDownloadFile item is handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.hs_beacon_full_screen_image, menu)
        return true
    }

    companion object {
        private const val URL_KEY = "URL_KEY"

        /**
         * Puts the URL under URL_KEY, which imageUrl reads; launching without this extra shows an
         * empty URL.
         */
        fun createIntent(context: Context, url: String) = Intent(context, FullScreenImageActivity::class.java)
            .putExtra(URL_KEY, url)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        // Results for any other request code are ignored and not passed to super.
        if (requestCode == 1001) {
            // An empty result array, as when the request is interrupted, counts as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PERMISSION_GRANTED) {
                startDownload()
            } else {
                // A denial shows no message here; it only defers to the base implementation.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }
}
