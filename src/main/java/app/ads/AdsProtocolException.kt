package app.ads

/**
 * Runtime failure in the ads protocol, tagged with an [ErrorReason].
 * The message is taken from [cause], or the name of [reason] when there is none.
 */
class AdsProtocolException(val reason: ErrorReason, cause: Throwable? = null) : RuntimeException(cause?.message ?: reason.name, cause)
