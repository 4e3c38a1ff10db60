/*
 * Adds ConfigView property providers that read an Int setting, passing the optional key and
 * integer through to provider.provided, and convert the value into a Duration of hours or minutes.
 */
package ai.grazie.cloud.config

import ai.grazie.utils.mpp.time.Duration
import tanvd.konfy.ConfigView
import tanvd.konfy.provider.ConfigProvider

fun <R> ConfigView.hours(key: String? = null, integer: Int? = null): ConfigProvider.PropertyProvider<R, Int, Duration> =
    provider.provided(key, integer) { Duration.hours(it) }

fun <R> ConfigView.minutes(key: String? = null, integer: Int? = null): ConfigProvider.PropertyProvider<R, Int, Duration> =
    provider.provided(key, integer) { Duration.minutes(it) }
