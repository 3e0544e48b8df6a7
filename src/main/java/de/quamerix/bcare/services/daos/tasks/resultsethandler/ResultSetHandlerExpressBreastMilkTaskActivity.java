/*
 * Reads an express-breast-milk activity from a cursor, keeping only its type and amount. Each row
 * replaces the previous result, so the last row wins and an empty cursor yields null.
 */
package de.quamerix.bcare.services.daos.tasks.resultsethandler;

import android.database.Cursor;

import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.data.db.definition.TableDefinitionEatTaskActivityDetails.EEatTaskActivityDetailsColumn;
import de.quamerix.bcare.model.task.activities.ExpressBreastMilkTaskActivity;
import de.quamerix.bcare.services.daos.resultsethandler.IResultSetHandler;

public class ResultSetHandlerExpressBreastMilkTaskActivity implements IResultSetHandler<ExpressBreastMilkTaskActivity> {

    @Override
    public ExpressBreastMilkTaskActivity getData(Cursor cursor) {

        EEatType eatTypeValue;
        ExpressBreastMilkTaskActivity activity = null;

        while(cursor.moveToNext()) {
            // TYPE and AMOUNT must both be selected, since neither index is checked for -1. No id
            // or time columns are read here.
            eatTypeValue = EEatType.getType(cursor.getInt(cursor.getColumnIndex(EEatTaskActivityDetailsColumn.TYPE.name())));
            activity = new ExpressBreastMilkTaskActivity(-1, eatTypeValue);

            activity.setAmount(cursor.getInt(cursor.getColumnIndex(EEatTaskActivityDetailsColumn.AMOUNT.name())));
        }

        return activity;
    }
}
