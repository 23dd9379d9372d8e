/*
 * Builds bus names: protocol "P" and message "m" give "P.m".
 */
package messaging

object ProtocolMessage {
    /** The name a protocol's message is published under on the message bus. */
    fun fullName(protocolName: String, messageName: String): String = "$protocolName.$messageName"
}
