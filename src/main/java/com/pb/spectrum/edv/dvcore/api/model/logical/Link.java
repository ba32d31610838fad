package com.pb.spectrum.edv.dvcore.api.model.logical;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A link from a source entity to a target entity of a logical model.
 *
 */
public class Link implements Serializable {

    private String name;
    private String linkKey;
    private Entity sourceEntity;
    private Entity targetEntity;
    private final List<Attribute> attributes = new ArrayList<>();

    /**
     * @return link name
     */
    public String getName() {
        return this.name;
    }

    /**
     * @param name link name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return link key
     */
    public String getLinkKey() {
        return this.linkKey;
    }

    /**
     * @param linkKey link key
     */
    public void setLinkKey(String linkKey) {
        this.linkKey = linkKey;
    }

    /**
     * @return the entity the link starts from
     */
    public Entity getSourceEntity() {
        return this.sourceEntity;
    }

    /**
     * @param sourceEntity the entity the link starts from
     */
    public void setSourceEntity(Entity sourceEntity) {
        this.sourceEntity = sourceEntity;
    }

    /**
     * @return the entity the link leads to
     */
    public Entity getTargetEntity() {
        return this.targetEntity;
    }

    /**
     * @param targetEntity the entity the link leads to
     */
    public void setTargetEntity(Entity targetEntity) {
        this.targetEntity = targetEntity;
    }

    /**
     * @return the link's attributes, to read or add to
     */
    public List<Attribute> getAttributes() {
        return this.attributes;
    }
}
