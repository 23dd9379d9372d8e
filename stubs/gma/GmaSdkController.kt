// Stand-in for the ad SDK's controller (the ad service is not rebuilt): it loads the ad string it
// is given and "plays" it at once; the user's CTA click and ad report are calls on it.
package gma

import app.ads.AdCallback
import app.ads.AdEventListener
import app.ads.AdQueryCallback
import app.ads.AdsController
import app.ads.AdsProtocolException
import app.ads.ErrorReason
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.function.BiConsumer
import org.json.JSONObject
import playback.AdProgressData
import playback.PlayBackStatus

class GmaSdkController : AdsController {
    private val ads = ConcurrentHashMap<String, String>()
    private val listeners = ConcurrentHashMap<String, AdEventListener>()

    override fun initWithCallback(experimentVariant: String, callback: BiConsumer<Boolean, String>) {
        callback.accept(true, "")
    }

    override fun getQueryInfo(adTracingId: String, adUnitId: String, experimentVariant: String, listener: AdQueryCallback) {
        if (adUnitId.isEmpty()) return listener.onError(AdsProtocolException(ErrorReason.GENERATE_SIGNAL_FAILED))
        // Unlike the Google Mobile Ads SDK's asynchronous query info, the signal here is the
        // Base64 of adUnitId/adTracingId, returned at once.
        listener.onSuccess(Base64.getEncoder().encodeToString("$adUnitId/$adTracingId".toByteArray()))
    }

    override fun showAd(adTracingId: String, params: JSONObject, listener: AdCallback) {
        val adString = params.optString("adString")
        if (adString.isEmpty()) return listener.onFailure(ErrorReason.NO_FILL.name)
        ads[adTracingId] = adString
        listener.onSuccess()
    }

    override fun setAdListener(adTracingId: String, listener: AdEventListener) {
        listeners[adTracingId] = listener
        if (ads.remove(adTracingId) == null) return listener.onPlayBackEnded(PlayBackStatus.INTERNAL_ERROR, 0f)
        // The whole fixed 30-second ad is reported inside this call: half progress, full progress,
        // then completion.
        listener.onAdProgress(AdProgressData(AD_LENGTH_MS / 2, AD_LENGTH_MS))
        listener.onAdProgress(AdProgressData(AD_LENGTH_MS, AD_LENGTH_MS))
        listener.onPlayBackEnded(PlayBackStatus.COMPLETED, AD_LENGTH_MS)
    }

    fun clickCta(adTracingId: String, gmaAdType: String?, isEndCardVisible: Boolean) {
        listeners[adTracingId]?.onCtaClicked(gmaAdType, isEndCardVisible)
    }

    fun reportAd(adTracingId: String, reasonKey: String, description: String) {
        listeners[adTracingId]?.onUserReportAd(reasonKey, description)
    }

    override fun release() {
        ads.clear()
    }

    override fun destroy() {
        ads.clear()
        listeners.clear()
    }

    private companion object {
        const val AD_LENGTH_MS = 30_000f
    }
}
