/*
 * LinkedHashMap that iterates keys in insertion order and takes on the MapGetter interface; it
 * adds no state of its own.
 */
package com.zenronix.core.util.collection;

import java.util.LinkedHashMap;

/**
 * 功能增强的 {@link LinkedHashMap}, 保持插入顺序.
 *
 */
public class EnhancedLinkedHashMap<K, V> extends LinkedHashMap<K, V> implements MapGetter<K, V>
{

    private static final long serialVersionUID = 1L;

}
