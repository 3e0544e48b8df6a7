package de.quamerix.bcare.services.importstrategies;

import de.quamerix.bcare.data.db.definition.ITableDefinition;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry for {@link de.quamerix.bcare.services.importstrategies.IImportStrategy}.
 */
public class ImportStrategiesRegistry {


    // +++ Members +++

    public static final Map<String, IImportStrategy> STRATEGIES_MAP = new HashMap<String, IImportStrategy>();


    // +++ Public methods +++

    /**
     * Initialize registry for all table implementations.
     */
    public static void init() {
        IImportStrategy strategy = null;
        strategy = new FeedTaskActivitiesTableImportStrategy();
        // Keys are upper-cased here and at the lookup, so table names match regardless of case.
        STRATEGIES_MAP.put(strategy.getTablename().toUpperCase(), strategy);
        strategy = new ChangeDiapersTaskActivityDetailsTableImportStrategy();
        STRATEGIES_MAP.put(strategy.getTablename().toUpperCase(), strategy);
        strategy = new DiaperProducerTableImportStrategy();
        STRATEGIES_MAP.put(strategy.getTablename().toUpperCase(), strategy);
        strategy = new SleepTaskActivityDetailsImportStrategy();
        STRATEGIES_MAP.put(strategy.getTablename().toUpperCase(), strategy);
    }

    /**
     * Returns {@link de.quamerix.bcare.services.importstrategies.IImportStrategy} implementation for a table.
     *
     * @param tableDefinition definition of the table for which the strategy will be returned
     * @return the strategy, if a strategy implementation exists, otherwise {@link de.quamerix.bcare.services.importstrategies.DefaultTableImportStrategy}
     */
    public static IImportStrategy getImportStrategyForTable(ITableDefinition tableDefinition) {

        // The map is filled lazily on the first lookup; running init again replaces the same four
        // entries with new instances.
        if (STRATEGIES_MAP.isEmpty()) {
            init();
        }

        IImportStrategy strategy = STRATEGIES_MAP.get(tableDefinition.getTableName().toUpperCase());
        // A table without a registered strategy gets a new default strategy on every call. That
        // strategy copies only allowed columns and gives no new table name.
        return strategy != null ? strategy : new DefaultTableImportStrategy(tableDefinition);
    }
}
