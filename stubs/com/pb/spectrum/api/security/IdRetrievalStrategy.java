/*
 * Stand-in for the Spectrum platform's IdRetrievalStrategy.
 */
package com.pb.spectrum.api.security;

import java.io.Serializable;

/**
 * Gives the id under which an item is secured.
 */
@FunctionalInterface
public interface IdRetrievalStrategy {

    /**
     * @param item a secured item
     * @return its id
     */
    Serializable getId(Object item);
}
