/*
 * Stand-in for the Spectrum platform's RelationshipManager, which the host hands in:
 * reads relationships off the objects that the stand-in EntityManager stores.
 */
package com.pb.spectrum.api.persistence;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the items related to a stored object.
 */
public class RelationshipManager {

    private final EntityManager entityManager;

    /**
     * @param entityManager store the related items are read from
     */
    public RelationshipManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    /**
     * @param fromClass        class of the stored object
     * @param key              its key
     * @param relationshipType name of its List field that holds the related items
     * @param relatedClass     class of the related items
     * @param <T>              related type
     * @return the related items of that class; none when nothing is stored under the key
     */
    public <T> QueryResult<T> findRelated(Class<?> fromClass, Object key, String relationshipType,
            Class<T> relatedClass) {
        List<T> related = new ArrayList<>();
        Object from = this.entityManager.find(fromClass, key);
        if (from != null) {
            for (Object item : (List<?>) EntityManager.read(from, relationshipType)) {
                if (relatedClass.isInstance(item)) {
                    related.add(relatedClass.cast(item));
                }
            }
        }
        return () -> related;
    }
}
