package androidx.work.impl.background.systemalarm.internal

import java.io.Serializable

/**
 * Equal to any empty map.
 */
private object EmptyMap : Map<Any?, Nothing>, Serializable {
    /**
     * hashCode 0 matches the Map rule of summing entry hashes.
     */
    private const val serialVersionUID: Long = 8246714829545688274

    /**
     * Keeps a single instance after deserialization.
     */
    private fun readResolve(): Any = EmptyMap

    override fun equals(other: Any?): Boolean = other is Map<*, *> && other.isEmpty()
    override fun hashCode(): Int = 0
    override fun toString(): String = "{}"

    override val size: Int get() = 0
    override fun isEmpty(): Boolean = true
    override fun containsKey(key: Any?): Boolean = false
    override fun containsValue(value: Nothing): Boolean = false
    override fun get(key: Any?): Nothing? = null
    override val keys: Set<Any?> get() = emptySet()
    override val values: Collection<Nothing> get() = emptyList()
    override val entries: Set<Map.Entry<Any?, Nothing>> get() = emptySet()
}
