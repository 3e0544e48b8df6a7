/*
 * Names the data categories that can be exported, each with a numeric id and a string resource for
 * its label, and looks them up by id through a HashMap filled in the static block. Ids are grouped
 * by hundreds: a top-level category sits at a round number, such as EAT at 100, with its subtypes
 * just above it, such as BOTTLE at 103. Most labels are borrowed from the task, eat and hygiene
 * enums.
 */
package de.quamerix.bcare.activities.constants;

import android.util.Log;

import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.activities.constants.tasks.EHygieneType;
import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.base.R;

import java.util.HashMap;
import java.util.Map;

public enum EExportData
{
    DIARY(1, R.string.text_child_diary_title),
    /**
     * Reading another enum's resource id here triggers that enum's initialization before this one
     * finishes.
     */
    EAT(100, ETaskType.EAT.getResourceId()),
    BREASTFEED_LEFT(101, EEatType.LEFT_BREAST.getResourceId()),
    BREASTFEED_RIGHT(102, EEatType.RIGHT_BREAST.getResourceId()),
    BOTTLE(103, EEatType.BOTTLE.getResourceId()),
    COMPLEMENTARY(104, EEatType.COMPLEMENTARY_FOOD.getResourceId()),
    EXPRESS(200, ETaskType.EXPRESS_BREAST_MILK.getResourceId()),
    /**
     * Shares its label resource with BREASTFEED_LEFT; only the id tells the two apart.
     */
    EXPRESS_LEFT(201, EEatType.LEFT_BREAST.getResourceId()),
    EXPRESS_RIGHT(202, EEatType.RIGHT_BREAST.getResourceId()),
    HYGIENE(300, ETaskType.HYGIENE.getResourceId()),
    BATH(301, EHygieneType.BATH.getResourceId()),
    TEETHBRUSHING(302, EHygieneType.BRUSH_TEETH.getResourceId()),
    CHANGE_DIAPER(303, EHygieneType.DIAPER.getResourceId()),
    POTTY(304, EHygieneType.POTTY.getResourceId()),
    SLEEP(400, R.string.text_sleep),
    PLAY(500, R.string.text_task_play);

    private static final Map<Integer, EExportData> EXPORT_DATA = new HashMap<>();

    private int id;

    private int resourceId;

    static
    {
        EExportData[] data = EExportData.values();

        for(EExportData exportData : data)
        {

            // Unlike the other id-mapped enums, a duplicate id is only logged here. The first
            // constant with that id stays mapped, and getEExportData cannot return the later one.
            if(!EXPORT_DATA.containsKey(exportData.getId()))
            {
                EXPORT_DATA.put(exportData.getId(), exportData);
            } else {
                Log.e("BCARE", "Export data id \""+exportData.getId()+"\" already exists!");
            }
        }
    }

    EExportData(int id, int resourceId)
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
     * Returns null for an unknown id, for example 105.
     */
    public static EExportData getEExportData(int id)
    {
        return EXPORT_DATA.get(id);
    }

}
