/*
 * Gives hygiene statistic kinds integer ids, indexed in a SparseArray by the static block, and
 * converts an EHygieneType into the statistic kind it counts toward. getType looks up by id, so
 * the declaration order, which differs from the id order, does not affect it.
 */
package de.quamerix.bcare.activities.constants;

import android.util.SparseArray;

import de.quamerix.bcare.activities.constants.tasks.EHygieneType;

public enum EHygieneStatisticType
{
    WEE_WEE(1),
    POO_POO(5),
    POTTY(2),
    BRUSH_TEETH(3),
    BATH(4);

    private static SparseArray<EHygieneStatisticType> types = new SparseArray<EHygieneStatisticType>();

    private final int id;

    static
    {
        EHygieneStatisticType[] items = EHygieneStatisticType.values();

        for (EHygieneStatisticType item : items) {
            if (EHygieneStatisticType.types.get(item.id) != null) {
                throw new IllegalArgumentException("Id for EEatType already set for " + item + "!");
            }
            EHygieneStatisticType.types.put(item.id, item);
        }
    }

    EHygieneStatisticType(int type)
    {
        id = type;
    }

    public int getId()
    {
        return id;
    }

    public static EHygieneStatisticType getEHygieneStatisticTypeFrom(EHygieneType hygieneType)
    {
        EHygieneStatisticType statisticType = null;

        // A diaper change counts as WEE_WEE. Any hygiene type not listed leaves the result null,
        // and a null argument throws a NullPointerException at the switch.
        switch (hygieneType)
        {
            case DIAPER:
                statisticType = WEE_WEE;
                break;
            case POTTY:
                statisticType = POTTY;
                break;
            case BRUSH_TEETH:
                statisticType = BRUSH_TEETH;
                break;
            case BATH:
                statisticType = BATH;
                break;
        }

        return statisticType;
    }

    /**
     * Returns null for an id with no constant, for example 6.
     */
    public static EHygieneStatisticType getType(int type)
    {
        return EHygieneStatisticType.types.get(type);
    }
}
