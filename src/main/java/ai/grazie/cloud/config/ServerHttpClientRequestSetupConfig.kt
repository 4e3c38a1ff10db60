/*
 * Reads the SSE socket timeout from configuration key
 * services.http.client.request.sse-socket-timeout and falls back to the library default when it is
 * unset.
 */
package ai.grazie.cloud.config

import ai.grazie.utils.http.DefaultHttpClientRequestSetup
import ai.grazie.utils.http.HttpClientRequestSetup
import tanvd.konfy.ConfigView
import tanvd.konfy.provided

abstract class ServerHttpClientRequestSetupConfig : HttpClientRequestSetup, ConfigView {
    override val sseSocketTimeout: Long by provided("services.http.client.request.sse-socket-timeout", DefaultHttpClientRequestSetup.sseSocketTimeout)
}
