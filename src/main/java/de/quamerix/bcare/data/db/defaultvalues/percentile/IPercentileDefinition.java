/*
 * Empty marker interface that declares no methods or constants.
 */
package de.quamerix.bcare.data.db.defaultvalues.percentile;

public interface IPercentileDefinition {
}
