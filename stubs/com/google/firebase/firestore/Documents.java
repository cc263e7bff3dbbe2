// Part of the in-memory Cloud Firestore stand-in (see FirebaseFirestore): turns objects into
// document fields and back, and reads/writes dotted field paths.
package com.google.firebase.firestore;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

final class Documents {
    private Documents() {
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> toMap(Object data) {
        if (data instanceof Map) {
            return copy((Map<String, Object>) data);
        }
        final Map<String, Object> map = new LinkedHashMap<>();
        // Only public fields are written, while Firestore's mapper also reads properties through
        // public getters.
        for (Field field : data.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            try {
                Object value = field.get(data);
                if (value == null && field.isAnnotationPresent(ServerTimestamp.class)) {
                    // The device clock at the moment of the write is used, while in Firestore the
                    // server sets this time.
                    value = new Date();
                }
                map.put(field.getName(), value instanceof Map ? copy((Map<String, Object>) value) : value);
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> copy(Map<String, Object> source) {
        final Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : source.entrySet()) {
            Object value = e.getValue();
            map.put(e.getKey(), value instanceof Map ? copy((Map<String, Object>) value) : value);
        }
        return map;
    }

    static <T> T toObject(Map<String, Object> data, Class<T> type) {
        try {
            final T object = type.getDeclaredConstructor().newInstance();
            // Only public fields are filled, while Firestore's mapper also fills properties
            // through public setters.
            for (Field field : type.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !data.containsKey(field.getName())) continue;
                field.set(object, convert(data.get(field.getName()), field.getType()));
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot map document to " + type.getName(), e);
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (value instanceof Number) {
            final Number n = (Number) value;
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == long.class || type == Long.class) return n.longValue();
            if (type == double.class || type == Double.class) return n.doubleValue();
        }
        if (value instanceof Map) {
            return copy(castMap(value));
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object value) {
        return (Map<String, Object>) value;
    }

    /** Value at a dotted path ("users.u1.lastReadMessage"), or null. */
    static Object get(Map<String, Object> data, String path) {
        Object current = data;
        for (String part : path.split("\\.")) {
            if (!(current instanceof Map)) return null;
            current = castMap(current).get(part);
        }
        return current;
    }

    /** Sets a dotted path, creating the maps on the way. */
    static void set(Map<String, Object> data, String path, Object value) {
        final String[] parts = path.split("\\.");
        Map<String, Object> current = data;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = current.get(parts[i]);
            if (!(next instanceof Map)) {
                next = new LinkedHashMap<String, Object>();
                current.put(parts[i], next);
            }
            current = castMap(next);
        }
        current.put(parts[parts.length - 1], value);
    }
}
