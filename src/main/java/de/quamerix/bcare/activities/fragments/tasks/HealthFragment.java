/*
 * Runs the health screen of the task views, where sleep and medicine activities of the selected
 * child are started, entered by hand, listed and edited. loadAsyncDataDuringInitOrReloadTask fills
 * the producer and product maps. showTaskActivityExtensionData, the add and delete buttons and the
 * entry methods then read and change those maps. Every edit takes one path: change
 * currentShownActivity, flag it changed, store medicine choices as per-child preferences, call
 * createOrUpdateTaskActivity if the activity is running, then refresh the detail view. A
 * background task works out each list row's gap to an earlier activity of the same health type.
 */
package de.quamerix.bcare.activities.fragments.tasks;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.Spinner;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;

import de.quamerix.bcare.activities.adapters.AbstractTaskActivitiesAdapter;
import de.quamerix.bcare.activities.adapters.spinner.HealthDataSpinnerAdapter;
import de.quamerix.bcare.activities.adapters.spinner.MedicineTypeSpinnerAdapter;
import de.quamerix.bcare.activities.constants.tasks.EHealthType;
import de.quamerix.bcare.activities.constants.tasks.EMedicineType;
import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.activities.fragments.tasks.animations.TaskViewAnimations;
import de.quamerix.bcare.activities.fragments.tasks.animations.TaskViewHealthAnimations;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.dialogs.input.MedicineAmountInputDialog;
import de.quamerix.bcare.dialogs.input.TemperatureInputDialog;
import de.quamerix.bcare.dialogs.input.TextInputDialog;
import de.quamerix.bcare.model.HealthData;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.BaseTaskActivity;
import de.quamerix.bcare.model.task.activities.HealthTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceHealthTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceTask;
import de.quamerix.bcare.utils.GuiViewUtils;
import de.quamerix.bcare.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class HealthFragment extends AbstractBaseTaskFragment<HealthTaskActivity, ServiceHealthTaskActivity> {

    /**
     * Producer entries per health type, filled by loadAsyncDataDuringInitOrReloadTask. The
     * producer spinner shows the list for the shown activity's type. Adding and deleting change
     * this list, the adapter and the service together, so all three stay in step.
     */
    private Map<EHealthType, List<HealthData>> healthProducers;
    /**
     * Product entries per health type. This map is loaded, shown and changed the same way as
     * healthProducers, but for the product spinner.
     */
    private Map<EHealthType, List<HealthData>> healthProducts;
    private ServiceHealthTaskActivity serviceHealthTaskActivity;
    private MedicineTypeSpinnerAdapter medicineTypeSpinnerAdapter;
    private HealthDataSpinnerAdapter healthProducerAdapter;
    private HealthDataSpinnerAdapter healthProductAdapter;
    /**
     * The three selection listeners are created once and reused. Code that calls setEnabled(false)
     * before a programmatic selection must reach the same instance the spinner will call back, or
     * the suppression has no effect.
     */
    private final MedicineTypeOnItemSelectedListener medicineTypeOnItemSelectedListener = new MedicineTypeOnItemSelectedListener();
    private final HealthProducerOnItemSelectedListener healthProducerOnItemSelectedListener = new HealthProducerOnItemSelectedListener();
    private final HealthProductOnItemSelectedListener healthProductOnItemSelectedListener = new HealthProductOnItemSelectedListener();
    /**
     * The most recent gap-calculation task. It is kept so that updateTaskActivitiesListAdapter
     * starts a new one only when no earlier task is still pending.
     */
    private UpdateTaskActivitiesListAsyncTask asyncTask;

    @Override
    protected void initializeOnActivityCreated() {
        // The service is created before the superclass initialisation. That way getTaskService()
        // already returns a non-null service if that initialisation asks for it.
        serviceHealthTaskActivity = new ServiceHealthTaskActivity(getActivity());
        super.initializeOnActivityCreated();

        // init left start button
        ImageButton startHealthSleep = (ImageButton) getView().findViewById(R.id.healthTaskActivityHeaderButtonLeftStart);
        // The left header button starts a sleep activity, and the right one, set up below, starts
        // a medicine activity.
        startHealthSleep.setOnClickListener(new HealthTaskActivityStartButtonOnClickListener(EHealthType.SLEEP));

        // init right start button
        ImageButton startHealthMedicine = (ImageButton) getView().findViewById(R.id.healthTaskActivityHeaderButtonRightStart);
        startHealthMedicine.setOnClickListener(new HealthTaskActivityStartButtonOnClickListener(EHealthType.MEDICINE));

        // Floating buttons 1 and 2 create a sleep or medicine entry by hand instead of starting a
        // timed one.
        FloatingActionButton manuelSleep = (FloatingActionButton) getView().findViewById(R.id.taskActivityDetailsFABButton1);
        manuelSleep.setOnClickListener(new HealthTaskActivityManuelButtonOnClickListener(EHealthType.SLEEP));
        manuelSleep.setIcon(R.drawable.ic_fab_health_sleep);

        FloatingActionButton manuelMedicine = (FloatingActionButton) getView().findViewById(R.id.taskActivityDetailsFABButton2);
        manuelMedicine.setOnClickListener(new HealthTaskActivityManuelButtonOnClickListener(EHealthType.MEDICINE));
        manuelMedicine.setIcon(R.drawable.ic_fab_health_medicine);

        // Health has only these two types, so the third and fourth floating buttons are hidden.
        getView().findViewById(R.id.taskActivityDetailsFABButton3).setVisibility(View.GONE);
        getView().findViewById(R.id.taskActivityDetailsFABButton4).setVisibility(View.GONE);
    }

    @Override
    protected void updateTaskActivitiesListAdapter(final List<HealthTaskActivity> taskActivities) {
        // Sorts the caller's list in place using HealthTaskActivity's own compareTo, so the list
        // passed in is reordered as well.
        Collections.sort(taskActivities, new Comparator<HealthTaskActivity>() {
            @Override
            public int compare(HealthTaskActivity activity1, HealthTaskActivity activity2) {
                return activity1.compareTo(activity2);
            }
        });

        // The adapter gets the sorted items at once. The gaps between activities arrive later,
        // from the background task's onPostExecute.
        getTaskActivitiesListAdapter().setTaskActivityItems(taskActivities);

        // A new task starts only if none exists, the last was cancelled or the last has finished.
        // A call made while a task is still running starts nothing and relies on that task's
        // result. onPostExecute reads getTask() when it finishes.
        if (asyncTask == null || asyncTask.isCancelled() || asyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            asyncTask = new UpdateTaskActivitiesListAsyncTask();
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void initTaskActivityDataViewExtension() {
        // init temperature input
        EditText temperature = (EditText) getView().findViewById(R.id.healthActivityDataMedicineTemperatureInputEditText);
        temperature.setOnClickListener(new TemperatureInputDialogOnClickListener());

        // init medicine spinner
        Spinner medicineSpinner = (Spinner) getView().findViewById(R.id.healthActivityDataMedicineTypeSpinner);
        // The listener is detached before the adapter is replaced, so a selection produced while
        // swapping adapters is not written into the shown activity. The listener is attached again
        // once the new adapter is in place.
        medicineSpinner.setOnItemSelectedListener(null);
        medicineTypeSpinnerAdapter = new MedicineTypeSpinnerAdapter(this);
        medicineSpinner.setAdapter(medicineTypeSpinnerAdapter);
        medicineSpinner.setOnItemSelectedListener(medicineTypeOnItemSelectedListener);

        // init health producer spinner
        final Spinner producerSpinner = (Spinner) getView().findViewById(R.id.healthActivityDataProducerSpinner);
        producerSpinner.setOnItemSelectedListener(null);
        healthProducerAdapter = new HealthDataSpinnerAdapter(this);
        producerSpinner.setAdapter(healthProducerAdapter);
        producerSpinner.setOnItemSelectedListener(healthProducerOnItemSelectedListener);

        // init health product spinner
        final Spinner productSpinner = (Spinner) getView().findViewById(R.id.healthActivityDataProductSpinner);
        productSpinner.setOnItemSelectedListener(null);
        healthProductAdapter = new HealthDataSpinnerAdapter(this);
        productSpinner.setAdapter(healthProductAdapter);
        productSpinner.setOnItemSelectedListener(healthProductOnItemSelectedListener);

        // init amount input
        EditText amount = (EditText) getView().findViewById(R.id.healthActivityDataAmountInputEditText);
        // Tapping the amount field opens a numeric dialog instead of editing text directly. The
        // dialog result comes back through setAmount.
        amount.setOnClickListener(new AmountInputDialogOnClickListener());

        // init producer add button
        ImageButton producerAddBtn = (ImageButton) getActivity().findViewById(R.id.healthActivityDataProducerAddButton);
        // Opens a text dialog targeted at this fragment. The confirmed name returns through
        // addHealthProducerEntry.
        producerAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HealthProducerInputDialog inputDialog = new HealthProducerInputDialog();
                inputDialog.show(HealthFragment.this);
            }
        });

        // init producer delete button
        ImageButton producerDeleteBtn = (ImageButton) getActivity().findViewById(R.id.healthActivityDataProducerDeleteButton);
        producerDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object spinnerObject = producerSpinner.getSelectedItem();

                // The entry at position 0 is never deleted, and nothing happens without a shown
                // activity or when the selected item is not a HealthData.
                if (spinnerObject instanceof HealthData && currentShownActivity != null && producerSpinner.getSelectedItemPosition() > 0) {
                    HealthData toDelete = (HealthData) spinnerObject;

                    // Clears the shown activity's producer and the remembered one first so they no
                    // longer name the entry being removed.
                    currentShownActivity.setProducer("");
                    // The shown activity loses its producer and is flagged changed. The stored
                    // last producer is cleared too, so initProducerSpinner will not try to restore
                    // the deleted name.
                    currentShownActivity.setChanged(true);
                    PreferenceUtils.setChildPreference("LAST_SELECTED_MEDICINE_PRODUCER", "", getSelectedChild(), getActivity());

                    // Disarms the listener so the selection change caused by removing the entry
                    // from the adapter is not written back as a new producer choice.
                    healthProducerOnItemSelectedListener.setEnabled(false);

                    // Removes the entry from the cached list of its own health type, then from the
                    // adapter, before it is deleted in the service.
                    List<HealthData> list = healthProducers.get(toDelete.getHealthType());
                    list.remove(toDelete);

                    healthProducerAdapter.remove(toDelete);

                    // A running activity is written again through createOrUpdateTaskActivity after
                    // the removal. This happens whether or not it is the shown activity.
                    if (currentRunningActivity != null) {
                        createOrUpdateTaskActivity(currentRunningActivity);
                    }

                    // Deletes the entry from the service and then refreshes the detail view, which
                    // rebinds the spinners from the updated map.
                    getTaskService().deleteHealthProducer(toDelete);

                    updateFullTaskActivityData();
                }
            }
        });

        // init product add button
        ImageButton productAddBtn = (ImageButton) getActivity().findViewById(R.id.healthActivityDataProductAddButton);
        productAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HealthProductInputDialog inputDialog = new HealthProductInputDialog();
                inputDialog.show(HealthFragment.this);
            }
        });

        // init product delete button
        ImageButton productDeleteBtn = (ImageButton) getActivity().findViewById(R.id.healthActivityDataProductDeleteButton);
        productDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object spinnerObject = productSpinner.getSelectedItem();

                // Works like the producer delete button, but for products. It has the same
                // position 0 rule, clears LAST_SELECTED_MEDICINE_PRODUCT, disarms the product
                // listener, and removes the entry from the list, the adapter and the service.
                if (spinnerObject instanceof HealthData && currentShownActivity != null && productSpinner.getSelectedItemPosition() > 0) {
                    HealthData toDelete = (HealthData) spinnerObject;

                    currentShownActivity.setProduct("");
                    currentShownActivity.setChanged(true);
                    PreferenceUtils.setChildPreference("LAST_SELECTED_MEDICINE_PRODUCT", "", getSelectedChild(), getActivity());

                    healthProductOnItemSelectedListener.setEnabled(false);

                    List<HealthData> list = healthProducts.get(toDelete.getHealthType());
                    list.remove(toDelete);

                    healthProductAdapter.remove(toDelete);

                    if (currentRunningActivity != null) {
                        createOrUpdateTaskActivity(currentRunningActivity);
                    }

                    getTaskService().deleteHealthProduct(toDelete);

                    updateFullTaskActivityData();
                }
            }
        });

        // init bumpy checkbox
        final CheckBox bumpy = (CheckBox) getView().findViewById(R.id.sleepActivityDataBumpy);
        bumpy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The isBumpy comparison makes the programmatic setChecked in
                // showTaskActivityExtensionData a no-op here. Only a real change flags the
                // activity.
                if (getTask() != null && currentShownActivity.isBumpy() != isChecked) {
                    currentShownActivity.setBumpy(isChecked);
                    currentShownActivity.setChanged(true);

                    // A running activity is saved at once through createOrUpdateTaskActivity. A
                    // finished one is only reported through onActivityChanged.
                    if (currentShownActivity.isRunning()) {
                        createOrUpdateTaskActivity(currentShownActivity);
                    }
                    else {
                        onActivityChanged(currentShownActivity);
                    }
                }
            }
        });

        getView().findViewById(R.id.healthActivityDataBumpyLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row toggles the checkbox, which in turn runs the
                // checked-change listener above.
                bumpy.setChecked(!bumpy.isChecked());
            }
        });
    }

    @Override
    protected int getTaskActivityDataViewExtensionLayoutId() {
        return R.layout.fragment_task_activity_data_extension_health;
    }

    @Override
    protected void initializeOrUpdateView(Task<HealthTaskActivity> task) {
        // With no shown activity and nothing running, the header shows the two start buttons and
        // hides the image switcher. Otherwise it shows the switcher and hides the buttons.
        final ImageSwitcher ivStartButtonLeft = (ImageSwitcher) getActivity().findViewById(getStartButtonsLeftImageSwitcherResourceId());
        ivStartButtonLeft.setImageResource(R.drawable.selector_activity_express_left_breast_button);

        if (currentShownActivity == null && !isTaskActivityRunning()) {
            ivStartButtonLeft.setVisibility(View.INVISIBLE);

            getActivity().findViewById(R.id.healthTaskActivityHeaderButtonLeftStart).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.healthTaskActivityHeaderButtonRightStart).setVisibility(View.VISIBLE);
        }
        else {
            ivStartButtonLeft.setVisibility(View.VISIBLE);

            getActivity().findViewById(R.id.healthTaskActivityHeaderButtonLeftStart).setVisibility(View.INVISIBLE);
            getActivity().findViewById(R.id.healthTaskActivityHeaderButtonRightStart).setVisibility(View.INVISIBLE);

            // The toolbar title is set to the health type name only when an activity is actually
            // shown. A running activity without a shown one keeps the current title.
            if (currentShownActivity != null) {
                setToolbarTitle(getString(currentShownActivity.getHealthType().getResourceId()));
            }
        }
    }

    @Override
    protected void loadAsyncDataDuringInitOrReloadTask(Task<HealthTaskActivity> task) {
        // Runs while a task is being initialised or reloaded. showTaskActivityExtensionData, the
        // add methods and the delete buttons all read these maps, so they must be loaded before
        // the detail view is used.
        this.healthProducers = getTaskService().getHealthProducers();
        this.healthProducts = getTaskService().getHealthProducts();
    }

    @Override
    protected ServiceHealthTaskActivity getTaskService() {
        return serviceHealthTaskActivity;
    }

    @Override
    protected ETaskType getTaskType() {
        return ETaskType.HEALTH;
    }

    @Override
    protected Task<HealthTaskActivity> loadTask(int activeTaskId) {
        Task<HealthTaskActivity> result = null;
        ServiceTask serviceTask = new ServiceTask(getActivity());
        // A new ServiceTask is created on each call to load the health task by its id.
        result = serviceTask.getHealthTaskActivity(activeTaskId);
        return result;
    }

    @Override
    protected void showTaskActivityExtensionData(HealthTaskActivity taskActivity) {
        TextView title = (TextView) getView().findViewById(R.id.taskActivityDataTitle);
        // Both health types use their own name as the detail title.
        title.setText(taskActivity.getHealthType().getResourceId());

        if (taskActivity.getHealthType() == EHealthType.MEDICINE) {
            // The medicine type comes from the activity's specific type id. The medicine section
            // is shown and the bumpy row is hidden.
            EMedicineType medicineType = EMedicineType.getType(taskActivity.getSpecificTypeId());
            getView().findViewById(R.id.healthActivityMedicineDataLayout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.healthActivityDataBumpyLayout).setVisibility(View.GONE);

            Spinner spinner = (Spinner) getView().findViewById(R.id.healthActivityDataMedicineTypeSpinner);
            int pos = medicineTypeSpinnerAdapter.getPosition(medicineType);
            // A type that is not in the adapter (pos -1) leaves the spinner as it is. The listener
            // is disarmed only when the position really changes. setSelection to the current
            // position brings no callback that would re-arm it, so the user's next pick would be
            // swallowed.
            if (pos > -1 && spinner.getSelectedItemPosition() != pos) {
                medicineTypeOnItemSelectedListener.setEnabled(false);
                spinner.setSelection(pos);
            }

            // The producer spinner is rebound to the list for this health type before
            // initProducerSpinner chooses a position. The product spinner is handled the same way
            // below.
            healthProducerAdapter.setData(healthProducers.get(taskActivity.getHealthType()));
            initProducerSpinner(taskActivity);

            healthProductAdapter.setData(healthProducts.get(taskActivity.getHealthType()));
            initProductSpinner(taskActivity);

            EditText temperatureEditText = (EditText) getView().findViewById(R.id.healthActivityDataMedicineTemperatureInputEditText);
            // A temperature of 0 or less counts as not set and shows an empty field. For example,
            // 38.5 shows as "38.5", a space, then the unit from GuiViewUtils.
            if (taskActivity.getTemperature() > 0D) {
                String unit = GuiViewUtils.getTemperatureUnit(getActivity());
                temperatureEditText.setText(taskActivity.getTemperature() + " " + unit);
            }
            else {
                temperatureEditText.setText("");
            }

            EditText unitEditText = (EditText) getView().findViewById(R.id.healthActivityDataAmountInputEditText);
            // The amount uses the same rule. The unit name gets a leading space only when it is
            // non-empty, so 2.5 with an empty unit shows as "2.5" and 5.0 shows as "5.0".
            if (taskActivity.getAmount() > 0D) {
                String unitName = medicineType.getUnitName(getActivity());
                if (!unitName.isEmpty()) {
                    unitName = " " + unitName;
                }
                unitEditText.setText(taskActivity.getAmount() + unitName);
            }
            else {
                unitEditText.setText("");
            }
        }
        else {
            // Sleep has no medicine data, so only the bumpy row is shown, with the checkbox taken
            // from the activity.
            getView().findViewById(R.id.healthActivityMedicineDataLayout).setVisibility(View.GONE);
            getView().findViewById(R.id.healthActivityDataBumpyLayout).setVisibility(View.VISIBLE);
            ((CheckBox) getView().findViewById(R.id.sleepActivityDataBumpy)).setChecked(taskActivity.isBumpy());
        }
    }

    /**
     * Picks the producer spinner position in order. First the activity's own producer, if it is in
     * the adapter. Then, for medicine, the stored last producer. Otherwise position 0. An empty
     * spinner is left alone.
     */
    private void initProducerSpinner(HealthTaskActivity taskActivity) {
        Spinner producerSpinner = (Spinner) getView().findViewById(R.id.healthActivityDataProducerSpinner);

        if (StringUtils.isNotEmpty(taskActivity.getProducer()) && producerSpinner.getCount() > 0) {
            int pos = healthProducerAdapter.getPosition(taskActivity.getProducer());
            // A producer name not found in the adapter (pos -1) leaves the current selection
            // unchanged.
            if (pos > -1 && producerSpinner.getSelectedItemPosition() != pos) {
                healthProducerOnItemSelectedListener.setEnabled(false);
                producerSpinner.setSelection(pos);
            }
        }
        else if (producerSpinner.getCount() > 0) {
            // Only medicine reads a stored last producer. Sleep keeps the empty default and falls
            // through to position 0.
            String lastProducer = "";
            if (taskActivity.getHealthType() == EHealthType.MEDICINE) {
                lastProducer = PreferenceUtils.getChildPreference("LAST_SELECTED_MEDICINE_PRODUCER", "", getSelectedChild(), getActivity());
            }

            if (StringUtils.isNotEmpty(lastProducer)) {
                int pos = healthProducerAdapter.getPosition(lastProducer);
                if (pos > -1 && producerSpinner.getSelectedItemPosition() != pos) {
                    healthProducerOnItemSelectedListener.setEnabled(false);
                    producerSpinner.setSelection(pos);
                }
                // A remembered producer found in the adapter is also written into the activity.
                // The activity is not flagged changed here, so this default is saved only together
                // with some later change.
                if (pos > -1) {
                    taskActivity.setProducer(lastProducer);
                }
            }
            else if (producerSpinner.getSelectedItemPosition() != 0) {
                healthProducerOnItemSelectedListener.setEnabled(false);
                producerSpinner.setSelection(0);
            }
        }
    }

    /**
     * Chooses the product spinner position the same way initProducerSpinner does for producers,
     * using the activity's product, then LAST_SELECTED_MEDICINE_PRODUCT, then position 0.
     */
    private void initProductSpinner(HealthTaskActivity taskActivity) {
        Spinner productSpinner = (Spinner) getView().findViewById(R.id.healthActivityDataProductSpinner);

        if (StringUtils.isNotEmpty(taskActivity.getProduct()) && productSpinner.getCount() > 0) {
            int pos = healthProductAdapter.getPosition(taskActivity.getProduct());
            if (pos > -1 && productSpinner.getSelectedItemPosition() != pos) {
                healthProductOnItemSelectedListener.setEnabled(false);
                productSpinner.setSelection(pos);
            }
        }
        else if (productSpinner.getCount() > 0) {
            String lastProduct = "";
            if (taskActivity.getHealthType() == EHealthType.MEDICINE) {
                lastProduct = PreferenceUtils.getChildPreference("LAST_SELECTED_MEDICINE_PRODUCT", "", getSelectedChild(), getActivity());
            }

            if (StringUtils.isNotEmpty(lastProduct)) {
                int pos = healthProductAdapter.getPosition(lastProduct);
                if (pos > -1 && productSpinner.getSelectedItemPosition() != pos) {
                    healthProductOnItemSelectedListener.setEnabled(false);
                    productSpinner.setSelection(pos);
                }
                if (pos > -1) {
                    taskActivity.setProduct(lastProduct);
                }
            }
            else if (productSpinner.getSelectedItemPosition() != 0) {
                healthProductOnItemSelectedListener.setEnabled(false);
                productSpinner.setSelection(0);
            }
        }
    }

    public void setHealthProducer(String name) {
        // The comparison ignores case, so choosing "aspirin" when the activity holds "Aspirin"
        // changes nothing. Without a shown activity the call does nothing.
        if (currentShownActivity != null && !name.equalsIgnoreCase(currentShownActivity.getProducer())) {
            HealthData healthData = new HealthData(name, currentShownActivity.getHealthType());

            currentShownActivity.setProducer(healthData.getName());
            currentShownActivity.setChanged(true);

            if (currentShownActivity.getHealthType() == EHealthType.MEDICINE) {
                // The last producer is stored per child and only for medicine. initProducerSpinner
                // later uses it as the default for activities that have no producer.
                PreferenceUtils.setChildPreference("LAST_SELECTED_MEDICINE_PRODUCER", healthData.getName(), getSelectedChild(), getActivity());
            }

            // Only a running activity is saved immediately. A finished one keeps the change
            // flagged and is shown through updateFullTaskActivityData.
            if (currentShownActivity.isRunning()) {
                createOrUpdateTaskActivity(currentShownActivity);
            }

            updateFullTaskActivityData();
        }
    }

    public void setHealthProduct(String name) {
        // Same rules as setHealthProducer, for the product and LAST_SELECTED_MEDICINE_PRODUCT.
        if (currentShownActivity != null && !name.equalsIgnoreCase(currentShownActivity.getProduct())) {
            HealthData healthData = new HealthData(name, currentShownActivity.getHealthType());

            currentShownActivity.setProduct(healthData.getName());
            currentShownActivity.setChanged(true);

            if (currentShownActivity.getHealthType() == EHealthType.MEDICINE) {
                PreferenceUtils.setChildPreference("LAST_SELECTED_MEDICINE_PRODUCT", healthData.getName(), getSelectedChild(), getActivity());
            }

            if (currentShownActivity.isRunning()) {
                createOrUpdateTaskActivity(currentShownActivity);
            }

            updateFullTaskActivityData();
        }
    }

    public void addHealthProducerEntry(HealthData healthData) {
        // An empty name is ignored. The entry goes under the shown activity's health type, not the
        // type stored in healthData.
        if (StringUtils.isNotEmpty(healthData.getName())) {
            List<HealthData> healthProducerList = healthProducers.get(currentShownActivity.getHealthType());
            // The first entry for a health type creates that type's list in the map.
            if (healthProducerList == null) {
                healthProducerList = new ArrayList<HealthData>();
                healthProducers.put(currentShownActivity.getHealthType(), healthProducerList);
            }

            // Duplicates are found ignoring case. For example, adding "ibuprofen" when "Ibuprofen"
            // exists adds nothing and does not select the existing entry.
            boolean addToList = true;
            for (HealthData healthProducer : healthProducerList) {
                if (healthProducer.getName().equalsIgnoreCase(healthData.getName())) {
                    addToList = false;
                    break;
                }
            }

            // A new name goes, in order, to the cached list, the adapter and the service, and is
            // then selected through setHealthProducer.
            if (addToList) {
                healthProducerList.add(healthData);

                healthProducerAdapter.addHealthData(healthData);

                getTaskService().insertHealthProducer(healthData);

                setHealthProducer(healthData.getName());
            }
        }
    }

    public void addHealthProductEntry(HealthData healthData) {
        // Mirrors addHealthProducerEntry for products: it ignores empty names, creates the list
        // for a type on first use, skips names that match an existing one ignoring case, and
        // selects the new entry through setHealthProduct.
        if (StringUtils.isNotEmpty(healthData.getName())) {
            List<HealthData> healthProductList = healthProducts.get(currentShownActivity.getHealthType());
            if (healthProductList == null) {
                healthProductList = new ArrayList<HealthData>();
                healthProducts.put(currentShownActivity.getHealthType(), healthProductList);
            }

            boolean addToList = true;
            for (HealthData healthProduct : healthProductList) {
                if (healthProduct.getName().equalsIgnoreCase(healthData.getName())) {
                    addToList = false;
                    break;
                }
            }

            if (addToList) {
                healthProductList.add(healthData);

                healthProductAdapter.addHealthData(healthData);

                getTaskService().insertHealthProduct(healthData);

                setHealthProduct(healthData.getName());
            }
        }
    }

    public boolean setAmount(double amount) {
        // Exact double comparison. An equal amount skips the save and the refresh.
        if (currentShownActivity.getAmount() != amount) {
            currentShownActivity.setAmount(amount);
            currentShownActivity.setChanged(true);

            if (currentShownActivity.isRunning()) {
                createOrUpdateTaskActivity(currentShownActivity);
            }

            updateFullTaskActivityData();
        }

        // Returns the activity's changed flag, not whether this call changed anything. An earlier
        // unsaved edit still makes it true.
        return currentShownActivity.isChanged();
    }

    public boolean setTemperature(double temperature) {
        // Same flow as setAmount, for temperature. The return value is likewise the overall
        // changed flag.
        if (currentShownActivity.getTemperature() != temperature) {
            currentShownActivity.setTemperature(temperature);
            currentShownActivity.setChanged(true);

            if (currentShownActivity.isRunning()) {
                createOrUpdateTaskActivity(currentShownActivity);
            }

            updateFullTaskActivityData();
        }

        return currentShownActivity.isChanged();
    }

    @Override
    protected String getNotificationTaskActivityContentName() {
        HealthTaskActivity currentActivity = getCurrentRunningTaskActivity();

        // The notification shows the running activity's health type name. If nothing is running,
        // it falls back to the superclass text.
        return currentActivity != null ? getString(currentActivity.getHealthType().getResourceId()) : super.getNotificationTaskActivityContentName();
    }

    @Override
    protected TaskViewAnimations<HealthTaskActivity> getTaskViewAnimations() {
        return new TaskViewHealthAnimations(this, getToolbar());
    }

    @Override
    public int getStartButtonsExtensionLayoutTriangleResourceId() {
        return R.id.healthTaskActivityHeaderButtonsTriangle;
    }

    @Override
    public int getStartButtonsLeftImageSwitcherResourceId() {
        return R.id.healthTaskActivityHeaderButtonImageSwitcherLeft;
    }

    @Override
    protected boolean isCouldStartNewTask(Task<BaseTaskActivity> runningTask) {
        // health should start next to express breast milk
        return runningTask.getTaskType() == ETaskType.EXPRESS_BREAST_MILK;
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.fragment_task_header_health;
    }

    @Override
    public int getToolbarTitleResourceId() {
        return R.string.text_task_health;
    }

    @Override
    protected int getToolbarExtensionTitle() {
        return R.string.text_task_health;
    }

    @Override
    protected int getToolbarExtensionImageResource() {
        return R.drawable.ic_health;
    }

    @Override
    public int getToolbarColorResourceId() {
        return R.color.color_health;
    }

    @Override
    protected int getStatusBarColorResourceId() {
        return R.color.color_statusbar_health;
    }

    @Override
    protected int getStartButtonsExtensionLayoutBackgroundColorResourceId() {
        return R.color.color_health;
    }

    @Override
    public int getImageResourceForRunningActivity(HealthTaskActivity currentTaskActivity) {
        // Any type other than sleep or medicine keeps the sleep icon set as the default.
        int resourceId = R.drawable.ic_sleep_running;
        switch (currentTaskActivity.getHealthType()) {
            case SLEEP: resourceId = R.drawable.ic_sleep_running; break;
            case MEDICINE: resourceId = R.drawable.ic_medicine_running; break;
        }
        return resourceId;
    }

    @Override
    protected AbstractTaskActivitiesAdapter<HealthTaskActivity> createTaskActivitiesAdapter() {
        return new AbstractTaskActivitiesAdapter.HealthTaskActivitiesAdapter(getActivity(), new AbstractTaskActivitiesAdapter.OnTaskActivityClickedListener<HealthTaskActivity>() {
            @Override
            public void onItemClicked(HealthTaskActivity taskActivity) {
                // A tapped list item is passed through cloneActivity before it becomes the shown
                // activity. The detail view then shows that result.
                currentShownActivity = BaseTaskActivity.cloneActivity(taskActivity);
                showFullTaskActivityData();
            }
        });
    }

    @Override
    public int getImageResourceForCompletedActivity(HealthTaskActivity currentTaskActivity) {
        // Completed activities use the sleep selector as the default, and the medicine selector
        // for medicine.
        int resourceId = R.drawable.selector_activity_health_sleep_button;
        switch (currentTaskActivity.getHealthType()) {
            case SLEEP: resourceId = R.drawable.selector_activity_health_sleep_button; break;
            case MEDICINE: resourceId = R.drawable.selector_activity_health_medicine_button; break;
        }
        return resourceId;
    }

    @Override
    public boolean isUseTaskActivitiesList() {
        return true;
    }

    public static String getFragmentTag() {
        return "HealthFragment";
    }

    /**
     * Creates a hand-entered activity for one fixed health type, chosen by which floating button
     * was tapped.
     */
    private class HealthTaskActivityManuelButtonOnClickListener extends TaskActivityManuelButtonOnClickListener {

        private EHealthType healthType;

        public HealthTaskActivityManuelButtonOnClickListener(EHealthType healthType) {
            this.healthType = healthType;
        }

        @Override
        protected HealthTaskActivity createNewTaskActivity() {
            // Built with id -1, like the start button's activity. The temperature and amount
            // dialogs preset their value only for ids above 0 or for values already set.
            HealthTaskActivity activity = new HealthTaskActivity(-1, healthType);

            if (activity.getHealthType() == EHealthType.MEDICINE) {
                // A new medicine activity gets the child's last medicine type. If none is stored,
                // it gets ORAL_SUSPENSION.
                activity.setSpecificTypeId(PreferenceUtils.getChildPreference("LAST_SELECTED_MEDICINE_TYPE", EMedicineType.ORAL_SUSPENSION.getId(), getSelectedChild(), getActivity()));
            }

            return activity;
        }
    }

    /**
     * Does the same as the manual listener but for the header start buttons. It also creates a
     * HealthTaskActivity with id -1 and, for medicine, the remembered medicine type.
     */
    private class HealthTaskActivityStartButtonOnClickListener extends TaskActivityStartButtonOnClickListener {

        private EHealthType healthType;

        public HealthTaskActivityStartButtonOnClickListener(EHealthType healthType) {
            this.healthType = healthType;
        }

        @Override
        protected HealthTaskActivity createNewTaskActivity() {
            HealthTaskActivity activity = new HealthTaskActivity(-1, healthType);

            if (activity.getHealthType() == EHealthType.MEDICINE) {
                activity.setSpecificTypeId(PreferenceUtils.getChildPreference("LAST_SELECTED_MEDICINE_TYPE", EMedicineType.ORAL_SUSPENSION.getId(), getSelectedChild(), getActivity()));
            }

            return activity;
        }
    }

    private class MedicineTypeOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        /**
         * Starts false, so the first callback after the spinner is set up is ignored. Code that
         * disarms it before a programmatic setSelection gets the same effect for that one
         * callback.
         */
        private boolean enabled = false;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Only user picks on a shown medicine activity count. A sleep activity never takes a
            // medicine type.
            if (enabled && currentShownActivity != null && currentShownActivity.getHealthType() == EHealthType.MEDICINE) {
                EMedicineType type = (EMedicineType) parent.getItemAtPosition(position);
                if (type != null && type.getId() != currentShownActivity.getSpecificTypeId()) {
                    currentShownActivity.setSpecificTypeId(type.getId());
                    currentShownActivity.setChanged(true);

                    // The chosen type is stored per child. New medicine activities then start with
                    // it.
                    PreferenceUtils.setChildPreference("LAST_SELECTED_MEDICINE_TYPE", type.getId(), getSelectedChild(), getActivity());

                    if (currentShownActivity.isRunning()) {
                        createOrUpdateTaskActivity(currentShownActivity);
                    }

                    updateFullTaskActivityData();
                }
            }

            // Every callback re-arms the listener, whether it was skipped or handled, so each
            // disarm suppresses exactly one callback.
            enabled = true;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    private class HealthProducerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        private boolean enabled = false;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Same disarm and re-arm scheme as the medicine type listener. A handled pick follows
            // the same steps as setHealthProducer.
            if (enabled) {
                // Items are cast straight to HealthData. The producer adapter is expected to hold
                // only HealthData entries.
                String name = ((HealthData) parent.getItemAtPosition(position)).getName();
                if (currentShownActivity != null && !name.equalsIgnoreCase(currentShownActivity.getProducer())) {
                    HealthData healthData = new HealthData(name, currentShownActivity.getHealthType());

                    currentShownActivity.setProducer(healthData.getName());
                    currentShownActivity.setChanged(true);

                    if (currentShownActivity.getHealthType() == EHealthType.MEDICINE) {
                        PreferenceUtils.setChildPreference("LAST_SELECTED_MEDICINE_PRODUCER", healthData.getName(), getSelectedChild(), getActivity());
                    }

                    if (currentShownActivity.isRunning()) {
                        createOrUpdateTaskActivity(currentShownActivity);
                    }

                    updateFullTaskActivityData();
                }
            }

            enabled = true;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    private class HealthProductOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        private boolean enabled = false;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Product counterpart of the producer listener. An armed pick that differs from the
            // activity's product, ignoring case, is written, remembered for medicine, saved if
            // running, and shown.
            if (enabled) {
                String name = ((HealthData) parent.getItemAtPosition(position)).getName();
                if (currentShownActivity != null && !name.equalsIgnoreCase(currentShownActivity.getProduct())) {
                    HealthData healthData = new HealthData(name, currentShownActivity.getHealthType());

                    currentShownActivity.setProduct(healthData.getName());
                    currentShownActivity.setChanged(true);

                    if (currentShownActivity.getHealthType() == EHealthType.MEDICINE) {
                        PreferenceUtils.setChildPreference("LAST_SELECTED_MEDICINE_PRODUCT", healthData.getName(), getSelectedChild(), getActivity());
                    }

                    if (currentShownActivity.isRunning()) {
                        createOrUpdateTaskActivity(currentShownActivity);
                    }

                    updateFullTaskActivityData();
                }
            }

            enabled = true;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    private class TemperatureInputDialogOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The dialog opens only for medicine activities. A tap while a sleep activity is shown
            // does nothing.
            if (currentShownActivity.getHealthType() == EHealthType.MEDICINE) {
                TemperatureInputDialog temperatureDialog = new TemperatureInputDialog();

                // A saved activity (id above 0), or one that already has a temperature, opens the
                // dialog with that value. A new unsaved one at 0 opens it without a value.
                if (currentShownActivity.getId() > 0 || currentShownActivity.getTemperature() > 0D) {
                    temperatureDialog.setCurrentValue(currentShownActivity.getTemperature());
                }

                temperatureDialog.show(HealthFragment.this);
            }
        }
    }

    private class AmountInputDialogOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (currentShownActivity.getHealthType() == EHealthType.MEDICINE) {
                MedicineAmountInputDialog amountDialog = new MedicineAmountInputDialog();
                // The dialog gets the medicine type so the amount can use that type's unit. Its
                // value is preset by the same id-or-value rule as the temperature dialog.
                amountDialog.setMedicineType(EMedicineType.getType(currentShownActivity.getSpecificTypeId()));

                if (currentShownActivity.getId() > 0 || currentShownActivity.getAmount() > 0D) {
                    amountDialog.setCurrentValue(currentShownActivity.getAmount());
                }

                amountDialog.show(HealthFragment.this);
            }
        }
    }

    /**
     * Static dialog that reaches the fragment only through getTargetFragment().
     * show(HealthFragment.this) sets that target.
     */
    public static class HealthProductInputDialog extends TextInputDialog {

        @Override
        protected int getTitle() {
            return R.string.dialog_product_name;
        }

        @Override
        protected View.OnClickListener getConfirmationButtonOnClickListener(Dialog dialog) {
            return new TextInputDialog.TextInputDialogOkButtonOnClickListener() {
                @Override
                protected boolean onClick(final String input) {
                    // The new product uses the health type of the shown activity at confirm time.
                    // Nothing is added if the target is not a HealthFragment.
                    if (getTargetFragment() instanceof HealthFragment) {
                        final HealthFragment target = (HealthFragment) getTargetFragment();
                        target.addHealthProductEntry(new HealthData(input, target.currentShownActivity.getHealthType()));
                    }

                    return true;
                }
            };
        }
    }

    /**
     * Producer version of the product dialog. It has its own title and sends the confirmed text to
     * addHealthProducerEntry.
     */
    public static class HealthProducerInputDialog extends TextInputDialog {

        @Override
        protected int getTitle() {
            return R.string.dialog_content_company_title;
        }

        @Override
        protected View.OnClickListener getConfirmationButtonOnClickListener(Dialog dialog) {
            return new TextInputDialog.TextInputDialogOkButtonOnClickListener() {
                @Override
                protected boolean onClick(final String input) {
                    if (getTargetFragment() instanceof HealthFragment) {
                        final HealthFragment target = (HealthFragment) getTargetFragment();
                        target.addHealthProducerEntry(new HealthData(input, target.currentShownActivity.getHealthType()));
                    }

                    return true;
                }
            };
        }
    }

    /**
     * Computes, off the UI thread, the end times used for the gap shown in each list row. It then
     * builds the rows on the UI thread.
     */
    private class UpdateTaskActivitiesListAsyncTask extends AsyncTask<Integer, Void, Map<Integer, Calendar>> {

        @Override
        protected Map<Integer, Calendar> doInBackground(Integer... integers) {
            // Asks the service for a map from activity id to the end time of an earlier activity,
            // for the selected child and current task.
            return getTaskService().getLastEndedHealthTaskActivity(getSelectedChild().getId(), getTask());
        }

        @Override
        protected void onPostExecute(Map<Integer, Calendar> mapIdTimeBetween) {
            // The fragment may have been detached while the query ran. Without an activity or an
            // adapter, the result is dropped.
            if (getActivity() != null && getTaskActivitiesListAdapter() != null) {
                List<AbstractTaskActivitiesAdapter.TaskActivityData<HealthTaskActivity>> taskActivityDataList = new ArrayList<AbstractTaskActivitiesAdapter.TaskActivityData<HealthTaskActivity>>();
                Map<EHealthType, Calendar> mapHealthTypeEndTime = new HashMap<EHealthType, Calendar>();

                // Walks the task's activities from last to first and inserts each row at index 0.
                // The rows end up in the same order as the task list. mapHealthTypeEndTime holds,
                // per health type, the end time of the latest finished activity visited, that is,
                // one at a higher index.
                for (int i = getTask().getTaskActivities().size() - 1; i >= 0; i--) {
                    HealthTaskActivity taskActivity = getTask().getTaskActivities().get(i);

                    AbstractTaskActivitiesAdapter.TaskActivityData<HealthTaskActivity> data = new AbstractTaskActivitiesAdapter.TaskActivityData<HealthTaskActivity>(taskActivity);
                    taskActivityDataList.add(0, data);

                    if (mapIdTimeBetween.containsKey(taskActivity.getId())) {
                        Calendar latestEndTime = mapIdTimeBetween.get(taskActivity.getId());
                        // A gap from the service map is start minus that end time, in the end
                        // time's zone. For example, a start at 10:00 and an end at 08:30 give
                        // 5,400,000 ms. A finished activity then becomes the reference for its
                        // type.
                        data.setTimeBetween(taskActivity.getStartTime().getTimeInMillis() - latestEndTime.getTimeInMillis(), latestEndTime.getTimeZone());

                        if (!taskActivity.isRunning()) {
                            mapHealthTypeEndTime.put(taskActivity.getHealthType(), taskActivity.getEndTime());
                        }
                    }
                    else {
                        // Without a service entry, the gap is measured to the reference end time
                        // of the same type from a higher index. It is set only when the start is
                        // strictly after that end time, and uses the start's time zone.
                        Calendar latestEndTime = mapHealthTypeEndTime.get(taskActivity.getHealthType());

                        if (latestEndTime != null) {
                            if (taskActivity.getStartTime().compareTo(latestEndTime) > 0) {
                                data.setTimeBetween(taskActivity.getStartTime().getTimeInMillis() - latestEndTime.getTimeInMillis(), taskActivity.getStartTime().getTimeZone());

                                if (!taskActivity.isRunning()) {
                                    mapHealthTypeEndTime.put(taskActivity.getHealthType(), taskActivity.getEndTime());
                                }
                            }
                        } else if (!taskActivity.isRunning()) {
                            mapHealthTypeEndTime.put(taskActivity.getHealthType(), taskActivity.getEndTime());
                        }
                    }
                }
                // The rows with their gaps replace the adapter's data. The items set in
                // updateTaskActivitiesListAdapter stay in place until this runs.
                getTaskActivitiesListAdapter().setTaskActivityDataItems(taskActivityDataList);
            }
        }
    }
}
