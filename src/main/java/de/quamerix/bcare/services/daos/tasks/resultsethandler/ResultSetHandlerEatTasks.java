/*
 * Supplies the AbstractResultSetHandlerTasks superclass with a createTaskActivity hook that turns
 * the current cursor row into an EatTaskActivity for the given child, task and day, copying the
 * row's eat detail columns onto it.
 */
package de.quamerix.bcare.services.daos.tasks.resultsethandler;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.data.db.definition.TableDefinitionEatTaskActivityDetails.EEatTaskActivityDetailsColumn;
import de.quamerix.bcare.model.task.activities.EatTaskActivity;
import de.quamerix.bcare.services.daos.resultsethandler.AbstractResultSetHandlerTasks;

import java.util.Calendar;

public class ResultSetHandlerEatTasks extends AbstractResultSetHandlerTasks<EatTaskActivity> {

    public ResultSetHandlerEatTasks(SQLiteDatabase database) {
        super(database);
    }

    @Override
    protected EatTaskActivity createTaskActivity(int childId, int taskId, Calendar day, Cursor cursor) {

        EEatType eatTypeValue;
        EatTaskActivity taskActivity;

        // Unlike the list handler for eat activities, every detail column here is read without
        // checking for index -1. Every query feeding this handler must therefore select TYPE,
        // AMOUNT, FOOD_TYPE, CONTENT_COMPANY and BOTTLE_CONTENT_BREAST_MILK.
        eatTypeValue = EEatType.getType(cursor.getInt(cursor.getColumnIndex(EEatTaskActivityDetailsColumn.TYPE.name())));
        taskActivity = new EatTaskActivity(childId, taskId, eatTypeValue, day);

        taskActivity.setAmount(cursor.getInt(cursor.getColumnIndex(EEatTaskActivityDetailsColumn.AMOUNT.name())));
        taskActivity.setFoodType(cursor.getString(cursor.getColumnIndex(EEatTaskActivityDetailsColumn.FOOD_TYPE.name())));
        taskActivity.setFoodProducer(cursor.getString(cursor.getColumnIndex(EEatTaskActivityDetailsColumn.CONTENT_COMPANY.name())));
        // A stored 1 is true, and any other value, 2 included, is false.
        taskActivity.setBottleContentBreastMilk(cursor.getInt(cursor.getColumnIndex(EEatTaskActivityDetailsColumn.BOTTLE_CONTENT_BREAST_MILK.name())) == 1);

        return taskActivity;
    }
}
