/*
 * Stores and loads child diary days in SQLite: a day row in child_diary, its named events in
 * child_diary_events, its attached files in child_diary_files, and a separate list of event type
 * names. Each write method opens its own non-exclusive transaction, catches and logs any
 * exception, and commits only when its own success check passes (an id above -1 or a nonzero row
 * count); otherwise endTransaction rolls the work back. Reads build joined SQL from the column
 * enums and hand the cursor to a result set handler that turns rows into model objects, falling
 * back to null, -1 or an empty list on failure. Every method that touches the database ends with
 * closeDatabase().
 */
package de.quamerix.bcare.services.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.quamerix.bcare.data.db.definition.TableDefinitionChildDiary.EChildDiaryColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionChildDiaryEventTypes.EChildDiaryEventTypesColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionChildDiaryEvents.EChildDiaryEventColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionChildDiaryFiles.EChildDiaryFilesColumn;
import de.quamerix.bcare.model.ChildDiaryDay;
import de.quamerix.bcare.model.ChildDiaryDayEvent;
import de.quamerix.bcare.model.files.FileData;
import de.quamerix.bcare.services.daos.resultsethandler.IResultSetHandler;
import de.quamerix.bcare.services.daos.resultsethandler.ResultSetHandlerChildDiary;
import de.quamerix.bcare.services.daos.resultsethandler.ResultSetHandlerChildDiaryDayEvents;
import de.quamerix.bcare.services.daos.resultsethandler.ResultSetHandlerChildDiaryEventTypes;
import de.quamerix.bcare.services.daos.resultsethandler.ResultSetHandlerSingleChildDiaryEntry;
import de.quamerix.bcare.services.daos.resultsethandler.ResultsetHandlerRowId;
import de.quamerix.bcare.services.daos.resultsethandler.ResultsetHandlerSingleIntegerColumn;
import de.quamerix.bcare.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ChildDiaryDao extends AbstractDao {
    
  /**
   * Loads every day of one child whose DATE lies between the two bound millisecond values, both
   * bounds included, newest date first. The LEFT JOIN keeps a day without files as one row with
   * null file columns, while a day with several files yields one row per file. The file ID and
   * HEIGHT are aliased because a.* already brings child_diary columns with those names.
   */
  private static final String SELECT_CHILD_DIARY = "SELECT a.*, "
                                                 + " b." + EChildDiaryFilesColumn.ID + " AS " + EChildDiaryFilesColumn.ID.getAliasName() + "," 
                                                 + " b." + EChildDiaryFilesColumn.FILE_TYPE + "," 
                                                 + " b." + EChildDiaryFilesColumn.FILE_NAME + "," 
                                                 + " b." + EChildDiaryFilesColumn.NAME + "," 
                                                 + " b." + EChildDiaryFilesColumn.WIDTH + "," 
                                                 + " b." + EChildDiaryFilesColumn.HEIGHT + " AS " + EChildDiaryFilesColumn.HEIGHT.getAliasName() + "," 
                                                 + " b." + EChildDiaryFilesColumn.SIZE + "," 
                                                 + " b." + EChildDiaryFilesColumn.CREATION_TIMESTAMP
                                                 + " FROM child_diary a LEFT JOIN child_diary_files b ON a." + EChildDiaryColumn.ID
                                                    + " = b." + EChildDiaryFilesColumn.CHILD_DIARY_ID
                                                 + " WHERE a." + EChildDiaryColumn.CHILD_ID + "= ? AND a." + EChildDiaryColumn.DATE + " >= ? AND a." 
                                                    + EChildDiaryColumn.DATE + " <= ?"
                                                 + " ORDER BY a." + EChildDiaryColumn.DATE + " DESC, a." + EChildDiaryFilesColumn.ID + " DESC";
  /**
   * Loads one day by its ID together with its events. The LEFT JOIN gives one row per event, or a
   * single row with null event columns when the day has none. The event ID and NOTE are aliased so
   * they don't collide with the day's own ID and NOTE from a.*.
   */
  private static final String SELECT_CHILD_DIARY_ENTRY = "SELECT a.*,"
                                                       + " b." + EChildDiaryEventColumn.ID + " AS " + EChildDiaryEventColumn.ID.getAliasName() + "," 
                                                       + " b." + EChildDiaryEventColumn.EVENT_NAME + "," 
                                                       + " b." + EChildDiaryEventColumn.NOTE + " AS " + EChildDiaryEventColumn.NOTE.getAliasName()
                                                       + " FROM child_diary a LEFT JOIN child_diary_events b ON a." + EChildDiaryColumn.ID
                                                       + " = b." + EChildDiaryEventColumn.CHILD_DIARY_ID
                                                       + " WHERE a." + EChildDiaryColumn.ID + " = ?";
  /**
   * Same join as SELECT_CHILD_DIARY_ENTRY, but it selects by child id and an exact DATE value. A
   * row matches only when its stored millisecond timestamp equals the bound value exactly.
   */
  private static final String SELECT_CHILD_DIARY_ENTRY_FOR_TODAY = "SELECT a.*,"
                                                                 + " b." + EChildDiaryEventColumn.ID + " AS " + EChildDiaryEventColumn.ID.getAliasName() + "," 
                                                                 + " b." + EChildDiaryEventColumn.EVENT_NAME + "," 
                                                                 + " b." + EChildDiaryEventColumn.NOTE + " AS " + EChildDiaryEventColumn.NOTE.getAliasName()
                                                                 + " FROM child_diary a LEFT JOIN child_diary_events b ON a." + EChildDiaryColumn.ID
                                                                 + " = b." + EChildDiaryEventColumn.CHILD_DIARY_ID
                                                                 + " WHERE " + EChildDiaryColumn.CHILD_ID + "= ? AND " + EChildDiaryColumn.DATE + " = ?";
  /**
   * Takes two parameters, both the child id. The subquery picks the ID of the child's row with the
   * greatest DATE (limit 1), and the outer query loads that single day joined with its events.
   */
  private static final String SELECT_LAST_CHILD_DIARY_ENTRY = "SELECT a.*,"
                                                            + " b." + EChildDiaryEventColumn.ID + " AS " + EChildDiaryEventColumn.ID.getAliasName() + "," 
                                                            + " b." + EChildDiaryEventColumn.EVENT_NAME + "," 
                                                            + " b." + EChildDiaryEventColumn.NOTE + " AS " + EChildDiaryEventColumn.NOTE.getAliasName()
                                                            + " FROM child_diary a LEFT JOIN child_diary_events b ON a." + EChildDiaryColumn.ID
                                                            + " = b." + EChildDiaryEventColumn.CHILD_DIARY_ID
                                                            + " WHERE " + EChildDiaryColumn.CHILD_ID + " = ? AND a." + EChildDiaryColumn.ID + " = (Select "
                                                            + EChildDiaryColumn.ID + " FROM child_diary WHERE " + EChildDiaryColumn.CHILD_ID + " = ?"
                                                            + " ORDER BY " + EChildDiaryColumn.DATE + " DESC limit 1)";
  /**
   * Lists event type ids and names in ascending ID order and takes no parameters.
   */
  private static final String SELECT_CHILD_DIARY_EVENT_TYPES = "SELECT " + EChildDiaryEventTypesColumn.ID.name() + ", " + EChildDiaryEventTypesColumn.NAME.name()
                                                             + " FROM child_diary_event_types" 
                                                             + " ORDER BY " + EChildDiaryEventTypesColumn.ID.name();

  /**
   * The context goes to AbstractDao, which supplies getWriteableDatabase, getReadableDatabase and
   * closeDatabase used throughout.
   */
  public ChildDiaryDao(Context context) {
    super(context);
  }

  /**
   * Names the day table wherever this class calls getTablename(); events, files and event types
   * are addressed by literal table names instead.
   */
  @Override
  protected String getTablename() {
    return "child_diary";
  }

  /**
   * Save data in table child diary. Every call to this method open a new
   * database transaction.
   * 
   * @param day
   *          day with child diary data
   * @return id of the saved entry, on error the return value is -1
   */
  public int saveChildDiaryDay(ChildDiaryDay day) {
    // The day row and its event rows are written in one transaction. It is committed only if id
    // ends above -1 and is otherwise rolled back when endTransaction runs without
    // setTransactionSuccessful.
    SQLiteDatabase database = getWriteableDatabase();
    database.beginTransactionNonExclusive();

    int id = -1;

    try {
      ContentValues values = new ContentValues();
      values.put(EChildDiaryColumn.CHILD_ID.name(), day.getChildId());
      values.put(EChildDiaryColumn.WEIGHT.name(), day.getWeight());
      values.put(EChildDiaryColumn.HEIGHT.name(), day.getHeight());
      // DATE is stored as the calendar's epoch milliseconds, the same form the read methods bind
      // for their date parameters.
      values.put(EChildDiaryColumn.DATE.name(), day.getDate().getTimeInMillis());
      values.put(EChildDiaryColumn.NOTE.name(), day.getNote());

      // insert returns the new rowid, or -1 on failure. The follow-up query maps that rowid to the
      // row's ID column value, which becomes the CHILD_DIARY_ID of the events. Example: insert
      // returns 12, so the query runs with rowid= ? and the argument "12".
      Long lastInsertId = database.insert(getTablename(), null, values);
      id = new ResultsetHandlerRowId().getData(database.query(getTablename(), 
                                                              new String[] { EChildDiaryColumn.ID.name() }, 
                                                              "rowid= ?", 
                                                              new String[]{lastInsertId.toString()}, "", "", "")).intValue();

      // Events are inserted only once a day id is known, because each event row stores it as its
      // foreign key.
      if (id > -1 && !day.getDiaryDayEvents().isEmpty()) {
        // One ContentValues instance is reused for every event. This works because all three keys
        // are overwritten on each pass before the insert.
        ContentValues eventValues = new ContentValues();
          
        for (ChildDiaryDayEvent event : day.getDiaryDayEvents()) {
          // Events with a null or empty name are skipped, so a list holding only blank events
          // stores the day alone.
          if (StringUtils.isNotEmpty(event.getName())) {
            eventValues.put(EChildDiaryEventColumn.CHILD_DIARY_ID.name(), id);
            eventValues.put(EChildDiaryEventColumn.EVENT_NAME.name(), event.getName());
            eventValues.put(EChildDiaryEventColumn.NOTE.name(), event.getNote());

            database.insert("child_diary_events", null, eventValues);
          }
        }
      }
    } catch (Exception e) {
      // Exceptions are only logged here; whether to commit is decided by id below.
      Log.e("BCARE", "Error during saving child diary data.", e);
    }

    if (id > -1) {
      database.setTransactionSuccessful();
    }

    // endTransaction has to run before closeDatabase, and without the success mark it discards the
    // inserts made above.
    database.endTransaction();

    closeDatabase();

    return id;
  }

  /**
   * Update entry in child diary.
   * 
   * @param day
   *          updated data
   * @return true if update was successful, otherwise false
   */
  public boolean updateChildDiaryDay(ChildDiaryDay day) {
    // The update, the deletion of old events and the insertion of new ones share one transaction,
    // committed only when isOk is true.
    SQLiteDatabase database = getWriteableDatabase();
    database.beginTransactionNonExclusive();

    boolean isOk = false;

    try {
      ContentValues values = new ContentValues();
      // CHILD_ID is not written, so this method never moves an entry to another child. The row is
      // matched by day.getId().
      values.put(EChildDiaryColumn.WEIGHT.name(), day.getWeight());
      values.put(EChildDiaryColumn.HEIGHT.name(), day.getHeight());
      values.put(EChildDiaryColumn.DATE.name(), day.getDate().getTimeInMillis());
      values.put(EChildDiaryColumn.NOTE.name(), day.getNote());

      int affectedRows = database.update(getTablename(), 
                                         values, 
                                         EChildDiaryColumn.ID + " = ?", 
                                         new String[] { String.valueOf(day.getId()) });

      // Zero affected rows means no day has that id. isOk then stays false, and the event table is
      // left untouched.
      if (affectedRows != 0) {
        // delete old child diary day events
        database.delete("child_diary_events",
                        EChildDiaryEventColumn.CHILD_DIARY_ID + " = ?", 
                        new String[] { String.valueOf(day.getId()) });

        // save new child diary day events
        if (!day.getDiaryDayEvents().isEmpty()) {
          // Stored events are replaced wholesale: all old rows for the day were deleted above, and
          // each named event is inserted anew. As a result, event IDs change on every update, and
          // an empty list leaves the day with no events.
          ContentValues eventValues = new ContentValues();

          for (ChildDiaryDayEvent event : day.getDiaryDayEvents()) {
            if (StringUtils.isNotEmpty(event.getName())) {
              eventValues.put(EChildDiaryEventColumn.CHILD_DIARY_ID.name(), day.getId());
              eventValues.put(EChildDiaryEventColumn.EVENT_NAME.name(), event.getName());
              eventValues.put(EChildDiaryEventColumn.NOTE.name(), event.getNote());

              database.insert("child_diary_events", null, eventValues);
            }
          }
        }

        // isOk is set even when the event list was empty, since clearing all events is still a
        // completed update.
        isOk = true;
      }
    } catch (Exception e) {
      Log.e("BCARE", "Error during update child diary data.", e);
    }

    if (isOk) {
      database.setTransactionSuccessful();
    }

    database.endTransaction();

    closeDatabase();

    return isOk;
  }

  /**
   * Save a file linked to a child diary day.
   * 
   * @param childDiaryDayId
   *          id of the child diary day
   * @param data
   *          file data
   * @return id of the saved data, -1 on error
   */
  public int saveChildDiaryDayFile(int childDiaryDayId, FileData data) {
    // The file row is inserted in its own transaction and committed only when its ID could be read
    // back.
    SQLiteDatabase database = getWriteableDatabase();
    database.beginTransactionNonExclusive();

    int fileId = -1;

    try {
      ContentValues values = new ContentValues();
      values.put(EChildDiaryFilesColumn.CHILD_DIARY_ID.name(), childDiaryDayId);
      // FILE_TYPE stores the type's id value rather than the type object.
      values.put(EChildDiaryFilesColumn.FILE_TYPE.name(), data.getFileType().getId());
      values.put(EChildDiaryFilesColumn.FILE_NAME.name(), data.getFileName());
      values.put(EChildDiaryFilesColumn.NAME.name(), data.getName());
      values.put(EChildDiaryFilesColumn.SIZE.name(), data.getSize());
      values.put(EChildDiaryFilesColumn.WIDTH.name(), data.getWidth());
      values.put(EChildDiaryFilesColumn.HEIGHT.name(), data.getHeight());
      values.put(EChildDiaryFilesColumn.CREATION_TIMESTAMP.name(), data.getCreationTimestamp());

      // Uses the same rowid-to-ID lookup as saveChildDiaryDay. The returned fileId is the value in
      // the ID column of child_diary_files.
      Long lastInsertId = database.insert("child_diary_files", null, values);
      fileId = new ResultsetHandlerRowId().getData(database.query("child_diary_files", 
                                                                  new String[] { EChildDiaryFilesColumn.ID.name() }, 
                                                                  "rowid= ?", 
                                                                  new String[] { lastInsertId.toString() }, "", "", "")).intValue();
    } catch (Exception e) {
      Log.e("BCARE", "Error during saving child diary file data.", e);
    }

    // A fileId still at -1, whether from an exception or no readable row, leaves the insert
    // uncommitted.
    if (fileId > -1) {
      database.setTransactionSuccessful();
    }

    database.endTransaction();

    closeDatabase();

    return fileId;
  }

  /**
   * Delete file from table child_diary_files.
   * 
   * @param fileId
   *          id of the file (table primary key)
   * @return true if file was deleted, otherwise false
   */
  public boolean deleteChildDiaryDayFile(int fileId) {
    SQLiteDatabase database = getWriteableDatabase();
    database.beginTransactionNonExclusive();

    boolean isOK = false;

    try {
      // Only the database row is removed in this method. A delete count above zero counts as
      // success and triggers the commit.
      if (database.delete("child_diary_files", "ID = ? ", new String[] { String.valueOf(fileId) }) > 0) {
        isOK = true;
      }
    } catch (Exception e) {
      Log.e("BCARE", "Error during delete from table child_diary_files.", e);
    }

    if (isOK) {
      database.setTransactionSuccessful();
    }

    database.endTransaction();

    closeDatabase();

    return isOK;
  }

  /**
   * Get all child diary entries for the selected child within a date range.
   * 
   * @param childId
   *          id of the child to select entries for
   * @param startDate
   *          lower bound of the diary date
   * @param endDate
   *          upper bound of the diary date
   * @return list with entries
   */
  public List<ChildDiaryDay> getChildDiaryDayEntries(int childId, long startDate, long endDate) {
    List<ChildDiaryDay> data = null;

    try {
      SQLiteDatabase database = getReadableDatabase();

      IResultSetHandler<List<ChildDiaryDay>> handler = new ResultSetHandlerChildDiary();
      String[] args = new String[] { String.valueOf(childId), String.valueOf(startDate), String.valueOf(endDate) };
      // The three arguments bind the child id, the lower date and the upper date, in that order.
      // The handler turns the joined day and file rows into the list of days.
      data = handler.getData(database.rawQuery(SELECT_CHILD_DIARY, args));

      // Events come from a second query, which is skipped entirely when no day matched.
      if (!data.isEmpty()) {
        // selectionArgs gets one slot per day, and where gets one placeholder per day joined by
        // OR. For days with ids 7, 5 and 2 this yields CHILD_DIARY_ID= ? OR CHILD_DIARY_ID= ? OR
        // CHILD_DIARY_ID= ? with the arguments "7", "5", "2".
        String[] selectionArgs = new String[data.size()];
        String where = "";

        int i = 0;

        // get the child diary day events for all diary days
        for (ChildDiaryDay day : data) {
          selectionArgs[i] = String.valueOf(day.getId());

          // The OR separator is added only before the second and later terms, so the clause never
          // starts with OR.
          if (!where.isEmpty()) {
            where += " OR ";
          }

          where += EChildDiaryEventColumn.CHILD_DIARY_ID.name() + "= ?";

          i++;
        }

        // The handler receives the already loaded day list together with the event cursor. Its
        // return value is not used, so whatever it gathers reaches the caller only through that
        // list. Rows arrive sorted by diary id, then by event id.
        new ResultSetHandlerChildDiaryDayEvents(data).getData(
            database.query("child_diary_events", 
                           new String[] { EChildDiaryEventColumn.ID.name(),
                                          EChildDiaryEventColumn.CHILD_DIARY_ID.name(),
                                          EChildDiaryEventColumn.EVENT_NAME.name(),
                                          EChildDiaryEventColumn.NOTE.name() },
                           where,
                           selectionArgs,
                           null, null, EChildDiaryEventColumn.CHILD_DIARY_ID.name() + ", " + EChildDiaryEventColumn.ID.name()));
      }
    } catch (Exception e) {
      // Any exception, including one from the event query, discards the days already loaded and
      // returns an empty list rather than null.
      data = new ArrayList<>();
      Log.e("BCARE", "Error during retrieve all child diary entries.", e);
    }
    
    closeDatabase();

    return data;
  }

  /**
   * Get today child diary entry for the child with id childId.
   * 
   * @param childId
   *          id of the child to get today child diary entry for
   * @return today child diary entry or null in error case
   */
  public ChildDiaryDay getChildDiaryEntryDayForToday(int childId) {
    ChildDiaryDay day = null;

    try {
      // The child id is bound first, then the current date from DateTimeUtils as epoch
      // milliseconds. Only a row whose DATE equals that exact value is found.
      String[] selectionArgs = new String[] { String.valueOf(childId), String.valueOf(DateTimeUtils.getCurrentDate().getTimeInMillis()) };
      SQLiteDatabase database = getReadableDatabase();
      IResultSetHandler<ChildDiaryDay> handler = new ResultSetHandlerSingleChildDiaryEntry();

      // The query can return several rows for the day, one per event, which the single-entry
      // handler consumes. day stays null if anything throws.
      day = handler.getData(database.rawQuery(SELECT_CHILD_DIARY_ENTRY_FOR_TODAY, selectionArgs));
    } catch (Exception e) {
      Log.e("BCARE", "Error during retrieve the today child diary entry.", e);
    }
    
    closeDatabase();

    return day;
  }

  /**
   * Get the last child diary entry for the child with id childId.
   * 
   * @param childId
   *          id of the child to get the last child diary entry for
   * @return last child diary entry or null in error case
   */
  public ChildDiaryDay getLastChildDiaryDayEntry(int childId) {
    ChildDiaryDay day = null;

    try {
      // The child id is bound twice because SELECT_LAST_CHILD_DIARY_ENTRY has one placeholder in
      // the outer query and one in the subquery.
      String[] selectionArgs = new String[] { String.valueOf(childId), String.valueOf(childId) };
      SQLiteDatabase database = getReadableDatabase();
      IResultSetHandler<ChildDiaryDay> handler = new ResultSetHandlerSingleChildDiaryEntry();

      day = handler.getData(database.rawQuery(SELECT_LAST_CHILD_DIARY_ENTRY, selectionArgs));
    } catch (Exception e) {
      Log.e("BCARE", "Error during retrieve the last child diary entry.", e);
    }

    closeDatabase();

    return day;
  }

  /**
   * Get the child diary entry.
   * 
   * @param diaryDayId
   *          id of the child diary entry to get
   * @return child diary entry or null in error case
   */
  public ChildDiaryDay getChildDiaryDayEntry(int diaryDayId) {
    ChildDiaryDay day = null;

    try {
      // Binds the single ID placeholder of SELECT_CHILD_DIARY_ENTRY.
      String[] selectionArgs = new String[] { String.valueOf(diaryDayId) };
      SQLiteDatabase database = getReadableDatabase();
      IResultSetHandler<ChildDiaryDay> handler = new ResultSetHandlerSingleChildDiaryEntry();
      day = handler.getData(database.rawQuery(SELECT_CHILD_DIARY_ENTRY, selectionArgs));
    } catch (Exception e) {
      Log.e("BCARE", "Error during retrieve the child diary entry for id \"" + diaryDayId + "\".", e);
    }

    closeDatabase();

    return day;
  }

  /**
   * Get the diary day id based on the given calendar instance. Returns -1 if no
   * day was found.
   * 
   * @param childId
   *          id of the child
   * @param calendar
   *          day to look up, only the date part is used
   * @return -1 if no day was found, otherwise current day id.
   */
  public int getDiaryDayId(int childId, Calendar calendar) {
    int id = -1;
    
    try {
      SQLiteDatabase database = getReadableDatabase();

      // The calendar's milliseconds are first passed through DateTimeUtils.getCalendarForDatePart.
      // DATE must equal the resulting value exactly, and the child id is bound before it.
      Cursor cursor = database.query(getTablename(),
                                     new String[] { String.valueOf(EChildDiaryColumn.ID) },
                                     EChildDiaryColumn.CHILD_ID.name() + " = ? AND " + EChildDiaryColumn.DATE + " = ?", 
                                     new String[] { String.valueOf(childId), String.valueOf(DateTimeUtils.getCalendarForDatePart(calendar.getTimeInMillis()).getTimeInMillis()) }, 
                                     null, null, null);
      // The handler reads the ID column by its enum name. If the query or the handler throws, id
      // keeps its initial -1.
      id = new ResultsetHandlerSingleIntegerColumn(EChildDiaryColumn.ID.name()).getData(cursor).intValue();
      
    } catch (Exception e) {
      Log.e("BCARE", "Error during retrieve the diary day id for child " + childId + " and calendar.", e);
    }
    
    closeDatabase();
    
    return id;
  }

  /**
   * Save new event type.
   * 
   * @param eventTypeName
   *          name of the new event type
   * @return true if event type was saved, otherwise false
   */
  public boolean saveChildDiaryDayEvent(String eventTypeName) {
    // Inserts into child_diary_event_types, not into the per-day event table, within its own
    // transaction.
    SQLiteDatabase database = getWriteableDatabase();
    database.beginTransactionNonExclusive();

    // -1 serves as the failure marker: SQLiteDatabase.insert returns -1 on failure, and the
    // initial value remains if an exception is thrown.
    Long lastInsertId = -1L;

    try {
      ContentValues values = new ContentValues();
      values.put(EChildDiaryEventTypesColumn.NAME.name(), eventTypeName);

      lastInsertId = database.insert("child_diary_event_types", null, values);
    } catch (Exception e) {
      Log.e("BCARE", "Error during saving child diary event type.", e);
    }

    if (lastInsertId > -1) {
      database.setTransactionSuccessful();
    }

    database.endTransaction();

    closeDatabase();

    // Success is judged by the same row id check that decided the commit, so the result and the
    // commit always agree.
    return lastInsertId > -1;
  }

  /**
   * Delete event type.
   * 
   * @param eventTypeName
   *          name of the event type to delete
   * @return true if event type was deleted, otherwise false
   */
  public boolean deleteChildDiaryDayEvent(String eventTypeName) {
    SQLiteDatabase database = getWriteableDatabase();
    database.beginTransactionNonExclusive();

    boolean isOK = false;

    try {
      // Removes every row whose NAME equals eventTypeName, so duplicate names are deleted
      // together, and true means at least one row went. Diary events keep EVENT_NAME as plain text
      // in child_diary_events, which this delete does not touch.
      if (database.delete("child_diary_event_types",
                          EChildDiaryEventTypesColumn.NAME.name() + " = ?", 
                          new String[] { eventTypeName }) > 0) {
        isOK = true;
      }
    } catch (Exception e) {
      Log.e("BCARE", "Error during delete from table child_diary_event_types.", e);
    }

    if (isOK) {
      database.setTransactionSuccessful();
    }

    database.endTransaction();

    closeDatabase();

    return isOK;
  }

  /**
   * Get all event types.
   * 
   * @return list with all event types.
   */
  public List<ChildDiaryDayEvent> getEventTypes() {
    List<ChildDiaryDayEvent> data = null;

    try {
      SQLiteDatabase database = getReadableDatabase();
      // rawQuery gets null arguments because the query has no placeholders. The handler's result
      // is assigned through a raw List cast.
      data = (List) new ResultSetHandlerChildDiaryEventTypes().getData(database.rawQuery(SELECT_CHILD_DIARY_EVENT_TYPES, null));
    } catch (Exception e) {
      // On failure an immutable empty list is returned, so callers cannot add elements to it.
      data = Collections.emptyList();
      Log.e("BCARE", "Error during \"getEventTypes\" call.", e);
    }
    
    closeDatabase();

    return data;
  }
}
