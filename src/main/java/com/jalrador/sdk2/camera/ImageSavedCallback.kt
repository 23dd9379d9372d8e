/*
 * Connects CameraX save callbacks to a suspended caller: both outcomes resume normally with a
 * Result holding the given file or the capture error, so errors are returned rather than thrown.
 */
package com.jalrador.sdk2.camera

import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import java.io.File
import kotlin.coroutines.Continuation

class ImageSavedCallback(
    private val continuation: Continuation<Result<File>>,
    private val file: File
) : ImageCapture.OnImageSavedCallback {
    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
        continuation.resumeWith(Result.success(Result.success(file)))
    }

    override fun onError(exception: ImageCaptureException) {
        continuation.resumeWith(Result.success(Result.failure(exception)))
    }
}
