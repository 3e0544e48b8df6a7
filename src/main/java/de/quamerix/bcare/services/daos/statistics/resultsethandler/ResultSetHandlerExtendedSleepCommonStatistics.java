/*
 * Reads only the first row of the cursor. If its BUMPY count is positive, it returns a SLEEP data
 * set with that count as a header line and the formatted COMPLETE_TIME as a second line.
 * Otherwise, including when there is no row to read, it returns null, which callers have to check
 * for.
 */
package de.quamerix.bcare.services.daos.statistics.resultsethandler;

import android.content.Context;
import android.database.Cursor;

import de.quamerix.bcare.activities.constants.ECommonStatisticType;
import de.quamerix.bcare.activities.fragments.statistics.CommonStatisticFragment.CommonStatisticDataSet;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.data.db.definition.TableDefinitionHealthTaskActivityDetails.EHealthTaskActivityDetailsColumn;
import de.quamerix.bcare.services.daos.resultsethandler.IResultSetHandler;
import de.quamerix.bcare.utils.DateTimeUtils;

public class ResultSetHandlerExtendedSleepCommonStatistics implements IResultSetHandler<CommonStatisticDataSet> {

    private final Context context;


    public ResultSetHandlerExtendedSleepCommonStatistics(Context context) {
        this.context = context;
    }

    @Override
    public CommonStatisticDataSet getData(Cursor cursor) {

        // Only the first row is looked at, so any further rows have no effect on the result.
        if(cursor.moveToNext()) {
            int bumpy = cursor.getInt(cursor.getColumnIndex(EHealthTaskActivityDetailsColumn.BUMPY.name()));
            // When bumpy is zero or less, the whole statistic is dropped, including the sleep
            // time.
            if (bumpy > 0) {
                CommonStatisticDataSet dataSet = new CommonStatisticDataSet(ECommonStatisticType.SLEEP);
                dataSet.add(context.getString(R.string.statistic_text_sleep_bumpy), String.valueOf(bumpy), true);
                // The time value is taken from the same row and formatted by DateTimeUtils.
                dataSet.add(context.getString(R.string.statistic_text_complete_time), DateTimeUtils.getStatisticTimeText(context, cursor.getLong(cursor.getColumnIndex("COMPLETE_TIME"))));
                return dataSet;
            }
        }
        return null;
    }
}
