/*
 * Pairs each time unit with an id and a label resource, and picks the label by amount: for an
 * amount of one or less the stored resource is used, and above that DateTimeUtils chooses it. Ids
 * map back to constants through a SparseArray filled in the static block.
 */
package de.quamerix.bcare.activities.constants;

import android.util.SparseArray;

import de.quamerix.bcare.base.R;
import de.quamerix.bcare.utils.DateTimeUtils;

public enum ETimeUnit
{
    HOUR(1, R.string.text_time_hour),
    MINUTE(2, R.string.text_time_minutes),
    WEEK(3, R.string.statistic_text_weeks),
    DAY(4, R.string.statistic_text_time_in_days),
    MONTH(5, R.string.statistic_text_months);

    private static SparseArray<ETimeUnit> types = new SparseArray<ETimeUnit>();

    private int id;
    private int resourceId;

    static
    {
        ETimeUnit[] items = ETimeUnit.values();

        for (ETimeUnit item : items)
        {
            if (ETimeUnit.types.get(item.id) != null)
            {
                throw new IllegalArgumentException("Id for ETimeUnit already set for " + item + "!");
            }
            ETimeUnit.types.put(item.id, item);
        }
    }

    ETimeUnit(int typeId, int resourceId)
    {
        id = typeId;
        this.resourceId = resourceId;
    }

    public int getId()
    {
        return id;
    }

    /**
     * Zero and negative amounts also get the stored resource. For example, DAY with 1 returns its
     * own resource, while DAY with 3 asks DateTimeUtils.getTimeUnitResourceId(DAY, 3).
     */
    public int getResourceId(int amount)
    {
        if (amount <= 1)
        {
            return resourceId;
        }
        return DateTimeUtils.getTimeUnitResourceId(this, amount);
    }

    public static ETimeUnit getType(int id)
    {
        return ETimeUnit.types.get(id);
    }
}
