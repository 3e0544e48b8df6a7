/*
 * Base for statistics services. It holds one statistics DAO and an Android Context, both fixed at
 * construction, which subclasses reach through the protected getters.
 */
package de.quamerix.bcare.services.statistics;

import android.content.Context;

import de.quamerix.bcare.services.daos.statistics.AbstractStatisticsDao;

public class AbstractServiceStatistics<DAO extends AbstractStatisticsDao>
{
    private final DAO dao;
    private final Context context;

    public AbstractServiceStatistics(DAO dao, Context context)
    {
        this.dao = dao;
        this.context = context;
    }

    protected DAO getDao()
    {
        return dao;
    }

    protected Context getContext()
    {
        return context;
    }
}
