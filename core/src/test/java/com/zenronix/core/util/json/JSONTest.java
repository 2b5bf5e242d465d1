/*
 * Tests JSON's facade with whichever converter it chose at startup, and also the JSON-B converter
 * directly. Both paths must parse a bean, write one, and return null for malformed input.
 */
package com.zenronix.core.util.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import org.junit.jupiter.api.Test;

class JSONTest
{

    /**
     * Public, static and with getters and setters, so both binding libraries can build and read
     * it.
     */
    public static class Item
    {
        private String name;
        private int count;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getCount() { return count; }
        public void setCount(int count) { this.count = count; }
    }

    @Test
    void parsesAndWritesThroughTheChosenConverter()
    {
        // The chosen converter has to accept the unquoted key name as well as the quoted "count".
        Item item = JSON.parse("{name:\"pen\",\"count\":2}", Item.class);
        assertEquals("pen", item.getName());
        assertEquals(2, item.getCount());
        // The write and parse round trip as a Map keeps count as the number 2.
        Map<?, ?> map = JSON.parse(JSON.stringify(item), Map.class);
        assertEquals(2, map.get("count"));
        // Malformed text yields null, not an exception.
        assertNull(JSON.parse("{broken", Item.class));
    }

    @Test
    void jsonBindingConverterParsesAndWrites()
    {
        Jsr367Impl converter = new Jsr367Impl();
        Item item = converter.parse("{\"name\":\"pen\",\"count\":2}", Item.class);
        assertEquals("pen", item.getName());
        item.setName(null);
        // JSON-B writes the properties in alphabetical order and keeps the null name.
        assertEquals("{\"count\":2,\"name\":null}", converter.stringify(item));
        assertNull(converter.parse("{broken", Item.class));
    }

}
