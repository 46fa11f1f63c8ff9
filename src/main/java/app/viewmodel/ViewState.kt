/*
 * The shared screen states are singletons compared by identity, while the failure states carry the
 * Throwable that caused them.
 */
package app.viewmodel

/**
 * What a screen renders. Each screen's states implement this; the ones below are shared.
 */
interface ViewState {

  object Initial : ViewState

  object LoadingEvent : ViewState

  object LoadingMore : ViewState

  object Reload : ViewState

  object LoadFromIntent : ViewState

  object FormRequested : ViewState

  object AttachmentPicker : ViewState

  /**
   * A failure of the screen's content. A fatal one is thrown by the state store instead of being
   * rendered.
   */
  open class Failure(val error: Throwable, val isFatal: Boolean = false) : ViewState

  /**
   * Error is never fatal, because it passes only the error to Failure and isFatal keeps its false
   * default.
   */
  open class Error(error: Throwable) : Failure(error)

  /**
   * Loading a further page failed; what is shown already stays.
   */
  class ErrorShown(val error: Throwable) : ViewState
}
