/*
 * Seeds the checkup_alarm_dates table with a fixed set of 42 default rows, grouped by the country
 * codes DE, EN, US, AT and CH. The public method calls the private helper once per row, and the
 * helper turns its arguments into one ContentValues row and inserts it. The class keeps no state,
 * so it can be called whenever the table needs its defaults. Every row keeps firstDate below
 * lastDate, and obligation is true for each CHECKUP row and false for each IMMUNISATION row.
 */
package de.quamerix.bcare.data.db.defaultvalues;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.quamerix.bcare.activities.constants.ECheckupType;
import de.quamerix.bcare.data.db.definition.TableDefinitionCheckupAlarmDate.ECheckupAlarmDateColumn;

/**
 * Holds only static methods and is never instantiated by the code shown here.
 */
public class CheckupAlarmDefinitions {

  /**
   * Insert all checkup dates as default.
   * 
   * @param db
   *          the database on which the date should be stored
   */
  public static void insertCheckupAlarmDates(SQLiteDatabase db) {

    // One try block covers all rows, so an SQLException thrown partway skips every later row. This
    // method opens no transaction, so rows written before the failure stay unless the caller rolls
    // them back.
    try {
      // DE has ten rows: five obligatory checkups U2 to U6, then five immunisations. For example,
      // U2 is stored with the window 3 to 10.
      insertCheckupDates(db, "DE", "U2", 3, 10, ECheckupType.CHECKUP, true);
      insertCheckupDates(db, "DE", "U3", 28, 42, ECheckupType.CHECKUP, true);
      insertCheckupDates(db, "DE", "U4", 56, 112, ECheckupType.CHECKUP, true);
      insertCheckupDates(db, "DE", "U5", 140, 196, ECheckupType.CHECKUP, true);
      insertCheckupDates(db, "DE", "U6", 252, 336, ECheckupType.CHECKUP, true);
      insertCheckupDates(db, "DE", "Impfung 1", 56, 84, ECheckupType.IMMUNISATION, false);
      insertCheckupDates(db, "DE", "Impfung 2", 84, 112, ECheckupType.IMMUNISATION, false);
      insertCheckupDates(db, "DE", "Impfung 3", 112, 126, ECheckupType.IMMUNISATION, false);
      insertCheckupDates(db, "DE", "Impfung 4", 308, 392, ECheckupType.IMMUNISATION, false);
      insertCheckupDates(db, "DE", "Impfung 5", 336, 392, ECheckupType.IMMUNISATION, false);

      // EN has six checkups and four immunisations. Several EN immunisation windows match a
      // checkup window exactly, such as Check 4 and Immunisation 1, both 56 to 63.
      insertCheckupDates(db, "EN", "Check 2", 14, 21, ECheckupType.CHECKUP, true);
      insertCheckupDates(db, "EN", "Check 3", 42, 56, ECheckupType.CHECKUP, true);
      insertCheckupDates(db, "EN", "Check 4", 56, 63, ECheckupType.CHECKUP, true);
      insertCheckupDates(db, "EN", "Check 5", 84, 91, ECheckupType.CHECKUP, true);
      insertCheckupDates(db, "EN", "Check 6", 112, 121, ECheckupType.CHECKUP, true);
      insertCheckupDates(db, "EN", "Check 7", 365, 372, ECheckupType.CHECKUP, true);
      insertCheckupDates(db, "EN", "Immunisation 1", 56, 63, ECheckupType.IMMUNISATION, false);
      insertCheckupDates(db, "EN", "Immunisation 2", 84, 91, ECheckupType.IMMUNISATION, false);
      insertCheckupDates(db, "EN", "Immunisation 3", 112, 121, ECheckupType.IMMUNISATION, false);
      insertCheckupDates(db, "EN", "Immunisation 4", 365, 392, ECheckupType.IMMUNISATION, false);

      // US, AT and CH get only CHECKUP rows. No immunisation rows are seeded for these countries.
      insertCheckupDates(db, "US", "Check 2", 0, 30, ECheckupType.CHECKUP, true);
      insertCheckupDates(db, "US", "Check 3", 30, 62, ECheckupType.CHECKUP, true);
      insertCheckupDates(db, "US", "Check 4", 120, 154, ECheckupType.CHECKUP, true);
      insertCheckupDates(db, "US", "Check 5", 180, 216, ECheckupType.CHECKUP, true);
      insertCheckupDates(db, "US", "Check 6", 270, 309, ECheckupType.CHECKUP, true);
      insertCheckupDates(db, "US", "Check 7", 360, 402, ECheckupType.CHECKUP, true);
      insertCheckupDates(db, "US", "Check 8", 540, 588, ECheckupType.CHECKUP, true);
      insertCheckupDates(db, "US", "Check 9", 720, 744, ECheckupType.CHECKUP, true);

      // AT reuses the names U2 to U7. Country plus name keeps each row apart from DE and CH rows
      // with the same name.
      insertCheckupDates(db, "AT", "U2", 0, 30, ECheckupType.CHECKUP, true);
      insertCheckupDates(db, "AT", "U3", 30, 62, ECheckupType.CHECKUP, true);
      insertCheckupDates(db, "AT", "U4", 84, 140, ECheckupType.CHECKUP, true);
      insertCheckupDates(db, "AT", "U5", 196, 252, ECheckupType.CHECKUP, true);
      insertCheckupDates(db, "AT", "U6", 280, 392, ECheckupType.CHECKUP, true);
      insertCheckupDates(db, "AT", "U7", 616, 728, ECheckupType.CHECKUP, true);

      // CH repeats names used by DE and AT with different windows; for example, its U2 row is 2 to
      // 10, where DE stores 3 to 10.
      insertCheckupDates(db, "CH", "U2", 2, 10, ECheckupType.CHECKUP, true);
      insertCheckupDates(db, "CH", "U3", 30, 60, ECheckupType.CHECKUP, true);
      insertCheckupDates(db, "CH", "U4", 60, 90, ECheckupType.CHECKUP, true);
      insertCheckupDates(db, "CH", "U5", 120, 150, ECheckupType.CHECKUP, true);
      insertCheckupDates(db, "CH", "U6", 180, 210, ECheckupType.CHECKUP, true);
      insertCheckupDates(db, "CH", "U7", 360, 390, ECheckupType.CHECKUP, true);
      insertCheckupDates(db, "CH", "U8", 540, 570, ECheckupType.CHECKUP, true);
      insertCheckupDates(db, "CH", "U9", 720, 750, ECheckupType.CHECKUP, true);


    } catch (SQLException ex) {
      // The exception is logged and not rethrown, so the caller cannot tell that seeding stopped
      // early.
      Log.e("BCARE", "Error during insert the definitions for checkup alarm dates!", ex);
    }
  }

  /**
   * Insert the needed checkup dates to the given database.
   * 
   * @param db
   *          the database on which the checkup dates should be stored
   * @param country
   *          the country name in which the checkup should occur
   * @param checkupName
   *          the needed name of the checkup
   * @param firstDate
   *          the first possible date
   * @param lastDate
   *          the last possible date
   * @param checkupType
   *          the checkup type
   * @param obligation
   *          true for obligation checkups, false for non obligation checkups (e.g. immunisation)
   */
  private static void insertCheckupDates(SQLiteDatabase db,
                                         String country,
                                         String checkupName,
                                         int firstDate,
                                         int lastDate,
                                         ECheckupType checkupType,
                                         boolean obligation) {

    // A new ContentValues object per call keeps one row's columns out of the next row.
    ContentValues values = new ContentValues();

    // The column keys come from the enum constant names, so each constant must match a column name
    // of checkup_alarm_dates exactly.
    values.put(ECheckupAlarmDateColumn.COUNTRY.name(), country);
    values.put(ECheckupAlarmDateColumn.CHECKUP_NAME.name(), checkupName);
    values.put(ECheckupAlarmDateColumn.FIRST_DATE.name(), firstDate);
    values.put(ECheckupAlarmDateColumn.LAST_DATE.name(), lastDate);
    // The type's numeric id is stored, not the enum name, so reading code must map the id back
    // through ECheckupType.
    values.put(ECheckupAlarmDateColumn.CHECKUP_TYPE.name(), checkupType.getId());
    // SQLite has no boolean type and stores this as an integer, 1 for true and 0 for false.
    values.put(ECheckupAlarmDateColumn.OBLIGATION.name(), obligation);

    // Every row has values, so the null nullColumnHack is never needed. The row id returned by
    // insert is not checked here.
    db.insert("checkup_alarm_dates", null, values);
  }
}
