/*
 * Reads only the first cursor row. When that row's task type is HEALTH, its COMPLETE_TIME,
 * MIN_TIME and MAX_TIME columns become a sleep statistics data set of three labelled, formatted
 * times. Any other type, or an empty cursor, returns null, and later rows are ignored.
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

public class ResultSetHandlerSleepCommonStatistics implements IResultSetHandler<CommonStatisticDataSet> {

    private final Context context;

    public ResultSetHandlerSleepCommonStatistics(Context context) {
        this.context = context;
    }

    @Override
    public CommonStatisticDataSet getData(Cursor resultSet) {

        CommonStatisticDataSet result = null;

        if (resultSet.moveToNext()) {

            ETaskType type = ETaskType.getType(resultSet.getInt(resultSet.getColumnIndex(ETaskColumn.TYPE.name())));

            // Only a HEALTH row produces a result, and the data set is tagged with the SLEEP
            // statistic type.
            if (type == ETaskType.HEALTH) {

                result = new CommonStatisticDataSet(ECommonStatisticType.SLEEP);

                // Labels come from string resources through the context, added in the order total,
                // shortest, longest.
                result.add(context.getString(R.string.statistic_text_complete_time),
                        DateTimeUtils.getStatisticTimeText(context, resultSet.getLong(resultSet.getColumnIndex("COMPLETE_TIME"))));

                result.add(context.getString(R.string.statistic_text_time_shortest),
                        DateTimeUtils.getStatisticTimeText(context, resultSet.getInt(resultSet.getColumnIndex("MIN_TIME"))));

                result.add(context.getString(R.string.statistic_text_time_longest),
                        DateTimeUtils.getStatisticTimeText(context, resultSet.getInt(resultSet.getColumnIndex("MAX_TIME"))));
            }
        }

        return result;
    }
}
