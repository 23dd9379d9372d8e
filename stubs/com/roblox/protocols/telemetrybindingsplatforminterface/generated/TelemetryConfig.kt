// Stand-ins for the engine's generated telemetry types.
package com.roblox.protocols.telemetrybindingsplatforminterface.generated

import java.time.LocalDate

enum class TelemetryBackend { EVENT_INGEST }

enum class TelemetryStandardizedField { ADD_OS_INFO, ADD_UNIVERSE_ID, ADD_PLAY_SESSION_ID, ADD_PLACE_ID }

class TelemetryConfig(
    val eventName: String,
    val backends: Set<TelemetryBackend>,
    val samplingRate: Double,
    val expiresOn: LocalDate?,
    val description: String,
)
