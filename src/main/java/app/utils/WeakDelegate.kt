package app.utils

import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

/**
 * Typealias to hold a [WeakReference] to a nullable type
 */
private typealias WeakRef<T> = WeakReference<T?>

/**
 * Property delegate that does not keep its value alive.
 */
internal class WeakDelegate<T>() {
    private var ref: WeakRef<T>? = null

    /**
     * Initialize [WeakDelegate] holding a weak reference to [instance]
     */
    constructor(instance: T?):this() {
        ref = WeakRef(instance)
    }

    // Null if never set, set to null, or already collected.
    operator fun getValue(thisRef: Any, property: KProperty<*>): T? {
        return ref?.get()
    }

    operator fun setValue(thisRef: Any, property: KProperty<*>, value: T?) {
        ref = WeakRef(value)
    }
}
