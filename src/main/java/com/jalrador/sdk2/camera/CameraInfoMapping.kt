/*
 * Builds the tracking event payload from camera properties, copying id, resolution and fields of
 * view and turning lens facing into a text label.
 */
package com.jalrador.sdk2.camera

import com.jalrador.sdk2.inquiry.tracking.model.CameraInfoEventData
import com.jalrador.sdk2.inquiry.tracking.model.CameraSize

public fun CameraProperties.toCameraInfoEventData(): CameraInfoEventData {
  return CameraInfoEventData(
    this.cameraId,
    when (lensFacing) {
      CameraProperties.LensFacing.Unknown -> "Unspecified"
      CameraProperties.LensFacing.User -> "Front"
      CameraProperties.LensFacing.Environment -> "Back"
    },
    CameraSize(width = resolution.width, height = resolution.height),
    horizontalFieldOfView,
    verticalFieldOfView
  )
}
