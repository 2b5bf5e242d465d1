/*
 * Static factories that build EnhancedArrayList instances from nothing, varargs, a collection or
 * an iterable; a null source gives an empty list. partition splits a list into consecutive chunks
 * of a fixed size.
 */
package com.zenronix.core.util.collection;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * List 集合工具类.
 *
 */
public final class Lists
{

    private Lists()
    {
        throw new AssertionError();
    }

    public static <T> EnhancedList<T> of()
    {
        return new EnhancedArrayList<>();
    }

    @SafeVarargs
    public static <T> EnhancedList<T> of(T... elements)
    {
        return of(Arrays.asList(elements));
    }

    public static <T> EnhancedList<T> of(Collection<? extends T> list)
    {
        EnhancedList<T> l = of();
        if (list != null)
        {
            l.addAll(list);
        }
        return l;
    }

    public static <T> EnhancedList<T> of(Iterable<? extends T> iterable)
    {
        EnhancedList<T> l = of();
        if (iterable != null)
        {
            iterable.forEach(l::add);
        }
        return l;
    }

    /**
     * 将 list 分区返回一组 list.
     *
     * @param origin 原始 list
     * @param size   每个区块大小
     * @return 多个分区大 list
     */
    public static <T> List<List<T>> partition(List<T> origin, int size)
    {
        if (origin == null || origin.isEmpty() || size <= 0)
        {
            // A null or empty list, or a size of zero or less, gives an empty result.
            return of();
        }
        // Ceiling division: 10 elements with size 3 gives 3 full blocks plus 1 for the remainder,
        // so 4 blocks.
        int block = origin.size() / size + (origin.size() % size > 0 ? 1 : 0);

        List<List<T>> partitions = IntStream.range(0, block).boxed()
                .map(i ->
                {
                    int start = i * size;
                    // Clips the last block: with i = 3, start is 9 and end is min(12, 10) = 10.
                    int end = Math.min(start + size, origin.size());
                    // Each part is a subList view backed by origin, so a structural change to
                    // origin afterwards invalidates the parts.
                    return origin.subList(start, end);
                })
                .collect(Collectors.toList());
        return of(partitions);
    }

}
