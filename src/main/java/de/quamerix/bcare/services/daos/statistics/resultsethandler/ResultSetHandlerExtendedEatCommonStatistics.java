package de.quamerix.bcare.services.daos.statistics.resultsethandler;

import android.content.Context;
import android.database.Cursor;

import de.quamerix.bcare.activities.constants.ECommonStatisticType;
import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.activities.fragments.statistics.CommonStatisticFragment.CommonStatisticDataSet;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.data.db.definition.TableDefinitionEatTaskActivityDetails.EEatTaskActivityDetailsColumn;
import de.quamerix.bcare.services.daos.resultsethandler.IResultSetHandler;
import de.quamerix.bcare.utils.GuiViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * @description Result set handler to get extended eat tasks related statistics data.
 */
public class ResultSetHandlerExtendedEatCommonStatistics implements IResultSetHandler<CommonStatisticDataSet>
{
    private final Context context;

    /**
     * @description Helper class to hold statistics values grouped by company.
     */
    private static class StatisticCompanyEntry
    {
        /**
         * Keys are upper-cased food types, so types that differ only in case share one entry.
         */
        private final Map<String, StatisticEntry> entries = new HashMap<String, StatisticEntry>();
        private final String companyName;
        private int completeAmount = 0;

        /**
         * @description Default constructor.
         * @param companyName The company name.
         */
        private StatisticCompanyEntry(String companyName)
        {
            this.companyName = companyName;
        }

        /**
         * @description Adds the given statistic entry.
         * @param foodType The appropriate food type.
         * @param entry The StatisticEntry instance for the given food type.
         */
        private void addEntry(String foodType, StatisticEntry entry)
        {
            entries.put(foodType.toUpperCase(), entry);
        }

        /**
         * @description Gets the statistic entry for a given food type.
         * @param foodType The appropriate food type.
         * @return The appropriate StatisticEntry object.
         */
        public StatisticEntry getStatisticEntry(String foodType)
        {
            return entries.get(foodType.toUpperCase());
        }

        /**
         * @description Gets all statistic entries for this company.
         * @return List with StatisticEntry objects.
         */
        public List<StatisticEntry> getStatisticEntries()
        {
            List<StatisticEntry> entryList = new ArrayList<StatisticEntry>();

            for (StatisticEntry entry : entries.values())
            {
                entryList.add(entry);
            }

            // Entries are sorted by content, ignoring case, because HashMap iteration order is
            // undefined.
            Collections.sort(entryList, new StatisticEntryComparator());

            return entryList;
        }

        /**
         * @description Gets company name.
         * @return Company name.
         */
        public String getCompanyName()
        {
            return companyName;
        }

        /**
         * @description Adds the given amount to complete amount.
         * @param additionalAmount A specified amount.
         */
        private void addCompletetAmount(int additionalAmount)
        {
            // Accumulates every row of the company, including rows that repeat a food type.
            this.completeAmount = this.completeAmount + additionalAmount;
        }

        /**
         * @description Gets complete amount for this company.
         * @return Complete amount for this company.
         */
        public int getCompleteAmount()
        {
            return completeAmount;
        }
    }

    /**
     * @description Comparator to sort statistic entries by food type.
     */
    private static class StatisticEntryComparator implements Comparator<StatisticEntry>
    {
        /**
         * @see Comparator#compare(Object, Object)
         */
        @Override
        public int compare(StatisticEntry entry1, StatisticEntry entry2)
        {
            // Content is never null: it defaults to "", and addEntryToMap replaces a null or empty
            // value with the unknown text.
            return entry1.content.toLowerCase().compareTo(entry2.content.toLowerCase());
        }
    }

    /**
     * @description Helper class to hold statistics values for each food type.
     */
    private static class StatisticEntry
    {
        private String content = "";
        private int amount = 0;
    }

    /**
     * @description Default constructor.
     * @param context Application context.
     */
    public ResultSetHandlerExtendedEatCommonStatistics(Context context)
    {
        this.context = context;
    }

    /**
     * @see IResultSetHandler#getData(Cursor)
     */
    @Override
    public CommonStatisticDataSet getData(Cursor cursor)
    {
        CommonStatisticDataSet dataSet = null;
        EEatType type = null;
        Map<String, StatisticCompanyEntry> statisticCompanyEntries = new HashMap<String, StatisticCompanyEntry>();

        // get statistics
        while (cursor.moveToNext())
        {
            // The type ends up as the type of the last known row. All rows are grouped together
            // regardless of type, so mixed bottle and complementary food rows are reported under
            // that last type.
            EEatType rowType = EEatType.getType(cursor.getInt(cursor.getColumnIndex(EEatTaskActivityDetailsColumn.TYPE.name())));

            if (rowType != null)
            {
                addEntryToMap(cursor, statisticCompanyEntries);
                type = rowType;
            }
        }

        // compute results
        if (!statisticCompanyEntries.isEmpty())
        {
            // Returns null when there are no rows or when the last type is neither bottle nor
            // complementary food.
            if (type == EEatType.BOTTLE)
            {
                dataSet = getDataSets(statisticCompanyEntries, ECommonStatisticType.BOTTLE);
            }
            else if (type == EEatType.COMPLEMENTARY_FOOD)
            {
                dataSet = getDataSets(statisticCompanyEntries, ECommonStatisticType.COMPLEMENTARY_FOOD);
            }
        }

        return dataSet;
    }

    /**
     * @description Gets all data sets for a given EEatType.
     * @param statisticCompanyEntries Map with statistic entries grouped by company.
     * @param statisticType Statistic type.
     * @return CommonStatisticDataSet instance with statistics values.
     */
    private CommonStatisticDataSet getDataSets(Map<String, StatisticCompanyEntry> statisticCompanyEntries, ECommonStatisticType statisticType)
    {
        CommonStatisticDataSet dataSet = new CommonStatisticDataSet(statisticType);
        List<StatisticCompanyEntry> companyList = new ArrayList<StatisticCompanyEntry>();

        for (StatisticCompanyEntry entry : statisticCompanyEntries.values())
        {
            companyList.add(entry);
        }

        // Companies are sorted by display name, ignoring case.
        Collections.sort(companyList, new Comparator<StatisticCompanyEntry>()
        {
            /**
             * @see Comparator#compare(Object, Object)
             */
            @Override
            public int compare(StatisticCompanyEntry companyEntry1, StatisticCompanyEntry companyEntry2)
            {
                return companyEntry1.getCompanyName().toLowerCase().compareTo(companyEntry2.getCompanyName().toLowerCase());
            }
        });

        // company totals followed by their single entries
        for (StatisticCompanyEntry entry : companyList)
        {
            // Company total rows are flagged true and content rows false. Bottle uses volume
            // formatting, and every other type uses weight formatting.
            if (statisticType == ECommonStatisticType.BOTTLE)
            {
                dataSet.add(context.getString(R.string.text_company) + " \"" + entry.getCompanyName() + "\"", GuiViewUtils.getVolumeAmount(context, entry.getCompleteAmount()), true);
            }
            else
            {
                dataSet.add(context.getString(R.string.text_company) + " \"" + entry.getCompanyName() + "\"", GuiViewUtils.getWeightAmount(context, entry.getCompleteAmount()), true);
            }

            for (StatisticEntry statisticEntry : entry.getStatisticEntries())
            {
                if (statisticType == ECommonStatisticType.BOTTLE)
                {
                    dataSet.add(context.getString(R.string.text_content_text) + " \"" + statisticEntry.content + "\"", GuiViewUtils.getVolumeAmount(context, statisticEntry.amount), false);
                }
                else
                {
                    dataSet.add(context.getString(R.string.text_content_text) + " \"" + statisticEntry.content + "\"", GuiViewUtils.getWeightAmount(context, statisticEntry.amount), false);
                }
            }
        }

        return dataSet;
    }

    /**
     * @description Adds an entry to map.
     * @param cursor Cursor from database.
     * @param statisticCompanyEntries Map of statistic entries grouped by company
     */
    private void addEntryToMap(Cursor cursor, Map<String, StatisticCompanyEntry> statisticCompanyEntries)
    {
        int amount = cursor.getInt(cursor.getColumnIndex("COMPLETE_AMOUNT"));
        String company = cursor.getString(cursor.getColumnIndex(EEatTaskActivityDetailsColumn.CONTENT_COMPANY.name()));
        // A null or empty company or food type falls back to the unknown text, so all such rows
        // share one group.
        company = StringUtils.isNotEmpty(company) ? company : context.getString(R.string.text_unknown);
        String content = cursor.getString(cursor.getColumnIndex(EEatTaskActivityDetailsColumn.FOOD_TYPE.name()));
        content = StringUtils.isNotEmpty(content) ? content : context.getString(R.string.text_unknown);

        // get statistic company entry
        StatisticCompanyEntry companyEntry = statisticCompanyEntries.get(company.toUpperCase());

        if (companyEntry == null)
        {
            companyEntry = new StatisticCompanyEntry(company);
            statisticCompanyEntries.put(company.toUpperCase(), companyEntry);
        }

        // get statistic entry
        StatisticEntry entry = companyEntry.getStatisticEntry(content);

        if (entry == null)
        {
            entry = new StatisticEntry();
            companyEntry.addEntry(content, entry);
        }

        // add data
        entry.content = content;
        // The entry amount and the company total both add every row. Example: two rows of the
        // same food type with amounts 100 and 150 show 250 for the entry and 250 for the company.
        entry.amount = entry.amount + amount;
        companyEntry.addCompletetAmount(amount);
    }
}
