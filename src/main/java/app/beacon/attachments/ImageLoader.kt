/*
 * Loads images and GIFs into one ImageView through Glide, fitted to the view with automatic disk
 * caching. URI loads report only success. URL loads also report start and failure, and wrap the
 * address in CacheKeyGlideUrl so the cache ignores query strings. A companion fetches a
 * circle-cropped bitmap synchronously.
 */
package app.beacon.attachments

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import timber.log.Timber

internal class ImageLoader(private val imageView: ImageView) {

    /**
     * Shared by every load, so all four paths scale and cache the same way.
     */
    private val requestOptions = RequestOptions()
        .fitCenter()
        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))

    fun loadUri(uri: Uri, onSuccess: () -> Unit) {
        Glide.with(imageView.context)
            .load(uri)
            .apply(requestOptions)
            .listener(
                ImageLoadListener(
                    onSuccess = onSuccess
                )
            )
            .into(imageView)
    }

    /**
     * asGif decodes animated frames; a source that isn't a GIF fails to decode.
     */
    fun loadUriAsGif(uri: Uri, onSuccess: () -> Unit) {
        Glide.with(imageView.context)
            .asGif()
            .load(uri)
            .apply(requestOptions)
            .listener(
                ImageLoadListener(
                    onSuccess = onSuccess
                )
            )
            .into(imageView)
    }

    /**
     * A blank URL fails at once through onError, without starting Glide or calling onStart.
     */
    fun loadUrl(
        url: String,
        onSuccess: () -> Unit,
        onError: (() -> Unit)? = null,
        onStart: (() -> Unit)? = null
    ) {
        if (url.isBlank()) {
            onError?.invoke()
            return
        }

        Glide.with(imageView.context)
            .load(CacheKeyGlideUrl(url))
            .apply(requestOptions)
            .listener(
                ImageLoadListener(
                    onSuccess = onSuccess,
                    onFailure = onError,
                    onInit = onStart
                )
            )
            .into(imageView)
    }

    fun loadUrlAsGif(
        url: String,
        onSuccess: () -> Unit,
        onError: (() -> Unit)? = null,
        onStart: (() -> Unit)? = null
    ) {
        if (url.isBlank()) {
            onError?.invoke()
            return
        }

        Glide.with(imageView.context)
            .asGif()
            .load(CacheKeyGlideUrl(url))
            .apply(requestOptions)
            .listener(
                ImageLoadListener(
                    onSuccess = onSuccess,
                    onFailure = onError,
                    onInit = onStart
                )
            )
            .into(imageView)
    }

    companion object BitmapDownloader {

        /**
         * Blocks the calling thread until Glide finishes; any Throwable is logged with the URL and
         * turns into null, as does a blank URL.
         */
        fun downloadBitmap(context: Context, url: String): Bitmap? {
            if (url.isBlank()) return null

            return try {
                Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .circleCrop()
                    .submit()
                    .get()
            } catch (e: Throwable) {
                Timber.e(e, "Error downloading image with url: $url")
                null
            }
        }
    }
}
