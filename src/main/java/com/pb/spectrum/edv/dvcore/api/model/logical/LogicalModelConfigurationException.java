package com.pb.spectrum.edv.dvcore.api.model.logical;

/**
 * Thrown when a logical model operation is refused.
 *
 */
public class LogicalModelConfigurationException extends Exception {

    /**
     * @param errorCode error code, a LogicalModelErrorCodes name
     * @param detail    what went wrong
     */
    public LogicalModelConfigurationException(String errorCode, String detail) {
        super(errorCode + ": " + detail);
    }
}
