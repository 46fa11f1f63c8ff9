/*
 * Object wrapper over the isValidEmail extension, for callers that want a plain function call.
 */
package app.extensions

import com.melvinia.common.extensions.isValidEmail

object EmailValidator {
    fun isValid(email: String): Boolean = email.isValidEmail()
}
