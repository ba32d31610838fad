package com.pb.spectrum.edv.dvcore.api.model.logical;

import com.pb.spectrum.api.security.ProductSecurityPermission;

import java.util.List;

/**
 * Manages logical model definitions on behalf of the principal,
 * checking its permissions.
 *
 */
public interface LogicalModelManager {

    /**
     * Creates a new LogicalModel.
     *
     * @param logicalModel logical model instance
     * @throws LogicalModelConfigurationException if it exists or the principal may not create it
     */
    void createLogicalModel(LogicalModel logicalModel) throws LogicalModelConfigurationException;

    /**
     * Retrieves a model by name.
     *
     * @param modelName logical model name
     * @return the logical model instance
     * @throws LogicalModelConfigurationException if it is not found or the principal may not read it
     */
    LogicalModel getLogicalModel(String modelName) throws LogicalModelConfigurationException;

    /**
     * Replaces a logical model.
     *
     * @param modelName    existing logical model name
     * @param logicalModel updated logical model
     * @throws LogicalModelConfigurationException if it is not found, the principal may not write it
     *         or another model has the new name
     */
    void updateLogicalModel(String modelName, LogicalModel logicalModel) throws LogicalModelConfigurationException;

    /**
     * Deletes a model and it's entities/links by model name.
     *
     * @param modelName logical model name
     * @throws LogicalModelConfigurationException if it is not found or the principal may not delete it
     */
    void deleteLogicalModel(String modelName) throws LogicalModelConfigurationException;

    /**
     * Copies a logical model under a new name.
     *
     * @param logicalModel logical model to copy
     * @param newModelName name of the copy
     * @throws LogicalModelConfigurationException if the copy exists or the principal may not create it
     */
    void copyLogicalModel(LogicalModel logicalModel, String newModelName) throws LogicalModelConfigurationException;

    /**
     * Lists the names of the Logical models the principal may read.
     *
     * @return list of logical model names
     * @throws LogicalModelConfigurationException on a configuration error
     */
    List<String> listLogicalModelNames() throws LogicalModelConfigurationException;

    /**
     * Lists the defined Logical models the principal may read.
     *
     * @return list of defined logical models
     * @throws LogicalModelConfigurationException on a configuration error
     */
    List<LogicalModel> listLogicalModels() throws LogicalModelConfigurationException;

    /**
     * Lists the names of a model's entities and links.
     *
     * @param modelName logical model name
     * @return entity names, then link names
     * @throws LogicalModelConfigurationException if it is not found or the principal may not read it
     */
    List<String> listLogicalModelEntities(String modelName) throws LogicalModelConfigurationException;

    /**
     * Checks whether a model exists.
     *
     * @param modelName logical model name
     * @return true if it exists
     */
    boolean checkIfLogicalModelExists(String modelName);

    /**
     * Registers the model as a controlled entity with the security manager.
     *
     * @param logicalModel logical model instance
     */
    void createControlledEntity(LogicalModel logicalModel);

    /**
     * Checks that the principal holds a permission on a model.
     *
     * @param logicalModelName logical model name
     * @param permissions      permission required
     * @throws LogicalModelConfigurationException if the principal lacks it
     */
    void checkPermissions(String logicalModelName, ProductSecurityPermission permissions)
            throws LogicalModelConfigurationException;

    /**
     * For a logical model, it finds related metadata items.
     *
     * @param modelName        model name
     * @param relationshipType relationship type
     * @param relatedItemClass related item type
     * @param <T>              related type
     * @return list of related items
     */
    <T> List<T> findRelatedItems(String modelName, String relationshipType, Class<T> relatedItemClass);

    /**
     * Searches for Models whose key contains the search term,
     * among those the principal may read.
     *
     * @param searchTerm search term
     * @return matching models
     */
    List<LogicalModel> searchForModels(String searchTerm);

    /**
     * Searches for Entities whose key contains the search term,
     * in the models the principal may read.
     *
     * @param searchTerm search term
     * @return matching entities
     */
    List<Entity> searchForEntities(String searchTerm);

    /**
     * Searches for Links whose key contains the search term,
     * in the models the principal may read.
     *
     * @param searchTerm search term
     * @return matching links
     */
    List<Link> searchForLinks(String searchTerm);

    /**
     * Searches for Attributes whose key contains the search term,
     * in the models the principal may read.
     *
     * @param searchTerm search term
     * @return matching attributes
     */
    List<Attribute> searchForAttributes(String searchTerm);

    /**
     * Inserts a new LogicalModel non-transactionally.
     *
     * @param logicalModel logical model instance
     */
    void createLogicalModelNonTransactional(LogicalModel logicalModel);
}
