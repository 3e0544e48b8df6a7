/*
 * Lists the health statistic series: sleep, plus one entry per medicine form that reuses the
 * EMedicineType label. getSpecificIdMapping translates a medicine entry into its EMedicineType id.
 * getType turns a stored id back into a constant through a hand-written switch rather than a
 * lookup table.
 */
package de.quamerix.bcare.activities.constants;

import de.quamerix.bcare.activities.constants.tasks.EMedicineType;
import de.quamerix.bcare.base.R;

public enum EHealthStatisticTypes
{
    SLEEP(1, R.string.statistic_text_sleep),
    PILLS(2, EMedicineType.PILLS.getResourceId()),
    ORAL_SUSPENSION(3, EMedicineType.ORAL_SUSPENSION.getResourceId()),
    UNCTION(4, EMedicineType.UNCTION.getResourceId()),
    DROPS(5, EMedicineType.DROPS.getResourceId()),
    SUPPOSITORY(6, EMedicineType.SUPPOSITORY.getResourceId()),
    INJECTION(7, EMedicineType.INJECTION.getResourceId()),
    /**
     * Ids run from 1 to 7 and then jump to 20, and getType has to list each of them explicitly.
     */
    OTHERS(20, EMedicineType.OTHERS.getResourceId());

    private final int id;
    private final int resourceId;

    EHealthStatisticTypes(int id, int resourceId)
    {
        this.id = id;
        this.resourceId = resourceId;
    }

    public int getId()
    {
        return id;
    }

    public int getResourceId()
    {
        return resourceId;
    }

    /**
     * SLEEP has no medicine counterpart and falls through to -1; every other constant returns the
     * id of the EMedicineType with the same name.
     */
    public int getSpecificIdMapping() {
        switch (this)
        {
            case PILLS:
                return EMedicineType.PILLS.getId();
            case ORAL_SUSPENSION:
                return EMedicineType.ORAL_SUSPENSION.getId();
            case UNCTION:
                return EMedicineType.UNCTION.getId();
            case DROPS:
                return EMedicineType.DROPS.getId();
            case SUPPOSITORY:
                return EMedicineType.SUPPOSITORY.getId();
            case INJECTION:
                return EMedicineType.INJECTION.getId();
            case OTHERS:
                return EMedicineType.OTHERS.getId();
        }

        return -1;
    }

    /**
     * A new constant needs a matching case here, or its id maps to null; for example, getType(20)
     * returns OTHERS and getType(8) returns null.
     */
    public static EHealthStatisticTypes getType(int id)
    {
        switch (id)
        {
            case 1:
                return SLEEP;
            case 2:
                return PILLS;
            case 3:
                return ORAL_SUSPENSION;
            case 4:
                return UNCTION;
            case 5:
                return DROPS;
            case 6:
                return SUPPOSITORY;
            case 7:
                return INJECTION;
            case 20:
                return OTHERS;
        }

        return null;
    }
}
