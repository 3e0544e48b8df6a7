/*
 * Converts rows of the legacy change_diapers_task_activity_details table into content values for
 * hygiene_task_activity_details. The private table definition supplies the legacy name that
 * ImportStrategiesRegistry upper-cases and uses as this strategy's key. getContentValuesForRow
 * first marks each row as a diaper hygiene entry. It then copies the allowed columns and maps six
 * legacy column names onto hygiene detail columns. getRenamedTablename names the target table.
 */
package de.quamerix.bcare.services.importstrategies;

import android.content.ContentValues;
import android.content.Context;

import de.quamerix.bcare.activities.constants.tasks.EHygieneType;
import de.quamerix.bcare.data.db.definition.ITableDefinition;
import de.quamerix.bcare.data.db.definition.TableDefinitionHygieneTaskActivityDetails.EHygieneTaskActivityDetailsColumn;
import de.quamerix.bcare.model.ImportRow;

import java.util.List;
import java.util.Set;

/**
 * {@link de.quamerix.bcare.services.importstrategies.IImportStrategy} implementation for {@link de.quamerix.bcare.data.db.definition.TableDefinitionHygieneTaskActivityDetails}
 * for change diaper task activity details.
 */
public class ChangeDiapersTaskActivityDetailsTableImportStrategy extends DefaultTableImportStrategy {


    // +++ Constructors +++

    public ChangeDiapersTaskActivityDetailsTableImportStrategy() {
        super(new TableDefinitionChangeDiapersTaskActivityDetails());
    }


    // +++ Overwritten methods from DefaultTableImportStrategy +++

    @Override
    public ContentValues getContentValuesForRow(ImportRow importRow, Set<String> allowedColumns, Context context) {

        ContentValues contentValues = new ContentValues();
        String id = EHygieneTaskActivityDetailsColumn.HYGIENE_TYPE.name();
        // Set before the loop, so an allowed column named HYGIENE_TYPE in the row replaces it,
        // because ContentValues.put overwrites.
        setContentValue(contentValues, id, EHygieneType.DIAPER.getId());

        Set<String> dbColumns = importRow.getColumns();
        for (String column : dbColumns) {
            // allowedColumns is matched against the upper-cased name, so it must hold upper-case
            // names. The value is stored under the row's own spelling of the column. Through the
            // Object overload of setContentValue, values other than Long, Double or String are
            // dropped.
            if (allowedColumns.contains(column.toUpperCase())) {
                setContentValue(contentValues, column, importRow.getColumnValue(column));
            }
            else if (column.equalsIgnoreCase("DIAPER_SIZE")) {
                id = EHygieneTaskActivityDetailsColumn.SIZE.name();
                setContentValue(contentValues, id, importRow.getColumnValue(column));
            }
            else if (column.equalsIgnoreCase("DIAPER_COMPANY")) {
                id = EHygieneTaskActivityDetailsColumn.PRODUCER.name();
                setContentValue(contentValues, id, importRow.getColumnValue(column));
            }
           else if (column.equalsIgnoreCase("POO_POO_COLOR")) {
                // Legacy stool values go to the first COLOR/AMOUNT pair.
                id = EHygieneTaskActivityDetailsColumn.COLOR_1.name();
                setContentValue(contentValues, id, importRow.getColumnValue(column));
            }
            else if (column.equalsIgnoreCase("POO_POO_AMOUNT")) {
                id = EHygieneTaskActivityDetailsColumn.AMOUNT_1.name();
                setContentValue(contentValues, id, importRow.getColumnValue(column));
            }
            else if (column.equalsIgnoreCase("WEE_WEE_COLOR")) {
                // Legacy urine values go to the second COLOR/AMOUNT pair.
                id = EHygieneTaskActivityDetailsColumn.COLOR_2.name();
                setContentValue(contentValues, id, importRow.getColumnValue(column));
            }
            else if (column.equalsIgnoreCase("WEE_WEE_AMOUNT")) {
                id = EHygieneTaskActivityDetailsColumn.AMOUNT_2.name();
                setContentValue(contentValues, id, importRow.getColumnValue(column));
            }
        }

        return contentValues;
    }

    @Override
    public String getRenamedTablename() {
        return "hygiene_task_activity_details";
    }


    // +++ Inner classes +++

    private static class TableDefinitionChangeDiapersTaskActivityDetails implements ITableDefinition {

        @Override
        public String getTableName() {
            return "change_diapers_task_activity_details";
        }

        @Override
        public String getTableCreate() {
            // This definition serves only to give the legacy table name. Schema queries throw
            // UnsupportedOperationException instead of returning values.
            throw new UnsupportedOperationException("Table create for obsolete " + getTableName() + " not allowed!");
        }

        @Override
        public int getDatabaseVersion() {
            throw new UnsupportedOperationException("Call for \"getDatabaseVersion()\" for obsolete " + getTableName() + " not allowed!");
        }

        /**
         * No primary key is declared for the legacy table.
         */
        @Override
        public String getPrimaryKeyName() {
            return null;
        }

        @Override
        public String[] getAllColumns() {
            throw new UnsupportedOperationException("Call for \"getAllColumns()\" for obsolete " + getTableName() + " not allowed!");
        }

        @Override
        public boolean isDefinitionTable() {
            throw new UnsupportedOperationException("Call for \"isDefinitionTable()\" for obsolete " + getTableName() + " not allowed!");
        }

        @Override
        public List<ForeignKeyData> getForeignKeyData() {
            // No foreign keys are declared.
            return null;
        }

        @Override
        public int getImportPriority() {
            // Gives an import priority of 0.
            return 0;
        }
    }
}
