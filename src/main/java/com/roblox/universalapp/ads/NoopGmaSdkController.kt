/*
 * Fills the ads controller role before the SDK exists and fails each request through that
 * request's own callback, so callers still get a reply.
 */
package com.roblox.universalapp.ads

import app.ads.AdCallback
import app.ads.AdEventListener
import app.ads.AdQueryCallback
import app.ads.AdsController
import app.ads.AdsProtocolException
import app.ads.ErrorReason
import java.util.function.BiConsumer
import org.json.JSONObject

/**
 * The controller until the ad SDK is installed: every request is answered at once as not installed.
 */
class NoopGmaSdkController : AdsController {
    override fun initWithCallback(experimentVariant: String, callback: BiConsumer<Boolean, String>) {
        // The protocol test reads this false and message back as the init reply's success and
        // errorMessage.
        callback.accept(false, NOT_INSTALLED_MESSAGE)
    }

    override fun getQueryInfo(adTracingId: String, adUnitId: String, experimentVariant: String, listener: AdQueryCallback) {
        listener.onError(AdsProtocolException(ErrorReason.NOT_INSTALLED))
    }

    /**
     * Nothing is kept, since this controller never produces ad events.
     */
    override fun setAdListener(adTracingId: String, listener: AdEventListener) {}

    override fun showAd(adTracingId: String, params: JSONObject, listener: AdCallback) {
        listener.onFailure(NOT_INSTALLED_MESSAGE)
    }

    /**
     * Nothing to free, so a cleanup before install does nothing here.
     */
    override fun destroy() {}

    override fun release() {}

    private companion object {
        const val NOT_INSTALLED_MESSAGE = "Ad SDK is not installed"
    }
}
