package com.jalrador.sdk2.camera

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.transformWhile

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
