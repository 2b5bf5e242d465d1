package com.zenronix.core.util.json;

/**
 * JSON 工具类: 类路径上有 Jackson 时使用 Jackson, 否则使用 JSON-B (JSR 367).
 *
 */
public final class JSON {

    /**
     * The converter is chosen once, when the class loads; Jackson becoming visible later does not
     * switch it.
     */
    private static final JsonConverter CONVERTER = jacksonPresent() ? new JacksonImpl() : new Jsr367Impl();

    private JSON() {
        throw new AssertionError();
    }

    private static boolean jacksonPresent() {
        try {
            // Passing false only checks that the class is present, without running Jackson's
            // static initializers.
            Class.forName("com.fasterxml.jackson.databind.ObjectMapper", false, JSON.class.getClassLoader());
            return true;
        }
        catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Class&lt;? super T&gt; lets {@link JsonConverter#parse(String)} ask for Object.class and still
     * return its own T.
     */
    @SuppressWarnings("unchecked")
    public static <T> T parse(String json, Class<? super T> objectType) {
        return (T) CONVERTER.parse(json, objectType);
    }

    public static String stringify(Object o) {
        return CONVERTER.stringify(o);
    }

}
