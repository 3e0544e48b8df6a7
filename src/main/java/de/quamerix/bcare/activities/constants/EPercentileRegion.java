/*
 * Identifies the region of percentile reference data by a stable integer id; INTERNATIONAL with id
 * 1 is the only constant. The static block fills the SparseArray for reverse lookup and rejects
 * duplicate ids with an IllegalArgumentException.
 */
package de.quamerix.bcare.activities.constants;

import android.util.SparseArray;

public enum EPercentileRegion
{
    INTERNATIONAL(1);

    private static SparseArray<EPercentileRegion> types = new SparseArray<EPercentileRegion>();

    private int id;

    static
    {
        EPercentileRegion[] items = EPercentileRegion.values();

        for (EPercentileRegion item : items)
        {
            if (EPercentileRegion.types.get(item.id) != null)
            {
                throw new IllegalArgumentException("Id for EPercentileRegion already set for " + item + "!");
            }
            EPercentileRegion.types.put(item.id, item);
        }
    }

    EPercentileRegion(int typeId)
    {
        id = typeId;
    }

    public int getId()
    {
        return id;
    }

    /**
     * Any id other than 1 returns null.
     */
    public static EPercentileRegion getType(int id)
    {
        return EPercentileRegion.types.get(id);
    }
}
