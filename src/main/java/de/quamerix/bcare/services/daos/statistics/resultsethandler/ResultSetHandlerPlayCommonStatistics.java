/*
 * Builds the play figures for the common statistics screen from a cursor whose rows carry a task
 * type and the COMPLETE_TIME, MIN_TIME and MAX_TIME columns. The first row yields a data set with
 * three labelled, formatted times, but only when its type is PLAY. Each later row is read into a
 * new StatisticEntry. When at least one later row exists, a new data set is built from the last of
 * them and replaces the first row's set. An empty cursor, or a single row that is not PLAY,
 * returns null.
 */
package de.quamerix.bcare.services.daos.statistics.resultsethandler;

import android.content.Context;
import android.database.Cursor;

import de.quamerix.bcare.activities.constants.ECommonStatisticType;
import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.activities.fragments.statistics.CommonStatisticFragment.CommonStatisticDataSet;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.data.db.definition.TableDefinitionTask.ETaskColumn;
import de.quamerix.bcare.services.daos.resultsethandler.IResultSetHandler;
import de.quamerix.bcare.utils.DateTimeUtils;

public class ResultSetHandlerPlayCommonStatistics implements IResultSetHandler<CommonStatisticDataSet> {

    /**
     * Holds one row's three time values; minTime and maxTime are read with getInt but stored as
     * long.
     */
    private class StatisticEntry {

        private long completeTime;
        private long minTime;
        private long maxTime;
    }

    private final Context context;

    public ResultSetHandlerPlayCommonStatistics(Context context) {
        this.context = context;
    }

    @Override
    public CommonStatisticDataSet getData(Cursor resultSet) {

        CommonStatisticDataSet result = null;
        StatisticEntry statisticEntry = null;

        // This first moveToNext consumes row one, so the loop below starts at row two.
        if (resultSet.moveToNext()) {

            ETaskType type = ETaskType.getType(resultSet.getInt(resultSet.getColumnIndex(ETaskColumn.TYPE.name())));

            if (type == ETaskType.PLAY) {

                result = new CommonStatisticDataSet(ECommonStatisticType.PLAY);

                result.add(context.getString(R.string.statistic_text_complete_time),
                        DateTimeUtils.getStatisticTimeText(context, resultSet.getLong(resultSet.getColumnIndex("COMPLETE_TIME"))));

                result.add(context.getString(R.string.statistic_text_time_shortest),
                        DateTimeUtils.getStatisticTimeText(context, resultSet.getInt(resultSet.getColumnIndex("MIN_TIME"))));

                result.add(context.getString(R.string.statistic_text_time_longest),
                        DateTimeUtils.getStatisticTimeText(context, resultSet.getInt(resultSet.getColumnIndex("MAX_TIME"))));
            }
        }

        // A new entry is created for every row, so after the loop it holds only the last row's
        // values; when the type lookup gives null, all three stay zero.
        while(resultSet.moveToNext()) {

            statisticEntry = new StatisticEntry();

            ETaskType type = ETaskType.getType(resultSet.getInt(resultSet.getColumnIndex(ETaskColumn.TYPE.name())));

            if (type != null) {

                statisticEntry.completeTime = resultSet.getLong(resultSet.getColumnIndex("COMPLETE_TIME"));
                statisticEntry.minTime = resultSet.getInt(resultSet.getColumnIndex("MIN_TIME"));
                statisticEntry.maxTime = resultSet.getInt(resultSet.getColumnIndex("MAX_TIME"));
            }
        }

        // Non-null only when the cursor had two or more rows; the PLAY check made on the first row
        // does not apply to this result.
        if (statisticEntry != null) {

            result = new CommonStatisticDataSet(ECommonStatisticType.PLAY);

            result.add(context.getString(R.string.statistic_text_complete_time),
                    DateTimeUtils.getStatisticTimeText(context,statisticEntry.completeTime));
            result.add(context.getString(R.string.statistic_text_time_shortest),
                    DateTimeUtils.getStatisticTimeText(context, statisticEntry.minTime));
            result.add(context.getString(R.string.statistic_text_time_longest),
                    DateTimeUtils.getStatisticTimeText(context, statisticEntry.maxTime));
        }

        return result;
    }
}
