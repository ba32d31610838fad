package com.pb.spectrum.edv.dvcore.api.model.logical;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A logical model: its entities and the links between them.
 *
 */
public class LogicalModel implements Serializable {

    private String name;
    private String modelKey;
    private Date lastModifiedDateTime;
    private final List<Entity> entities = new ArrayList<>();
    private final List<Link> links = new ArrayList<>();

    /**
     * @return logical model name
     */
    public String getName() {
        return this.name;
    }

    /**
     * @param name logical model name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return logical model key
     */
    public String getModelKey() {
        return this.modelKey;
    }

    /**
     * @param modelKey logical model key
     */
    public void setModelKey(String modelKey) {
        this.modelKey = modelKey;
    }

    /**
     * @return when the model was last stored
     */
    public Date getLastModifiedDateTime() {
        return this.lastModifiedDateTime;
    }

    /**
     * @param lastModifiedDateTime when the model was last stored
     */
    public void setLastModifiedDateTime(Date lastModifiedDateTime) {
        this.lastModifiedDateTime = lastModifiedDateTime;
    }

    /**
     * @return the model's entities, to read or add to
     */
    public List<Entity> getEntities() {
        return this.entities;
    }

    /**
     * @return the model's links, to read or add to
     */
    public List<Link> getLinks() {
        return this.links;
    }
}
