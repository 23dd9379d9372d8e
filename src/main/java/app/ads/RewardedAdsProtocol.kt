/*
 * Bridges ads protocol messages from the message bus to an AdsController and sends results back as
 * protocol responses. Construction subscribes to install and close-ad messages and registers four
 * request handlers. Every handler and every controller callback goes through enqueue, so all work
 * runs one task at a time on the scope's single-threaded dispatcher. The controller starts as a
 * no-op and can be swapped once for a real one. Cleanup disconnects the subscriptions, destroys
 * the controller and cancels the scope, after which new tasks are dropped.
 */
package app.ads

import com.roblox.protocols.telemetrybindingsplatforminterface.generated.TelemetryBackend
import com.roblox.protocols.telemetrybindingsplatforminterface.generated.TelemetryConfig
import com.roblox.protocols.telemetrybindingsplatforminterface.generated.TelemetryStandardizedField
import com.roblox.universalapp.ads.JNINativeAdsProtocol
import com.roblox.universalapp.ads.NoopGmaSdkController
import com.roblox.universalapp.messagebus.Connection
import com.roblox.universalapp.messagebus.MessageBus

import flags.AppFlags

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import messaging.ProtocolMessage

import org.json.JSONObject

import playback.PlayBackStatus
import telemetry.Telemetry
import util.JsonHelper
import util.Logger

/**
 * Handles the native ads protocol messages from the message bus and forwards them
 * to the current [AdsController]. All work runs on a single-threaded task scope.
 */
class RewardedAdsProtocol(
    private val gmaSdkInstaller: GmaSdkInstaller,
    initialController: AdsController = NoopGmaSdkController(),
    private val scope: CoroutineScope = CoroutineScope(
        SupervisorJob() + Dispatchers.Default.limitedParallelism(1) +
            CoroutineExceptionHandler { _, exception ->
                Logger.error(PROTOCOL_TAG, "Uncaught exception in ads task", exception)
            },
    ),
    private val messageBus: MessageBus = MessageBus.getInstance(),
    private val showAdEventHandlerFactory: (ResponseCallback) -> ShowAdEventHandler = { responseCallback ->
        ShowAdEventHandler(scope, messageBus) { status, durationWatchedMs ->
            responseCallback.onResponse(
                ProtocolResponse().apply {
                    // Default show-listener response: the playback status value and the
                    // milliseconds watched, sent whenever ShowAdEventHandler invokes this lambda.
                    payload = JSONObject().apply {
                        JsonHelper.putString(this, "playBackStatus", status.value)
                        JsonHelper.putFloat(this, "durationWatchedMs", durationWatchedMs)
                    }
                },
            )
        }
    },
) {
    companion object {
        private const val PROTOCOL_TAG = "RewardedAdsProtocol"
    }

    // Read by cleanup, which is not enqueued, while replaceController writes it inside a task;
    // volatile makes that write visible across threads.
    @Volatile
    private var controller: AdsController = initialController

    // Must stay above the two subscriptions, because property initializers run in declaration
    // order and prefixMessageName reads this value while they are created.
    private val protocolName: String = JNINativeAdsProtocol.getProtocolName()

    // Subscriptions need the fully prefixed message name, while the registrations in init pass
    // protocol and message name separately.
    private val installSubscription: Connection =
        messageBus.subscribe(prefixMessageName(JNINativeAdsProtocol.getInstallMessageName())) { message ->
            enqueue { handleInstallParams(message) }
        }
    private val closeAdSubscription: Connection =
        messageBus.subscribe(prefixMessageName(JNINativeAdsProtocol.getCloseAdMessageName())) {
            // Only release is called and the scope stays active, so later messages are still
            // handled, unlike after cleanup.
            enqueue { controller.release() }
        }

    // Guards cleanup so its teardown runs at most once, even with concurrent callers.
    private val cleanedUp = AtomicBoolean(false)

    // Built on the first reportPhase call, so the sampling-rate flag is read once at that point
    // and then kept.
    private val telemetryConfig: TelemetryConfig by lazy {
        Telemetry.ConfigBuilder(
            "RewardedVideoGetQueryInfoResult",
            setOf(TelemetryBackend.EVENT_INGEST),
        ).apply {
            samplingRate(AppFlags.getInstance().rewardedVideoTelemetrySamplingRate())
            expiresOn(2026, 8, 11)
            description("Outcome (success / bounded failure reason) of a rewarded-video getQueryInfo attempt")
        }.build()
    }

    /**
     * Disconnects the install and close-ad subscriptions, destroys the controller,
     * and cancels the task scope. Later calls only log a warning.
     */
    fun cleanup() {
        // compareAndSet lets exactly one caller through; every later caller sees true and returns.
        if (!cleanedUp.compareAndSet(false, true)) {
            Logger.warn(PROTOCOL_TAG, "cleanup() called more than once")
            return
        }
        Logger.info(PROTOCOL_TAG, "cleanup")
        // Disconnecting first stops these two message kinds from queueing new work against the
        // controller that is about to be destroyed.
        installSubscription.disconnect()
        closeAdSubscription.disconnect()
        controller.destroy()
        // After this, queued tasks that have not started are cancelled and enqueue drops new work,
        // including late controller callbacks.
        scope.cancel()
    }

    // Each registration hands the request to enqueue, so the reply is sent later from a task
    // rather than from the bus callback.
    init {
        messageBus.register(
            /* protocolName = */ protocolName,
            /* messageName = */ JNINativeAdsProtocol.getInitWithCallbackMessageName(),
            /* callback = */ { message, responseCallback -> enqueue { handleInit(message, responseCallback) } },
        )
        messageBus.register(
            /* protocolName = */ protocolName,
            /* messageName = */ JNINativeAdsProtocol.getGetQueryInfoMessageName(),
            /* callback = */ { message, responseCallback -> enqueue { handleGetQueryInfo(message, responseCallback) } },
        )
        messageBus.register(
            /* protocolName = */ protocolName,
            /* messageName = */ JNINativeAdsProtocol.getSetAdStringWithDetailedCallbackMessageName(),
            /* callback = */ { message, responseCallback -> enqueue { showAd(message, responseCallback) } },
        )
        // showAd is registered as a message in the ads protocol used to register a show ad listener
        messageBus.register(
            /* protocolName = */ protocolName,
            /* messageName = */ JNINativeAdsProtocol.getShowAdMessageName(),
            /* callback = */ { message, responseCallback -> enqueue { registerShowListener(message, responseCallback) } },
        )
    }

    // optString gives an empty string for a missing key, so both a missing and an empty id become
    // null, which callers treat as a request error.
    private fun readAdTracingId(params: JSONObject): String? {
        val adTracingId = params.optString(JNINativeAdsProtocol.getAdTracingIdFieldName())
        if (adTracingId.isNotEmpty()) {
            return adTracingId
        }
        return null
    }

    // Once cleanup has cancelled the scope, the block is dropped with a warning and any response
    // it would have sent never goes out. SupervisorJob keeps one failing task from cancelling the
    // others, and the exception handler logs the failure.
    private fun enqueue(block: () -> Unit) {
        if (!scope.isActive) {
            Logger.warn(PROTOCOL_TAG, "Failed to enqueue ads task")
            return
        }

        scope.launch { block() }
    }

    // A missing experiment variant is passed as an empty string. No reply is sent until the
    // controller calls back; that callback is re-enqueued so the success and errorMessage reply
    // goes out on the task thread.
    private fun handleInit(message: JSONObject, callback: ResponseCallback) {
        Logger.info(PROTOCOL_TAG, "init")
        val experimentVariant = message.optString(JNINativeAdsProtocol.getExperimentVariantFieldName())
        controller.initWithCallback(experimentVariant) { success, errorMessage ->
            enqueue {
                val response = ProtocolResponse().apply {
                    payload = JSONObject().apply {
                        JsonHelper.putBoolean(this, "success", success)
                        JsonHelper.putValue(this, "errorMessage", errorMessage)
                    }
                }
                callback.onResponse(response)
            }
        }
    }

    private fun handleInstallParams(message: JSONObject) {
        Logger.info(PROTOCOL_TAG, "install")
        // A missing instant-install flag counts as false.
        val growthInstant = message.optBoolean(JNINativeAdsProtocol.getInstantInstallFieldName(), false)
        gmaSdkInstaller.install(growthInstant)
    }

    // For the two tracked variants, telemetry logs an attempt and then a terminal phase for the
    // outcome that occurs: MISSING_AD_TRACING_ID, success, or the error message. Every failure
    // path still answers the caller, with an empty query info string.
    private fun handleGetQueryInfo(message: JSONObject, callback: ResponseCallback) {
        val experimentVariant = message.optString(JNINativeAdsProtocol.getExperimentVariantFieldName())
        val telemetryTracked = experimentVariant == "IsolatedRewarded" || experimentVariant == "NonIsolatedRewarded"
        if (telemetryTracked) {
            reportPhase("attempt")
        }
        val adTracingId = readAdTracingId(message)
        if (adTracingId == null) {
            if (telemetryTracked) {
                reportPhase("terminal", "MISSING_AD_TRACING_ID")
            }
            callback.onResponse(buildQueryInfoResponse(null))
            return
        }
        controller.getQueryInfo(
            adTracingId = adTracingId,
            adUnitId = message.optString(JNINativeAdsProtocol.getAdUnitIdFieldName()),
            experimentVariant = message.optString(JNINativeAdsProtocol.getExperimentVariantFieldName()),
            listener = object : AdQueryCallback {
                override fun onSuccess(queryInfo: String?) {
                    enqueue {
                        if (telemetryTracked) reportPhase("terminal", "success")
                        callback.onResponse(buildQueryInfoResponse(queryInfo))
                    }
                }

                override fun onError(error: AdsProtocolException) {
                    enqueue {
                        Logger.error(PROTOCOL_TAG, "Error getting query info", error)
                        // The message comes from the exception's cause, or is the ErrorReason name
                        // when the cause is absent or has no message.
                        if (telemetryTracked) reportPhase("terminal", error.message ?: "UNKNOWN")
                        callback.onResponse(buildQueryInfoResponse(null))
                    }
                }
            },
        )
    }

    // A null query info is written as an empty string under the key named after the getQueryInfo
    // message, so success and failure share one payload shape.
    private fun buildQueryInfoResponse(queryInfo: String?): ProtocolResponse {
        return ProtocolResponse().apply {
            payload = JSONObject().apply {
                JsonHelper.putString(
                    this,
                    JNINativeAdsProtocol.getGetQueryInfoMessageName(),
                    queryInfo.orEmpty(),
                )
            }
        }
    }

    // Accepts only a swap from the no-op controller to a real one; any other pair is logged and
    // ignored. The check reads the current value, but the assignment is enqueued, so tasks queued
    // earlier still use the old controller.
    fun replaceController(controller: AdsController) {
        val oldController = this.controller
        if (oldController !is NoopGmaSdkController || controller is NoopGmaSdkController) {
            Logger.warn(
                PROTOCOL_TAG,
                "replaceNoopGmaSdkController must swap a no-op for a real controller but was " +
                    "${oldController::class.java.simpleName} -> ${controller::class.java.simpleName}",
            )
            return
        }
        enqueue {
            this.controller = controller
        }
    }

    // Serves the set-ad-string message, not the show-ad message. A missing tracing id is answered
    // at once with false. Otherwise the controller's outcome is answered with true and an empty
    // message, or with false and its error message.
    private fun showAd(message: JSONObject, callback: ResponseCallback) {
        val adTracingId = readAdTracingId(message)
        if (adTracingId == null) {
            callback.onResponse(buildSetAdStringResponse(false, "Missing 'adTracingId'"))
            return
        }
        controller.showAd(
            adTracingId = adTracingId,
            params = message,
            listener = object : AdCallback {
                override fun onSuccess() {
                    enqueue {
                        callback.onResponse(buildSetAdStringResponse(true, ""))
                    }
                }

                override fun onFailure(errorMessage: String) {
                    enqueue {
                        callback.onResponse(buildSetAdStringResponse(false, errorMessage))
                    }
                }
            },
        )
    }

    // Serves the show-ad message by attaching a fresh event handler for the ad, so playback
    // results reach this caller through the factory-built handler. Without a tracing id, the
    // handler is told playback ended with INTERNAL_ERROR after 0 ms, and that failure takes the
    // same path as a normal playback end.
    private fun registerShowListener(message: JSONObject, callback: ResponseCallback) {
        val eventHandler = showAdEventHandlerFactory(callback)
        val adTracingId = readAdTracingId(message)
        if (adTracingId == null) {
            eventHandler.onPlayBackEnded(PlayBackStatus.INTERNAL_ERROR, 0f)
            return
        }
        controller.setAdListener(adTracingId, eventHandler)
    }

    private fun buildSetAdStringResponse(isAdLoaded: Boolean, errorMessage: String): ProtocolResponse {
        return ProtocolResponse().apply {
            payload = JSONObject().apply {
                JsonHelper.putBoolean(
                    this,
                    JNINativeAdsProtocol.getSetAdStringWithDetailedCallbackMessageName(),
                    isAdLoaded,
                )
                JsonHelper.putString(this, "errorMessage", errorMessage)
            }
        }
    }

    // Joins protocol and message name into the full name that subscribe expects.
    private fun prefixMessageName(messageName: String): String {
        return ProtocolMessage.fullName(protocolName, messageName)
    }

    // Adds OS, universe, play session and place fields plus the phase. A result is added only when
    // given, so attempt events carry none.
    private fun reportPhase(phase: String, result: String? = null) {
        Telemetry.log(
            telemetryConfig,
            Telemetry.FieldsBuilder().apply {
                addStandardizedFields(
                    listOf(
                        TelemetryStandardizedField.ADD_OS_INFO,
                        TelemetryStandardizedField.ADD_UNIVERSE_ID,
                        TelemetryStandardizedField.ADD_PLAY_SESSION_ID,
                        TelemetryStandardizedField.ADD_PLACE_ID,
                    ),
                )
                addField("phase", phase)
                if (result != null) addField("result", result)
            }.build(),
        )
    }
}
