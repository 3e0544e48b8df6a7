/*
 * Inserts three localized diaper specifics into the hygiene specifics table, and tags each one
 * with the DIAPER hygiene type id.
 */
package de.quamerix.bcare.data.db.defaultvalues;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.quamerix.bcare.activities.constants.tasks.EHygieneType;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.data.db.definition.TableDefinitionHygieneSpecifics;
import de.quamerix.bcare.data.db.definition.TableDefinitionHygieneSpecifics.EHygieneSpecificsColumn;

public class DefaultHygieneSpecifics {

  public static void insertDefaultValues(SQLiteDatabase db, Context context) {

    int[] values = new int[3];
    values[0] = R.string.text_diaper_specifics_diarrhea;
    values[1] = R.string.text_diaper_specifics_hard;
    values[2] = R.string.text_diaper_specifics_blockage;

    for (int textId : values) {
      ContentValues values1 = new ContentValues();
      values1.put(EHygieneSpecificsColumn.NAME.name(), context.getString(textId));
      values1.put(EHygieneSpecificsColumn.TYPE.name(), EHygieneType.DIAPER.getId());

      // Each insert has its own try that catches any Exception. A failing row is logged and the
      // loop goes on with the next text, unlike the other seeding classes, which stop at the first
      // error.
      try {
        db.insert(TableDefinitionHygieneSpecifics.TABLE_NAME, null, values1);
      } catch (Exception e) {
        Log.e("BCARE", "Error during insert the default hygiene specifics!", e);
      }
    }
  }
}
