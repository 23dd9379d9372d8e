package com.jalrador.sdk2.camera

import android.view.View
import kotlinx.coroutines.flow.StateFlow
import java.io.File

interface CameraController {
    val previewView: View
    val cameraProperties: CameraProperties
    val state: StateFlow<CameraState>

    fun destroy()
    fun attachPreview()
    suspend fun bindCamera(): Result<Boolean>
    suspend fun takePicture(): Result<File>
    suspend fun stopVideo(): Result<File>
    fun setTorchEnabled(enable: Boolean)
    fun setAnalyzerEnabled(enableAnalyzer: Boolean)
    fun isCameraBound(): Boolean
    fun start()
}

sealed class CameraState {
    data object Idle : CameraState()
    data object Initializing : CameraState()
    data class Streaming(val isStreaming: Boolean) : CameraState()
    data class Error(val isRecoverable: Boolean) : CameraState()
}
