package com.pb.spectrum.edv.dvcore.api.model.logical.example;

import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.edv.dvcore.api.model.logical.Attribute;
import com.pb.spectrum.edv.dvcore.api.model.logical.Entity;
import com.pb.spectrum.edv.dvcore.api.model.logical.Link;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModel;
import com.pb.spectrum.edv.dvcore.api.model.logical.config.LogicalModelManagerImpl;
import com.pb.spectrum.edv.dvcore.api.model.logical.persistence.LogicalModelPersistenceManagerImpl;

import java.util.stream.Collectors;

/**
 * Does the host's part with the stand-ins in stubs/, then creates and reads a small model.
 *
 */
public class LogicalModelExample {

    /**
     * Wires and initializes the beans as the host's Spring does.
     *
     * @param productSecurityManager security service of the principal
     * @return the logical model manager
     */
    public static LogicalModelManagerImpl start(ProductSecurityManager productSecurityManager) {
        EntityManager entityManager = new EntityManager();
        LogicalModelPersistenceManagerImpl persistenceManager = new LogicalModelPersistenceManagerImpl();
        persistenceManager.setEntityManager(entityManager);
        persistenceManager.setRelationshipManager(new RelationshipManager(entityManager));
        persistenceManager.initialize();

        LogicalModelManagerImpl manager = new LogicalModelManagerImpl();
        manager.setLogicalModelPersistenceManager(persistenceManager);
        manager.setProductSecurityManager(productSecurityManager);
        manager.initialize();
        return manager;
    }

    /**
     * Creates the model Sales and prints what the manager lists and finds.
     *
     * @param args unused
     * @throws Exception when the manager refuses
     */
    public static void main(String[] args) throws Exception {
        LogicalModelManagerImpl manager = start(new ProductSecurityManager());
        manager.createLogicalModel(sampleModel("Sales"));

        System.out.println("Models: " + manager.listLogicalModelNames());
        System.out.println("Entities and links of Sales: " + manager.listLogicalModelEntities("Sales"));
        System.out.println("Attributes matching 'customer': " + manager.searchForAttributes("customer").stream()
                .map(Attribute::getKey)
                .collect(Collectors.toList()));
    }

    /**
     * Builds a small model: Customer (id, name) -places (since)-> Order (id).
     *
     * @param name model name
     * @return the model, not yet stored
     */
    public static LogicalModel sampleModel(String name) {
        LogicalModel model = new LogicalModel();
        model.setName(name);
        Entity customer = entity("Customer", "id", "name");
        Entity order = entity("Order", "id");
        Link places = new Link();
        places.setName("places");
        places.setSourceEntity(customer);
        places.setTargetEntity(order);
        places.getAttributes().add(attribute("since"));
        model.getEntities().add(customer);
        model.getEntities().add(order);
        model.getLinks().add(places);
        return model;
    }

    private static Entity entity(String name, String... attributeNames) {
        Entity entity = new Entity();
        entity.setName(name);
        for (String attributeName : attributeNames) {
            entity.getAttributes().add(attribute(attributeName));
        }
        return entity;
    }

    private static Attribute attribute(String name) {
        Attribute attribute = new Attribute();
        attribute.setName(name);
        return attribute;
    }
}
