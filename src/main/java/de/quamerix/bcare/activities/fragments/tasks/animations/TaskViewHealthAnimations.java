/*
 * Connects the shared two-activity header animations to the health screen by returning its view
 * ids. When the details open, the toolbar shows the health type's title.
 */
package de.quamerix.bcare.activities.fragments.tasks.animations;

import androidx.appcompat.widget.Toolbar;

import de.quamerix.bcare.activities.fragments.tasks.HealthFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.task.activities.HealthTaskActivity;

public class TaskViewHealthAnimations extends AbstractTaskViewForTwoActivitiesAnimations<HealthTaskActivity, HealthFragment> {

    public TaskViewHealthAnimations(HealthFragment healthtFragment, Toolbar toolbar) {
        super(healthtFragment, toolbar);
    }

    @Override
    protected void onShowDetailAnimation(HealthTaskActivity currentShownActivity) {
        // The title comes from the string resource of the shown activity's health type, not from a
        // fixed screen title.
        toolbarTitle.setText(getActivity().getString(currentShownActivity.getHealthType().getResourceId()));
    }

    @Override
    protected int getHeaderButtonLayoutResourceId() {
        // The layout holding the header's start buttons on the health screen.
        return R.id.healthTaskActivityHeaderButtonLayout;
    }

    @Override
    protected int getFinishAbortButtonsLayoutResourceId() {
        // This is the same finish/abort bar id that the other task screens use.
        return R.id.taskActivityDetailsButtonsFinishAbortLayout;
    }

    @Override
    protected int getHeaderButtonLeftStartResourceId() {
        return R.id.healthTaskActivityHeaderButtonLeftStart;
    }

    @Override
    protected int getHeaderButtonRightStartResourceId() {
        return R.id.healthTaskActivityHeaderButtonRightStart;
    }

    @Override
    protected int getHeaderButtonImageSwitcherLeftResourceId() {
        // The image switcher on the left of the health header.
        return R.id.healthTaskActivityHeaderButtonImageSwitcherLeft;
    }
}
