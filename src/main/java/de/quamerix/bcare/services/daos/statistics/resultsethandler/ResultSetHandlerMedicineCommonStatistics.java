/*
 * Only rows whose positive TYPE resolves to HEALTH are counted; all others are skipped entirely.
 * Time totals and extremes are kept in locals while medicine lines go into a second data set,
 * because the time lines can only be built after every row is read but must come first. At the
 * end, the three time lines are added, followed by the buffered medicine lines. If all three time
 * values are zero or less, an empty data set is returned and the medicine lines are dropped.
 */
package de.quamerix.bcare.services.daos.statistics.resultsethandler;

import android.content.Context;
import android.database.Cursor;

import de.quamerix.bcare.activities.constants.ECommonStatisticType;
import de.quamerix.bcare.activities.constants.tasks.EMedicineType;
import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.activities.fragments.statistics.CommonStatisticFragment.CommonStatisticDataEntry;
import de.quamerix.bcare.activities.fragments.statistics.CommonStatisticFragment.CommonStatisticDataSet;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.data.db.definition.TableDefinitionHealthTaskActivityDetails.EHealthTaskActivityDetailsColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionTask;
import de.quamerix.bcare.services.daos.resultsethandler.IResultSetHandler;
import de.quamerix.bcare.utils.DateTimeUtils;

/**
 * Sums the time over all health rows, takes their shortest and longest time and lists the amount
 * given per medicine type.
 */
public class ResultSetHandlerMedicineCommonStatistics implements IResultSetHandler<CommonStatisticDataSet> {

	private Context context;

	public ResultSetHandlerMedicineCommonStatistics(Context context) {
		this.context = context;
	}

	@Override
	public CommonStatisticDataSet getData(Cursor cursor) {

		final CommonStatisticDataSet dataSet = new CommonStatisticDataSet(ECommonStatisticType.MEDICINE);
		// A scratch set that buffers the medicine lines, so they can be appended after the time
		// lines.
		final CommonStatisticDataSet medicineDataSet = new CommonStatisticDataSet(ECommonStatisticType.MEDICINE);

		long totalTime = 0;
		long shortest = 0;
		long longest = 0;

		while(cursor.moveToNext()) {
			int type = cursor.getInt(cursor.getColumnIndex(TableDefinitionTask.ETaskColumn.TYPE.name()));

			// health task
			if (type > 0 && ETaskType.getType(type) == ETaskType.HEALTH) {
				totalTime = totalTime + cursor.getLong(cursor.getColumnIndex("COMPLETE_TIME"));
				// Shortest and longest are the least minimum and the greatest maximum of all rows.
				long minTime = cursor.getLong(cursor.getColumnIndex("MIN_TIME"));
				// When the first cursor row is a health row, its minimum seeds shortest, so the
				// starting 0 cannot win Math.min.
				shortest = cursor.isFirst() ? minTime : Math.min(shortest, minTime);
				// Longest starts at 0, so it stays 0 unless some row has a positive maximum.
				longest = Math.max(longest, cursor.getLong(cursor.getColumnIndex("MAX_TIME")));
				int medicineType = cursor.getInt(cursor.getColumnIndex(EHealthTaskActivityDetailsColumn.SPECIFIC_TYPE.name()));
				double medicineAmount = cursor.getDouble(cursor.getColumnIndex("COMPLETE_AMOUNT"));

				// Medicine ids that are zero or less, or that do not resolve, add no line,
				// although the row's times still count.
				if ( medicineType > 0 && EMedicineType.getType(medicineType) != null) {
					EMedicineType mt = EMedicineType.getType(medicineType);
					// A positive amount shows as the amount plus the unit, for example 2.5 becomes
					// "2.5 " followed by the unit name. Zero or less shows the dummy text instead.
					String amountText = medicineAmount > 0 ? medicineAmount + " " + mt.getUnitName(context) : context.getString(R.string.text_dummy);
					medicineDataSet.add(context.getString(mt.getResourceId()), amountText);
				}
			}
		}

		// no values available
		if (totalTime <= 0 && shortest <= 0 &&longest <= 0) {
			return dataSet;
		}

		// time values
		dataSet.add(context.getString(R.string.statistic_text_complete_time), DateTimeUtils.getStatisticTimeText(context, totalTime));
		dataSet.add(context.getString(R.string.statistic_text_time_shortest), DateTimeUtils.getStatisticTimeText(context, shortest));
		dataSet.add(context.getString(R.string.statistic_text_time_longest), DateTimeUtils.getStatisticTimeText(context, longest));

		// medicine statistics
		for(CommonStatisticDataEntry entry : medicineDataSet.getEntries()) {
			dataSet.add(entry.getName(), entry.getValue());
		}

		return dataSet;
	}
}
