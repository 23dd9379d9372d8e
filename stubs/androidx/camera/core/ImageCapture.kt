// Stand-in for CameraX's ImageCapture (CameraX is not served here, and the camera is a device): a
// picture is a small plain grey placeholder image written into the given file.
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.Color
import java.io.File
import java.io.IOException
import java.util.concurrent.Executor

class ImageCapture {
    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }

    class OutputFileResults internal constructor()

    fun takePicture(file: File, executor: Executor, callback: OnImageSavedCallback) {
        executor.execute {
            try {
                val picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
                file.outputStream().use { picture.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                callback.onImageSaved(OutputFileResults())
            } catch (e: IOException) {
                callback.onError(ImageCaptureException("Could not save the picture", e))
            }
        }
    }
}

class ImageCaptureException(message: String, cause: Throwable?) : Exception(message, cause)
