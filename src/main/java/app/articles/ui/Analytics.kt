/*
 * Logs navigation events through Timber at info level, naming the screen by its simple class name;
 * tracker returns the object itself, so Analytics.tracker and Analytics are the same.
 */
package app.articles.ui

import android.app.Activity
import timber.log.Timber

/**
 * Records where the user goes in the Beacon screens, in the SDK's log.
 */
internal object Analytics {

    val tracker: Analytics get() = this

    /**
     * The user chose a way to get in touch from the given screen.
     */
    fun track(activity: Activity) {
        Timber.i("Contact chosen from %s", activity.javaClass.simpleName)
    }

    fun onActivityFinished(activity: Activity) {
        Timber.i("%s finished", activity.javaClass.simpleName)
    }

    fun onConversationClosed(activity: Activity) {
        Timber.i("Conversation closed from %s", activity.javaClass.simpleName)
    }
}
