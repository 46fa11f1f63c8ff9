/*
 * Attachment upload failure for an invalid location, holding message and DocumentFileCompat file.
 */
package com.melvinia.beacon.internal.domain.model

import documentfile.DocumentFileCompat

internal class InvalidFileLocation(message: String, documentFileCompat: DocumentFileCompat) :
    AttachmentUploadException(message, documentFileCompat)
