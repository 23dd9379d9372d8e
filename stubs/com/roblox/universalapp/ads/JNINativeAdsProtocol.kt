// Stand-in for the engine's native names of the ads protocol, its messages and its fields.
package com.roblox.universalapp.ads

object JNINativeAdsProtocol {
    fun getProtocolName() = "NativeAds"
    fun getInitWithCallbackMessageName() = "initWithCallback"
    fun getGetQueryInfoMessageName() = "getQueryInfo"
    fun getSetAdStringWithDetailedCallbackMessageName() = "setAdStringWithDetailedCallback"
    fun getShowAdMessageName() = "showAd"
    fun getInstallMessageName() = "install"
    fun getCloseAdMessageName() = "closeAd"
    fun getAdProgressMessageName() = "adProgress"
    fun getReportAdMessageName() = "reportAd"
    fun getClickCTAMessageName() = "clickCTA"
    fun getAdTracingIdFieldName() = "adTracingId"
    fun getAdUnitIdFieldName() = "adUnitId"
    fun getExperimentVariantFieldName() = "experimentVariant"
    fun getInstantInstallFieldName() = "instantInstall"
}
