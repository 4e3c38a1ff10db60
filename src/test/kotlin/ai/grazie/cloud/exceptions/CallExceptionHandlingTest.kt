/*
 * Checks how installCallExceptionHandling answers a route that throws. Each case starts a test
 * application whose one GET "/" route throws the given exception, then compares the status, the
 * body text and any named headers. The cases cover HTTPStatusException with its 429 retry headers,
 * JSON bodies, Ktor's own exceptions, timeouts, BackoffException and the fallback 500.
 */
package ai.grazie.cloud.exceptions

import ai.grazie.model.cloud.exceptions.BackoffException
import ai.grazie.model.cloud.exceptions.ExceptionBody
import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.grazie.model.cloud.exceptions.JsonBodyException
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.jackson.jackson
import io.ktor.server.application.install
import io.ktor.server.plugins.BadRequestException
import io.ktor.server.plugins.NotFoundException
import io.ktor.server.plugins.UnsupportedMediaTypeException
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import io.ktor.server.testing.testApplication
import java.util.concurrent.TimeoutException
import kotlin.test.Test
import kotlin.test.assertEquals

class CallExceptionHandlingTest {
    // The status, body and named headers of the answer to a call that throws the exception.
    private fun answer(exception: Throwable, vararg headers: String): List<Any?> {
        // Set inside testApplication and returned only after that block has finished.
        var answer = listOf<Any?>()
        testApplication {
            application {
                installCallExceptionHandling()
                // JSON support is needed so that a JsonBodyException body can be answered as
                // {"message":"no"}.
                install(ContentNegotiation) { jackson() }
                routing { get("/") { throw exception } }
            }
            val response = client.get("/")
            // The list holds the status, then the body, then the headers in the order they were
            // asked for, with null for a header the answer lacks.
            answer = listOf(response.status.value, response.bodyAsText()) + headers.map { response.headers[it] }
        }
        return answer
    }

    @Test
    fun `HTTPStatusException answers its status and message`() {
        // Both client (409) and server (502) statuses pass their message through as the body.
        assertEquals(listOf(409, "taken"), answer(HTTPStatusException(409, "taken")))
        assertEquals(listOf(502, "down"), answer(HTTPStatusException(502, "down")))
    }

    @Test
    fun `TooManyRequests copies only the retry headers`() {
        val headers = mapOf("Retry-After" to "1", "Retry-After-Ms" to "1000", "X-Other" to "x")
        // Only Retry-After and Retry-After-Ms come back; X-Other is dropped, so its slot is null.
        assertEquals(listOf(429, "slow", "1", "1000", null), answer(HTTPStatusException.TooManyRequests("slow", headers), *headers.keys.toTypedArray()))
    }

    @Test
    fun `JsonBodyException answers its body as JSON`() =
        assertEquals(listOf(403, """{"message":"no"}"""), answer(JsonBodyException(403, ExceptionBody("no"))))

    @Test
    fun `known exceptions answer their status`() {
        assertEquals(listOf(400, "bad"), answer(BadRequestException("bad")))
        assertEquals(listOf(404, "gone"), answer(NotFoundException("gone")))
        // Only the status is checked here, not the body.
        assertEquals(415, answer(UnsupportedMediaTypeException(ContentType.Text.Plain))[0])
        // Without a message, the answer is the status's description.
        assertEquals(listOf(504, "Gateway Timeout"), answer(TimeoutException()))
    }

    @Test
    fun `BackoffException answers with its cause`() {
        // The answer follows the cause: TimeoutException("late") gives 504 with the cause's
        // message.
        assertEquals(listOf(504, "late"), answer(BackoffException(TimeoutException("late"))))
        // Unwrapping also holds for the status alone: a JsonBodyException cause with 403 maps to
        // Forbidden.
        assertEquals(HttpStatusCode.Forbidden, getExceptionStatusCode(BackoffException(JsonBodyException(403, ExceptionBody("no")))))
    }

    /**
     * The exception's message "secret" must not reach the client; the body is fixed text.
     */
    @Test
    fun `other exceptions answer 500 without their message`() =
        assertEquals(listOf(500, "Internal server error"), answer(IllegalStateException("secret")))
}
