/*
 * Hygiene entry that adds a hygiene type, a size, producer and product strings, two color and
 * amount pairs, a free-text field and a hair-washing flag to the base timed activity. It is the
 * only subclass shown that overrides the instance cloneActivity, so its copies keep their subclass
 * fields.
 */
package de.quamerix.bcare.model.task.activities;

import de.quamerix.bcare.activities.constants.tasks.EHygieneType;

import java.util.Calendar;

public class HygieneTaskActivity extends BaseTaskActivity {

    private EHygieneType hygieneType;
    /**
     * Size defaults to 0. The strings default to null, unlike EatTaskActivity and
     * HealthTaskActivity, which start them empty.
     */
    private int size = 0;
    private String producer;
    private String product;
    /**
     * color1 pairs with amount1 and color2 with amount2, and the copy constructor copies both
     * pairs.
     */
    private int color1;
    private int amount1;
    private int color2;
    private int amount2;
    private String specific;
    private boolean washHair;

    public HygieneTaskActivity(final int id, final int taskId, final EHygieneType hygieneType, final Calendar beginTime) {
        super(id, taskId, beginTime);
        this.hygieneType = hygieneType;
    }

    /**
     * Copies through the setters, so any logic later added to them also runs on copies. The same
     * constructor serves both cloneActivity methods.
     */
    public HygieneTaskActivity(final HygieneTaskActivity hygieneTaskActivity) {
        super(hygieneTaskActivity);
        setHygieneType(hygieneTaskActivity.hygieneType);
        setSize(hygieneTaskActivity.size);
        setProducer(hygieneTaskActivity.producer);
        setProduct(hygieneTaskActivity.product);
        setSpecific(hygieneTaskActivity.specific);
        setColor1(hygieneTaskActivity.color1);
        setAmount1(hygieneTaskActivity.amount1);
        setColor2(hygieneTaskActivity.color2);
        setAmount2(hygieneTaskActivity.amount2);
        setWashHair(hygieneTaskActivity.washHair);
    }

    public HygieneTaskActivity(final int taskId, final EHygieneType type, final Calendar beginTime) {
        this(-1, taskId, type, beginTime);
    }

    public HygieneTaskActivity(final int taskId, final EHygieneType type) {
        this(taskId, type, Calendar.getInstance());
    }

    public void setHygieneType(final EHygieneType hygieneType) {
        this.hygieneType = hygieneType;
    }

    public EHygieneType getHygieneType() {
        return this.hygieneType;
    }

    public void setSize(final int size) {
        this.size = size;
    }

    public int getSize() {
        return this.size;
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

    public String getSpecific() {
        return specific;
    }

    public void setSpecific(final String specific) {
        this.specific = specific;
    }

    public int getColor1() {
        return color1;
    }

    public void setColor1(final int color1) {
        this.color1 = color1;
    }

    public int getAmount1() {
        return amount1;
    }

    public void setAmount1(final int amount1) {
        this.amount1 = amount1;
    }

    public int getColor2() {
        return color2;
    }

    public void setColor2(final int color2) {
        this.color2 = color2;
    }

    public int getAmount2() {
        return amount2;
    }

    public void setAmount2(final int amount2) {
        this.amount2 = amount2;
    }

    public void setWashHair(final boolean washHair) {
        this.washHair = washHair;
    }

    public boolean isWashHair() {
        return washHair;
    }

    /**
     * Narrows the return type and keeps every hygiene field, whereas cloneActivity on an
     * EatTaskActivity returns a plain BaseTaskActivity.
     */
    @Override
    public HygieneTaskActivity cloneActivity() {
        return new HygieneTaskActivity(this);
    }
}
