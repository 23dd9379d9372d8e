/*
 * Builds an event's config and fields, then logs the event after applying the config's expiry and
 * sampling. Both builders are filled step by step, and their build results go together into log.
 * log either drops the event or writes it at info level.
 */
package telemetry

import com.roblox.protocols.telemetrybindingsplatforminterface.generated.TelemetryBackend
import com.roblox.protocols.telemetrybindingsplatforminterface.generated.TelemetryConfig
import com.roblox.protocols.telemetrybindingsplatforminterface.generated.TelemetryStandardizedField
import java.time.LocalDate
import kotlin.random.Random
import org.json.JSONArray
import org.json.JSONObject
import util.Logger

/** Telemetry events. The log stands in for the event-ingest backend. */
object Telemetry {
    private const val TAG = "Telemetry"

    class ConfigBuilder(private val eventName: String, private val backends: Set<TelemetryBackend>) {
        /**
         * By default every event is kept, with no expiry and an empty description.
         */
        private var samplingRate = 1.0
        private var expiresOn: LocalDate? = null
        private var description = ""

        fun samplingRate(rate: Double) { samplingRate = rate }

        /**
         * LocalDate.of throws for an impossible date such as month 13.
         */
        fun expiresOn(year: Int, month: Int, day: Int) { expiresOn = LocalDate.of(year, month, day) }

        fun description(text: String) { description = text }

        fun build() = TelemetryConfig(eventName, backends, samplingRate, expiresOn, description)
    }

    class FieldsBuilder {
        private val fields = JSONObject()
        private val standardizedFields = JSONArray()

        fun addStandardizedFields(names: List<TelemetryStandardizedField>) {
            names.forEach { standardizedFields.put(it.name) }
        }

        fun addField(name: String, value: String) { fields.put(name, value) }

        /**
         * put returns the same object, so fields added after build also show up in what build
         * returned.
         */
        fun build(): JSONObject = fields.put("standardizedFields", standardizedFields)
    }

    /** Sends the event, unless it is past its expiry date or falls outside its sampling rate. */
    fun log(config: TelemetryConfig, fields: JSONObject) {
        // Only dates strictly before today count as expired, so an event on its expiry day is
        // still sent.
        if (config.expiresOn?.isBefore(LocalDate.now()) == true) {
            Logger.debug(TAG, "${config.eventName} expired on ${config.expiresOn}, dropped")
            return
        }
        // nextDouble is in [0, 1). With rate 0.25, a draw of 0.3 drops the event and 0.1 keeps it;
        // a rate of 1.0 keeps all events and 0 drops all of them.
        if (Random.nextDouble() >= config.samplingRate) return
        Logger.info(TAG, "${config.eventName} to ${config.backends}: $fields")
    }
}
