package articles

/**
 * The beacon offers neither Docs nor Messaging, so the home screen has nothing to show.
 */
class ArticlesUiException : IllegalStateException("Neither Docs nor Messaging is enabled for this Beacon")
