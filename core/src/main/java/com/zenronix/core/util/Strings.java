package com.zenronix.core.util;

/**
 * 字符串工具类.
 *
 */
public final class Strings
{

    private Strings()
    {
        throw new AssertionError();
    }

    /**
     * The text of a value; null gives "".
     */
    public static String of(Object value)
    {
        // Never returns null, so the result can be concatenated or compared directly.
        return value == null ? "" : value.toString();
    }

    /**
     * True for null, empty or whitespace only.
     */
    public static boolean isBlank(String value)
    {
        // trim() strips only characters up to U+0020, so a non-breaking space is not blank.
        return value == null || value.trim().isEmpty();
    }

}
