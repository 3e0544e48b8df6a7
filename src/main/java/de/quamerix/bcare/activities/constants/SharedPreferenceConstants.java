/*
 * Holds string constants named as preference keys, grouped by headed comments into general values,
 * purchase state, user settings, internal flags, last menu choices, drawer, widget and permission
 * entries. Each value repeats its constant's name, except LAST_CREATED_DEFAULT_FILES_VERSION,
 * whose text is INSTALLATION_FILES_CREATED. Nothing here reads or writes a value; the interface
 * only fixes one spelling per key.
 */
package de.quamerix.bcare.activities.constants;

/**
 * Fields in an interface are implicitly public, static and final, and as constant string
 * expressions their text is inlined into every class that refers to them, so changing a value
 * needs those classes rebuilt, while renaming a constant leaves its string unchanged.
 */
public interface SharedPreferenceConstants
{
    // general user preferences 
    String LAST_CREATED_DEFAULT_FILES_VERSION        = "INSTALLATION_FILES_CREATED";
    /**
     * From here on each value equals its constant's name; only the entry just above differs, so
     * searching for that name will not match its value.
     */
    String DO_NOT_SHOW_RATE_MENU_ITEM                = "DO_NOT_SHOW_RATE_MENU_ITEM";
    String DONT_SHOW_CHECKUP_ALARM_CREATION_DIALOG   = "DONT_SHOW_CHECKUP_ALARM_CREATION_DIALOG";
    String MAIN_ACTIVITY_CLASS                       = "MAIN_ACTIVITY_CLASS";
    String SETTINGS_ACTIVITY_CLASS                   = "SETTINGS_ACTIVITY_CLASS";
    String CHILD_DATA_CHANGED                        = "CHILD_DATA_CHANGED";
    String NOT_NOW_RATE_DIALOG_CLICK_TIME            = "NOT_NOW_RATE_DIALOG_CLICK_TIME";
    String FIRST_INSTALL_DATE                        = "FIRST_INSTALL_DATE";
    String CREATED_ACTIVITIES                        = "CREATED_ACTIVITIES";
    String LAST_SELECTED_CHILD_ID                    = "LAST_SELECTED_CHILD_ID";
    String DONT_SHOW_TAKE_DIARY_PICTURE_HINT_DIALOG  = "DONT_SHOW_TAKE_DIARY_PICTURE_HINT_DIALOG";
    String DATA_RECOVERY_EXECUTED                    = "DATA_RECOVERY_EXECUTED";
    String IS_FIRST_START                            = "IS_FIRST_START";
    String CURRENT_LANGUAGE                          = "CURRENT_LANGUAGE";
    /**
     * The LAST_SELECTED_* keys come in producer and product pairs for diaper and bath hygiene,
     * with medicine adding a third key for its type.
     */
    String LAST_SELECTED_HYGIENE_DIAPER_PRODUCER     = "LAST_SELECTED_HYGIENE_DIAPER_PRODUCER";
    String LAST_SELECTED_HYGIENE_DIAPER_PRODUCT      = "LAST_SELECTED_HYGIENE_DIAPER_PRODUCT";
    String LAST_SELECTED_HYGIENE_BATH_PRODUCER       = "LAST_SELECTED_HYGIENE_BATH_PRODUCER";
    String LAST_SELECTED_HYGIENE_BATH_PRODUCT        = "LAST_SELECTED_HYGIENE_BATH_PRODUCT";
    String LAST_SELECTED_MEDICINE_TYPE               = "LAST_SELECTED_MEDICINE_TYPE";
    String LAST_SELECTED_MEDICINE_PRODUCER           = "LAST_SELECTED_MEDICINE_PRODUCER";
    String LAST_SELECTED_MEDICINE_PRODUCT            = "LAST_SELECTED_MEDICINE_PRODUCT";
    
    
    // in app purchase constants
    String IS_FULL_VERSION                            = "IS_FULL_VERSION";
    
    // user settings
    String USER_SETTING_IMAGE_CROP_ENABLED            = "USER_SETTING_IMAGE_CROP_ENABLED";
    /**
     * One unit-type key per measured quantity: weight, height, temperature and volume.
     */
    String USER_SETTING_UNIT_WEIGHT_TYPE              = "USER_SETTING_UNIT_WEIGHT_TYPE";
    String USER_SETTING_UNIT_HEIGHT_TYPE              = "USER_SETTING_UNIT_HEIGHT_TYPE";
    String USER_SETTING_UNIT_TEMPERATURE_TYPE         = "USER_SETTING_UNIT_TEMPERATURE_TYPE";
    String USER_SETTING_UNIT_VOLUME_TYPE              = "USER_SETTING_UNIT_VOLUME_TYPE";
    String USER_SETTING_DEFAULT_TASK_ACTIVITY_DURATION_TIME = "USER_SETTING_DEFAULT_TASK_ACTIVITY_DURATION_TIME";
    String USER_SETTING_SHOW_LAST_DIARY_ENTRY         = "USER_SETTING_SHOW_LAST_DIARY_ENTRY";
    String USER_SETTING_SHOW_ONLY_LAST_TASK           = "USER_SETTING_SHOW_ONLY_LAST_TASK";
    String USER_SETTING_NAVIGATE_ON_NOTIFICATION_FINISHED   = "USER_SETTING_NAVIGATE_ON_NOTIFICATION_FINISHED";
    String USER_SETTING_NAVIGATE_ON_WIDGET_FINISHED         = "USER_SETTING_NAVIGATE_ON_WIDGET_FINISHED";
    String USER_SETTING_WIDGET_UPDATE_TIME                  = "USER_SETTING_WIDGET_UPDATE_TIME";
    
    String IS_TIME_SPINNER_USED                       = "IS_TIME_SPINNER_USED";
    String IS_FULL_ACCESSIBLE                         = "IS_FULL_ACCESSIBLE";
    
    // internal preferences 
    String TEST_PERIOD_WILL_END                       = "TEST_PERIOD_WILL_END";
    String TEST_PERIOD_ALREADY_ENDED                  = "TEST_PERIOD_ALREADY_ENDED";
    String SHOW_RUNNING_TASK_NOTIFICATION             = "SHOW_RUNNING_TASK_NOTIFICATION";
    String SELECTED_EXPORT_DATA                         = "SELECTED_EXPORT_DATA";
    
    // last selected menu values
    String LAST_SELECTED_DIAPER_SIZE                    = "LAST_SELECTED_DIAPER_SIZE";
    /**
     * Placed under the last-selected heading beside LAST_SELECTED_DIAPER_SIZE, though it has no
     * LAST_SELECTED prefix.
     */
    String DIAPER_SIZES_TYPE                            = "DIAPER_SIZES_TYPE";
    
    // drawer layouts
    String SIDE_MENU_CHILD_IMAGE_COLLAPSED            = "SIDE_MENU_CHILD_IMAGE_COLLAPSED";
    
    // home widget configuration
    String SINGLE_WIDGET_ALREADY_SELECTED_ACTIVITIES  = "SINGLE_WIDGET_ALREADY_SELECTED_ACTIVITIES";
    
    // permission
    String ASK_FOR_WRITE_PERMISSION                   = "ASK_FOR_WRITE_PERMISSION";
}
