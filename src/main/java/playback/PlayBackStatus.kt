/*
 * The playback outcomes sent in show-ad replies, and the progress payload published while an ad
 * plays.
 */
package playback

import org.json.JSONObject
import util.JsonHelper

enum class PlayBackStatus(val value: String) {
    COMPLETED("Completed"),
    INTERNAL_ERROR("InternalError"),
}

/** How far an ad has played. */
class AdProgressData(private val watchedMs: Float, private val durationMs: Float) {
    /**
     * Both values go in as doubles through JsonHelper, e.g. 15000.0 for watchedMs.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        JsonHelper.putFloat(this, "watchedMs", watchedMs)
        JsonHelper.putFloat(this, "durationMs", durationMs)
    }
}
