/*
 * Breast-milk expressing entry that adds a type and an amount to the base timed activity. The type
 * must be non-null when new entries are constructed.
 */
package de.quamerix.bcare.model.task.activities;

import de.quamerix.bcare.activities.constants.tasks.EEatType;

import java.util.Calendar;

public class ExpressBreastMilkTaskActivity extends BaseTaskActivity {

    private EEatType type;
    private int amount;

    public ExpressBreastMilkTaskActivity(final int id, final int taskId, final EEatType type, final Calendar startTime) {
        super(id, taskId, startTime);
        // Only these constructors reject null; setType and the copy constructor do not.
        if (type == null) {
            throw new IllegalArgumentException("Feedtype must not to be \"NULL\"!");
        }
        this.type = type;
    }

    public ExpressBreastMilkTaskActivity(final int taskId, final EEatType type, final Calendar startTime) {
        this(-1, taskId, type, startTime);
    }

    public ExpressBreastMilkTaskActivity(final int taskId, final EEatType feedType) {
        this(taskId, feedType, Calendar.getInstance());
    }

    /**
     * Matches the constructor lookup in BaseTaskActivity.cloneActivity(T).
     */
    public ExpressBreastMilkTaskActivity(final ExpressBreastMilkTaskActivity taskActivity) {
        super(taskActivity);
        setType(taskActivity.type);
        setAmount(taskActivity.amount);
    }

    public void setType(final EEatType type) {
        this.type = type;
    }

    public EEatType getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(final int amount) {
        this.amount = amount;
    }
}
