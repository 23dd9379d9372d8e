/*
 * Holds a bus reply's JSON payload, which starts empty, and the callback that receives it.
 */
package app.ads

import org.json.JSONObject

/** A reply to a request from the message bus. */
class ProtocolResponse {
    var payload: JSONObject = JSONObject()
}

fun interface ResponseCallback {
    fun onResponse(response: ProtocolResponse)
}
