/*
 * Supplies the AbstractResultSetHandlerTasks superclass with a lighter createTaskActivity hook for
 * health rows. It builds a HealthTaskActivity for the given child, task and day and fills in only
 * the temperature, so no other health detail column is read.
 */
package de.quamerix.bcare.services.daos.tasks.resultsethandler;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.quamerix.bcare.activities.constants.tasks.EHealthType;
import de.quamerix.bcare.data.db.definition.TableDefinitionHealthTaskActivityDetails.EHealthTaskActivityDetailsColumn;
import de.quamerix.bcare.model.task.activities.HealthTaskActivity;
import de.quamerix.bcare.services.daos.resultsethandler.AbstractResultSetHandlerTasks;

import java.util.Calendar;

public class ResultSetHandlerHealthTemperatureTasks extends AbstractResultSetHandlerTasks<HealthTaskActivity> {

    public ResultSetHandlerHealthTemperatureTasks(SQLiteDatabase database) {
        super(database);
    }

    @Override
    protected HealthTaskActivity createTaskActivity(int childId, int taskId, Calendar day, Cursor cursor) {

        EHealthType eHealthTypeValue;
        HealthTaskActivity taskActivity;

        // Only HEALTH_TYPE and TEMPERATURE are needed, and both are read unchecked, so a narrower
        // query than the full health handler's is enough here.
        eHealthTypeValue = EHealthType.getType(cursor.getInt(cursor.getColumnIndex(EHealthTaskActivityDetailsColumn.HEALTH_TYPE.name())));
        taskActivity = new HealthTaskActivity(childId, taskId, eHealthTypeValue, day);
        taskActivity.setTemperature(cursor.getDouble(cursor.getColumnIndex(EHealthTaskActivityDetailsColumn.TEMPERATURE.name())));

        return taskActivity;
    }
}
