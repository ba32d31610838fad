/*
 * Stand-in for the Spectrum platform's ProductSecurityManager, which the host hands in:
 * the security service for one principal, who holds every permission registered for a type.
 * A caller that needs a refusal overrides hasPermission.
 */
package com.pb.spectrum.api.security;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Checks the principal's permissions on controlled entities.
 */
public class ProductSecurityManager {

    private final Map<String, Set<ProductSecurityPermission>> permissions = new HashMap<>();
    private final Map<String, Set<Serializable>> controlledEntities = new HashMap<>();

    /**
     * Registers a type of controlled entity with its permissions.
     *
     * @param entityType  controlled entity type
     * @param permissions permissions it has
     */
    public void registerControlledEntityType(String entityType, ProductSecurityPermission[] permissions) {
        this.permissions.put(entityType, EnumSet.copyOf(Arrays.asList(permissions)));
    }

    /**
     * @param id         controlled entity id
     * @param entityType controlled entity type
     * @param permission permission asked for
     * @return true when the type was registered with the permission
     */
    public boolean hasPermission(Serializable id, String entityType, ProductSecurityPermission permission) {
        return this.permissions.getOrDefault(entityType, Collections.emptySet()).contains(permission);
    }

    /**
     * @param entityType controlled entity type
     * @param id         id of the new controlled entity
     */
    public void createControlledEntity(String entityType, Serializable id) {
        getControlledEntities(entityType).add(id);
    }

    /**
     * @param entityType controlled entity type
     * @param id         id of the controlled entity to drop
     */
    public void deleteControlledEntity(String entityType, Serializable id) {
        getControlledEntities(entityType).remove(id);
    }

    /**
     * @param entityType controlled entity type
     * @return ids of the type's controlled entities
     */
    public Set<Serializable> getControlledEntities(String entityType) {
        return this.controlledEntities.computeIfAbsent(entityType, type -> new HashSet<>());
    }

    /**
     * Removes every item whose id lacks the permission.
     *
     * @param collection items to filter
     * @param entityType controlled entity type
     * @param permission permission required
     * @param strategy   gives an item's id
     */
    public void filterCollection(Collection<?> collection, String entityType, ProductSecurityPermission permission,
            IdRetrievalStrategy strategy) {
        collection.removeIf(item -> !hasPermission(strategy.getId(item), entityType, permission));
    }
}
