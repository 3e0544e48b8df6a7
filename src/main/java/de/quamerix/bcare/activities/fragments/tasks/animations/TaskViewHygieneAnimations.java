/*
 * Connects the shared two-activity header animations to the hygiene screen by returning its view
 * ids. When the details open, the toolbar shows the hygiene type's title.
 */
package de.quamerix.bcare.activities.fragments.tasks.animations;

import androidx.appcompat.widget.Toolbar;

import de.quamerix.bcare.activities.fragments.tasks.HygieneFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.task.activities.HygieneTaskActivity;

public class TaskViewHygieneAnimations extends AbstractTaskViewForTwoActivitiesAnimations<HygieneTaskActivity, HygieneFragment> {

    public TaskViewHygieneAnimations(HygieneFragment hygieneFragment, Toolbar toolbar) {
        super(hygieneFragment, toolbar);
    }

    @Override
    protected void onShowDetailAnimation(HygieneTaskActivity currentShownActivity) {
        // The title comes from the string resource of the shown activity's hygiene type, so it
        // changes with each opened entry.
        toolbarTitle.setText(getActivity().getString(currentShownActivity.getHygieneType().getResourceId()));
    }

    @Override
    protected int getHeaderButtonLayoutResourceId() {
        // The layout holding the header's start buttons on the hygiene screen.
        return R.id.hygieneTaskActivityHeaderButtonLayout;
    }

    @Override
    protected int getFinishAbortButtonsLayoutResourceId() {
        // This is the same finish/abort bar id that the other task screens use.
        return R.id.taskActivityDetailsButtonsFinishAbortLayout;
    }

    @Override
    protected int getHeaderButtonLeftStartResourceId() {
        return R.id.hygieneTaskActivityHeaderButtonLeftStart;
    }

    @Override
    protected int getHeaderButtonRightStartResourceId() {
        return R.id.hygieneTaskActivityHeaderButtonRightStart;
    }

    @Override
    protected int getHeaderButtonImageSwitcherLeftResourceId() {
        // The image switcher on the left of the hygiene header.
        return R.id.hygieneTaskActivityHeaderButtonImageSwitcherLeft;
    }
}
