/*
 * Throwable that carries the Attachment it concerns to whoever catches it.
 */
package app.messaging

import app.empty.Attachment

internal class AttachmentException(val attachment: Attachment): Throwable()
