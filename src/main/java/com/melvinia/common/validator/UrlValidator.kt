/*
 * Text that does not parse gives false rather than throwing; the scheme check ignores case, and a
 * URL without a host fails.
 */
package com.melvinia.common.validator

import java.net.URI

/**
 * Accepts an absolute http or https URL that names a host.
 */
open class UrlValidator {

  open fun isValid(value: String): Boolean {
    val uri = runCatching { URI(value.trim()) }.getOrNull() ?: return false
    return uri.scheme?.lowercase() in setOf("http", "https") && !uri.host.isNullOrEmpty()
  }
}
