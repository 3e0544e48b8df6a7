/*
 * Builds per-child statistics for eat, express breast milk, hygiene, sleep, medicine and play
 * tasks by running aggregate SQLite selects over the task, task_activity and per-kind details
 * tables. Each public getter first runs a base select and turns its cursor into a
 * CommonStatisticDataSet through a result set handler. Where a getter has an extended select and
 * the base result is non-null, it runs the extended select through a second handler and appends
 * those entries with addAllExtendedData. Every select binds the child id and an END_TIME lower
 * bound of "0"; numeric type ids are concatenated into the SQL text. The only fields are static
 * query strings and aliases, and each getter catches and logs its own exceptions.
 */
package de.quamerix.bcare.services.daos.statistics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.activities.constants.tasks.EHealthType;
import de.quamerix.bcare.activities.constants.tasks.EHygieneType;
import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.activities.fragments.statistics.CommonStatisticFragment.CommonStatisticDataSet;
import de.quamerix.bcare.data.db.definition.TableDefinitionEatTaskActivityDetails.EEatTaskActivityDetailsColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionExpressBreastMilkTaskActivityDetails.EExpressBreastMilkTaskActivityDetailsColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionHealthTaskActivityDetails.EHealthTaskActivityDetailsColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionHygieneTaskActivityDetails.EHygieneTaskActivityDetailsColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionPlayTaskActivityDetails.EPlayTaskActivityDetailsColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionTask.ETaskColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionTaskActivity.ETaskActivityColumn;
import de.quamerix.bcare.services.daos.resultsethandler.IResultSetHandler;
import de.quamerix.bcare.services.daos.statistics.resultsethandler.ResultSetHandlerEatCommonStatistics;
import de.quamerix.bcare.services.daos.statistics.resultsethandler.ResultSetHandlerExpressCommonStatistics;
import de.quamerix.bcare.services.daos.statistics.resultsethandler.ResultSetHandlerExtendedEatCommonStatistics;
import de.quamerix.bcare.services.daos.statistics.resultsethandler.ResultSetHandlerExtendedHygieneCommonStatistics;
import de.quamerix.bcare.services.daos.statistics.resultsethandler.ResultSetHandlerExtendedMedicineCommonStatistics;
import de.quamerix.bcare.services.daos.statistics.resultsethandler.ResultSetHandlerExtendedPlayCommonStatistics;
import de.quamerix.bcare.services.daos.statistics.resultsethandler.ResultSetHandlerExtendedSleepCommonStatistics;
import de.quamerix.bcare.services.daos.statistics.resultsethandler.ResultSetHandlerHygieneCommonStatistics;
import de.quamerix.bcare.services.daos.statistics.resultsethandler.ResultSetHandlerMedicineCommonStatistics;
import de.quamerix.bcare.services.daos.statistics.resultsethandler.ResultSetHandlerPlayCommonStatistics;
import de.quamerix.bcare.services.daos.statistics.resultsethandler.ResultSetHandlerSleepCommonStatistics;

/**
 * This dao can be used to retrieve some basic statistics data. 
 */
public class CommonStatisticDao extends AbstractStatisticsDao
{
    // column aliases used in the statistic selects
    public static final String COMPLETE_AMOUNT_COLUMN_ALIAS = "COMPLETE_AMOUNT";
    /**
     * Only the hygiene base select produces this alias. Its CASE yields 1 when HAIR_WASHED is true
     * and NULL otherwise, and count skips NULLs, so it counts the activities with washed hair. For
     * example, three activities with HAIR_WASHED 1, 0 and 1 give COMPLETE_AMOUNT 3 and
     * COMPLETE_HAIR_WASHED_AMOUNT 2.
     */
    public static final String COMPLETE_HAIR_WASHED_AMOUNT_COLUMN_ALIAS = "COMPLETE_HAIR_WASHED_AMOUNT";
    /**
     * COMPLETE_TIME is the sum of END_TIME - START_TIME over finished activities only, because
     * every select requires END_TIME above 0 (a running activity has 0). For example, activities
     * running 10 to 40 and 100 to 130 give 60, in whatever unit the time columns store. With no
     * matching rows, the ungrouped selects still return one row with count 0 and NULL sums, while
     * the grouped selects return no rows at all.
     */
    public static final String COMPLETE_TIME_COLUMN_ALIAS = "COMPLETE_TIME";
    /**
     * MAX_TIME and MIN_TIME are the longest and shortest single END_TIME - START_TIME among the
     * matched activities. The hygiene, sleep, medicine and play base selects return them. For
     * example, durations 30, 45 and 10 give MAX_TIME 45, MIN_TIME 10 and COMPLETE_TIME 85.
     */
    public static final String MAX_TIME_COLUMN_ALIAS = "MAX_TIME";
    /**
     * In the medicine base select, which groups by SPECIFIC_TYPE, these extremes are per medicine
     * type. In the ungrouped hygiene, sleep and play selects they cover every matched activity of
     * the child.
     */
    public static final String MIN_TIME_COLUMN_ALIAS = "MIN_TIME";

    // name of the task table
    private static final String TABLE_NAME = "task";

    // select on eat tasks
    private static final String SELECT_EAT_BASE_DATA = "SELECT " + "c." + EEatTaskActivityDetailsColumn.TYPE.name() + 
                                               ", sum(" + "b." + ETaskActivityColumn.END_TIME.name() + "- " + "b." + ETaskActivityColumn.START_TIME.name() + ") AS " + COMPLETE_TIME_COLUMN_ALIAS + 
                                               ", sum(" + "c." + EEatTaskActivityDetailsColumn.AMOUNT.name() + ") AS " + COMPLETE_AMOUNT_COLUMN_ALIAS + 
                                               " FROM " + TABLE_NAME + " a" + " INNER JOIN " + "task_activity" + " b" + " ON " + "a." + ETaskColumn.ID.name() + " = " + "b." + ETaskActivityColumn.TASK_ID.name() +
                                               " INNER JOIN " + "feed_task_activity_details" + " c" + " ON " + "b." + ETaskActivityColumn.ID.name() + " = " + "c." + EEatTaskActivityDetailsColumn.TASK_ACTIVITY_ID +
                                               " WHERE " + "a." + ETaskColumn.TYPE.name() + " = " + ETaskType.EAT.getId() + 
                                               " AND " +  "a." + ETaskColumn.CHILD_ID.name() + " = ? AND " + "b." + ETaskActivityColumn.END_TIME.name() + " > ? ";
    
    // select on eat tasks
    private static final String SELECT_EAT_EXTENDED_DATA = "SELECT " + "c." + EEatTaskActivityDetailsColumn.TYPE.name() + 
                                                   ", c." + EEatTaskActivityDetailsColumn.CONTENT_COMPANY.name() + 
                                                   ", c." + EEatTaskActivityDetailsColumn.FOOD_TYPE.name() + 
                                                   ", sum(c." + EEatTaskActivityDetailsColumn.AMOUNT.name() + ") AS " + 
                                                   COMPLETE_AMOUNT_COLUMN_ALIAS + " FROM " + TABLE_NAME + " a" + " INNER JOIN " + "task_activity" + " b" + " ON " + "a." + 
                                                   ETaskColumn.ID.name() + " = " + "b." + ETaskActivityColumn.TASK_ID.name() +
                                                   " INNER JOIN " + "feed_task_activity_details" + " c" + " ON " + "b." + ETaskActivityColumn.ID.name() + " = " + "c." + EEatTaskActivityDetailsColumn.TASK_ACTIVITY_ID +
                                                   " WHERE " + "a." + ETaskColumn.TYPE.name() + " =" + ETaskType.EAT.getId() + 
                                                   " AND " +  "a." + ETaskColumn.CHILD_ID.name() + " = ? AND " + "b." + ETaskActivityColumn.END_TIME.name() + " > ? AND " + 
                                                   "c." + EEatTaskActivityDetailsColumn.TYPE.name() + " = ? GROUP BY c." + EEatTaskActivityDetailsColumn.TYPE.name() + ", c." + 
                                                   EEatTaskActivityDetailsColumn.CONTENT_COMPANY.name() + ", c." + EEatTaskActivityDetailsColumn.FOOD_TYPE.name();

    // select on express tasks
    private static final String SELECT_EXPRESS_STATISTICS = "SELECT " + "c." + EExpressBreastMilkTaskActivityDetailsColumn.TYPE.name() + 
                                               ", sum(" + "b." + ETaskActivityColumn.END_TIME.name() + "- " + "b." + 
                                               ETaskActivityColumn.START_TIME.name() + ") AS " + COMPLETE_TIME_COLUMN_ALIAS + 
                                               ", sum(" + "c." + EExpressBreastMilkTaskActivityDetailsColumn.AMOUNT.name() + ") AS " + COMPLETE_AMOUNT_COLUMN_ALIAS + 
                                               " FROM " + TABLE_NAME + " a" + " INNER JOIN " + "task_activity" + " b" + " ON " + "a." + ETaskColumn.ID.name() + " = " + "b." + ETaskActivityColumn.TASK_ID.name() +
                                               " INNER JOIN " + "express_breast_milk_task_activity_details" + " c" + " ON " + "b." + ETaskActivityColumn.ID.name() + " = " + "c." + EExpressBreastMilkTaskActivityDetailsColumn.TASK_ACTIVITY_ID +
                                               " WHERE " + "a." + ETaskColumn.TYPE.name() + " =" + ETaskType.EXPRESS_BREAST_MILK.getId() +
                                               " AND " +  "a." + ETaskColumn.CHILD_ID.name() + " = ? AND " + "b." + ETaskActivityColumn.END_TIME.name() + 
                                               " > ?" + " GROUP BY " + "c." + EExpressBreastMilkTaskActivityDetailsColumn.TYPE.name();

    // select on hygiene tasks
    private static final String SELECT_HYGIENE_BASE_DATA =
                 "SELECT " + "count(b." + ETaskActivityColumn.ID.name() + ") AS " + COMPLETE_AMOUNT_COLUMN_ALIAS + 
                 ", count(CASE WHEN c." + EHygieneTaskActivityDetailsColumn.HAIR_WASHED.name() + " THEN 1 ELSE null END) AS " + COMPLETE_HAIR_WASHED_AMOUNT_COLUMN_ALIAS + 
                 ", sum(b." + ETaskActivityColumn.END_TIME.name() + "- b." + ETaskActivityColumn.START_TIME.name() + ") AS " + COMPLETE_TIME_COLUMN_ALIAS + 
                 ", max(b." + ETaskActivityColumn.END_TIME.name() + "- b." + ETaskActivityColumn.START_TIME.name() + ") AS " + MAX_TIME_COLUMN_ALIAS +
                 ", min(b." + ETaskActivityColumn.END_TIME.name() + "- b." + ETaskActivityColumn.START_TIME.name() + ") AS " + MIN_TIME_COLUMN_ALIAS + 
                 ", c." + EHygieneTaskActivityDetailsColumn.HYGIENE_TYPE.name() +  
                 " FROM " + TABLE_NAME + " a" + " INNER JOIN " + "task_activity" + " b" + " ON " + "a." + ETaskColumn.ID.name() + " = " + "b." + ETaskActivityColumn.TASK_ID.name() +
                 " INNER JOIN " + "hygiene_task_activity_details" + " c" + " on " + "b." + ETaskActivityColumn.ID.name() + " = " + "c." + EHygieneTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name() +
                 " WHERE " + "a." + ETaskColumn.TYPE.name() + " = " + ETaskType.HYGIENE.getId() +   
                 " AND " +  "a." + ETaskColumn.CHILD_ID.name() + " = ? AND " + "b." + ETaskActivityColumn.END_TIME.name() + " > ?";

    // select on hygiene tasks
    private static final String SELECT_EXTENDED_HYGIENE_DATA =
                 "SELECT " + "count(b." + ETaskActivityColumn.ID.name() + ") AS " + COMPLETE_AMOUNT_COLUMN_ALIAS +
                 ", c." + EHygieneTaskActivityDetailsColumn.HYGIENE_TYPE.name() +
                 ", c." + EHygieneTaskActivityDetailsColumn.SIZE.name() +
                 ", c." + EHygieneTaskActivityDetailsColumn.PRODUCER.name() +
                 ", c." + EHygieneTaskActivityDetailsColumn.PRODUCT.name() +
                 " FROM " + TABLE_NAME + " a" + " INNER JOIN " + "task_activity" + " b" + " ON " + "a." + ETaskColumn.ID.name() + " = " + "b." + ETaskActivityColumn.TASK_ID.name() +
                 " INNER JOIN " + "hygiene_task_activity_details" + " c" + " ON " + "b." + ETaskActivityColumn.ID.name() + " = " + "c." + EHygieneTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name() +
                 " WHERE " + "a." + ETaskColumn.TYPE.name() + " =" + ETaskType.HYGIENE.getId() +
                 " AND " +  "a." + ETaskColumn.CHILD_ID.name() + " = ? AND " + "b." + ETaskActivityColumn.END_TIME.name() + " > ?";

    // select sleep statistic data
    static final String SELECT_SLEEP_STATISTICS = "SELECT " + "a." + ETaskColumn.TYPE.name() + ", count(b." + 
                                                  ETaskActivityColumn.ID + ") AS " + COMPLETE_AMOUNT_COLUMN_ALIAS + 
                                                  ", sum(b." + ETaskActivityColumn.END_TIME.name() + 
                                                  "- b." + ETaskActivityColumn.START_TIME.name() + ") AS " + COMPLETE_TIME_COLUMN_ALIAS + 
                                                  ", max(b." + ETaskActivityColumn.END_TIME.name() + "- b." + 
                                                  ETaskActivityColumn.START_TIME.name() + ") AS " + MAX_TIME_COLUMN_ALIAS + 
                                                  ", min(b." + ETaskActivityColumn.END_TIME.name() + "- b." + 
                                                  ETaskActivityColumn.START_TIME.name() + ") AS " + MIN_TIME_COLUMN_ALIAS + " " + 
                                                  " FROM " + TABLE_NAME + " a" + " INNER JOIN " + "task_activity" + " b" + " ON " + 
                                                  "a." + ETaskColumn.ID.name() + " = " + "b." + ETaskActivityColumn.TASK_ID.name() +
                                                  " INNER JOIN health_task_activity_details c ON c." + EHealthTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name() + " = b." + ETaskActivityColumn.ID.name() + " WHERE " +
                                                  "a." + ETaskColumn.TYPE.name() + " =" + ETaskType.HEALTH.getId() + " AND " +  
                                                  "a." + ETaskColumn.CHILD_ID.name() + " = ? AND " + "b." + ETaskActivityColumn.END_TIME.name() + 
                                                  " > ? AND c." + EHealthTaskActivityDetailsColumn.HEALTH_TYPE.name() + " = ?";
   
    // select extended sleep statistic data
    private static final String SELECT_EXTENDED_SLEEP_STATISTICS = "SELECT " + "sum(b." + ETaskActivityColumn.END_TIME.name() +  
                                                                        "- b." + ETaskActivityColumn.START_TIME.name() + ") AS " + COMPLETE_TIME_COLUMN_ALIAS + 
                                                                        ", count(c." + EHealthTaskActivityDetailsColumn.BUMPY.name() + ") AS " + 
                                                                        EHealthTaskActivityDetailsColumn.BUMPY.name() + 
                                                                        " FROM " + TABLE_NAME + " a" + " INNER JOIN " + "task_activity" + " b" + 
                                                                        " ON " + "a." + ETaskColumn.ID.name() + " = " + "b." + ETaskActivityColumn.TASK_ID.name() + 
                                                                        " LEFT JOIN " + "health_task_activity_details" + " c" + 
                                                                        " ON " + "c." + EHealthTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name() + " = " + 
                                                                        "b." + ETaskActivityColumn.ID.name() + 
                                                                        " WHERE " + "a." + ETaskColumn.TYPE.name() + " = " + ETaskType.HEALTH.getId() + " AND " +  
                                                                        "a." + ETaskColumn.CHILD_ID.name() + " = ? AND " + "b." + ETaskActivityColumn.END_TIME.name() + " > ? AND " + 
                                                                        EHealthTaskActivityDetailsColumn.BUMPY.name() + " = 1";
                                                                          
    // select health medicine statistic data
    private static final String SELECT_HEALTH_MEDICINE_STATISTICS = "SELECT " + "a. " + ETaskColumn.TYPE.name() + 
                                                   ", sum(b." + ETaskActivityColumn.END_TIME.name() + " - " + 
                                                   "b." + ETaskActivityColumn.START_TIME.name() + ") AS " + COMPLETE_TIME_COLUMN_ALIAS + 
                                                   ", max(b." + ETaskActivityColumn.END_TIME.name() + " - " + "b." + ETaskActivityColumn.START_TIME.name() + ") AS " + MAX_TIME_COLUMN_ALIAS + 
                                                   ", min(b." + ETaskActivityColumn.END_TIME.name() + "- b." +  ETaskActivityColumn.START_TIME.name() + ") AS " + MIN_TIME_COLUMN_ALIAS + 
                                                   ", c." + EHealthTaskActivityDetailsColumn.HEALTH_TYPE.name() + 
                                                   ", c." + EHealthTaskActivityDetailsColumn.SPECIFIC_TYPE.name() + 
                                                   ", sum(c." + EHealthTaskActivityDetailsColumn.AMOUNT.name() + ") AS " + COMPLETE_AMOUNT_COLUMN_ALIAS + 
                                                   " FROM " + TABLE_NAME + " a" + " INNER JOIN " + "task_activity" + " b" + " ON " + "a." + ETaskColumn.ID.name() + " = " + "b." + ETaskActivityColumn.TASK_ID.name() + 
                                                   " INNER JOIN " + "health_task_activity_details" + " c" + " on " + "c." + EHealthTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name() + " == " + "b." + ETaskActivityColumn.ID.name() + 
                                                   " WHERE " +  "a." + ETaskColumn.TYPE.name() + " = " + ETaskType.HEALTH.getId() + " AND " +  
                                                   "c." + EHealthTaskActivityDetailsColumn.HEALTH_TYPE.name() + " == " + EHealthType.MEDICINE.getId() + 
                                                   " AND " +  "a." + ETaskColumn.CHILD_ID.name() + " = ? AND " + "b." + ETaskActivityColumn.END_TIME.name() + " > ? GROUP BY " + 
                                                   "c." + EHealthTaskActivityDetailsColumn.SPECIFIC_TYPE.name() + " ORDER BY " + EHealthType.MEDICINE.getId();
   
    // select extended health medicine statistic data
    private static final String SELECT_EXTENDED_HEALTH_MEDICINE_DATA = "SELECT " + "sum(c." + EHealthTaskActivityDetailsColumn.AMOUNT.name() + ") AS " + 
                                                    COMPLETE_AMOUNT_COLUMN_ALIAS + ", c." + EHealthTaskActivityDetailsColumn.SPECIFIC_TYPE.name() + 
                                                    ", c." + EHealthTaskActivityDetailsColumn.PRODUCER.name() + 
                                                    ", c." + EHealthTaskActivityDetailsColumn.PRODUCT.name() + 
                                                    " FROM " + TABLE_NAME + " a" + " INNER JOIN " + "task_activity" + " b" +
                                                    " ON " + "a." + ETaskColumn.ID.name() + " = " + 
                                                    "b." + ETaskActivityColumn.TASK_ID.name() + 
                                                    " INNER JOIN " + "health_task_activity_details" + " c" + 
                                                    " ON " + "b." + ETaskActivityColumn.ID.name() + " = " + "c." + EHealthTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name() + 
                                                    " WHERE " +  "a." + ETaskColumn.TYPE.name() + " = " + ETaskType.HEALTH.getId() + 
                                                    " AND " + "a." + ETaskColumn.CHILD_ID.name() + " = ? " + 
                                                    "AND " + "c." + EHealthTaskActivityDetailsColumn.HEALTH_TYPE.name() + " == " + EHealthType.MEDICINE.getId() + 
                                                    " AND b." + ETaskActivityColumn.END_TIME.name() + " > ? GROUP BY " + 
                                                    "c." + EHealthTaskActivityDetailsColumn.SPECIFIC_TYPE.name() + 
                                                    ", c." + EHealthTaskActivityDetailsColumn.PRODUCER.name() + 
                                                    ", c." + EHealthTaskActivityDetailsColumn.PRODUCT.name();
                                                           
    // select play statistic data
    static final String SELECT_PLAY_STATISTICS =  "SELECT " + "a." + ETaskColumn.TYPE.name() + ", count(b." + 
                                                   ETaskActivityColumn.ID + ") AS " + COMPLETE_AMOUNT_COLUMN_ALIAS + 
                                                   ", sum(b." + ETaskActivityColumn.END_TIME.name() + "- b." + 
                                                   ETaskActivityColumn.START_TIME.name() + ") AS " + COMPLETE_TIME_COLUMN_ALIAS + 
                                                   ", max(b." + ETaskActivityColumn.END_TIME.name() + "- b." + 
                                                   ETaskActivityColumn.START_TIME.name() + ") AS " + MAX_TIME_COLUMN_ALIAS + 
                                                   ", min(b." + ETaskActivityColumn.END_TIME.name() + "- b." + 
                                                   ETaskActivityColumn.START_TIME.name() + ") AS " + MIN_TIME_COLUMN_ALIAS + " " + 
                                                   "FROM " + TABLE_NAME + " a" + " INNER JOIN " + "task_activity" + " b" + " ON " + 
                                                   "a." + ETaskColumn.ID.name() + " = " + "b." + ETaskActivityColumn.TASK_ID.name() + 
                                                   " WHERE " + "a." + ETaskColumn.TYPE.name() + " =" + ETaskType.PLAY.getId() + " AND " +  
                                                   "a." + ETaskColumn.CHILD_ID.name() + " = ? AND " + "b." + ETaskActivityColumn.END_TIME.name() + 
                                                   " > ?";
    
    // select extended play statistic data
        static final String SELECT_EXTENDED_PLAY_STATISTICS = "SELECT " + "sum(b." + ETaskActivityColumn.END_TIME.name() + 
                                                              "- b." + ETaskActivityColumn.START_TIME.name() + ") AS " + 
                                                              COMPLETE_TIME_COLUMN_ALIAS + ", count(c." + 
                                                              EPlayTaskActivityDetailsColumn.ON_HIS_OWN.name() + ") AS " + 
                                                              EPlayTaskActivityDetailsColumn.ON_HIS_OWN.name() + 
                                                              " FROM " + TABLE_NAME + " a" + " INNER JOIN " + "task_activity" + " b" + " ON " + 
                                                              "a." + ETaskColumn.ID.name() + " = " + "b." + ETaskActivityColumn.TASK_ID.name() + 
                                                              " LEFT JOIN " + "play_task_activity_details" + " c" + 
                                                              " ON " + "c." + EPlayTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name() + " = " + 
                                                              "b." + ETaskActivityColumn.ID.name() + 
                                                              " WHERE " + "a." + ETaskColumn.TYPE.name() + " =" + ETaskType.PLAY.getId() + " AND " +  
                                                              "a." + ETaskColumn.CHILD_ID.name() + " = ? AND " + "b." + ETaskActivityColumn.END_TIME.name() + 
                                                              " > ? AND " + EPlayTaskActivityDetailsColumn.ON_HIS_OWN.name() + " = 1";

    /**
     * Creates a new instance.
     * 
     * @param context needed context
     */
    public CommonStatisticDao(Context context)
    {
        // The context goes to the base dao. Every handler created below receives it back through
        // getContext().
        super(context);
    }
    
    /**
     * Get common statistic data of breast feeding (left and right breast).
     * @param childId id of the child for which data will be retrieved
     * @return data for breast feeding
     */
    public CommonStatisticDataSet getBreastFeedingData(int childId)
    {
        // Both breast types go into one query. The OR condition matches either type, and GROUP BY
        // c.TYPE yields at most one row per breast. Because two types are passed, getEatData skips
        // its extended select.
        return getEatData(childId, EEatType.LEFT_BREAST, EEatType.RIGHT_BREAST);
    }
    
    /**
     * Get common statistic data of complementary food.
     * @param childId id of the child for which data will be retrieved
     * @return data for complementary food
     */
    public CommonStatisticDataSet getComplementaryFoodData(int childId)
    {
        // With exactly one type, getEatData also runs the extended select, which breaks
        // complementary food down by CONTENT_COMPANY and FOOD_TYPE.
        return getEatData(childId, EEatType.COMPLEMENTARY_FOOD);
    }
    
    /**
     * Get common statistic data of bottle.
     * @param childId id of the child for which data will be retrieved
     * @return data for bottle
     */
    public CommonStatisticDataSet getBottleData(int childId)
    {
        // As with complementary food, a single BOTTLE type triggers the extended breakdown by
        // CONTENT_COMPANY and FOOD_TYPE, summing AMOUNT per group.
        return getEatData(childId, EEatType.BOTTLE);
    }

    /**
     * Get common statistic data for different eat data.
     * @param childId id of the child for which data will be retrieved 
     * @param eatTypes array of eat types
     * @return statistic data bases of the given eat types
     */
    private CommonStatisticDataSet getEatData(final int childId, final EEatType ... eatTypes)
    {
        // This stays null if the base query throws or its handler returns null. Callers then get
        // null, not an empty data set.
        CommonStatisticDataSet commonStatisticData = null;
        
        try
        {
            // This collects a parenthesised OR list of type tests. It is appended to the base
            // select, whose text ends inside its WHERE clause.
            String conditions = "";
            // The database comes from the base dao. Both the base and the extended query below use
            // this same handle.
            SQLiteDatabase db = this.getReadableDatabase();
            // This handler reads the base select's rows, one per eat type because of GROUP BY
            // c.TYPE. It is replaced by the extended handler before the second query.
            IResultSetHandler handler = new ResultSetHandlerEatCommonStatistics(this.getContext());

            // create conditions for the different eat types
            for (EEatType type : eatTypes)
            {
                // The first type opens the group with " AND (" and later types join with " OR ".
                // For LEFT_BREAST and RIGHT_BREAST the text becomes " AND (c.TYPE = <left id> OR
                // c.TYPE = <right id>" before the closing parenthesis.
                if (conditions.isEmpty())
                {
                    conditions += " AND (c.";
                }
                else
                {
                    conditions += " OR c.";
                }
                // Type ids are numeric enum ids, so they are concatenated into the SQL. Only the
                // child id and the END_TIME bound are bound as parameters.
                conditions += EEatTaskActivityDetailsColumn.TYPE.name() + " = " + type.getId();
            }
            // This closes the group. With an empty eatTypes array, conditions is only ")". The SQL
            // is then invalid, rawQuery throws, the catch below logs it and null is returned.
            conditions += ")";

            // The type conditions must come before GROUP BY, because the base select ends inside
            // its WHERE clause. The child id and the END_TIME bound are its only arguments.
            commonStatisticData = (CommonStatisticDataSet)handler.getData(
                    db.rawQuery(SELECT_EAT_BASE_DATA + conditions + " GROUP BY c." + 
                    EEatTaskActivityDetailsColumn.TYPE.name(), new String[] {String.valueOf(childId), "0"}));
            // The extended entries are added to the base set, so the second query runs only when
            // the base set exists.
            if (commonStatisticData != null)
            {
                // Only a single BOTTLE or COMPLEMENTARY_FOOD request gets the extended breakdown.
                // Breast feeding and any other type return the base data alone.
                if (eatTypes.length == 1 && 
                                ((eatTypes[0] == EEatType.BOTTLE || (eatTypes[0] == EEatType.COMPLEMENTARY_FOOD))))
                {
                    // The extended select has three placeholders and a fixed GROUP BY on TYPE,
                    // CONTENT_COMPANY and FOOD_TYPE. It needs no appended conditions, unlike the
                    // base select.
                    handler = new ResultSetHandlerExtendedEatCommonStatistics(this.getContext());
                    // Arguments bind in placeholder order: the child id, the END_TIME bound, then
                    // the eat type id compared with c.TYPE.
                    CommonStatisticDataSet extendedCommonStatisticData = (CommonStatisticDataSet)handler.getData(
                            db.rawQuery(SELECT_EAT_EXTENDED_DATA, new String[] {String.valueOf(childId), "0", String.valueOf(eatTypes[0].getId())}));
                    // If the extended handler returns null, the base set is returned unchanged
                    // without extended entries.
                    if (extendedCommonStatisticData != null)
                    {
                        // This merges the grouped extended rows into the base set, which the
                        // fragment receives as one object.
                        commonStatisticData.addAllExtendedData(extendedCommonStatisticData.getEntries());
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any exception, including one from the extended query, ends up here. The variable
            // keeps whatever was assigned before the throw, so a failed extended query still
            // returns the base set.
            Log.e("BCARE", "Error during retrieve eat common statistic data for " + childId + ".", e);
        }
        
        // The result is null only if the base step failed or its handler gave null. Otherwise it
        // holds base data plus any extended entries.
        return commonStatisticData;        
    }
    
    /**
     * Get common statistic data for express breast milk.
     * @param childId id of the child for which data will be retrieved
     * @return statistic data for express breast milk
     */
    public CommonStatisticDataSet getExpressData(int childId)
    {
        // This remains null when the query throws or the handler returns null.
        CommonStatisticDataSet commonStatisticData = null;
        
        try
        {
            SQLiteDatabase db = this.getReadableDatabase();
            // Express statistics use a single query with no extended select.
            IResultSetHandler handler = new ResultSetHandlerExpressCommonStatistics(this.getContext());
            // The express select joins express_breast_milk_task_activity_details and groups by its
            // TYPE. It yields one row per type with the summed duration and summed AMOUNT. The two
            // arguments bind the child id and the END_TIME bound, in that order.
            commonStatisticData = (CommonStatisticDataSet)handler.getData(
                                                    db.rawQuery(SELECT_EXPRESS_STATISTICS, new String[] {String.valueOf(childId), "0"}));
        }
        catch (Exception e)
        {
            // On any exception, the failure is logged with the child id and null is returned.
            Log.e("BCARE", "Error during retrieve express common statistic data for " + childId + ".", e);
        }
        
        return commonStatisticData;
    }

    /**
     * Get common statistic data for hygiene of a child.
     * @param childId id of the child for which hygiene data will be retrieved
     * @param type specifies what hygiene type should be used
     * @return statistic data for hygiene
     */
    public CommonStatisticDataSet getHygieneData(final int childId, final EHygieneType type)
    {
        // This stays null if the base query fails or yields no data set, and then no extended
        // query runs.
        CommonStatisticDataSet commonStatisticData = null;
        
        try
        {
            SQLiteDatabase db = this.getReadableDatabase();
            // Unlike the eat handlers, this base handler is not given the hygiene type. Only the
            // extended handler below receives it.
            IResultSetHandler handler = new ResultSetHandlerHygieneCommonStatistics(this.getContext());
            // Both hygiene selects share this type filter. Their text ends right after "END_TIME >
            // ?", so the filter extends the WHERE clause. The numeric id is concatenated. A null
            // type throws inside the try, and the method returns null after logging.
            String conditions = " AND c." + EHygieneTaskActivityDetailsColumn.HYGIENE_TYPE.name() +
                                            " = " + type.getId();
            // The base select has no GROUP BY, so it returns a single row of totals for this
            // hygiene type. Those totals are the activity count, the hair-washed count, and the
            // sum, max and min duration.
            commonStatisticData = (CommonStatisticDataSet)handler.getData(
                                                    db.rawQuery(SELECT_HYGIENE_BASE_DATA + conditions, new String[] {String.valueOf(childId), "0"}));
            // Extended hygiene rows are appended to this set, so they are only fetched when it
            // exists.
            if (commonStatisticData != null)
            {
                // group by size, producer and product
                String groupBy = " GROUP BY c." + 
                            EHygieneTaskActivityDetailsColumn.SIZE.name() + ", c." +  
                            EHygieneTaskActivityDetailsColumn.PRODUCER.name() + ", c." +
                            EHygieneTaskActivityDetailsColumn.PRODUCT.name();

                // This extended handler is constructed with the hygiene type. The other extended
                // handlers are constructed with the context only.
                handler = new ResultSetHandlerExtendedHygieneCommonStatistics(this.getContext(), type);

                // The groupBy must follow the appended type conditions, because GROUP BY has to
                // come after the whole WHERE clause. This gives one row per distinct SIZE,
                // PRODUCER and PRODUCT with its activity count. For example, three activities of
                // one combination and one of another give two rows, counting 3 and 1.
                CommonStatisticDataSet extendedCommonStatisticData = (CommonStatisticDataSet)handler.getData(
                                                                                                db.rawQuery(SELECT_EXTENDED_HYGIENE_DATA + conditions + groupBy, new String[] {String.valueOf(childId), "0"}));
                // A null extended result leaves the base totals as they are.
                if (extendedCommonStatisticData != null)
                {
                    commonStatisticData.addAllExtendedData(extendedCommonStatisticData.getEntries());
                }
            }
        }
        catch (Exception e)
        {
            // The base set assigned before a failing extended query is still returned. It is null
            // only when the base step failed.
            Log.e("BCARE", "Error during retrieve diapers common statistic data for " + childId + ".", e);
        }
        
        // This returns the base totals, with extended entries when the second query succeeded.
        return commonStatisticData;
    }
    
    /**
     * Return common statistic data for sleeping.
     * @param childId id of the child for which data should be retrieved
     * @return statistic date for sleeping
     */
    public CommonStatisticDataSet getSleepData(int childId)
    {
        // This stays null if the base sleep query fails or yields no data set.
        CommonStatisticDataSet commonStatisticData = null;
        
        try
        {
            // Both sleep queries below run on this handle.
            SQLiteDatabase db = this.getReadableDatabase();
            IResultSetHandler handler = new ResultSetHandlerSleepCommonStatistics(this.getContext());
            // Sleep activities are health tasks whose details row has HEALTH_TYPE equal to the
            // SLEEP id. The three arguments bind the child id, the END_TIME bound and that id,
            // matching the placeholder order. With no GROUP BY, a single row comes back with the
            // count, sum, max and min duration.
            commonStatisticData = (CommonStatisticDataSet)handler.getData(
                                                    db.rawQuery(SELECT_SLEEP_STATISTICS, new String[] {String.valueOf(childId), "0", String.valueOf(EHealthType.SLEEP.getId())}));
            if (commonStatisticData != null)
            {
                // The extended sleep select LEFT JOINs the health details but then requires BUMPY
                // = 1 in WHERE. So only activities whose details row has BUMPY 1 are kept. Its
                // duration sum and count, aliased BUMPY, cover only those activities.
                handler = new ResultSetHandlerExtendedSleepCommonStatistics(this.getContext());
                // This select has only two placeholders, the child id and the END_TIME bound, so
                // no health type is passed here.
                CommonStatisticDataSet extendedCommonStatisticData = (CommonStatisticDataSet)handler.getData(
                        db.rawQuery(SELECT_EXTENDED_SLEEP_STATISTICS, new String[] {String.valueOf(childId), "0"}));
                // A null extended result leaves the base sleep totals without extended entries.
                if (extendedCommonStatisticData != null)
                {
                    commonStatisticData.addAllExtendedData(extendedCommonStatisticData.getEntries());
                }
            }
        }
        catch (Exception e)
        {
            // If the extended query throws, the base sleep set assigned above is still returned.
            Log.e("BCARE", "Error during retrieve sleep common statistic data for " + childId + ".", e);
        }

        return commonStatisticData;
    }
    
    /**
     * Return common statistic data for medicine.
     * @param childId id of the child for which data should be retrieved
     * @return statistic date for medicine
     */
    public CommonStatisticDataSet getMedicineData(int childId)
    {
        // This stays null if the base medicine query fails or yields no data set.
        CommonStatisticDataSet commonStatisticData = null;
        
        try
        {
            SQLiteDatabase db = this.getReadableDatabase();
            // This handler reads the base rows. Unlike the sleep, hygiene and play base selects,
            // there can be several rows, one per specific type.
            IResultSetHandler handler = new ResultSetHandlerMedicineCommonStatistics(this.getContext());
            // The base medicine select restricts the details to HEALTH_TYPE MEDICINE, whose id is
            // concatenated, and groups by SPECIFIC_TYPE. Each row carries the summed, longest and
            // shortest duration and the summed AMOUNT. Only the child id and the END_TIME bound
            // are bound.
            commonStatisticData = (CommonStatisticDataSet)handler.getData(
                                                    db.rawQuery(SELECT_HEALTH_MEDICINE_STATISTICS, new String[] {String.valueOf(childId), "0"}));
            if (commonStatisticData != null)
            {
                // The extended medicine select groups by SPECIFIC_TYPE, PRODUCER and PRODUCT and
                // sums AMOUNT per group. For example, amounts 5 and 3 recorded for the same triple
                // give one row with COMPLETE_AMOUNT 8.
                handler = new ResultSetHandlerExtendedMedicineCommonStatistics(this.getContext());
                // This select also binds only the child id and the END_TIME bound. The medicine
                // filter is part of its text.
                CommonStatisticDataSet extendedCommonStatisticData = (CommonStatisticDataSet)handler.getData(
                        db.rawQuery(SELECT_EXTENDED_HEALTH_MEDICINE_DATA, new String[] {String.valueOf(childId), "0"}));
                if (extendedCommonStatisticData != null)
                {
                    commonStatisticData.addAllExtendedData(extendedCommonStatisticData.getEntries());
                }
            }
        }
        catch (Exception e)
        {
            // After a failure in the extended step, the base medicine set already assigned is
            // still returned.
            Log.e("BCARE", "Error during retrieve medicine common statistic data for " + childId + ".", e);
        }
        
        return commonStatisticData;
    }
    
    /**
     * Return common statistic data for play.
     * @param childId id of the child for which data should be retrieved
     * @return common statistic date for play
     */
    public CommonStatisticDataSet getPlayData(int childId)
    {
        // This stays null if the base play query fails or yields no data set.
        CommonStatisticDataSet commonStatisticData = null;
        
        try
        {
            SQLiteDatabase db = this.getReadableDatabase();
            IResultSetHandler handler = new ResultSetHandlerPlayCommonStatistics(this.getContext());
            // The base play select joins only task and task_activity, not the play details. So it
            // covers every finished play activity of the child, in a single ungrouped row with
            // count, sum, max and min duration.
            commonStatisticData = (CommonStatisticDataSet)handler.getData(
                                                    db.rawQuery(SELECT_PLAY_STATISTICS, new String[] {String.valueOf(childId), "0"}));
            if (commonStatisticData != null)
            {
                // The extended play select LEFT JOINs play details and keeps only rows with
                // ON_HIS_OWN = 1. It returns their summed duration and their count under the alias
                // ON_HIS_OWN. For example, activities of 20 and 40 with ON_HIS_OWN 1 and one of 30
                // with 0 give COMPLETE_TIME 60 and ON_HIS_OWN 2.
                handler = new ResultSetHandlerExtendedPlayCommonStatistics(this.getContext());
                // Two placeholders are bound here: the child id and the END_TIME bound.
                CommonStatisticDataSet extenedCommonStatisticData = (CommonStatisticDataSet)handler.getData(
                        db.rawQuery(SELECT_EXTENDED_PLAY_STATISTICS, new String[] {String.valueOf(childId), "0"}));
                // A null extended result leaves the base play totals alone.
                if (extenedCommonStatisticData != null)
                {
                    commonStatisticData.addAllExtendedData(extenedCommonStatisticData.getEntries());
                }
            }
        }
        catch (Exception e)
        {
            // If the extended query throws, the base play set assigned above is still returned.
            Log.e("BCARE", "Error during retrieve play common statistic data for " + childId + ".", e);
        }
        
        return commonStatisticData;
    }

    /**
     * The statistic queries name their tables directly in the SQL text. Any inherited code that
     * asks this dao for a table name gets the exception below.
     */
    @Override
    protected String getTablename()
    {
        throw new UnsupportedOperationException("\"getTableDefinition()\" is not permitted on statistic daos!");
    }
}
