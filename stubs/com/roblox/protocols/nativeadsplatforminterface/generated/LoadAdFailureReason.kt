// Stand-in for the engine's generated ad-load failure reasons.
package com.roblox.protocols.nativeadsplatforminterface.generated

enum class LoadAdFailureReason {
    UNDEFINED, NOTINSTALLED, NOTINITIALIZED, GENERATESIGNALFAILED, SERVEADFAILED, NOFILL, LOADFAILED, TIMEDOUT
}
