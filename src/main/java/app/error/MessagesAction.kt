/*
 * Message actions; `ShowPage` is a plain class, so two with equal pages are not equal.
 */
package app.error

import app.viewmodel.Action

sealed class MessagesAction: Action {
    class ShowPage(val page: Int): MessagesAction()
    data object ShowMessages : MessagesAction()
}
