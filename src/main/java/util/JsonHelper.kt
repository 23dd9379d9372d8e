/*
 * Lets callers fill a JSONObject without handling JSONException.
 */
package util

import org.json.JSONException
import org.json.JSONObject

/** Puts values into a JSONObject; a value it refuses is logged and left out. A null is put as JSON null. */
object JsonHelper {
    private const val TAG = "JsonHelper"

    fun putString(json: JSONObject, key: String, value: String?) = putValue(json, key, value)

    /**
     * Widened to double; org.json throws on NaN or infinity, so such a value is logged and its key
     * left out.
     */
    fun putFloat(json: JSONObject, key: String, value: Float) = putValue(json, key, value.toDouble())

    fun putBoolean(json: JSONObject, key: String, value: Boolean) = putValue(json, key, value)

    fun putValue(json: JSONObject, key: String, value: Any?) {
        try {
            // Mapping null to JSONObject.NULL keeps the key, because org.json's put with null
            // removes it.
            json.put(key, value ?: JSONObject.NULL)
        } catch (e: JSONException) {
            Logger.error(TAG, "Could not put '$key'", e)
        }
    }
}
