/*
 * Stand-in for the Spectrum platform's StatementBuilder.
 */
package com.pb.spectrum.api.persistence.query;

import java.util.Map;
import java.util.function.Predicate;

/**
 * Builds query statements.
 */
public class StatementBuilder {

    /**
     * @param selectedClass class of the objects to select
     * @return a select of all of them
     */
    public Select select(Class<?> selectedClass) {
        return new Select(selectedClass);
    }

    /**
     * @param column column to test
     * @param regex  regular expression the whole value must match
     * @return a condition on a row of column values
     */
    public static Predicate<Map<String, Object>> regex(String column, String regex) {
        return row -> row.get(column) != null && row.get(column).toString().matches(regex);
    }
}
