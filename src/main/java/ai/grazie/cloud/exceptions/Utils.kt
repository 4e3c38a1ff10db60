/*
 * Writes error responses for Ktor calls and maps exception types to HTTP status codes.
 * respondError has overloads for a bare status with optional text, for HTTPStatusException as
 * plain text, and for JsonBodyException as a serialized ExceptionBody. getExceptionStatusCode
 * supplies the status that the call handler logs and replies with, and copyTo forwards selected
 * headers.
 */
package ai.grazie.cloud.exceptions

import ai.grazie.model.cloud.exceptions.BackoffException
import ai.grazie.model.cloud.exceptions.ExceptionBody
import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.grazie.model.cloud.exceptions.JsonBodyException

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.plugins.BadRequestException
import io.ktor.server.plugins.NotFoundException
import io.ktor.server.plugins.UnsupportedMediaTypeException
import io.ktor.server.response.header
import io.ktor.server.response.respondText
import io.ktor.util.reflect.typeInfo

import java.util.concurrent.TimeoutException

suspend fun ApplicationCall.respondError(status: HttpStatusCode, errorMessage: String? = null) {
    // With no message the status description becomes the body, so 500 replies with "Internal
    // Server Error".
    respondText(errorMessage ?: status.description, status = status)
}

suspend fun ApplicationCall.respondError(exception: HTTPStatusException) {
    val status = HttpStatusCode.fromValue(exception.status)
    respondText(exception.message ?: status.description, status = status)
}

suspend fun ApplicationCall.respondError(exception: JsonBodyException) {
    val status = HttpStatusCode.fromValue(exception.status)
    // The status is set on the response beforehand because this respond call takes only the body
    // and its type info.
    response.status(status)
    respond(exception.body, typeInfo<ExceptionBody>())
}

/**
 * A BackoffException is unwrapped recursively to its cause, so the status is that of the
 * underlying exception; any type not listed falls through to 500.
 */
fun getExceptionStatusCode(exception: Throwable): HttpStatusCode = when (exception) {
    is HTTPStatusException -> HttpStatusCode.fromValue(exception.status)
    is JsonBodyException -> HttpStatusCode.fromValue(exception.status)
    is BadRequestException -> HttpStatusCode.BadRequest
    is NotFoundException -> HttpStatusCode.NotFound
    is UnsupportedMediaTypeException -> HttpStatusCode.UnsupportedMediaType
    is TimeoutException -> HttpStatusCode.GatewayTimeout
    is BackoffException -> getExceptionStatusCode(exception.cause)
    else -> HttpStatusCode.InternalServerError
}

internal fun Map<String, String>.copyTo(call: ApplicationCall, names: List<String>) {
    // Names absent from the map are skipped, so no header is set for them.
    names.forEach { name -> get(name)?.let { call.response.header(name, it) } }
}
