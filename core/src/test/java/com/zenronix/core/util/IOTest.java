/*
 * Tests IO's whole-stream readers: text decoded as UTF-8 when no charset is given, text in a named
 * charset, and raw bytes. It also checks that a bad charset name or a null stream yields empty
 * text instead of an exception.
 */
package com.zenronix.core.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class IOTest
{

    @Test
    void readsWholeStreamAsTextOrBytes()
    {
        // Longer than the 1024-byte buffer, with multi-byte characters across its edges.
        String text = "审计".repeat(700);
        // With no charset argument the bytes are read as UTF-8.
        assertEquals(text, IO.stringify(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
        byte[] gbk = text.getBytes(java.nio.charset.Charset.forName("GBK"));
        assertEquals(text, IO.stringify(new ByteArrayInputStream(gbk), "GBK"));
        // read returns the bytes unchanged, with no decoding.
        assertArrayEquals(gbk, IO.read(new ByteArrayInputStream(gbk)));
    }

    @Test
    void badCharsetNameOrNullStreamGiveEmptyText()
    {
        // An unknown charset name gives empty text rather than throwing.
        assertEquals("", IO.stringify(new ByteArrayInputStream(new byte[]{65}), "no-such-charset"));
        assertEquals("", IO.stringify(null, "UTF-8"));
    }

}
