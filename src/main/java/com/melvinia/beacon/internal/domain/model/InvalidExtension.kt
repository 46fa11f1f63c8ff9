/*
 * Attachment upload failure for an invalid extension, holding message and DocumentFileCompat file.
 */
package com.melvinia.beacon.internal.domain.model

import documentfile.DocumentFileCompat

internal class InvalidExtension(message: String, documentFileCompat: DocumentFileCompat) :
    AttachmentUploadException(message, documentFileCompat)
