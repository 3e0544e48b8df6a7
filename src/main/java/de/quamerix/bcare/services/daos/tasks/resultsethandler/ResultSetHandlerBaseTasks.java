/*
 * Supplies the AbstractResultSetHandlerTasks superclass with a createTaskActivity hook that builds
 * a plain BaseTaskActivity from the child id, task id and day passed in. The cursor argument is
 * ignored, so no detail columns are read.
 */
package de.quamerix.bcare.services.daos.tasks.resultsethandler;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.quamerix.bcare.model.task.activities.BaseTaskActivity;
import de.quamerix.bcare.services.daos.resultsethandler.AbstractResultSetHandlerTasks;

import java.util.Calendar;

public class ResultSetHandlerBaseTasks extends AbstractResultSetHandlerTasks<BaseTaskActivity> {

    public ResultSetHandlerBaseTasks(SQLiteDatabase database) {
        super(database);
    }

    @Override
    protected BaseTaskActivity createTaskActivity(int childId, int taskId, Calendar day, Cursor cursor) {
        return new BaseTaskActivity(childId, taskId, day);
    }
}
