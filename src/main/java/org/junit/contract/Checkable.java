/*
 * Empty marker interface with no methods, so implementing it adds no behavior.
 */
package org.junit.contract;

public interface Checkable {
}
