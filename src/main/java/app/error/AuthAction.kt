/*
 * The only auth action is a login that carries just an email string.
 */
package app.error

import app.viewmodel.Action

sealed class AuthAction: Action {
    data class Login(val email: String) : AuthAction()
}
