/*
 * Feeding entry that adds an eat type, food type, producer, amount and a breast-milk flag to the
 * base timed activity. The eat type is required when constructing new entries, and the copy
 * constructor carries every field over for reflective cloning.
 */
package de.quamerix.bcare.model.task.activities;

import de.quamerix.bcare.activities.constants.tasks.EEatType;

import java.util.Calendar;

public class EatTaskActivity extends BaseTaskActivity {

    private EEatType eatType;
    /**
     * The food strings start empty rather than null, but the setters and the copy constructor
     * accept null.
     */
    private String foodType = "";
    private String foodProducer = "";
    private int amount;
    private boolean isBottleContentBreastMilk;

    public EatTaskActivity(final int id, final int taskId, final EEatType eatType, final Calendar startTime) {
        super(id, taskId, startTime);
        // Checked only after super has already processed the start time. setEatType and the copy
        // constructor do not repeat this check.
        if (eatType == null) {
            throw new IllegalArgumentException("Eat type must not to be \"NULL\"!");
        }
        this.eatType = eatType;
    }

    /**
     * This constructor is the one that BaseTaskActivity.cloneActivity(T) finds by reflection. The
     * inherited instance cloneActivity is not overridden, so it returns a plain BaseTaskActivity
     * without these fields.
     */
    public EatTaskActivity(final EatTaskActivity eatActivity) {
        super(eatActivity);
        setEatType(eatActivity.eatType);
        setFoodType(eatActivity.foodType);
        setFoodProducer(eatActivity.foodProducer);
        setBottleContentBreastMilk(eatActivity.isBottleContentBreastMilk());
        setAmount(eatActivity.amount);
    }

    public EatTaskActivity(final int taskId, final EEatType eatType, final Calendar startTime) {
        this(-1, taskId, eatType, startTime);
    }

    public EatTaskActivity(final int taskId, final EEatType eatType) {
        this(taskId, eatType, Calendar.getInstance());
    }

    public void setEatType(final EEatType eatType) {
        this.eatType = eatType;
    }

    public EEatType getEatType() {
        return this.eatType;
    }

    public int getAmount() {
        return this.amount;
    }

    public void setAmount(final int amount) {
        this.amount = amount;
    }

    public void setFoodType(final String foodType) {
        this.foodType = foodType;
    }

    public String getFoodType() {
        return this.foodType;
    }

    public void setFoodProducer(final String foodProducer) {
        this.foodProducer = foodProducer;
    }

    public String getFoodProducer() {
        return this.foodProducer;
    }

    public void setBottleContentBreastMilk(final boolean isBottleContentBreastMilk) {
        this.isBottleContentBreastMilk = isBottleContentBreastMilk;
    }

    public boolean isBottleContentBreastMilk() {
        return this.isBottleContentBreastMilk;
    }
}
