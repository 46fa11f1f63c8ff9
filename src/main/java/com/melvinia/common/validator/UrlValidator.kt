package com.melvinia.common.validator

import android.util.Patterns

/** Accepts web URLs with an http or https scheme. */
class UrlValidator {
    fun isValid(url: String): Boolean {
        val trimmed = url.trim()
        return (trimmed.startsWith("http://", ignoreCase = true) || trimmed.startsWith("https://", ignoreCase = true)) &&
            Patterns.WEB_URL.matcher(trimmed).matches()
    }
}
