/*
 * Reads an input stream to its end into a byte array and decodes those bytes as text. The
 * charset-name overload resolves the name and passes it to the Charset overload, which decodes
 * what read returns. No exception leaves these methods: each is logged at error level with its
 * message and at debug level with its stack trace, and an empty string or empty array is returned
 * instead. Nothing here closes the stream, so the caller still owns it.
 */
package com.zenronix.core.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class IO
{

    private static final Logger logger = LoggerFactory.getLogger(IO.class);

    private IO()
    {
        // Throwing here means even a reflective call cannot create an instance.
        throw new AssertionError();
    }

    public static String stringify(InputStream in)
    {
        // Decodes as UTF-8.
        return stringify(in, StandardCharsets.UTF_8);
    }

    /**
     * Stringify input stream into string.
     *
     * @param in       input stream
     * @param encoding encoding
     * @return string
     */
    public static String stringify(InputStream in, String encoding)
    {
        if (in == null)
        {
            return "";
        }
        try
        {
            // An unknown or illegal charset name throws, and the catch below turns that into an
            // empty string.
            return stringify(in, Charset.forName(encoding));
        }
        catch (Exception e)
        {
            logger.error(e.getLocalizedMessage());
            logger.debug(e.getLocalizedMessage(), e);
            return "";
        }
    }

    /**
     * Stringify input stream into string.
     *
     * @param in       input stream
     * @param encoding encoding
     * @return string
     */
    public static String stringify(InputStream in, Charset encoding)
    {
        if (in == null)
        {
            return "";
        }
        try
        {
            // read catches its own failures and returns an empty array, so a failing stream also
            // decodes to an empty string.
            return new String(read(in), encoding);
        }
        catch (Exception e)
        {
            logger.error(e.getLocalizedMessage());
            logger.debug(e.getLocalizedMessage(), e);
            return "";
        }
    }

    /**
     * Read all bytes from the input stream.
     *
     * @param in input stream
     * @return bytes
     */
    public static byte[] read(InputStream in)
    {
        try
        {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int nRead;
            // The stream is copied in chunks of up to 1024 bytes. For example, a 2500-byte stream
            // might arrive as reads of 1024, 1024 and 452.
            byte[] data = new byte[1024];
            // Only -1 ends the loop, so a read that returns 0 bytes just loops again.
            while ((nRead = in.read(data, 0, data.length)) != -1)
            {
                buffer.write(data, 0, nRead);
            }
            buffer.flush();
            return buffer.toByteArray();
        }
        catch (Exception e)
        {
            logger.error(e.getLocalizedMessage());
            logger.debug(e.getLocalizedMessage(), e);
            // Bytes already buffered before the failure are dropped, as is the case for a null
            // stream.
            return new byte[0];
        }
    }

}
