/*
 * Reasons an ad request fails; each maps to the load failure reason named without underscores.
 */
package app.ads

enum class ErrorReason {
    NOT_INSTALLED,
    NOT_INITIALIZED,
    GENERATE_SIGNAL_FAILED,
    SERVE_AD_FAILED,
    NO_FILL,
    LOAD_FAILED,
    TIMED_OUT,
}
