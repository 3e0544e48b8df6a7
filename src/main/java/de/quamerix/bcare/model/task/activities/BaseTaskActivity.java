/*
 * Holds one timed entry of a task: the owning task id, start and end times rounded to whole
 * seconds, a note, and the timezone id of the start calendar. An entry counts as running while its
 * end time is missing or set to epoch zero. Equality uses taskId together with id. Each subclass
 * declares a copy constructor that takes its own class, and the static cloneActivity finds that
 * constructor by reflection to copy an activity as its runtime type.
 */
package de.quamerix.bcare.model.task.activities;

import android.util.Log;

import de.quamerix.bcare.model.AbstractPersistentObject;

import java.lang.reflect.Constructor;
import java.util.Calendar;

import org.apache.commons.lang3.time.DateUtils;

public class BaseTaskActivity extends AbstractPersistentObject implements Comparable<BaseTaskActivity>, Cloneable {

    private int taskId;
    private Calendar startTime;
    private Calendar endTime;
    private String description;
    /**
     * Overwritten from the start calendar's zone on every setStartTime call.
     */
    private String timezoneId;


    public BaseTaskActivity(final int id, final int taskId, final Calendar startTime) {
        super(id);
        this.taskId = taskId;
        setStartTime(startTime);
    }

    public BaseTaskActivity(final int taskId, final Calendar startTime) {
        this(-1, taskId, startTime);
    }

    public BaseTaskActivity(final int taskId) {
        this(-1, taskId, Calendar.getInstance());
    }

    @Override
    public boolean equals(final Object object) {
        if (object instanceof BaseTaskActivity) {
            final BaseTaskActivity compareTaskActivity = (BaseTaskActivity) object;
            return this.taskId == compareTaskActivity.taskId && getId() == compareTaskActivity.getId();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Depends only on taskId and id, the same fields that equals compares.
        return this.taskId + getId();
    }

    /**
     * The start time passes through setStartTime again, which resets timezoneId, so the source's
     * timezone id is restored afterwards. setEndTime ignores null, so a copy of a running activity
     * stays running.
     */
    protected BaseTaskActivity(final BaseTaskActivity baseTaskActivity) {
        this(baseTaskActivity.getId(), baseTaskActivity.taskId, baseTaskActivity.startTime);
        setEndTime(baseTaskActivity.endTime);
        setNote(baseTaskActivity.description);
        setTimezoneId(baseTaskActivity.timezoneId);
    }

    @Override
    public String toString() {
        return "[Id:" + getId() + "; TaskId: " + this.taskId + "]";
    }

    public Calendar getStartTime() {
        return this.startTime;
    }

    public void setStartTime(final Calendar startTime) {
        // Rounds to the nearest second, so 10:15:30.600 is stored as 10:15:31. The timezone id is
        // read from the argument, not from the rounded copy.
        this.startTime = DateUtils.round(startTime, Calendar.SECOND);
        this.timezoneId = startTime.getTimeZone().getID();
    }

    public Calendar getEndTime() {
        return this.endTime;
    }

    public void setEndTime(final Calendar endTime) {
        // A null argument leaves the current end time unchanged, so this setter cannot reset an
        // end time to null. A calendar at epoch millisecond 0 is accepted and makes isRunning
        // true.
        if (endTime != null) {
            this.endTime = DateUtils.round(endTime, Calendar.SECOND);
        }
    }

    public int getTaskId() {
        return this.taskId;
    }

    public void setTaskId(final int taskId) {
        this.taskId = taskId;
    }

    public String getNote() {
        return this.description;
    }

    public void setNote(final String description) {
        this.description = description;
    }

    public String getTimezoneId() {
        return this.timezoneId;
    }

    protected void setTimezoneId(final String timezoneId) {
        this.timezoneId = timezoneId;
    }

    /**
     * Declared final, so every subclass shares the same test: no end time, or an end time of
     * exactly 0 ms.
     */
    public final boolean isRunning() {
        return getEndTime() == null || getEndTime().getTimeInMillis() == 0;
    }

    @Override
    public int compareTo(final BaseTaskActivity compareTaskActivity) {
        // Operands are swapped, so the latest start sorts first.
        return compareTaskActivity.getStartTime().compareTo(getStartTime());
    }

    /**
     * Clones all fields from an task activity to another.
     * @param fromActivity        Copy from this task activity.
     * @param <T>                 Generic implementation for the different task activity classes.
     * @return                    Return the cloned task copy.
     */
    public static <T extends BaseTaskActivity> T cloneActivity(final T fromActivity) {
        // Looks up a constructor whose single parameter is the runtime class itself. For an
        // EatTaskActivity that is EatTaskActivity(EatTaskActivity). If no such constructor exists
        // or the call fails, the error is logged and null is returned.
        final Class cloneClass = fromActivity.getClass();
        Constructor<T> constructor;

        BaseTaskActivity cloneActivity = null;
        try {
            constructor = cloneClass.getDeclaredConstructor(cloneClass);
            cloneActivity = constructor.newInstance(fromActivity);
        } catch (final Exception exc) {
            Log.e("BCARE", "Couldn't copy class " + fromActivity.getClass(), exc);
        }
        return (T) cloneActivity;
    }

    /**
     * Always builds a plain BaseTaskActivity, so subclass fields are lost unless a subclass
     * overrides this method, as HygieneTaskActivity does.
     */
    public BaseTaskActivity cloneActivity() {
        final BaseTaskActivity cloneActivity = new BaseTaskActivity(this);
        cloneActivity.setTimezoneId(this.timezoneId);
        return cloneActivity;
    }
}
