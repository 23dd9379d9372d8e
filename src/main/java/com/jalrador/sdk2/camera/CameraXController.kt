/*
 * Runs a CameraX preview by passing bind, capture, torch and recording calls to the wrapped
 * CameraPreview and reporting progress through a state flow. start() moves the state from Idle to
 * Initializing, binds through the binder and waits for the stream to emit Streaming once. The
 * cameraBound flag links bindCamera and stopVideo. destroy() removes the listeners that start()
 * registered.
 */
package com.jalrador.sdk2.camera

import android.content.Context
import android.view.View
import androidx.camera.view.PreviewView
import androidx.lifecycle.Observer
import cameracontroller.CameraBindException
import cameracontroller.CameraXBinder
import cameracontroller.NotRecordingException
import camerastats.CameraStatsManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import sdkfiles.SdkFilesManager
import java.io.File

internal class CameraXController(
    private val context: Context,
    private val cameraStatsManager: CameraStatsManager,
    private val sdkFilesManager: SdkFilesManager,
    private val cameraPreview: CameraPreview,
    override val previewView: PreviewView,
    private val cameraXBinder: CameraXBinder,
    private val isAudioRequired: Boolean,
) : CameraController {

    private var started: Boolean = false

    /**
     * Set only by a successful bind and cleared only by stopVideo, so it also marks whether a
     * recording can be stopped.
     */
    @Volatile
    private var cameraBound: Boolean = false

    private val stateFlow = MutableStateFlow<CameraState>(CameraState.Idle)

    override val cameraProperties: CameraProperties get() = cameraPreview.cameraProperties

    override val state: StateFlow<CameraState> get() = stateFlow

    private var streamObserver: Observer<PreviewView.StreamState>? = null
    private var attachListener: View.OnAttachStateChangeListener? = null

    override fun destroy() {
        streamObserver?.let { previewView.previewStreamState.removeObserver(it) }
        attachListener?.let { previewView.removeOnAttachStateChangeListener(it) }
    }

    override fun attachPreview() {
        cameraPreview.attachPreview(previewView)
    }

    override suspend fun bindCamera(): Result<Boolean> {
        // A repeat bind returns success(false) without calling the preview, the same result as a
        // bind that did not happen.
        if (cameraBound) return Result.success(false)
        val bound = try {
            cameraPreview.bindCamera(context, isAudioRequired)
        } catch (e: CameraBindException) {
            return Result.failure(e)
        }
        // If the preview reports false the flag stays clear, so a later call tries binding again.
        if (bound) cameraBound = true
        return Result.success(bound)
    }

    override suspend fun takePicture(): Result<File> = cameraPreview.takePicture(sdkFilesManager)

    override suspend fun stopVideo(): Result<File> {
        if (!cameraBound) return Result.failure(NotRecordingException())
        // Cleared before stopping, so a second call fails with NotRecordingException even if this
        // stop returns a failure.
        cameraBound = false
        return cameraPreview.stopRecording()
    }

    override fun setTorchEnabled(enable: Boolean) {
        cameraPreview.setTorchEnabled(enable)
    }

    override fun setAnalyzerEnabled(enableAnalyzer: Boolean) {
        // no-op
    }

    override fun isCameraBound(): Boolean = cameraBound

    override fun start() {
        // Repeat calls do nothing; started is never reset, so even after destroy() this runs once
        // per instance.
        if (started) return
        stateFlow.value = CameraState.Initializing

        started = true

        cameraXBinder.bind()
        previewView.previewStreamState.observeForever(object : Observer<PreviewView.StreamState> {
            override fun onChanged(value: PreviewView.StreamState) {
                if (value == PreviewView.StreamState.STREAMING) {
                    stateFlow.value = CameraState.Streaming(true)
                    // The observer removes itself on the first STREAMING value, so Streaming is
                    // emitted once and later stream changes are ignored.
                    previewView.previewStreamState.removeObserver(this)
                }
            }
        }.also { streamObserver = it })
        // A view already attached gets no attach callback for that, so the stats manager is told
        // here.
        if (previewView.isAttachedToWindow) cameraStatsManager.onPreviewAttached()
        previewView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                cameraStatsManager.onPreviewAttached()
            }

            override fun onViewDetachedFromWindow(v: View) {
                cameraStatsManager.onPreviewDetached()
            }
        }.also { attachListener = it })
    }

    interface CameraXControllerFactory {
        fun create(
            cameraPreview: CameraPreview,
            previewView: PreviewView,
            cameraXBinder: CameraXBinder,
            isAudioRequired: Boolean,
        ): CameraXController
    }
}
