/*
 * Reports an attachment upload failure with a message and its DocumentFileCompat file.
 */
package com.melvinia.beacon.internal.domain.model

import documentfile.DocumentFileCompat

internal class FileTooLarge(message: String, documentFileCompat: DocumentFileCompat) :
    AttachmentUploadException(message, documentFileCompat)
