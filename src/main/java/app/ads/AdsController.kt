/*
 * Declares the operations a rewarded-ads backend must provide, plus suspend operations whose
 * default bodies report UnsupportedOperationException instead of doing work, so implementations
 * opt in by overriding them.
 */
package app.ads

import java.util.function.BiConsumer
import org.json.JSONObject

interface AdsController {
    fun initWithCallback(experimentVariant: String, callback: BiConsumer<Boolean, String>)
    fun getQueryInfo(adTracingId: String, adUnitId: String, experimentVariant: String, listener: AdQueryCallback)
    fun setAdListener(adTracingId: String, listener: AdEventListener)
    fun showAd(adTracingId: String, params: JSONObject, listener: AdCallback)
    fun destroy()
    fun release()

    suspend fun initializeSdk(initializeAdUnitId: String): Result<Unit> =
        unsupportedOperation("initializeSDK")

    /**
     * The default ignores the failure Result, so an implementation that does not override this
     * silently does nothing.
     */
    suspend fun destroyAd(adFormat: AdFormat, adTracingId: String) {
        unsupportedOperation("destroyAd")
    }

    suspend fun loadAd(
        adFormat: AdFormat,
        adTracingId: String,
        adUnitId: String,
        serveAd: suspend (String) -> Result<String>,
    ): Result<Unit> = unsupportedOperation("getQueryInfoAndLoadAd")

    /**
     * Returns a failed Result rather than throwing, so callers of the default suspend methods must
     * inspect the Result to notice.
     */
    private fun unsupportedOperation(methodName: String): Result<Nothing> {
        return Result.failure(UnsupportedOperationException("$methodName not supported"))
    }
}
