package ai.grazie.cloud.config

/**
 * The token is service-specific or, failing that, the shared cloud.token.
 */
data class ServiceConfig(
    val httpUrl: String,
    val tokenString: String
)
