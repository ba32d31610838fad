package com.pb.spectrum.edv.dvcore.api.model.logical;

import java.io.Serializable;

/**
 * An attribute of an entity or of a link.
 *
 */
public class Attribute implements Serializable {

    private String key;
    private String name;
    private String modelName;
    private String parentEntityName;
    private boolean linkAttribute;

    /**
     * @return attribute key
     */
    public String getKey() {
        return this.key;
    }

    /**
     * @param key attribute key
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * @return attribute name
     */
    public String getName() {
        return this.name;
    }

    /**
     * @param name attribute name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return name of the model the attribute belongs to
     */
    public String getModelName() {
        return this.modelName;
    }

    /**
     * @param modelName name of the model the attribute belongs to
     */
    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /**
     * @return name of the entity or link holding the attribute
     */
    public String getParentEntityName() {
        return this.parentEntityName;
    }

    /**
     * @param parentEntityName name of the entity or link holding the attribute
     */
    public void setParentEntityName(String parentEntityName) {
        this.parentEntityName = parentEntityName;
    }

    /**
     * @return true when the attribute belongs to a link
     */
    public boolean isLinkAttribute() {
        return this.linkAttribute;
    }

    /**
     * @param linkAttribute true when the attribute belongs to a link
     */
    public void setLinkAttribute(boolean linkAttribute) {
        this.linkAttribute = linkAttribute;
    }
}
