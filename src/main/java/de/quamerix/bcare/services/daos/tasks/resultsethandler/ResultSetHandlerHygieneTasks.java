/*
 * Supplies the AbstractResultSetHandlerTasks superclass with a createTaskActivity hook that turns
 * the current row into a HygieneTaskActivity for the given child, task and day, copying the row's
 * hygiene detail columns onto it.
 */
package de.quamerix.bcare.services.daos.tasks.resultsethandler;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.quamerix.bcare.activities.constants.tasks.EHygieneType;
import de.quamerix.bcare.data.db.definition.TableDefinitionHygieneTaskActivityDetails.EHygieneTaskActivityDetailsColumn;
import de.quamerix.bcare.model.task.activities.HygieneTaskActivity;
import de.quamerix.bcare.services.daos.resultsethandler.AbstractResultSetHandlerTasks;

import java.util.Calendar;

public class ResultSetHandlerHygieneTasks extends AbstractResultSetHandlerTasks<HygieneTaskActivity> {

    public ResultSetHandlerHygieneTasks(SQLiteDatabase database) {
        super(database);
    }

    @Override
    protected HygieneTaskActivity createTaskActivity(int childId, int taskId, Calendar day, Cursor cursor) {

        EHygieneType eHygieneTypeValue;
        HygieneTaskActivity taskActivity;

        // HYGIENE_TYPE and the size, producer, product, specifics, both amount and both colour
        // columns are read with unchecked indexes, so every query used here must select them.
        eHygieneTypeValue = EHygieneType.getType(cursor.getInt(cursor.getColumnIndex(EHygieneTaskActivityDetailsColumn.HYGIENE_TYPE.name())));
        taskActivity = new HygieneTaskActivity(childId, taskId, eHygieneTypeValue, day);

        taskActivity.setSize(cursor.getInt(cursor.getColumnIndex(EHygieneTaskActivityDetailsColumn.SIZE.name())));
        taskActivity.setProducer(cursor.getString(cursor.getColumnIndex(EHygieneTaskActivityDetailsColumn.PRODUCER.name())));
        taskActivity.setProduct(cursor.getString(cursor.getColumnIndex(EHygieneTaskActivityDetailsColumn.PRODUCT.name())));
        taskActivity.setSpecific(cursor.getString(cursor.getColumnIndex(EHygieneTaskActivityDetailsColumn.SPECIFICS.name())));

        // Amount and colour values are passed on as the raw integers stored, and no mapping to a
        // named scale happens here.
        taskActivity.setAmount2(cursor.getInt(cursor.getColumnIndex(EHygieneTaskActivityDetailsColumn.AMOUNT_2.name())));
        taskActivity.setColor2(cursor.getInt(cursor.getColumnIndex(EHygieneTaskActivityDetailsColumn.COLOR_2.name())));

        taskActivity.setAmount1(cursor.getInt(cursor.getColumnIndex(EHygieneTaskActivityDetailsColumn.AMOUNT_1.name())));
        taskActivity.setColor1(cursor.getInt(cursor.getColumnIndex(EHygieneTaskActivityDetailsColumn.COLOR_1.name())));

        // HAIR_WASHED is selected by the task queries but not by the statistics query.
        int hairWashedIndex = cursor.getColumnIndex(EHygieneTaskActivityDetailsColumn.HAIR_WASHED.name());
        // A missing column yields index -1 and short-circuits to false without calling getInt. A
        // stored 0 also gives false, and any other value, such as 1 or 2, gives true.
        taskActivity.setWashHair(hairWashedIndex >= 0 && cursor.getInt(hairWashedIndex) != 0);

        return taskActivity;
    }
}
