/*
 * Stand-in for the Spectrum platform's Query.
 */
package com.pb.spectrum.api.persistence;

/**
 * A statement ready to run.
 *
 * @param <T> item type
 */
@FunctionalInterface
public interface Query<T> {

    /**
     * @return what the statement found
     */
    QueryResult<T> execute();
}
