/*
 * Passes a bind request on to the preview view it was built with.
 */
package cameracontroller

import androidx.camera.view.PreviewView

/** Binds the camera to the preview view, so that its preview streams there once attached. */
class CameraXBinder(private val previewView: PreviewView) {
    fun bind() {
        previewView.bindCamera()
    }
}
