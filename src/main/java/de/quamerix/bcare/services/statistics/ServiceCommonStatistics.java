/*
 * Fetches one chart data set per statistic type for a child. It builds its own CommonStatisticDao
 * and sends each request to the matching DAO query.
 */
package de.quamerix.bcare.services.statistics;

import android.content.Context;

import de.quamerix.bcare.activities.constants.ECommonStatisticType;
import de.quamerix.bcare.activities.constants.tasks.EHygieneType;
import de.quamerix.bcare.activities.fragments.statistics.CommonStatisticFragment;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.services.daos.statistics.CommonStatisticDao;

public class ServiceCommonStatistics extends AbstractServiceStatistics<CommonStatisticDao>
{
    public ServiceCommonStatistics(Context context)
    {
        // The DAO is created here from the same context, so each service instance owns a separate
        // DAO.
        super(new CommonStatisticDao(context), context);
    }

    public CommonStatisticFragment.CommonStatisticDataSet getCommonStatisticData(Child child, ECommonStatisticType type)
    {
        // Each type maps to one DAO query keyed by the child's id, and diapers and bath share the
        // hygiene query with a different EHygieneType. Any type not listed, including null, yields
        // null, so callers must handle a missing data set. child.getId() is called only inside the
        // matched branch, so a null child fails only for a matched type.
        return type == ECommonStatisticType.BREAST_FEEDING ? getDao().getBreastFeedingData(child.getId()) :
                type == ECommonStatisticType.BOTTLE ? getDao().getBottleData(child.getId()) :
                        type == ECommonStatisticType.COMPLEMENTARY_FOOD ? getDao().getComplementaryFoodData(child.getId()) :
                                type == ECommonStatisticType.EXPRESS ? getDao().getExpressData(child.getId()) :
                                        type == ECommonStatisticType.DIAPERS ? getDao().getHygieneData(child.getId(), EHygieneType.DIAPER) :
                                                type == ECommonStatisticType.BATH ? getDao().getHygieneData(child.getId(), EHygieneType.BATH) :
                                                        type == ECommonStatisticType.SLEEP ? getDao().getSleepData(child.getId()) :
                                                                type == ECommonStatisticType.MEDICINE ? getDao().getMedicineData(child.getId()) :
                                                                        type == ECommonStatisticType.PLAY ? getDao().getPlayData(child.getId()) : null;
    }
}
