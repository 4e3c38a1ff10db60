/*
 * Supplies the HTTP client's logging flag and keep-alive time from keys under
 * services.http.client, each falling back to its DefaultServerHttpClientSetup value when absent.
 */
package ai.grazie.cloud.config

import ai.grazie.utils.http.DefaultServerHttpClientSetup
import ai.grazie.utils.http.ServerHttpClientSetup
import tanvd.konfy.ConfigView
import tanvd.konfy.provided

abstract class ServerHttpClientSetupConfig : ServerHttpClientSetup, ConfigView {
    override val loggingEnabled: Boolean by provided("services.http.client.logging-enabled", DefaultServerHttpClientSetup.loggingEnabled)

    override val keepAliveTime: Long by provided("services.http.client.keep-live-time", DefaultServerHttpClientSetup.keepAliveTime)
}
