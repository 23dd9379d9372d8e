/*
 * Describes the camera by id, lens direction, resolution and fields of view; the defaults mark an
 * unknown camera.
 */
package com.jalrador.sdk2.camera

import android.util.Size

/** The camera in use. */
data class CameraProperties(
    val cameraId: String = "",
    val lensFacing: LensFacing = LensFacing.Unknown,
    val resolution: Size = Size(0, 0),
    val horizontalFieldOfView: Float = 0f,
    val verticalFieldOfView: Float = 0f,
) {
    /**
     * The event data names these Unspecified, Front and Back.
     */
    enum class LensFacing { Unknown, User, Environment }
}
