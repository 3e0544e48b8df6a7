/*
 * Summarises feeding totals from rows that carry an eat type with COMPLETE_TIME and
 * COMPLETE_AMOUNT columns, producing a labelled CommonStatisticDataSet. Rows are first collected
 * into a map keyed by eat type. One data set is then built from that map: breast-feeding time per
 * side, bottle time and volume, or complementary food time and weight.
 */
package de.quamerix.bcare.services.daos.statistics.resultsethandler;

import android.content.Context;
import android.database.Cursor;

import de.quamerix.bcare.activities.constants.ECommonStatisticType;
import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.activities.fragments.statistics.CommonStatisticFragment.CommonStatisticDataSet;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.data.db.definition.TableDefinitionEatTaskActivityDetails.EEatTaskActivityDetailsColumn;
import de.quamerix.bcare.services.daos.resultsethandler.IResultSetHandler;
import de.quamerix.bcare.utils.DateTimeUtils;
import de.quamerix.bcare.utils.GuiViewUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @description Result set handler to get eat tasks related statistics data.
 */
public class ResultSetHandlerEatCommonStatistics implements IResultSetHandler<CommonStatisticDataSet>
{
    /**
     * @description Helper class to hold statistics values for each eat type.
     */
    private class StatisticEntry
    {
        /**
         * Time and amount taken from one row. The amount is shown as volume for bottle and as
         * weight for complementary food.
         */
        private long time;
        private int amount;
    }

    /**
     * Used for label strings and for formatting times and amounts.
     */
    private final Context context;

    public ResultSetHandlerEatCommonStatistics(Context context)
    {
        this.context = context;
    }

    @Override
    public CommonStatisticDataSet getData(Cursor cursor)
    {
        // Keyed by eat type; a second row with the same type replaces the first, so only the last
        // row per type counts.
        Map<EEatType, StatisticEntry> entries = new HashMap<EEatType, StatisticEntry>();

        // get statistics from database
        while (cursor.moveToNext())
        {
            // Type codes that getType does not resolve come back null, and such rows are skipped.
            EEatType eatType = EEatType.getType(cursor.getInt(cursor.getColumnIndex(EEatTaskActivityDetailsColumn.TYPE.name())));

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

        // Either side alone is enough to build the breast-feeding set; a missing side counts as 0.
        if (entries.containsKey(EEatType.RIGHT_BREAST) || entries.containsKey(EEatType.LEFT_BREAST))
        {
            dataSet = new CommonStatisticDataSet(ECommonStatisticType.BREAST_FEEDING);

            // With right 600 and left 300, the rows read complete 900, left 300, right 600. With
            // only left 300, complete and left are both 300 and right is 0.
            long timeRightside = (entries.get(EEatType.RIGHT_BREAST) != null) ? entries.get(EEatType.RIGHT_BREAST).time : 0;
            long timeLeftside = ((entries.get(EEatType.LEFT_BREAST) != null) ? entries.get(EEatType.LEFT_BREAST).time : 0);

            dataSet.add(context.getString(R.string.statistic_text_complete), DateTimeUtils.getStatisticTimeText(context, timeRightside + timeLeftside));
            dataSet.add(context.getString(R.string.statistic_text_left), DateTimeUtils.getStatisticTimeText(context, timeLeftside));
            dataSet.add(context.getString(R.string.statistic_text_right), DateTimeUtils.getStatisticTimeText(context, timeRightside));
        }

        // Each later block creates a new data set and assigns it to the same variable. When
        // several types are present, the one checked last is returned: complementary food over
        // bottle over breast feeding.
        if (entries.containsKey(EEatType.BOTTLE))
        {
            dataSet = new CommonStatisticDataSet(ECommonStatisticType.BOTTLE);
            StatisticEntry entry = entries.get(EEatType.BOTTLE);
            dataSet.add(context.getString(R.string.statistic_text_complete_time), DateTimeUtils.getStatisticTimeText(context, entry.time));
            // Bottle amounts are formatted as a volume.
            dataSet.add(context.getString(R.string.statistic_text_complete_amount), GuiViewUtils.getVolumeAmount(context, entry.amount));
        }

        if (entries.containsKey(EEatType.COMPLEMENTARY_FOOD))
        {
            dataSet = new CommonStatisticDataSet(ECommonStatisticType.COMPLEMENTARY_FOOD);
            StatisticEntry entry = entries.get(EEatType.COMPLEMENTARY_FOOD);
            dataSet.add(context.getString(R.string.statistic_text_complete_time), DateTimeUtils.getStatisticTimeText(context, entry.time));
            // Complementary food amounts are formatted as a weight, not a volume.
            dataSet.add(context.getString(R.string.statistic_text_complete_amount), GuiViewUtils.getWeightAmount(context, entry.amount));
        }

        // Null when no row had a breast, bottle or complementary food type, which includes an
        // empty cursor.
        return dataSet;
    }
}
