/*
 * Names a service by the id used inside its configuration keys.
 */
package ai.grazie.cloud.config

interface Service {
    val configId: String
}
