/*
 * Builds the extended medicine statistic by grouping health detail rows by SPECIFIC_TYPE and
 * adding up their fractional amounts, both per type and per producer/product label. After the
 * cursor is exhausted, the types are emitted in ascending id order. Each type gives a header line
 * with its total and unit, followed by its product lines sorted by label, all in the same unit.
 * Type ids that EMedicineType.getType cannot resolve are still gathered, but they are left out of
 * the output together with their products.
 */
package de.quamerix.bcare.services.daos.statistics.resultsethandler;

import android.content.Context;
import android.database.Cursor;

import de.quamerix.bcare.activities.constants.ECommonStatisticType;
import de.quamerix.bcare.activities.constants.tasks.EMedicineType;
import de.quamerix.bcare.activities.fragments.statistics.CommonStatisticFragment.CommonStatisticDataSet;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.data.db.definition.TableDefinitionHealthTaskActivityDetails.EHealthTaskActivityDetailsColumn;
import de.quamerix.bcare.services.daos.resultsethandler.IResultSetHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ResultSetHandlerExtendedMedicineCommonStatistics implements IResultSetHandler<CommonStatisticDataSet> {

	/**
	 * Used both for localized labels and for the unit names taken from EMedicineType.
	 */
	private Context context;

	public ResultSetHandlerExtendedMedicineCommonStatistics(Context context) {
		this.context = context;
	}

	@Override
	public CommonStatisticDataSet getData(Cursor cursor) {

		final CommonStatisticDataSet dataSet = new CommonStatisticDataSet(ECommonStatisticType.MEDICINE);
		final Map<Integer, StatisticMedicineEntry> tmpStats = new HashMap<>();

		while (cursor.moveToNext()) {

			String company;
			String product;

			// Read as a double so that partial doses add correctly. For example, 1.5 and 1.0 sum
			// to 2.5.
			double totalCount = cursor.getDouble(cursor.getColumnIndex("COMPLETE_AMOUNT"));
			int specificType = cursor.getInt(cursor.getColumnIndex(EHealthTaskActivityDetailsColumn.SPECIFIC_TYPE.name()));

			// Despite the variable name, this holds one medicine type's entry, created the first
			// time its id appears.
			StatisticMedicineEntry hygieneEntry = tmpStats.get(specificType);
			if (hygieneEntry == null) {
				hygieneEntry = new StatisticMedicineEntry(specificType);
				tmpStats.put(specificType, hygieneEntry);
			}

			company = cursor.getString(cursor.getColumnIndex(EHealthTaskActivityDetailsColumn.PRODUCER.name()));
            company = StringUtils.isNotEmpty(company) ? company : context.getString(R.string.text_unknown);
            product = cursor.getString(cursor.getColumnIndex(EHealthTaskActivityDetailsColumn.PRODUCT.name()));
			product = StringUtils.isNotEmpty(product) ? ": " + product : "";

			// Matched on the upper-cased label, so entries that differ only in case share one
			// total.
			StatisticEntry stat = hygieneEntry.getStatisticEntry(company + product);
			if (stat == null) {
				stat = new StatisticEntry();
				hygieneEntry.addEntry(company + product, stat);
			}

			// put amount and company string together
			stat.count = stat.count + totalCount;
			// There is no company prefix or quoting here, unlike the diaper lines. The label keeps
			// the casing of the last merged row.
			stat.company = company + product;

			// add total count complete entry
			hygieneEntry.addCount(totalCount);
		}

		// sort the map values: statistics sorted by medicine type
		final List<StatisticMedicineEntry> sorted = new ArrayList<>();
		for (StatisticMedicineEntry entry : tmpStats.values()) {
			sorted.add(entry);
		}

		Collections.sort(sorted, new Comparator<StatisticMedicineEntry>() {
			@Override
			public int compare(StatisticMedicineEntry lhs, StatisticMedicineEntry rhs) {
				// Sorted by type id so the output order does not depend on HashMap iteration.
				return Integer.valueOf(lhs.medicineTypeId).compareTo(Integer.valueOf(rhs.medicineTypeId));
			}
		});

		// put the statistical data into the common statistics class
		if (!tmpStats.isEmpty()) {
			for (StatisticMedicineEntry entry : sorted) {
				EMedicineType type = EMedicineType.getType(entry.medicineTypeId);
				// An unresolved type id is skipped here, so its amounts appear nowhere in the data
				// set.
				if (type != null) {
					String prefix = context.getString(type.getResourceId());
					// The same unit is used for the header total and for each product line. For
					// example, a total of 2.5 with unit "ml" shows as "2.5 ml".
					String unit = " " + type.getUnitName(context);
					// The double total is joined as text, so a whole amount shows with a decimal,
					// for example 3 becomes "3.0" followed by the unit.
					dataSet.add(prefix, entry.count + unit, true);

					for (StatisticEntry foo : entry.getStatisticEntries()) {
						dataSet.add(foo.company, foo.count + unit, false);
					}
				}
			}
		}

		return dataSet;
	}

	// the lower class for saving statistical data
	private static class StatisticEntry {
		private double count = 0;
		private String company = "";
	}

	/**
	 * Holds one medicine type id, its summed amount over all rows and its product entries keyed by
	 * upper-cased label.
	 */
	public class StatisticMedicineEntry {

		private int medicineTypeId;
		private Map<String, StatisticEntry> entries = new HashMap<>();
		private double count = 0;

		StatisticMedicineEntry(int medicineTypeId) {
			this.medicineTypeId = medicineTypeId;
		}

		private void addEntry(String company, StatisticEntry entry) {
			this.entries.put(company.toUpperCase(), entry);
		}

		public StatisticEntry getStatisticEntry(String company) {
			return this.entries.get(company.toUpperCase());
		}

		/**
		 * Returns a new list sorted by lower-cased label on each call, leaving the map untouched.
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

		private void addCount(double count) {
			this.count += count;
		}
	}

    private static class StatisticEntryComparator implements Comparator<StatisticEntry> {

        @Override
        public int compare(StatisticEntry lhs, StatisticEntry rhs) {
            return lhs.company.toLowerCase().compareTo(rhs.company.toLowerCase());
        }
    }
}
