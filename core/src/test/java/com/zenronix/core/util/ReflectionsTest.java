package com.zenronix.core.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class ReflectionsTest
{

    /**
     * Has name, age and nick with getters and setters, a read-only readOnly, and touch(), which is
     * not a property because it returns void.
     */
    public static class Person
    {
        private String name;
        private Integer age;
        private String nick;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public Integer getAge() { return age; }
        public void setAge(Integer age) { this.age = age; }
        public String getNick() { return nick; }
        public void setNick(String nick) { this.nick = nick; }
        public String getReadOnly() { return "ro"; }
        public void touch() { }
    }

    /**
     * Same property names as Person, but age is a String and nick starts as "keep". This shows
     * type mismatches and null values that are not copied.
     */
    public static class Card
    {
        private String name;
        private String nick = "keep";
        private String age;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getNick() { return nick; }
        public void setNick(String nick) { this.nick = nick; }
        public String getAge() { return age; }
        public void setAge(String age) { this.age = age; }
    }

    private static Person alice()
    {
        Person p = new Person();
        p.setName("alice");
        p.setAge(30);
        return p;
    }

    @Test
    void copiesBeanToBeanAndBetweenBeanAndMap()
    {
        // A null source property is not copied: the target keeps its own value.
        Card card = Reflections.transform(alice(), Card.class).get();
        assertEquals("alice", card.getName());
        assertEquals("keep", card.getNick());

        Map<String, Object> map = Reflections.populate(alice());
        Map<String, Object> expected = new LinkedHashMap<>();
        // Map equality ignores order. nick is missing because it is null, and readOnly is present
        // because it has a getter.
        expected.put("age", 30);
        expected.put("name", "alice");
        expected.put("readOnly", "ro");
        assertEquals(expected, map);

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("name", "bob");
        // The unknown key is logged and skipped, and the bean is still returned.
        data.put("unknown", 1);
        Person bob = Reflections.<String, Object, Person>populate(data, Person.class).get();
        assertEquals("bob", bob.getName());
        // A null source gives empty before any constructor is called.
        assertEquals(Optional.empty(), Reflections.transform(null, Card.class));
    }

    @Test
    void propertyOfAnotherTypeIsSkippedAndCopyingGoesOn()
    {
        // age does not fit (Integer to String, "42" to Integer); name, after it, is still copied
        Card card = Reflections.transform(alice(), Card.class).get();
        assertNull(card.getAge());
        assertEquals("alice", card.getName());
        // Map.of is immutable, so it is copied into a LinkedHashMap before name is added.
        Map<String, Object> data = new LinkedHashMap<>(Map.of("age", "42"));
        data.put("name", "bob");
        assertEquals("bob", Reflections.<String, Object, Person>populate(data, Person.class).get().getName());
    }

    @Test
    void safeAccessorsReportFailureInsteadOfThrowing() throws Exception
    {
        Person p = alice();
        assertEquals(Optional.of("alice"), Reflections.safeRead(p, "name"));
        // An unknown name is logged and gives empty, not an exception.
        assertEquals(Optional.empty(), Reflections.safeRead(p, "missing"));
        assertTrue(Reflections.safeWrite(p, "nick", "al"));
        assertEquals("al", p.getNick());
        // readOnly has no setter, so the write is refused.
        assertFalse(Reflections.safeWrite(p, "readOnly", "x"));
        assertFalse(Reflections.safeWrite(p, "missing", "x"));
        assertEquals(Optional.of(30), Reflections.safeInvoke(p, Person.class.getMethod("getAge")));
        // void methods are not invoked
        assertEquals(Optional.empty(), Reflections.safeInvoke(p, Person.class.getMethod("touch")));
    }

    @Test
    void splitsPropertyNamesByNullValue()
    {
        // nick is alice's only null property; readOnly always returns "ro".
        assertArrayEquals(new String[]{"nick"}, Reflections.getNullPropertyNamesAsArray(alice()));
        // assertArrayEquals checks order, which is the Introspector's alphabetical order.
        assertArrayEquals(new String[]{"age", "name", "readOnly"}, Reflections.getNonNullPropertyNamesAsArray(alice()));
        // The "class" property from getClass() never appears.
        assertNull(Reflections.getPropertyNames(alice()).filter("class"::equals).findAny().orElse(null));
    }

}
