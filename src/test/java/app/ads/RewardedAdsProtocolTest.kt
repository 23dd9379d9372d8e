/*
 * Checks the rewarded ads protocol end to end through a private message bus. Each test starts with
 * the protocol on its first controller, which answers as not installed. install() publishes the
 * install notice and waits until the installer has swapped in the SDK controller. Requests go out
 * through ask and come back through a reply queue. Published events are caught by queues
 * subscribed before the action that causes them.
 */
package app.ads

import com.roblox.protocols.nativeadsplatforminterface.generated.LoadAdFailureReason
import com.roblox.universalapp.ads.JNINativeAdsProtocol as Names
import com.roblox.universalapp.ads.NoopGmaSdkController
import com.roblox.universalapp.messagebus.MessageBus
import gma.GmaSdkController
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.runBlocking
import messaging.ProtocolMessage
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class RewardedAdsProtocolTest {
    /**
     * JUnit makes one instance per test, so each test gets its own bus and no subscription carries
     * over.
     */
    private val bus = MessageBus()
    private val sdk = GmaSdkController()
    private val installed = LinkedBlockingQueue<Boolean>()
    /**
     * Set by the installer to the growthInstant flag it was called with.
     */
    private var instant = false
    private lateinit var protocol: RewardedAdsProtocol

    @Before
    fun setUp() {
        // Records the flag, then swaps the controller and reports the flag, so install() proves
        // the instant flag reached installSdk.
        val installer = GmaSdkInstaller({ growthInstant -> instant = growthInstant; sdk }) {
            protocol.replaceController(it)
            installed.add(instant)
        }
        protocol = RewardedAdsProtocol(installer, messageBus = bus)
    }

    @After
    fun tearDown() = protocol.cleanup()

    /**
     * Returns null when no reply comes within waitMs; callers that expect a reply use !!, so a
     * missing one fails the test.
     */
    private fun ask(message: String, params: JSONObject = JSONObject(), waitMs: Long = 5000): JSONObject? {
        val reply = LinkedBlockingQueue<JSONObject>()
        bus.send(Names.getProtocolName(), message, params) { reply.add(it.payload) }
        return reply.poll(waitMs, MILLISECONDS)
    }

    private fun published(message: String) = LinkedBlockingQueue<JSONObject>().also { queue ->
        bus.subscribe(ProtocolMessage.fullName(Names.getProtocolName(), message)) { queue.add(it) }
    }

    private fun install() {
        bus.publish(ProtocolMessage.fullName(Names.getProtocolName(), Names.getInstallMessageName()), JSONObject().put(Names.getInstantInstallFieldName(), true))
        assertEquals(true, installed.poll(5, SECONDS))
    }

    /**
     * A new object per call, so extra puts by a caller never leak into later requests.
     */
    private fun ids(id: String = "trace-1") = JSONObject().put(Names.getAdTracingIdFieldName(), id)

    private fun loadAd(id: String = "trace-1") = ask(Names.getSetAdStringWithDetailedCallbackMessageName(), ids(id).put("adString", "ad"))!!

    @Test
    fun initIsAnsweredByTheCurrentController() {
        val reply = ask(Names.getInitWithCallbackMessageName())!!
        assertEquals(false, reply.getBoolean("success"))
        assertEquals("Ad SDK is not installed", reply.getString("errorMessage"))
    }

    @Test
    fun installSwapsInTheAdSdkController() {
        install()
        assertEquals(true, ask(Names.getInitWithCallbackMessageName())!!.getBoolean("success"))
    }

    @Test
    fun getQueryInfoAnswersUnderItsNameAndEmptyOnMissingIdOrError() {
        // Cleared so that only the four requests below leave Telemetry lines.
        ShadowLog.clear()
        val name = Names.getGetQueryInfoMessageName()
        val tracked = ids().put(Names.getExperimentVariantFieldName(), "IsolatedRewarded")
        // With no ad unit id the answer is empty, both before and after install.
        assertEquals("", ask(name, tracked)!!.getString(name))
        install()
        assertEquals("", ask(name, tracked)!!.getString(name))
        assertTrue(ask(name, ids().put(Names.getAdUnitIdFieldName(), "unit-1"))!!.getString(name).isNotEmpty())
        assertEquals("", ask(name, JSONObject().put(Names.getAdUnitIdFieldName(), "unit-1"))!!.getString(name))
        // The telemetry config expired on 2026-08-11: its events are dropped.
        val telemetry = ShadowLog.getLogsForTag("Telemetry")
        // One line per request, all from the expiry branch of Telemetry.log, because its sampling
        // branch drops without logging.
        assertEquals(4, telemetry.size)
        assertTrue(telemetry.all { it.msg.endsWith("dropped") })
    }

    @Test
    fun setAdStringAnswersTheLoadedFlag() {
        val name = Names.getSetAdStringWithDetailedCallbackMessageName()
        install()
        assertEquals(true, loadAd().getBoolean(name))
        val missingId = ask(name, JSONObject().put("adString", "ad"))!!
        assertEquals(false, missingId.getBoolean(name))
        assertEquals("Missing 'adTracingId'", missingId.getString("errorMessage"))
        // Without adString the load fails with NO_FILL, the message AdsProtocolException gives for
        // that reason.
        assertEquals("NO_FILL", ask(name, ids())!!.getString("errorMessage"))
    }

    @Test
    fun showAdPublishesAdEventsAndRepliesWhenPlaybackEnds() {
        val progress = published(Names.getAdProgressMessageName())
        val clicks = published(Names.getClickCTAMessageName())
        val reports = published(Names.getReportAdMessageName())
        install()
        loadAd()
        // The reply waits for the end of playback: Completed with 30000 ms watched, after progress
        // events at 15000 and 30000.
        val ended = ask(Names.getShowAdMessageName(), ids())!!
        assertEquals("Completed", ended.getString("playBackStatus"))
        assertEquals(30000.0, ended.getDouble("durationWatchedMs"), 0.0)
        assertEquals(listOf(15000.0, 30000.0), List(2) { progress.poll(5, SECONDS)!!.getDouble("watchedMs") })
        // A click with no ad type is expected to publish nothing, so the first queued click is the
        // Video one, published as ClickOut.
        sdk.clickCta("trace-1", null, false)
        sdk.clickCta("trace-1", "Video", true)
        val click = clicks.poll(5, SECONDS)!!
        assertEquals("ClickOut", click.getString("gmaAdType"))
        assertTrue(click.getBoolean("isEndCardVisible"))
        sdk.reportAd("trace-1", "offensive", "rude words")
        assertEquals("rude words", reports.poll(5, SECONDS)!!.getString("comment"))

        // Without a tracing id, show fails at once with InternalError and nothing watched.
        val missingId = ask(Names.getShowAdMessageName())!!
        assertEquals("InternalError", missingId.getString("playBackStatus"))
        assertEquals(0.0, missingId.getDouble("durationWatchedMs"), 0.0)
    }

    @Test
    fun closeAdReleasesTheController() {
        install()
        loadAd()
        bus.publish(ProtocolMessage.fullName(Names.getProtocolName(), Names.getCloseAdMessageName()), JSONObject())
        // Close is a publish with no reply; its effect shows when the next show fails.
        assertEquals("InternalError", ask(Names.getShowAdMessageName(), ids())!!.getString("playBackStatus"))
    }

    @Test
    fun replaceControllerSwapsOnlyTheNoopForARealController() {
        val init = Names.getInitWithCallbackMessageName()
        // Replacing the first controller with another noop keeps init failing.
        protocol.replaceController(NoopGmaSdkController())
        assertEquals(false, ask(init)!!.getBoolean("success"))
        protocol.replaceController(sdk)
        assertEquals(true, ask(init)!!.getBoolean("success"))
        // Once the SDK controller is in place, a later replacement is ignored and init still
        // succeeds.
        protocol.replaceController(object : AdsController by NoopGmaSdkController() {})
        assertEquals(true, ask(init)!!.getBoolean("success"))
    }

    @Test
    fun cleanupDisconnectsDestroysAndDropsLaterWork() {
        val destroyed = AtomicBoolean()
        val controller = object : AdsController by NoopGmaSdkController() {
            override fun destroy() = destroyed.set(true)
        }
        // The setUp protocol is cleaned up first, so it no longer answers on the shared bus.
        protocol.cleanup()
        protocol = RewardedAdsProtocol(GmaSdkInstaller({ sdk }) { installed.add(true) }, controller, messageBus = bus)
        protocol.cleanup()
        assertTrue(destroyed.get())
        // This installer adds to installed directly, so an install after cleanup would show up.
        bus.publish(ProtocolMessage.fullName(Names.getProtocolName(), Names.getInstallMessageName()), JSONObject())
        assertNull(installed.poll(200, MILLISECONDS))
        // Cleanup also stops replies, so the short wait ends with null.
        assertNull(ask(Names.getInitWithCallbackMessageName(), waitMs = 200))
    }

    @Test
    fun suspendDefaultsFailAsUnsupported() = runBlocking {
        val controller = NoopGmaSdkController()
        // AdsController's default suspend calls fail with UnsupportedOperationException, and
        // destroyAd's default returns without throwing.
        assertTrue(controller.initializeSdk("unit").exceptionOrNull() is UnsupportedOperationException)
        assertTrue(controller.loadAd(AdFormat.REWARDED, "trace", "unit") { Result.success(it) }.exceptionOrNull() is UnsupportedOperationException)
        controller.destroyAd(AdFormat.REWARDED, "trace")
    }

    @Test
    fun errorReasonsMapAndNameTheFailure() {
        assertEquals(LoadAdFailureReason.UNDEFINED, null.toLoadAdFailureReason())
        // Each reason maps by name with underscores removed, e.g. NO_FILL to NOFILL.
        ErrorReason.values().forEach { assertEquals(it.name.replace("_", ""), it.toLoadAdFailureReason().name) }
        assertEquals("NO_FILL", AdsProtocolException(ErrorReason.NO_FILL).message)
        // With a cause, the message is the cause's message; without one, it is the reason's name.
        assertEquals("timeout", AdsProtocolException(ErrorReason.TIMED_OUT, Exception("timeout")).message)
    }
}
