/*
 * Builds the list of child diary days from a cursor in which each diary day can span several rows,
 * one row for each of its attached files. It walks the rows in order and starts a new
 * ChildDiaryDay whenever the diary id changes. Every row with a non-null file id adds one FileData
 * to the day most recently started. The result keeps cursor order, and a day with no files still
 * appears once.
 */
package de.quamerix.bcare.services.daos.resultsethandler;

import android.database.Cursor;

import de.quamerix.bcare.activities.constants.EFileType;
import de.quamerix.bcare.data.db.definition.TableDefinitionChildDiary.EChildDiaryColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionChildDiaryFiles.EChildDiaryFilesColumn;
import de.quamerix.bcare.model.ChildDiaryDay;
import de.quamerix.bcare.model.files.FileData;
import de.quamerix.bcare.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ResultSetHandlerChildDiary implements IResultSetHandler<List<ChildDiaryDay>> {

    @Override
    public List<ChildDiaryDay> getData(Cursor cursor) {

        List<ChildDiaryDay> diary = new ArrayList<ChildDiaryDay>();

        // The -1 starting value makes the first row open a new day, unless that row's id is itself
        // -1.
        int lastId = -1;
        ChildDiaryDay diaryDay = null;

        while (cursor.moveToNext()) {

            int id = cursor.getInt(cursor.getColumnIndex(EChildDiaryColumn.ID.name()));

            // Only neighbouring rows are merged, so the cursor must be sorted by diary id: ids 5,
            // 5, 7, 5 yield three days, and the last 5 becomes a second, separate entry.
            if (id != lastId) {
                diaryDay = new ChildDiaryDay(id, cursor.getInt(cursor.getColumnIndex(EChildDiaryColumn.CHILD_ID.name())), DateTimeUtils.getCalendarForDatePart(cursor.getLong(cursor.getColumnIndex(EChildDiaryColumn.DATE.name()))));
                diaryDay.setHeight(cursor.getDouble(cursor.getColumnIndex(EChildDiaryColumn.HEIGHT.name())));
                diaryDay.setWeight(cursor.getDouble(cursor.getColumnIndex(EChildDiaryColumn.WEIGHT.name())));
                diaryDay.setNote(cursor.getString(cursor.getColumnIndex(EChildDiaryColumn.NOTE.name())));
                diary.add(diaryDay);
                lastId = id;
            }

            // The file id is read under its alias name so that it is not confused with the diary's
            // own ID column. A null value means the row carries no file.
            if (!cursor.isNull(cursor.getColumnIndex(EChildDiaryFilesColumn.ID.getAliasName()))) {

                int fileType = cursor.getInt(cursor.getColumnIndex(EChildDiaryFilesColumn.FILE_TYPE.name()));
                EFileType type = EFileType.getType(fileType);

                FileData file = new FileData(cursor.getInt(cursor.getColumnIndex(EChildDiaryFilesColumn.ID.getAliasName())),
                                             cursor.getString(cursor.getColumnIndex(EChildDiaryFilesColumn.FILE_NAME.name())),
                                             type);

                file.setName(cursor.getString(cursor.getColumnIndex(EChildDiaryFilesColumn.NAME.name())));
                file.setWidth(cursor.getInt(cursor.getColumnIndex(EChildDiaryFilesColumn.WIDTH.name())));
                // The file height is read through its alias because the diary table has a HEIGHT
                // column of its own.
                file.setHeight(cursor.getInt(cursor.getColumnIndex(EChildDiaryFilesColumn.HEIGHT.getAliasName())));
                file.setSize(cursor.getInt(cursor.getColumnIndex(EChildDiaryFilesColumn.SIZE.name())));
                file.setCreationTimestamp(cursor.getLong(cursor.getColumnIndex(EChildDiaryFilesColumn.CREATION_TIMESTAMP.name())));

                diaryDay.addFileData(file);
                // This clears the changed flag after the file has been added, so a freshly loaded
                // day reads as unchanged. Days without files never reach this call.
                diaryDay.setChanged(false);
            }
        }

        return diary;
    }
}
