/*
 * Play entry that adds only a flag for playing alone to the base timed activity, and provides a
 * copy constructor for cloning.
 */
package de.quamerix.bcare.model.task.activities;

import java.util.Calendar;

public class PlayTaskActivity extends BaseTaskActivity {

    private boolean onHisOwn;

    public PlayTaskActivity(final int id, final int taskId, final Calendar startTime) {
        super(id, taskId, startTime);
    }

    public PlayTaskActivity(final int taskId, final Calendar startTime) {
        this(-1, taskId, startTime);
    }

    public PlayTaskActivity(final int taskId) {
        this(taskId, Calendar.getInstance());
    }

    /**
     * Matches the reflective lookup in BaseTaskActivity.cloneActivity(T). The instance
     * cloneActivity is not overridden, so it drops onHisOwn.
     */
    public PlayTaskActivity(final PlayTaskActivity playTaskActivity) {
        super(playTaskActivity);
        setOnHisOwn(playTaskActivity.onHisOwn);
    }

    public void setOnHisOwn(final boolean onHisOwn) {
        this.onHisOwn = onHisOwn;
    }

    public boolean isOnHisOwn() {
        return this.onHisOwn;
    }
}
