package app.ui.extensions

import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher

/**
 * A simple [android.text.TextWatcher] that handles "typing debouncing".
 * It allows to change the value of "isTyping" with a specific time interval to avoid mixing it multiple times while typing.
 *
 * @param delayMs - amount of millis to consider app to be idle
 * @param onTypingChanged - callback that will inform about typing state changed
 */
class TypingDebouncer(
    private val onTypingChanged: (isTyping: Boolean) -> Unit,
    private val delayMs: Long,
) : TextWatcher {

    private var isTyping = false
    private var timer: CountDownTimer? = null

    /**
     * The callback fires only when the state flips, so a run of keystrokes reports typing once.
     */
    fun setTyping(value: Boolean) {
        if (isTyping != value) {
            onTypingChanged(value)
        }
        isTyping = value
    }

    override fun afterTextChanged(s: Editable) {
        setTyping(true)
        timer?.cancel()
        // Each edit cancels the pending timer and starts a fresh one, so idle is reported delayMs
        // after the last edit, not the first.
        timer = TypingTimer(delayMs, this).start()
    }

    override fun beforeTextChanged(
        s: CharSequence,
        start: Int,
        count: Int,
        after: Int,
    ) {
    }

    override fun onTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int,
    ) {
    }
}
