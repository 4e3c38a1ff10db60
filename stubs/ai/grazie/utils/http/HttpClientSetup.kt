// Stand-in for the maker's HTTP client settings and their library defaults.
package ai.grazie.utils.http

interface ServerHttpClientSetup {
    val loggingEnabled: Boolean
    val keepAliveTime: Long
}

interface HttpClientRequestSetup {
    val sseSocketTimeout: Long
}

object DefaultServerHttpClientSetup : ServerHttpClientSetup {
    override val loggingEnabled = false
    override val keepAliveTime = 5_000L
}

object DefaultHttpClientRequestSetup : HttpClientRequestSetup {
    override val sseSocketTimeout = 60_000L
}
