/*
 * Lazily yields the wrapped sequence's elements whose predicate result equals matching, so passing
 * false keeps the rejected ones. Each iterator reads its own source iterator, looks ahead at most
 * one element, and holds it until next returns it.
 */
package androidx.work.impl.background.systemalarm.internal

import java.util.NoSuchElementException

class FilteringSequence<T>(
    private val sequence: Sequence<T>,
    private val matching: Boolean,
    private val predicate: Function1<T, Boolean>
) : Sequence<T> {
    public override fun iterator(): Iterator<T> {
        return object : Iterator<T> {
            private val source: Iterator<T> = sequence.iterator()
            private var nextItem: T? = null
            /**
             * -1 means no lookahead has run yet, 1 means nextItem holds a match, and 0 means the
             * source is exhausted.
             */
            private var state: Int = -1

            private fun computeNext() {
                while (this.source.hasNext()) {
                    val e = this.source.next()
                    if (predicate.invoke(e) == matching) {
                        this.nextItem = e
                        this.state = 1
                        return
                    }
                }
                this.state = 0
            }

            override fun hasNext(): Boolean {
                if (this.state == -1) {
                    this.computeNext()
                }
                return this.state == 1
            }

            public override operator fun next(): T {
                if (this.state == -1) {
                    this.computeNext()
                }
                if (this.state == 0) {
                    throw NoSuchElementException()
                } else {
                    val result = this.nextItem
                    // Clearing the item and resetting state to -1 makes the next hasNext or next
                    // call search again.
                    this.nextItem = null as T?
                    this.state = -1
                    @Suppress("UNCHECKED_CAST")
                    return result as T
                }
            }
        }
    }
}
