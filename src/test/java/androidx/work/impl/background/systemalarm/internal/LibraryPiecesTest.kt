/*
 * Plain JUnit tests, run without Robolectric, of small library helpers: a lazy holder, a filtering
 * sequence, collection-to-array copying, addAllTo, a file-extension helper, suppressed-exception
 * handling and a closed channel. Each test pins the edge cases: empty input, arrays of the wrong
 * size, duplicates and the closed state.
 */
package androidx.work.impl.background.systemalarm.internal

import java.io.File
import kotlinx.coroutines.channels.ClosedReceiveChannelException
import kotlinx.coroutines.channels.ClosedSendChannelException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class LibraryPiecesTest {

    @Test
    fun lazyComputesOnceAndSerializesItsValue() {
        var calls = 0
        // calls counts initializer runs, so two reads leaving it at 1 show the value is kept after
        // the first.
        val value = lazy { ++calls; "computed" }
        assertFalse(value.isInitialized())
        // Before the first read, toString gives a fixed message instead of running the
        // initializer.
        assertEquals("Lazy value not initialized yet.", value.toString())
        assertEquals("computed", value.value)
        assertEquals("computed", value.value)
        assertEquals(1, calls)

        // Round-trips through Java serialization; the copy answers with the computed value.
        val bytes = java.io.ByteArrayOutputStream().also { java.io.ObjectOutputStream(it).writeObject(value) }
        val copy = java.io.ObjectInputStream(bytes.toByteArray().inputStream()).readObject() as Lazy<*>
        assertEquals("computed", copy.value)
    }

    @Test
    fun filteringSequenceKeepsMatchingOrRejectedItems() {
        val numbers = sequenceOf(1, 2, 3, 4, 5)
        // The boolean picks the side kept: true keeps matches, false keeps rejects.
        assertEquals(listOf(2, 4), FilteringSequence(numbers, true) { it % 2 == 0 }.toList())
        assertEquals(listOf(1, 3, 5), FilteringSequence(numbers, false) { it % 2 == 0 }.toList())
        val empty = FilteringSequence(numbers, true) { it > 9 }.iterator()
        assertFalse(empty.hasNext())
        try {
            empty.next()
            throw AssertionError("next() on an exhausted sequence must throw")
        } catch (expected: NoSuchElementException) {
        }
    }

    @Test
    fun collectionsCopyToArrays() {
        assertArrayEquals(arrayOf<Any?>("x", "y"), toArray(listOf("x", "y")))
        assertEquals(0, toArray(emptyList<String>()).size)

        // An array larger than the list is filled in place: elements go to the front, the slot
        // right after them is nulled, and later slots keep their old content.
        val large = arrayOfNulls<Any>(4).also { it.fill("old") }
        val filled = toArray(listOf("a", "b"), large)
        assertSame(large, filled)
        assertArrayEquals(arrayOf<Any?>("a", "b", null, "old"), filled)

        // An array too small is not used; a new one sized to the list is returned.
        val grown = toArray(listOf("a", "b", "c"), arrayOfNulls<Any>(1))
        assertArrayEquals(arrayOf<Any?>("a", "b", "c"), grown)
        // Even an empty list nulls the first slot of the array it is given.
        assertNull(toArray(emptyList<String>(), arrayOf<Any?>("old"))[0])
    }

    @Test
    fun addAllToReportsWhetherAnythingWasAdded() {
        val set = mutableSetOf(1)
        // True when at least one element was new: adding 1 and 2 to {1} adds 2; adding only
        // elements already present returns false.
        assertTrue(set.addAllTo(listOf(1, 2)))
        assertFalse(set.addAllTo(sequenceOf(1, 2).asIterable()))
        assertTrue(set.addAllTo(sequenceOf(3).asIterable()))
        assertEquals(setOf(1, 2, 3), set)
    }

    @Test
    fun fileExtensionIsTheTextAfterTheLastDot() {
        assertEquals("kt", File("dir/name.test.kt").getFileExtension())
        // No dot gives an empty extension, and with several dots only the text after the last
        // counts.
        assertEquals("", File("README").getFileExtension())
    }

    @Test
    fun suppressedExceptionHandlerAttachesTheLaterException() {
        val cause = IllegalStateException("first")
        val later = IllegalArgumentException("second")
        SuppressedExceptionHandlerImpl().handleException(cause, later)
        // The later exception is attached to the first as suppressed, and nothing is thrown.
        assertArrayEquals(arrayOf<Throwable>(later), cause.suppressed)
    }

    @Test
    fun closedChannelAnswersWithItselfAndItsCause() {
        val closed = ClosedChannel<String>(null)
        // A closed channel returns itself from poll and tryReceive as its closed marker and
        // answers a send attempt with RESUME_TOKEN.
        assertSame(closed, closed.poll())
        assertSame(closed, closed.tryReceive())
        assertSame(RESUME_TOKEN, closed.tryResumeSend("element", null))
        // Without a cause, send and receive fail with the standard closed-channel exceptions; with
        // a cause, that cause is used as is and shows in toString.
        assertTrue(closed.sendException is ClosedSendChannelException)
        assertTrue(closed.receiveException is ClosedReceiveChannelException)

        val cause = IllegalStateException("closed by test")
        val failed = ClosedChannel<String>(cause)
        assertSame(cause, failed.sendException)
        assertEquals("Closed[$cause]", failed.toString())
    }
}
