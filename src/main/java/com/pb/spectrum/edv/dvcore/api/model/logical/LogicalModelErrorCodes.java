package com.pb.spectrum.edv.dvcore.api.model.logical;

/**
 * Logical model error codes, each with its detail message.
 *
 */
public enum LogicalModelErrorCodes {

    SDF_CFG_LM_ALREADY_EXISTS("The logical model already exists."),
    SDF_CFG_LM_NOT_FOUND("The logical model %s was not found."),
    SDF_CFG_LM_ACCESS_DENIED("Access denied: %s permission is required on the logical model %s."),
    SDF_CFG_LM_ACCESS_DENIED_CREATE("Access denied: no permission to create the logical model."),
    SDF_CFG_LM_ACCESS_DENIED_READ("Access denied: no permission to read the logical model %s."),
    SDF_CFG_LM_ACCESS_DENIED_WRITE("Access denied: no permission to change the logical model %s."),
    SDF_CFG_LM_ACCESS_DENIED_DELETE("Access denied: no permission to delete the logical model %s.");

    private final String detail;

    LogicalModelErrorCodes(String detail) {
        this.detail = detail;
    }

    /**
     * @return the detail message, a format string where the code needs values
     */
    public String getDetail() {
        return this.detail;
    }
}
