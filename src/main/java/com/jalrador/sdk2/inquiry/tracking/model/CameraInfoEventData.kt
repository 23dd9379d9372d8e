/*
 * Carries the camera fields of a tracking event, built from CameraProperties by
 * toCameraInfoEventData.
 */
package com.jalrador.sdk2.inquiry.tracking.model

/** The tracking event of the camera in use. */
data class CameraInfoEventData(
    val cameraId: String,
    val lensFacing: String,
    val resolution: CameraSize,
    val horizontalFieldOfView: Float,
    val verticalFieldOfView: Float,
)

/**
 * Copies the resolution, so Size(640, 480) becomes CameraSize(640, 480).
 */
data class CameraSize(val width: Int, val height: Int)
