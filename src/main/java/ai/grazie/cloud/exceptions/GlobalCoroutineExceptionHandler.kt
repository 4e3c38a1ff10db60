/*
 * A coroutine context element, keyed as a CoroutineExceptionHandler, that logs any exception no
 * coroutine handled at error level together with the context it came from.
 */
package ai.grazie.cloud.exceptions

import kotlinx.coroutines.CoroutineExceptionHandler
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

object GlobalCoroutineExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    val logger: Logger = LoggerFactory.getLogger(GlobalCoroutineExceptionHandler::class.java)

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        logger.error("Unhandled exception in $context", exception)
    }
}
