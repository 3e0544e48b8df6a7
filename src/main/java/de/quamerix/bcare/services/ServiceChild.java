package de.quamerix.bcare.services;

import android.content.Context;

import de.quamerix.bcare.activities.constants.EFileType;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.files.ProfileImageFileData;
import de.quamerix.bcare.services.daos.ChildDao;
import de.quamerix.bcare.services.daos.DaoFiles;
import de.quamerix.bcare.services.reminder.ServiceCheckupReminder;
import de.quamerix.bcare.services.reminder.ServiceTaskReminder;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Service class to manage {@link Child}.
 */
public class ServiceChild {

    private final ChildDao childDao;
    private final Context context;

    /**
     * Constructor
     * @param context  given activity context
     */
    public ServiceChild(Context context) {

        this.context = context;
        this.childDao = new ChildDao(context);
    }

    /**
     * This method saves the given child.
     *
     * @param child given child to save
     * @return true if save was successful, else false
     */
    public boolean saveChild(Child child, File tempProfilFile) {

        int childId;

        childId = -1;
        // Only new children can be saved here. Children that already have an id must go through
        // updateChild.
        if (child.getId() > 0) {
            return false;
        }

        // The image name is stored with the record, so the saved row names the file that is moved
        // afterwards.
        if (tempProfilFile != null) {
            child.setProfilImageName(tempProfilFile.getName());
        }
        childId = childDao.saveChild(child);

        // An id of 0 or more counts as saved. The new id is written back to the child.
        if (childId >= 0) {
            child.setId(childId);

            if (tempProfilFile != null) {

                String destinationPath;

                child.setProfilImageName(tempProfilFile.getName());
                destinationPath = DaoFiles.getFileTypeDirectory(EFileType.PROFIL_IMAGE, context);
                DaoFiles.moveTmpFileToDestination(tempProfilFile.getName(), destinationPath, context);
                // This removes all temporary files, not just the profile image.
                DaoFiles.deleteAllTmpFiles(context);
                DaoFiles.startMediaScan(new File(destinationPath, tempProfilFile.getName()), context);
            }
        }

        return childId >= 0;
    }

    /**
     * Checks if the given firstname is in use by a child.
     */
    public boolean isFirstnameInUse(String firstname) {

        // A null or empty name never counts as in use, and the DAO is not queried.
        if (StringUtils.isNotEmpty(firstname)) {
            return childDao.isFirstnameInUse(firstname);
        }
        return false;
    }

    /**
     * This method updates the given child.
     *
     * @param child given child to update
     * @return true if update was successful, else false
     */
    public boolean updateChild(Child child, File tempProfilFile) {

        boolean result;
        String previousImageName;

        result = false;
        // Only children that already have an id (greater than 0) can be updated.
        if (child.getId() <= 0) {
            return result;
        }
        // The old name is kept so that its file can be deleted once the new image is in place.
        previousImageName = child.getProfilImageName();
        if (tempProfilFile != null) {
            child.setProfilImageName(tempProfilFile.getName());
        }
        result = childDao.updateChild(child);
        if (result && tempProfilFile != null) {

            String destinationPath;

            destinationPath = DaoFiles.getFileTypeDirectory(EFileType.PROFIL_IMAGE, context);
            // The old image is only deleted after the new one has been moved successfully.
            if (DaoFiles.moveTmpFileToDestination(tempProfilFile.getName(), destinationPath, context)) {
                ProfileImageFileData imageFileData;

                imageFileData = new ProfileImageFileData(previousImageName, Float.valueOf(0.0F));
                DaoFiles.deleteFile(imageFileData, context);
                DaoFiles.deleteAllTmpFiles(context);

                DaoFiles.startMediaScan(new File(destinationPath, tempProfilFile.getName()), context);
            }
        }

        return result;
    }

    /**
     * Deletes the child with the given id.
    */
    public boolean deleteChild(int childId) {

        // Cancel before deleting: the reminder rows that rebuild the alarms' intents go with the child.
        ServiceTaskReminder taskReminders = new ServiceTaskReminder(context);
        taskReminders.removeAlarmsFromAlarmManager(taskReminders.getAllTaskReminders(childId, null));
        ServiceCheckupReminder checkupReminders = new ServiceCheckupReminder(context);
        checkupReminders.removeAlarmsFromAlarmManager(checkupReminders.getCheckupReminders(childId));
        return childDao.delete(childId);
    }

    /**
     * Returns all saved children.
     *
     * @return a list of {@link Child}
     */
    public List<Child> getChildren() {

        return childDao.getChilds();
    }

    /**
     * Returns a {@link Child} for the given id.
     */
    public Child getChild(int childId) {

        return childDao.getChild(childId);
    }
}
