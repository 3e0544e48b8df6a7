/*
 * Shows a reminder alarm screen over the lock screen, plays the alarm sound once and fills the
 * screen with the child's picture and a text for a task or checkup reminder. onActivityCreated
 * reads the alarm extras from the host activity's intent and starts the sound, and onResume calls
 * showView, which fills the views for the alarm type and sets up the buttons. Sound goes from
 * playSoundFrom, which looks the media id up in internal then external MediaStore, to
 * startPlayback, which asks for audio focus and prepares the player asynchronously, and then to
 * onPrepared, which starts it. The mediaPlayer and audioManager fields are shared by the player
 * callbacks, the focus callback and onDestroy, which frees them.
 */
package de.quamerix.bcare.activities.fragments;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.TaskStackBuilder;

import de.quamerix.bcare.BCareExceptionHandler;
import de.quamerix.bcare.activities.constants.EReminderType;
import de.quamerix.bcare.activities.constants.tasks.ETaskActivityType;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.exceptions.BaseBCareException;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.files.ProfileImageFileData;
import de.quamerix.bcare.services.ServiceChild;
import de.quamerix.bcare.services.ServiceImages;
import de.quamerix.bcare.services.navigation.NavigationParameter;
import de.quamerix.bcare.services.navigation.NavigationService;
import de.quamerix.bcare.services.navigation.NavigationTo;
import de.quamerix.bcare.utils.DateTimeUtils;
import de.quamerix.bcare.utils.GuiViewUtils;

import java.io.IOException;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

/**
 * The fragment itself receives the MediaPlayer callbacks and the audio focus changes, so all of
 * them work on the same mediaPlayer field.
 */
public class ReminderWakeUpFragment extends AbstractBaseFragment
                                    implements MediaPlayer.OnPreparedListener,
                                               MediaPlayer.OnErrorListener,
                                               MediaPlayer.OnCompletionListener,
                                               AudioManager.OnAudioFocusChangeListener
{
    private ImageView   reminderChildImage;
    private TextView    reminderHeaderText;
    private TextView    reminderTimeHeaderText;
    private TextView    reminderTimeText;
    private Button      reminderButtonMoveTo;
    private Button      reminderButtonClose;

    /**
     * Stays 0 when the intent lacks the child or alarm id, and showView then leaves the reminder
     * content empty.
     */
    private int         alarmId;
    private EReminderType alarmType;
    /**
     * For task reminders this is compared with the current wall-clock time; for checkup reminders
     * it is shown as the checkup date and time.
     */
    private long        alarmStartTime;
    private Child       child;

    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    private String      alarmSound;
    /**
     * Together with setRetainInstance this keeps the sound from playing again when the activity is
     * recreated; it is set even if playback later fails.
     */
    private boolean     soundPlayed = false;
    /**
     * True only once a player has been set up after audio focus was granted; onPrepared checks it
     * before starting.
     */
    private boolean     couldPlay = false;
    /**
     * Maps task activity type ids to the header string for a task reminder. A type with no entry
     * gives 0 from get, which getString cannot resolve, so the exception ends in showView's catch
     * block.
     */
    private static final SparseIntArray TASK_RESOURCE_IDS;

    static
    {
        TASK_RESOURCE_IDS = new SparseIntArray();
        TASK_RESOURCE_IDS.append(ETaskActivityType.BREAST_FEEDING.getId(), R.string.text_reminder_wakeup_text_eat_breast_feeding);

        TASK_RESOURCE_IDS.append(ETaskActivityType.BOTTLE.getId(), R.string.text_reminder_wakeup_text_eat_bootle);
        TASK_RESOURCE_IDS.append(ETaskActivityType.COMPLEMENTARY_FOOD.getId(), R.string.text_reminder_wakeup_text_eat_food);
        TASK_RESOURCE_IDS.append(ETaskActivityType.EXPRESS.getId(), R.string.text_reminder_wakeup_text_express);
        TASK_RESOURCE_IDS.append(ETaskActivityType.BATH.getId(), R.string.text_reminder_wakeup_text_bath);

        TASK_RESOURCE_IDS.append(ETaskActivityType.DIAPER.getId(), R.string.text_reminder_wakeup_text_change_diaper);

        TASK_RESOURCE_IDS.append(ETaskActivityType.PLAY.getId(), R.string.text_reminder_wakeup_text_play);

        TASK_RESOURCE_IDS.append(ETaskActivityType.MEDICINE.getId(), R.string.text_reminder_wakeup_text_medicine);

        TASK_RESOURCE_IDS.append(ETaskActivityType.SLEEP.getId(), R.string.text_reminder_wakeup_text_sleep);
    }

    public ReminderWakeUpFragment()
    {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Keeps this instance, and so soundPlayed and the alarm fields, when the host activity is
        // recreated.
        this.setRetainInstance(true);

        // The view is not attached here because the fragment manager attaches it to the container.
        View view = inflater.inflate(R.layout.fragment_alarm_wakeup, container, false);

        this.reminderChildImage = (ImageView) view.findViewById(R.id.reminderChildImage);
        this.reminderHeaderText = (TextView) view.findViewById(R.id.reminderHeaderText);
        this.reminderTimeHeaderText = (TextView) view.findViewById(R.id.reminderTimeHeaderText);
        this.reminderTimeText = (TextView) view.findViewById(R.id.reminderTimeText);
        this.reminderButtonMoveTo = (Button) view.findViewById(R.id.reminderButtonMoveTo);
        this.reminderButtonClose = (Button) view.findViewById(R.id.reminderButtonClose);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Extras may be null; readIntentValues checks this before reading anything.
        Bundle bundle = getActivity().getIntent().getExtras();
        Window window = getActivity().getWindow();
        // These three flags let the reminder appear over the keyguard and switch the display on
        // when the alarm fires.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        this.readIntentValues(bundle);

        // isEmpty is also true for null, so no sound extra means no playback attempt.
        if(this.soundPlayed ||
                StringUtils.isEmpty(this.alarmSound))
        {
            return;
        }

        // The flag is set before playback so that a later onActivityCreated call does not start a
        // second player.
        this.soundPlayed = true;
        this.playSoundFrom(this.alarmSound);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // showView runs on every resume, so the content is rebuilt and the button listeners set
        // again each time the fragment comes back.
        this.showView();
    }

    private void readIntentValues(Bundle bundle)
    {
        // Only the child id and alarm id are required; alarm type, start time and sound are read
        // without a check and get the Bundle defaults 0 or null when absent.
        if(bundle != null &&
           bundle.containsKey("de.quamerix.bcare.activities.constants.child_id") &&
           bundle.containsKey("de.quamerix.bcare.activities.constants.alarm_id"))
        {
            this.child = new ServiceChild(this.getActivity()).getChild(bundle.getInt("de.quamerix.bcare.activities.constants.child_id"));
            this.alarmId = bundle.getInt("de.quamerix.bcare.activities.constants.alarm_id");
            // A missing alarm_type gives 0, which is passed to getType as it is.
            this.alarmType = EReminderType.getType(bundle.getInt("de.quamerix.bcare.activities.constants.alarm_type"));
            this.alarmStartTime = bundle.getLong("de.quamerix.bcare.activities.constants.alarm_elapsed_time");
            this.alarmSound = bundle.getString("de.quamerix.bcare.activities.constants.alarm_sound");
        }
    }

    private void showView()
    {
        // Fetched outside the try so that the close button can still rebuild the task stack if
        // filling the content fails.
        final Class<?> mainActivityClass = NavigationService.getMainActivity(this.getActivity());

        try
        {
        	// alarmId 0 or a child not found by ServiceChild skips all content and only the close
        	// button is set up.
        	if(this.alarmId > 0 &&
               this.child != null)
            {
            	ServiceImages serviceImages = new ServiceImages(this.getActivity());

            	// load child image
        		int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
                // The image is requested at the screen width and half of it in height, for example
                // 1080 by 540 pixels on a 1080 pixel wide screen.
                ProfileImageFileData imageData = new ProfileImageFileData(this.child.getProfilImageName(), screenWidth, (screenWidth/2));
                // The last argument picks a male or female placeholder resource by the child's
                // isMale value.
                Drawable icon = new BitmapDrawable(this.getResources(), serviceImages.loadBitmap(imageData, true, this.child.isMale() ? R.drawable.img_no_profil_male : R.drawable.img_no_profil_female));

                this.reminderChildImage.setImageDrawable(icon);

                // read intent parameter
                final Bundle bundle = this.getActivity().getIntent().getExtras();

                if(this.alarmType == EReminderType.TASK_REMINDER)
                {
                    // The task type for the header text comes from the alarm_for extra, not from
                    // alarm_type.
                    final ETaskActivityType taskReminderType = ETaskActivityType.getType(bundle.getInt("de.quamerix.bcare.activities.constants.alarm_for"));
                    String text = this.getString(TASK_RESOURCE_IDS.get(taskReminderType.getId()));
                    // The string resource uses {0} as the place for the child's first name.
                    this.reminderHeaderText.setText(text.replace("{0}", this.child.getFirstname()));

                    // The elapsed text is shown only for a positive start time, for example a
                    // start 90000 ms ago passes 90000 to getStatisticTimeText.
                    if(this.alarmStartTime > 0)
                    {
                        long timeDiff = Calendar.getInstance().getTimeInMillis() - this.alarmStartTime;
                        this.reminderTimeText.setText(DateTimeUtils.getStatisticTimeText(this.getActivity(), timeDiff));
                    }

                    this.reminderButtonMoveTo.setText(R.string.button_open);
                    this.reminderButtonMoveTo.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // Opening first rebuilds a stack with the main activity, then
                            // navigates to the task screen with a cleared back stack, passing the
                            // task type and child id.
                            TaskStackBuilder.create(ReminderWakeUpFragment.this.getActivity())
                                    .addParentStack(mainActivityClass)
                                    .addNextIntent(new Intent(ReminderWakeUpFragment.this.getActivity(), mainActivityClass))
                                    .startActivities();

                            NavigationService
                                    .navigateFrom(ReminderWakeUpFragment.this)
                                    .clearingBackStack()
                                    .to(NavigationTo.mainTaskActivity())
                                    .add(NavigationParameter.taskType(taskReminderType.getTaskType()))
                                    .add(NavigationParameter.childId(child.getId()))
                                    .go();
                        }
                    });

                    // The open button is shown only for task reminders; checkup reminders hide it.
                    this.reminderButtonMoveTo.setVisibility(View.VISIBLE);
                }
                else if(this.alarmType == EReminderType.CHECKUP_REMINDER)
                {
                    // In the checkup text {0} is the alarm_for string and {1} is the child's first
                    // name.
                    String text = this.getString(R.string.text_reminder_checkup_text)
                                      .replace("{0}", bundle.getString("de.quamerix.bcare.activities.constants.alarm_for"))
                                      .replace("{1}", this.child.getFirstname());
                    this.reminderHeaderText.setText(text);
                    this.reminderTimeHeaderText.setText(this.getString(R.string.text_reminder_checkup_at));

                    String postfix = "";

                    // The suffix from text_time_postfix is appended only when the device uses
                    // 24-hour time.
                    if(DateFormat.is24HourFormat(this.getActivity()))
                    {
                        postfix = " " + this.getActivity().getString(R.string.text_time_postfix);
                    }

                    this.reminderTimeText.setText(DateTimeUtils.getDateAndTime(DateTimeUtils.getCalendar(this.alarmStartTime)) + postfix);
                    this.getView().findViewById(R.id.reminderPeriodHeaderText).setVisibility(View.VISIBLE);
                    TextView periodText = (TextView) this.getView().findViewById(R.id.reminderPeriodText);
                    // The allowed checkup period comes from two millisecond extras; a missing one
                    // gives 0 to getCalendar.
                    Calendar firstDate = DateTimeUtils.getCalendar(bundle.getLong("de.quamerix.bcare.activities.constants.alarm_checkup_first_date"));
                    Calendar lastDate = DateTimeUtils.getCalendar(bundle.getLong("de.quamerix.bcare.activities.constants.alarm_checkup_last_date"));
                    periodText.setVisibility(View.VISIBLE);
                    periodText.setText(GuiViewUtils.getDateRangeCalendar(firstDate, lastDate, this.getActivity()));
                    this.reminderButtonMoveTo.setVisibility(View.GONE);
                }
            }
        }
        catch(Exception e)
        {
            // Any failure while filling the views is logged to logcat and to the file log, and the
            // screen stays as far as it was filled.
            Log.e("BCARE", "Couldn't open reminder activity!", e);
            BCareExceptionHandler.logToFile(new BaseBCareException("Couldn't open reminder activity!", e));
        }

        // The close listener is set after the try so the reminder can always be closed, even after
        // a failure above.
        this.reminderButtonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                TaskStackBuilder.create(ReminderWakeUpFragment.this.getActivity())
                        .addParentStack(mainActivityClass)
                        .addNextIntent(new Intent(ReminderWakeUpFragment.this.getActivity(), mainActivityClass))
                        .startActivities();

                // The reminder activity is finished after the main activity has been started, so
                // the user lands there.
                ReminderWakeUpFragment.this.getActivity().finish();
            }
        });
    }

    private void playSoundFrom(String uriString)
    {
        // parseId reads the last path segment as the id, for example 42 from a URI ending in /42,
        // and gives -1 for a URI with no path, which skips playback.
        long id = ContentUris.parseId(Uri.parse(uriString));

        if(id > -1)
        {
            boolean played = false;
            Cursor cursor = null;

            try
            {
                // The id is looked up in internal media first; a cursor row only proves the id
                // exists there, the DATA column itself is not read.
                Uri soundUri = ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, id);
                String[] projection = {MediaStore.Audio.AudioColumns.DATA};
                cursor = this.getActivity().getContentResolver().query(soundUri, projection, null, null, null);

                if(cursor.moveToFirst())
                {
                    this.startPlayback(soundUri, false);
                    // played is also true when startPlayback returned without focus, so in that
                    // case the external lookup is not tried.
                    played = true;
                }
            }
            catch(Exception e)
            {
                Log.e("BCARE", "Couldn't play sound file from internal! Uri: " + uriString, e);
            }
            finally
            {
                if(cursor != null)
                {
                    cursor.close();
                }
            }

            // External media is tried only when the internal lookup found no row or threw.
            if(played == false)
            {
                Cursor externalCursor = null;

                try
                {
                    Uri soundUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                    String[] projection = {MediaStore.Audio.AudioColumns.DATA};
                    externalCursor = this.getActivity().getContentResolver().query(soundUri, projection, null, null, null);

                    if(externalCursor.moveToFirst())
                    {
                        this.startPlayback(soundUri, false);
                    }
                }
                catch(Exception e)
                {
                    Log.e("BCARE", "Couldn't play sound file from external! Uri: " + uriString, e);
                }
                finally
                {
                    if(externalCursor != null)
                    {
                        externalCursor.close();
                    }
                }
            }
        }
    }

    private void startPlayback(Uri uri, boolean repeat) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException
    {
        // Kept in a field so onCompletion and onDestroy can give the focus back.
        this.audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        // Request audio focus for playback
        int result = audioManager.requestAudioFocus(this,
                // Use the alarm audioStream.
                AudioManager.STREAM_ALARM,
                // Request transient focus, others may duck.
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);

        // Without granted focus no player is created, nothing plays and couldPlay stays false.
        if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        {
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            this.mediaPlayer.setOnPreparedListener(this);
            this.mediaPlayer.setOnCompletionListener(this);
            this.mediaPlayer.setOnErrorListener(this);
            // The data source must be set before prepareAsync; start only follows in onPrepared.
            this.mediaPlayer.setDataSource(getActivity(), uri);
            // Both callers pass false, so the sound plays once and ends in onCompletion.
            this.mediaPlayer.setLooping(repeat);
            this.mediaPlayer.prepareAsync();
            this.couldPlay = true;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange)
    {
        // Focus changes can arrive before a player exists or after it was freed on permanent loss.
        if (this.mediaPlayer == null)
        {
            return;
        }

        switch (focusChange)
        {
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                // Restores full volume after ducking and resumes after a transient pause.
                this.mediaPlayer.setVolume(1.0f, 1.0f);
                if(!this.mediaPlayer.isPlaying())
                {
                    this.mediaPlayer.start();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                if(this.mediaPlayer.isPlaying())
                {
                    this.mediaPlayer.stop();
                }

                // On permanent loss the player is freed and the field cleared, so later focus
                // callbacks and onDestroy skip it.
                this.mediaPlayer.release();
                this.mediaPlayer = null;
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (this.mediaPlayer.isPlaying())
                {
                    this.mediaPlayer.pause();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (this.mediaPlayer.isPlaying())
                {
                    // While another app briefly needs audio, the alarm keeps playing at a tenth of
                    // full volume.
                    this.mediaPlayer.setVolume(0.1f, 0.1f);
                }
                break;
        }
    }

    @Override
    protected boolean isEnableUpNavigation()
    {
        // The reminder screen offers no up navigation in its action bar.
        return false;
    }

    @Override
    protected int getTitleResourceId()
    {
        return R.string.text_reminder;
    }

    @Override
    public void onDestroy()
    {
        // Frees the player if it still exists and hands audio focus back when the fragment goes
        // away.
        super.onDestroy();

        if (this.mediaPlayer != null)
        {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        if (this.audioManager != null)
        {
            this.audioManager.abandonAudioFocus(this);
        }
    }

    @Override
    public void onPrepared(MediaPlayer player)
    {
        // Starts only when startPlayback finished its setup with granted focus.
        if(this.couldPlay)
        {
            this.mediaPlayer.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer player)
    {
        // After a single play the player is freed and focus returned so other audio can go on at
        // normal volume.
        player.release();
        this.audioManager.abandonAudioFocus(this);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        // Resetting puts the player back in its idle state; returning true marks the error as
        // handled, so onCompletion is not called for it.
        mediaPlayer.reset();

        return true;
    }
}
