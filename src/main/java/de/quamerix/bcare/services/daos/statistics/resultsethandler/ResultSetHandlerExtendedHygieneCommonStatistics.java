/*
 * Builds the extended hygiene statistic from a cursor of hygiene detail rows, taking the diaper
 * path when the hygiene type given at construction is DIAPER and the bath path otherwise. The bath
 * path emits one header line per row, as it comes. The diaper path first gathers all rows into a
 * map from size to a StatisticHygieneEntry, each holding a running total and one StatisticEntry
 * per producer/product label matched without regard to case. It then emits the sizes in ascending
 * order, each as a header line with its total, followed by its product lines sorted by label. Both
 * paths read the cursor forward with moveToNext from its current position.
 */
package de.quamerix.bcare.services.daos.statistics.resultsethandler;

import android.content.Context;
import android.database.Cursor;

import de.quamerix.bcare.activities.constants.ECommonStatisticType;
import de.quamerix.bcare.activities.constants.tasks.EHygieneType;
import de.quamerix.bcare.activities.fragments.statistics.CommonStatisticFragment.CommonStatisticDataSet;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.data.db.definition.TableDefinitionHygieneTaskActivityDetails.EHygieneTaskActivityDetailsColumn;
import de.quamerix.bcare.services.daos.resultsethandler.IResultSetHandler;
import de.quamerix.bcare.utils.DiaperSizesMappings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ResultSetHandlerExtendedHygieneCommonStatistics implements IResultSetHandler<CommonStatisticDataSet> {

    private final Context context;
    private final EHygieneType hygieneType;
    /**
     * Looked up once in the constructor and put in front of every diaper product label, but not
     * used on the bath path.
     */
    private final String companyPrefix;


    public ResultSetHandlerExtendedHygieneCommonStatistics(Context context, EHygieneType hygieneType) {
        this.context = context;
        this.hygieneType = hygieneType;
        this.companyPrefix = context.getString(R.string.text_company);
    }

    @Override
    public CommonStatisticDataSet getData(Cursor cursor) {
        // Any value other than DIAPER, including null, goes to the bath path.
        return EHygieneType.DIAPER == hygieneType ? getExtendedDiaperData(cursor) : getExtendedBathData(cursor);
    }

    private CommonStatisticDataSet getExtendedBathData(Cursor cursor) {

        // Rows are not merged here, so two rows with the same producer and product give two
        // separate lines. For producer "P", product "Q" and amount 3, the line is ` "P: Q"` with
        // value "3", flagged as a header.
        final CommonStatisticDataSet dataSet = new CommonStatisticDataSet(ECommonStatisticType.BATH);

        String comp = "";
        String product = "";
        int bathCount = 0;
        List<StatisticEntry> list = new ArrayList<>();

        while(cursor.moveToNext()) {

            // read statistics
            StatisticEntry entry = new StatisticEntry();
            bathCount = cursor.getInt(cursor.getColumnIndex("COMPLETE_AMOUNT"));
            comp = cursor.getString(cursor.getColumnIndex(EHygieneTaskActivityDetailsColumn.PRODUCER.name()));
            // A null or empty producer falls back to the localized unknown text, so a label never
            // has an empty producer part.
            comp = StringUtils.isNotEmpty(comp) ? comp : context.getString(R.string.text_unknown);
            product = cursor.getString(cursor.getColumnIndex(EHygieneTaskActivityDetailsColumn.PRODUCT.name()));
            // The ": " is added only when a product exists, so a row with no product shows just
            // the quoted producer.
            product = StringUtils.isNotEmpty(product) ? ": " + product : "";
            entry.count = bathCount;
            entry.company = " \"" + comp + product + "\"";
            dataSet.add(entry.company, String.valueOf(entry.count), true);
        }

        return dataSet;
    }

    private CommonStatisticDataSet getExtendedDiaperData(Cursor cursor) {

        final CommonStatisticDataSet dataSet = new CommonStatisticDataSet(ECommonStatisticType.DIAPERS);
        // Keyed by the raw SIZE value, so rows of the same size add into one entry whatever their
        // producer.
        final Map<Integer, StatisticHygieneEntry> tmpStats = new HashMap<>();

        while (cursor.moveToNext()) {

            String company;
            String product;
            int totalCount = cursor.getInt(cursor.getColumnIndex("COMPLETE_AMOUNT"));
            int size = cursor.getInt(cursor.getColumnIndex(EHygieneTaskActivityDetailsColumn.SIZE.name()));

            StatisticHygieneEntry hygieneEntry = tmpStats.get(size);
            if (hygieneEntry == null) {
	            hygieneEntry = new StatisticHygieneEntry(size);
	            tmpStats.put(size, hygieneEntry);
            }

            company = cursor.getString(cursor.getColumnIndex(EHygieneTaskActivityDetailsColumn.PRODUCER.name()));
            company = StringUtils.isNotEmpty(company) ? company : context.getString(R.string.text_unknown);
            product = cursor.getString(cursor.getColumnIndex(EHygieneTaskActivityDetailsColumn.PRODUCT.name()));
            product = StringUtils.isNotEmpty(product) ? ": " + product : "";

            // Lookup and insert both upper-case the key, so "p: q" and "P: Q" merge into one
            // entry.
            StatisticEntry stat = hygieneEntry.getStatisticEntry(company + product);
            if (stat == null) {
                stat = new StatisticEntry();
                hygieneEntry.addEntry(company + product, stat);
            }

            // put amount and company string together
            stat.count += totalCount;
            // Rewritten on every matching row, so the shown casing is the one from the last merged
            // row.
            stat.company = companyPrefix + " \"" + company + product + "\"";

            // add total count complete entry
            hygieneEntry.addCount(totalCount);
        }

        // sort the map values: statistics sorted by diaper size
        final List<StatisticHygieneEntry> sorted = new ArrayList<>();
        for (StatisticHygieneEntry entry : tmpStats.values()) {
            sorted.add(entry);
        }

        // Sorting is needed because HashMap iteration order is unspecified, and sizes must show
        // smallest first.
        Collections.sort(sorted, new Comparator<StatisticHygieneEntry>() {
            @Override
            public int compare(StatisticHygieneEntry lhs, StatisticHygieneEntry rhs) {
                return lhs.size.compareTo(rhs.size);
            }
        });

        // put the statistical data into the common statistics class
        if (!tmpStats.isEmpty()) {
            for (StatisticHygieneEntry entry : sorted) {
                // Header line for one size, flagged true. The size number is turned into its
                // display name by DiaperSizesMappings.
                dataSet.add(context.getString(R.string.text_diaper_size) + " \"" + DiaperSizesMappings.getDiaperSize(entry.getSize(), context) + "\"" , String.valueOf(entry.getCount()), true);

                for (StatisticEntry foo : entry.getStatisticEntries()) {
                    // Product lines follow their size header directly and are flagged false, so
                    // they group under it.
                    dataSet.add(foo.company, String.valueOf(foo.count), false);
                }
            }
        }

        return dataSet;
    }

    /**
     * Holds one diaper size: the summed amount over all its rows and its product entries keyed by
     * upper-cased label.
     */
    private static class StatisticHygieneEntry {

        private final Integer size;
        private final Map<String, StatisticEntry> entries = new HashMap<>();
        private int count = 0;

        /**
         * This constructor sets size to 0. The Integer field is set by both constructors, so the
         * size comparator never sees null.
         */
        private StatisticHygieneEntry() {
            this.size = 0;
        }


        private StatisticHygieneEntry(int size) {
            this.size = size;
        }

        private void addEntry(String company, StatisticEntry entry) {
            this.entries.put(company.toUpperCase(), entry);
        }

        public StatisticEntry getStatisticEntry(String company) {
            return this.entries.get(company.toUpperCase());
        }

        /**
         * Builds a new list on each call, sorted by label, so callers get a stable order and the
         * map itself is never reordered.
         */
        public List<StatisticEntry> getStatisticEntries() {
            List<StatisticEntry> list = new ArrayList<StatisticEntry>();
            for(StatisticEntry entry : this.entries.values()) {
                list.add(entry);
            }
            // sort list elements by company and product name
            Collections.sort(list, new StatisticEntryComparator());
            return list;
        }

        public int getSize() {
            return size;
        }

        private void addCount(int count) {
            this.count += count;
        }

        public int getCount() {
            return this.count;
        }
    }

    // the lower class for saving statistical data
    private static class StatisticEntry {
        private Integer count = 0;
        private String company = "";
    }

    private static class StatisticEntryComparator implements Comparator<StatisticEntry> {

        @Override
        public int compare(StatisticEntry lhs, StatisticEntry rhs) {
            // Compares the full lower-cased label. Diaper labels all start with the same prefix
            // and quote, so in effect they sort by producer and then by product.
            return lhs.company.toLowerCase().compareTo(rhs.company.toLowerCase());
        }
    }
}
