/*
 * Holds the capture and recording work behind a camera controller. attachPreview must come first,
 * because bindCamera returns false until it has run. bindCamera then opens a new video file and
 * starts the recording helper. stopRecording stops the helper and returns that same file once the
 * helper reports it finalized. takePicture works independently and writes a new file taken from
 * the given files manager.
 */
package com.jalrador.sdk2.camera

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED
import androidx.camera.core.ImageCapture
import androidx.camera.view.PreviewView
import cameracontroller.CameraBindException
import cameracontroller.NotRecordingException
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.takeWhile
import sdkfiles.SdkFilesManager
import java.io.File
import kotlin.coroutines.suspendCoroutine

/** The camera's preview, pictures through [ImageCapture] and video through [RecordingHelper]. */
class CameraPreview(
    val cameraProperties: CameraProperties,
    private val imageCapture: ImageCapture = ImageCapture(),
    private val recordingHelper: RecordingHelper = RecordingHelper(),
) {
    private var previewView: PreviewView? = null
    /**
     * The running recording's file; it is non-null only between bindCamera and stopRecording, and
     * it alone marks a recording as running.
     */
    private var videoFile: File? = null
    var isTorchEnabled = false
        private set

    fun attachPreview(previewView: PreviewView) {
        this.previewView = previewView
        previewView.attachSurface()
    }

    /**
     * Binds the camera for recording and starts recording into a new video file. False while no
     * preview is attached; CameraBindException when a permission that it needs is not granted.
     */
    fun bindCamera(context: Context, isAudioRequired: Boolean): Boolean {
        if (previewView == null) return false
        val permissions = if (isAudioRequired) listOf(CAMERA, RECORD_AUDIO) else listOf(CAMERA)
        // Only the first missing permission is named: with CAMERA granted and audio required, the
        // message names RECORD_AUDIO.
        permissions.firstOrNull { context.checkSelfPermission(it) != PERMISSION_GRANTED }?.let {
            throw CameraBindException("$it is not granted")
        }
        val file = SdkFilesManager(context).newVideoFile()
        recordingHelper.start(file, isAudioRequired)
        // Set only after start returns, so a start that throws leaves no recording marked as
        // running.
        videoFile = file
        return true
    }

    suspend fun takePicture(sdkFilesManager: SdkFilesManager): Result<File> {
        val file = sdkFilesManager.newPictureFile()
        // Suspends until ImageSavedCallback resumes the continuation it is given; Runnable::run as
        // the executor runs the callback on whatever thread delivers it.
        return suspendCoroutine { imageCapture.takePicture(file, Runnable::run, ImageSavedCallback(it, file)) }
    }

    suspend fun stopRecording(): Result<File> {
        val file = videoFile ?: return Result.failure(NotRecordingException())
        // Cleared before stopping, so a second call fails with NotRecordingException instead of
        // stopping again.
        videoFile = null
        recordingHelper.stop()
        // Suspends until the helper's state shows Finalized, so the file is returned only after
        // the recorder has finished with it.
        recordingHelper.state.takeWhile(recordingNotFinalized).collect()
        return Result.success(file)
    }

    fun setTorchEnabled(enable: Boolean) {
        isTorchEnabled = enable
    }
}
