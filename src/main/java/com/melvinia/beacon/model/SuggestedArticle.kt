package com.melvinia.beacon.model

/**
 * Represents an article that will be suggested by the Beacon.
 */
sealed interface SuggestedArticle {
    /**
     * True only when the required fields hold non-blank text; whitespace-only strings fail.
     */
    fun isValid(): Boolean

    /**
     * When you need to suggest an article that is already registered with the Beacon.
     */
    class SuggestedArticleWithId(val id: String) : SuggestedArticle {


        override fun isValid(): Boolean {
            return id.isNotBlank()
        }


    }

    /**
     * When you need to suggest an article by passing the URL and title.
     */
    class SuggestedArticleWithUrl(
        val title: String,
        val url: String
    ) : SuggestedArticle {

        override fun isValid(): Boolean {
            // Both title and url must be non-blank; either one alone is not enough.
            return title.isNotBlank() && url.isNotBlank()
        }
    }

    /**
     * An article that can't be suggested; it is never valid.
     */
    class InvalidArticle : SuggestedArticle {

        override fun isValid(): Boolean = false
    }
}
