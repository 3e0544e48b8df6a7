/*
 * Collects fixed sizes for toolbars, the side menu, profile and diary images and statistic charts.
 * It also holds limits such as the saved image dimensions and the number of characters shown on a
 * diary entry's second line. The code that reads each size decides its unit.
 */
package de.quamerix.bcare.activities.constants;

public interface LayoutConstants
{
    // toolbar
    int    DEFAULT_BUTTON_LAYOUT_HEIGHT                       = 80;
    int    START_BUTTONS_EXTENSION_LAYOUT_TRIANGLE_SIZE       = 20;
    int    TOOLBAR_TITLE_DEFAULT_FONT_SIZE                    = 20;
    int    CHILD_SELECTION_TOOLBAR_TITLE_MAX_TEXT_WIDTH       = 200;
    int    NO_CHILD_SELECTION_TOOLBAR_TITLE_MAX_TEXT_WIDTH    = 270;
    int    DEFAULT_CHILD_DIARY_TOOLBAR_EXTENSION_LAYOUT_HEIGHT = 41;
    int    PROFILE_IMAGES_DEFAULT_BITMAP_SIZE                  = 200;
    int    SIDE_MENU_WIDTH                 = 280;
    int    SIDE_MENU_WIDTH_COLLAPSED       = 280;
    int    ACTIONBAR_SIZE_START_LAYOUT     = 210;
    int    PROFILE_IMAGES_DEFAULT_ACTIONBAR_SIZE      = 36;
    int    TASK_ACTIVITY_START_BUTTONS_EXTENSION_LAYOUT = 40;
    int SPINNER_EDITTEXT_TEXT_SIZE = 16;

    // images
    int    SAVE_IMAGE_WIDTH                 = 1280;
    int    SAVE_IMAGE_HEIGHT                = 1280;
    int     DIARY_IMAGE_PREVIEW_DIMENSIONS  = 60;
    // child diary
    int MAX_CHILD_DIARY_SECOND_LINE_TEXTVIEW_SIGNS = 100;
    // health statistic
    int DEFAULT_STATISTIC_Y_AXIS_HIGH = 250;
    int DEFAULT_ROUNDED_CORNER_RADIUS = 36;
    int DEFAULT_REMINDER_BUTTON_LAYOUT_HEIGHT                  = 40;
}
