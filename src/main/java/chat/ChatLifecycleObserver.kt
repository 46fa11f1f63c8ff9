/*
 * Tracks whether an observed lifecycle owner is between onResume and onPause, exposed as the
 * read-only foreground flag. The flag starts false and only changes after observe has registered
 * this observer.
 */
package chat

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import timber.log.Timber

class ChatLifecycleObserver : DefaultLifecycleObserver {

    var foreground = false
        private set

    fun observe(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    override fun onResume(owner: LifecycleOwner) {
        foreground = true
        Timber.i("ChatActivity in foreground")
    }

    override fun onPause(owner: LifecycleOwner) {
        foreground = false
        Timber.i("ChatActivity in background")
    }
}
