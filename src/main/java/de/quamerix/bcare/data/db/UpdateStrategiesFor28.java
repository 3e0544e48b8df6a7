package de.quamerix.bcare.data.db;

import android.content.Context;
import android.database.Cursor;

import de.quamerix.bcare.activities.constants.tasks.EBottleFoodType;

import java.util.ArrayList;
import java.util.List;

/**
 * Database update strategies for version 28.
 *
 */
public class UpdateStrategiesFor28 implements IDBVersionUpdateStrategies {

  private final Context context;

  public UpdateStrategiesFor28(Context context) {

    this.context = context;
  }

  /**
   * Get a list of all needed update strategies.
   * 
   * @return a list with all needed update strategies
   */
  @Override
  public List<IColumnUpdateStrategy> getUpdateStrategies() {

    List<IColumnUpdateStrategy> strategies = new ArrayList<IColumnUpdateStrategy>();

    // Both strategies write into FOOD_TYPE, so the old bottle and complementary columns are merged
    // into this one column.
    strategies.add(new BottleContentStrategy());
    strategies.add(new RenameContentStrategy());

    return strategies;
  }

  /**
   * Map the BOTTLE_CONTENT id to the FOOD_TYPE column and change also the value to the lokalized
   * name.
   * 
   */
  private class BottleContentStrategy implements IColumnUpdateStrategy {

    @Override
    public ColumnData performUpdate(ColumnData columnData) {

      ColumnData result = null;
      EBottleFoodType type = null;

      if (columnData.getValue() != null) {
        try {
          // The id is parsed from the value's string form. A non-numeric value, or any other
          // failure in the lookup, is swallowed below and the column gets null.
          int id = Long.valueOf(columnData.getValue().toString()).intValue();
          type = EBottleFoodType.getType(id);
          // The stored text is the localized name in the device language at update time. It
          // matches the names the bottle food type seeding writes.
          result = new ColumnData(UpdateStrategiesFor28.this.context.getString(type
              .getResourceId()), Cursor.FIELD_TYPE_STRING);
        } catch (Exception e) {
          // ignore
        }
      }
      // Null when the old value was null or could not be mapped.
      return result;
    }

    @Override
    public String getNewColumnName() {

      return "FOOD_TYPE";
    }

    @Override
    public String getOldColumnName() {

      return "BOTTLE_CONTENT";
    }
  }

  /**
   * Map the COMPLEMENTARY_FOOD_TYPE id to the FOOD_TYPE column.
   * 
   */
  private class RenameContentStrategy implements IColumnUpdateStrategy {

    @Override
    public ColumnData performUpdate(ColumnData columnData) {

      // The value is passed on unchanged; only the column name changes.
      return columnData;
    }

    @Override
    public String getNewColumnName() {

      return "FOOD_TYPE";
    }

    @Override
    public String getOldColumnName() {

      return "COMPLEMENTARY_FOOD_TYPE";
    }
  }
}
