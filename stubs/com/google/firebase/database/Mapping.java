// Part of the stand-in for the Firebase Realtime Database (the Firebase SDK can't be had here):
// turns app values into what the database stores (String, Long, Double, Boolean, maps) and back
// into app classes, as Firebase's own mapper does.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

final class Mapping {
    /** Firebase key order: keys that are 32-bit integers first, by value, then the others as strings. */
    static final Comparator<String> KEYS = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = intKey(a), ib = intKey(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null || ib != null) return ia != null ? -1 : 1;
            return a.compareTo(b);
        }
    };
    private static final Map<Class<?>, Map<String, Member>> SETTERS = new ConcurrentHashMap<>();

    private Mapping() {
    }

    private static Integer intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) return null;
        long n = Long.parseLong(key);
        return n == (int) n ? (int) n : null;
    }

    static void checkKey(String key) {
        if (key.isEmpty() || key.matches(".*[.#$\\[\\]/\\x00-\\x1f\\x7f].*")) {
            throw new DatabaseException("Chave inválida: '" + key + "'");
        }
    }

    /** The stored form of an app value; null for nothing (a null, or a map left empty). */
    static Object store(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.0e18 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        if (!(value instanceof Map)) return store(properties(value), now);
        Map<?, ?> map = (Map<?, ?>) value;
        if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) return now;
        TreeMap<String, Object> node = new TreeMap<>(KEYS);
        for (Map.Entry<?, ?> e : map.entrySet()) {
            String key = String.valueOf(e.getKey());
            checkKey(key);
            Object child = store(e.getValue(), now);
            if (child != null) node.put(key, child);
        }
        return node.isEmpty() ? null : node;
    }

    /** An object's properties as Firebase writes them: its public getters and public fields. */
    private static Map<String, Object> properties(Object object) {
        Map<String, Object> map = new LinkedHashMap<>();
        try {
            for (Method m : object.getClass().getMethods()) {
                String name = getterName(m);
                if (name != null) map.put(name, m.invoke(object));
            }
            for (Field f : object.getClass().getFields()) {
                if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) map.put(f.getName(), f.get(object));
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Não foi possível ler " + object.getClass().getName() + ": " + e);
        }
        return map;
    }

    private static String getterName(Method m) {
        String n = m.getName();
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0 || n.equals("getClass")) return null;
        if (n.startsWith("get") && n.length() > 3) return propertyName(n.substring(3));
        boolean bool = m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class;
        return bool && n.startsWith("is") && n.length() > 2 ? propertyName(n.substring(2)) : null;
    }

    private static String propertyName(String name) {
        char[] c = name.toCharArray();
        for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) c[i] = Character.toLowerCase(c[i]);
        return new String(c);
    }

    /** A stored value as plain Java values, maps as new HashMaps. */
    static Object toJava(Object node) {
        // Maps always come back as maps here, whereas Firebase's getValue() turns a map whose keys
        // are mostly consecutive integers into a List.
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) map.put((String) e.getKey(), toJava(e.getValue()));
        return map;
    }

    /** A stored value converted to the given type, objects filled as Firebase fills them. */
    static Object convert(Object node, Type type) {
        if (node == null) return null;
        Class<?> c = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (c == Object.class) return toJava(node);
        if (c == String.class) {
            if (node instanceof String) return node;
            throw failure(node, c);
        }
        if (c == Boolean.class || c == boolean.class) {
            if (node instanceof Boolean) return node;
            throw failure(node, c);
        }
        if (c == Long.class || c == long.class || c == Integer.class || c == int.class || c == Double.class || c == double.class) {
            if (!(node instanceof Number)) throw failure(node, c);
            Number n = (Number) node;
            if (c == Double.class || c == double.class) return n.doubleValue();
            if (c == Long.class || c == long.class) return n.longValue();
            if (n.doubleValue() < Integer.MIN_VALUE || n.doubleValue() > Integer.MAX_VALUE) throw failure(node, c);
            return n.intValue();
        }
        if (!(node instanceof Map)) throw failure(node, c);
        if (Map.class.isAssignableFrom(c)) {
            Type valueType = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[1] : Object.class;
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) map.put((String) e.getKey(), convert(e.getValue(), valueType));
            return map;
        }
        return fill((Map<?, ?>) node, c);
    }

    private static DatabaseException failure(Object node, Class<?> c) {
        return new DatabaseException("Não é possível converter " + node.getClass().getName() + " em " + c.getName());
    }

    private static Object fill(Map<?, ?> node, Class<?> c) {
        Map<String, Member> setters = setters(c);
        try {
            java.lang.reflect.Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object object = constructor.newInstance();
            for (Map.Entry<?, ?> e : node.entrySet()) {
                Member m = setters.get(e.getKey());
                if (m instanceof Method) {
                    ((Method) m).invoke(object, convert(e.getValue(), ((Method) m).getGenericParameterTypes()[0]));
                } else if (m instanceof Field) {
                    ((Field) m).set(object, convert(e.getValue(), ((Field) m).getGenericType()));
                }
            }
            return object;
        } catch (NoSuchMethodException e) {
            throw new DatabaseException(c.getName() + " não tem construtor sem argumentos");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Não foi possível preencher " + c.getName() + ": " + e);
        }
    }

    /** Where each key goes: a public one-argument setter, else a public field, else a private field with a public getter of that name. */
    private static Map<String, Member> setters(Class<?> c) {
        Map<String, Member> setters = SETTERS.get(c);
        if (setters != null) return setters;
        setters = new HashMap<>();
        Map<String, Boolean> getters = new HashMap<>();
        for (Method m : c.getMethods()) {
            String name = getterName(m);
            if (name != null) getters.put(name, true);
        }
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int mod = f.getModifiers();
                boolean visible = Modifier.isPublic(mod) || getters.containsKey(f.getName());
                if ((mod & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && visible && !setters.containsKey(f.getName())) {
                    f.setAccessible(true);
                    setters.put(f.getName(), f);
                }
            }
        }
        for (Method m : c.getMethods()) {
            String n = m.getName();
            if (n.startsWith("set") && n.length() > 3 && m.getParameterTypes().length == 1 && !Modifier.isStatic(m.getModifiers())) {
                setters.put(propertyName(n.substring(3)), m);
            }
        }
        SETTERS.put(c, setters);
        return setters;
    }
}
