package app.viewmodel

/**
 * A one-off event from a view model to its screen (navigation, a message to show); each is handled
 * once, unlike a ViewState, which is rendered again after a rotation.
 */
interface ViewEvent
