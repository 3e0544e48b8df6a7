/*
 * Reads growth-chart data for one child: reference percentile curves filtered by type, gender and
 * region, and the child's own height and weight measurements joined from the child and child_diary
 * tables. Each public method opens a readable database, runs a raw query, and hands the cursor to
 * a result set handler that builds the returned collection. It then calls closeDatabase. Any
 * exception along the way is logged and turned into an empty collection, so a failed read does not
 * reach the caller as an exception.
 */
package de.quamerix.bcare.services.daos.statistics;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.github.mikephil.charting.data.Entry;

import de.quamerix.bcare.activities.constants.EPercentileRegion;
import de.quamerix.bcare.activities.constants.EPercentileType;
import de.quamerix.bcare.data.db.definition.TableDefinitionChildDiary.EChildDiaryColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionChildPercentileDefinitions;
import de.quamerix.bcare.data.db.definition.TableDefinitionChildPercentileDefinitions.EChildPercentileColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionChilds.EChildColumn;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.statistics.SingleStatisticEntry;
import de.quamerix.bcare.services.daos.statistics.resultsethandler.ResultSetHandlerChildPercentileData;
import de.quamerix.bcare.services.daos.statistics.resultsethandler.ResultSetHandlerPercentileDefinitions;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @description Gets percentile statistics values.
 */
public class PercentileStatisticDao extends AbstractStatisticsDao
{
    /**
     * @description Table name where DAO operates.
     */
    private static final String TABLE_NAME = "child_percentile_definitions";

    /**
     * @description Sql statement to get percentile definitions.
     */
    private static final String SELECT_PERCENTILE_DEFINTIONS = "SELECT * FROM " + TABLE_NAME + " WHERE " + EChildPercentileColumn.TYPE.name() + " = ? AND " + EChildPercentileColumn.GENDER.name() + " = ? AND " + EChildPercentileColumn.REGION.name() + " = ?" + " ORDER BY " + EChildPercentileColumn.MONTH.name();

    /**
     * @description Sql statement to get child percentile data.
     */
    private static final String SELECT_CHILD_PERCENTILE_DATA = "SELECT b." + EChildDiaryColumn.DATE.name() + ", b." + EChildDiaryColumn.HEIGHT.name() + ", b." + EChildDiaryColumn.WEIGHT.name() +
            " FROM child a INNER JOIN child_diary b ON a." + EChildColumn.ID.name() + "= b." + EChildDiaryColumn.CHILD_ID +
            " WHERE a." + EChildColumn.ID + " = ?";

    /**
     * @description Default constructor.
     * @param context Application context.
     */
    public PercentileStatisticDao(Context context)
    {
        super(context);
    }

    /**
     * @see AbstractDao#getTablename()
     */
    @Override
    protected String getTablename()
    {
        // Statistics queries name or join their tables directly in the SQL constants, so there is
        // no single table name to hand to the base class and calling this throws instead of
        // returning one.
        throw new UnsupportedOperationException("\"getTableDefinition()\" is not permitted on statistic daos!");
    }

    /**
     * @description Gets child percentile definitions for a specific gender, region and type.
     * @param child The affected child.
     * @param percentileType Percentile type.
     * @param percentileRegion Percentile region.
     * @return Child percentile definitions.
     */
    public Map<TableDefinitionChildPercentileDefinitions.EChildPercentileColumn, List<Entry>> getPercentileDefinitions(Child child, EPercentileType percentileType, EPercentileRegion percentileRegion)
    {
        // Bound in the order of the three placeholders in SELECT_PERCENTILE_DEFINTIONS: type id,
        // gender code, region id. The gender code is 1 when isMale() is true and 2 otherwise, so a
        // girl with type id 1 and region id 3 queries with arguments 1, 2, 3.
        String[] sqlArgs = new String[] { String.valueOf(percentileType.getId()),
                String.valueOf(child.isMale() ? 1 : 2),
                String.valueOf(percentileRegion.getId()) };
        Map<TableDefinitionChildPercentileDefinitions.EChildPercentileColumn, List<Entry>> percentileDefinitions = null;
        SQLiteDatabase db = null;

        try
        {
            db = getReadableDatabase();
            // Rows come back ordered by MONTH, so the handler receives the curve points in month
            // order.
            Cursor cursor = db.rawQuery(SELECT_PERCENTILE_DEFINTIONS, sqlArgs);
            // The handler needs the context as well as the type, unlike the diary-data handler
            // below, which takes only the type.
            percentileDefinitions = new ResultSetHandlerPercentileDefinitions(getContext(), percentileType).getData(cursor);
        }
        catch (Exception e)
        {
            // On any failure, whether in the query or in the handler, the caller gets an empty
            // insertion-ordered map instead of null.
            percentileDefinitions = new LinkedHashMap<TableDefinitionChildPercentileDefinitions.EChildPercentileColumn, List<Entry>>();
            Log.e("BCARE", "Error during retrieve percentile definitions for " + percentileType.name() + ".", e);
        }

        // Reached after success and after a caught exception alike, so the database is released
        // either way.
        closeDatabase();

        return percentileDefinitions;
    }

    /**
     * @description Gets child statistic data.
     * @param child The affected child.
     * @param percentileType Percentile type.
     * @param fromDate Optional date for time span begin.
     * @param toDate Optional date for time span end.
     * @return List with child statistic data.
     */
    public List<SingleStatisticEntry> getChildPercentileData(Child child, EPercentileType percentileType, long fromDate, long toDate)
    {
        List<SingleStatisticEntry> statisticEntries = null;
        SQLiteDatabase db = null;

        try
        {
            String sql = SELECT_CHILD_PERCENTILE_DATA;

            // The range filter applies only when both bounds are positive, and both bounds are
            // inclusive. For example, fromDate 0 with any toDate returns every diary row for the
            // child.
            if (fromDate > 0 && toDate > 0)
            {
                // Appended as extra AND conditions to the existing WHERE a.ID = ? clause, and
                // before ORDER BY is added below, because ORDER BY must follow all WHERE
                // conditions.
                sql = sql + " AND b." + EChildDiaryColumn.DATE.name() + " >= " + fromDate + " AND b." + EChildDiaryColumn.DATE.name() + " <= " + toDate;
            }

            db = getReadableDatabase();
            // The single bound argument fills the child id placeholder. Sorting by DATE gives the
            // handler the diary rows in chronological order.
            Cursor cursor = db.rawQuery(sql + " ORDER BY b." + EChildDiaryColumn.DATE.name(), new String[] { String.valueOf(child.getId()) });
            statisticEntries = new ResultSetHandlerChildPercentileData(percentileType).getData(cursor);
        }
        catch (Exception e)
        {
            // Collections.emptyList() is immutable, so a caller that adds to the result after a
            // failure gets UnsupportedOperationException.
            statisticEntries = Collections.emptyList();
            Log.e("BCARE", "Error during retrieve percentile definitions for " + percentileType.name() + ".", e);
        }

        // As above, the database is closed whether the query succeeded or an exception was caught.
        closeDatabase();

        return statisticEntries;
    }
}
