/*
 * Exercises the camera controller built by its default factory on a Robolectric activity whose
 * window already holds the preview. Each test drives the controller through its public calls and
 * checks state, the stats manager, the returned files or the camera preview it was given.
 * Permissions start ungranted. bound() grants both, attaches the preview and binds, which also
 * starts a recording for stopVideo.
 */
package com.jalrador.sdk2.camera

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.os.Looper
import android.util.Size
import android.view.ViewGroup
import androidx.camera.core.ImageCaptureException
import androidx.camera.view.PreviewView
import cameracontroller.CameraBindException
import cameracontroller.CameraUnavailableException
import cameracontroller.CameraXBinder
import cameracontroller.NotRecordingException
import camerastats.CameraStatsManager
import com.jalrador.sdk2.camera.CameraProperties.LensFacing
import com.jalrador.sdk2.inquiry.tracking.model.CameraInfoEventData
import com.jalrador.sdk2.inquiry.tracking.model.CameraSize
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CameraXControllerTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val previewView = PreviewView(activity).also { activity.setContentView(it) }
    private val stats = CameraStatsManager()
    private val cameraPreview = CameraPreview(CameraProperties("1", LensFacing.User, Size(640, 480), 60f, 45f))
    /**
     * Audio is required, so binding needs RECORD_AUDIO as well as CAMERA.
     */
    private val controller = DefaultCameraXControllerFactory(activity, stats, sdkfiles.SdkFilesManager(activity))
        .create(cameraPreview, previewView, CameraXBinder(previewView), isAudioRequired = true)

    /**
     * Runs tasks posted to the main looper, so work queued by view changes has run before the next
     * assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun bound(): Result<Boolean> {
        shadowOf(activity.application).grantPermissions(CAMERA, RECORD_AUDIO)
        controller.attachPreview()
        return runBlocking { controller.bindCamera() }
    }

    @Test
    fun startStreamsOnceThePreviewIsAttachedAndCountsAttachments() {
        idle()
        assertEquals(CameraState.Idle, controller.state.value)
        controller.start()
        assertEquals(CameraState.Initializing, controller.state.value)
        // The preview is already in the window, and start is expected to count that as one
        // attachment.
        assertEquals(1, stats.previewAttachCount)
        controller.attachPreview()
        assertEquals(CameraState.Streaming(true), controller.state.value)
        (previewView.parent as ViewGroup).removeView(previewView)
        idle()
        assertFalse(stats.isPreviewAttached)
    }

    @Test
    fun bindCameraBindsOnceWhenAttachedAndPermitted() = runBlocking {
        // With no preview attached yet, the result is success with false rather than an error.
        assertEquals(false, controller.bindCamera().getOrThrow())
        shadowOf(activity.application).grantPermissions(CAMERA)
        controller.attachPreview()
        // Only CAMERA is granted while audio is required, so binding fails with
        // CameraBindException.
        assertTrue(controller.bindCamera().exceptionOrNull() is CameraBindException)
        assertEquals(true, bound().getOrThrow())
        assertTrue(controller.isCameraBound())
        // A second bind on a bound camera is expected to return false.
        assertEquals(false, controller.bindCamera().getOrThrow())
    }

    @Test
    fun takePictureSavesAFileOrFails() = runBlocking {
        assertTrue(controller.takePicture().getOrThrow().length() > 0)
        File(activity.filesDir, "sdk").deleteRecursively()
        // A plain file where the sdk folder should be makes mkdirs fail, so the picture cannot be
        // saved.
        File(activity.filesDir, "sdk").writeText("not a folder")
        assertTrue(controller.takePicture().exceptionOrNull() is ImageCaptureException)
    }

    @Test
    fun stopVideoGivesTheRecordingOnce() = runBlocking {
        // No recording has started, so stopping fails.
        assertTrue(controller.stopVideo().exceptionOrNull() is NotRecordingException)
        bound()
        assertTrue(controller.stopVideo().getOrThrow().readText().startsWith("placeholder video"))
        // The previous stop cleared the recording, so a second stop fails again.
        assertTrue(controller.stopVideo().exceptionOrNull() is NotRecordingException)
    }

    @Test
    fun torchReachesThePreview() {
        controller.setTorchEnabled(true)
        assertTrue(cameraPreview.isTorchEnabled)
    }

    @Test
    fun stateFlowEndsRightAfterAnUnrecoverableError() = runBlocking {
        val states = MutableStateFlow<CameraState>(CameraState.Idle)
        val seen = mutableListOf<CameraState>()
        // Unconfined lets the collector take each value as soon as it is set; a StateFlow keeps
        // only its latest value, so a collector running later could miss the states in between.
        val collecting = launch(Dispatchers.Unconfined) { states.completeWhenClosed().toList(seen) }
        states.value = CameraState.Error(isRecoverable = true)
        states.value = CameraState.Streaming(true)
        states.value = CameraState.Error(isRecoverable = false)
        // The flow must complete after Error(false) for join to return; the timeout ends a hung
        // run after five seconds.
        withTimeout(5000) { collecting.join() }
        assertEquals(listOf(CameraState.Idle, CameraState.Error(true), CameraState.Streaming(true), CameraState.Error(false)), seen)
    }

    @Test
    fun cameraInfoEventDataDescribesTheCameraInUse() {
        assertEquals(CameraInfoEventData("1", "Front", CameraSize(640, 480), 60f, 45f), controller.cameraProperties.toCameraInfoEventData())
        // The Unknown lens maps to Unspecified and Environment to Back, besides User to Front
        // above.
        assertEquals(listOf("Unspecified", "Back"), listOf(LensFacing.Unknown, LensFacing.Environment).map {
            CameraProperties(lensFacing = it).toCameraInfoEventData().lensFacing
        })
    }

    @Test
    fun noOpControllerCapturesNothing() = runBlocking {
        val noOp = NoOpCameraController(previewView)
        // The no-op controller never captures, and its bind succeeds with false.
        assertTrue(noOp.takePicture().exceptionOrNull() is CameraUnavailableException)
        assertTrue(noOp.stopVideo().exceptionOrNull() is CameraUnavailableException)
        assertEquals(false, noOp.bindCamera().getOrThrow())
    }
}
