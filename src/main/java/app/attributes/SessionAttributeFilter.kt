/*
 * Keeps only session attributes that have a non-blank name of at most 200 characters and a value
 * of at most 10000 characters. Each dropped entry is logged by key.
 */
package app.attributes

import timber.log.Timber

class SessionAttributeFilter {

    fun filterAttributes(sessionAttributes: Map<String, String>): Map<String, String> {
        // The input map is left unchanged, and the result is a new map.
        return sessionAttributes.filter { isValidAttribute(it) }
    }

    private fun isValidAttribute(entry: Map.Entry<String, String>) =
        (isValidName(entry.key) && isValidValue(entry.value)).also { isValid ->
            if (isValid.not()) {
                Timber.d("Session Attribute {${entry.key}} removed as it failed validation")
            }
        }

    private fun isValidName(name: String): Boolean {
        return name.isNotBlank() && name.length <= MAX_NAME_LENGTH
    }

    /**
     * An empty value passes, unlike an empty name.
     */
    private fun isValidValue(value: String) = value.length <= MAX_VALUE_LENGTH

    companion object {
        const val MAX_NAME_LENGTH = 200
        const val MAX_VALUE_LENGTH = 10000
    }
}
