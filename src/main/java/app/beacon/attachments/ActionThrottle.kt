/*
 * Runs a block only when more than intervalMillis has passed since its last run; the first call
 * always runs.
 */
package app.beacon.attachments

class ActionThrottle(private val intervalMillis: Long = 1000) {

    private var lastRunMillis: Long = 0

    fun runIfIntervalElapsed(code: () -> Unit) {
        val now = System.currentTimeMillis()

        if (lastRunMillis == 0L || now - lastRunMillis > intervalMillis) {
            lastRunMillis = now
            run(code)
        }
    }
}
