/*
 * Supplies the AbstractResultSetHandlerTasks superclass with a createTaskActivity hook that builds
 * a PlayTaskActivity for the given child, task and day. It sets the activity's on-his-own flag
 * from the current row.
 */
package de.quamerix.bcare.services.daos.tasks.resultsethandler;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.quamerix.bcare.data.db.definition.TableDefinitionPlayTaskActivityDetails.EPlayTaskActivityDetailsColumn;
import de.quamerix.bcare.model.task.activities.PlayTaskActivity;
import de.quamerix.bcare.services.daos.resultsethandler.AbstractResultSetHandlerTasks;

import java.util.Calendar;

public class ResultSetHandlerPlayTasks extends AbstractResultSetHandlerTasks<PlayTaskActivity> {

    public ResultSetHandlerPlayTasks(SQLiteDatabase database) {
        super(database);
    }

    @Override
    protected PlayTaskActivity createTaskActivity(int childId, int taskId, Calendar day, Cursor cursor) {

        PlayTaskActivity taskActivity;

        taskActivity = new PlayTaskActivity(childId, taskId, day);
        // ON_HIS_OWN must be selected. Any nonzero stored value, such as 1 or 2, sets the flag,
        // and 0 clears it.
        taskActivity.setOnHisOwn(cursor.getInt(cursor.getColumnIndex(EPlayTaskActivityDetailsColumn.ON_HIS_OWN.name())) != 0);

        return taskActivity;
    }
}
