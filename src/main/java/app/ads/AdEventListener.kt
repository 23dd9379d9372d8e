/*
 * Declares the callbacks an ad player raises for progress, user reports, call-to-action clicks and
 * the end of playback.
 */
package app.ads

import playback.AdProgressData
import playback.PlayBackStatus

interface AdEventListener {
    fun onAdProgress(progressData: AdProgressData)
    fun onUserReportAd(
        reasonKey: String,
        description: String
    )

    fun onCtaClicked(
        gmaAdType: String?,
        isEndCardVisible: Boolean
    )

    fun onPlayBackEnded(
        status: PlayBackStatus,
        watchDuration: Float
    )
}
