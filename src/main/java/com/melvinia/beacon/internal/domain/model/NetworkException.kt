package com.melvinia.beacon.internal.domain.model

/**
 * An attachment could not be checked, copied or sent; it carries no file.
 */
internal class NetworkException(message: String) : AttachmentUploadException(message, null)
