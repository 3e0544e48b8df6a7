/*
 * Holds the string keys and codes used to pass data between screens: extra names, action names,
 * result keys and activity request codes. An intent carries the string values, not the field
 * names, so each value must be identical wherever an intent is built and where it is read.
 */
package de.quamerix.bcare.activities.constants;

public interface IntentConstants
{
    // intent extras
    String SETTINGS_TYPE = "de.quamerix.bcare.activities.constants.settings_type";
    /**
     * Extra keys carry a package-style prefix so they are unlikely to clash with extras put into
     * the same intent by the platform or by libraries.
     */
    String FILE_URI                      = "de.quamerix.bcare.activities.constants.file_uri";
    String NOTIFICATION_CALL             = "de.quamerix.bcare.activities.constants.notification_call";
    /**
     * The field name and its string differ. Readers and writers must both go through this field,
     * because a literal written from the field name would not match.
     */
    String ALARM_START_TIME              = "de.quamerix.bcare.activities.constants.alarm_elapsed_time";
    String ALARM_ID                      = "de.quamerix.bcare.activities.constants.alarm_id";
    String ALARM_FOR                     = "de.quamerix.bcare.activities.constants.alarm_for";
    String ALARM_SOUND                   = "de.quamerix.bcare.activities.constants.alarm_sound";
    String ALARM_TYPE                    = "de.quamerix.bcare.activities.constants.alarm_type";
    String ALARM_CHECKUP_TYPE            = "de.quamerix.bcare.activities.constants.alarm_checkup_type";
    String ALARM_CHECKUP_FIRST_DATE      = "de.quamerix.bcare.activities.constants.alarm_checkup_first_date";
    String ALARM_CHECKUP_LAST_DATE       = "de.quamerix.bcare.activities.constants.alarm_checkup_last_date";
    String ENABLE_UP_NAVIGATION          = "de.quamerix.bcare.activities.constants.enable_up_navigation";
    String CHILD_ID                      = "de.quamerix.bcare.activities.constants.child_id";
    String TASK_TYPE                     = "de.quamerix.bcare.activities.constants.task_type";
    String TASK_ID                       = "de.quamerix.bcare.activities.constants.task_id";
    String TASK_ACTIVITY_ID              = "de.quamerix.bcare.activities.constants.task_activity_id";
    String CHILD_DIARY_DAY_ID            = "de.quamerix.bcare.activities.constants.child_diary_day_id";
    String CROP_IMAGE_NAME               = "de.quamerix.bcare.activities.constants.crop_image_name";
    String CROP_IMAGE_ASPECT_X           = "de.quamerix.bcare.activities.constants.crop_image_aspect_x";
    String CROP_IMAGE_ASPECT_Y           = "de.quamerix.bcare.activities.constants.crop_image_aspect_y";
    String CROP_IMAGE_TOOLBAR_COLOR      = "de.quamerix.bcare.activities.constants.crop_image_toolbar_color";
    String CROP_IMAGE_STATUSBAR_COLOR    = "de.quamerix.bcare.activities.constants.crop_image_statusbar_color";

    // intent actions
    String INTENT_ACTION_RELOAD_TASKS                           = "de.quamerix.bcare.intent_action_reload_tasks";
    /**
     * Action strings are compared exactly, so the sender and anything that checks for the action
     * must use this same constant.
     */
    String INTENT_ACTION_STOP_ACTIVITY_WITH_NOTIFICATION        = "de.quamerix.bcare.intent_action_running_activity_stop_with_notification";

    // intent results
    String INTENT_IS_FULL_VERSION = "de.quamerix.bcare.intent_is_full_version";
    String INTENT_FULL_VERSION_CHECK = "de.quamerix.bcare.intent_full_version_check";

    // activity requests
    int REQUEST_GALLERY_CONTENT     = 1001;
    int REQUEST_CAMERA_CONTENT      = 1002;
    int REQUEST_CONTENT_PREVIEW     = 1003;
    int REQUEST_SOUND_URI           = 1004;
    int REQUEST_CROP_IMAGE          = 1006;
    int REQUEST_PROFIL_IMAGE_CHANGE = 1007;
    int REQUEST_CHILDREN_CHANGED    = 1008;
}
