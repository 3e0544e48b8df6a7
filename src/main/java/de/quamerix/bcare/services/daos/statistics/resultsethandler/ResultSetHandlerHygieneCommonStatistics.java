/*
 * For every cursor row, appends three formatted time lines (total, shortest, longest), then amount
 * lines chosen by the row's HYGIENE_TYPE: the diaper change count for DIAPER, or the bath count
 * and hair-wash count for BATH. Nothing is merged, so several rows produce repeated labels in
 * cursor order. An empty cursor returns an empty data set, never null.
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
import de.quamerix.bcare.utils.DateTimeUtils;

public class ResultSetHandlerHygieneCommonStatistics implements IResultSetHandler<CommonStatisticDataSet> {

    private final Context context;


    public ResultSetHandlerHygieneCommonStatistics(Context context) {
        this.context = context;
    }

    @Override
    public CommonStatisticDataSet getData(Cursor cursor) {

        // The type is DIAPERS even when the rows describe baths.
        CommonStatisticDataSet dataSet = new CommonStatisticDataSet(ECommonStatisticType.DIAPERS);

        while(cursor.moveToNext()) {
            // read complete time values
            dataSet.add(context.getString(R.string.statistic_text_complete_time), DateTimeUtils.getStatisticTimeText(context, cursor.getLong(cursor.getColumnIndex("COMPLETE_TIME"))));
            // MIN_TIME and MAX_TIME come from the same row, so each row carries its own extremes.
            dataSet.add(context.getString(R.string.statistic_text_time_shortest), DateTimeUtils.getStatisticTimeText(context, cursor.getLong(cursor.getColumnIndex("MIN_TIME"))));
            dataSet.add(context.getString(R.string.statistic_text_time_longest), DateTimeUtils.getStatisticTimeText(context, cursor.getLong(cursor.getColumnIndex("MAX_TIME"))));

            // hygiene type depended data
            EHygieneType hygieneType = EHygieneType.getType(cursor.getInt(cursor.getColumnIndex(EHygieneTaskActivityDetailsColumn.HYGIENE_TYPE.name())));

            if (EHygieneType.DIAPER == hygieneType) {
                // diapers
                dataSet.add(context.getString(R.string.statistic_text_change_diapers_amount), String.valueOf(cursor.getLong(cursor.getColumnIndex("COMPLETE_AMOUNT"))));
            }
            else if (EHygieneType.BATH == hygieneType) {
                // bath
                dataSet.add(context.getString(R.string.statistic_text_bath_amount), String.valueOf(cursor.getLong(cursor.getColumnIndex("COMPLETE_AMOUNT"))));
                // COMPLETE_HAIR_WASHED_AMOUNT is read only on bath rows, so diaper queries need
                // not return that column.
                dataSet.add(context.getString(R.string.statistic_text_hair_washed_amount), String.valueOf(cursor.getLong(cursor.getColumnIndex("COMPLETE_HAIR_WASHED_AMOUNT"))));
            }
        }
        return dataSet;
    }
}
