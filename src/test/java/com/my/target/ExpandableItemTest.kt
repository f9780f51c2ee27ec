/*
 * count is 1 while a callback is set and 0 after it is cleared with null, and ExpandAction reports
 * the name onExpand.
 */
package com.my.target

import org.junit.Assert.assertEquals
import org.junit.Test

class ExpandableItemTest {
    @Test
    fun countsOneOnlyWhileACallbackIsSet() {
        val item = ExpandableItem.create()
        assertEquals(0, item.count)
        item.setCallback { }
        assertEquals(1, item.count)
        item.setCallback(null)
        assertEquals(0, item.count)
        assertEquals("onExpand", ExpandAction(1, 2).name)
    }
}
