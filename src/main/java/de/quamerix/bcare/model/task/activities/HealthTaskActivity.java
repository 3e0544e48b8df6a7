/*
 * Health entry that adds a health type, a specific type id, a temperature, producer and product
 * strings, an amount and a bumpy flag to the base timed activity. Unlike the feeding classes, it
 * accepts a null health type.
 */
package de.quamerix.bcare.model.task.activities;

import de.quamerix.bcare.activities.constants.tasks.EHealthType;

import java.util.Calendar;

public class HealthTaskActivity extends BaseTaskActivity {

    private EHealthType healthType;
    private int specificTypeId;
    /**
     * Numeric fields default to 0 and strings to empty, so an unset temperature reads as 0.0.
     */
    private double temperature = 0;
    private String producer = "";
    private String product = "";
    private double amount = 0;
    private boolean bumpy;

    public HealthTaskActivity(final int id, final int taskId, final EHealthType healthType, final Calendar startTime) {
        super(id, taskId, startTime);
        // A specific type id of -1 means none has been set through setSpecificTypeId.
        this.specificTypeId = -1;
        this.healthType = healthType;
    }

    /**
     * Copies the fields directly instead of through setters, and the healthType field has no
     * setter of its own. BaseTaskActivity.cloneActivity(T) finds this constructor by reflection.
     */
    public HealthTaskActivity(final HealthTaskActivity healthTaskActivity) {
        super(healthTaskActivity);
        this.healthType = healthTaskActivity.healthType;
        this.specificTypeId = healthTaskActivity.specificTypeId;
        this.temperature = healthTaskActivity.temperature;
        this.producer = healthTaskActivity.producer;
        this.product = healthTaskActivity.product;
        this.amount = healthTaskActivity.amount;
        setBumpy(healthTaskActivity.bumpy);
    }

    public HealthTaskActivity(final int taskId, final EHealthType type, final Calendar startTime) {
        this(-1, taskId, type, startTime);
    }

    public HealthTaskActivity(final int taskId, final EHealthType type) {
        this(taskId, type, Calendar.getInstance());
    }

    public EHealthType getHealthType() {
        return this.healthType;
    }

    public void setTemperature(final double temperature) {
        this.temperature = temperature;
    }

    public double getTemperature() {
        return this.temperature;
    }

    public void setSpecificTypeId(final int specificTypeId) {
        this.specificTypeId = specificTypeId;
    }

    public int getSpecificTypeId() {
        return this.specificTypeId;
    }

    public void setProducer(final String producer) {
        this.producer = producer;
    }

    public String getProducer() {
        return this.producer;
    }

    public void setProduct(final String product) {
        this.product = product;
    }

    public String getProduct() {
        return this.product;
    }

    public void setAmount(final double amount) {
        this.amount = amount;
    }

    public double getAmount() {
        return this.amount;
    }

    public void setBumpy(final boolean bumpy) {
        this.bumpy = bumpy;
    }

    public boolean isBumpy() {
        return bumpy;
    }
}
