package com.pb.spectrum.edv.dvcore.api.model.logical;

import java.util.List;

/**
 * Persists logical model definitions.
 *
 */
public interface LogicalModelPersistenceManager {

    /**
     * Inserts a new LogicalModel.
     *
     * @param logicalModel logical model instance
     */
    void createLogicalModel(LogicalModel logicalModel);

    /**
     * Retrieves a model by name.
     *
     * @param modelName logical model name
     * @return the logical model instance
     */
    LogicalModel getLogicalModel(String modelName);

    /**
     * Replaces a logical model.
     *
     * @param modelName      existing logical model name
     * @param logicalModel   updated logical model
     */
    void updateLogicalModel(String modelName, LogicalModel logicalModel);

    /**
     * Deletes a model and it's entities/links
     * by model name.
     *
     * @param modelName logical model name
     */
    void deleteLogicalModel(String modelName);

    /**
     * Lists the names of all defined Logical models.
     *
     * @return list of defined logical model names
     */
    List<String> listLogicalModelNames();

    /**
     * Lists all defined Logical models.
     *
     * @return list of defined logical models
     */
    List<LogicalModel> listLogicalModels();

    /**
     * Searches for Models whose key
     * matches the search term
     *
     * @param searchTerm search term
     * @return matching models
     */
    List<LogicalModel> searchForModels(String searchTerm);

    /**
     * Searches for Entities whose key
     * matches the search term
     *
     * @param searchTerm search term
     * @return matching entities
     */
    List<Entity> searchForEntities(String searchTerm);

    /**
     * Searches for Attributes whose key
     * matches the search term
     *
     * @param searchTerm search term
     * @return matching attributes
     */
    List<Attribute> searchForAttributes(String searchTerm);
    /**
     * Searches for Links whose key
     * matches the search term
     *
     * @param searchTerm search term
     * @return matching links
     */
    List<Link> searchForLinks(String searchTerm);

    /**
     * Inserts a new LogicalModel non-transactionally.
     *
     * @param logicalModel logical model instance
     */
    void createLogicalModelNonTransactional(LogicalModel logicalModel);

    /**
     * Updates an existing LogicalModel non-transactionally.
     *
     * @param modelName      logical model name
     * @param logicalModel logical model instance
     */
    void updateLogicalModelNonTransactional(String modelName, LogicalModel logicalModel);

    /**
     * For a logical model, it finds related metadata items.
     * @param modelName        model name
     * @param relationshipType relationship type
     * @param relatedItemClass related item type
     * @param <T>              related type
     * @return list of related items
     */
    <T> List<T> findRelatedItems(String modelName, String relationshipType, Class<T> relatedItemClass);
}
