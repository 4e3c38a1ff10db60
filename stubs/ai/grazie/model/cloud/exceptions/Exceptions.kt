// Stand-in for the maker's model exceptions that a served call may throw.
package ai.grazie.model.cloud.exceptions

open class HTTPStatusException(val status: Int, message: String?) : Exception(message) {
    val isServerError get() = status in 500..599

    class TooManyRequests(message: String?, val headers: Map<String, String>) : HTTPStatusException(429, message)
}

data class ExceptionBody(val message: String)

class JsonBodyException(val status: Int, val body: ExceptionBody) : Exception(body.message)

class BackoffException(override val cause: Throwable) : Exception(cause)
