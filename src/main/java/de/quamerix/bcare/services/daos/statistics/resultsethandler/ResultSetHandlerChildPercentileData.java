/*
 * Turns diary rows of DATE, HEIGHT and WEIGHT into chart points, one SingleStatisticEntry per row
 * in cursor order. It takes the height value for HEIGHT charts and the weight value for any other
 * percentile type.
 */
package de.quamerix.bcare.services.daos.statistics.resultsethandler;

import android.database.Cursor;

import de.quamerix.bcare.activities.constants.EPercentileType;
import de.quamerix.bcare.data.db.definition.TableDefinitionChildDiary.EChildDiaryColumn;
import de.quamerix.bcare.model.statistics.SingleStatisticEntry;
import de.quamerix.bcare.services.daos.resultsethandler.IResultSetHandler;
import de.quamerix.bcare.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @description Result set handler to get child percentile data for line charts.
 */
public class ResultSetHandlerChildPercentileData implements IResultSetHandler<List<SingleStatisticEntry>>
{
    /**
     * @description Percentile type.
     */
    private final EPercentileType type;

    /**
     * @description Default constructor.
     * @param type Percentile type.
     */
    public ResultSetHandlerChildPercentileData(EPercentileType type)
    {
        this.type = type;
    }

    /**
     * @see IResultSetHandler#getData(Cursor)
     */
    @Override
    public List<SingleStatisticEntry> getData(Cursor cursor)
    {
        List<SingleStatisticEntry> statisticsValues = new ArrayList<SingleStatisticEntry>();

        // Consumes the cursor from its current position to the end. An empty cursor yields an
        // empty list, not null.
        while (cursor.moveToNext())
        {
            float value = 0;

            if (type == EPercentileType.HEIGHT)
            {
                value = cursor.getFloat(cursor.getColumnIndex(EChildDiaryColumn.HEIGHT.name()));
            }
            else
            {
                value = cursor.getFloat(cursor.getColumnIndex(EChildDiaryColumn.WEIGHT.name()));
            }

            // DATE is read as a long and converted to a Calendar by
            // DateTimeUtils.getCalendarForDatePart. Points keep the row order, which the DAO sorts
            // by date.
            statisticsValues.add(new SingleStatisticEntry(DateTimeUtils.getCalendarForDatePart(cursor.getLong(cursor.getColumnIndex(EChildDiaryColumn.DATE.name()))), value));
        }

        return statisticsValues;
    }
}
