/*
 * Receives the outcome of showing an ad: success, or failure with a message.
 */
package app.ads

interface AdCallback {
    fun onSuccess()
    fun onFailure(errorMessage: String)
}
