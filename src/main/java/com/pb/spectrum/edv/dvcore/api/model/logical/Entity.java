package com.pb.spectrum.edv.dvcore.api.model.logical;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An entity of a logical model.
 *
 */
public class Entity implements Serializable {

    private String name;
    private String entityKey;
    private final List<Attribute> attributes = new ArrayList<>();

    /**
     * @return entity name
     */
    public String getName() {
        return this.name;
    }

    /**
     * @param name entity name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return entity key
     */
    public String getEntityKey() {
        return this.entityKey;
    }

    /**
     * @param entityKey entity key
     */
    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    /**
     * @return the entity's attributes, to read or add to
     */
    public List<Attribute> getAttributes() {
        return this.attributes;
    }
}
