/*
 * Checks that config views built on a PropertiesProvider holding only the given pairs read their
 * keys or fall back. A service's own token beats the shared cloud token, and a service without
 * http-url counts as not configured. Duration delegates and HTTP client settings each take the
 * configured value when the key is present and the default otherwise.
 */
package ai.grazie.cloud.config

import ai.grazie.utils.http.DefaultHttpClientRequestSetup
import ai.grazie.utils.http.DefaultServerHttpClientSetup
import ai.grazie.utils.mpp.time.Duration
import tanvd.konfy.ConfigView
import tanvd.konfy.provider.ConfigProvider
import tanvd.konfy.provider.PropertiesProvider
import java.util.Properties
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull

class ConfigTest {
    private fun provider(vararg pairs: Pair<String, String>) =
        PropertiesProvider(Properties().apply { putAll(pairs) })

    private fun service(id: String) = object : Service { override val configId = id }

    @Test
    fun `service token wins over cloud token, and a service without http-url is not configured`() {
        // Service b has no token of its own, so it takes "shared"; "missing" has no http-url key
        // at all.
        val p = provider("cloud.token" to "shared", "cloud.server.a.http-url" to "http://a", "cloud.server.a.token" to "own", "cloud.server.b.http-url" to "http://b")
        assertEquals(ServiceConfig("http://a", "own"), p.loadServiceConfig(service("a")))
        assertEquals(ServiceConfig("http://b", "shared"), p.loadServiceConfig(service("b")))
        assertNull(p.tryLoadServiceConfig(service("missing")))
        // The error message must name the service id.
        assertContains(assertFailsWith<IllegalStateException> { p.loadServiceConfig(service("missing")) }.message!!, "missing")
    }

    /**
     * Keys h, m and d each default to 5 of their unit.
     */
    class Durations(override val provider: ConfigProvider) : ConfigView {
        val hours: Duration by hours("h", 5)
        val minutes: Duration by minutes("m", 5)
        /**
         * "d" holds a plain hour count: "2" gives Duration.hours(2), that is 7,200,000 ms; the
         * default Duration.hours(5) goes in as 5 and comes back as the same duration.
         */
        val stored: Duration by providedDurationHours("d", Duration.hours(5))
        fun all() = listOf(hours, minutes, stored)
    }

    @Test
    fun `durations read the configured count or the default`() {
        assertEquals(listOf(Duration.hours(2), Duration.minutes(2), Duration.hours(2)), Durations(provider("h" to "2", "m" to "2", "d" to "2")).all())
        assertEquals(listOf(Duration.hours(5), Duration.minutes(5), Duration.hours(5)), Durations(provider()).all())
    }

    /**
     * Both views read the same provider, as in the example server; the list order is logging,
     * keep-alive, SSE timeout.
     */
    private fun clientSettings(p: ConfigProvider): List<Any> {
        val client = object : ServerHttpClientSetupConfig() { override val provider = p }
        val request = object : ServerHttpClientRequestSetupConfig() { override val provider = p }
        return listOf(client.loggingEnabled, client.keepAliveTime, request.sseSocketTimeout)
    }

    @Test
    fun `http client settings read their keys or the library defaults`() {
        val key = "services.http.client."
        // "true" must parse as a strict Boolean and "7" and "9" as Long, so the expected values
        // are true, 7L and 9L.
        val p = provider("${key}logging-enabled" to "true", "${key}keep-live-time" to "7", "${key}request.sse-socket-timeout" to "9")
        assertEquals(listOf(true, 7L, 9L), clientSettings(p))
        assertEquals(
            listOf(DefaultServerHttpClientSetup.loggingEnabled, DefaultServerHttpClientSetup.keepAliveTime, DefaultHttpClientRequestSetup.sseSocketTimeout),
            clientSettings(provider())
        )
    }
}
