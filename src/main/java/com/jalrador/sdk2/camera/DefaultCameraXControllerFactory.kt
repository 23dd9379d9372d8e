/*
 * Builds camera controllers for callers that know only the factory interface, and supplies the
 * shared dependencies itself.
 */
package com.jalrador.sdk2.camera

import android.content.Context
import androidx.camera.view.PreviewView
import cameracontroller.CameraXBinder
import camerastats.CameraStatsManager
import sdkfiles.SdkFilesManager

/** Makes each CameraXController with the SDK's context, stats manager and files manager. */
internal class DefaultCameraXControllerFactory(
    private val context: Context,
    private val cameraStatsManager: CameraStatsManager,
    private val sdkFilesManager: SdkFilesManager,
) : CameraXController.CameraXControllerFactory {
    /**
     * Each call gives a new controller. The context, stats manager and files manager are shared by
     * all of them, while the preview, view, binder and audio flag come with each call.
     */
    override fun create(
        cameraPreview: CameraPreview,
        previewView: PreviewView,
        cameraXBinder: CameraXBinder,
        isAudioRequired: Boolean,
    ) = CameraXController(context, cameraStatsManager, sdkFilesManager, cameraPreview, previewView, cameraXBinder, isAudioRequired)
}
