package com.jalrador.sdk2.camera

// True while the recording has not been finalized yet.
val recordingNotFinalized: suspend (RecordingHelper.State) -> Boolean = { state: RecordingHelper.State ->
    state != RecordingHelper.State.Finalized
}
