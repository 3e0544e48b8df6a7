/*
 * Ties each kind of stored file to an integer id and a storage folder relative to the external
 * storage root, taken from DataConstants. The static block builds the reverse lookup from id, and
 * a duplicate id fails class initialization with an IllegalArgumentException.
 */
package de.quamerix.bcare.activities.constants;

import android.util.SparseArray;

public enum EFileType
{
    IMAGE(1, DataConstants.IMAGE_SAVE_PATH),
    VIDEO(2, DataConstants.VIDEO_SAVE_PATH),
    AUDIO(3, DataConstants.AUDIO_SAVE_PATH),
    PROFIL_IMAGE(4, DataConstants.PROFILE_IMAGES_SAVE_PATH),
    BACKUP(5, DataConstants.RELATIVE_BACKUP_SAVE_PATH);


    private static SparseArray<EFileType> types = new SparseArray<EFileType>();

    private int    id;
    private String relativePath;

    static
    {
        EFileType[] items = EFileType.values();

        for (EFileType item : items)
        {
            if (EFileType.types.get(item.id) != null)
            {
                throw new IllegalArgumentException("Id for EFileType already set for " + item + "!");
            }
            EFileType.types.put(item.id, item);
        }
    }

    EFileType(int typeId, String relativePath)
    {
        id = typeId;
        this.relativePath = relativePath;
    }

    public int getId()
    {
        return id;
    }

    /**
     * Relative, not absolute: IMAGE returns "bcare/bcare images", and BACKUP returns the same
     * relative path that DataConstants.APP_BACKUP_PATH resolves.
     */
    public String getRelativePath()
    {
        return relativePath;
    }

    /**
     * Null when no constant has the id.
     */
    public static EFileType getType(int id)
    {
        return EFileType.types.get(id);
    }
}
