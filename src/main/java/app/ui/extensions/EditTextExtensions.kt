/*
 * Extension functions for EditText that place the cursor, attach text-change callbacks, track
 * typing state and handle focus and editor actions. addTextChangedCallbacks wraps optional lambdas
 * in one TextWatcher, and addAfterTextChangedAction builds on it. onTypingChanged attaches a
 * TypingDebouncer, which uses TypingTimer to report when typing stops. onFocusChanged and
 * onEditorAction each replace the view's single existing listener of that kind rather than adding
 * another.
 */
package app.ui.extensions

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText

/**
 * The text is set before the selection so that index text.length exists in the new content; for
 * example, "abc" leaves the cursor at 3.
 */
fun EditText.setTextAndMoveCursor(text: String) {
    setText(text)
    setSelection(
        text.length,
    )
}

fun EditText.moveCursorToEnd() = setSelection(text.length)

fun EditText.moveCursorToStart() = setSelection(0)

/**
 * Allows to add decoupled lambdas/callbacks to all [TextWatcher] functions
 */
fun EditText.addTextChangedCallbacks(
    beforeTextChanged: ((text: CharSequence, start: Int, count: Int, after: Int) -> Unit)? = null,
    onTextChanged: ((s: CharSequence, start: Int, before: Int, count: Int) -> Unit)? = null,
    afterTextChanged: ((s: Editable) -> Unit)? = null,
): TextWatcher {
    // Each callback is forwarded only when its lambda was supplied. The watcher is returned so the
    // caller can later pass it to removeTextChangedListener.
    val watcher = object : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int,
        ) {
            beforeTextChanged?.invoke(s, start, count, after)
        }

        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int,
        ) {
            onTextChanged?.invoke(s, start, before, count)
        }

        override fun afterTextChanged(s: Editable) {
            afterTextChanged?.invoke(s)
        }
    }

    addTextChangedListener(watcher)

    return watcher
}

fun EditText.addAfterTextChangedAction(action: (s: Editable) -> Unit): TextWatcher {
    return addTextChangedCallbacks(afterTextChanged = action)
}

/**
 * Each call adds another debouncer. It reports true on the first edit and false once delay ms pass
 * with no further edit.
 */
fun EditText.onTypingChanged(delay: Long, isTyping: (isTyping: Boolean) -> Unit) {
    addTextChangedListener(
        TypingDebouncer(
            onTypingChanged = isTyping,
            delayMs = delay,
        ),
    )
}

fun EditText.onFocusChanged(runAction: (focused: Boolean) -> Unit) {
    this.onFocusChangeListener =
        View.OnFocusChangeListener { _, focused -> runAction(focused) }
}

fun EditText.onEditorAction(
    imeAction: Int = EditorInfo.IME_ACTION_DONE,
    enterSends: Boolean = false,
    runAction: () -> Unit,
) {
    // The listener returns true only when it ran the action. With enterSends, a hardware Enter
    // arrives as IME_NULL with a KeyEvent, and only its ACTION_DOWN triggers, so the matching
    // key-up does not run the action a second time.
    this.setOnEditorActionListener listener@{ v, actionId, event ->
        if (actionId == imeAction ||
            (
                enterSends && actionId == EditorInfo.IME_NULL &&
                    event.action == KeyEvent.ACTION_DOWN &&
                    event.keyCode == KeyEvent.KEYCODE_ENTER
                )
        ) {
            runAction.invoke()
            return@listener true
        }

        return@listener false
    }
}

fun EditText.focusAndShowKeyboard() {
    requestFocus()
    showKeyboard()
}
