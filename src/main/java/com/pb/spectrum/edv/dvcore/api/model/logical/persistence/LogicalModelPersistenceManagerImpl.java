/*
 * Stores logical models and their entities, links and attributes through the platform
 * EntityManager, keyed by derived strings. A model's key is its upper-cased name, an entity key
 * joins the model and entity names, and a link key adds the source, link and target names.
 * createLogicalModelNonTransactional stamps all of these before persisting. Update and delete
 * remove the stored model and its links and entities by these keys, and update then recreates the
 * model through the same create path. The transactional public methods wrap the non-transactional
 * ones, and the searches match a case-insensitive substring against the modelKey column.
 */
package com.pb.spectrum.edv.dvcore.api.model.logical.persistence;

import com.pb.spectrum.api.metadata.MetadataPersisterProvider;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.edv.dvcore.api.model.logical.Attribute;
import com.pb.spectrum.edv.dvcore.api.model.logical.Entity;
import com.pb.spectrum.edv.dvcore.api.model.logical.Link;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModel;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelPersistenceManager;

import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.springframework.transaction.annotation.Transactional;

/**
 * Persists logical model definitions.
 *
 */
public class LogicalModelPersistenceManagerImpl implements LogicalModelPersistenceManager {

    /**
     * Entity key: model "Sales" and entity "Customer" give "Sales.Customer", the form the
     * manager's modelNameOf parses back.
     */
    private static final String KEY_FORMAT = "%s.%s";
    /**
     * Link key, e.g. "Sales.(Customer)-Places->(Order)" for a link Places from Customer to Order.
     */
    private static final String LINK_KEY_FORMAT = "%s.(%s)-%s->(%s)";
    private final static String KEY_COLUMN = "modelKey";
    /**
     * The term is wrapped by Pattern.quote, so characters such as '.' match literally. (?i) makes
     * the rest case-insensitive, and the surrounding .* let the term appear anywhere in the key.
     */
    private final static String SEARCH_REGEX = ".*(?i)%s.*";

    private EntityManager entityManager;
    private RelationshipManager relationshipManager;
    private MetadataPersisterProvider metadataPersisterProvider;

    /**
     * Sets the EntityManager.
     *
     * @param entityManager entity manager
     */
    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    /**
     * Sets the RelationshipManager.
     *
     * @param relationshipManager relationship manager
     */
    public void setRelationshipManager(RelationshipManager relationshipManager) {
        this.relationshipManager = relationshipManager;
    }

    public void setMetadataPersisterProvider(MetadataPersisterProvider metadataPersisterProvider) {
        this.metadataPersisterProvider = metadataPersisterProvider;
    }

    /**
     * Provides a hook for spring initialization
     */
    public void initialize() {
        // All four stored types are registered here; setEntityManager must have run first.
        entityManager.registerEntity(Attribute.class);
        entityManager.registerEntity(Entity.class);
        entityManager.registerEntity(Link.class);
        entityManager.registerEntity(LogicalModel.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void createLogicalModel(LogicalModel logicalModel) {
        // Spring applies the transaction when this method is called through the bean proxy, and
        // the inner call runs inside it; rollbackFor makes checked exceptions roll back too.
        createLogicalModelNonTransactional(logicalModel);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LogicalModel getLogicalModel(String modelName) {

        // Returns whatever find yields for the upper-cased key; the manager treats null as not
        // found.
        return (LogicalModel)this.entityManager.find(LogicalModel.class, this.getModelKey(modelName));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateLogicalModel(String modelName, LogicalModel logicalModel) {

        // Same transaction wrapping as createLogicalModel, so the removes and the re-create commit
        // or roll back together.
        this.updateLogicalModelNonTransactional(modelName, logicalModel);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteLogicalModel(String modelName) {
        // Same transaction wrapping, covering the removal of the model and of its links and
        // entities.
        this.deleteLogicalModelNonTransactional(modelName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<String> listLogicalModelNames() {

        StatementBuilder sb = this.entityManager.createStatementBuilder();

        Select select = sb.select(LogicalModel.class);

        Query<LogicalModel> statement = this.entityManager.createQuery(select);

        // Full models are loaded only to read their names.
        List<LogicalModel> logicalModels = statement.execute().asList();

        List<String> logicalModelNames = logicalModels.stream()
                .map(LogicalModel::getName)
                .collect(Collectors.toList());

        return logicalModelNames;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<LogicalModel> listLogicalModels() {

        StatementBuilder sb = this.entityManager.createStatementBuilder();

        Select select = sb.select(LogicalModel.class);

        Query<LogicalModel> statement = this.entityManager.createQuery(select);

        return statement.execute().asList();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<LogicalModel> searchForModels(String searchTerm) {

        StatementBuilder sb = this.entityManager.createStatementBuilder();

        // Model keys are upper-cased names, so the (?i) flag is what lets a term like "sal" match
        // the key SALES.
        Select select = (Select) sb.select(LogicalModel.class)
                .where(StatementBuilder.regex(KEY_COLUMN, String.format(SEARCH_REGEX, Pattern.quote(searchTerm))));

        Query<LogicalModel> statement = this.entityManager.createQuery(select);

        return statement.execute().asList();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Entity> searchForEntities(String searchTerm) {

        StatementBuilder sb = this.entityManager.createStatementBuilder();

        // Same query shape as searchForModels, run against Entity.
        Select select = (Select) sb.select(Entity.class)
                .where(StatementBuilder.regex(KEY_COLUMN, String.format(SEARCH_REGEX, Pattern.quote(searchTerm))));

        Query<Entity> statement = this.entityManager.createQuery(select);

        return statement.execute().asList();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Attribute> searchForAttributes(String searchTerm) {

        StatementBuilder sb = this.entityManager.createStatementBuilder();

        // Same query shape as searchForModels, run against Attribute.
        Select select = (Select) sb.select(Attribute.class)
                .where(StatementBuilder.regex(KEY_COLUMN, String.format(SEARCH_REGEX, Pattern.quote(searchTerm))));

        Query<Attribute> statement = this.entityManager.createQuery(select);

        return statement.execute().asList();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Link> searchForLinks(String searchTerm) {

        StatementBuilder sb = this.entityManager.createStatementBuilder();

        // Same query shape as searchForModels, run against Link.
        Select select = (Select) sb.select(Link.class)
                .where(StatementBuilder.regex(KEY_COLUMN, String.format(SEARCH_REGEX, Pattern.quote(searchTerm))));

        Query<Link> statement = this.entityManager.createQuery(select);

        return statement.execute().asList();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateLogicalModelNonTransactional(String modelName, LogicalModel logicalModel) {

        // Get current instance to remove children
        LogicalModel oldLogicalModel = this.getLogicalModel(modelName);
        // Remove the old model too, as the new one may have another name
        this.entityManager.remove(LogicalModel.class, this.getModelKey(modelName));
        // Let create method do the updates
        this.deleteLinksAndEntities(oldLogicalModel);
        // The old instance is read first because its links and entities are needed after the model
        // row is gone. Everything old is removed before the create, so the new model can reuse the
        // old name and keys. The model must exist, since deleteLinksAndEntities dereferences it;
        // the manager's update checks existence first.
        this.createLogicalModelNonTransactional(logicalModel);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> List<T> findRelatedItems(String modelName, String relationshipType, Class<T> relatedItemClass) {
        // The relationship is looked up under the model key, so the case of the name does not
        // matter.
        return this.relationshipManager.findRelated(LogicalModel.class, this.getModelKey(modelName),
                relationshipType, relatedItemClass).asList();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createLogicalModelNonTransactional(LogicalModel logicalModel) {

        // Entities are persisted first, then links, then the model itself.
        for (Entity e : logicalModel.getEntities()) {
            // For each entity set the entity key
            e.setEntityKey(String.format(KEY_FORMAT, logicalModel.getName(), e.getName()));
            for (Attribute attribute : e.getAttributes()) {
                attribute.setKey(null);
                // Each attribute is restamped with the model name and its owning entity, which the
                // manager's attribute search filter reads.
                attribute.setModelName(logicalModel.getName());
                attribute.setParentEntityName(e.getName());
                attribute.setLinkAttribute(false);
            }
            this.entityManager.persist(e);
        }

        for (Link link : logicalModel.getLinks()) {
            // For each link set the link key and the keys of its source and target entities
            link.setLinkKey(String.format(LINK_KEY_FORMAT, logicalModel.getName(),
                    link.getSourceEntity().getName(), link.getName(), link.getTargetEntity().getName()));
            // The link's source and target entities get keys in entity-key form, so the manager
            // can derive a link's model by running modelNameOf on its source.
            link.getSourceEntity().setEntityKey(String.format(KEY_FORMAT, logicalModel.getName(),
                    link.getSourceEntity().getName()));
            link.getTargetEntity().setEntityKey(String.format(KEY_FORMAT, logicalModel.getName(),
                    link.getTargetEntity().getName()));

            for (Attribute attribute : link.getAttributes()) {
                attribute.setKey(null);
                attribute.setModelName(logicalModel.getName());
                // For a link attribute, the parent name is the link's name and the flag marks it
                // as belonging to a link.
                attribute.setParentEntityName(link.getName());
                attribute.setLinkAttribute(true);
            }
            this.entityManager.persist(link);
        }

        // The timestamp and key are set just before the model is persisted. The key is the
        // upper-cased name, so getLogicalModel finds the model under any casing.
        logicalModel.setLastModifiedDateTime(new Date());
        logicalModel.setModelKey(this.getModelKey(logicalModel.getName()));
        this.entityManager.persist(logicalModel);
    }

    private void deleteLogicalModelNonTransactional(String modelName) {

        // Get current instance to remove children
        LogicalModel oldLogicalModel = this.getLogicalModel(modelName);
        // Remove model
        if (oldLogicalModel != null) {
            // A model that is not stored makes delete a no-op here.
            this.entityManager.remove(LogicalModel.class, this.getModelKey(modelName));
            this.deleteLinksAndEntities(oldLogicalModel);
        }
    }

    private void deleteLinksAndEntities(LogicalModel logicalModel) {
        // Remove all links and entities of the model
        for (Link link : logicalModel.getLinks()) {
            // Removal uses the link and entity keys stored at creation; links are removed before
            // entities.
            this.entityManager.remove(Link.class, link.getLinkKey());
        }
        for (Entity e : logicalModel.getEntities()) {
            this.entityManager.remove(Entity.class, e.getEntityKey());
        }
    }

    private String getModelKey(String modelName) {

        // Uses the default locale; "Sales" and "sales" both map to "SALES", and a null name throws
        // NullPointerException.
        return modelName.toUpperCase();
    }
}
