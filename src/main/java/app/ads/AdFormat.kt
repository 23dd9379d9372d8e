/*
 * Names the ad format passed to the controller's load and destroy calls; only rewarded exists.
 */
package app.ads

enum class AdFormat {
    REWARDED,
}
