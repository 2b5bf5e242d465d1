package com.zenronix.core.util.collection;

import java.util.Map;

/**
 * 取值增强的 {@link Map} 接口.
 *
 */
public interface MapGetter<K, V> extends Map<K, V>
{

}
