/*
 * Drives the feeding screen of the task view: it starts, edits and lists feeding activities of
 * four kinds (left breast, right breast, bottle, complementary food) by filling the hooks of
 * AbstractBaseTaskFragment. Header start buttons and floating manual buttons create new
 * EatTaskActivity objects for one eat type each, while a tapped list entry is cloned into
 * currentShownActivity and edited through the amount field, the breast-milk checkbox and the food
 * type and producer spinners. The spinners draw on per-eat-type lists cached in foodTypeMap and
 * foodProducerMap, which are loaded once from ServiceFood, topped up with names found on existing
 * activities, and kept in step with storage by the add and delete helpers. Edits to a running
 * activity are saved at once; others are only flagged as changed and reported through
 * onActivityChanged. After each list refresh a background task works out, for each entry, the time
 * since the previous feeding.
 */
package de.quamerix.bcare.activities.fragments.tasks;

import android.app.Dialog;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.Spinner;
import android.widget.TextView;

import de.quamerix.bcare.activities.adapters.AbstractTaskActivitiesAdapter;
import de.quamerix.bcare.activities.adapters.spinner.FoodProducerSpinnerAdapter;
import de.quamerix.bcare.activities.adapters.spinner.FoodTypeSpinnerAdapter;
import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.activities.fragments.tasks.animations.TaskViewEatAnimations;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.dialogs.input.BottleAmountInputDialog;
import de.quamerix.bcare.dialogs.input.ComplementayFoodAmountInputDialog;
import de.quamerix.bcare.dialogs.input.TextInputDialog;
import de.quamerix.bcare.model.FoodProducer;
import de.quamerix.bcare.model.FoodType;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.BaseTaskActivity;
import de.quamerix.bcare.model.task.activities.EatTaskActivity;
import de.quamerix.bcare.model.task.activities.ExpressBreastMilkTaskActivity;
import de.quamerix.bcare.services.ServiceFood;
import de.quamerix.bcare.services.tasks.ServiceEatTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceTask;
import de.quamerix.bcare.utils.AccessibilityManager;
import de.quamerix.bcare.utils.GuiViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Binds the generic task screen to EatTaskActivity records and the ServiceEatTaskActivity service
 * type.
 */
public class EatFragment extends AbstractBaseTaskFragment<EatTaskActivity, ServiceEatTaskActivity> {

    /**
     * Cached food types per eat type, shown in the type spinner. It stays null until
     * loadAsyncDataDuringInitOrReloadTask first fills it, and the add and delete helpers then
     * change these lists in place so the spinner and the cache agree.
     */
    private Map<EEatType, List<FoodType>> foodTypeMap;
    /**
     * Cached producers per eat type; filled and kept up the same way as foodTypeMap.
     */
    private Map<EEatType, List<FoodProducer>> foodProducerMap;
    /**
     * Both spinner adapters are created in initTaskActivityDataViewExtension and refilled with the
     * current eat type's list on every showTaskActivityExtensionData.
     */
    private FoodTypeSpinnerAdapter foodTypeSpinnerAdapter;
    private FoodProducerSpinnerAdapter foodProducerSpinnerAdapter;
    private ServiceFood serviceFood;
    /**
     * Eat-type id mapped to its localized label for all four eat types, filled once in
     * initializeOnActivityCreated.
     */
    private final SparseArray<String> feedTypeStrings = new SparseArray<String>();
    /**
     * The last started gap computation. It is kept so that updateTaskActivitiesListAdapter starts
     * no second one while this one is still pending or running.
     */
    private UpdateTaskActivitiesListAsyncTask asyncTask;

    /**
     * Unit strings that are appended to the amount text, resolved once from resources at set-up.
     */
    private String amountUnitMl;
    private String amountUnitG;

    /**
     * Decides whether bottle and complementary food may be used. It is created in
     * initializeOnActivityCreated and consulted by every start-button click.
     */
    private AccessibilityManager accessibilityManager;

    /**
     * Builds a new service instance on every call, bound to the current host activity.
     */
    @Override
    protected ServiceEatTaskActivity getTaskService() {

        return new ServiceEatTaskActivity(getActivity());
    }

    @Override
    protected ETaskType getTaskType() {

        return ETaskType.EAT;
    }

    @Override
    protected int getHeaderLayoutId() {

        return R.layout.fragment_task_header_eat;
    }

    @Override
    protected int getTaskActivityDataViewExtensionLayoutId() {
        return R.layout.fragment_task_activity_data_extension_eat;
    }

    @Override
    public int getImageResourceForCompletedActivity(EatTaskActivity activity) {

        // Completed entries use the icon that the eat type itself carries.
        return activity.getEatType().getImageResourceId();
    }

    @Override
    public int getImageResourceForRunningActivity(EatTaskActivity activity) {

        // Picks the running icon by eat type: each breast side and the bottle have their own, and
        // any other type, such as complementary food, falls through to the food icon.
        return (activity.getEatType() == EEatType.LEFT_BREAST
                ? R.drawable.ic_eat_left_breast_running
                : (activity.getEatType() == EEatType.RIGHT_BREAST
                        ? R.drawable.ic_eat_right_breast_running
                        : (activity.getEatType() == EEatType.BOTTLE ?  R.drawable.ic_eat_bottle_running : R.drawable.ic_eat_food_running)));
    }

    @Override
    protected Task<EatTaskActivity> loadTask(int taskId) {

        // Loads the task together with its eat activities through a new ServiceTask.
        return new ServiceTask(getActivity()).getEatTask(taskId);
    }

    @Override
    protected void initializeOnActivityCreated() {
        // Runs the base set-up first, then wires each eat type to a header start button and a
        // floating manual-entry button: FAB 1 is left breast, 2 right breast, 3 bottle and 4
        // complementary food.
        super.initializeOnActivityCreated();

        serviceFood = new ServiceFood(getActivity());

        feedTypeStrings.put(EEatType.RIGHT_BREAST.getId(), getActivity().getString(EEatType.RIGHT_BREAST.getResourceId()));
        feedTypeStrings.put(EEatType.LEFT_BREAST.getId(), getActivity().getString(EEatType.LEFT_BREAST.getResourceId()));
        feedTypeStrings.put(EEatType.BOTTLE.getId(), getActivity().getString(EEatType.BOTTLE.getResourceId()));
        feedTypeStrings.put(EEatType.COMPLEMENTARY_FOOD.getId(), getActivity().getString(EEatType.COMPLEMENTARY_FOOD.getResourceId()));

        amountUnitMl = GuiViewUtils.getVolumeUnitForMl(getActivity());
        amountUnitG = GuiViewUtils.getWeightUnitForG(getActivity());

        // Only the left-breast start is an ImageSwitcher; the other three are ImageButtons.
        // updateActivityEnabledState later swaps this image when that breast is blocked.
        final ImageSwitcher button = (ImageSwitcher) getActivity().findViewById(R.id.eatTaskActivityHeaderButtonLeftBreastStart);
        button.setOnClickListener(new EatTaskActivityStartButtonOnClickListener(EEatType.LEFT_BREAST));
        button.setImageResource(R.drawable.selector_activity_eat_left_breast_button);

        accessibilityManager = new AccessibilityManager(getActivity());

        // Without full access, the bottle and food start buttons keep their listeners but show
        // locked icons, and their manual buttons are hidden. The start listener then refuses to
        // start these two types.
        if (!accessibilityManager.isFullAccessible()) {

            final ImageButton buttonBottle = (ImageButton) getActivity().findViewById(R.id.eatTaskActivityHeaderButtonBottleStart);
            buttonBottle.setImageResource(R.drawable.ic_eat_bottle_locked);

            final ImageButton buttonFood = (ImageButton) getActivity().findViewById(R.id.eatTaskActivityHeaderButtonComplementaryFoodStart);
            buttonFood.setImageResource(R.drawable.ic_eat_food_locked);

            getView().findViewById(R.id.taskActivityDetailsFABButton3).setVisibility(View.GONE);
            getView().findViewById(R.id.taskActivityDetailsFABButton4).setVisibility(View.GONE);
        }

        getActivity().findViewById(R.id.taskActivityDetailsFABButton1).setOnClickListener(new EatTaskActivityManuelButtonOnClickListener(EEatType.LEFT_BREAST));
        getActivity().findViewById(R.id.eatTaskActivityHeaderButtonRightBreastStart).setOnClickListener(new EatTaskActivityStartButtonOnClickListener(EEatType.RIGHT_BREAST));

        getActivity().findViewById(R.id.taskActivityDetailsFABButton2).setOnClickListener(new EatTaskActivityManuelButtonOnClickListener(EEatType.RIGHT_BREAST));
        getActivity().findViewById(R.id.eatTaskActivityHeaderButtonBottleStart).setOnClickListener(new EatTaskActivityStartButtonOnClickListener(EEatType.BOTTLE));

        getActivity().findViewById(R.id.taskActivityDetailsFABButton3).setOnClickListener(new EatTaskActivityManuelButtonOnClickListener(EEatType.BOTTLE));
        getActivity().findViewById(R.id.eatTaskActivityHeaderButtonComplementaryFoodStart).setOnClickListener(new EatTaskActivityStartButtonOnClickListener(EEatType.COMPLEMENTARY_FOOD));

        getActivity().findViewById(R.id.taskActivityDetailsFABButton4).setOnClickListener(new EatTaskActivityManuelButtonOnClickListener(EEatType.COMPLEMENTARY_FOOD));
    }

    @Override
    protected void initializeOrUpdateView(Task<EatTaskActivity> task) {

        // While an activity is running or one is open in the detail view, the right-breast, bottle
        // and food start buttons are hidden. Only an open activity also renames the toolbar after
        // its eat type. Nothing here shows the buttons again when neither case holds.
        if (task.getRunningTaskActivity() != null || currentShownActivity != null) {

            getActivity().findViewById(R.id.eatTaskActivityHeaderButtonRightBreastStart).setVisibility(View.GONE);
            getActivity().findViewById(R.id.eatTaskActivityHeaderButtonBottleStart).setVisibility(View.GONE);
            getActivity().findViewById(R.id.eatTaskActivityHeaderButtonComplementaryFoodStart).setVisibility(View.GONE);

            if (currentShownActivity != null) {

                setToolbarTitle(getString(currentShownActivity.getEatType().getResourceId()));
            }
        }
    }

    @Override
    protected void updateTaskActivitiesListAdapter(List<EatTaskActivity> activities) {

        // Sorts the list in place by the activities' own compareTo before handing it to the
        // adapter.
        Collections.sort(activities, new Comparator<EatTaskActivity>() {
            @Override
            public int compare(EatTaskActivity lhs, EatTaskActivity rhs) {
                return lhs.compareTo(rhs);
            }
        });

        getTaskActivitiesListAdapter().setTaskActivityItems(activities);

        // Starts a new gap computation only if none exists or the last one was cancelled or has
        // finished. Refreshes that arrive while one is pending or running therefore queue nothing,
        // and the running task reads getTask() again when it finishes.
        if (asyncTask == null || asyncTask.isCancelled() || asyncTask.getStatus() == AsyncTask.Status.FINISHED) {

            asyncTask = new UpdateTaskActivitiesListAsyncTask();
            // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of waiting
            // in the default serial queue.
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void loadAsyncDataDuringInitOrReloadTask(Task<EatTaskActivity> task) {

        // Runs during init or task reload. The food maps are fetched from ServiceFood only the
        // first time. After that, every food type or producer name found on the task's activities,
        // but missing from its eat type's cached list (compared ignoring case), is appended in
        // memory only and is not persisted.
        if (foodTypeMap == null) {

            foodTypeMap = serviceFood.getFoodTypes();
        }

        if (foodProducerMap == null) {

            foodProducerMap = serviceFood.getFoodProducers();
        }

        if (task != null && !task.getTaskActivities().isEmpty()) {

            for (EatTaskActivity eatActivity : task.getTaskActivities()) {

                if (StringUtils.isNotEmpty(eatActivity.getFoodType())) {

                    boolean contains = false;

                    // An eat type with no cached list is skipped here; addNewFoodTypeEntry creates
                    // the list instead.
                    List<FoodType> eatTypes = foodTypeMap.get(eatActivity.getEatType());

                    if (eatTypes != null) {

                        for (FoodType type : eatTypes) {

                            if (type.getName().equalsIgnoreCase(eatActivity.getFoodType())) {
                                contains = true;
                                break;
                            }
                        }

                        // For example, with a cached list of [Rice], an activity holding "rice"
                        // adds nothing, while one holding "Oats" appends Oats.
                        if (!contains) {
                            eatTypes.add(new FoodType(eatActivity.getFoodType(), eatActivity.getEatType()));
                        }
                    }
                }

                if (StringUtils.isNotEmpty(eatActivity.getFoodProducer())) {

                    boolean contains = false;

                    List<FoodProducer> eatProducers = foodProducerMap.get(eatActivity.getEatType());

                    // continue skips only this activity's producer check, which is the last step
                    // of the loop body, so it acts like the null skip for food types.
                    if (eatProducers == null) {
                        continue;
                    }

                    for (FoodProducer producer : eatProducers) {

                        if (producer.getName().equalsIgnoreCase(eatActivity.getFoodProducer())) {
                            contains = true;
                            break;
                        }
                    }

                    if (!contains) {
                        eatProducers.add(new FoodProducer(eatActivity.getFoodProducer(), eatActivity.getEatType()));
                    }
                }
            }
        }
    }

    /**
     * Gives each list entry the time since the earlier feeding. The service lookup runs off the
     * main thread, and the adapter is fed on the main thread. The Integer parameters are never
     * read.
     */
    private class UpdateTaskActivitiesListAsyncTask extends AsyncTask<Integer, Void, Map<Integer, Calendar>> {

        @Override
        protected Map<Integer, Calendar> doInBackground(Integer... params) {

            // Asks the service about the selected child and the current task. Each value in the
            // result is the end time a gap is measured from, keyed by activity id.
            return getTaskService().getLastEndedEatTaskActivity(getSelectedChild().getId(), getTask());
        }

        @Override
        protected void onPostExecute(Map<Integer, Calendar> result) {

            // The fragment may have been detached, or its task or adapter cleared, while the
            // lookup ran; in that case the result is dropped.
            if (getActivity() == null || getTask() == null || getTask().getTaskActivities() == null || getTaskActivitiesListAdapter() == null) {
                return;
            }

            List<AbstractTaskActivitiesAdapter.TaskActivityData<EatTaskActivity>> activityDatas = new ArrayList<AbstractTaskActivitiesAdapter.TaskActivityData<EatTaskActivity>>();
            AbstractTaskActivitiesAdapter.TaskActivityData<EatTaskActivity> activityData;

            // Holds the latest end time seen so far in this pass for each eat type. It is used
            // when the service gave no entry for an activity.
            Map<EEatType, Calendar> lastTimeForEatTyp = new HashMap<EEatType, Calendar>();

            // Walks from the last index to the first and inserts each entry at the front.
            // activityDatas thus keeps the task's own order, while reference end times carry from
            // higher indices to lower ones.
            for (int i = getTask().getTaskActivities().size() - 1; i >= 0; i--) {

                EatTaskActivity activity = getTask().getTaskActivities().get(i);
                activityData = new AbstractTaskActivitiesAdapter.TaskActivityData<EatTaskActivity>(activity);
                activityDatas.add(0, activityData);

                // A service entry wins: the gap is this start minus that end. For example, a start
                // of 12:30 against an end of 10:00 gives 9,000,000 ms. A finished activity then
                // becomes the reference for its eat type; a running one never does, since it has
                // not ended.
                if (result.containsKey(activity.getId())) {

                    Calendar endTime = result.get(activity.getId());
                    activityData.setTimeBetween(activity.getStartTime().getTimeInMillis() - endTime.getTimeInMillis(),
                            endTime.getTimeZone());

                    if (!activity.isRunning()) {

                        lastTimeForEatTyp.put(activity.getEatType(), activity.getEndTime());
                    }
                } else {

                    // Without a service entry, the gap is measured from the stored end time of the
                    // same eat type, and only when this start is later. An equal or earlier start
                    // gets no gap and leaves the stored reference as it was.
                    Calendar endTime = lastTimeForEatTyp.get(activity.getEatType());

                    if (endTime != null && activity.getStartTime().compareTo(endTime) > 0) {

                        activityData.setTimeBetween(activity.getStartTime().getTimeInMillis() - endTime.getTimeInMillis(),
                                activity.getStartTime().getTimeZone());

                        if (!activity.isRunning()) {

                            lastTimeForEatTyp.put(activity.getEatType(), activity.getEndTime());
                        }
                    } else if (endTime == null && !activity.isRunning()) {

                        // The first finished activity of a type met in the pass gets no gap
                        // itself; it only seeds the reference for its type.
                        lastTimeForEatTyp.put(activity.getEatType(), activity.getEndTime());
                    }
                }
            }

            getTaskActivitiesListAdapter().setTaskActivityDataItems(activityDatas);
        }
    }

    @Override
    protected AbstractTaskActivitiesAdapter<EatTaskActivity> createTaskActivitiesAdapter() {
        return new AbstractTaskActivitiesAdapter.EatTaskActivitiesAdapter(getActivity(), new AbstractTaskActivitiesAdapter.OnTaskActivityClickedListener<EatTaskActivity>() {

            @Override
            public void onItemClicked(EatTaskActivity item) {

                // The tapped entry is cloned, so edits in the detail view change only
                // currentShownActivity and not the list item.
                currentShownActivity = BaseTaskActivity.cloneActivity(item);
                showFullTaskActivityData();
            }
        });
    }

    /**
     * Every activity ends through the base class, which saves it; bottle and complementary food
     * then ask for an amount through a dialog told to save the activity again.
     */
    @Override
    protected void onActivityEnded(EatTaskActivity activity) {

        super.onActivityEnded(activity);

        if (activity.getEatType() == EEatType.BOTTLE) {

            BottleAmountInputDialog dialog = new BottleAmountInputDialog();
            dialog.setSaveTaskActivity(true);
            dialog.show(this);
        } else if (activity.getEatType() == EEatType.COMPLEMENTARY_FOOD) {

            ComplementayFoodAmountInputDialog dialog = new ComplementayFoodAmountInputDialog();
            dialog.setSaveTaskActivity(true);
            dialog.show(this);
        }
    }

    @Override
    protected void showTaskActivityExtensionData(EatTaskActivity activity) {

        // Fills the detail view for one activity. Bottle and complementary food get the amount,
        // food type and producer rows; breast feedings hide all three.
        TextView label = (TextView) getView().findViewById(R.id.taskActivityDataTitle);
        label.setText(activity.getEatType().getResourceId());

        final EditText amountInput = (EditText) getView().findViewById(R.id.taskActivityDataAmountInputEditText);
        // Bottle amounts use the ml unit and every other type uses g. For example, a bottle with
        // amount 120 shows 120, a space, then the ml string.
        String amountUnit = (activity.getEatType() == EEatType.BOTTLE ? amountUnitMl : amountUnitG);
        amountInput.setText(String.valueOf(activity.getAmount()) + " " + amountUnit);

        // A missing end time means the activity is still running, so the amount stays read-only
        // until it ends.
        if (activity.getEndTime() == null) {
            amountInput.setEnabled(false);
        } else {
            amountInput.setEnabled(true);
        }

        final View taskActivityDataAmountLayout = getView().findViewById(R.id.eatActivityDataAmountLayout);
        final View taskActivityDataFoodTypeLayout = getView().findViewById(R.id.taskActivityDataFoodTypeLayout);
        final View taskActivityDataFoodProducerLayout = getView().findViewById(R.id.taskActivityDataFoodProducerLayout);
        final View taskActivityDataFoodBottleContentBreastMilkCheckboxLayout = getView().findViewById(R.id.taskActivityDataFoodBottleContentBreastMilkCheckboxLayout);

        // Hides the breast-milk row first and shows it again only for bottles, so it never lingers
        // after moving to another type.
        taskActivityDataFoodBottleContentBreastMilkCheckboxLayout.setVisibility(View.GONE);

        if (activity.getEatType() == EEatType.BOTTLE || activity.getEatType() == EEatType.COMPLEMENTARY_FOOD) {

            taskActivityDataAmountLayout.setVisibility(View.VISIBLE);
            taskActivityDataFoodTypeLayout.setVisibility(View.VISIBLE);
            taskActivityDataFoodProducerLayout.setVisibility(View.VISIBLE);

            if (activity.getEatType() == EEatType.BOTTLE) {
                taskActivityDataFoodBottleContentBreastMilkCheckboxLayout.setVisibility(View.VISIBLE);

                CheckBox breastMilkCheckbox = (CheckBox) getView().findViewById(R.id.taskActivityDataFoodBottleContentBreastMilkCheckbox);
                // setChecked calls the change listener only when the state flips; that listener
                // also locks or unlocks the food controls.
                breastMilkCheckbox.setChecked(activity.isBottleContentBreastMilk());
            }

            final List<FoodType> foodTypes;
            int index;
            Spinner spinner;

            // Refills the adapter with this eat type's cached list on every show, so one adapter
            // serves both bottle and food.
            foodTypes = foodTypeMap.get(activity.getEatType());
            foodTypeSpinnerAdapter.setFoodData(foodTypes);
            index = foodTypeSpinnerAdapter.getPosition(activity.getFoodType());
            spinner = (Spinner) getView().findViewById(R.id.taskActivityDataFoodTypeSpinner);

            // While the selection is set by code, the listener is removed. It is then replaced by
            // a new one whose enabled flag starts false, so the next selection callback is
            // swallowed instead of writing back into the activity. Nothing happens on an empty
            // adapter or when the position already matches.
            if (foodTypeSpinnerAdapter.getCount() > 0 && spinner.getSelectedItemPosition() != index) {

                spinner.setOnItemSelectedListener(null);
                spinner.setSelection(index);
                spinner.setOnItemSelectedListener(new FoodTypeOnItemSelectedListener());
            }

            getView().findViewById(R.id.taskActivityDataFoodTypeAddButton).setVisibility(View.VISIBLE);

            // Delete is enabled only when the activity's value sits after the first position; a
            // lookup that gives 0 or less leaves it disabled.
            getView().findViewById(R.id.taskActivityDataFoodTypeDeleteButton).setEnabled(index > 0);

            final List<FoodProducer> foodProducers;

            foodProducers = foodProducerMap.get(activity.getEatType());
            foodProducerSpinnerAdapter.setFoodData(foodProducers);
            index = foodProducerSpinnerAdapter.getPosition(activity.getFoodProducer());

            ImageButton imageButton = (ImageButton) getView().findViewById(R.id.taskActivityDataFoodProducerDeleteButton);
            imageButton.setEnabled(index > 0);

            spinner = (Spinner) getView().findViewById(R.id.taskActivityDataFoodProducerSpinner);

            // Same guarded re-selection as for the food type spinner, with a new producer
            // listener.
            if (foodProducerSpinnerAdapter.getCount() > 0 && spinner.getSelectedItemPosition() != index) {

                spinner.setOnItemSelectedListener(null);
                spinner.setSelection(index);
                spinner.setOnItemSelectedListener(new FoodProducerOnItemSelectedListener());
            }
        } else {

            taskActivityDataAmountLayout.setVisibility(View.GONE);
            taskActivityDataFoodTypeLayout.setVisibility(View.GONE);
            taskActivityDataFoodProducerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initTaskActivityDataViewExtension() {

        // Runs once to set up the detail view: it creates both spinner adapters and wires the
        // amount field, the add and delete buttons, and the breast-milk checkbox. The
        // item-selected listeners are cleared here; showTaskActivityExtensionData attaches them
        // later.
        final EditText amountInput = (EditText) getView().findViewById(R.id.taskActivityDataAmountInputEditText);
        amountInput.setOnClickListener(new AmountInputDialogOnClickListener());

        final Spinner foodTypeSpinner = (Spinner) getView().findViewById(R.id.taskActivityDataFoodTypeSpinner);
        foodTypeSpinner.setOnItemSelectedListener(null);
        foodTypeSpinnerAdapter = new FoodTypeSpinnerAdapter(this, new FoodType("", EEatType.COMPLEMENTARY_FOOD));
        foodTypeSpinner.setAdapter(foodTypeSpinnerAdapter);

        final ImageButton foodTypeAddButton = (ImageButton) getView().findViewById(R.id.taskActivityDataFoodTypeAddButton);
        foodTypeAddButton.setOnClickListener(new AddFoodTypeOnClickListener());

        final ImageButton foodTypeDeleteButton = (ImageButton) getView().findViewById(R.id.taskActivityDataFoodTypeDeleteButton);
        foodTypeDeleteButton.setOnClickListener(new DeleteFoodTypeOnClickListener());

        final Spinner foodProducerSpinner = (Spinner) getView().findViewById(R.id.taskActivityDataFoodProducerSpinner);
        foodProducerSpinner.setOnItemSelectedListener(null);
        foodProducerSpinnerAdapter = new FoodProducerSpinnerAdapter(this, new FoodProducer("", EEatType.COMPLEMENTARY_FOOD));
        foodProducerSpinner.setAdapter(foodProducerSpinnerAdapter);

        final ImageButton foodProducerAddButton = (ImageButton) getView().findViewById(R.id.taskActivityDataFoodProducerAddButton);
        foodProducerAddButton.setOnClickListener(new AddFoodProducerOnTypeOnClickListener());

        final ImageButton foodProducerDeleteButton = (ImageButton) getView().findViewById(R.id.taskActivityDataFoodProducerDeleteButton);
        foodProducerDeleteButton.setOnClickListener(new DeleteFoodProducerOnTypeOnClickListener());

        final CheckBox checkBoxBreastMilk = (CheckBox) getView().findViewById(R.id.taskActivityDataFoodBottleContentBreastMilkCheckbox);
        checkBoxBreastMilk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The checkbox is ignored before a task is loaded or while no activity is open.
                if (getTask() != null && currentShownActivity != null) {

                    // The value is written only when it differs. A running activity is saved at
                    // once, and a finished one is reported as changed for later saving.
                    if (currentShownActivity.isBottleContentBreastMilk() != isChecked) {

                        currentShownActivity.setBottleContentBreastMilk(isChecked);
                        currentShownActivity.setChanged(true);

                        if (currentShownActivity.isRunning()) {
                            createOrUpdateTaskActivity(currentShownActivity);
                        } else {
                            onActivityChanged(currentShownActivity);
                        }
                    }

                    // Whether or not the value changed, the food type and producer controls follow
                    // the box: checked breast milk locks them all, and unchecked unlocks them.
                    foodTypeSpinner.setEnabled(!isChecked);
                    foodTypeSpinnerAdapter.setEditable(!isChecked);
                    foodTypeAddButton.setEnabled(!isChecked);
                    foodTypeDeleteButton.setEnabled(!isChecked);

                    foodProducerSpinner.setEnabled(!isChecked);
                    foodProducerSpinnerAdapter.setEditable(!isChecked);
                    foodProducerAddButton.setEnabled(!isChecked);
                    foodProducerDeleteButton.setEnabled(!isChecked);
                }
            }
        });

        // Tapping anywhere on the row toggles the box, which then runs the listener above.
        getActivity().findViewById(R.id.taskActivityDataFoodBottleContentBreastMilkCheckboxLayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                checkBoxBreastMilk.setChecked(!checkBoxBreastMilk.isChecked());
            }
        });
    }

    @Override
    protected void updateActivityEnabledState(Task<EatTaskActivity> activity, Task<BaseTaskActivity> realTask) {

        // While the running task is breast milk expressing, the breast being expressed, taken from
        // that task's last activity, gets a blocked icon and is disabled, and the other breast is
        // restored. Any other running task falls back to the base rule.
        if (realTask.getTaskType() == ETaskType.EXPRESS_BREAST_MILK) {

            // Reloads the express task by the running task's id and takes its last activity.
            final ExpressBreastMilkTaskActivity expressTask = (ExpressBreastMilkTaskActivity) new ServiceTask(getActivity()).getExpressBreastMilkTask(
                    realTask.getId()).getLastTaskActivity();

            if (expressTask.getType() == EEatType.LEFT_BREAST) {

                final ImageSwitcher leftBreastButton = (ImageSwitcher) getActivity().findViewById(R.id.eatTaskActivityHeaderButtonLeftBreastStart);
                // Both branches reattach the left-breast start listener; they differ only in the
                // image and the enabled state.
                leftBreastButton.setOnClickListener(new EatTaskActivityStartButtonOnClickListener(EEatType.LEFT_BREAST));
                leftBreastButton.setImageResource(R.drawable.ic_eat_left_breast_blocked);
                leftBreastButton.setEnabled(false);
            } else {

                final ImageSwitcher leftBreastButton = (ImageSwitcher) getActivity().findViewById(R.id.eatTaskActivityHeaderButtonLeftBreastStart);
                leftBreastButton.setOnClickListener(new EatTaskActivityStartButtonOnClickListener(EEatType.LEFT_BREAST));
                leftBreastButton.setImageResource(R.drawable.selector_activity_eat_left_breast_button);
                leftBreastButton.setEnabled(true);
            }

            if (expressTask.getType() == EEatType.RIGHT_BREAST) {

                final ImageButton rightBreastButton = (ImageButton) getActivity().findViewById(R.id.eatTaskActivityHeaderButtonRightBreastStart);
                rightBreastButton.setImageResource(R.drawable.ic_eat_right_breast_blocked);
                rightBreastButton.setEnabled(false);
            } else {

                final ImageButton rightBreastButton = (ImageButton) getActivity().findViewById(R.id.eatTaskActivityHeaderButtonRightBreastStart);
                rightBreastButton.setImageResource(R.drawable.selector_activity_eat_right_breast_button);
                rightBreastButton.setEnabled(true);
            }
        } else {

            super.updateActivityEnabledState(activity, realTask);
        }
    }

    @Override
    public EatTaskActivity getCurrentRunningTaskActivity() {

        return super.getCurrentRunningTaskActivity();
    }


    @Override
    public int getToolbarTitleResourceId() {

        return R.string.text_task_eat;
    }

    /**
     * Requires a shown activity for the result. Nothing happens when the amount is unchanged and
     * no save is asked for. A running activity, or an explicit save (the end of an activity), is
     * written at once; otherwise the change waits.
     */
    public boolean setAmount(int amount, boolean save) {

        if (currentShownActivity != null && (currentShownActivity.getAmount() != amount || save)) {

            currentShownActivity.setAmount(amount);
            currentShownActivity.setChanged(true);

            if (currentShownActivity.isRunning() || save) {
                createOrUpdateTaskActivity(currentShownActivity);
            }

            // The detail view is redrawn after any change, whether it was saved or not.
            updateFullTaskActivityData();
        }

        return currentShownActivity.isChanged();
    }

    /**
     * Needs an open activity. It sets the producer only when the name differs ignoring case, so a
     * change from "Brand" to "brand" counts as no change. A running activity is saved at once; a
     * finished one is only flagged. It returns the changed flag, which may already be true from
     * earlier edits.
     */
    public boolean setFoodProducerValue(FoodProducer producer) {

        if (!producer.getName().equalsIgnoreCase(currentShownActivity.getFoodProducer())) {

            currentShownActivity.setFoodProducer(producer.getName());
            currentShownActivity.setChanged(true);

            if (currentShownActivity.isRunning()) {
                createOrUpdateTaskActivity(currentShownActivity);
            }

            updateFullTaskActivityData();
        }

        return currentShownActivity.isChanged();
    }

    /**
     * Empty input is ignored. A name already present, ignoring case, is neither added, selected
     * nor stored. Otherwise it is added to the cache, persisted (which gives it its id) and set on
     * the shown activity, in that order; a missing list for the eat type is created first.
     */
    private void addNewFoodProducerEntry(String value) {

        if (StringUtils.isNotEmpty(value)) {

            final EEatType eatType = currentShownActivity.getEatType();
            List<FoodProducer> eatProducers = foodProducerMap.get(eatType);
            boolean contains = false;

            final FoodProducer producer = new FoodProducer(value, eatType);

            if (eatProducers != null) {

                for (FoodProducer eatProducer : eatProducers) {

                    if (eatProducer.getName().equalsIgnoreCase(producer.getName())) {

                        contains = true;
                        break;
                    }
                }
            } else {

                eatProducers = new ArrayList<FoodProducer>();
                foodProducerMap.put(eatType, eatProducers);
            }

            if (!contains) {

                eatProducers.add(producer);
                serviceFood.insertFoodProducer(producer);
                setFoodProducerValue(producer);
            }
        }
    }

    /**
     * Clears the producer on the given activity, saving at once if it is running, and redraws the
     * detail view. Only then does it drop the entry from the cached list, using FoodProducer
     * equality, and delete it from storage.
     */
    public void deleteFoodProducerEntry(EatTaskActivity activity, FoodProducer producer) {

        activity.setFoodProducer("");
        activity.setChanged(true);

        if (activity.isRunning()) {
            createOrUpdateTaskActivity(activity);
        }

        updateFullTaskActivityData();

        final List<FoodProducer> eatProducer = foodProducerMap.get(activity.getEatType());

        if (eatProducer != null) {

            eatProducer.remove(producer);
        }

        serviceFood.deleteFoodProducer(producer);
    }

    /**
     * Works like setFoodProducerValue for the food type: case-insensitive comparison, immediate
     * save only when running, and it returns the changed flag.
     */
    public boolean setFoodTypeValue(FoodType type) {

        if (!type.getName().equalsIgnoreCase(currentShownActivity.getFoodType())) {

            currentShownActivity.setFoodType(type.getName());
            currentShownActivity.setChanged(true);

            if (currentShownActivity.isRunning()) {
                createOrUpdateTaskActivity(currentShownActivity);
            }

            updateFullTaskActivityData();
        }

        return currentShownActivity.isChanged();
    }

    /**
     * Works like addNewFoodProducerEntry for food types. Empty input is ignored and a name already
     * cached is skipped; otherwise the entry is cached, inserted and then set on the open
     * activity, whose eat type picks the list.
     */
    private void addNewFoodTypeEntry(String value) {

        if (StringUtils.isNotEmpty(value)) {

            final EEatType eatType = currentShownActivity.getEatType();
            List<FoodType> eatTypes = foodTypeMap.get(eatType);
            boolean contains = false;

            final FoodType foodType = new FoodType(value, eatType);

            if (eatTypes != null) {

                for (FoodType eatType2 : eatTypes) {

                    if (eatType2.getName().equalsIgnoreCase(foodType.getName())) {

                        contains = true;
                        break;
                    }
                }
            } else {

                eatTypes = new ArrayList<FoodType>();
                foodTypeMap.put(eatType, eatTypes);
            }

            if (!contains) {

                eatTypes.add(foodType);
                serviceFood.insertFoodType(foodType);
                setFoodTypeValue(foodType);
            }
        }
    }

    /**
     * Works like deleteFoodProducerEntry: it clears and saves the activity's food type first, then
     * removes the entry from the cache and from storage.
     */
    public void deleteFoodTypeEntry(EatTaskActivity activity,  FoodType foodType) {

        activity.setFoodType("");
        activity.setChanged(true);

        if (activity.isRunning()) {
            createOrUpdateTaskActivity(activity);
        }

        updateFullTaskActivityData();

        final List<FoodType> eatTypes = foodTypeMap.get(activity.getEatType());

        if (eatTypes != null) {

            eatTypes.remove(foodType);
        }

        serviceFood.deleteFoodType(foodType);
    }

    @Override
    protected boolean isCouldStartNewTask(Task<BaseTaskActivity> runningActivity) {

        // Answers no for any running task passed in.
        return false;
    }

    @Override
    protected String getNotificationTaskActivityContentName() {

        // The notification names the running activity's eat type, and falls back to the base text
        // when nothing is running.
        return (getCurrentRunningTaskActivity() != null
                ? getString(getCurrentRunningTaskActivity().getEatType().getResourceId())
                : super.getNotificationTaskActivityContentName());
    }

    @Override
    protected TaskViewEatAnimations getTaskViewAnimations() {

        return new TaskViewEatAnimations(this, getToolbar());
    }

    @Override
    protected int getToolbarExtensionTitle() {

        return R.string.text_task_eat;
    }

    @Override
    protected int getToolbarExtensionImageResource() {

        return R.drawable.ic_eat;
    }

    /**
     * Start button bound to one eat type; new activities come from createNewTaskActivity with that
     * type.
     */
    private class EatTaskActivityStartButtonOnClickListener extends TaskActivityStartButtonOnClickListener {

        private final EEatType eatType;

        public EatTaskActivityStartButtonOnClickListener(EEatType eatTye) {

            this.eatType = eatTye;
        }

        /**
         * synchronized locks this listener instance, so overlapping clicks on the same button are
         * handled one at a time.
         */
        @Override
        public synchronized void onClick(View view) {

            // without full access only breast feeding may be started
            if (accessibilityManager.isFullAccessible() || eatType == EEatType.LEFT_BREAST || eatType == EEatType.RIGHT_BREAST) {
                super.onClick(view);
            }
        }

        @Override
        protected EatTaskActivity createNewTaskActivity() {

            // Id -1 marks an unsaved activity. It also fails the id > 0 test that decides whether
            // the amount dialog opens with a preset value.
            return new EatTaskActivity(-1, eatType);
        }
    }

    /**
     * Counterpart used by the floating manual buttons; unlike the start listener, it runs no
     * access check.
     */
    private class EatTaskActivityManuelButtonOnClickListener extends TaskActivityManuelButtonOnClickListener {

        private final EEatType eatType;

        public EatTaskActivityManuelButtonOnClickListener(EEatType eatType) {

            this.eatType = eatType;
        }

        @Override
        protected EatTaskActivity createNewTaskActivity() {

            return new EatTaskActivity(-1, eatType);
        }
    }

    /**
     * Reacts to food type picks. enabled starts false, so the first onItemSelected after
     * attaching, such as the one a Spinner sends for its initial selection, only arms the
     * listener. Later picks set the food type, refresh the delete button and report the change.
     */
    private class FoodTypeOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        private boolean enabled = false;

        public void setEnabled(boolean enabled) {

            this.enabled = enabled;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            if (currentShownActivity != null && enabled) {

                final FoodType foodType = (FoodType) parent.getItemAtPosition(position);
                setFoodTypeValue(foodType);

                // Delete is enabled only for an entry with a non-empty name.
                getView().findViewById(R.id.taskActivityDataFoodTypeDeleteButton).setEnabled(StringUtils.isNotEmpty(foodType.getName()));

                // The change is reported even when setFoodTypeValue found nothing new, unlike in
                // the producer listener.
                onActivityChanged(currentShownActivity);
            }

            enabled = true;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    private class FoodProducerOnItemSelectedListener  implements AdapterView.OnItemSelectedListener {

        private boolean enabled = false;

        public void setEnabled(boolean enabled) {

            this.enabled = enabled;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            if (enabled) {

                final FoodProducer producer = (FoodProducer) parent.getItemAtPosition(position);

                // Only a real change, or an earlier unsaved one, is reported.
                if (setFoodProducerValue(producer)) {

                    onActivityChanged(currentShownActivity);
                }

                ImageButton imageButton = (ImageButton) getView().findViewById(R.id.taskActivityDataFoodProducerDeleteButton);
                imageButton.setEnabled(StringUtils.isNotEmpty(producer.getName()));
            }

            enabled = true;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Opens the amount dialog that matches a finished bottle or food activity; taps on running or
     * breast activities do nothing.
     */
    private class AmountInputDialogOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            if (!currentShownActivity.isRunning()) {

                if (currentShownActivity.getEatType() == EEatType.BOTTLE) {

                    BottleAmountInputDialog dialog = new BottleAmountInputDialog();

                    // The current amount is preset only for a saved activity or a positive amount.
                    // For example, a new entry with amount 0 opens the dialog without a preset
                    // value.
                    if (currentShownActivity.getId() > 0 || currentShownActivity.getAmount() > 0) {

                        dialog.setCurrentValue(currentShownActivity.getAmount());
                    }

                    dialog.show(EatFragment.this);
                } else if (currentShownActivity.getEatType() == EEatType.COMPLEMENTARY_FOOD) {

                    ComplementayFoodAmountInputDialog dialog = new ComplementayFoodAmountInputDialog();

                    if (currentShownActivity.getId() > 0 || currentShownActivity.getAmount() > 0) {

                        dialog.setCurrentValue(currentShownActivity.getAmount());
                    }

                    dialog.show(EatFragment.this);
                }
            }
        }
    }

    /**
     * Text dialog for a new food type name. On confirm, it passes the text to the target
     * fragment's addNewFoodTypeEntry when that target is an EatFragment, and it returns true in
     * every case.
     */
    public static class FoodTypeInputDialog extends TextInputDialog {

        @Override
        protected int getTitle() {

            return R.string.dialog_content_type_title;
        }

        @Override
        protected View.OnClickListener getConfirmationButtonOnClickListener(Dialog dialog) {

            return new TextInputDialogOkButtonOnClickListener() {

                @Override
                protected boolean onClick(String value) {

                    if (getTargetFragment() instanceof EatFragment) {
                        ((EatFragment) getTargetFragment()).addNewFoodTypeEntry(value);
                    }

                    return true;
                }
            };
        }
    }

    private class AddFoodTypeOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Shows the name dialog with this fragment as its target, which is how the entered
            // text finds its way back.
            new FoodTypeInputDialog().show(EatFragment.this);
        }
    }

    /**
     * Deletes the selected food type from the open activity, the cache and storage. It then
     * removes it from the spinner and selects position 0, with the item listener switched off
     * around these changes, before reporting the activity as changed.
     */
    private class DeleteFoodTypeOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            final Spinner foodTypeSpinner = (Spinner) getView().findViewById(R.id.taskActivityDataFoodTypeSpinner);
            final Object item = foodTypeSpinner.getSelectedItem();

            if (item != null && item instanceof FoodType) {

                final FoodType foodType = (FoodType) item;
                deleteFoodTypeEntry(currentShownActivity, foodType);

                FoodTypeOnItemSelectedListener listener = (FoodTypeOnItemSelectedListener) foodTypeSpinner.getOnItemSelectedListener();
                listener.setEnabled(false);

                FoodTypeSpinnerAdapter adapter = (FoodTypeSpinnerAdapter) foodTypeSpinner.getAdapter();
                adapter.remove(foodType);

                foodTypeSpinner.setSelection(0);
                listener.setEnabled(true);

                onActivityChanged(currentShownActivity);
            }
        }
    }

    /**
     * Text dialog for a new producer name. It passes confirmed text to addNewFoodProducerEntry
     * when the target is an EatFragment, and always returns true.
     */
    public static class FoodProducerInputDialog extends TextInputDialog {

        @Override
        protected int getTitle() {

            return R.string.dialog_content_company_title;
        }

        @Override
        protected View.OnClickListener getConfirmationButtonOnClickListener(Dialog dialog) {

            return new TextInputDialogOkButtonOnClickListener() {

                @Override
                protected boolean onClick(String value) {

                    if (getTargetFragment() instanceof EatFragment) {
                        ((EatFragment) getTargetFragment()).addNewFoodProducerEntry(value);
                    }

                    return true;
                }
            };
        }
    }

    private class AddFoodProducerOnTypeOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // No dialog opens without an open activity, since a new entry is filed under that
            // activity's eat type.
            if (currentShownActivity != null) {

                new FoodProducerInputDialog().show(EatFragment.this);
            }
        }
    }

    /**
     * Deletes the selected producer the same way as the food type delete, except that position 0
     * is selected before the entry is removed from the adapter.
     */
    private class DeleteFoodProducerOnTypeOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            final Spinner foodProducerSpinner = (Spinner) getView().findViewById(R.id.taskActivityDataFoodProducerSpinner);
            final Object item = foodProducerSpinner.getSelectedItem();

            if (item != null && item instanceof FoodProducer) {

                final FoodProducer foodProducer = (FoodProducer) item;
                deleteFoodProducerEntry(currentShownActivity, foodProducer);

                FoodProducerOnItemSelectedListener listener = (FoodProducerOnItemSelectedListener) foodProducerSpinner.getOnItemSelectedListener();
                listener.setEnabled(false);
                foodProducerSpinner.setSelection(0);
                FoodProducerSpinnerAdapter adapter = (FoodProducerSpinnerAdapter) foodProducerSpinner.getAdapter();
                adapter.remove(foodProducer);
                listener.setEnabled(true);

                onActivityChanged(currentShownActivity);
            }
        }
    }

    @Override
    public int getToolbarColorResourceId() {

        return R.color.color_eat;
    }

    @Override
    protected int getStatusBarColorResourceId() {

        return R.color.color_statusbar_eat;
    }

    @Override
    protected int getStartButtonsExtensionLayoutBackgroundColorResourceId() {

        return R.color.color_eat;
    }

    @Override
    public int getStartButtonsExtensionLayoutTriangleResourceId() {

        return R.id.eatTaskActivityHeaderButtonsTriangle;
    }

    @Override
    public int getStartButtonsLeftImageSwitcherResourceId() {

        return R.id.eatTaskActivityHeaderButtonLeftBreastStart;
    }

    @Override
    public boolean isUseTaskActivitiesList() {

        return true;
    }

    public static String getFragmentTag() {

        // Fixed tag under which this fragment can be found again.
        return "EatFragment";
    }
}
