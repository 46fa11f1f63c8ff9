/*
 * Defines the three focus modes, and toString turns each constant into a label, so ASK_FIRST
 * becomes Ask First.
 */
package com.melvinia.beacon.model

import android.annotation.SuppressLint

public enum class FocusMode {
    SELF_SERVICE,
    NEUTRAL,
    ASK_FIRST;

    @SuppressLint("DefaultLocale")
    override fun toString(): String {
        return super.toString()
            .lowercase()
            .split("_")
            .joinToString(" ") { word -> word.capitalize() }
    }
}
