/*
 * Declares the camera controller contract and its state model. A caller starts the controller,
 * attaches the preview and binds the camera, then takes pictures or stops video. state reports
 * each step, and completeWhenClosed turns that state into a flow that ends on an unrecoverable
 * error.
 */
package com.jalrador.sdk2.camera

import android.view.View
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.transformWhile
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

/**
 * Streaming and Error carry a flag; only an Error with isRecoverable false ends
 * completeWhenClosed.
 */
sealed class CameraState {
    data object Idle : CameraState()
    data object Initializing : CameraState()
    data class Streaming(val isStreaming: Boolean) : CameraState()
    data class Error(val isRecoverable: Boolean) : CameraState()
}

// Emits every state and completes right after an error that cannot be recovered from.
internal fun StateFlow<CameraState>.completeWhenClosed(): Flow<CameraState> =
    transformWhile { value ->
        emit(value)
        // Returning false ends the flow, but only after the unrecoverable error itself has been
        // emitted.
        when (value) {
            is CameraState.Error -> value.isRecoverable
            else -> true
        }
    }
