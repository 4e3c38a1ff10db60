/*
 * Turns exceptions thrown while a Ktor call runs into HTTP error responses.
 * installCallExceptionHandling wraps the rest of the pipeline from the Monitoring phase, so a
 * Throwable from later processing of the call reaches handleCallException. That function sorts the
 * exception by type: some channel and IO failures are only logged, status-bearing and known Ktor
 * exceptions get a matching status reply, cancellation propagates, and anything else goes to
 * GlobalCoroutineExceptionHandler with a 500 reply. handleWithLogging logs the method, URI and
 * status, then replies with the exception message.
 */
package ai.grazie.cloud.exceptions

import ai.grazie.model.cloud.exceptions.BackoffException
import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.grazie.model.cloud.exceptions.JsonBodyException

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.application.call
import io.ktor.server.plugins.BadRequestException
import io.ktor.server.plugins.NotFoundException
import io.ktor.server.plugins.UnsupportedMediaTypeException
import io.ktor.server.request.httpMethod
import io.ktor.server.request.uri
import io.ktor.util.cio.ChannelWriteException

import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ClosedReceiveChannelException

fun Application.installCallExceptionHandling() {
    intercept(ApplicationCallPipeline.Monitoring) {
        try {
            proceed()
        } catch (e: Throwable) {
            handleCallException(e, call)
        }
    }
}

internal suspend fun CoroutineScope.handleCallException(exception: Throwable, call: ApplicationCall): Unit =
    with(GlobalCoroutineExceptionHandler) {
        // Rethrowing lets the catch clauses act as a type switch; the first matching clause wins,
        // and the final Throwable clause takes whatever is not matched above it.
        try {
            throw exception
        } catch (e: ClosedReceiveChannelException) {
            logger.warn("Closed receive exception is suppressed due to KTOR-5016", e)
        } catch (e: ChannelWriteException) {
            logger.warn("Closed channel exception is suppressed due to KTOR-5277", e)
        } catch (e: UnsupportedMediaTypeException) {
            handleWithLogging(call, e)
        } catch (e: IOException) {
            // An IOException not caught above is only logged, and no response is sent.
            logger.warn("Closed channel exception is suppressed due to KTOR-8008", e)
        } catch (e: HTTPStatusException.TooManyRequests) {
            // Only Retry-After and Retry-After-Ms are forwarded, and only those the exception's
            // headers contain.
            e.headers.copyTo(call, listOf("Retry-After", "Retry-After-Ms"))
            call.respondError(e)
        } catch (e: HTTPStatusException) {
            handleWithLogging(call, e) { message ->
                if (e.isServerError) logger.error(message, e)
                else logger.info(message, e)
            }
        } catch (e: JsonBodyException) {
            call.respondError(e)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine is cancelled instead of being answered
            // with an error response.
            throw e
        } catch (e: BadRequestException) {
            handleWithLogging(call, e)
        } catch (e: NotFoundException) {
            handleWithLogging(call, e)
        } catch (e: TimeoutException) {
            handleWithLogging(call, e)
        } catch (e: BackoffException) {
            // Status and reply text come from the wrapped cause, so a BackoffException around a
            // NotFoundException answers 404, while the warning logs the outer exception.
            handleWithLogging(call, e.cause) { message -> logger.warn(message, e) }
        } catch (e: Throwable) {
            // Unclassified failures are reported to the global handler with this coroutine's
            // context, and the client gets only the fixed text of the 500 reply.
            handleException(coroutineContext, e)
            call.respondError(HttpStatusCode.InternalServerError, "Internal server error")
        }
    }

/**
 * The default log writes at info level with the exception attached; callers pass their own log to
 * change the level or which exception is attached.
 */
private suspend fun GlobalCoroutineExceptionHandler.handleWithLogging(
    call: ApplicationCall,
    exception: Throwable,
    log: (String) -> Unit = { message -> logger.info(message, exception) }
) {
    val status = getExceptionStatusCode(exception)
    log("${call.request.httpMethod.value} ${call.request.uri} failed with $status")
    call.respondError(status, exception.message)
}
