package app.ads

/**
 * Thrown when a required activity is null.
 */
class ActivityNullException(message: String = "Activity is null") : RuntimeException(message)
