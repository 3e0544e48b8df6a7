package de.quamerix.bcare.model.files;

import android.content.Context;

import de.quamerix.bcare.activities.constants.EFileType;
import de.quamerix.bcare.model.AbstractPersistentObject;
import de.quamerix.bcare.services.daos.DaoFiles;

import java.util.Calendar;

/**
 * Represents data about a file.
 */
public class FileData extends AbstractPersistentObject implements Comparable<FileData> {

    /** Time when this instance has been created. */
    private long               creationTimestamp;

    /** Name of the file. If the file is an image, this will be shown under the image. */
    private String             name;

    /** File name without path. */
    private String             fileName;

    /** Width of the file in pixel, if e.g. is an image or video. */
    private int                width;

    /** Height of the file in pixel, if e.g. is an image or video. */
    private int                height;

    /** Size of the file in byte. */
    private long               size;

    /** The type of the file. */
    private final EFileType fileType;

    /**
     * Creates a new instance for the given file type.
     *
     * @param fileType the file type of the file this instance should represent
     */
    public FileData(final EFileType fileType) {
        // The id -1 marks an instance that is not yet stored, so getAbsolutePath resolves it into
        // the temporary folder.
        this(-1, "", fileType);
    }

    /**
     * Creates a new instance for the given file name and file type.
     *
     * @param fileName Absolute or relative path to the file.
     * @param fileType The type of the file.
     */
    public FileData(final String fileName, final EFileType fileType) {
        this(-1, fileName, fileType);
    }

    /**
     * Creates a new instance for the given file id, file name and file type.
     *
     * @param id The id within the database, of if there no just an id to identify the file (should be unique within
     * his file type).
     * @param fileName Absolute or relative path to the file.
     * @param fileType The type of the file.
     */
    public FileData(final int id, final String fileName, final EFileType fileType) {
        // Every constructor except the copy constructor stamps the current time. That means two
        // instances built for the same file still sort apart in compareTo.
        super(id);
        this.fileName = fileName;
        this.fileType = fileType;
        creationTimestamp = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Creates a new instance which shares the type and the properties of the given instance, including the
     * creationTimestamp.
     *
     * @param fileData the instance where type and properties are copied
     */
    public FileData(final FileData fileData) {
        super(fileData.getId());
        this.fileType = fileData.getFileType();
        this.name = fileData.getName();
        this.fileName = fileData.getFileName();
        this.width = fileData.getWidth();
        this.height = fileData.getHeight();
        this.size = fileData.getSize();
        // The timestamp is copied rather than re-stamped, so a copy sorts at the same position as
        // its source in compareTo.
        this.creationTimestamp = fileData.creationTimestamp;
    }

    /**
     * Return the name of the file. If this file is an image, this name should be shown under the image.
     *
     * @return the name of the file.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of the file, if this file is an image, this name should be shown under the image.
     *
     * @param name the name drawn under this image.
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Returns the file name without path of the file.
     *
     * @return the file name without path
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Sets the file name without path of the file.
     *
     * @param fileName the file name without path
     */
    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }

    /**
     * Returns the width in pixel of the file, if it is an image or video for example.
     *
     * @return the width in pixel
     */
    public int getWidth() {
        return width;
    }

    /**
     * Sets the width in pixel of the file, if it is an image or video for example.
     *
     * @param width the width in pixel
     */
    public void setWidth(final int width) {
        this.width = width;
    }

    /**
     * Returns the height in pixel of the file, if it is an image or video for example.
     *
     * @return the height in pixel
     */
    public int getHeight() {
        return height;
    }

    /**
     * Sets the height in pixel of the file, if it is an image or video for example.
     *
     * @param height the height in pixel
     */
    public void setHeight(final int height) {
        this.height = height;
    }

    /**
     * Returns the size of the file in byte.
     *
     * @return the size of the file in byte
     */
    public long getSize() {
        return size;
    }

    /**
     * Sets the size of the file in byte.
     *
     * @param size the size of the file in byte
     */
    public void setSize(final long size) {
        this.size = size;
    }

    /**
     * Returns the type of this file.
     *
     * @return the type of this file.
     */
    public EFileType getFileType() {
        return fileType;
    }

    /**
     * Sets time when this instance has been created. Only use this method if you want o overwrite the creation time.
     *
     * @param creationTimestamp time when this instance has to be used to be conform with another instance
     */
    public void setCreationTimestamp(final long creationTimestamp) {
        this.creationTimestamp = creationTimestamp;
    }

    /**
     * Returns time when this instance has been created.
     *
     * @return Time when this instance has been created.
     */
    public long getCreationTimestamp() {
        return creationTimestamp;
    }

    /**
     * Returns the absolute path to the file.
     *
     * @param context the context to get path to the picture directory of the B.Care system
     *
     * @return the absolute path to the file
     */
    public String getAbsolutePath(final Context context) {
        // The id is checked on every call, so the same instance moves from the temporary folder to
        // its type directory once a positive id is set.
        String path = getId() > 0 ? DaoFiles.getFileTypeDirectory(fileType, context) : DaoFiles.getTmpFolder(context);
        return path + "/" + fileName;
    }

    /**
     * Compares this instance with another by the millisecond based creation time stamp only.
     *
     * @param fileData the object to compare with
     *
     * @return negative if this instance has been created later in time (this smaller than the other), 0 if both has been
     *         created at the same time, positive if this instance was created earlier (this greater than the other)
     */
    @Override public int compareTo(final FileData fileData) {
        return Long.valueOf(fileData.creationTimestamp).compareTo(creationTimestamp);
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("[ID: ");
        builder.append(getId());
        builder.append("; FileType: ");
        builder.append(getFileType());
        builder.append("; FILE_NAME: " + getFileName());
        builder.append("; WIDTH: " + getWidth());
        builder.append("; HEIGHT: " + getHeight());
        builder.append("; TYPE: " + getSize());
        builder.append(" ;NAME: " + getName());
        builder.append("]");

        return builder.toString();
    }
}
