/*
 * Turns every row of an eat-activity query into an EatTaskActivity and returns them in cursor
 * order as a list, which is empty when the cursor has no rows. TYPE is required. The amount, food,
 * producer, breast-milk, id and time columns are copied only when the query selected them, so one
 * handler serves queries with different column sets. Each row's stored time zone is resolved first
 * and then applied to its start and end times.
 */
package de.quamerix.bcare.services.daos.tasks.resultsethandler;

import android.database.Cursor;

import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.data.db.definition.TableDefinitionEatTaskActivityDetails.EEatTaskActivityDetailsColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionTaskActivity.ETaskActivityColumn;
import de.quamerix.bcare.model.task.activities.EatTaskActivity;
import de.quamerix.bcare.services.daos.resultsethandler.IResultSetHandler;
import de.quamerix.bcare.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class ResultSetHandlerEatTaskActivity implements IResultSetHandler<List<EatTaskActivity>> {

    @Override
    public List<EatTaskActivity> getData(Cursor cursor) {

        List<EatTaskActivity> activities = new ArrayList<EatTaskActivity>();
        int columnIndex;
        EatTaskActivity activity;
        EEatType eatTypeValue;
        TimeZone usedTimeZone;
        Calendar time;

        while(cursor.moveToNext()) {

            // TYPE is read without a presence check, because getColumnIndex gives -1 for a missing
            // column, so the query must select it.
            eatTypeValue = EEatType.getType(cursor.getInt(cursor.getColumnIndex(EEatTaskActivityDetailsColumn.TYPE.name())));
            activity = new EatTaskActivity(-1, eatTypeValue);

            columnIndex = cursor.getColumnIndex(EEatTaskActivityDetailsColumn.AMOUNT.name());
            if(columnIndex >= 0) {
                activity.setAmount(cursor.getInt(columnIndex));
            }

            columnIndex = cursor.getColumnIndex(EEatTaskActivityDetailsColumn.FOOD_TYPE.name());
            if(columnIndex >= 0) {
                activity.setFoodType(cursor.getString(columnIndex));
            }

            columnIndex = cursor.getColumnIndex(EEatTaskActivityDetailsColumn.CONTENT_COMPANY.name());
            if(columnIndex >= 0) {
                activity.setFoodProducer(cursor.getString(columnIndex));
            }

            columnIndex = cursor.getColumnIndex(EEatTaskActivityDetailsColumn.BOTTLE_CONTENT_BREAST_MILK.name());
            if(columnIndex >= 0) {
                // Only a stored 1 counts as true, so 0 gives false and so would 2.
                activity.setBottleContentBreastMilk(cursor.getInt(columnIndex) == 1);
            }

            columnIndex = cursor.getColumnIndex(ETaskActivityColumn.ID.name());
            if(columnIndex >= 0) {
                activity.setId(cursor.getInt(columnIndex));
            }

            // This is resolved before the times because both calendars take this zone. A missing
            // column or a null or empty value falls back to the JVM default zone, while
            // TimeZone.getTimeZone returns GMT for an id it does not recognize.
            columnIndex = cursor.getColumnIndex(ETaskActivityColumn.USED_TIMEZONE.name());
            if(columnIndex >= 0) {
                String timeZone = cursor.getString(columnIndex);
                if(StringUtils.isNotEmpty(timeZone)) {
                    usedTimeZone = TimeZone.getTimeZone(timeZone);
                }
                else {
                    usedTimeZone = TimeZone.getDefault();
                }
            }
            else {
                usedTimeZone = TimeZone.getDefault();
            }

            // setTimeZone keeps the instant and only changes the zone its fields are computed in,
            // so a row stored with Europe/Berlin reports its hour of day in Berlin time whatever
            // the default zone is.
            columnIndex = cursor.getColumnIndex(ETaskActivityColumn.START_TIME.name());
            if(columnIndex >= 0) {
                time = DateTimeUtils.getCalendar(cursor.getLong(columnIndex));
                time.setTimeZone(usedTimeZone);
                activity.setStartTime(time);
            }

            columnIndex = cursor.getColumnIndex(ETaskActivityColumn.END_TIME.name());
            if(columnIndex >= 0) {
                time = DateTimeUtils.getCalendar(cursor.getLong(columnIndex));
                time.setTimeZone(usedTimeZone);
                activity.setEndTime(time);
            }

            activities.add(activity);
        }

        return activities;
    }

}
