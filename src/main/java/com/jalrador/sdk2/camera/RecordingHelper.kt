/*
 * Starts and stops one recording at a time and turns the recorder's events into a three-value
 * state flow that others can wait on.
 */
package com.jalrador.sdk2.camera

import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoRecordEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.io.File

/** Follows the current recording through the recorder's events. */
class RecordingHelper(private val recorder: Recorder = Recorder()) {
    enum class State { Idle, Recording, Finalized }

    private val stateFlow = MutableStateFlow(State.Idle)
    val state: StateFlow<State> get() = stateFlow
    private var recording: Recording? = null

    fun start(file: File, withAudio: Boolean) {
        // A Finalize event sets Finalized, and every other event sets Recording.
        recording = recorder.start(file, withAudio) { event ->
            stateFlow.value = if (event is VideoRecordEvent.Finalize) State.Finalized else State.Recording
        }
    }

    fun stop() {
        recording?.stop()
        // Cleared, so a repeated stop does nothing.
        recording = null
    }
}
