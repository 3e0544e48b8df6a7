/*
 * Summarises expressed breast milk from rows that carry an eat type with COMPLETE_TIME and
 * COMPLETE_AMOUNT columns, producing an EXPRESS data set. Rows are keyed by eat type. The left and
 * right breast values are then summed into time and volume totals. Only the two breast types
 * contribute; rows of other resolved types are collected but not used.
 */
package de.quamerix.bcare.services.daos.statistics.resultsethandler;

import android.content.Context;
import android.database.Cursor;

import de.quamerix.bcare.activities.constants.ECommonStatisticType;
import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.activities.fragments.statistics.CommonStatisticFragment.CommonStatisticDataSet;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.data.db.definition.TableDefinitionExpressBreastMilkTaskActivityDetails.EExpressBreastMilkTaskActivityDetailsColumn;
import de.quamerix.bcare.services.daos.resultsethandler.IResultSetHandler;
import de.quamerix.bcare.utils.DateTimeUtils;
import de.quamerix.bcare.utils.GuiViewUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @description Result set handler to get express breast milk tasks related statistics data.
 */
public class ResultSetHandlerExpressCommonStatistics implements IResultSetHandler<CommonStatisticDataSet>
{
    /**
     * @description Helper class to hold statistics values for each express breast milk type.
     */
    private class StatisticEntry
    {
        private long time;
        private int amount;
    }

    private final Context context;

    public ResultSetHandlerExpressCommonStatistics(Context context)
    {
        this.context = context;
    }

    @Override
    public CommonStatisticDataSet getData(Cursor cursor)
    {
        // Keyed by eat type; a later row of the same type replaces an earlier one, so only the
        // last row per type counts.
        Map<EEatType, StatisticEntry> entries = new HashMap<EEatType, StatisticEntry>();

        // get statistics from database
        while (cursor.moveToNext())
        {
            // Unresolvable type codes give null, and such rows are skipped.
            EEatType eatType = EEatType.getType(cursor.getInt(cursor.getColumnIndex(EExpressBreastMilkTaskActivityDetailsColumn.TYPE.name())));

            if (eatType != null)
            {
                StatisticEntry entry = new StatisticEntry();
                entry.time = cursor.getLong(cursor.getColumnIndex("COMPLETE_TIME"));
                entry.amount = cursor.getInt(cursor.getColumnIndex("COMPLETE_AMOUNT"));
                entries.put(eatType, entry);
            }
        }

        // calculate complete amount
        CommonStatisticDataSet dataSet = null;

        // Either side is enough to build the set. With neither side present, the method returns
        // null.
        if (entries.containsKey(EEatType.RIGHT_BREAST) || entries.containsKey(EEatType.LEFT_BREAST))
        {
            dataSet = new CommonStatisticDataSet(ECommonStatisticType.EXPRESS);

            // Each side defaults to 0, so an absent side adds nothing to the totals and still gets
            // its own rows below.
            long timeRightSide = 0;
            long timeLeftSide = 0;
            long timeCompleteResult = 0;
            int amountRightSide = 0;
            int amountLeftSide = 0;
            int amountCompleteResult = 0;

            // The right side initialises the totals and the left side adds to them. For example,
            // right time 600 and amount 80 plus left time 300 and amount 50 give a complete time
            // of 900 and a complete amount of 130.
            if (entries.get(EEatType.RIGHT_BREAST) != null)
            {
                StatisticEntry entry = entries.get(EEatType.RIGHT_BREAST);
                timeRightSide = entry.time;
                timeCompleteResult = timeRightSide;
                amountRightSide = entry.amount;
                amountCompleteResult = amountRightSide;
            }

            // When only the left side exists, the totals start from 0, so complete equals left and
            // right stays 0.
            if (entries.get(EEatType.LEFT_BREAST) != null)
            {
                StatisticEntry entry = entries.get(EEatType.LEFT_BREAST);
                timeLeftSide = entry.time;
                timeCompleteResult += timeLeftSide;
                amountLeftSide = entry.amount;
                amountCompleteResult += amountLeftSide;
            }

            // Six rows in fixed order: complete, left and right times, then complete, left and
            // right amounts. The left and right labels appear twice, so a reader tells time from
            // amount only by position.
            dataSet.add(context.getString(R.string.statistic_text_complete_time), DateTimeUtils.getStatisticTimeText(context, timeCompleteResult));
            dataSet.add(context.getString(R.string.statistic_text_left), DateTimeUtils.getStatisticTimeText(context, timeLeftSide));
            dataSet.add(context.getString(R.string.statistic_text_right), DateTimeUtils.getStatisticTimeText(context, timeRightSide));
            // Amounts are formatted as a volume through getVolumeAmount.
            dataSet.add(context.getString(R.string.statistic_text_complete_amount), GuiViewUtils.getVolumeAmount(context, amountCompleteResult));
            dataSet.add(context.getString(R.string.statistic_text_left), GuiViewUtils.getVolumeAmount(context, amountLeftSide));
            dataSet.add(context.getString(R.string.statistic_text_right), GuiViewUtils.getVolumeAmount(context, amountRightSide));
        }

        // Null unless at least one breast-type row was read.
        return dataSet;
    }
}
