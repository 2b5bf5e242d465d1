package com.zenronix.core.rational;

import com.zenronix.core.util.collection.EnhancedLinkedHashMap;

/**
 * Record 记录实体对象.
 *
 */
public class Record extends EnhancedLinkedHashMap<String, Object>
{

}
