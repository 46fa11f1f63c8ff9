/*
 * Prepares the three special user attributes for the check result. Company and job title are
 * length-capped, and the avatar URL is checked by the injected UrlValidator. Each attribute is
 * handled on its own, so one failing value never affects the others.
 */
package app.attributes

import com.melvinia.beacon.internal.core.model.SpecialUserAttributesCheckResult
import com.melvinia.common.validator.UrlValidator
import timber.log.Timber

internal class SpecialAttributesSanitizer(private val specialAttributesValidator: UrlValidator) {

    fun sanitize(
        company: String?,
        jobTitle: String?,
        avatarUrl: String?
    ): SpecialUserAttributesCheckResult = SpecialUserAttributesCheckResult(
        validCompany = truncateValue(company),
        validJobTitle = truncateValue(jobTitle),
        validAvatarURL = validateUrlValue(avatarUrl)
    )

    /**
     * Company and job title over 60 characters keep their first 60, so 75 becomes 60; null passes
     * through.
     */
    private fun truncateValue(value: String?): String? {
        value ?: return null
        return if (value.length > MAX_VALUE_LENGTH) {
            // The log line records both the full original value and the cut-down one.
            value.substring(0, MAX_VALUE_LENGTH).also {
                Timber.d("Special attribute with value: $value was truncated to $it as it exceeded max length")
            }
        } else value
    }

    /**
     * The avatar URL is never truncated; a value the validator rejects becomes null.
     */
    private fun validateUrlValue(value: String?): String? {
        value ?: return null
        // Only the validator decides here. A URL of any length is kept or dropped as a whole.
        return if (specialAttributesValidator.isValid(value).not()) {
            Timber.d("Special attribute with value: $value removed as it failed validation")
            null
        } else value
    }

    companion object {
        const val MAX_VALUE_LENGTH = 60
    }
}
