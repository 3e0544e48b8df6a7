/*
 * Connects the shared two-activity header animations to the express breast milk screen by
 * returning the view ids they ask for. It does not override the toolbar title, so the inherited
 * behavior applies there.
 */
package de.quamerix.bcare.activities.fragments.tasks.animations;

import androidx.appcompat.widget.Toolbar;

import de.quamerix.bcare.activities.fragments.tasks.ExpressBreastMilkFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.task.activities.ExpressBreastMilkTaskActivity;

public class TaskViewExpressAnimations extends AbstractTaskViewForTwoActivitiesAnimations<ExpressBreastMilkTaskActivity, ExpressBreastMilkFragment> {

    public TaskViewExpressAnimations(ExpressBreastMilkFragment expressBreastMilkFragment, Toolbar toolbar) {
        super(expressBreastMilkFragment, toolbar);
    }

    @Override
    protected int getHeaderButtonLayoutResourceId() {
        // The layout holding the header's start buttons on the express screen.
        return R.id.expressTaskActivityHeaderButtonLayout;
    }

    @Override
    protected int getFinishAbortButtonsLayoutResourceId() {
        // This is the same finish/abort bar id that the single-button and eat animations look up.
        return R.id.taskActivityDetailsButtonsFinishAbortLayout;
    }

    @Override
    protected int getHeaderButtonLeftStartResourceId() {
        return R.id.expressTaskActivityHeaderButtonLeftStart;
    }

    @Override
    protected int getHeaderButtonRightStartResourceId() {
        return R.id.expressTaskActivityHeaderButtonRightStart;
    }

    @Override
    protected int getHeaderButtonImageSwitcherLeftResourceId() {
        // The image switcher on the left of the express header.
        return R.id.expressTaskActivityHeaderButtonImageSwitcherLeft;
    }
}
