/*
 * Tests how DistributedLock picks the holder id for a lock and refuses blank input. MapLock stands
 * in for the store, so every acquire and release can be checked against its held map.
 */
package com.zenronix.core.util.concurrent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DistributedLockTest
{

    /** The lock store a caller of DistributedLock supplies: an in-memory map. */
    static class MapLock extends DistributedLock
    {
        /**
         * Key to holder id of each lock currently held.
         */
        final Map<String, String> held = new HashMap<>();
        /**
         * The value getCurrentLockHolderId returns; a test sets it to steer which holder is used.
         */
        String current;
        /**
         * Counts ids made by setLockHolder, so the ids run new-1, new-2, and so on.
         */
        int created;

        @Override
        public String setLockHolder()
        {
            return "new-" + (++created);
        }

        @Override
        public String getCurrentLockHolderId()
        {
            return current;
        }

        @Override
        public boolean acquire(String key, String value, int expireTime)
        {
            // putIfAbsent lets acquire succeed only when the key is not already held.
            return held.putIfAbsent(key, value) == null;
        }

        @Override
        public boolean release(String key, String value)
        {
            // Removes the entry only if its value matches, so a different holder cannot release
            // the lock.
            return held.remove(key, value);
        }
    }

    @Test
    void holderComesFromCallerElseCurrentElseNew()
    {
        MapLock lock = new MapLock();
        assertTrue(lock.lock("a", "caller"));
        assertEquals("caller", lock.held.get("a"));

        lock.current = "me";
        // With no holder passed, the current holder id "me" is stored.
        assertTrue(lock.lock("b", 5));
        assertEquals("me", lock.held.get("b"));
        // The key "b" is already held, so a second lock fails.
        assertFalse(lock.lock("b"));

        lock.current = null;
        // With no caller holder and no current holder, setLockHolder supplies "new-1".
        assertTrue(lock.lock("c"));
        assertEquals("new-1", lock.held.get("c"));
    }

    @Test
    void blankKeyOrHolderIsRefused()
    {
        MapLock lock = new MapLock();
        assertFalse(lock.lock(" "));
        assertFalse(lock.lock(null, "x"));
        // Refused locks never reach acquire, so nothing is stored.
        assertTrue(lock.held.isEmpty());

        lock.lock("a", "owner");
        // unlock without a holder uses the current holder, which is null at this point, so it
        // fails.
        assertFalse(lock.unlock("a"));
        assertFalse(lock.unlock("a", "other"));
        lock.current = "owner";
        // Once the current holder matches the stored owner, the release succeeds.
        assertTrue(lock.unlock("a"));
        assertTrue(lock.held.isEmpty());
    }

}
