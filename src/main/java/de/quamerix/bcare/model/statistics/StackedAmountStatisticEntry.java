package de.quamerix.bcare.model.statistics;

import java.util.Calendar;

/**
 * Values for charts which shows stacked values in the form like values combined with a additional amount for these.
 */
public class StackedAmountStatisticEntry extends AbstractStatisticEntry<StackedAmountStatisticEntry.StackValue> {

    /** Special amount for the second stack. */
    private final StackValue stackValue;

    /**
     * null is passed up only as a placeholder. Both stacks must exist before addValue runs,
     * because addValue dereferences them.
     */
    public StackedAmountStatisticEntry(final Calendar statisticsDay, final StackValue value) {
        super(statisticsDay, null);
        this.value = new StackValue(0, false);
        this.stackValue = new StackValue(0, true);
        // The first value goes to the stack chosen by its own flag. Example: new (3, false) and
        // then addValue(2, true) gives a main amount of 3 and a second amount of 2.
        addValue(value);
    }

    /**
     * Adds the given value to this entry. If the value is part of the second stack, it will be add to the second stack,
     * the normal stack else.
     * @param newValue the value to add to this entry
     */
    @Override
    public void addValue(final StackValue newValue) {
        // Only the amount of newValue is taken and its object is not stored, so the two internal
        // StackValues keep their own flags.
        if (newValue != null) {
            if (!newValue.isPartOfSecondStack()) {
                this.value.addAmount(newValue.getAmount());
            }
            else {
                stackValue.addAmount(newValue.getAmount());
            }
        }
    }

    /**
     * Returns the value of the second stack. This contains an amount (sum) and a boolean flag which tells you
     * that everyone inside this entry is a element from the second stack.
     * @return the values from the second stack.
     */
    public StackValue getSecondStackValue() {
        return stackValue;
    }

    /**
     * Value object which contains the information in which stack should be contributed if value should be added to
     * chart entry and an amount.
     */
    public static class StackValue {

        private boolean isPartOfSecondStack;
        private float   amount;

        public StackValue(final float amount, final boolean isPartOfSecondStack) {
            this.amount = amount;
            this.isPartOfSecondStack = isPartOfSecondStack;
        }

        public void addAmount(final float toAdd) {
            amount += toAdd;
        }

        public float getAmount() {
            return amount;
        }

        public boolean isPartOfSecondStack() {
            return isPartOfSecondStack;
        }
    }

}
