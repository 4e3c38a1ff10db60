// Stand-in for the konfy config library, not served here: the members this library calls.
package tanvd.konfy

import tanvd.konfy.provider.ConfigProvider
import kotlin.properties.ReadOnlyProperty

interface ConfigView {
    val provider: ConfigProvider
}

// Reads the provider only when the property is read, so subclasses may set it in their own body.
inline fun <reified T : Any> provided(key: String, default: T) =
    ReadOnlyProperty<ConfigView, T> { view, _ -> view.provider.tryGet<T>(key) ?: default }
