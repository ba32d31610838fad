/*
 * Stand-in for the result type of the Spectrum platform's queries.
 */
package com.pb.spectrum.api.persistence;

import java.util.List;

/**
 * What a query or a relationship look-up found.
 *
 * @param <T> item type
 */
@FunctionalInterface
public interface QueryResult<T> {

    /**
     * @return the items found
     */
    List<T> asList();
}
