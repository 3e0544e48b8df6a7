/*
 * Fills a SQLite table with fixed growth reference rows for children. There are two measurement
 * types, weight and height, each for both genders and for every month from 0 to 24, which makes
 * 100 rows. The static entry point wraps the given database in a short-lived instance and runs the
 * weight table, then the length table. Each table calls one shared insert helper once per row, and
 * the helper maps its arguments to columns keyed by enum names. Nothing here queries or checks for
 * existing rows, so the caller decides when seeding runs and how often.
 */
package de.quamerix.bcare.data.db.defaultvalues;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import de.quamerix.bcare.activities.constants.EPercentileRegion;
import de.quamerix.bcare.activities.constants.EPercentileType;
import de.quamerix.bcare.data.db.definition.TableDefinitionChildPercentileDefinitions.EChildPercentileColumn;

/**
 * Only the static method below can create an instance, because the constructor is private, so each
 * call works on its own object bound to one database handle.
 */
public class PercentileDefinitions {

  /**
   * Database handle that every insert writes to; it is set once per seeding run and never
   * replaced, so all rows of one run land in the same database.
   */
  private final SQLiteDatabase db;

  /**
   * Private so that callers go through insertPercentileDefinitions and cannot keep an instance
   * around with a stale handle.
   */
  private PercentileDefinitions(SQLiteDatabase db) {

    this.db = db;
  }

  /**
   * Inserts all 100 default rows into child_percentile_definitions. It does not clear the table
   * first. Whether a second call duplicates every row depends on constraints defined outside this
   * class, so it should run only where the table is known to be empty, such as on creation. If the
   * caller has not opened a transaction, SQLite commits each insert separately.
   */
  public static void insertPercentileDefinitions(SQLiteDatabase db) {

    // The instance lives only for this call, so the handle is not retained after seeding returns.
    PercentileDefinitions percentileDefinitions = new PercentileDefinitions(db);
    // Weight rows go in before height rows. Nothing in this class reads the rows back, so this
    // order only affects the insertion order of rows in the table.
    percentileDefinitions.weightPercentileDefinitions();
    percentileDefinitions.lengthPercentileDefinitions();
  }

  /**
   * Inserts the 50 weight rows: 25 months for gender 2, passed as false, followed by 25 months for
   * gender 1, passed as true. All rows use the INTERNATIONAL region. Each call passes five values
   * in the order the helper expects, and the helper moves the middle one into the median column.
   */
  private void weightPercentileDefinitions() {

    // @formatter:off

    insertPercentileDefinition(false, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL,  0, 2.4, 2.8, 3.2, 3.7, 4.2);
    // Example of the mapping for month 1 of this block: GENDER becomes 2, FIRST_VALUE 3.2,
    // SECOND_VALUE 3.6, MEDIAN_VALUE 4.2, THIRD_VALUE 4.8 and FOURTH_VALUE 5.4. Each month from 0
    // to 24 appears exactly once here, so a lookup by type, region, gender and month finds one row
    // as long as the table is seeded only once.
    insertPercentileDefinition(false, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL,  1, 3.2, 3.6, 4.2, 4.8, 5.4);
    insertPercentileDefinition(false, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL,  2, 4.0, 4.5, 5.1, 5.9, 6.5);
    insertPercentileDefinition(false, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL,  3, 4.6, 5.1, 5.8, 6.7, 7.4);
    insertPercentileDefinition(false, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL,  4, 5.1, 5.6, 6.4, 7.3, 8.1);
    insertPercentileDefinition(false, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL,  5, 5.5, 6.1, 6.9, 7.8, 8.7);
    insertPercentileDefinition(false, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL,  6, 5.8, 6.4, 7.3, 8.3, 9.2);
    insertPercentileDefinition(false, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL,  7, 6.1, 6.7, 7.6, 8.7, 9.6);
    insertPercentileDefinition(false, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL,  8, 6.3, 7.0, 7.9, 9.0, 10.0);
    insertPercentileDefinition(false, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL,  9, 6.6, 7.3, 8.2, 9.3, 10.4);
    insertPercentileDefinition(false, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL, 10, 6.8, 7.5, 8.5, 9.6, 10.7);
    insertPercentileDefinition(false, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL, 11, 7.0, 7.7, 8.7, 9.9, 11.0);
    insertPercentileDefinition(false, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL, 12, 7.1, 7.9, 8.9, 10.2, 11.3);
    insertPercentileDefinition(false, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL, 13, 7.3, 8.1, 9.2, 10.4, 11.6);
    insertPercentileDefinition(false, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL, 14, 7.5, 8.3, 9.4, 10.7, 11.9);
    insertPercentileDefinition(false, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL, 15, 7.7, 8.5, 9.6, 10.9, 12.2);
    insertPercentileDefinition(false, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL, 16, 7.8, 8.7, 9.8, 11.2, 12.5);
    insertPercentileDefinition(false, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL, 17, 8.0, 8.8, 10.0, 11.4, 12.7);
    insertPercentileDefinition(false, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL, 18, 8.2, 9.0, 10.2, 11.6, 13.0);
    insertPercentileDefinition(false, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL, 19, 8.3, 9.2, 10.4, 11.9, 13.3);
    insertPercentileDefinition(false, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL, 20, 8.5, 9.4, 10.6, 12.1, 13.5);
    insertPercentileDefinition(false, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL, 21, 8.7, 9.6, 10.9, 12.4, 13.8);
    insertPercentileDefinition(false, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL, 22, 8.8, 9.8, 11.1, 12.6, 14.1);
    insertPercentileDefinition(false, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL, 23, 9.0, 9.9, 11.3, 12.8, 14.3);
    insertPercentileDefinition(false, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL, 24, 9.2, 10.1, 11.5, 13.1, 14.6);

    // The male block begins here, and each line passes true, which stores GENDER as 1. Its months
    // run from 0 to 24 like the female block above, so the two blocks can be matched month by
    // month.
    insertPercentileDefinition(true, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL,  0, 2.5, 2.9, 3.3, 3.9, 4.3);
    insertPercentileDefinition(true, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL,  1, 3.4, 3.9, 4.5, 5.1, 5.7);
    insertPercentileDefinition(true, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL,  2, 4.4, 4.9, 5.6, 6.3, 7.0);
    insertPercentileDefinition(true, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL,  3, 5.1, 5.6, 6.4, 7.2, 7.9);
    insertPercentileDefinition(true, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL,  4, 5.6, 6.2, 7.0, 7.9, 8.6);
    insertPercentileDefinition(true, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL,  5, 6.1, 6.7, 7.5, 8.4, 9.2);
    insertPercentileDefinition(true, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL,  6, 6.4, 7.1, 7.9, 8.9, 9.7);
    insertPercentileDefinition(true, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL,  7, 6.7, 7.4, 8.3, 9.3, 10.2);
    insertPercentileDefinition(true, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL,  8, 7.0, 7.7, 8.6, 9.6, 10.5);
    insertPercentileDefinition(true, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL,  9, 7.2, 7.9, 8.9, 10.0, 10.9);
    insertPercentileDefinition(true, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL, 10, 7.5, 8.2, 9.2, 10.3, 11.2);
    insertPercentileDefinition(true, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL, 11, 7.7, 8.4, 9.4, 10.5, 11.5);
    insertPercentileDefinition(true, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL, 12, 7.8, 8.6, 9.6, 10.8, 11.8);
    insertPercentileDefinition(true, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL, 13, 8.0, 8.8, 9.9, 11.1, 12.1);
    insertPercentileDefinition(true, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL, 14, 8.2, 9.0, 10.1, 11.3, 12.4);
    insertPercentileDefinition(true, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL, 15, 8.4, 9.2, 10.3, 11.6, 12.7);
    insertPercentileDefinition(true, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL, 16, 8.5, 9.4, 10.5, 11.8, 12.9);
    insertPercentileDefinition(true, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL, 17, 8.7, 9.6, 10.7, 12.0, 13.2);
    insertPercentileDefinition(true, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL, 18, 8.9, 9.7, 10.9, 12.3, 13.5);
    insertPercentileDefinition(true, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL, 19, 9.0, 9.9, 11.1, 12.5, 13.7);
    insertPercentileDefinition(true, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL, 20, 9.2, 10.1, 11.3, 12.7, 14.0);
    insertPercentileDefinition(true, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL, 21, 9.3, 10.3, 11.5, 13.0, 14.3);
    insertPercentileDefinition(true, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL, 22, 9.5, 10.5, 11.8, 13.2, 14.5);
    insertPercentileDefinition(true, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL, 23, 9.7, 10.6, 12.0, 13.4, 14.8);
    insertPercentileDefinition(true, EPercentileType.WEIGHT, EPercentileRegion.INTERNATIONAL, 24, 9.8, 10.8, 12.2, 13.7, 15.1);
    // @formatter:on
  }

  /**
   * Inserts the 50 rows that use EPercentileType.HEIGHT. The block layout matches the weight
   * table: gender 2 for months 0 to 24 first, then gender 1, all with the INTERNATIONAL region.
   * Only the type id and the five values differ from the weight rows.
   */
  private void lengthPercentileDefinitions() {

    // @formatter:off

    insertPercentileDefinition(false, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL,  0, 45.6, 47.2, 49.1, 51.1, 52.7);
    // Month 1 for gender 2 maps to FIRST_VALUE 50.0, SECOND_VALUE 51.7, MEDIAN_VALUE 53.7,
    // THIRD_VALUE 55.7 and FOURTH_VALUE 57.4. The argument order is what matters; the unit of the
    // values is not stored anywhere in the row.
    insertPercentileDefinition(false, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL,  1, 50.0, 51.7, 53.7, 55.7, 57.4);
    insertPercentileDefinition(false, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL,  2, 53.2, 55.0, 57.1, 59.2, 60.9);
    insertPercentileDefinition(false, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL,  3, 55.8, 57.6, 59.8, 62.0, 63.8);
    insertPercentileDefinition(false, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL,  4, 58.0, 59.8, 62.1, 64.3, 66.2);
    insertPercentileDefinition(false, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL,  5, 59.9, 61.7, 64.0, 66.3, 68.2);
    insertPercentileDefinition(false, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL,  6, 61.5, 63.4, 65.7, 68.1, 70.0);
    insertPercentileDefinition(false, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL,  7, 62.9, 64.9, 67.3, 69.7, 71.6);
    insertPercentileDefinition(false, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL,  8, 64.3, 66.3, 68.7, 71.2, 73.2);
    insertPercentileDefinition(false, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL,  9, 65.6, 67.6, 70.1, 72.6, 74.7);
    insertPercentileDefinition(false, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL, 10, 66.8, 68.9, 71.5, 74.0, 76.1);
    insertPercentileDefinition(false, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL, 11, 68.0, 70.2, 72.8, 75.4, 77.5);
    insertPercentileDefinition(false, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL, 12, 69.2, 71.3, 74.0, 76.7, 78.9);
    insertPercentileDefinition(false, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL, 13, 70.3, 72.5, 75.2, 77.9, 80.2);
    insertPercentileDefinition(false, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL, 14, 71.3, 73.6, 76.4, 79.2, 81.4);
    insertPercentileDefinition(false, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL, 15, 72.4, 74.7, 77.5, 80.3, 82.7);
    insertPercentileDefinition(false, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL, 16, 73.3, 75.7, 78.6, 81.5, 83.9);
    insertPercentileDefinition(false, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL, 17, 74.3, 76.7, 79.7, 82.6, 85.0);
    insertPercentileDefinition(false, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL, 18, 75.2, 77.7, 80.7, 83.7, 86.2);
    insertPercentileDefinition(false, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL, 19, 76.2, 78.7, 81.7, 84.8, 87.3);
    insertPercentileDefinition(false, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL, 20, 77.0, 79.6, 82.7, 85.8, 88.4);
    insertPercentileDefinition(false, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL, 21, 77.9, 80.5, 83.7, 86.8, 89.4);
    insertPercentileDefinition(false, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL, 22, 78.7, 81.4, 84.6, 87.8, 90.5);
    insertPercentileDefinition(false, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL, 23, 79.6, 82.2, 85.5, 88.8, 91.5);
    insertPercentileDefinition(false, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL, 24, 80.3, 83.1, 86.4, 89.8, 92.5);

    // Gender 1 height rows for months 0 to 24. For example, month 0 stores 49.9 as MEDIAN_VALUE,
    // with 46.3 and 47.9 below it and 51.8 and 53.4 above it.
    insertPercentileDefinition(true, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL,  0, 46.3, 47.9, 49.9, 51.8, 53.4);
    insertPercentileDefinition(true, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL,  1, 51.1, 52.7, 54.7, 56.7, 58.4);
    insertPercentileDefinition(true, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL,  2, 54.7, 56.4, 58.4, 60.5, 62.2);
    insertPercentileDefinition(true, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL,  3, 57.6, 59.3, 61.4, 63.5, 65.3);
    insertPercentileDefinition(true, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL,  4, 60.0, 61.7, 63.9, 66.0, 67.8);
    insertPercentileDefinition(true, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL,  5, 61.9, 63.7, 65.9, 68.1, 69.9);
    insertPercentileDefinition(true, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL,  6, 63.6, 65.4, 67.6, 69.8, 71.6);
    insertPercentileDefinition(true, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL,  7, 65.1, 66.9, 69.2, 71.4, 73.2);
    insertPercentileDefinition(true, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL,  8, 66.5, 68.3, 70.6, 72.9, 74.7);
    insertPercentileDefinition(true, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL,  9, 67.7, 69.6, 72.0, 74.3, 76.2);
    insertPercentileDefinition(true, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL, 10, 69.0, 70.9, 73.3, 75.6, 77.6);
    insertPercentileDefinition(true, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL, 11, 70.2, 72.1, 74.5, 77.0, 78.9);
    insertPercentileDefinition(true, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL, 12, 71.3, 73.3, 75.7, 78.2, 80.2);
    insertPercentileDefinition(true, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL, 13, 72.4, 74.4, 76.9, 79.4, 81.5);
    insertPercentileDefinition(true, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL, 14, 73.4, 75.5, 78.0, 80.6, 82.7);
    insertPercentileDefinition(true, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL, 15, 74.4, 76.5, 79.1, 81.8, 83.9);
    insertPercentileDefinition(true, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL, 16, 75.4, 77.5, 80.2, 82.9, 85.1);
    insertPercentileDefinition(true, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL, 17, 76.3, 78.5, 81.2, 84.0, 86.2);
    insertPercentileDefinition(true, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL, 18, 77.2, 79.5, 82.3, 85.1, 87.3);
    insertPercentileDefinition(true, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL, 19, 78.1, 80.4, 83.2, 86.1, 88.4);
    insertPercentileDefinition(true, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL, 20, 78.9, 81.3, 84.2, 87.1, 89.5);
    insertPercentileDefinition(true, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL, 21, 79.7, 82.2, 85.1, 88.1, 90.5);
    insertPercentileDefinition(true, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL, 22, 80.5, 83.0, 86.0, 89.1, 91.6);
    insertPercentileDefinition(true, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL, 23, 81.3, 83.8, 86.9, 90.0, 92.6);
    insertPercentileDefinition(true, EPercentileType.HEIGHT, EPercentileRegion.INTERNATIONAL, 24, 82.1, 84.6, 87.8, 91.0, 93.6);
    // @formatter:on
  }

  /**
   * Writes one row. The five doubles are given in order, with value3 in the middle, but they are
   * not stored in that order: value3 goes to MEDIAN_VALUE, value1 and value2 go to FIRST_VALUE and
   * SECOND_VALUE, and value4 and value5 go to THIRD_VALUE and FOURTH_VALUE. Any reader of the
   * table must follow this mapping. The month is stored exactly as passed, with no range check.
   */
  private void insertPercentileDefinition(boolean isMale, EPercentileType type, EPercentileRegion region, int month,
      double value1, double value2, double value3, double value4, double value5) {

    // A new ContentValues for every row, so no column value can carry over from a previous call.
    ContentValues values = new ContentValues();
    // Column keys come from each enum constant's name(), so the table's column names must match
    // those constant names exactly. Renaming a constant without changing the schema would break
    // the insert.
    values.put(EChildPercentileColumn.TYPE.name(), type.getId());
    values.put(EChildPercentileColumn.REGION.name(), region.getId());
    // gender id: 1 for male, 2 for female
    values.put(EChildPercentileColumn.GENDER.name(), Integer.valueOf(isMale ? 1 : 2));
    // Month is boxed to Integer because ContentValues.put takes object wrappers; at runtime this
    // is the same as autoboxing.
    values.put(EChildPercentileColumn.MONTH.name(), Integer.valueOf(month));
    // The median is put before the four other values, but insertion order in ContentValues has no
    // effect on the stored row. Only the key each value is paired with matters.
    values.put(EChildPercentileColumn.MEDIAN_VALUE.name(), Double.valueOf(value3));
    // FIRST_VALUE and SECOND_VALUE receive the two values passed before the median, value1 and
    // value2.
    values.put(EChildPercentileColumn.FIRST_VALUE.name(), Double.valueOf(value1));
    values.put(EChildPercentileColumn.SECOND_VALUE.name(), Double.valueOf(value2));
    // THIRD_VALUE and FOURTH_VALUE receive value4 and value5, the two values passed after the
    // median.
    values.put(EChildPercentileColumn.THIRD_VALUE.name(), Double.valueOf(value4));
    values.put(EChildPercentileColumn.FOURTH_VALUE.name(), Double.valueOf(value5));

    // The table name is a literal string and is not taken from the column enum's definition class.
    // The null argument is the nullColumnHack, which is only used when values is empty, and that
    // never happens here because every call sets nine columns. SQLiteDatabase.insert returns the
    // new row id, or -1 instead of throwing when it fails. The result is not read, so each row
    // succeeds or fails on its own.
    db.insert("child_percentile_definitions", null, values);
  }
}
