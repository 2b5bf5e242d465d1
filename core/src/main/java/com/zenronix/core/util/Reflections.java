package com.zenronix.core.util;

import com.zenronix.core.rational.Pair;

import java.beans.BeanInfo;
import java.beans.FeatureDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every public method turns reflection and introspection failures into an empty Optional, false or
 * an empty stream, logging the message at error level and the full stack trace at debug level.
 */
public final class Reflections
{

    private static final String CLASS = "class";

    private static final Logger logger = LoggerFactory.getLogger(Reflections.class);

    /**
     * Object.getClass() shows up as a read-only property named "class"; filtering it keeps it out
     * of copies, maps and null-name lists.
     */
    private static final Predicate<PropertyDescriptor> classProperty = pd -> CLASS.equals(pd.getName());

    private Reflections()
    {
        throw new AssertionError();
    }

    /**
     * Wrap Java bean classes to a target type class instance.
     *
     * @param source      Java bean
     * @param targetClass target type class
     * @param <D>         target class, must have a default constructor
     * @param <S>         source class
     * @return bean instance
     */
    public static <D, S> Optional<D> transform(S source, Class<D> targetClass)
    {
        if (source == null || targetClass == null)
        {
            return Optional.empty();
        }

        try
        {
            // The target needs an accessible no-argument constructor, or the result is empty.
            D dest = targetClass.getDeclaredConstructor().newInstance();
            // Properties match by name only, with no type check; a name that matches with a
            // different type fails in safeWrite and is skipped, and copying goes on. The target's
            // descriptors are looked up again for each source property.
            introspectProperties(source).forEach(origin ->
                    introspectProperties(dest)
                            .filter(target -> Objects.equals(origin.getName(), target.getName()))
                            .forEach(target ->
                            {
                                Optional<Object> valueHolder = safeRead(source, origin.getReadMethod());
                                // A source property that is null, write-only or fails to read is
                                // never written, so the target keeps its default for it.
                                if (valueHolder.isPresent())
                                {
                                    safeWrite(dest, target.getWriteMethod(), valueHolder.get());
                                }
                            })
            );
            return Optional.of(dest);
        }
        catch (ReflectiveOperationException e)
        {
            logger.error(e.getLocalizedMessage());
            logger.debug(e.getLocalizedMessage(), e);
            return Optional.empty();
        }
    }

    /**
     * Populate bean by map contents.
     *
     * @param data  map contents
     * @param clazz bean class
     * @param <T>   bean type
     * @return bean
     */
    public static <K, V, T> Optional<T> populate(Map<K, V> data, Class<T> clazz)
    {
        if (data == null || clazz == null)
        {
            return Optional.empty();
        }
        try
        {
            T bean = clazz.getDeclaredConstructor().newInstance();
            // Each key goes through toString(), so a null key throws NullPointerException out of
            // this method, not caught. Keys that match no property are logged as errors and
            // skipped.
            data.forEach((key, value) -> safeWrite(bean, key.toString(), value));
            return Optional.of(bean);
        }
        catch (ReflectiveOperationException e)
        {
            logger.error(e.getLocalizedMessage());
            logger.debug(e.getLocalizedMessage(), e);
            return Optional.empty();
        }
    }

    /**
     * Copy bean properties to map.
     *
     * @param bean source uses to copy
     * @return the resulting map
     */
    public static Map<String, Object> populate(Object bean)
    {
        Map<String, Object> data = new LinkedHashMap<>();
        if (bean == null)
        {
            return data;
        }

        introspectProperties(bean).forEach(p ->
        {
            // Null-valued and write-only properties are left out of the map, so a missing key and
            // a null value look the same.
            Optional<Object> valueHolder = safeRead(bean, p.getReadMethod());
            if (valueHolder.isPresent())
            {
                data.put(p.getName(), valueHolder.get());
            }
        });
        return data;
    }

    /**
     * Safe invocation method, caught poses reflection exception.
     *
     * @param caller invocation bean
     * @param method invocation method
     * @param args   method parameters
     * @param <T>    return type
     * @return invoke result
     */
    public static <T> Optional<T> safeInvoke(Object caller, Method method, Object... args)
    {
        // Void methods are skipped without being invoked, so their side effects never run.
        if (caller == null || method == null || void.class.equals(method.getReturnType()))
        {
            return Optional.empty();
        }
        try
        {
            @SuppressWarnings("unchecked") T value = (T) method.invoke(caller, args);
            // A null return and a failed call both give an empty Optional.
            return Optional.ofNullable(value);
        }
        catch (ReflectiveOperationException e)
        {
            logger.error(e.getLocalizedMessage());
            logger.debug(e.getLocalizedMessage(), e);
            return Optional.empty();
        }
    }

    /**
     * Get the value of bean property.
     *
     * @param object       bean src
     * @param propertyName bean property name
     * @param <T>          value type
     * @return property value
     */
    public static <T> Optional<T> safeRead(Object object, String propertyName)
    {
        if (object == null || propertyName == null || propertyName.isEmpty())
        {
            return Optional.empty();
        }
        try
        {
            // A name matching no property becomes NoSuchMethodException so it shares the logged
            // empty-result path.
            Method readMethod = introspectProperties(object).filter(e -> Objects.equals(e.getName(), propertyName)).findAny()
                    .orElseThrow(NoSuchMethodException::new).getReadMethod();
            // write-only property
            if (readMethod == null)
            {
                return Optional.empty();
            }
            @SuppressWarnings("unchecked") T value = (T) readMethod.invoke(object);
            return Optional.ofNullable(value);
        }
        catch (ReflectiveOperationException e)
        {
            logger.error(e.getLocalizedMessage());
            logger.debug(e.getLocalizedMessage(), e);
            return Optional.empty();
        }
    }

    /**
     * Get the property value by its read method.
     *
     * @param object     bean src
     * @param readMethod property read method
     * @param <T>        value type
     * @return property value
     */
    public static <T> Optional<T> safeRead(Object object, Method readMethod)
    {
        if (object == null || readMethod == null)
        {
            return Optional.empty();
        }
        try
        {
            @SuppressWarnings("unchecked") T value = (T) readMethod.invoke(object);
            return Optional.ofNullable(value);
        }
        catch (ReflectiveOperationException e)
        {
            logger.error(e.getLocalizedMessage());
            logger.debug(e.getLocalizedMessage(), e);
            return Optional.empty();
        }
    }

    /**
     * Set the value of bean property.
     *
     * @param object       bean src
     * @param propertyName bean property name
     * @param value        bean property value
     * @return success, return true
     */
    public static boolean safeWrite(Object object, String propertyName, Object value)
    {
        if (object == null || propertyName == null || propertyName.isEmpty())
        {
            return false;
        }
        try
        {
            Method writeMethod = introspectProperties(object).filter(e -> Objects.equals(e.getName(), propertyName)).findAny()
                    .orElseThrow(NoSuchMethodException::new).getWriteMethod();
            // read-only property
            if (writeMethod == null)
            {
                return false;
            }
            writeMethod.invoke(object, value);
            return true;
        }
        catch (ReflectiveOperationException | IllegalArgumentException e)
        {
            logger.error(e.getLocalizedMessage());
            logger.debug(e.getLocalizedMessage(), e);
            return false;
        }
    }

    /**
     * Set the value of bean property.
     *
     * @param object      bean src
     * @param writeMethod property write method
     * @param value       bean property value
     * @return success, return true
     */
    public static boolean safeWrite(Object object, Method writeMethod, Object value)
    {
        if (object == null || writeMethod == null)
        {
            return false;
        }
        try
        {
            writeMethod.invoke(object, value);
            return true;
        }
        catch (ReflectiveOperationException | IllegalArgumentException e)
        {
            logger.error(e.getLocalizedMessage());
            logger.debug(e.getLocalizedMessage(), e);
            return false;
        }
    }

    /**
     * Get all bean properties.
     *
     * @param bean object
     * @return property names
     */
    public static Stream<String> getPropertyNames(Object bean)
    {
        return introspectProperties(bean).map(FeatureDescriptor::getName);
    }

    /**
     * Get all null bean properties.
     *
     * @param bean object
     * @return null properties
     */
    public static Stream<String> getNullPropertyNames(Object bean)
    {
        // Write-only properties have a null read method, and safeInvoke returns empty for them, so
        // they count as null. Getters are called lazily, once per pass over the stream.
        return introspectProperties(bean)
                .map(pd -> Pair.of(pd.getName(), pd.getReadMethod()))
                .filter(pair -> !safeInvoke(bean, pair.getValue()).isPresent())
                .map(AbstractMap.SimpleEntry::getKey);
    }

    /**
     * Get all null bean properties as array.
     *
     * @param bean object
     * @return null property names as array
     */
    public static String[] getNullPropertyNamesAsArray(Object bean)
    {
        List<String> names = getNullPropertyNames(bean).collect(Collectors.toList());
        String[] array = new String[names.size()];
        names.toArray(array);
        return array;
    }

    /**
     * Get all non null bean properties.
     *
     * @param bean object
     * @return non null properties
     */
    public static Stream<String> getNonNullPropertyNames(Object bean)
    {
        // Counterpart of getNullPropertyNames: a property is non-null only if its getter exists,
        // is not void and returns a value.
        return introspectProperties(bean)
                .map(pd -> Pair.of(pd.getName(), pd.getReadMethod()))
                .filter(pair -> safeInvoke(bean, pair.getValue()).isPresent())
                .map(AbstractMap.SimpleEntry::getKey);
    }

    /**
     * Get all non null bean properties as array.
     *
     * @param bean object
     * @return non null property names as array
     */
    public static String[] getNonNullPropertyNamesAsArray(Object bean)
    {
        List<String> names = getNonNullPropertyNames(bean).collect(Collectors.toList());
        String[] array = new String[names.size()];
        names.toArray(array);
        return array;
    }

    /**
     * Get all bean property descriptors.
     *
     * @param bean src
     * @return property descriptors stream
     */
    public static Stream<PropertyDescriptor> introspectProperties(Object bean)
    {
        if (bean == null)
        {
            return Stream.empty();
        }
        try
        {
            BeanInfo beanInfo = Introspector.getBeanInfo(bean.getClass());
            PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();
            // The order follows the Introspector, which sorts descriptors by name, not by
            // declaration order.
            return Stream.of(propertyDescriptors).filter(classProperty.negate());
        }
        catch (IntrospectionException e)
        {
            logger.error(e.getLocalizedMessage());
            logger.debug(e.getLocalizedMessage(), e);
            return Stream.empty();
        }
    }

    /**
     * Get the bean's getters.
     *
     * @param bean src
     * @return getters
     */
    public static Stream<Method> getters(Object bean)
    {
        // Write-only properties give null elements in this stream.
        return introspectProperties(bean).map(PropertyDescriptor::getReadMethod);
    }

    /**
     * Get the bean's setters.
     *
     * @param bean src
     * @return setters
     */
    public static Stream<Method> setters(Object bean)
    {
        // Read-only properties give null elements in this stream.
        return introspectProperties(bean).map(PropertyDescriptor::getWriteMethod);
    }

}
