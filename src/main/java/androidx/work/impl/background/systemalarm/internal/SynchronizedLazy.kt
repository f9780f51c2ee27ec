package androidx.work.impl.background.systemalarm.internal

import java.io.Serializable

/**
 * Double-checked lazy value. The initializer runs at most once, under lock, which defaults to this
 * instance.
 */
internal class SynchronizedLazy<out T>(initializer: ResultProvider<T>, lock: Any? = null) : Lazy<T>,
    Serializable {
    private var initializer: ResultProvider<T>? = initializer

    @Volatile
    private var cachedValue: Any? = UninitializedValue

    private val lock = lock ?: this

    override val value: T
        get() {
            val _v1 = cachedValue
            if (_v1 !== UninitializedValue) {
                @Suppress("UNCHECKED_CAST")
                return _v1 as T
            }

            return synchronized(lock) {
                val _v2 = cachedValue
                if (_v2 !== UninitializedValue) {
                    @Suppress("UNCHECKED_CAST") (_v2 as T)
                } else {
                    val typedValue = initializer!!()
                    cachedValue = typedValue
                    // Dropping the initializer releases whatever it captured.
                    initializer = null
                    typedValue
                }
            }
        }

    override fun isInitialized(): Boolean = cachedValue !== UninitializedValue

    override fun toString(): String =
        if (isInitialized()) value.toString() else "Lazy value not initialized yet."

    /**
     * Serialization forces computation and writes the value itself.
     */
    private fun writeReplace(): Any = SerializedLazy(value)
}
