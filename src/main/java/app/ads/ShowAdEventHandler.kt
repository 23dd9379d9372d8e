/*
 * Turns ad player events into message bus messages. Each message name is the short protocol
 * message name qualified with the native ads protocol name. The progress, report and click
 * payloads are built as JSON on the calling thread, then published from a coroutine launched in
 * the supplied scope. The end of playback is not published; it is handed to the constructor
 * callback inside the same scope.
 */
package app.ads

import com.roblox.universalapp.ads.JNINativeAdsProtocol
import com.roblox.universalapp.messagebus.MessageBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import messaging.ProtocolMessage
import org.json.JSONObject
import playback.AdProgressData
import playback.PlayBackStatus
import util.JsonHelper
import util.Logger

class ShowAdEventHandler(
    private val coroutineScope: CoroutineScope,
    private val messageBus: MessageBus,
    private val onPlayBackEndedCallback: (PlayBackStatus, Float) -> Unit
) : AdEventListener {
    private val protocolName: String = JNINativeAdsProtocol.getProtocolName()

    /**
     * Qualifies a short message name with the protocol name, so every publish uses the full bus
     * name.
     */
    private fun String.prefixMessageName(): String = ProtocolMessage.fullName(protocolName, this)

    override fun onAdProgress(progressData: AdProgressData) {
        // Converted before launching, so the payload is fixed at call time.
        val data = progressData.toJson()

        Logger.debug(TAG, "ad progress: $data")

        coroutineScope.launch {
            messageBus.publish(
                JNINativeAdsProtocol.getAdProgressMessageName().prefixMessageName(),
                data
            )
        }
    }

    override fun onUserReportAd(reasonKey: String, description: String) {
        val data = JSONObject()
        JsonHelper.putString(data, "reason", reasonKey)
        JsonHelper.putString(data, "comment", description)

        Logger.debug(TAG, "report ad: $data")

        coroutineScope.launch {
            messageBus.publish(
                JNINativeAdsProtocol.getReportAdMessageName().prefixMessageName(),
                data
            )
        }
    }

    override fun onCtaClicked(gmaAdType: String?, isEndCardVisible: Boolean) {
        Logger.debug(TAG, "cta clicked")

        // A click with no ad type is only warned about and is never published.
        if (gmaAdType == null) {
            Logger.warn(TAG, "Invalid ad type, cannot log click")
            return
        }

        val data = JSONObject().apply {
            // Only the exact string AppPromo passes through; any other type, such as Video, is
            // sent as ClickOut.
            JsonHelper.putString(
                this, "gmaAdType", when (gmaAdType) {
                    "AppPromo" -> "AppPromo"
                    else -> "ClickOut" // Default to ClickOut
                }
            )
            JsonHelper.putBoolean(this, "isEndCardVisible", isEndCardVisible)
        }

        coroutineScope.launch {
            messageBus.publish(
                JNINativeAdsProtocol.getClickCTAMessageName().prefixMessageName(),
                data
            )
        }
    }

    override fun onPlayBackEnded(status: PlayBackStatus, watchDuration: Float) {
        // With the default start mode, a coroutine launched in a scope that is already cancelled
        // never runs, so the callback is then skipped.
        coroutineScope.launch {
            onPlayBackEndedCallback(status, watchDuration)
        }
    }

    private companion object {
        const val TAG = "ShowAdEventHandler"
    }
}
