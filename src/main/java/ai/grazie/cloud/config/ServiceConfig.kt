/*
 * Builds a ServiceConfig from keys under cloud.server.<configId>. A missing http-url makes the try
 * variant return null, and the load variant then fails.
 */
package ai.grazie.cloud.config

import tanvd.konfy.provider.ConfigProvider

data class ServiceConfig(
    val httpUrl: String,
    val tokenString: String
)

/**
 * error() throws IllegalStateException, so this never returns null.
 */
fun ConfigProvider.loadServiceConfig(service: Service): ServiceConfig = tryLoadServiceConfig(service) ?: error("Service ${service.configId} not configured")

// A service-specific token takes precedence over the shared "cloud.token".
fun ConfigProvider.tryLoadServiceConfig(service: Service): ServiceConfig? = tryGet<String>("cloud.server.${service.configId}.http-url")?.let { url ->
    ServiceConfig(url, tryGet<String>("cloud.server.${service.configId}.token") ?: get<String>("cloud.token"))
}
