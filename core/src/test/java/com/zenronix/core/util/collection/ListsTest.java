/*
 * Tests the EnhancedList operations made by Lists.of: taking ends, reversing, locking and joining.
 * It also covers Lists.partition on normal, zero-size and null input, the copy made by
 * EnhancedProperties.of, and Record's insertion order.
 */
package com.zenronix.core.util.collection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenronix.core.rational.Record;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class ListsTest
{

    @Test
    void enhancedListTakesEndsReversesLocksAndJoins()
    {
        EnhancedList<Integer> list = Lists.of(1, 2, 3, 4);
        assertEquals(Integer.valueOf(1), list.first());
        assertEquals(Arrays.asList(1, 2), list.first(2));
        assertEquals(Integer.valueOf(4), list.last());
        assertEquals(Arrays.asList(3, 4), list.last(2));
        // A limit past the end returns every element.
        assertEquals(list, list.first(10));
        assertEquals(Arrays.asList(4, 3, 2, 1), list.reverse());
        // reverse returned a new list, so the original order is untouched.
        assertEquals(Arrays.asList(1, 2, 3, 4), list);

        // lock gives an unmodifiable snapshot: the add of 5 below leaves it at 4 elements.
        List<Integer> locked = list.lock();
        list.add(5);
        assertEquals(4, locked.size());
        assertThrows(UnsupportedOperationException.class, () -> locked.add(6));

        assertEquals("[1,2,3,4,5]", list.join(",", "[", "]"));
        // A null element is joined as empty text, which gives "a-".
        assertEquals("a-", Lists.of("a", null).join("-"));
        // first on an empty list returns null instead of throwing.
        assertNull(Lists.of().first());
    }

    @Test
    void partitionsIntoBlocksWithRemainder()
    {
        // Seven items in blocks of three give blocks of 3, 3 and 1; the last block keeps the
        // remainder.
        List<List<Integer>> parts = Lists.partition(Lists.of(1, 2, 3, 4, 5, 6, 7), 3);
        assertEquals(Arrays.asList(Arrays.asList(1, 2, 3), Arrays.asList(4, 5, 6), Arrays.asList(7)), parts);
        // A block size of 0 and a null list both give an empty result.
        assertTrue(Lists.partition(Lists.of(1), 0).isEmpty());
        assertTrue(Lists.partition(null, 2).isEmpty());
    }

    @Test
    void propertiesAreCopiedAndRecordKeepsInsertionOrder()
    {
        Properties source = new Properties();
        source.setProperty("k", "v");
        // of copies the source, so the later change to "k" does not reach the copy.
        EnhancedProperties copy = EnhancedProperties.of(source);
        source.setProperty("k", "changed");
        assertEquals("v", copy.getProperty("k"));

        Record record = new Record();
        record.put("z", 1);
        record.put("a", 2);
        record.put("m", 3);
        // Keys come back in put order, z, a, m, not in sorted order.
        assertEquals(Arrays.asList("z", "a", "m"), Lists.of(record.keySet()));
    }

}
