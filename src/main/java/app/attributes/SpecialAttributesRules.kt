/*
 * default builds a new UrlValidator on every call, so no validator instance is shared.
 */
package app.attributes

import com.melvinia.common.validator.UrlValidator

/** The rules special user attributes are checked against: the avatar must be an http(s) URL. */
internal object SpecialAttributesRules {
    fun default(): UrlValidator = UrlValidator()
}
