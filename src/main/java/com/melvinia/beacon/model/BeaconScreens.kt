/*
 * Lists the beacon's screens, with one constant for each screen.
 */
package com.melvinia.beacon.model

enum class BeaconScreens {
    DEFAULT,
    SEARCH_SCREEN,
    CONTACT_FORM_SCREEN,
    ARTICLE_SCREEN,
    PREVIOUS_MESSAGES,
    CHAT,
    ASK
}
