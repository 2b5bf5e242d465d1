/*
 * Converts between JSON text and Java objects through one JSON-B instance built in the
 * constructor. A JsonbException from either operation is logged, with the message at error level
 * and the stack trace at debug level, and the call returns null.
 */
package com.zenronix.core.util.json;

import javax.json.bind.Jsonb;
import javax.json.bind.JsonbBuilder;
import javax.json.bind.JsonbConfig;
import javax.json.bind.JsonbException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Jsr367Impl implements JsonConverter {

    private static Logger logger = LoggerFactory.getLogger(Jsr367Impl.class);


    private Jsonb jsonb;

    Jsr367Impl() {
        // Properties are written in lexicographical name order. Null-valued properties are kept as
        // explicit nulls, not dropped.
        JsonbConfig jsonbConfig = new JsonbConfig().withPropertyOrderStrategy("LEXICOGRAPHICAL").withNullValues(true);
        this.jsonb = JsonbBuilder.create(jsonbConfig);
    }



    @Override
    public <T> T parse(String json, Class<T> objectType) {
        try {
            return jsonb.fromJson(json, objectType);
        }
        catch (JsonbException e) {
            logger.error(e.getLocalizedMessage());
            logger.debug(e.getLocalizedMessage(), e);
        }

        return null;
    }

    @Override
    public String stringify(Object o) {
        try {
            return jsonb.toJson(o);
        }
        catch (JsonbException e) {
            logger.error(e.getLocalizedMessage());
            logger.debug(e.getLocalizedMessage(), e);
        }

        return null;
    }
}
