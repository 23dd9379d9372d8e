/*
 * Stands in when no camera is used: every call does nothing or reports no camera, with bind
 * succeeding as false and capture or stop failing with CameraUnavailableException.
 */
package com.jalrador.sdk2.camera

import android.view.View
import cameracontroller.CameraUnavailableException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.io.File

internal class NoOpCameraController(override val previewView: View) : CameraController {
    override val cameraProperties: CameraProperties
        get() = CameraProperties()
    override val state: StateFlow<CameraState>
        get() = MutableStateFlow<CameraState>(CameraState.Idle)

    override fun destroy() {}

    override fun attachPreview() {}

    override suspend fun bindCamera(): Result<Boolean> { return Result.success(false) }

    override suspend fun takePicture(): Result<File> { return Result.failure(CameraUnavailableException()) }

    override suspend fun stopVideo(): Result<File> { return Result.failure(CameraUnavailableException()) }

    override fun setTorchEnabled(enable: Boolean) {}

    override fun start() {}

    override fun setAnalyzerEnabled(enableAnalyzer: Boolean) {}

    override fun isCameraBound(): Boolean {
        return false
    }
}
