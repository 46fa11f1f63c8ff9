/*
 * Ends the typing state once the delay elapses; the 1500 ms ticks do nothing.
 */
package app.ui.extensions

import android.os.CountDownTimer

class TypingTimer(
    millisInFuture: Long,
    private val debouncer: TypingDebouncer,
) : CountDownTimer(millisInFuture, 1500) {
    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        debouncer.setTyping(false)
    }
}
