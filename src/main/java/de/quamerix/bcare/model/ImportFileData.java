package de.quamerix.bcare.model;

import java.util.Calendar;

/**
 * All needed data from a import file. Such as date and time this file was saved,
 * file size, and the full path to the file.
 */
public class ImportFileData implements Comparable<ImportFileData> {

    /** The time. */
    private final Long timestamp;

    /** The size of the file in bytes. */
    private final long size;

    /** the full path to the file. */
    private final String fullPath;

    /** The corrupt state. */
    private boolean corrupt = false;

    /**
     * Create a new ImportFileData object for a single file.
     * 
     * @param timestamp the time when the file was saved
     * @param size      the size of the file
     * @param fullPath  the full path to the file
     * @param corrupt   the state of the file
     */
    public ImportFileData(Calendar timestamp, long size, String fullPath, boolean corrupt) {

        // timestamp must not be null; only its millisecond value is kept, so later changes to the
        // passed Calendar do not affect this object.
        this.timestamp = timestamp.getTimeInMillis();
        this.size = size;
        this.fullPath = fullPath;
        this.corrupt = corrupt;
    }

    /**
     * Get the time.
     *
     * @return the time
     */
    public long getTimestamp() {
        // Unboxes the stored Long, which is set in the constructor and never null.
        return timestamp;
    }

    /**
     * Get the size in bytes of the file.
     *
     * @return the size
     */
    public long getSize() {
        return size;
    }

    /**
     * Get the full path from the file.
     *
     * @return the fullPath
     */
    public String getFullPath() {
        return fullPath;
    }

    /**
     * Get the state of the file.
     *
     * @return The state of the file
     */
    public boolean isCorrupt() {
        return corrupt;
    }

    /**
     * Order by time descending.
     */
    @Override
    public int compareTo(ImportFileData importFileData) {
        // The arguments are swapped so the newest file comes first, and Long.compareTo avoids the
        // overflow that subtracting two timestamps could cause. Example: timestamps 1000 and 2000
        // sort as 2000, 1000.
        return importFileData.timestamp.compareTo(this.timestamp);
    }
}
