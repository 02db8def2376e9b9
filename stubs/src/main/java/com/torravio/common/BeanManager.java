// Stand-in for the platform: value conversion between the types the commands use, and bean paths.
package com.torravio.common;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

public final class BeanManager {

    private BeanManager() {
    }

    /** Converts a value to the given type; null stays null. */
    @SuppressWarnings("unchecked")
    public static <T> T convertObject(Object value, Class<T> type) {
        return (T) convert(value, type);
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        if (value instanceof String && ((String) value).trim().length() == 0 && type != String.class) {
            return null;
        }
        String s = value.toString().trim();
        if (type == String.class) {
            if (value instanceof BigDecimal) {
                return ((BigDecimal) value).toPlainString();
            }
            return value.toString();
        }
        if (type == Integer.class) {
            return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(new BigDecimal(s).intValue());
        }
        if (type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(new BigDecimal(s).longValue());
        }
        if (type == BigDecimal.class) {
            return new BigDecimal(s);
        }
        if (type == Timestamp.class) {
            return value instanceof Date ? new Timestamp(((Date) value).getTime()) : toTimestamp(s);
        }
        if (type == java.sql.Date.class || type == Date.class) {
            return new java.sql.Date(value instanceof Date ? ((Date) value).getTime() : toTimestamp(s).getTime());
        }
        if (type == com.torravio.common.helper.Dates.class) {
            return new com.torravio.common.helper.Dates((Date) convert(value, Date.class));
        }
        // Types built from the value, such as the platform's date wrappers
        for (java.lang.reflect.Constructor<?> c : type.getConstructors()) {
            if (c.getParameterTypes().length == 1 && c.getParameterTypes()[0].isInstance(value)) {
                try {
                    return c.newInstance(value);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return type.cast(value);
    }

    private static Timestamp toTimestamp(String s) {
        return s.length() <= 10 ? Timestamp.valueOf(s + " 00:00:00") : Timestamp.valueOf(s);
    }

    /** Reads a property path such as "pk.subcuenta" through the getters. */
    public static Object getBeanAttributeValue(Object bean, String path) throws Exception {
        Object value = bean;
        for (String name : path.split("\\.")) {
            if (value == null) {
                return null;
            }
            Method getter = value.getClass().getMethod("get" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
            value = getter.invoke(value);
        }
        return value;
    }

    /** The name of a table field as the platform writes it: TABLE+FIELD. */
    public static String joinFields(String table, String field) {
        return table + "+" + field;
    }
}
