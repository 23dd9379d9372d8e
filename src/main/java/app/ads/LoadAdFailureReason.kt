/*
 * Maps the ads layer's failure reasons onto the generated protocol's LoadAdFailureReason values.
 */
package app.ads

import com.roblox.protocols.nativeadsplatforminterface.generated.LoadAdFailureReason

/**
 * With no else branch, adding an ErrorReason constant stops compilation until it is mapped here,
 * and a null receiver yields UNDEFINED.
 */
internal fun ErrorReason?.toLoadAdFailureReason(): LoadAdFailureReason =
    when (this) {
        null -> LoadAdFailureReason.UNDEFINED
        ErrorReason.NOT_INSTALLED -> LoadAdFailureReason.NOTINSTALLED
        ErrorReason.NOT_INITIALIZED -> LoadAdFailureReason.NOTINITIALIZED
        ErrorReason.GENERATE_SIGNAL_FAILED -> LoadAdFailureReason.GENERATESIGNALFAILED
        ErrorReason.SERVE_AD_FAILED -> LoadAdFailureReason.SERVEADFAILED
        ErrorReason.NO_FILL -> LoadAdFailureReason.NOFILL
        ErrorReason.LOAD_FAILED -> LoadAdFailureReason.LOADFAILED
        ErrorReason.TIMED_OUT -> LoadAdFailureReason.TIMEDOUT
    }
