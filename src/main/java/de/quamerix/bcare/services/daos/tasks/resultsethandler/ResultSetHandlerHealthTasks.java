/*
 * Supplies the AbstractResultSetHandlerTasks superclass with a createTaskActivity hook that turns
 * the current row into a HealthTaskActivity for the given child, task and day, copying the row's
 * health detail columns onto it.
 */
package de.quamerix.bcare.services.daos.tasks.resultsethandler;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.quamerix.bcare.activities.constants.tasks.EHealthType;
import de.quamerix.bcare.data.db.definition.TableDefinitionHealthTaskActivityDetails.EHealthTaskActivityDetailsColumn;
import de.quamerix.bcare.model.task.activities.HealthTaskActivity;
import de.quamerix.bcare.services.daos.resultsethandler.AbstractResultSetHandlerTasks;

import java.util.Calendar;

public class ResultSetHandlerHealthTasks extends AbstractResultSetHandlerTasks<HealthTaskActivity> {

    public ResultSetHandlerHealthTasks(SQLiteDatabase database) {
        super(database);
    }

    @Override
    protected HealthTaskActivity createTaskActivity(int childId, int taskId, Calendar day, Cursor cursor) {

        EHealthType eHealthTypeValue;
        HealthTaskActivity taskActivity;

        // All seven detail columns are read with unchecked indexes, so any query feeding this
        // handler must select each of them.
        eHealthTypeValue = EHealthType.getType(cursor.getInt(cursor.getColumnIndex(EHealthTaskActivityDetailsColumn.HEALTH_TYPE.name())));
        taskActivity = new HealthTaskActivity(childId, taskId, eHealthTypeValue, day);

        taskActivity.setSpecificTypeId(cursor.getInt(cursor.getColumnIndex(EHealthTaskActivityDetailsColumn.SPECIFIC_TYPE.name())));
        // Temperature and amount are read as doubles, so fractional values survive.
        taskActivity.setTemperature(cursor.getDouble(cursor.getColumnIndex(EHealthTaskActivityDetailsColumn.TEMPERATURE.name())));
        taskActivity.setProducer(cursor.getString(cursor.getColumnIndex(EHealthTaskActivityDetailsColumn.PRODUCER.name())));
        taskActivity.setProduct(cursor.getString(cursor.getColumnIndex(EHealthTaskActivityDetailsColumn.PRODUCT.name())));
        taskActivity.setAmount(cursor.getDouble(cursor.getColumnIndex(EHealthTaskActivityDetailsColumn.AMOUNT.name())));
        // Any nonzero value counts as bumpy, so 2 gives true, unlike the == 1 test used for the
        // breast-milk flag.
        taskActivity.setBumpy(cursor.getInt(cursor.getColumnIndex(EHealthTaskActivityDetailsColumn.BUMPY.name())) != 0);

        return taskActivity;
    }
}
