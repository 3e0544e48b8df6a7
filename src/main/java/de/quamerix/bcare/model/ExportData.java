package de.quamerix.bcare.model;

import de.quamerix.bcare.activities.constants.EExportData;

import java.util.ArrayList;
import java.util.List;

/**
 * Hold all needed information about an exported file.
 * 
 * 
 */
public class ExportData {

    /** time of the export. */
    private final long time;

    /** the full path of the saved export (directory data name). */
    private final String fullPath;

    /** true if the export is saved as ZIP archive. */
    private boolean isZipFile;

    /** the list with all exported data. */
    private List<EExportData> exportedData = new ArrayList<EExportData>();

    /**
     * Constructor.
     * 
     * @param fullPath
     *            the full path to the exported file
     * @param isZipFile
     *            true if the export is saved as ZIP archive
     * @param time
     *            time of the export process
     */
    public ExportData(String fullPath, boolean isZipFile, long time) {

        this.fullPath = fullPath;
        this.isZipFile = isZipFile;
        this.time = time;
    }

    /**
     * Get the time as long value of the export process.
     * 
     * @return
     */
    public long getTime() {
        return time;
    }

    /**
     * Get the full path of the export directory.
     * 
     * @return
     */
    public String getFullPath() {
        return fullPath;
    }

    /**
     * Check if the export is saved as ZIP archive.
     * 
     * @return
     */
    public boolean isZipFile() {
        return isZipFile;
    }

    /**
     * Set the list with all exported data. To get the exported data later, just
     * use the method: getExportedData()
     * 
     * @param exportedData
     *            the list with all exported data
     */
    public void setExportedData(List<EExportData> exportedData) {
        // The given list replaces the default empty list and is kept by reference, so later
        // changes the caller makes to it show up here; passing null makes getExportedData() return
        // null.
        this.exportedData = exportedData;
    }

    /**
     * Get a list with all exported data from this export.
     * 
     * @return
     */
    public List<EExportData> getExportedData() {

        // Until setExportedData is called this is an empty list, not null.
        return exportedData;
    }
}
