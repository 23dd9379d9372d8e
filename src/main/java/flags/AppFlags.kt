/*
 * A single shared flags object whose values are fixed in code.
 */
package flags

/**
 * The private constructor leaves getInstance's one instance as the only one.
 */
class AppFlags private constructor() {
    /** Share of rewarded-video telemetry events that are sent, from 0 to 1. */
    fun rewardedVideoTelemetrySamplingRate(): Double = 1.0

    companion object {
        private val instance = AppFlags()

        @JvmStatic
        fun getInstance(): AppFlags = instance
    }
}
