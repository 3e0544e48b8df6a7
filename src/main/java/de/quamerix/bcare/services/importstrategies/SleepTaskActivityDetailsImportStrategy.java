/*
 * Imports rows of the legacy sleep_task_activity_details table into health_task_activity_details.
 * The default copy of allowed columns is reused, then the health type is checked so that each row
 * ends with a usable HEALTH_TYPE. The private table definition supplies the legacy name under
 * which ImportStrategiesRegistry keys this strategy. Its schema methods throw
 * UnsupportedOperationException.
 */
package de.quamerix.bcare.services.importstrategies;

import android.content.ContentValues;
import android.content.Context;

import de.quamerix.bcare.activities.constants.tasks.EHealthType;
import de.quamerix.bcare.data.db.definition.ITableDefinition;
import de.quamerix.bcare.data.db.definition.TableDefinitionHealthTaskActivityDetails.EHealthTaskActivityDetailsColumn;
import de.quamerix.bcare.model.ImportRow;

import java.util.List;
import java.util.Set;

/**
 * {@link de.quamerix.bcare.services.importstrategies.IImportStrategy} implementation for {@link de.quamerix.bcare.data.db.definition.TableDefinitionHealthTaskActivityDetails}
 * for sleep task activity details.
 */
public class SleepTaskActivityDetailsImportStrategy extends DefaultTableImportStrategy {


    // +++ Constructors +++

    public SleepTaskActivityDetailsImportStrategy() {
        super(new TableDefinitionSleepTaskActivityDetails());
    }


    // +++ Overwritten methods from DefaultTableImportStrategy +++

    @Override
    public ContentValues getContentValuesForRow(ImportRow importRow, Set<String> allowedColumns, Context context) {

        // The base method walks allowedColumns rather than the row's columns, so keys take the
        // spelling of the allowed set. Values that are not Long, Double or String are left out.
        ContentValues contentValues = super.getContentValuesForRow(importRow, allowedColumns, context);
        String columnNameHealthType = EHealthTaskActivityDetailsColumn.HEALTH_TYPE.name();

        Object healthTypeValue = contentValues.get(columnNameHealthType);
        // Long and Double both pass the Number test. A Double 2.7 is truncated to 2 by intValue
        // before the lookup. A String value fails the test, which gives null.
        EHealthType healthType = healthTypeValue instanceof Number ? EHealthType.getType(((Number) healthTypeValue).intValue()) : null;

        // if health type is not set or not one of the expected health types, set health type SLEEP as default
        if (healthType == null) {
            // Overwrites any HEALTH_TYPE that was copied but could not be resolved, such as a
            // string or an id that getType does not map.
            setContentValue(contentValues, columnNameHealthType, EHealthType.SLEEP.getId());
        }

        return contentValues;
    }

    @Override
    public String getRenamedTablename() {
        // The health details table is the import target, so sleep rows are merged with other
        // health types there, told apart by HEALTH_TYPE.
        return "health_task_activity_details";
    }


    // +++ Inner classes +++

    private static class TableDefinitionSleepTaskActivityDetails implements ITableDefinition {

        @Override
        public String getTableName() {
            return "sleep_task_activity_details";
        }

        @Override
        public String getTableCreate() {
            // Creating the legacy table is refused; the definition is used only for its name.
            throw new UnsupportedOperationException("Table create for obsolete " + getTableName() + " not allowed!");
        }

        @Override
        public int getDatabaseVersion() {
            throw new UnsupportedOperationException("Call for \"getDatabaseVersion()\" for obsolete " + getTableName() + " not allowed!");
        }

        @Override
        public boolean isDefinitionTable() {
            throw new UnsupportedOperationException("Call for \"isDefinitionTable()\" for obsolete " + getTableName() + " not allowed!");
        }

        @Override
        public String getPrimaryKeyName() {
            // No primary key or foreign keys are declared for the legacy table.
            return null;
        }

        @Override
        public String[] getAllColumns() {
            throw new UnsupportedOperationException("Call for \"getAllColumns()\" for obsolete " + getTableName() + " not allowed!");
        }

        @Override
        public List<ForeignKeyData> getForeignKeyData() {
            return null;
        }

        @Override
        public int getImportPriority() {
            // Gives an import priority of 0.
            return 0;
        }
    }
}
