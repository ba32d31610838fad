/*
 * Guards logical model operations with per-model permission checks, then hands storage to the
 * persistence manager. Each model name also serves as the id of a secured entity of type
 * securedEntityType. Create, read, write and delete ask productSecurityManager about that name,
 * and creation and deletion also add or remove the matching controlled entity. List and search
 * results come back from persistence unfiltered and are pruned through filterReadable, using a
 * lambda per item type that derives the owning model name. Both setters must run before initialize
 * and before the other methods, since those methods dereference these two fields.
 */
package com.pb.spectrum.edv.dvcore.api.model.logical.config;

import com.pb.spectrum.api.security.IdRetrievalStrategy;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.edv.dvcore.api.model.logical.Attribute;
import com.pb.spectrum.edv.dvcore.api.model.logical.Entity;
import com.pb.spectrum.edv.dvcore.api.model.logical.Link;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModel;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelConfigurationException;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelErrorCodes;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelManager;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelPersistenceManager;
import com.pb.spectrum.edv.dvcore.api.model.logical.SecurityConstants;

import java.io.Serializable;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Implementation of the LogicalModelManager
 * interface.  Orchestrates common logical model functionality.
 *
 */
public class LogicalModelManagerImpl implements LogicalModelManager {

    /**
     * Source of stored models; its lookups upper-case the name, so the existence checks in this
     * class ignore case.
     */
    private LogicalModelPersistenceManager logicalModelPersistenceManager;
    private ProductSecurityManager productSecurityManager;

    /**
     * Evaluates to "Metadata Insights.Logical Model"; this one type string is used for
     * registration, permission checks and controlled entities alike.
     */
    private static final String securedEntityType = SecurityConstants.METADATA_SECURITY_PREFIX +
        SecurityConstants.LOGICAL_MODEL_SECURITY_ENTITY_NAME;

    /**
     * Sets the LogicalModelPersistenceManager.
     *
     * @param logicalModelPersistenceManager logical model persistence manager
     */
    public void setLogicalModelPersistenceManager(LogicalModelPersistenceManager logicalModelPersistenceManager) {
        this.logicalModelPersistenceManager = logicalModelPersistenceManager;
    }

    /**
     * Sets the ProductSecurityManager.
     *
     * @param productSecurityManager product security manager
     */
    public void setProductSecurityManager(ProductSecurityManager productSecurityManager) {
        this.productSecurityManager = productSecurityManager;
    }

    /**
     * Provides a hook for spring initialization
     */
    public void initialize() {
        // Registers the secured type with the four permissions the methods below check; it
        // dereferences productSecurityManager, so setProductSecurityManager must have been called
        // first.
        productSecurityManager.registerControlledEntityType(
                securedEntityType,
                new ProductSecurityPermission[]{
                ProductSecurityPermission.READ,
                ProductSecurityPermission.WRITE,
                ProductSecurityPermission.CREATE,
                ProductSecurityPermission.DELETE});
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createLogicalModel(LogicalModel logicalModel) throws LogicalModelConfigurationException {

        // Existence is checked before permission, so a taken name yields the already-exists error
        // even for a caller lacking CREATE; "Sales" also clashes with a stored "SALES", because
        // the lookup upper-cases the name.
        LogicalModel existingModel = this.logicalModelPersistenceManager.getLogicalModel(logicalModel.getName());
        if (existingModel != null) {
            throw new LogicalModelConfigurationException(
                    LogicalModelErrorCodes.SDF_CFG_LM_ALREADY_EXISTS.name(),
                    LogicalModelErrorCodes.SDF_CFG_LM_ALREADY_EXISTS.getDetail());
        }

        // CREATE is checked against the new model's own name, which is also the id the controlled
        // entity is then created under.
        if(this.productSecurityManager.hasPermission(
                logicalModel.getName(),
                securedEntityType,
                ProductSecurityPermission.CREATE)) {

            // The controlled entity is registered before the model is persisted
            this.productSecurityManager.createControlledEntity(securedEntityType, logicalModel.getName());

            // Persistence stamps keys on the model, its entities, links and attributes before
            // storing them.
            this.logicalModelPersistenceManager.createLogicalModel(logicalModel);
        } else {
            throw new LogicalModelConfigurationException(
                    LogicalModelErrorCodes.SDF_CFG_LM_ACCESS_DENIED_CREATE.name(),
                    LogicalModelErrorCodes.SDF_CFG_LM_ACCESS_DENIED_CREATE.getDetail());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LogicalModel getLogicalModel(String modelName) throws LogicalModelConfigurationException {

        // Permission comes first here, so a caller without READ gets access denied whether or not
        // the model exists; only an authorized caller can learn that it is missing.
        if(this.productSecurityManager.hasPermission(
                modelName,
                securedEntityType,
                ProductSecurityPermission.READ)) {

            LogicalModel rtn = this.logicalModelPersistenceManager.getLogicalModel(modelName);
            if (rtn == null) {
                throw new LogicalModelConfigurationException(
                        LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND.name(),
                        String.format(LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND.getDetail(), modelName));
            }

            return rtn;
        } else {
            throw new LogicalModelConfigurationException(
                    LogicalModelErrorCodes.SDF_CFG_LM_ACCESS_DENIED_READ.name(),
                    String.format(LogicalModelErrorCodes.SDF_CFG_LM_ACCESS_DENIED_READ.getDetail(), modelName));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteLogicalModel(String modelName) throws LogicalModelConfigurationException {

        // Unlike getLogicalModel, existence is checked before permission, so an unknown name gives
        // not-found to any caller.
        LogicalModel existingModel = this.logicalModelPersistenceManager.getLogicalModel(modelName);
        if (existingModel != null) {
            if(this.productSecurityManager.hasPermission(
                    modelName,
                    securedEntityType,
                    ProductSecurityPermission.DELETE)) {
                // The stored model, entities and links are removed first, so the controlled entity
                // is dropped only once the persistence delete has returned without throwing.
                this.logicalModelPersistenceManager.deleteLogicalModel(modelName);
                this.productSecurityManager.deleteControlledEntity(securedEntityType, modelName);
            } else {
                throw new LogicalModelConfigurationException(
                        LogicalModelErrorCodes.SDF_CFG_LM_ACCESS_DENIED_DELETE.name(),
                        String.format(LogicalModelErrorCodes.SDF_CFG_LM_ACCESS_DENIED_DELETE.getDetail(), modelName));
            }
        } else {
            throw new LogicalModelConfigurationException(
                    LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND.name(),
                    String.format(LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND.getDetail(), modelName));
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<String> listLogicalModelNames() throws LogicalModelConfigurationException {
        List<String> logicalModelNames = this.logicalModelPersistenceManager.listLogicalModelNames();

        // Filter the list and remove any that the principal does not have READ permissions for.
        this.productSecurityManager.filterCollection(logicalModelNames, securedEntityType,
                ProductSecurityPermission.READ, (IdRetrievalStrategy & Serializable) (logicalModelName) -> {
                    // Each name is itself the secured entity id, so the strategy returns it
                    // unchanged; the intersection cast makes the lambda Serializable as well as an
                    // IdRetrievalStrategy.
                    return (Serializable) logicalModelName;
                });

        // The list that was handed to filterCollection is returned; any value filterCollection
        // returns is ignored.
        return logicalModelNames;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<LogicalModel> listLogicalModels() throws LogicalModelConfigurationException {
        // Each model is filtered by its own name.
        return filterReadable(this.logicalModelPersistenceManager.listLogicalModels(),
                (IdRetrievalStrategy & Serializable) (logicalModel) -> ((LogicalModel) logicalModel).getName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<String> listLogicalModelEntities(String modelName) throws LogicalModelConfigurationException {

        if(this.productSecurityManager.hasPermission(
                modelName,
                securedEntityType,
                ProductSecurityPermission.READ)) {
            LogicalModel logicalModel = this.logicalModelPersistenceManager.getLogicalModel(modelName);
            if (logicalModel != null) {
                // Entity names come first and link names are appended to the same list, so a model
                // with entities A and B and link L yields [A, B, L].
                List<String> elementNames = logicalModel.getEntities()
                        .stream()
                        .map(Entity::getName)
                        .collect(Collectors.toList());

                //Add link names to list
                for (Link link : logicalModel.getLinks()) {
                    elementNames.add(link.getName());
                }

                return elementNames;
            } else {
                throw new LogicalModelConfigurationException(
                        LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND.name(),
                        String.format(LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND.getDetail(), modelName));
            }
        } else {
            throw new LogicalModelConfigurationException(
                    LogicalModelErrorCodes.SDF_CFG_LM_ACCESS_DENIED_READ.name(),
                    String.format(LogicalModelErrorCodes.SDF_CFG_LM_ACCESS_DENIED_READ.getDetail(), modelName));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean checkIfLogicalModelExists(String modelName) {
        // No permission check is made, so any caller can find out whether a name is taken; the
        // lookup ignores case.
        return this.logicalModelPersistenceManager.getLogicalModel(modelName) != null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createControlledEntity(LogicalModel logicalModel) {
        // Only the security record is created and nothing is persisted, whereas createLogicalModel
        // does both.
        this.productSecurityManager.createControlledEntity(securedEntityType, logicalModel.getName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkPermissions(String logicalModelName, ProductSecurityPermission permissions)
            throws LogicalModelConfigurationException {

        // The caller chooses the permission; the error detail is formatted with the permission
        // name first, then the model name.
        if(!this.productSecurityManager.hasPermission(
                logicalModelName,
                securedEntityType,
                permissions)) {

            throw new LogicalModelConfigurationException(
                    LogicalModelErrorCodes.SDF_CFG_LM_ACCESS_DENIED.name(),
                    String.format(LogicalModelErrorCodes.SDF_CFG_LM_ACCESS_DENIED.getDetail(),
                            permissions.name(), logicalModelName));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateLogicalModel(String modelName, LogicalModel logicalModel)
        throws LogicalModelConfigurationException {

        // Existence comes before the WRITE check, so an unknown name gives not-found to any
        // caller.
        LogicalModel existingModel = this.logicalModelPersistenceManager.getLogicalModel(modelName);
        if (existingModel != null) {
            if(this.productSecurityManager.hasPermission(
                    modelName,
                    securedEntityType,
                    ProductSecurityPermission.WRITE)) {
                // The logical model will be entirely replaced, but not another one under its new name.
                LogicalModel namesake = this.logicalModelPersistenceManager.getLogicalModel(logicalModel.getName());
                // A namesake that is the model itself is allowed. Renaming "Sales" to "SALES"
                // finds the same stored model, keyed SALES on both sides, so it passes; renaming
                // to "Orders" while another model keyed ORDERS exists throws.
                if (namesake != null && !namesake.getModelKey().equals(existingModel.getModelKey())) {
                    throw new LogicalModelConfigurationException(
                            LogicalModelErrorCodes.SDF_CFG_LM_ALREADY_EXISTS.name(),
                            LogicalModelErrorCodes.SDF_CFG_LM_ALREADY_EXISTS.getDetail());
                }
                // Persistence removes the old model under modelName and recreates it under
                // logicalModel's name.
                this.logicalModelPersistenceManager.updateLogicalModel(modelName, logicalModel);
            } else {
                throw new LogicalModelConfigurationException(
                        LogicalModelErrorCodes.SDF_CFG_LM_ACCESS_DENIED_WRITE.name(),
                        String.format(LogicalModelErrorCodes.SDF_CFG_LM_ACCESS_DENIED_WRITE.getDetail(), modelName));
            }
        } else {
            throw new LogicalModelConfigurationException(
                    LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND.name(),
                    String.format(LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND.getDetail(), modelName));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> List<T> findRelatedItems(String modelName, String relationshipType, Class<T> relatedItemClass) {
        // Passed straight through with no permission check.
        return this.logicalModelPersistenceManager.findRelatedItems(modelName, relationshipType, relatedItemClass);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<LogicalModel> searchForModels(String searchTerm) {
        return filterReadable(this.logicalModelPersistenceManager.searchForModels(searchTerm),
                (IdRetrievalStrategy & Serializable) (logicalModel) -> ((LogicalModel) logicalModel).getName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Entity> searchForEntities(String searchTerm) {
        // Entities are filtered by the model name that modelNameOf cuts out of their key.
        return filterReadable(this.logicalModelPersistenceManager.searchForEntities(searchTerm),
                (IdRetrievalStrategy & Serializable) (entity) -> modelNameOf((Entity) entity));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Link> searchForLinks(String searchTerm) {
        // A link is filtered by the model of its source entity, read from that entity's key.
        return filterReadable(this.logicalModelPersistenceManager.searchForLinks(searchTerm),
                (IdRetrievalStrategy & Serializable) (link) -> modelNameOf(((Link) link).getSourceEntity()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Attribute> searchForAttributes(String searchTerm) {
        // Attributes carry their model name directly; persistence stamped it when the model was
        // created.
        return filterReadable(this.logicalModelPersistenceManager.searchForAttributes(searchTerm),
                (IdRetrievalStrategy & Serializable) (attribute) -> ((Attribute) attribute).getModelName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createLogicalModelNonTransactional(LogicalModel logicalModel) {
        // Skips the existence check, the permission check and the controlled-entity registration
        // that createLogicalModel performs.
        this.logicalModelPersistenceManager.createLogicalModelNonTransactional(logicalModel);
    }

    /**
     * {@inheritDoc}
     */
    public void copyLogicalModel(LogicalModel logicalModel, String newModelName) throws LogicalModelConfigurationException {
        // The passed model is modified in place rather than copied, so the caller's instance ends
        // up with the new name.
        logicalModel.setName(newModelName);
        // The key follows the same upper-case rule that persistence uses, e.g. "Sales Copy"
        // becomes "SALES COPY".
        logicalModel.setModelKey(newModelName.toUpperCase());
        // Goes through createLogicalModel, so the new name must be free and the caller needs
        // CREATE on it.
        createLogicalModel(logicalModel);
    }


    public void updateLogicalModelNonTransactional(String modelName, LogicalModel logicalModel) {
        // Skips the existence, WRITE and rename-clash checks of updateLogicalModel.
        this.logicalModelPersistenceManager.updateLogicalModelNonTransactional(modelName, logicalModel);
    }

    // Removes the items of the models that the principal does not have READ permissions for.
    private <T> List<T> filterReadable(List<T> items, IdRetrievalStrategy modelNameStrategy) {
        // filterCollection applies the READ check to the id the strategy yields for each item; the
        // list passed in is then returned.
        this.productSecurityManager.filterCollection(items, securedEntityType,
                ProductSecurityPermission.READ, modelNameStrategy);
        return items;
    }

    // An entity key is "<model name>.<entity name>".
    private static String modelNameOf(Entity entity) {
        // Cuts the entity name and its dot from the end of the key. For key "Sales.Customer" and
        // name "Customer", 14 - 8 - 1 = 5 gives "Sales"; a model name containing dots still comes
        // out whole, because the cut is measured from the end.
        return entity.getEntityKey().substring(0, entity.getEntityKey().length() - entity.getName().length() - 1);
    }
}
