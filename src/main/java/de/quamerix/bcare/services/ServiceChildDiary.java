package de.quamerix.bcare.services;

import android.content.Context;
import android.util.Log;

import de.quamerix.bcare.activities.constants.EFileType;
import de.quamerix.bcare.model.ChildDiaryDay;
import de.quamerix.bcare.model.ChildDiaryDayEvent;
import de.quamerix.bcare.model.files.FileData;
import de.quamerix.bcare.services.daos.ChildDiaryDao;
import de.quamerix.bcare.services.daos.DaoFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Keeps diary day rows and their image files in step: files are moved or deleted only around
 * successful database calls.
 */
public class ServiceChildDiary
{
    private final Context        context;
    private final ChildDiaryDao  childDiaryDao;

    public ServiceChildDiary(Context context)
    {
        this.context        = context;
        this.childDiaryDao  = new ChildDiaryDao(context);
    }

    /**
     * Saves a new child diary entry with all its associated data.
     * Associated images will be moved from the tmp folder into the image folder.
     *
     * @param diaryDay Child diary entry.
     *
     * @return <b>true</b> entry was saved successfully.
     */
    public boolean saveChildDiaryDay(ChildDiaryDay diaryDay)
    {
        // Stays -1 when the entry already has an id, so this method returns false for existing
        // entries; those go through updateChildDiaryDay.
        int dayDiaryId = -1;

        if (diaryDay.getId() <= 0)
        {
            dayDiaryId = childDiaryDao.saveChildDiaryDay(diaryDay);

            if (dayDiaryId >= 0L)
            {
                // Must be set before the loop, because saveImage links each file row to
                // diaryDay.getId().
                diaryDay.setId(dayDiaryId);

                for (FileData imageData : diaryDay.getFiles())
                {
                    saveImage(diaryDay.getId(), imageData);
                }
            }
        }

        // Reflects only the day row; a failed image save does not change the result.
        return dayDiaryId >= 0L;
    }

    /**
     * Updates an existing child diary entry.
     *
     * @param diaryDay Child diary entry.
     * @param oldImages List with image files that must be removed.
     */
    public boolean updateChildDiaryDay(ChildDiaryDay diaryDay, List<FileData> oldImages)
    {
        int   diaryId = diaryDay.getId();
        boolean saved = false;

        if (diaryId > 0)
        {
            saved = childDiaryDao.updateChildDiaryDay(diaryDay);

            if (saved)
            {
                // save newly added images
                for (FileData imageData : diaryDay.getFiles())
                {
                    // A negative id marks an image not yet stored, so images already saved are not
                    // moved or inserted twice.
                    if (imageData.getId() < 0)
                    {
                        saveImage(diaryDay.getId(), imageData);
                    }
                }

                // delete unused images
                for (FileData imageData : oldImages)
                {
                    // Old images are removed only after the update succeeded; true also removes
                    // their database rows.
                    deleteChildDiaryDayFile(imageData, true);
                }

                // Cleared only when the update was saved, so a failed update still counts as
                // changed.
                diaryDay.setChanged(false);
            }
        }

        return saved;
    }

    /**
     * Updates an existing child diary entry.
     *
     * @param diaryDay Child diary entry to update.
     */
    public boolean updateChildDiaryDay(ChildDiaryDay diaryDay)
    {
        // Empty list, so no images are deleted.
        return updateChildDiaryDay(diaryDay, new ArrayList<>());
    }

    /**
     * Saves a child diary day image file.
     *
     * @param diaryDayId Diary day identifier.
     * @param imageData Image file data.
     *
     * @return <b>true</b> image was stored successfully.
     */
    private boolean saveImage(int diaryDayId, FileData imageData)
    {
        boolean saved = false;

        // A database row is written only after the tmp file reached the image directory; if the
        // move fails, nothing is recorded and false is returned.
        if (DaoFiles.moveTmpFileToDestination(imageData.getFileName(), DaoFiles.getFileTypeDirectory(EFileType.IMAGE, context), context))
        {
            int fileId = childDiaryDao.saveChildDiaryDayFile(diaryDayId, imageData);

            // Ids of zero or less count as failure and leave the image id unchanged.
            if (fileId > 0)
            {
                imageData.setId(fileId);
                saved = true;
            }

            // notify media scanner on new file
            DaoFiles.startMediaScan(new File("bcare/bcare images", imageData.getFileName()), context);
        }

        return saved;
    }

    /**
     * Deletes a child diary file.
     *
     * @param file File entry that contains information about the file to delete.
     * @param deleteFromDb Also delete the file entry from the db.
     *
     * @return <b>true</b> file was deleted successfully.
     */
    public boolean deleteChildDiaryDayFile(FileData file, boolean deleteFromDb)
    {
        boolean deleted;

        // A file that is already gone counts as deleted, so its database row can still be removed.
        if ((new File(file.getAbsolutePath(context))).exists())
        {
            deleted = DaoFiles.deleteFile(file, context);
        }
        else
        {
            deleted = true;
        }

        // Entries with ids of zero or less have no database row to remove.
        if (deleted && file.getId() > 0)
        {
            if (deleteFromDb)
            {
                // The failure is only logged and does not change the returned result.
                if (!childDiaryDao.deleteChildDiaryDayFile(file.getId()))
                {
                    Log.e("BCARE", "Couldn't delete file entry from db.");
                }
            }

            // delete the file from its file folder (if it still exists)
            File thumbPath = new File(DaoFiles.getFileFolder(file, context), file.getFileName());

            // The result of this delete is ignored; the return value depends only on the first
            // deletion.
            if (thumbPath.exists())
            {
                thumbPath.delete();
            }
        }

        return deleted;
    }

    /**
     * Gets the identifier of the diary entry for the specified child and day.
     *
     * @param childId Child identifier.
     * @param date Date.
     *
     * @return Diary day identifier.
     */
    public int getDiaryDayId(int childId, Calendar date)
    {
        return childDiaryDao.getDiaryDayId(childId, date);
    }

    /**
     * Gets child diary entries.
     *
     * @param childId Child identifier.
     * @param fromDate Start date.
     * @param toDate End date.
     *
     * @return Child diary entries for the specified time span.
     */
    public List<ChildDiaryDay> getChildDiaryDayEntries(int childId, long fromDate, long toDate)
    {
        return childDiaryDao.getChildDiaryDayEntries(childId, fromDate, toDate);
    }

    /**
     * Gets the child diary entry for today.
     *
     * @param childId Child identifier.
     *
     * @return Child diary entry for today.
     */
    public ChildDiaryDay getChildDiaryDayEntryForToday(int childId)
    {
        return childDiaryDao.getChildDiaryEntryDayForToday(childId);
    }

    /**
     * Gets a child diary entry.
     *
     * @param childId Identifier passed to the lookup.
     *
     * @return Child diary entry.
     */
    public ChildDiaryDay getChildDiaryDayEntry(int childId)
    {
        return childDiaryDao.getChildDiaryDayEntry(childId);
    }

    /**
     * Gets the last child diary entry.
     *
     * @param childId Child id.
     *
     * @return The last diary day entry.
     */
    public ChildDiaryDay getLastChildDiaryDayEntry(int childId)
    {
        return childDiaryDao.getLastChildDiaryDayEntry(childId);
    }

    /**
     * Gets all child diary day event types.
     *
     * @return Child diary day event types.
     */
    public List<ChildDiaryDayEvent> getEventTypes()
    {
        return childDiaryDao.getEventTypes();
    }

    /**
     * Deletes a child diary entry and its associated data.
     *
     * @param diaryDay Child diary day entry to delete.
     *
     * @return <b>true</b> entry was deleted successfully.
     */
    public boolean deleteChildDiaryEntry(ChildDiaryDay diaryDay)
    {
        // Files are touched only after the day row was deleted; their rows are not deleted one by
        // one here.
        boolean deleted = childDiaryDao.delete(diaryDay.getId());

        if (deleted)
        {
            // delete associated images
            for (FileData imageData : diaryDay.getFiles())
            {
                deleteChildDiaryDayFile(imageData, false);
            }
        }

        return deleted;
    }

    /**
     * Adds a diary day event.
     *
     * @param eventName Event name.
     */
    public void addDairyDayEvent(String eventName)
    {
        childDiaryDao.saveChildDiaryDayEvent(eventName);
    }

    /**
     * Deletes a diary day event.
     *
     * @param eventName Event name.
     */
    public void deleteDairyDayEvent(String eventName)
    {
        childDiaryDao.deleteChildDiaryDayEvent(eventName);
    }
}
