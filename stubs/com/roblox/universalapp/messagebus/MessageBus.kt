// Stand-in for the engine's message bus: in process, published messages reach the subscribers of
// their name, and requests reach the handler registered for their protocol and message.
package com.roblox.universalapp.messagebus

import app.ads.ResponseCallback
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

class MessageBus {
    private val subscribers = ConcurrentHashMap<String, CopyOnWriteArrayList<(JSONObject) -> Unit>>()
    private val handlers = ConcurrentHashMap<Pair<String, String>, (JSONObject, ResponseCallback) -> Unit>()

    fun subscribe(name: String, handler: (JSONObject) -> Unit): Connection {
        val list = subscribers.getOrPut(name) { CopyOnWriteArrayList() }
        list.add(handler)
        return Connection { list.remove(handler) }
    }

    fun publish(name: String, params: JSONObject) {
        subscribers[name]?.forEach { it(params) }
    }

    fun register(protocolName: String, messageName: String, handler: (JSONObject, ResponseCallback) -> Unit) {
        handlers[protocolName to messageName] = handler
    }

    /** The engine's side: sends a request to its registered handler, which answers through [callback]. */
    fun send(protocolName: String, messageName: String, params: JSONObject, callback: ResponseCallback) {
        handlers.getValue(protocolName to messageName)(params, callback)
    }

    companion object {
        private val instance = MessageBus()

        fun getInstance() = instance
    }
}

class Connection(private val onDisconnect: () -> Unit) {
    fun disconnect() = onDisconnect()
}
