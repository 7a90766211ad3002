/*
 * Declares a single check, isValid, for objects that report whether their state is acceptable.
 */
package com.app.chkfake.incidentreporting.common;

public interface Validatable {
    boolean isValid();
}
