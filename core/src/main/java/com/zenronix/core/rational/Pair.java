/*
 * A key and its value held as a Map.Entry, so equality, hash and text follow the entry rules; of
 * only calls the constructor.
 */
package com.zenronix.core.rational;

import java.util.AbstractMap;

/**
 * Pair 键值对.
 *
 */
public class Pair<K, V> extends AbstractMap.SimpleEntry<K, V>
{

    private static final long serialVersionUID = 1L;

    public Pair(K key, V value)
    {
        super(key, value);
    }

    public static <K, V> Pair<K, V> of(K key, V value)
    {
        return new Pair<>(key, value);
    }

}
