/*
 * Upload failure throwable that may carry the DocumentFileCompat involved, or null.
 */
package com.melvinia.beacon.internal.domain.model

import documentfile.DocumentFileCompat

open class AttachmentUploadException(
  message: String,
  val documentFileCompat: DocumentFileCompat?
) : Throwable(message)
