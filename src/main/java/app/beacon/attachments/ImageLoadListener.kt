/*
 * Bridges a Glide request to plain callbacks: onSuccess or onFailure for the outcome, then
 * onFinally after either one. onInit runs once, when the listener is constructed.
 */
package app.beacon.attachments

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Glide request listener that forwards load success and failure to callbacks.
 */
class ImageLoadListener<T>(
    private val onSuccess: () -> Unit,
    private val onFailure: (() -> Unit)? = null,
    onInit: (() -> Unit)? = null,
    private val onFinally: (() -> Unit)? = null,
) : RequestListener<T> {
    /**
     * Runs when the listener is created, not when Glide starts the load.
     */
    init { onInit?.invoke() }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<T>?,
        isFirstResource: Boolean,
    ): Boolean {
        onFailure?.invoke()
        onFinally?.invoke()
        // Returning false lets Glide go on with its normal failure handling for the target.
        return false
    }

    override fun onResourceReady(
        resource: T?,
        model: Any?,
        target: Target<T>?,
        dataSource: DataSource?,
        isFirstResource: Boolean,
    ): Boolean {
        onSuccess.invoke()
        onFinally?.invoke()
        // Returning false lets Glide still deliver the resource to the target.
        return false
    }
}
