/*
 * A LinearLayout that inflates its error layout into itself and fills a title, description, image
 * and optional action button from a sealed ErrorType the caller picks. setErrorType first maps the
 * chosen case to four values, with text from the injected BeaconStrings or from the case's own
 * fields. It then writes those values to the bound views and returns the view itself so calls can
 * be chained.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import app.beacon.attachments.BeaconStrings
import app.beacon.binding.ErrorBinding
import app.di.BeaconKoinComponent
import app.ui.extensions.makeGone
import app.ui.extensions.makeVisible
import app.ui.extensions.setVisibleOrGone
import com.melvinia.beacon.ui.R
import com.melvinia.common.extensions.layoutInflater
import org.koin.core.component.inject

class ErrorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), BeaconKoinComponent {

    private val stringResolver: BeaconStrings by inject()
    /**
     * Inflating with attachToRoot true makes the layout's views children of this one; it runs
     * during construction, so the binding is ready before any setErrorType call.
     */
    private val binding = ErrorBinding.inflate(layoutInflater, this, true)

    /**
     * Every call rewrites each view, so one instance can be reused for a different error; a
     * leftover button is hidden again when the new type has no action.
     */
    internal fun setErrorType(errorType: ErrorType): ErrorView {
        val title: String
        val description: String
        val imageResId: Int
        // These vals have no initial value, so each when branch must assign all four; a new
        // ErrorType subclass needs its own branch here.
        val action: ErrorAction?

        when (errorType) {
            is ErrorType.MisconfigurationError -> {
                title = stringResolver.getErrorConfigTitle()
                description = stringResolver.getErrorConfig()
                imageResId = R.drawable.hs_beacon_ic_config_error
                action = null
            }

            is ErrorType.ArticleDetailError -> {
                title = stringResolver.getArticleErrorTitle()
                description = errorType.description
                imageResId = R.drawable.hs_beacon_ic_article_error
                action = errorType.errorAction
            }

            is ErrorType.NoResults -> {
                title = errorType.title
                description = errorType.description
                imageResId = R.drawable.hs_beacon_ic_search_empty
                action = errorType.errorAction
            }

            is ErrorType.GeneralError -> {
                // A blank or missing title hides the title view, so these types then show only
                // description, image and optional button.
                title = errorType.title.orEmpty()
                description = errorType.description
                imageResId = R.drawable.hs_beacon_error_blocks
                action = errorType.errorAction
            }

            is ErrorType.BeaconViewStateError -> {
                // The empty title makes the isNotBlank check below hide the title view, leaving
                // only description, image and button.
                title = ""
                description = stringResolver.getErrorMessageFor(errorType.throwable)
                imageResId = R.drawable.hs_beacon_error_blocks
                action = errorType.errorAction
            }
        }

        // Title
        binding.title.apply {
            text = title
            // Only whitespace also counts as blank, so a title of "  " is hidden too.
            setVisibleOrGone(title.isNotBlank())
        }

        // Description
        binding.description.apply {
            text = description
            // The description is always shown, even when it is an empty string.
            makeVisible()
        }

        // Image
        binding.image.setImageResource(imageResId)

        // Action button
        if (action != null) {
            binding.actionButton.apply {
                // With buttonText null or "", the text falls back to the try-again string; " " is
                // kept, since only emptiness is checked.
                text =
                    action.buttonText?.takeIf { it.isNotEmpty() } ?: stringResolver.getTryAgain()
                // Setting the listener replaces the one from an earlier call, so only the latest
                // action's click handler runs.
                setOnClickListener { action.onButtonClick() }
                makeVisible()
            }
        } else {
            binding.actionButton.makeGone()
        }

        return this
    }

    sealed class ErrorType {
        data class GeneralError(
            val title: String? = null,
            val description: String,
            val errorAction: ErrorAction? = null

        ) : ErrorType()

        data class NoResults(
            val title: String,
            val description: String,
            val errorAction: ErrorAction? = null

        ) : ErrorType()

        data class ArticleDetailError(
            val description: String,
            val errorAction: ErrorAction? = null

        ) : ErrorType()

        /**
         * Its strings come from the resolver, and it never shows a button.
         */
        object MisconfigurationError : ErrorType()

        data class BeaconViewStateError(
            val throwable: Throwable,
            val errorAction: ErrorAction? = null

        ) : ErrorType()

    }

    /**
     * A null buttonText means the button shows the default try-again label.
     */
    data class ErrorAction(
        val buttonText: String? = null,
        val onButtonClick: () -> Unit
    )
}
