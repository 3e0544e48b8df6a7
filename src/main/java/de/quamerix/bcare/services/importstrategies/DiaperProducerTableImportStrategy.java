/*
 * Converts rows of the legacy diaper_producer table into content values for hygiene_producer. Each
 * row is tagged with the diaper hygiene type before its columns are copied. The private table
 * definition supplies the legacy name under which ImportStrategiesRegistry keys this strategy. Its
 * schema methods throw, so it is good only for that name lookup.
 */
package de.quamerix.bcare.services.importstrategies;

import android.content.ContentValues;
import android.content.Context;

import de.quamerix.bcare.activities.constants.tasks.EHygieneType;
import de.quamerix.bcare.data.db.definition.ITableDefinition;
import de.quamerix.bcare.data.db.definition.TableDefinitionHygieneProducer.EHygieneProducerColumn;
import de.quamerix.bcare.model.ImportRow;

import java.util.List;
import java.util.Set;

/**
 * {@link de.quamerix.bcare.services.importstrategies.IImportStrategy} implementation for diaper producer table
 * for import strategy implementation.
 */
public class DiaperProducerTableImportStrategy extends DefaultTableImportStrategy {


    // +++ Constructors +++

    public DiaperProducerTableImportStrategy() {
        super(new TableDefinitionDiaperProducerTable());
    }


    // +++ Overwritten methods from DefaultTableImportStrategy +++

    @Override
    public ContentValues getContentValuesForRow(ImportRow importRow, Set<String> allowedColumns, Context context) {

        ContentValues contentValues = new ContentValues();
        String id = EHygieneProducerColumn.TYPE.name();
        // Written first, so a TYPE column that passes the allowed-columns check overwrites this
        // default.
        setContentValue(contentValues, id, EHygieneType.DIAPER.getId());

        Set<String> dbColumns = importRow.getColumns();
        for (String column : dbColumns) {
            // allowedColumns must hold upper-case names, because the row's column is upper-cased
            // for the test but stored under its own spelling. Columns not in the set are dropped,
            // with no renaming as in the hygiene details strategy.
            if (allowedColumns.contains(column.toUpperCase())) {
                setContentValue(contentValues, column, importRow.getColumnValue(column));
            }
        }

        return contentValues;
    }

    @Override
    public String getRenamedTablename() {
        // The target table for these rows, as opposed to getTableName, which gives the legacy
        // source name.
        return "hygiene_producer";
    }


    // +++ Inner classes +++

    private static class TableDefinitionDiaperProducerTable implements ITableDefinition {

        @Override
        public String getTableName() {
            return "diaper_producer";
        }

        @Override
        public String getTableCreate() {
            // Creating the legacy table is refused; only its name is used.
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
