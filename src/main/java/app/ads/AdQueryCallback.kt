package app.ads

/**
 * Both methods default to no-ops, so implementers override only what they need.
 */
interface AdQueryCallback {
    fun onSuccess(queryInfo: String?) {
        /* Intentional blank body */
    }

    fun onError(error: AdsProtocolException) {
        /* Intentional blank body */
    }
}
