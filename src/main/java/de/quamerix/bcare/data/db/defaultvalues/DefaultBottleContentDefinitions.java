package de.quamerix.bcare.data.db.defaultvalues;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.quamerix.bcare.activities.constants.tasks.EBottleFoodType;
import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.data.db.definition.TableDefinitionFoodType.EFoodTypeColumn;

public class DefaultBottleContentDefinitions {

  /**
   * Insert the default bottle food types to the given database.
   * 
   * @param db
   *          the database on which the food types should be stored
   * @param context
   *          application context
   */
  public static void insertDefaultBottleFoodTypes(SQLiteDatabase db, Context context) {

    try {
      // Writes one row per enum constant, in declaration order. The name is the localized text at
      // seeding time, so it follows the device language of that moment.
      for (EBottleFoodType type : EBottleFoodType.values()) {
        ContentValues values = new ContentValues();

        values.put(EFoodTypeColumn.NAME.name(), context.getString(type.getResourceId()));
        // Every row is tagged with the BOTTLE eat type id.
        values.put(EFoodTypeColumn.TYPE.name(), EEatType.BOTTLE.getId());

        db.insert("food_type", null, values);
      }
    } catch (SQLException ex) {
      Log.e("BCARE", "Error during insert the default bottle food types!", ex);
    }
  }
}
