/*
 * Converts rows of the legacy feed_task_activity_details table into eat task activity detail
 * values. Allowed columns are copied, and two legacy food columns are turned into the FOOD_TYPE
 * text. A final pass sets the breast milk flag when that text matches the localized mother milk
 * string. The Context is needed for resolving the resource strings. getRenamedTablename is not
 * overridden, so the base class value is kept.
 */
package de.quamerix.bcare.services.importstrategies;

import android.content.ContentValues;
import android.content.Context;

import de.quamerix.bcare.activities.constants.tasks.EBottleFoodType;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.data.db.definition.ITableDefinition;
import de.quamerix.bcare.data.db.definition.TableDefinitionEatTaskActivityDetails.EEatTaskActivityDetailsColumn;
import de.quamerix.bcare.model.ImportRow;

import java.util.List;
import java.util.Set;

/**
 * {@link de.quamerix.bcare.services.importstrategies.IImportStrategy} implementation for
 * {@link de.quamerix.bcare.data.db.definition.TableDefinitionEatTaskActivityDetails}.
 */
public class FeedTaskActivitiesTableImportStrategy extends DefaultTableImportStrategy {


    // +++ Constructors +++

    public FeedTaskActivitiesTableImportStrategy() {
        super(new TableDefinitionFeedTaskActivities());
    }


    // +++ Overwritten methods from DefaultTableImportStrategy +++

    @Override
    public ContentValues getContentValuesForRow(ImportRow importRow, Set<String> allowedColumns, Context context) {

        ContentValues contentValues = new ContentValues();
        Set<String> dbColumns = importRow.getColumns();
        for (String column : dbColumns) {
            // allowedColumns must hold upper-case names; the value is stored under the row's own
            // spelling of the column.
            if (allowedColumns.contains(column.toUpperCase())) {
                setContentValue(contentValues, column, importRow.getColumnValue(column));
            }
            else if (column.equalsIgnoreCase("BOTTLE_CONTENT")) {
                // The legacy value is a numeric code that is turned into localized text, so
                // FOOD_TYPE ends up in the device language.
                Object value = importRow.getColumnValue(column);
                if (value != null) {
                    try {
                        // The value goes through toString and Long.valueOf. A Long 3 becomes "3"
                        // and then 3, while a Double 3.0 becomes "3.0", makes Long.valueOf throw,
                        // and the column is skipped.
                        EBottleFoodType foodType = EBottleFoodType.getType(Long.valueOf(value.toString()).intValue());
                        String foodTypeAsString = context.getString(foodType.getResourceId());
                        String id = EEatTaskActivityDetailsColumn.FOOD_TYPE.name();
                        // Stores the localized text, not the numeric code.
                        contentValues.put(id, foodTypeAsString);
                    }
                    catch (Exception t) {
                        // invalid or unknown bottle content is skipped
                    }
                }
            }
            else if (column.equalsIgnoreCase("COMPLEMENTARY_FOOD_TYPE")) {
                Object value = importRow.getColumnValue(column);
                if (value != null) {
                    String id = EEatTaskActivityDetailsColumn.FOOD_TYPE.name();
                    // Written to the same FOOD_TYPE column as BOTTLE_CONTENT. If a row has both,
                    // whichever the column iteration reaches later overwrites the other.
                    contentValues.put(id, value.toString());
                }
            }
        }

        /* mark the bottle content as breast milk when the food type is mother milk */
        Object value = contentValues.get(EEatTaskActivityDetailsColumn.FOOD_TYPE.name());
        // The match is against the current localized string and ignores case. A complementary food
        // value equal to that text sets the flag too.
        Object defaultValue = context.getString(R.string.text_content_type_mother_milk);
        if (value instanceof String && ((String) value).equalsIgnoreCase((String) defaultValue)) {
            String id = EEatTaskActivityDetailsColumn.BOTTLE_CONTENT_BREAST_MILK.name();
            // Stored as a Boolean; the flag is never set to false here, so rows without a match
            // have no value for it.
            contentValues.put(id, true);
        }

        return contentValues;
    }


    // +++ Inner classes +++

    private static class TableDefinitionFeedTaskActivities implements ITableDefinition {

        @Override
        public String getTableName() {
            // Legacy source table name. It is the registry key once upper-cased.
            return "feed_task_activity_details";
        }

        @Override
        public String getTableCreate() {
            // Schema queries for this legacy table throw UnsupportedOperationException; only the
            // name is meant to be used.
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
            // No primary key or foreign keys are declared.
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
