/*
 * Reads a properties file named by the first argument, prints three HTTP client settings read from
 * it, then serves on localhost at the port under "example.port". GET /services/{id} answers with
 * the http-url configured for that service id. GET /status/{code} throws an HTTPStatusException,
 * which the installed handling turns into an answer with that status and the text "Status thrown".
 */
import ai.grazie.cloud.config.ServerHttpClientRequestSetupConfig
import ai.grazie.cloud.config.ServerHttpClientSetupConfig
import ai.grazie.cloud.config.Service
import ai.grazie.cloud.config.loadServiceConfig
import ai.grazie.cloud.exceptions.installCallExceptionHandling
import ai.grazie.model.cloud.exceptions.HTTPStatusException
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import io.ktor.server.util.getOrFail
import tanvd.konfy.provider.PropertiesProvider
import java.io.File
import java.util.Properties

fun main(args: Array<String>) {
    // With no argument, args[0] throws before anything starts; use closes the reader once the
    // properties are loaded.
    val config = PropertiesProvider(Properties().apply { File(args[0]).reader().use(::load) })
    val client = object : ServerHttpClientSetupConfig() { override val provider = config }
    val request = object : ServerHttpClientRequestSetupConfig() { override val provider = config }
    println("logging: ${client.loggingEnabled}, keep-alive: ${client.keepAliveTime}, SSE socket timeout: ${request.sseSocketTimeout}")
    embeddedServer(CIO, port = config.get<Int>("example.port"), host = "localhost") {
        // Installed before routing so that exceptions thrown in these routes get answers; a
        // service id with no http-url makes loadServiceConfig throw IllegalStateException, which
        // comes back as 500 "Internal server error".
        installCallExceptionHandling()
        routing {
            get("/services/{id}") {
                val service = object : Service { override val configId = call.parameters.getOrFail("id") }
                call.respondText(config.loadServiceConfig(service).httpUrl)
            }
            get("/status/{code}") { throw HTTPStatusException(call.parameters.getOrFail<Int>("code"), "Status thrown") }
        }
    }.start(wait = true)
}
