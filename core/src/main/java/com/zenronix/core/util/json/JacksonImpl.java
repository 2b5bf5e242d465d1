/*
 * Converts between JSON text and Java objects using one Jackson ObjectMapper set up in the
 * constructor. Both operations catch their failures. They log the message at error level and the
 * stack trace only at debug level, then return null, so callers cannot tell a failure from a JSON
 * null.
 */
package com.zenronix.core.util.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class JacksonImpl implements JsonConverter {

    private static Logger logger = LoggerFactory.getLogger(JacksonImpl.class);

    private ObjectMapper mapper = new ObjectMapper();

    JacksonImpl() {
        // Accepts input such as {name:"x"}, where field names lack quotes.
        mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
    }

    @Override
    public <T> T parse(String json, Class<T> objectType) {
        try {
            return mapper.readValue(json, objectType);
        }
        catch (IOException e) {
            logger.error(e.getLocalizedMessage());
            logger.debug(e.getLocalizedMessage(), e);
        }
        return null;
    }

    @Override
    public String stringify(Object o) {

        try {
            return mapper.writeValueAsString(o);
        }
        catch (JsonProcessingException e) {
            logger.error(e.getLocalizedMessage());
            logger.debug(e.getLocalizedMessage(), e);
        }

        return null;
    }
}
