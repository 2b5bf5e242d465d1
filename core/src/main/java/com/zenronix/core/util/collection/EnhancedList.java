/*
 * List contract that adds first and last access, reversal, wrapped views and string joining.
 * Implementations supply only first(limit) and clone; the default methods are built on these two.
 * reverse, last, lock and sync all work on the result of clone(). reverse sorts that clone in
 * place with Collections.reverse, so it needs clone to return a separate list for the receiver to
 * stay unchanged.
 */
package com.zenronix.core.util.collection;

import com.zenronix.core.util.Strings;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;
import java.util.stream.Collectors;

/**
 * 增强的集合类接口.
 *
 */
public interface EnhancedList<E> extends List<E>, RandomAccess, Cloneable, Serializable
{
    /**
     * 获取第一个元素
     *
     * @return 第一个元素
     */
    default E first()
    {
        EnhancedList<E> first = first(1);
        // Returns null both for an empty list and for a null first element, so callers cannot tell
        // the two apart.
        return first.isEmpty() ? null : first.get(0);
    }

    /**
     * 从第一个元素开始获取指定数量元素
     *
     * @param limit 数量
     * @return 新的集合
     */
    EnhancedList<E> first(int limit);

    /**
     * 获取最后一个元素
     *
     * @return 最后一个元素
     */
    default E last()
    {
        EnhancedList<E> last = last(1);
        return last.isEmpty() ? null : last.get(0);
    }

    /**
     * 从最后一个元素开始获取指定数量元素
     *
     * @param limit 数量
     * @return 新的集合
     */
    default EnhancedList<E> last(int limit)
    {
        // Example: for [a, b, c, d], last(2) reverses to [d, c, b, a], takes [d, c], and reverses
        // again to [c, d], which keeps the original order.
        return reverse().first(limit).reverse();
    }

    /**
     * 反转元素
     *
     * @return 新的集合
     */
    default EnhancedList<E> reverse()
    {
        EnhancedList<E> copy = clone();
        Collections.reverse(copy);
        return copy;
    }

    /**
     * 线程安全的不可变集合
     *
     * @return 不可变集合
     */
    default List<E> lock()
    {
        return Collections.unmodifiableList(clone());
    }

    /**
     * 线程同步的集合
     *
     * @return 线程同步的集合
     */
    default List<E> sync()
    {
        return Collections.synchronizedList(clone());
    }

    /**
     * @see Strings#of(Object)
     */
    default String join()
    {
        // Each element goes through Strings::of before the elements are joined with no separator.
        return this.stream().map(Strings::of).collect(Collectors.joining());
    }

    /**
     * @see Strings#of(Object)
     */
    default String join(final CharSequence delimiter)
    {
        return this.stream().map(Strings::of).collect(Collectors.joining(delimiter));
    }

    /**
     * @see Strings#of(Object)
     */
    default String join(final CharSequence delimiter,
                        final CharSequence prefix,
                        final CharSequence suffix)
    {
        return this.stream().map(Strings::of).collect(Collectors.joining(delimiter, prefix, suffix));
    }

    /**
     * 克隆.
     *
     * @return clone
     */
    EnhancedList<E> clone();
}
