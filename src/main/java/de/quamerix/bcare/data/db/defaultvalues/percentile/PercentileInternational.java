/*
 * Empty class that implements IPercentileDefinition and adds no members.
 */
package de.quamerix.bcare.data.db.defaultvalues.percentile;

public class PercentileInternational implements IPercentileDefinition {
}
