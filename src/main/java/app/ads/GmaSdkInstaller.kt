/*
 * Turns an install request into a controller swap.
 */
package app.ads

/**
 * Installs the ad SDK when the engine asks for it. [installSdk] loads the SDK and gives its
 * controller, which goes to [onInstalled]; the protocol's creator hands in its replaceController.
 */
class GmaSdkInstaller(
    private val installSdk: (growthInstant: Boolean) -> AdsController,
    private val onInstalled: (AdsController) -> Unit,
) {
    fun install(growthInstant: Boolean) {
        // If installSdk throws, onInstalled is never called and nothing is handed on.
        onInstalled(installSdk(growthInstant))
    }
}
