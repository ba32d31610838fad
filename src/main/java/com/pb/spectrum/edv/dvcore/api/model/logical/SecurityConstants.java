package com.pb.spectrum.edv.dvcore.api.model.logical;

/**
 * Security constants.
 *
 */
public interface SecurityConstants {

    /** The Metadata security prefix */
    String METADATA_SECURITY_PREFIX = "Metadata Insights.";

    /** The Logical Model security entity name */
    String LOGICAL_MODEL_SECURITY_ENTITY_NAME = "Logical Model";
}
