package app.ads

import query.AdQueryError

/**
 * Both methods default to no-ops, so implementers override only what they need.
 */
interface AdQueryCallback {
    fun onSuccess(queryInfo: String?) {
        /* Intentional blank body */
    }

    fun onError(error: AdQueryError) {
        /* Intentional blank body */
    }
}
