/*
 * Turns any object into JSON text by handing it to the shared JSON.stringify helper.
 */
package com.zenronix.framework.sso.config.oauth2.common.util;

import com.zenronix.core.util.json.JSON;

/**
 * 对象转json字符串
 */
public class JSONUtil {

    public static String getStringFromObject(Object object) {
        return JSON.stringify(object);
    }

}
