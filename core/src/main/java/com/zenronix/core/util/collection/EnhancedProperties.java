/*
 * Properties table that also gets MapGetter's methods. The copying constructor puts the given
 * entries into this table itself, not into the defaults list.
 */
package com.zenronix.core.util.collection;

import java.util.Properties;

/**
 * 功能增强的 {@link Properties} 属性集合类.
 */
public class EnhancedProperties extends Properties implements MapGetter<Object, Object>
{

    private static final long serialVersionUID = 502972551820070766L;

    public EnhancedProperties()
    {
        super();
    }

    public EnhancedProperties(Properties defaults)
    {
        super();
        // Hashtable.putAll throws on a null argument.
        putAll(defaults);
    }

    public static EnhancedProperties of(Properties defaults)
    {
        return new EnhancedProperties(defaults);
    }

}
