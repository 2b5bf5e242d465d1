package com.zenronix.core.util.json;

/**
 * json 转换器接口
 */
interface JsonConverter {

    /**
     * 反序列化json字符串
     * <p>
     * 注意：里面的属性值不是真正的被反序列化的类型，而是LinkedHashMap
     *
     * @param json 待反序列化的字符串
     * @return {Object}a map {@link java.util.LinkedHashMap#LinkedHashMap()}
     */
    default <T> T parse(String json) {
        // Goes through JSON rather than this instance, so the converter used depends on JSON, not
        // on the implementing class.
        return JSON.parse(json, Object.class);
    }

    /**
     * 反序列化json字符串
     *
     * @param json       待转换的字符串
     * @param objectType 目标类型
     * @return 指定的类实例
     */
    <T> T parse(String json, Class<T> objectType);

    /**
     * 将对象转换为json字符串
     *
     * @param o 待转换的对象
     * @return json字符串
     */
    String stringify(Object o);
}
