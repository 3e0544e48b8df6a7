package de.quamerix.bcare.model;

/**
 * Terminate and save some information for forbidden double input from some data
 * - this data will just save once per child.
 * 
 */
public class ChildDiarySingleInputValues {

    /** the first tooth. */
    private boolean firstToothSet;

    /** the first step. */
    private boolean firstStepSet;

    /** the first word. */
    private boolean firstWordSet;

    /** the first playschool day. */
    private boolean firstPlayschoolDaySet;

    /**
     * State of the first tooth. If true a date was saved.
     * 
     * @return
     */
    public boolean isFirstToothSet() {
        // All four flags start as false, meaning no date has been stored yet for that milestone.
        return firstToothSet;
    }

    /**
     * State of the first tooth. If true a date was saved.
     * 
     * @param firstToothSet
     *            if true a date was saved for this value
     */
    public void setFirstToothSet(boolean firstToothSet) {
        // The flag only records that a date exists; the date itself is not held here.
        this.firstToothSet = firstToothSet;
    }

    /**
     * State of the first step. If true a date was saved.
     * 
     * @return
     */
    public boolean isFirstStepSet() {
        return firstStepSet;
    }

    /**
     * State of the first step. If true a date was saved.
     * 
     * @param firstStepSet
     *            if true a date was saved for this value
     */
    public void setFirstStepSet(boolean firstStepSet) {
        this.firstStepSet = firstStepSet;
    }

    /**
     * State of the first word. If true a date was saved.
     * 
     * @return
     */
    public boolean isFirstWordSet() {
        return firstWordSet;
    }

    /**
     * State of the first word. If true a date was saved.
     * 
     * @param firstWordSet
     *            if true a date was saved for this value
     */
    public void setFirstWordSet(boolean firstWordSet) {
        this.firstWordSet = firstWordSet;
    }

    /**
     * State of the first playschool day. If true a date was saved.
     * 
     * @return
     */
    public boolean isFirstPlayschoolDaySet() {
        return firstPlayschoolDaySet;
    }

    /**
     * State of the first playschool day. If true a date was saved.
     * 
     * @param firstPlayschoolDaySet
     *            if true a date was saved for this value
     */
    public void setFirstPlayschoolDaySet(boolean firstPlayschoolDaySet) {
        this.firstPlayschoolDaySet = firstPlayschoolDaySet;
    }

    @Override
    public String toString() {
        // This object holds no child id and no dates, only the four one-time flags.
        return "[firstToothSet: " + firstToothSet + "; firstStepSet: " + firstStepSet + "; firstWordSet: "
            + firstWordSet + "; firstPlayschoolDaySet: " + firstPlayschoolDaySet + "]";
    }
}
