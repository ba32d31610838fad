/*
 * Stand-in for the Spectrum platform's EntityManager, which the host hands in:
 * an in-memory store that keeps copies of registered objects under their keys,
 * as a database hands back copies of its rows.
 */
package com.pb.spectrum.api.persistence;

import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stores, finds, removes and queries persistent objects. An object's key is its field
 * named {@code key} or ending in {@code Key}; queries see it as the column {@link #KEY_COLUMN}.
 * The registered objects in an object's List fields are its owned children.
 */
public class EntityManager {

    /** The column that holds an object's key. */
    public static final String KEY_COLUMN = "modelKey";

    private final Map<Class<?>, Map<Object, Object>> tables = new HashMap<>();

    /**
     * Makes a class persistent.
     *
     * @param entityClass persistent class
     */
    public void registerEntity(Class<?> entityClass) {
        this.tables.putIfAbsent(entityClass, new LinkedHashMap<>());
    }

    /**
     * Stores a copy of the object under its key, after its owned children. A child without
     * a key gets "parent's key.child's name", set on the given child.
     *
     * @param object object to store
     */
    public void persist(Object object) {
        Object key = keyOf(object);
        for (Object child : children(object)) {
            Field childKey = field(child.getClass(), EntityManager::isKey);
            if (read(child, childKey) == null) {
                write(child, childKey, key + "." + read(child, "name"));
            }
            persist(child);
        }
        table(object.getClass()).put(key, copy(object));
    }

    /**
     * @param entityClass persistent class
     * @param key         key
     * @param <T>         persistent type
     * @return a copy of the object stored under the key, or null
     */
    public <T> T find(Class<T> entityClass, Object key) {
        return entityClass.cast(copy(table(entityClass).get(key)));
    }

    /**
     * Drops the object stored under the key and its owned children.
     *
     * @param entityClass persistent class
     * @param key         key
     */
    public void remove(Class<?> entityClass, Object key) {
        Object object = table(entityClass).remove(key);
        if (object != null) {
            for (Object child : children(object)) {
                remove(child.getClass(), keyOf(child));
            }
        }
    }

    /**
     * @return a new statement builder
     */
    public StatementBuilder createStatementBuilder() {
        return new StatementBuilder();
    }

    /**
     * @param select statement to run
     * @param <T>    selected type
     * @return a query listing copies of the selected objects that meet its condition
     */
    @SuppressWarnings("unchecked")
    public <T> Query<T> createQuery(Select select) {
        return () -> {
            List<T> rows = new ArrayList<>();
            table(select.getSelectedClass()).forEach((key, object) -> {
                if (select.getCondition().test(Collections.singletonMap(KEY_COLUMN, key))) {
                    rows.add((T) copy(object));
                }
            });
            return () -> rows;
        };
    }

    static Object read(Object object, String fieldName) {
        return read(object, field(object.getClass(), fieldName::equals));
    }

    private Map<Object, Object> table(Class<?> entityClass) {
        Map<Object, Object> table = this.tables.get(entityClass);
        if (table == null) {
            throw new IllegalArgumentException(entityClass.getName() + " is not a registered entity");
        }
        return table;
    }

    private List<Object> children(Object object) {
        List<Object> children = new ArrayList<>();
        for (Field field : object.getClass().getDeclaredFields()) {
            if (List.class.isAssignableFrom(field.getType())) {
                for (Object item : (List<?>) read(object, field)) {
                    if (this.tables.containsKey(item.getClass())) {
                        children.add(item);
                    }
                }
            }
        }
        return children;
    }

    private static boolean isKey(String fieldName) {
        return fieldName.equals("key") || fieldName.endsWith("Key");
    }

    private static Object keyOf(Object object) {
        return read(object, field(object.getClass(), EntityManager::isKey));
    }

    private static Field field(Class<?> type, Predicate<String> named) {
        for (Field field : type.getDeclaredFields()) {
            if (named.test(field.getName())) {
                field.setAccessible(true);
                return field;
            }
        }
        throw new IllegalArgumentException(type.getName() + " has no such field");
    }

    private static Object read(Object object, Field field) {
        try {
            field.setAccessible(true);
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Object object, Field field, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object copy(Object object) {
        if (object == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(object);
            }
            return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
