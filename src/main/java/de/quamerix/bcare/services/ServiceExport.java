package de.quamerix.bcare.services;

import android.content.Context;

import de.quamerix.bcare.activities.constants.EExportData;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.ExportData;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method returns a fixed result whatever it is given: empty lists, or false from
 * createExportData. No argument is read.
 */
public class ServiceExport
{
    /**
     * Gets the selected export data items.
     * 
     * @param context Application context.
     *        
     * @return Selected export data.
     */
    public List<EExportData> getSelectedExportData(Context context)
    {
        List<EExportData>     des = new ArrayList<>();
        return des;
    }
    
    /**
     * Gets the list of exported data.
     * 
     * @return List with the exported data.
     */
    public List<ExportData> getExportedDataList()
    {
        return new ArrayList<>();
    }
    
    /**
     * Creates export files depending on the selected data.
     * 
     * @param child Child that should be exported.
     * @param exportDataItems Selected export data items.
     *
     * @return <b>true</b> data export has been created successfully.
     */
    public boolean createExportData(Child child, List<EExportData> exportDataItems)
    {
        return false;
    }
}
