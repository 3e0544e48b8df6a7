/*
 * Reads only the first row of the cursor. If its ON_HIS_OWN count is positive, it returns a PLAY
 * data set with that count as a header line and the formatted COMPLETE_TIME as a second line. In
 * every other case it returns null, so callers must handle a null result.
 */
package de.quamerix.bcare.services.daos.statistics.resultsethandler;

import android.content.Context;
import android.database.Cursor;

import de.quamerix.bcare.activities.constants.ECommonStatisticType;
import de.quamerix.bcare.activities.fragments.statistics.CommonStatisticFragment.CommonStatisticDataSet;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.data.db.definition.TableDefinitionPlayTaskActivityDetails.EPlayTaskActivityDetailsColumn;
import de.quamerix.bcare.services.daos.resultsethandler.IResultSetHandler;
import de.quamerix.bcare.utils.DateTimeUtils;

public class ResultSetHandlerExtendedPlayCommonStatistics implements IResultSetHandler<CommonStatisticDataSet> {

    private final Context context;


    public ResultSetHandlerExtendedPlayCommonStatistics(Context context) {
        this.context = context;
    }

    @Override
    public CommonStatisticDataSet getData(Cursor cursor) {

        // Only one row is read, so the query is expected to aggregate. Any later rows are ignored.
        if(cursor.moveToNext()) {
            int onHisOwn = cursor.getInt(cursor.getColumnIndex(EPlayTaskActivityDetailsColumn.ON_HIS_OWN.name()));
            // A zero count gives null even when COMPLETE_TIME is non-zero, so no play time is
            // shown without solo play.
            if (onHisOwn > 0) {
                CommonStatisticDataSet dataSet = new CommonStatisticDataSet(ECommonStatisticType.PLAY);
                dataSet.add(context.getString(R.string.statistic_text_played_alone), String.valueOf(onHisOwn), true);
                // Uses the two-argument add, so the time line is not flagged as a header.
                dataSet.add(context.getString(R.string.statistic_text_complete_time), DateTimeUtils.getStatisticTimeText(context, cursor.getLong(cursor.getColumnIndex("COMPLETE_TIME"))));
                return dataSet;
            }
        }
        return null;
    }
}
