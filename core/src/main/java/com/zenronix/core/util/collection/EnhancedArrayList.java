/*
 * ArrayList that adds the EnhancedList operations defined here: copying a leading slice into a new
 * list, and a clone typed as EnhancedList.
 */
package com.zenronix.core.util.collection;

import java.util.ArrayList;

/**
 * 功能增强的 {@link ArrayList}.
 *
 */
public class EnhancedArrayList<E> extends ArrayList<E> implements EnhancedList<E>
{

    private static final long serialVersionUID = 1L;

    @Override
    public EnhancedList<E> first(int limit)
    {
        EnhancedList<E> first = new EnhancedArrayList<>();
        // The limit is clamped to the range 0 to size(), so a negative limit gives an empty list
        // and an over-long one copies every element. For example, size 4 with limit 10 gives
        // subList(0, 4). The slice is copied into a new list, so later changes to this list do not
        // show in the result.
        first.addAll(subList(0, Math.max(0, Math.min(limit, size()))));
        return first;
    }

    @Override
    @SuppressWarnings("unchecked")
    public EnhancedList<E> clone()
    {
        // ArrayList's clone is shallow and keeps the runtime class, so the cast to EnhancedList
        // holds.
        return (EnhancedList<E>) super.clone();
    }

}
