/*
 * Supplies the AbstractResultSetHandlerTasks superclass with a createTaskActivity hook that builds
 * an ExpressBreastMilkTaskActivity for the given child, task and day from the current cursor row.
 * It takes only the eat type and amount from the eat detail columns.
 */
package de.quamerix.bcare.services.daos.tasks.resultsethandler;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.data.db.definition.TableDefinitionEatTaskActivityDetails.EEatTaskActivityDetailsColumn;
import de.quamerix.bcare.model.task.activities.ExpressBreastMilkTaskActivity;
import de.quamerix.bcare.services.daos.resultsethandler.AbstractResultSetHandlerTasks;

import java.util.Calendar;

public class ResultSetHandlerExpressBreastMilkTasks extends AbstractResultSetHandlerTasks<ExpressBreastMilkTaskActivity> {

    public ResultSetHandlerExpressBreastMilkTasks(SQLiteDatabase database) {
        super(database);
    }

    @Override
    protected ExpressBreastMilkTaskActivity createTaskActivity(int childId, int taskId, Calendar day, Cursor cursor) {

        EEatType eatTypeValue;
        ExpressBreastMilkTaskActivity taskActivity;

        // TYPE and AMOUNT are both read with unchecked indexes, so the query must select them.
        eatTypeValue = EEatType.getType(cursor.getInt(cursor.getColumnIndex(EEatTaskActivityDetailsColumn.TYPE.name())));
        taskActivity = new ExpressBreastMilkTaskActivity(childId, taskId, eatTypeValue, day);

        taskActivity.setAmount(cursor.getInt(cursor.getColumnIndex(EEatTaskActivityDetailsColumn.AMOUNT.name())));

        return taskActivity;
    }
}
