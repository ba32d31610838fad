/*
 * Drives the manager returned by start, which stores models through a persistence manager over an
 * in-memory EntityManager, through create, read, update, delete, copy, list and search calls, and
 * checks the keys and stamps it sets and the error codes it throws. Each test instance builds its
 * own security manager and manager as fields, so no stored model carries over from another test.
 * The refusing helper denies every permission on named models. The tests rely on
 * createLogicalModelNonTransactional storing a model even under a refused name. assertFails ties
 * each refusal to its code through the message prefix that LogicalModelConfigurationException
 * builds.
 */
package com.pb.spectrum.edv.dvcore.api.model.logical.config;

import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.edv.dvcore.api.model.logical.Attribute;
import com.pb.spectrum.edv.dvcore.api.model.logical.Entity;
import com.pb.spectrum.edv.dvcore.api.model.logical.Link;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModel;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelConfigurationException;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelErrorCodes;
import com.pb.spectrum.edv.dvcore.api.model.logical.SecurityConstants;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import static com.pb.spectrum.edv.dvcore.api.model.logical.example.LogicalModelExample.sampleModel;
import static com.pb.spectrum.edv.dvcore.api.model.logical.example.LogicalModelExample.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * Runs each job of LogicalModelManagerImpl through LogicalModelPersistenceManagerImpl,
 * wired as the host wires them.
 */
public class LogicalModelManagerImplTest {

    /**
     * The type under which models are registered with the security manager; getControlledEntities
     * is queried with it to see whether a model name was registered or dropped.
     */
    private static final String SECURED_ENTITY_TYPE = SecurityConstants.METADATA_SECURITY_PREFIX
            + SecurityConstants.LOGICAL_MODEL_SECURITY_ENTITY_NAME;

    private final ProductSecurityManager security = new ProductSecurityManager();
    /**
     * Shares the security field with the manager, so tests can inspect what the manager registered
     * there.
     */
    private final LogicalModelManagerImpl manager = start(this.security);

    @Test
    public void createThenGetGivesKeysAndStamp() throws Exception {
        this.manager.createLogicalModel(sampleModel("Sales"));
        LogicalModel model = this.manager.getLogicalModel("Sales");

        // Keys are derived from the name. The model key upper-cases it ("Sales" gives "SALES"),
        // but entity keys start with the name, not the model key. Link keys read
        // "model.(source)-link->(target)", and each attribute key appends "." and its own name to
        // its parent's key.
        assertEquals("SALES", model.getModelKey());
        assertNotNull(model.getLastModifiedDateTime());
        // Index 0 works because stored entities and attributes keep the order in which sampleModel
        // added them.
        Entity customer = model.getEntities().get(0);
        assertEquals("Sales.Customer", customer.getEntityKey());
        Attribute id = customer.getAttributes().get(0);
        assertEquals("Sales.Customer.id", id.getKey());
        assertEquals("Sales", id.getModelName());
        assertEquals("Customer", id.getParentEntityName());
        assertFalse(id.isLinkAttribute());
        Link places = model.getLinks().get(0);
        assertEquals("Sales.(Customer)-places->(Order)", places.getLinkKey());
        Attribute since = places.getAttributes().get(0);
        assertEquals("Sales.(Customer)-places->(Order).since", since.getKey());
        assertEquals("places", since.getParentEntityName());
        assertTrue(since.isLinkAttribute());
        assertTrue(this.security.getControlledEntities(SECURED_ENTITY_TYPE).contains("Sales"));
    }

    @Test
    public void updateReplacesEntitiesAndLinks() throws Exception {
        this.manager.createLogicalModel(sampleModel("Sales"));
        // orderOnly keeps only Order, so the update must replace the stored parts, not merge them.
        // The three searches find nothing left of Customer, places or keys such as
        // "Sales.Customer.id".
        this.manager.updateLogicalModel("Sales", orderOnly("Sales"));

        assertEquals(Collections.singletonList("Order"), this.manager.listLogicalModelEntities("Sales"));
        assertTrue(this.manager.searchForEntities("Customer").isEmpty());
        assertTrue(this.manager.searchForLinks("places").isEmpty());
        assertTrue(this.manager.searchForAttributes("Customer").isEmpty());

        // Passing a model with another name renames it, and the old name no longer lists.
        this.manager.updateLogicalModel("Sales", orderOnly("Sales2"));
        assertEquals(Collections.singletonList("Sales2"), this.manager.listLogicalModelNames());
    }

    @Test
    public void deleteRemovesModelWithItsParts() throws Exception {
        this.manager.createLogicalModel(sampleModel("Sales"));
        this.manager.deleteLogicalModel("Sales");

        assertFalse(this.manager.checkIfLogicalModelExists("Sales"));
        // "Sales" occurs in every key of that model, so these empty results show that delete drops
        // its entities, links and attributes too.
        assertTrue(this.manager.searchForEntities("Sales").isEmpty());
        assertTrue(this.manager.searchForLinks("Sales").isEmpty());
        assertTrue(this.manager.searchForAttributes("Sales").isEmpty());
        assertFalse(this.security.getControlledEntities(SECURED_ENTITY_TYPE).contains("Sales"));
    }

    @Test
    public void copyMakesNewModelAndLeavesOriginal() throws Exception {
        this.manager.createLogicalModel(sampleModel("Sales"));
        this.manager.copyLogicalModel(this.manager.getLogicalModel("Sales"), "Sales2");

        LogicalModel copy = this.manager.getLogicalModel("Sales2");
        assertEquals("SALES2", copy.getModelKey());
        assertEquals("Sales2.Customer", copy.getEntities().get(0).getEntityKey());
        assertEquals("Sales.Customer", this.manager.getLogicalModel("Sales").getEntities().get(0).getEntityKey());
    }

    @Test
    public void listsAndSearchesLeaveOutWhatThePrincipalCannotRead() throws Exception {
        // Only Secret is refused. Sales alone yields 1 model, 2 entities (Customer, Order), 1 link
        // and 4 attributes (id, name, id, since), and the empty term matches every key.
        LogicalModelManagerImpl manager = refusing("Secret");
        manager.createLogicalModelNonTransactional(sampleModel("Sales"));
        manager.createLogicalModelNonTransactional(sampleModel("Secret"));

        assertEquals(Collections.singletonList("Sales"), manager.listLogicalModelNames());
        assertEquals(1, manager.listLogicalModels().size());
        assertEquals(1, manager.searchForModels("").size());
        assertEquals(2, manager.searchForEntities("").size());
        assertEquals(1, manager.searchForLinks("").size());
        assertEquals(4, manager.searchForAttributes("").size());
    }

    @Test
    public void readsEntityNamesExistenceAndRelatedItems() throws Exception {
        this.manager.createLogicalModel(sampleModel("Sales"));

        // Entity names come first in model order, then link names.
        assertEquals(Arrays.asList("Customer", "Order", "places"), this.manager.listLogicalModelEntities("Sales"));
        assertTrue(this.manager.checkIfLogicalModelExists("Sales"));
        assertFalse(this.manager.checkIfLogicalModelExists("Other"));
        List<String> related = this.manager.findRelatedItems("Sales", "entities", Entity.class).stream()
                .map(Entity::getEntityKey)
                .collect(Collectors.toList());
        // The "entities" relationship returns the model's stored entities in model order.
        assertEquals(Arrays.asList("Sales.Customer", "Sales.Order"), related);
    }

    @Test
    public void searchesMatchKeysIgnoringCase() throws Exception {
        this.manager.createLogicalModel(sampleModel("Sales"));
        this.manager.createLogicalModel(sampleModel("Other"));

        // "sal" matches "SALES" but not "OTHER", so case is ignored.
        assertEquals("Sales", this.manager.searchForModels("sal").get(0).getName());
        assertEquals(1, this.manager.searchForModels("sal").size());
        assertEquals("Sales.Customer", this.manager.searchForEntities("sales.cust").get(0).getEntityKey());
        // Matches Sales.Customer.id and Sales.Customer.name, but not the link attribute, whose key
        // has "(Customer)" where this term has "Customer" right after "Sales.".
        assertEquals(2, this.manager.searchForAttributes("sales.customer").size());
        assertEquals("Other.(Customer)-places->(Order)", this.manager.searchForLinks("other").get(0).getLinkKey());
        // Only the Sales link holds this term; the Other link key starts with "Other.".
        assertEquals(1, this.manager.searchForLinks("sales.(customer)").size());
    }

    @Test
    public void nonTransactionalCreateAndUpdate() throws Exception {
        this.manager.createLogicalModelNonTransactional(sampleModel("Sales"));
        assertEquals("SALES", this.manager.getLogicalModel("Sales").getModelKey());

        // updateLogicalModelNonTransactional is called on the implementation; the
        // LogicalModelManager interface does not declare it.
        this.manager.updateLogicalModelNonTransactional("Sales", orderOnly("Sales"));
        assertEquals(Collections.singletonList("Order"), this.manager.listLogicalModelEntities("Sales"));
    }

    @Test
    public void createsControlledEntityAndChecksPermissions() throws Exception {
        this.manager.createControlledEntity(sampleModel("Sales"));

        assertTrue(this.security.getControlledEntities(SECURED_ENTITY_TYPE).contains("Sales"));
        // Passes by not throwing, since the plain ProductSecurityManager is expected to grant
        // WRITE here.
        this.manager.checkPermissions("Sales", ProductSecurityPermission.WRITE);
    }

    @Test
    public void refusesWhatExistsAndWhatIsMissing() throws Exception {
        this.manager.createLogicalModel(sampleModel("Sales"));

        assertFails(LogicalModelErrorCodes.SDF_CFG_LM_ALREADY_EXISTS,
                () -> this.manager.createLogicalModel(sampleModel("Sales")));
        assertFails(LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND, () -> this.manager.getLogicalModel("Other"));
        assertFails(LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND,
                () -> this.manager.updateLogicalModel("Other", sampleModel("Other")));
        assertFails(LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND, () -> this.manager.deleteLogicalModel("Other"));
        assertFails(LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND,
                () -> this.manager.listLogicalModelEntities("Other"));
        assertFalse(this.manager.checkIfLogicalModelExists("Other"));
        this.manager.createLogicalModel(sampleModel("Sales2"));
        // An update may not take a name that another stored model already holds.
        assertFails(LogicalModelErrorCodes.SDF_CFG_LM_ALREADY_EXISTS,
                () -> this.manager.updateLogicalModel("Sales", sampleModel("Sales2")));
    }

    @Test
    public void refusesWhatThePrincipalMayNotDo() throws Exception {
        // Sales is refused but still stored through the non-transactional create; New is refused
        // before it exists.
        LogicalModelManagerImpl manager = refusing("Sales", "New");
        manager.createLogicalModelNonTransactional(sampleModel("Sales"));

        assertFails(LogicalModelErrorCodes.SDF_CFG_LM_ACCESS_DENIED_CREATE,
                () -> manager.createLogicalModel(sampleModel("New")));
        // A refused create must leave no model behind.
        assertFalse(manager.checkIfLogicalModelExists("New"));
        assertFails(LogicalModelErrorCodes.SDF_CFG_LM_ACCESS_DENIED_READ, () -> manager.getLogicalModel("Sales"));
        assertFails(LogicalModelErrorCodes.SDF_CFG_LM_ACCESS_DENIED_READ,
                () -> manager.listLogicalModelEntities("Sales"));
        assertFails(LogicalModelErrorCodes.SDF_CFG_LM_ACCESS_DENIED_WRITE,
                () -> manager.updateLogicalModel("Sales", orderOnly("Sales")));
        assertFails(LogicalModelErrorCodes.SDF_CFG_LM_ACCESS_DENIED_DELETE, () -> manager.deleteLogicalModel("Sales"));
        assertTrue(manager.checkIfLogicalModelExists("Sales"));
        // findRelatedItems is expected to return items even for a model the principal may not
        // read.
        assertEquals(2, manager.findRelatedItems("Sales", "entities", Entity.class).size());
        // checkPermissions reports the general ACCESS_DENIED code, not one of the per-operation
        // codes.
        assertFails(LogicalModelErrorCodes.SDF_CFG_LM_ACCESS_DENIED,
                () -> manager.checkPermissions("Sales", ProductSecurityPermission.WRITE));
    }

    /** A manager whose principal holds no permission on the named models. */
    private static LogicalModelManagerImpl refusing(String... names) {
        return start(new ProductSecurityManager() {
            @Override
            public boolean hasPermission(Serializable id, String entityType, ProductSecurityPermission permission) {
                // The id is compared by equals against the names, so only a matching String id is
                // denied; anything else defers to the base manager's answer.
                return !Arrays.asList(names).contains(id) && super.hasPermission(id, entityType, permission);
            }
        });
    }

    /**
     * Builds the sample model, then clears its link and removes Customer at index 0, leaving Order
     * with its id attribute.
     */
    private static LogicalModel orderOnly(String name) {
        LogicalModel model = sampleModel(name);
        model.getLinks().clear();
        model.getEntities().remove(0);
        return model;
    }

    private static void assertFails(LogicalModelErrorCodes code, ThrowingRunnable call) {
        String message = assertThrows(LogicalModelConfigurationException.class, call).getMessage();
        // The message must begin with "CODE: ", as the exception constructor joins them. It must
        // also hold no "%s", showing that each placeholder in the code's detail text was filled.
        assertTrue(message, message.startsWith(code.name() + ": ") && !message.contains("%s"));
    }
}
