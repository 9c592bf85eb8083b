/*
 * Stand-in for Firebase Realtime Database's DataSnapshot: a value read from the local JSON-file
 * database (not the real SDK). getValue(Class) fills a bean through its no-arg constructor and
 * setters: JSON key k goes to the one-argument setter named "set" + k (case ignored); unknown
 * keys are skipped.
 */
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private static final List<Class<?>> NUMBERS = Arrays.asList(Long.class, long.class, Integer.class, int.class,
            Double.class, double.class, Float.class, float.class);

    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    /**
     * The children in key order.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<String, Object> entry : FirebaseDatabase.castMap(node).entrySet()) {
                children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    /**
     * String, Long (JSON integers), Double, Boolean, Map or List; null when there is no value.
     */
    public Object getValue() {
        return FirebaseDatabase.toPlain(node);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) convert(FirebaseDatabase.toPlain(node), valueType);
    }

    /**
     * Every failed conversion throws IllegalArgumentException here, where the real SDK throws
     * DatabaseException.
     */
    private static Object convert(Object value, Type type) {
        if (value == null) return null;
        if (type instanceof ParameterizedType) {
            ParameterizedType generic = (ParameterizedType) type;
            Class<?> raw = (Class<?>) generic.getRawType();
            Type[] args = generic.getActualTypeArguments();
            if (List.class.isAssignableFrom(raw) && value instanceof List) {
                List<Object> list = new ArrayList<>();
                for (Object element : (List<?>) value) list.add(convert(element, args[0]));
                return list;
            }
            if (Map.class.isAssignableFrom(raw) && value instanceof Map) {
                Map<String, Object> map = new HashMap<>();
                for (Map.Entry<String, Object> entry : FirebaseDatabase.castMap(value).entrySet()) {
                    map.put(entry.getKey(), convert(entry.getValue(), args[1]));
                }
                return map;
            }
            throw failed(value, raw);
        }
        if (!(type instanceof Class)) return value;
        Class<?> target = (Class<?>) type;
        if (target == Object.class) return value;
        if (target == String.class) {
            if (value instanceof String) return value;
        } else if (target == Boolean.class || target == boolean.class) {
            if (value instanceof Boolean) return value;
        } else if (NUMBERS.contains(target)) {
            if (value instanceof Number) return number((Number) value, target);
        } else if (List.class.isAssignableFrom(target) || Map.class.isAssignableFrom(target)) {
            if (target.isInstance(value)) return value;
        } else if (value instanceof Map) {
            return bean(FirebaseDatabase.castMap(value), target);
        }
        throw failed(value, target);
    }

    /**
     * Only public setters are filled here; the real mapper also writes public fields.
     */
    private static Object bean(Map<String, Object> values, Class<?> target) {
        try {
            Constructor<?> constructor = target.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                Method setter = setter(target, entry.getKey());
                if (setter != null) setter.invoke(bean, convert(entry.getValue(), setter.getGenericParameterTypes()[0]));
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot map onto " + target.getName() + ": " + e, e);
        }
    }

    private static Method setter(Class<?> target, String key) {
        for (Method method : target.getMethods()) {
            if (method.getParameterTypes().length == 1 && method.getName().equalsIgnoreCase("set" + key)) return method;
        }
        return null;
    }

    /**
     * Narrows without a range check, so a Long of 3000000000 read as int wraps to a negative
     * number, where the real mapper throws for a value outside the 32-bit range.
     */
    private static Object number(Number value, Class<?> target) {
        if (target == Long.class || target == long.class) return value.longValue();
        if (target == Integer.class || target == int.class) return value.intValue();
        if (target == Double.class || target == double.class) return value.doubleValue();
        return value.floatValue();
    }

    private static IllegalArgumentException failed(Object value, Class<?> target) {
        return new IllegalArgumentException("Failed to convert a value of type " + value.getClass().getName() + " to " + target.getName());
    }
}
