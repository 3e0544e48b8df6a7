/*
 * Gathers app-wide constants: storage paths relative to the external storage root, time spans in
 * milliseconds, unit conversion factors, and limits and defaults for user input and images. The
 * three absolute paths are resolved once, when the interface is first initialized, by joining
 * Environment.getExternalStorageDirectory with the matching relative path.
 */
package de.quamerix.bcare.activities.constants;

import android.os.Environment;

import java.io.File;

public interface DataConstants
{
    /**
     * Twelve hours in milliseconds: 1000 * 60 * 60 * 12 = 43,200,000.
     */
    int NOT_NOW_RATE_DIALOG_CLICK_WAIT_TIME = 1000 * 60 * 60 * 12;
    /**
     * The product is computed in int arithmetic and then widened to long; 604,800,000 still fits
     * in an int, but a longer span written this way would overflow before it is widened.
     */
    long ONE_WEEK = 1000 * 60 * 60 * 24 * 7;
    String RELATIVE_PARENT_FILE_SAVE_PATH = "bcare";
    String RELATIVE_LOG_SAVE_PATH         = "bcare/logs";
    String RELATIVE_BACKUP_SAVE_PATH      = "bcare/backup";
    String RELATIVE_LICENSE_PATH          = "bcare/license";
    String FILES_TMP_SAVE_PATH            = "bcare/tmp";
    String PROFILE_IMAGES_SAVE_PATH       = "bcare/profil images";
    String IMAGE_SAVE_PATH                = "bcare/bcare images";
    String VIDEO_SAVE_PATH                = "bcare/bcare video";
    String AUDIO_SAVE_PATH                = "bcare/bcare audio";
    /**
     * Evaluated a single time at interface initialization, so the path stays fixed for the life of
     * the process.
     */
    String APP_LOG_PATH                   = new File(Environment.getExternalStorageDirectory(), RELATIVE_LOG_SAVE_PATH).getAbsolutePath();
    String APP_BACKUP_PATH                = new File(Environment.getExternalStorageDirectory(), RELATIVE_BACKUP_SAVE_PATH).getAbsolutePath();
    String APP_LICENSE_PATH               = new File(Environment.getExternalStorageDirectory(), RELATIVE_LICENSE_PATH).getAbsolutePath();
    String VERSION                       = "1.20.1";
    String DEFAULT_CHECKUP_TIME          = "10:00";
    String IMAGE_FILE_ENDING             = ".jpg";
    /**
     * Multiply to convert to metric, for example 10 in * 2.54 = 25.4 cm and 10 lbs * 0.45359236 ≈
     * 4.536 kg.
     */
    float UNIT_INCH_TO_CM          = 2.54f;
    float UNIT_LBS_TO_KG           = 0.45359236f;
    float UNIT_OZ_TO_G             = 28.349f;
    /**
     * US and imperial fluid ounces differ, so the factor must match the chosen unit system: 8 fl
     * oz gives about 236.6 ml (US) or 227.3 ml (imperial).
     */
    float UNIT_FL_OZ_TO_ML_FOR_US       = 29.5735f;
    float UNIT_FL_OZ_TO_ML_FOR_IMPERIAL = 28.4131f;
    int IMAGE_COMPRESSION_MAX     = 1;
    int IMAGE_COMPRESSION_STEPS   = 2;
    int IMAGE_COMPRESSION_DEFAULT = 88;
    int PERCENTILE_MONTH_DAYS = 31;
    int MAX_MEDICINE_VALUE              = 1000;
    int MAX_COMPLEMENTARY_FOOD_AMOUNT   = 1000;
    int MAX_BOTTLE_AMOUNT               = 500;
    /**
     * With MAX_BOTTLE_AMOUNT and BOTTLE_AMOUNT_STEP, stepping by 5 from 10 to 500 gives (500 - 10)
     * / 5 + 1 = 99 values.
     */
    int MIN_BOTTLE_AMOUNT               = 10;
    int BOTTLE_AMOUNT_STEP              = 5;
    int MIN_TEMP_VALUE                  = 20;
    int MAX_TEMP_VALUE                  = 50;
    long SUPPORTED_IMAGE_SIZE           = 4000000;
    int SHOULD_SHOW_RATE_MENU_ITEM_COUNT = 15;
    int MAX_CHILD_NAME_LENGTH = 100;
    int MAX_CHILD_HEIGHT      = 180;
    int MAX_CHILD_WEIGHT      = 50;
    int MAX_NOTE_LENGTH       = 1000;
    int DEFAULT_CHECKUP_WEEKS = 4;
    int MAX_TEST_DURATION     = 14;
}
