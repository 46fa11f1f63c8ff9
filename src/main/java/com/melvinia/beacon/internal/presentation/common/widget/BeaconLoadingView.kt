/*
 * Shows a loading indicator by inflating the loading layout into this linear layout and, once
 * inflation finishes, tinting its progress bar with the injected Beacon colors. The tint is
 * skipped in edit mode, so the lazily injected colors are not resolved in the layout editor
 * preview.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import app.beacon.binding.LoadingBinding
import com.melvinia.common.extensions.getLayoutInflater
import app.beacon.attachments.BeaconColors
import app.di.BeaconKoinComponent
import app.ui.extensions.tintProgressBar
import org.koin.core.component.inject

internal class BeaconLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), BeaconKoinComponent {

    private val colors: BeaconColors by inject()

    private val binding: LoadingBinding =
        LoadingBinding.inflate(getLayoutInflater(), this, true)

    override fun onFinishInflate() {
        super.onFinishInflate()
        if (!isInEditMode) {
            binding.loadingView.tintProgressBar(colors)
        }
    }
}
