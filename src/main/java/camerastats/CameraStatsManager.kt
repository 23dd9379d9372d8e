/*
 * Attach bookkeeping for the camera preview, which the camera controller test reads.
 */
package camerastats

/** Keeps whether the camera preview is attached to a window, and how often it was attached. */
class CameraStatsManager {
    var isPreviewAttached = false
        private set
    var previewAttachCount = 0
        private set

    fun onPreviewAttached() {
        isPreviewAttached = true
        // The count only grows; detaching never lowers it.
        previewAttachCount++
    }

    fun onPreviewDetached() {
        isPreviewAttached = false
    }
}
