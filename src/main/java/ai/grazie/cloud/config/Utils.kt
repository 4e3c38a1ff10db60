package ai.grazie.cloud.config

import ai.grazie.utils.mpp.time.Duration
import tanvd.konfy.ConfigView
import tanvd.konfy.provider.ConfigProvider

// The duration is stored in the config as a whole number of hours.
fun <R> ConfigView.providedDurationHours(key: String? = null, duration: Duration? = null) = ConfigProvider.PropertyProvider<R, Int, Duration>(
    provider, key, duration?.hours,
    { Duration.hours(it) }, Int::class
)
