// Stand-in for the konfy config library, not served here: the members this library calls.
package tanvd.konfy.provider

import java.util.Properties
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

/**
 * Reads typed config values parsed from Properties text: fetch gives null for a missing key, get
 * throws, and provided uses the property name when no key is given, then the default.
 */
abstract class ConfigProvider {
    abstract fun <N : Any> fetch(key: String, klass: KClass<N>): N?

    inline fun <reified T : Any> tryGet(key: String): T? = fetch(key, T::class)

    inline fun <reified T : Any> get(key: String): T = tryGet<T>(key) ?: error("No value for key $key")

    inline fun <R, reified N : Any, T> provided(key: String?, default: N?, noinline transform: (N) -> T) =
        PropertyProvider<R, N, T>(this, key, default, transform, N::class)

    class PropertyProvider<R, N : Any, T>(
        private val provider: ConfigProvider,
        private val key: String?,
        private val default: N?,
        private val transform: (N) -> T,
        private val klass: KClass<N>
    ) : ReadOnlyProperty<R, T> {
        override fun getValue(thisRef: R, property: KProperty<*>): T {
            val name = key ?: property.name
            return transform(provider.fetch(name, klass) ?: default ?: error("No value for key $name"))
        }
    }
}

class PropertiesProvider(private val properties: Properties) : ConfigProvider() {
    @Suppress("UNCHECKED_CAST")
    override fun <N : Any> fetch(key: String, klass: KClass<N>): N? {
        val text = properties.getProperty(key) ?: return null
        return when (klass) {
            Int::class -> text.toInt()
            Long::class -> text.toLong()
            Boolean::class -> text.toBooleanStrict()
            else -> text
        } as N
    }
}
