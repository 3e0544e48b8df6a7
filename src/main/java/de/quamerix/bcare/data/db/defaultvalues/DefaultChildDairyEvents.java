/*
 * Writes one row per localized diary event name into child_diary_event_types. The seven string
 * resources are collected first and then inserted in list order.
 */
package de.quamerix.bcare.data.db.defaultvalues;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.quamerix.bcare.base.R;
import de.quamerix.bcare.data.db.definition.TableDefinitionChildDiaryEventTypes.EChildDiaryEventTypesColumn;

import java.util.ArrayList;
import java.util.List;

public class DefaultChildDairyEvents {

  /**
   * Insert the default child dairy events to the given database.
   * 
   * @param db
   *          the database on which the default events should be stored
   * @param context
   *          application context
   */
  public static void insertDefaultChildDairyEvents(SQLiteDatabase db, Context context) {

    // The order of this list sets the order in which the rows are inserted.
    List<Integer> nameIds = new ArrayList<Integer>();
    nameIds.add(R.string.text_child_diary_first_tooth);
    nameIds.add(R.string.text_child_diary_new_tooth);
    nameIds.add(R.string.text_child_diary_visit_doctor);
    nameIds.add(R.string.text_child_diary_immunisation);
    nameIds.add(R.string.text_child_diary_first_step);
    nameIds.add(R.string.text_child_diary_first_word);
    nameIds.add(R.string.text_child_diary_first_playschool_day);

    // The whole loop sits inside one try, so an SQLException stops all the remaining names.
    try {
      for (Integer nameId : nameIds) {
        ContentValues values = new ContentValues();

        // The name is resolved in the locale that is active when this runs. The stored text stays
        // the same if the device language changes later.
        values.put(EChildDiaryEventTypesColumn.NAME.name(), context.getString(nameId));

        db.insert("child_diary_event_types", null, values);
      }
    } catch (SQLException ex) {
      Log.e("BCARE", "Error during insert the default child dairy events!", ex);
    }
  }
}
