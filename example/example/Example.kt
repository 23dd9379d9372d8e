/*
 * Runs each component as its host would and prints what comes back, with no assertions. The ads
 * part reaches the rewarded ads protocol only through the message bus. Requests go out with send
 * and wait for a reply, notices go out with publish, and SDK-side click and report calls return as
 * events that bus subscribers print. The camera part walks a controller through start, attach,
 * bind, capture and stop on a Robolectric activity. The uploader part asks one factory for two
 * uploaders.
 */
package example

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.util.Size
import androidx.camera.view.PreviewView
import androidx.lifecycle.l0_2
import app.ads.GmaSdkInstaller
import app.ads.RewardedAdsProtocol
import cameracontroller.CameraXBinder
import camerastats.CameraStatsManager
import com.jalrador.sdk2.camera.CameraPreview
import com.jalrador.sdk2.camera.CameraProperties
import com.jalrador.sdk2.camera.DefaultCameraXControllerFactory
import com.jalrador.sdk2.camera.NoOpCameraController
import com.jalrador.sdk2.camera.toCameraInfoEventData
import com.jalrador.sdk2.inquiry.network.upload.UploadService
import com.roblox.universalapp.ads.JNINativeAdsProtocol as Names
import com.roblox.universalapp.messagebus.MessageBus
import gma.GmaSdkController
import iu.p0_2
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import kotlinx.coroutines.runBlocking
import messaging.ProtocolMessage
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sdkfiles.SdkFilesManager
import uploader.DirectFileUploaderFactory

/** Does the host's part for each component and prints what comes back. Not a test: run it with -Dtest=Example. */
@RunWith(RobolectricTestRunner::class)
class Example {
    /**
     * Every send, publish and subscribe below goes through this one shared bus instance.
     */
    private val bus = MessageBus.getInstance()

    private fun send(message: String, params: JSONObject = JSONObject()) {
        // The reply callback may run on another thread; the queue hands its payload back and lets
        // the caller wait for it.
        val reply = LinkedBlockingQueue<JSONObject>()
        bus.send(Names.getProtocolName(), message, params) { reply.add(it.payload) }
        // poll returns null after two seconds without a reply, and that is printed as "no reply"
        // instead of failing.
        println("ads: $message $params -> ${reply.poll(2, SECONDS) ?: "no reply"}")
    }

    private fun publish(message: String, params: JSONObject = JSONObject()) {
        println("ads: publish $message $params")
        // Publishing expects no reply; the full name joins the protocol and message names with a
        // dot.
        bus.publish(ProtocolMessage.fullName(Names.getProtocolName(), message), params)
    }

    @Test
    fun run() {
        val sdk = GmaSdkController()
        val installed = LinkedBlockingQueue<Unit>()
        // lateinit because the installer's callback refers to protocol before the constructor call
        // returns; that callback only runs on install, after the assignment.
        lateinit var protocol: RewardedAdsProtocol
        // Adding a Unit to installed once the swap is done lets the run wait for the swap.
        protocol = RewardedAdsProtocol(GmaSdkInstaller({ sdk }) { protocol.replaceController(it); installed.add(Unit) })
        // Subscribing before any request means no progress, click or report event is missed.
        listOf(Names.getAdProgressMessageName(), Names.getClickCTAMessageName(), Names.getReportAdMessageName()).forEach { name ->
            bus.subscribe(ProtocolMessage.fullName(Names.getProtocolName(), name)) { println("ads: event $name $it") }
        }
        val trace = JSONObject().put(Names.getAdTracingIdFieldName(), "trace-1")
        // Before install the first controller answers, so this init is expected to fail as not
        // installed.
        send(Names.getInitWithCallbackMessageName())
        // The trace is copied because JSONObject.put changes the object it is called on and
        // returns it; without the copy, adUnitId would stay in trace for the show requests.
        send(Names.getGetQueryInfoMessageName(), JSONObject(trace.toString()).put(Names.getAdUnitIdFieldName(), "unit-1"))
        send(Names.getGetQueryInfoMessageName())
        publish(Names.getInstallMessageName(), JSONObject().put(Names.getInstantInstallFieldName(), true))
        // Waits up to two seconds for the swap; the result is ignored, so a slow install lets the
        // next init reach the old controller.
        installed.poll(2, SECONDS)
        send(Names.getInitWithCallbackMessageName())
        send(Names.getGetQueryInfoMessageName(), JSONObject(trace.toString()).put(Names.getAdUnitIdFieldName(), "unit-1"))
        send(Names.getSetAdStringWithDetailedCallbackMessageName(), JSONObject(trace.toString()).put("adString", "ad-1"))
        // The protocol test expects this reply only once playback ends, with a Completed status.
        send(Names.getShowAdMessageName(), trace)
        // These calls come from the SDK's side; their events reach the subscribers above.
        sdk.clickCta("trace-1", "AppPromo", true)
        sdk.reportAd("trace-1", "offensive", "rude words")
        // After close, the protocol test expects the next show to answer InternalError.
        publish(Names.getCloseAdMessageName())
        send(Names.getShowAdMessageName(), trace)
        protocol.cleanup()
        println("ads: cleanup")
        // After cleanup nothing answers, so this prints "no reply" after the full wait.
        send(Names.getInitWithCallbackMessageName())

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // With isAudioRequired set, binding checks both permissions and throws when either is
        // missing.
        shadowOf(activity.application).grantPermissions(CAMERA, RECORD_AUDIO)
        // setContentView puts the preview in the activity's window, where the stats manager can
        // see it attached.
        val previewView = PreviewView(activity).also { activity.setContentView(it) }
        val cameraPreview = CameraPreview(CameraProperties("1", CameraProperties.LensFacing.User, Size(1280, 720), 62f, 48f))
        val controller = DefaultCameraXControllerFactory(activity, CameraStatsManager(), SdkFilesManager(activity))
            .create(cameraPreview, previewView, CameraXBinder(previewView), isAudioRequired = true)
        // The controller test expects Idle here, then Initializing after start and Streaming(true)
        // after attachPreview.
        println("camera: state ${controller.state.value}")
        controller.start()
        println("camera: start() -> ${controller.state.value}")
        controller.attachPreview()
        println("camera: attachPreview() -> ${controller.state.value}")
        runBlocking {
            // With a preview attached and both permissions, binding returns true and starts the
            // recording that stopVideo ends.
            println("camera: bindCamera() -> ${controller.bindCamera()}")
            println("camera: takePicture() -> ${controller.takePicture().map { "${it.name}, ${it.length()} bytes" }}")
            println("camera: stopVideo() -> ${controller.stopVideo().map { "${it.name}, ${it.length()} bytes" }}")
            // The first stopVideo cleared the recording, so this one is a NotRecordingException
            // failure.
            println("camera: stopVideo() -> ${controller.stopVideo()}")
            controller.setTorchEnabled(true)
            println("camera: setTorchEnabled(true) -> torch on: ${cameraPreview.isTorchEnabled}")
            // For the user-facing lens the event data reports "Front".
            println("camera: ${controller.cameraProperties.toCameraInfoEventData()}")
            println("camera: NoOpCameraController.takePicture() -> ${NoOpCameraController(previewView).takePicture()}")
        }

        // By type, the lambdas supply a scope, an UploadService and a context, in the order of
        // DirectFileUploader's constructor.
        val factory = DirectFileUploaderFactory.create({ l0_2() }, { object : UploadService {} }, { p0_2() })
        // Two calls, so the printed fields of both uploaders can be compared.
        repeat(2) {
            val uploader = factory.get()
            println("uploader: get() -> ${uploader.javaClass.simpleName}(${uploader.scope}, ${uploader.service.javaClass.name}, ${uploader.context})")
        }
    }
}
