/*
 * Stand-in for the Spectrum platform's Select statement.
 */
package com.pb.spectrum.api.persistence.query;

import java.util.Map;
import java.util.function.Predicate;

/**
 * Selects the stored objects of one class that meet a condition.
 */
public class Select {

    private final Class<?> selectedClass;
    private Predicate<Map<String, Object>> condition = row -> true;

    /**
     * @param selectedClass class of the objects to select
     */
    public Select(Class<?> selectedClass) {
        this.selectedClass = selectedClass;
    }

    /**
     * @param condition condition on a row of column values
     * @return this select
     */
    public Select where(Predicate<Map<String, Object>> condition) {
        this.condition = condition;
        return this;
    }

    /**
     * @return class of the objects to select
     */
    public Class<?> getSelectedClass() {
        return this.selectedClass;
    }

    /**
     * @return condition on a row of column values
     */
    public Predicate<Map<String, Object>> getCondition() {
        return this.condition;
    }
}
