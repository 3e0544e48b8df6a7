/*
 * Drives the child diary end to end under Robolectric: each test starts from the launcher or from
 * history, clicks through real views, dialog fragments and popups, answers the camera, gallery and
 * crop intents with generated PNG files, and then checks both what the screen shows and what
 * ServiceChildDiary has stored. setUp gives every test storage and camera permissions, a new
 * database helper and one stored child three months old, and the store and read helpers use that
 * child's id. settle is the shared way to let posted and delayed work finish, and most helpers
 * call it before they read views, so a test can click and read without waits of its own.
 */
package de.quamerix.bcare.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import de.quamerix.bcare.AppTestSupport;
import de.quamerix.bcare.activities.adapters.childdiary.ChildDiaryListAdapter;
import de.quamerix.bcare.activities.constants.EFileType;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.ChildDiaryDay;
import de.quamerix.bcare.model.ChildDiaryDayEvent;
import de.quamerix.bcare.model.files.FileData;
import de.quamerix.bcare.payed.activities.MainActivity;
import de.quamerix.bcare.services.ServiceChildDiary;
import de.quamerix.bcare.services.daos.DaoFiles;
import de.quamerix.bcare.utils.DateTimeUtils;

/**
 * The child diary jobs, started from the launcher's diary tile and driven through the diary's own
 * views and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class ChildDiaryJobsTest {

    /**
     * Every test's child: storeEntry, storeEntryWithPicture and storedEntries use its id, and its
     * birthday bounds the periods checked in periodsAreBoundedByBirthdayAndToday.
     */
    private Child child;
    /**
     * Reads and writes the diary beside the screen, so a test can prepare entries before opening
     * the diary and check afterwards what a save stored.
     */
    private ServiceChildDiary diaryService;

    @Before
    public void setUp() {
        // Must run before storeChild: it drops the database helper an earlier test left in its
        // static field, so the child goes into this test's database.
        AppTestSupport.allowStorageAndCamera();
        // Three months old, so three steps back from the current month reach the birthday's month.
        child = AppTestSupport.storeChild("Anna", 3, false);
        diaryService = new ServiceChildDiary(RuntimeEnvironment.getApplication());
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void browseMonthsAndWeeks() {
        // Two entries a month apart, so the month view the diary opens on shows only today's.
        storeEntry(today(), "today");
        storeEntry(firstOfPreviousMonth(), "last month");
        ChildDiaryActivity diary = openDiary();
        assertEquals(List.of("today"), shownNotes(diary));

        // Previous moves one month back; the label then reads as monthText gives it, a month name
        // and a year.
        diary.findViewById(R.id.childDiaryButtonPrevious).performClick();
        assertEquals(List.of("last month"), shownNotes(diary));
        assertEquals(monthText(firstOfPreviousMonth()), periodText(diary));

        swipe(diary, -1); // right to left: next period
        assertEquals(List.of("today"), shownNotes(diary));
        // Direction 1 swipes left to right and goes back again, so swipes and buttons move through
        // the same periods.
        swipe(diary, 1);
        assertEquals(List.of("last month"), shownNotes(diary));

        // Picking a day in the period picker jumps to that day's month, here from last month back
        // to the current one.
        pickPeriod(diary, today());
        assertEquals(monthText(today()), periodText(diary));

        // In week mode the label starts with the short date of the week's first day, which depends
        // on the locale's first day of week, followed by " - "; only that start is compared.
        diary.findViewById(R.id.childDiarySelectionButtonWeek).performClick();
        assertTrue(periodText(diary).startsWith(DateTimeUtils.getShortDate(weekStart(today())) + " - "));
        assertEquals(List.of("today"), shownNotes(diary));

        diary.findViewById(R.id.childDiarySelectionButtonMonth).performClick();
        assertEquals(monthText(today()), periodText(diary));
    }

    @Test
    public void createEntryWithAddButton() {
        // With no stored entry, the add button opens a new entry whose save button is enabled at
        // once.
        ChildDiaryActivity diary = openDiary();
        diary.findViewById(R.id.childDiaryAddFAB).performClick();
        settle();
        assertEquals("New entry", ((TextView) diary.findViewById(R.id.childDiaryDayDataHeaderText)).getText().toString());
        assertTrue(diary.findViewById(R.id.childDiaryDayDataButtonSave).isEnabled());

        diary.findViewById(R.id.childDiaryDayDataButtonSave).performClick();
        settle();

        List<ChildDiaryDay> stored = storedEntries();
        assertEquals(1, stored.size());
        // The stored date must equal today() to the millisecond, so the new entry is stored under
        // the same calendar value today() builds.
        assertEquals(today().getTimeInMillis(), stored.get(0).getDate().getTimeInMillis());
        // A successful save disables the button again, since nothing is left unsaved.
        assertFalse(diary.findViewById(R.id.childDiaryDayDataButtonSave).isEnabled());
        // The new entry shows in the list, so the save also refreshed the list adapter.
        assertEquals(1, list(diary).getAdapter().getItemCount());
    }

    @Test
    public void editEntryDateHeightWeightNote() {
        storeEntry(today(), "old");
        ChildDiaryActivity diary = openDiary();
        openRow(diary, 0);

        Calendar yesterday = today();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Each field opens its own dialog fragment, found by its tag; enter types the whole value
        // and confirms it.
        diary.findViewById(R.id.childDiaryDayDataDayDate).performClick();
        pickDate(diary, "DiaryDaySelectionDatePicker", yesterday);
        diary.findViewById(R.id.childDiaryDayDataHeight).performClick();
        enter(diary, "HeightNumberInputDialog", R.id.dialogNumberEditTextValue, "52.5");
        diary.findViewById(R.id.childDiaryDayDataWeight).performClick();
        enter(diary, "WeightNumberInputDialog", R.id.dialogNumberEditTextValue, "4.25");
        diary.findViewById(R.id.childDiaryDayDataComment).performClick();
        enter(diary, "NoteInputDialog", R.id.dialogTextEditTextValue, "first smile");
        diary.findViewById(R.id.childDiaryDayDataButtonSave).performClick();
        settle();

        ChildDiaryDay stored = storedEntries().get(0);
        // Height and weight are typed as decimal text and compared as doubles within 0.001.
        assertEquals(yesterday.getTimeInMillis(), stored.getDate().getTimeInMillis());
        assertEquals(52.5, stored.getHeight(), 0.001);
        assertEquals(4.25, stored.getWeight(), 0.001);
        assertEquals("first smile", stored.getNote());
    }

    @Test
    public void addAndRemoveEventsTypedOrFromList() {
        storeEntry(today(), "day");
        ChildDiaryActivity diary = openDiary();
        openRow(diary, 0);

        typeEvent(diary, "Laughing");
        typeEvent(diary, "laughing"); // already on the day, ignored
        typeEvent(diary, "");         // empty, ignored
        // The select button opens a popup list of known event types; picking one there adds it
        // after the typed event.
        diary.findViewById(R.id.childDiaryDayDataEventsSelectButton).performClick();
        settle();
        // The selection view is found inside the row that shows the text, so the test does not
        // depend on the popup's row order.
        rowWithText(eventPopupList(), "First tooth").findViewById(R.id.childDiaryDayEventSelection).performClick();
        settle();
        // Events show in the order they were added; the ignored duplicate and the empty name add
        // no rows.
        assertEquals(List.of("Laughing", "First tooth"), shownEvents(diary));

        // The delete button is found inside the row that shows the event, not by position.
        rowWithText(detailList(diary), "Laughing").findViewById(R.id.childDiaryDayDataEventDeleteButton).performClick();
        diary.findViewById(R.id.childDiaryDayDataButtonSave).performClick();
        settle();

        assertEquals(List.of("First tooth"), eventNames(storedEntries().get(0).getDiaryDayEvents()));
        // Removing the event from the entry keeps the type that typing it created in the service's
        // list of event types.
        assertTrue(eventNames(diaryService.getEventTypes()).contains("Laughing"));
    }

    @Test
    public void deleteEventTypeFromList() {
        ChildDiaryActivity diary = openDiary();
        diary.findViewById(R.id.childDiaryAddFAB).performClick();
        settle();
        diary.findViewById(R.id.childDiaryDayDataEventsSelectButton).performClick();
        settle();

        // The delete button inside a popup row removes the event type itself from the list of
        // known types.
        rowWithText(eventPopupList(), "Immunisation").findViewById(R.id.childDiaryDayEventSelectionDeleteButton).performClick();
        settle();

        // rowWithText returns null when no laid-out row shows the text, so this checks the popup
        // was redrawn without that row.
        assertNull(rowWithText(eventPopupList(), "Immunisation"));
        assertFalse(eventNames(diaryService.getEventTypes()).contains("Immunisation"));
        // Another type remains, so only the clicked one was removed.
        assertTrue(eventNames(diaryService.getEventTypes()).contains("First tooth"));
    }

    @Test
    public void addPicturesByCameraWithCropAndByGalleryWithout() throws Exception {
        ChildDiaryActivity diary = openDiary();
        diary.findViewById(R.id.childDiaryAddFAB).performClick();
        settle();

        // Cropping is still on for this first picture, so answerCamera answers both the camera and
        // the crop screen that follows it.
        takeDiaryPicture(diary, 40, 30);
        // From here on the gallery picture below is expected to go straight in, with no crop
        // screen to answer.
        PreferenceManager.getDefaultSharedPreferences(diary).edit()
                .putBoolean("USER_SETTING_IMAGE_CROP_ENABLED", false).commit(); // the user turned cropping off
        // A one-element array, because the anonymous observer cannot assign a captured local; it
        // adds up the item counts the adapter reports inserted.
        int[] inserted = {0};
        thumbnails(diary).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] += itemCount;
            }
        });
        diary.findViewById(R.id.childDiaryDayDataAddImageLayout).performClick();
        // The gallery is started for a result; the test takes that intent and answers it itself.
        Intent gallery = shadowOf(diary).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // A 20x10 PNG in the app's files folder stands for the picked item, passed as a file URI
        // in the result's data.
        Intent picked = new Intent().setData(Uri.fromFile(png(new File(diary.getFilesDir(), "gallery.png"), 20, 10)));
        shadowOf(diary).receiveResult(gallery, Activity.RESULT_OK, picked);
        settle();
        assertEquals(3, thumbnails(diary).getAdapter().getItemCount()); // two images and a spacer
        assertEquals(2, inserted[0]); // the list was told of the second image and its spacer

        diary.findViewById(R.id.childDiaryDayDataButtonSave).performClick();
        settle();

        // Each stored picture's path, resolved against the activity, must point to an existing
        // file.
        List<FileData> files = storedEntries().get(0).getFiles();
        assertEquals(2, files.size());
        for (FileData file : files) {
            assertTrue(new File(file.getAbsolutePath(diary)).isFile());
        }
    }

    @Test
    public void viewPictureFullScreenAndDeleteIt() throws Exception {
        // The stored picture is 40x30, small enough that the preview has to zoom it in.
        ChildDiaryDay day = storeEntryWithPicture(today());
        String path = day.getFiles().get(0).getAbsolutePath(RuntimeEnvironment.getApplication());
        ChildDiaryActivity diary = openDiary();
        openRow(diary, 0);

        // Clicking the first thumbnail opens the full-screen preview of that picture.
        thumbnails(diary).getChildAt(0).findViewById(R.id.childDiaryDayDataImage).performClick();
        settle();
        SubsamplingScaleImageView picture = diary.findViewById(R.id.childDiaryDayImagePreviewImageView);
        assertEquals(View.VISIBLE, picture.getVisibility());
        // Up to 50 rounds of 100 ms, so the wait gives up after about five seconds; the real sleep
        // gives the background load time, since settle only advances the main looper's clock.
        for (int i = 0; i < 50 && !picture.isReady(); i++) { // it loads in the background and shows once drawn
            Thread.sleep(100);
            settle();
            // Drawing into a bitmap of the view's size takes the place of a frame on screen.
            picture.draw(new Canvas(Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        assertTrue(picture.isImageLoaded());
        assertTrue(picture.getScale() > 1); // the 40x30 picture is zoomed to the screen
        ImageSwitcher deleteIcon = diary.findViewById(R.id.toolbarButtonCustomAction); // Robolectric's switcher shows the next view
        // getCreatedFromResId tells which drawable resource the icon was made from, so this checks
        // the toolbar action shows delete while the preview is open.
        assertEquals(R.drawable.selector_toolbar_delete_button, shadowOf(((ImageView) deleteIcon.getNextView()).getDrawable()).getCreatedFromResId());
        diary.findViewById(R.id.toolbarButtonCustomAction).performClick();
        // Confirming the yes/no dialog removes the picture from the open entry; the preview closes
        // and no thumbnails remain.
        dialog(diary, "DeleteDiaryImageYesNoDialog").findViewById(R.id.dialogButtonConfirmation).performClick();
        settle();
        assertEquals(View.GONE, diary.findViewById(R.id.childDiaryDayImagePreviewImageView).getVisibility());
        assertEquals(0, thumbnails(diary).getAdapter().getItemCount());

        diary.findViewById(R.id.childDiaryDayDataButtonSave).performClick();
        settle();

        assertTrue(storedEntries().get(0).getFiles().isEmpty());
        // After the save, the file behind the picture is gone from storage as well, not only from
        // the entry.
        assertFalse(new File(path).exists());
    }

    @Test
    public void deleteEntry() {
        storeEntry(today(), "today");
        storeEntry(firstOfPreviousMonth(), "last month");
        ChildDiaryActivity diary = openDiary();
        openRow(diary, 0);

        diary.findViewById(R.id.childDiaryDayDataButtonDelete).performClick();
        dialog(diary, "DeleteChildDiaryEntryYesNoDialog").findViewById(R.id.dialogButtonConfirmation).performClick();
        settle();

        assertEquals("Diary entry deleted.", ShadowToast.getTextOfLatestToast());
        // Only the open entry is removed; last month's entry stays stored.
        assertEquals(List.of("last month"), notes(storedEntries()));
        // The current month's list is now empty, and the no-entries layout shows in its place.
        assertEquals(0, list(diary).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, diary.findViewById(R.id.childDiaryNoEntriesLayout).getVisibility());
    }

    @Test
    public void leaveEntryWithUnsavedChangesPrompt() {
        storeEntry(today(), "old");
        ChildDiaryActivity diary = openDiary();

        openRow(diary, 0);
        diary.onBackPressed(); // nothing changed: closes without asking
        settle();
        // The base list layout being visible means the entry closed and the list is back.
        assertEquals(View.VISIBLE, diary.findViewById(R.id.childDiaryBaseListLayout).getVisibility());

        openRow(diary, 0);
        diary.findViewById(R.id.childDiaryDayDataComment).performClick();
        enter(diary, "NoteInputDialog", R.id.dialogTextEditTextValue, "discarded");
        diary.onBackPressed();
        // With a changed note, back asks first; cancel discards the change, so the store still
        // holds the old note.
        dialog(diary, "UnsavedChildDiaryDayDialog").findViewById(R.id.dialogButtonCancel).performClick();
        settle();
        assertEquals(List.of("old"), notes(storedEntries()));

        openRow(diary, 0);
        diary.findViewById(R.id.childDiaryDayDataComment).performClick();
        enter(diary, "NoteInputDialog", R.id.dialogTextEditTextValue, "kept");
        diary.onBackPressed();
        // Confirming in the same dialog saves the change before the entry closes.
        dialog(diary, "UnsavedChildDiaryDayDialog").findViewById(R.id.dialogButtonConfirmation).performClick();
        settle();
        assertEquals(List.of("kept"), notes(storedEntries()));
        assertEquals(View.VISIBLE, diary.findViewById(R.id.childDiaryBaseListLayout).getVisibility());
    }

    /** The last entry lies in an earlier month, so the diary loads it by its id. */
    @Test
    public void openLastEntryFromMainMenuOverlay() throws Exception {
        Calendar date = firstOfPreviousMonth();
        ChildDiaryDay day = storeEntryWithPicture(date);
        day.setNote("old note");
        // The note is added by an update after the save, so the entry holds both a file and a note
        // to check after it is reopened.
        assertTrue(diaryService.updateChildDiaryDay(day));
        MainActivity main = AppTestSupport.launch();

        // The launcher's last-entry overlay starts the diary with that entry already open.
        main.findViewById(R.id.taskChoiceDiaryLastOverlay).performClick();
        ChildDiaryActivity diary = AppTestSupport.follow(main);
        settle();

        assertEquals(View.VISIBLE, diary.findViewById(R.id.childDiaryDayDataLayout).getVisibility());
        assertEquals("old note", ((TextView) diary.findViewById(R.id.childDiaryDayDataComment)).getText().toString());
        // The stored picture shows as exactly one item in the thumbnail list.
        assertEquals(1, thumbnails(diary).getAdapter().getItemCount());
        diary.findViewById(R.id.childDiaryDayDataWeight).performClick();
        enter(diary, "WeightNumberInputDialog", R.id.dialogNumberEditTextValue, "5.1");
        diary.findViewById(R.id.childDiaryDayDataButtonSave).performClick();
        settle();

        // Changing only the weight keeps the note and the picture the entry already had.
        ChildDiaryDay stored = storedEntries().get(0);
        assertEquals("old note", stored.getNote());
        assertEquals(5.1, stored.getWeight(), 0.001);
        assertEquals(1, stored.getFiles().size());
    }

    /** The toolbar camera of the main menu puts the picture into today's entry and keeps its note. */
    @Test
    public void quickPictureFromMainMenuKeepsTodaysNote() throws Exception {
        storeEntry(today(), "keep me");
        MainActivity main = AppTestSupport.launch();

        // On the launcher the toolbar action is the camera, which asks first through a yes/no
        // dialog.
        main.findViewById(R.id.toolbarButtonCustomAction).performClick();
        settle();
        dialog(main, "TakeDiaryImagePictureYesNoDialog").findViewById(R.id.dialogButtonConfirmation).performClick();
        // No crop setting was changed, so answerCamera also answers the crop screen.
        answerCamera(main, 40, 30);

        List<ChildDiaryDay> stored = storedEntries();
        // Still one entry: the picture was added to today's stored entry, and its note survived.
        assertEquals(1, stored.size());
        assertEquals("keep me", stored.get(0).getNote());
        assertEquals(1, stored.get(0).getFiles().size());
    }

    /** After a child switch in the main menu's toolbar, the next quick picture goes into the new child's diary. */
    @Test
    public void quickPictureAfterChildSwitchInMainMenuGoesToNewChild() throws Exception {
        // A second child to switch to; storedEntries still reads the first child's entries.
        Child ben = AppTestSupport.storeChild("Ben", 2, true);
        MainActivity main = AppTestSupport.launch();

        takePicturesAroundASwitchTo(main, ben);
    }

    /** After a child switch in history's toolbar, the next quick picture goes into the new child's diary. */
    @Test
    public void quickPictureAfterChildSwitchInHistoryGoesToNewChild() throws Exception {
        Child ben = AppTestSupport.storeChild("Ben", 2, true);
        // History is reached through the launcher's side drawer; its toolbar has the same camera
        // and child switch as the launcher.
        HistoryActivity history = AppTestSupport.openDrawerEntry(AppTestSupport.launch(), R.string.menu_history);

        takePicturesAroundASwitchTo(history, ben);
    }

    @Test
    public void switchChild() {
        Child ben = AppTestSupport.storeChild("Ben", 2, true);
        storeEntry(today(), "anna");
        // Ben's entry is stored directly under his id, with a note that tells it apart from
        // Anna's.
        ChildDiaryDay bens = new ChildDiaryDay(ben.getId(), today());
        bens.setNote("ben");
        assertTrue(diaryService.saveChildDiaryDay(bens));
        ChildDiaryActivity diary = openDiary();
        assertEquals(List.of("anna"), shownNotes(diary));

        diary.findViewById(R.id.toolbarChildImage).performClick();
        settle();
        // The child selection is a popup window, read from the application's shadow as the latest
        // one shown.
        RecyclerView children = latestPopup().getContentView().findViewById(R.id.toolbarChildSelectionRecyclerView);
        rowWithText(children, "Ben").performClick();

        // The list shows Ben's entries without the diary being reopened.
        assertEquals(List.of("ben"), shownNotes(diary));
    }

    // ---------------------------------------------------------------- rules

    /** A date of another entry is refused, the height stops at 180 and an equal weight changes nothing. */
    @Test
    public void entryInputChecks() {
        ChildDiaryDay day = storeEntry(today(), "today");
        day.setWeight(4.2);
        assertTrue(diaryService.updateChildDiaryDay(day));
        Calendar yesterday = today();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        storeEntry(yesterday, "yesterday");
        ChildDiaryActivity diary = openDiary();
        openRow(diary, 0);
        // The date text before the refused pick, to show afterwards that it did not change.
        String date = ((TextView) diary.findViewById(R.id.childDiaryDayDataDayDate)).getText().toString();

        diary.findViewById(R.id.childDiaryDayDataDayDate).performClick();
        pickDate(diary, "DiaryDaySelectionDatePicker", yesterday);
        // Yesterday already has an entry, so the pick is refused with a toast.
        assertEquals("There is already a diary entry for this date.", ShadowToast.getTextOfLatestToast());
        assertEquals(date, ((TextView) diary.findViewById(R.id.childDiaryDayDataDayDate)).getText().toString());

        diary.findViewById(R.id.childDiaryDayDataHeight).performClick();
        EditText height = dialog(diary, "HeightNumberInputDialog").findViewById(R.id.dialogNumberEditTextValue);
        // Keys are appended one at a time, as typed: 1 and 8 give 18, and a third key would make
        // 181, above 180, so the field stays at 18.
        for (String key : new String[] {"1", "8", "1"}) {
            height.append(key);
        }
        assertEquals("18", height.getText().toString());
        // Cancel closes the height dialog without applying anything.
        dialog(diary, "HeightNumberInputDialog").findViewById(R.id.dialogButtonCancel).performClick();

        diary.findViewById(R.id.childDiaryDayDataWeight).performClick();
        // Entering 4.2, the weight the entry already has, leaves the entry unchanged, so save
        // stays disabled.
        enter(diary, "WeightNumberInputDialog", R.id.dialogNumberEditTextValue, "4.2");
        assertFalse(diary.findViewById(R.id.childDiaryDayDataButtonSave).isEnabled());
    }

    /** A failed save keeps the list and the unsaved state, so Back still asks. */
    @Test
    public void failedSaveKeepsListAndPrompt() {
        ChildDiaryDay day = storeEntry(today(), "old");
        ChildDiaryActivity diary = openDiary();
        openRow(diary, 0);
        diary.findViewById(R.id.childDiaryDayDataComment).performClick();
        enter(diary, "NoteInputDialog", R.id.dialogTextEditTextValue, "new");
        assertTrue(diaryService.deleteChildDiaryEntry(day)); // gone meanwhile: the update fails

        diary.findViewById(R.id.childDiaryDayDataButtonSave).performClick();
        settle();
        // The toast reports the failure, and the list keeps its one row instead of being reloaded
        // from the store, where the entry is gone.
        assertEquals("Saving failed.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(diary).getAdapter().getItemCount());

        diary.onBackPressed();
        settle();
        // The unsaved dialog is shown, so the change still counts as unsaved after the failed
        // save.
        assertNotNull(diary.getSupportFragmentManager().findFragmentByTag("UnsavedChildDiaryDayDialog"));
    }

    /** Deleting the shown one of two unsaved pictures keeps the other one. */
    @Test
    public void deletingUnsavedPictureRemovesTheShownOne() throws Exception {
        ChildDiaryActivity diary = openDiary();
        diary.findViewById(R.id.childDiaryAddFAB).performClick();
        settle();
        // Two camera pictures of different widths, 40 and 20, so the one left stored can be told
        // apart by its width.
        takeDiaryPicture(diary, 40, 30);
        takeDiaryPicture(diary, 20, 10);

        deleteFirstPictureAndSave(diary); // newest first

        List<FileData> files = storedEntries().get(0).getFiles();
        assertEquals(1, files.size());
        // The 40-wide picture remains: the 20-wide one, newest and so first in the list, was
        // deleted.
        assertEquals(40, files.get(0).getWidth());
    }

    /** A file that is no picture, picked from the gallery, is refused. */
    @Test
    public void galleryFileThatIsNoPictureIsRefused() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a file that is no picture decodes as on a device
        ChildDiaryActivity diary = openDiary();
        diary.findViewById(R.id.childDiaryAddFAB).performClick();
        settle();
        PreferenceManager.getDefaultSharedPreferences(diary).edit()
                .putBoolean("USER_SETTING_IMAGE_CROP_ENABLED", false).commit();
        diary.findViewById(R.id.childDiaryDayDataAddImageLayout).performClick();
        Intent gallery = shadowOf(diary).getNextStartedActivityForResult().intent;
        File text = new File(diary.getFilesDir(), "note.txt");
        // A text file stands for what the gallery hands back; it cannot be decoded as a picture.
        Files.writeString(text.toPath(), "no picture");
        shadowOf(diary).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        settle();

        assertEquals("The picture could not be saved.", ShadowToast.getTextOfLatestToast());
        // Nothing was added to the entry's thumbnails.
        assertEquals(0, thumbnails(diary).getAdapter().getItemCount());
    }

    /** A picture taken after deleting one and saving, in the same open entry, is kept by the next save. */
    @Test
    public void pictureAddedAfterDeleteAndSaveIsKept() throws Exception {
        storeEntryWithPicture(today());
        ChildDiaryActivity diary = openDiary();
        openRow(diary, 0);
        // The stored picture is deleted and the entry saved, and the entry stays open for more
        // edits.
        deleteFirstPictureAndSave(diary);

        takeDiaryPicture(diary, 20, 10);
        diary.findViewById(R.id.childDiaryDayDataButtonSave).performClick();
        settle();

        List<FileData> files = storedEntries().get(0).getFiles();
        assertEquals(1, files.size());
        // Width 20 is the new picture; the deleted 40x30 one did not come back.
        assertEquals(20, files.get(0).getWidth());
    }

    /** History's toolbar camera is shown and asks for the camera permission before it opens the camera. */
    @Test
    public void historyCameraAsksForPermissionFirst() {
        // The camera permission is denied before the launcher starts, so history's first tap has
        // to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        HistoryActivity history = AppTestSupport.openDrawerEntry(AppTestSupport.launch(), R.string.menu_history);
        View camera = history.findViewById(R.id.toolbarButtonCustomAction);
        assertEquals(View.VISIBLE, camera.getVisibility());

        camera.performClick();
        settle();
        // The camera permission was requested, and no yes/no dialog was shown meanwhile.
        assertEquals(Manifest.permission.CAMERA, shadowOf(history).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(history.getSupportFragmentManager().findFragmentByTag("TakeDiaryImagePictureYesNoDialog"));

        // Once the permission is granted, the same tap goes on to the yes/no dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        camera.performClick();
        assertNotNull(dialog(history, "TakeDiaryImagePictureYesNoDialog"));
    }

    /** A second tap on an event's delete button before the list is redrawn changes nothing. */
    @Test
    public void deletingAMissingEventChangesNothing() {
        ChildDiaryActivity diary = openDiary();
        diary.findViewById(R.id.childDiaryAddFAB).performClick();
        settle();
        typeEvent(diary, "Laughing");

        // Kept so that after the double delete the note row can be checked to be the very same
        // view.
        View noteRow = diary.findViewById(R.id.childDiaryDayDataComment);
        View delete = rowWithText(detailList(diary), "Laughing").findViewById(R.id.childDiaryDayDataEventDeleteButton);
        // No settle between the two clicks: the second arrives before the list redraws, when the
        // event is already gone.
        delete.performClick();
        delete.performClick();
        settle();

        assertEquals(List.of(), shownEvents(diary));
        assertSame(noteRow, diary.findViewById(R.id.childDiaryDayDataComment)); // the note row was not removed
    }

    /** Next stops at today's period and previous at the birthday's, for buttons and swipes. */
    @Test
    public void periodsAreBoundedByBirthdayAndToday() {
        ChildDiaryActivity diary = openDiary();
        // Next is hidden on the current period, and a forward swipe keeps today's month.
        assertEquals(View.INVISIBLE, diary.findViewById(R.id.childDiaryButtonNext).getVisibility());
        swipe(diary, -1);
        assertEquals(monthText(today()), periodText(diary));

        diary.findViewById(R.id.childDiaryDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) dialog(diary, "PeriodSelectionDatePicker");
        // The picker's minimum is the birthday's date part, and its maximum is at least today.
        assertEquals(DateTimeUtils.getCalendarForDatePart(child.getBirthday().getTimeInMillis()).getTimeInMillis(),
                picker.getDatePicker().getMinDate());
        assertTrue(picker.getDatePicker().getMaxDate() >= today().getTimeInMillis());
        // Cancel closes the picker without changing the period.
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The child is three months old, so three steps back reach the birthday's month, where
        // previous is hidden and a backward swipe stays put.
        for (int i = 0; i < 3; i++) {
            diary.findViewById(R.id.childDiaryButtonPrevious).performClick();
        }
        assertEquals(monthText(child.getBirthday()), periodText(diary));
        assertEquals(View.INVISIBLE, diary.findViewById(R.id.childDiaryButtonPrevious).getVisibility());
        swipe(diary, 1);
        assertEquals(monthText(child.getBirthday()), periodText(diary));
    }

    // ---------------------------------------------------------------- steps

    private ChildDiaryActivity openDiary() {
        MainActivity main = AppTestSupport.launch();
        // The diary tile on the launcher starts the diary, and follow builds the activity from the
        // intent it sent.
        main.findViewById(R.id.taskChoiceLayoutDiary).performClick();
        return AppTestSupport.follow(main);
    }

    /** Lets animations and posted work run out. */
    private static void settle() {
        // Advances the main looper's clock by two seconds and runs everything due in that time,
        // which reaches timed animations and delayed posts that a plain idle would leave waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static RecyclerView list(ChildDiaryActivity diary) {
        return diary.findViewById(R.id.childDiaryList);
    }

    private static void openRow(ChildDiaryActivity diary, int position) {
        // Settling first lets the list lay out its rows; findViewHolderForAdapterPosition returns
        // null for a row not laid out, which would fail here with a NullPointerException.
        settle();
        list(diary).findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /** The notes of the entries the list shows, read from the list's adapter. */
    private static List<String> shownNotes(ChildDiaryActivity diary) {
        settle();
        ChildDiaryListAdapter adapter = (ChildDiaryListAdapter) list(diary).getAdapter();
        // Reads the adapter's data rather than its views, so entries outside the visible rows
        // count too.
        return notes(adapter.getChildDiaryDays());
    }

    private static String periodText(ChildDiaryActivity diary) {
        return ((TextView) diary.findViewById(R.id.childDiaryDate)).getText().toString();
    }

    /** A fling over the list area; direction -1 moves the finger right to left. */
    private static void swipe(ChildDiaryActivity diary, int direction) {
        View area = diary.findViewById(R.id.childDiaryMainLayout);
        float y = area.getHeight() / 2f;
        // The finger moves between 10% and 90% of the width at mid height: on an area 1000 wide,
        // direction -1 goes from 900 to 100.
        float from = direction < 0 ? area.getWidth() * 0.9f : area.getWidth() * 0.1f;
        float to = direction < 0 ? area.getWidth() * 0.1f : area.getWidth() * 0.9f;
        // All three events share the down time, and the gesture covers the distance in 40 ms.
        long down = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, to, y, 0));
        settle();
    }

    private static Dialog dialog(AppCompatActivity activity, String tag) {
        settle();
        // Settles before the lookup, because showing a dialog fragment commits its transaction
        // later; an unknown tag gives null and a NullPointerException here.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void pickDate(ChildDiaryActivity diary, String tag, Calendar date) {
        DatePickerDialog picker = (DatePickerDialog) dialog(diary, tag);
        // Calendar months are zero-based like DatePicker's, so the fields pass through unchanged.
        picker.getDatePicker().updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // The positive button applies the picked date, as tapping OK would.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static void pickPeriod(ChildDiaryActivity diary, Calendar date) {
        diary.findViewById(R.id.childDiaryDate).performClick();
        pickDate(diary, "PeriodSelectionDatePicker", date);
    }

    private static void enter(ChildDiaryActivity diary, String tag, int fieldId, String text) {
        Dialog dialog = dialog(diary, tag);
        ((EditText) dialog.findViewById(fieldId)).setText(text);
        dialog.findViewById(R.id.dialogButtonConfirmation).performClick();
        settle();
    }

    private static void typeEvent(ChildDiaryActivity diary, String name) {
        ((EditText) diary.findViewById(R.id.childDiaryDayDataEventNewEventName)).setText(name);
        diary.findViewById(R.id.childDiaryDayDataEventsAddButton).performClick();
        settle();
    }

    private static RecyclerView detailList(ChildDiaryActivity diary) {
        return diary.findViewById(R.id.childDiaryDataDayView);
    }

    private static RecyclerView thumbnails(ChildDiaryActivity diary) {
        return diary.findViewById(R.id.childDiaryDayDataMediaList);
    }

    /** The event names the open entry shows, in row order. */
    private static List<String> shownEvents(ChildDiaryActivity diary) {
        settle();
        List<String> names = new ArrayList<>();
        RecyclerView rows = detailList(diary);
        // Only rows with an event name view count, so other rows of the detail list are skipped;
        // only rows laid out at the moment are read.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.childDiaryDayDataEvent);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static RecyclerView eventPopupList() {
        return latestPopup().getContentView().findViewById(R.id.childDiaryDayEventSelectionRecyclerView);
    }

    /** The row of a list that shows the given text, or null. */
    private static View rowWithText(RecyclerView rows, String text) {
        settle();
        // Only children laid out at the moment are searched, so a row scrolled out of view counts
        // as missing.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (hasText(rows.getChildAt(i), text)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Searches the view tree depth first for a TextView whose text equals the given string
     * exactly, case included.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Opens the entry's first picture, deletes it from the toolbar and saves the entry. */
    private static void deleteFirstPictureAndSave(ChildDiaryActivity diary) {
        thumbnails(diary).getChildAt(0).findViewById(R.id.childDiaryDayDataImage).performClick();
        settle();
        // In the preview the toolbar action is delete; the confirmation is followed by save with
        // no settle in between.
        diary.findViewById(R.id.toolbarButtonCustomAction).performClick();
        dialog(diary, "DeleteDiaryImageYesNoDialog").findViewById(R.id.dialogButtonConfirmation).performClick();
        diary.findViewById(R.id.childDiaryDayDataButtonSave).performClick();
        settle();
    }

    /** The toolbar camera of the open entry, answered with a picture of the given size. */
    private static void takeDiaryPicture(ChildDiaryActivity diary, int width, int height) throws Exception {
        // Settles first, so earlier dialogs and posted work are done before the toolbar action is
        // clicked.
        settle();
        diary.findViewById(R.id.toolbarButtonCustomAction).performClick();
        answerCamera(diary, width, height);
    }

    /** A quick picture, a switch to Ben, another quick picture: one picture each for the first child and Ben. */
    private void takePicturesAroundASwitchTo(AppCompatActivity screen, Child ben) throws Exception {
        takeQuickPicture(screen);
        pickChild(screen, "Ben");
        takeQuickPicture(screen);

        // storedEntries reads the first child's entries; Ben's are read by his id over all times,
        // from 0 to Long.MAX_VALUE.
        assertEquals(1, storedEntries().get(0).getFiles().size());
        List<ChildDiaryDay> bens = diaryService.getChildDiaryDayEntries(ben.getId(), 0, Long.MAX_VALUE);
        assertEquals(1, bens.size());
        assertEquals(1, bens.get(0).getFiles().size());
    }

    /** The screen's toolbar camera, confirmed and answered with a picture. */
    private static void takeQuickPicture(AppCompatActivity screen) throws Exception {
        screen.findViewById(R.id.toolbarButtonCustomAction).performClick();
        dialog(screen, "TakeDiaryImagePictureYesNoDialog").findViewById(R.id.dialogButtonConfirmation).performClick();
        answerCamera(screen, 40, 30);
    }

    /** Picks the child with the given name in the screen's toolbar child popup. */
    private static void pickChild(AppCompatActivity screen, String name) {
        screen.findViewById(R.id.toolbarChildImage).performClick();
        settle();
        rowWithText(latestPopup().getContentView().findViewById(R.id.toolbarChildSelectionRecyclerView), name).performClick();
        settle();
    }

    /** Answers the camera the activity started with a picture of the given size, then the crop screen. */
    private static void answerCamera(AppCompatActivity activity, int width, int height) throws Exception {
        settle();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent carries the output URI; the PNG is written into the tmp folder under
        // that URI's last path segment, as a camera writing to it would leave it.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        png(new File(DaoFiles.getTmpFolder(activity), output.getLastPathSegment()), width, height);
        // RESULT_OK with no data, as a camera that wrote to EXTRA_OUTPUT returns it.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        cropResult(activity, width, height);
    }

    /** Answers the crop screen as it does: the cropped picture under the name it was given, in the tmp folder. */
    private static void cropResult(AppCompatActivity activity, int width, int height) throws Exception {
        settle();
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The crop screen is the app's CropImageActivity; its intent names the file the cropped
        // picture is to be saved under.
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        File cropped = png(new File(DaoFiles.getTmpFolder(activity),
                crop.getStringExtra("de.quamerix.bcare.activities.constants.crop_image_name")), width, height);
        // The result carries the cropped file's URI in EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropped)));
        settle();
    }

    private static File png(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        // An all-black RGB image of the given size, written with the JVM's ImageIO; the widths the
        // tests compare come from this size.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private ChildDiaryDay storeEntryWithPicture(Calendar date) throws IOException {
        // Writes the picture into the tmp folder under a fresh image name and names that file in a
        // FileData before the day is saved with it.
        String name = DaoFiles.createImageFileName();
        png(new File(DaoFiles.getTmpFolder(RuntimeEnvironment.getApplication()), name), 40, 30);
        FileData picture = new FileData(EFileType.IMAGE);
        picture.setFileName(name);
        ChildDiaryDay day = new ChildDiaryDay(child.getId(), date);
        day.addFileData(picture);
        assertTrue(diaryService.saveChildDiaryDay(day));
        return day;
    }

    private static List<String> notes(List<ChildDiaryDay> days) {
        List<String> notes = new ArrayList<>();
        for (ChildDiaryDay day : days) {
            notes.add(day.getNote());
        }
        return notes;
    }

    private static List<String> eventNames(List<ChildDiaryDayEvent> events) {
        List<String> names = new ArrayList<>();
        for (ChildDiaryDayEvent event : events) {
            names.add(event.getName());
        }
        return names;
    }

    private ChildDiaryDay storeEntry(Calendar date, String note) {
        ChildDiaryDay day = new ChildDiaryDay(child.getId(), date);
        day.setNote(note);
        assertTrue(diaryService.saveChildDiaryDay(day));
        return day;
    }

    private List<ChildDiaryDay> storedEntries() {
        // All of this child's entries, from time 0 to Long.MAX_VALUE.
        return diaryService.getChildDiaryDayEntries(child.getId(), 0, Long.MAX_VALUE);
    }

    private static Calendar today() {
        return DateTimeUtils.getCurrentDate();
    }

    private static Calendar firstOfPreviousMonth() {
        Calendar date = today();
        // Day 1 is set before going back a month, so a short month cannot shift the result: from
        // the 31st, going back first could land past the month's end, while setting day 1 first
        // lands on the 1st of the previous month.
        date.set(Calendar.DAY_OF_MONTH, 1);
        date.add(Calendar.MONTH, -1);
        return date;
    }

    private static Calendar weekStart(Calendar date) {
        Calendar start = DateTimeUtils.getCalendar(date);
        // Steps back one day at a time until the weekday is the calendar's first day of week, at
        // most six steps, so the start depends on the locale.
        while (start.get(Calendar.DAY_OF_WEEK) != start.getFirstDayOfWeek()) {
            start.add(Calendar.DAY_OF_MONTH, -1);
        }
        return start;
    }

    private static String monthText(Calendar date) {
        // The full month name in the default locale, then the year, the form the period label is
        // compared with.
        return date.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " " + date.get(Calendar.YEAR);
    }
}
