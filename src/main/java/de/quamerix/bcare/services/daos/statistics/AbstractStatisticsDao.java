package de.quamerix.bcare.services.daos.statistics;

import android.content.Context;

import de.quamerix.bcare.services.daos.AbstractDao;

/**
 * @description Abstract base class for all statistics DAOs.
 */
public abstract class AbstractStatisticsDao extends AbstractDao
{
    /**
     * @description Default constructor.
     * @param context Application context.
     */
    public AbstractStatisticsDao(Context context)
    {
        super(context);
    }

    /**
     * @see AbstractDao#delete(int)
     */
    @Override
    public final boolean delete(int id)
    {
        // Declared final so no statistics DAO can re-enable deletion; every call throws rather
        // than returning false.
        throw new UnsupportedOperationException("Delete is not permitted on statistic daos!");
    }
}
