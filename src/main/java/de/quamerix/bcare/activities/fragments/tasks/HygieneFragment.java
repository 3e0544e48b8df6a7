/*
 * Runs the hygiene task screen for bath and diaper activities. It wires header start buttons and
 * floating buttons that create new activities, fills the detail view with producer, product,
 * specifics, size, amount, colour and hair-washing inputs, and writes each user change back to the
 * shown activity. Producer, product and specific entries are cached per hygiene type in maps
 * loaded from ServiceHygieneTaskActivity and copied into spinner adapters when an activity is
 * shown. Each spinner listener has an enabled flag that the show code turns off before it changes
 * a selection itself, so only user choices mark the activity changed. A change to a running
 * activity is saved at once through createOrUpdateTaskActivity, and a background task adds to each
 * list row the time since the previous activity of the same type.
 */
package de.quamerix.bcare.activities.fragments.tasks;

import android.app.Dialog;
import android.os.AsyncTask;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;

import de.quamerix.bcare.activities.adapters.AbstractTaskActivitiesAdapter;
import de.quamerix.bcare.activities.adapters.spinner.HygieneAmountSpinnerAdapter;
import de.quamerix.bcare.activities.adapters.spinner.HygieneDataSpinnerAdapter;
import de.quamerix.bcare.activities.adapters.spinner.HygieneSizeSpinnerAdapter;
import de.quamerix.bcare.activities.constants.tasks.EDiaperAmount;
import de.quamerix.bcare.activities.constants.tasks.EDiaperContentColor;
import de.quamerix.bcare.activities.constants.tasks.EHygieneType;
import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.activities.fragments.tasks.animations.TaskViewHygieneAnimations;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.dialogs.input.TextInputDialog;
import de.quamerix.bcare.model.HygieneData;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.BaseTaskActivity;
import de.quamerix.bcare.model.task.activities.HygieneTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceHygieneTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceTask;
import de.quamerix.bcare.utils.DateTimeUtils;
import de.quamerix.bcare.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Binds the generic task fragment to HygieneTaskActivity and its service; currentShownActivity,
 * currentRunningActivity, createOrUpdateTaskActivity and the detail-view refresh methods used
 * throughout come from the base class.
 */
public class HygieneFragment extends AbstractBaseTaskFragment<HygieneTaskActivity, ServiceHygieneTaskActivity> {

    /**
     * Producer entries per hygiene type, replaced as a whole in
     * loadAsyncDataDuringInitOrReloadTask; a type can be missing from the map, and the add methods
     * then create its list on first use.
     */
    private Map<EHygieneType, List<HygieneData>> hygieneProducers;
    /**
     * Product entries per hygiene type, kept in step with hygieneProductAdapter by the add and
     * delete paths.
     */
    private Map<EHygieneType, List<HygieneData>> hygieneProducts;
    /**
     * Specific entries per hygiene type, offered in the specifics spinner of the diaper section.
     */
    private Map<EHygieneType, List<HygieneData>> hygieneSpecifics;
    /**
     * The three data adapters are recreated each time initTaskActivityDataViewExtension runs and
     * get their contents from the maps in showTaskActivityExtensionData.
     */
    private HygieneDataSpinnerAdapter hygieneProducerAdapter;
    private HygieneDataSpinnerAdapter hygieneProductAdapter;
    private HygieneDataSpinnerAdapter hygienePooPooSpecificsAdapter;
    /**
     * Size positions double as stored size values, so this adapter's order defines what a stored
     * size means.
     */
    private HygieneSizeSpinnerAdapter hygieneSizeAdapter;
    /**
     * The two amount adapters translate between spinner positions and EDiaperAmount ids through
     * getPosition and getItemAtPosition.
     */
    private HygieneAmountSpinnerAdapter weeWeeAmountAdapter;
    private HygieneAmountSpinnerAdapter pooPooAmountAdapter;
    /**
     * Returned by getTaskService(); null until initializeOnActivityCreated assigns it.
     */
    private ServiceHygieneTaskActivity serviceHygieneTaskActivity;
    /**
     * Maps each EDiaperContentColor id to the view id of its radio button; the colour listener
     * searches it by value and the show code looks it up by key.
     */
    private final SparseIntArray pooPooResourceIdMapping = new SparseIntArray();
    /**
     * Listeners are held as fields so the show and delete code can disable the matching one just
     * before a selection changes without user input.
     */
    private final HygieneSizeOnItemSelectedListener hygieneSizeOnItemSelectedListener = new HygieneSizeOnItemSelectedListener();
    private final HygieneProducerOnItemSelectedListener hygieneProducerOnItemSelectedListener = new HygieneProducerOnItemSelectedListener();
    private final HygieneProductOnItemSelectedListener hygieneProductOnItemSelectedListener = new HygieneProductOnItemSelectedListener();
    private final HygieneSpecificsOnItemSelectedListener hygieneSpecificsOnItemSelectedListener = new HygieneSpecificsOnItemSelectedListener();
    private final WeeWeeAmountOnItemSelectedListener weeWeeAmountOnItemSelectedListener = new WeeWeeAmountOnItemSelectedListener();
    private final PooPooAmountOnItemSelectedListener pooPooAmountOnItemSelectedListener = new PooPooAmountOnItemSelectedListener();
    /**
     * The most recently started list update; a new one starts only once this one has finished or
     * been cancelled.
     */
    private UpdateTaskActivitiesListAsyncTask asyncTask;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initializeOnActivityCreated() {

        // Created before the base initialization runs, so getTaskService() already returns it
        // during that call.
        serviceHygieneTaskActivity = new ServiceHygieneTaskActivity(getActivity());

        super.initializeOnActivityCreated();

        // Registers each colour id with its radio button; SparseIntArray keeps keys sorted, which
        // the indexOfKey lookups in showTaskActivityExtensionData rely on.
        pooPooResourceIdMapping.append(EDiaperContentColor.DARK_BROWN.getId(), R.id.changeDiaperActivityDataPooPooColorDarkBrown);
        pooPooResourceIdMapping.append(EDiaperContentColor.BROWN.getId(), R.id.changeDiaperActivityDataPooPooColorBrown);
        pooPooResourceIdMapping.append(EDiaperContentColor.DARK_GREEN.getId(), R.id.changeDiaperActivityDataPooPooColorDarkGreen);
        pooPooResourceIdMapping.append(EDiaperContentColor.GREEN.getId(), R.id.changeDiaperActivityDataPooPooColorGreen);
        pooPooResourceIdMapping.append(EDiaperContentColor.YELLOW.getId(), R.id.changeDiaperActivityDataPooPooColorYellow);
        pooPooResourceIdMapping.append(EDiaperContentColor.LIGHT_YELLOW.getId(), R.id.changeDiaperActivityDataPooPooColorLightYellow);

        ((ImageButton) getView().findViewById(R.id.hygieneTaskActivityHeaderButtonLeftStart)).setOnClickListener(new HygieneTaskActivityStartButtonOnClickListener(EHygieneType.BATH));
        ((ImageButton) getView().findViewById(R.id.hygieneTaskActivityHeaderButtonRightStart)).setOnClickListener(new HygieneTaskActivityStartButtonOnClickListener(EHygieneType.DIAPER));

        // The left header button starts a bath and the right one a diaper activity; these floating
        // buttons create the same two types through the manual listener, which also passes the
        // current time.
        FloatingActionButton button = (FloatingActionButton) getView().findViewById(R.id.taskActivityDetailsFABButton1);
        button.setOnClickListener(new HygieneTaskActivityManuelButtonOnClickListener(EHygieneType.BATH));
        button.setIcon(R.drawable.ic_fab_hygiene_bath);

        button = (FloatingActionButton) getView().findViewById(R.id.taskActivityDetailsFABButton2);
        button.setOnClickListener(new HygieneTaskActivityManuelButtonOnClickListener(EHygieneType.DIAPER));
        button.setIcon(R.drawable.ic_fab_hygiene_diaper);

        // Only two hygiene types get a floating button, so the third and fourth are hidden.
        getView().findViewById(R.id.taskActivityDetailsFABButton3).setVisibility(View.GONE);

        getView().findViewById(R.id.taskActivityDetailsFABButton4).setVisibility(View.GONE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initializeOrUpdateView(Task<HygieneTaskActivity> task) {

        // The left image switcher appears in place of the two start buttons whenever an activity
        // is shown or running.
        ImageSwitcher imgSwitcher = ((ImageSwitcher) getActivity().findViewById(getStartButtonsLeftImageSwitcherResourceId()));
        imgSwitcher.setImageResource(R.drawable.selector_activity_express_left_breast_button);

        // With no activity shown and none running the header offers the bath and diaper start
        // buttons; otherwise it hides them and shows the switcher.
        if (currentShownActivity == null && !isTaskActivityRunning()) {

            imgSwitcher.setVisibility(View.INVISIBLE);

            getActivity().findViewById(R.id.hygieneTaskActivityHeaderButtonLeftStart).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.hygieneTaskActivityHeaderButtonRightStart).setVisibility(View.VISIBLE);

        } else {

            imgSwitcher.setVisibility(View.VISIBLE);

            getActivity().findViewById(R.id.hygieneTaskActivityHeaderButtonLeftStart).setVisibility(View.INVISIBLE);
            getActivity().findViewById(R.id.hygieneTaskActivityHeaderButtonRightStart).setVisibility(View.INVISIBLE);

            // When only a running activity exists the toolbar title is left unchanged; a shown
            // activity sets it to its hygiene type name.
            if (currentShownActivity != null) {
                setToolbarTitle(getString(currentShownActivity.getHygieneType().getResourceId()));
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void updateTaskActivitiesListAdapter(List<HygieneTaskActivity> activities) {

        // Sorts the caller's list in place by HygieneTaskActivity.compareTo before handing it to
        // the adapter.
        Collections.sort(activities, new Comparator<HygieneTaskActivity>() {

            @Override
            public int compare(HygieneTaskActivity o1, HygieneTaskActivity o2) {

                return o1.compareTo(o2);
            }
        });

        // Rows appear at once from the sorted list; the gap data is added later when the
        // background task finishes.
        getTaskActivitiesListAdapter().setTaskActivityItems(activities);

        // At most one update task runs at a time; a call while one is pending or running starts
        // nothing new, and that run's onPostExecute reads the task's activities as they are when
        // it finishes.
        if (asyncTask == null || asyncTask.isCancelled() || asyncTask.getStatus() == AsyncTask.Status.FINISHED) {

            // An AsyncTask instance can run only once, so each update gets a new one;
            // THREAD_POOL_EXECUTOR lets it run beside other AsyncTasks instead of waiting on the
            // serial executor.
            asyncTask = new UpdateTaskActivitiesListAsyncTask();
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initTaskActivityDataViewExtension() {

        // The listener is detached while the new adapter is installed and attached again
        // afterwards; the same pattern repeats for each of the six spinners below.
        final Spinner producerSpinner = (Spinner) getView().findViewById(R.id.hygieneActivityDataProducerSpinner);
        producerSpinner.setOnItemSelectedListener(null);
        hygieneProducerAdapter = new HygieneDataSpinnerAdapter(this);
        producerSpinner.setAdapter(hygieneProducerAdapter);
        producerSpinner.setOnItemSelectedListener(hygieneProducerOnItemSelectedListener);

        final Spinner productSpinner = (Spinner) getView().findViewById(R.id.hygieneActivityDataProductSpinner);
        productSpinner.setOnItemSelectedListener(null);
        hygieneProductAdapter = new HygieneDataSpinnerAdapter(this);
        productSpinner.setAdapter(hygieneProductAdapter);
        productSpinner.setOnItemSelectedListener(hygieneProductOnItemSelectedListener);

        final Spinner specificsSpinner = (Spinner) getView().findViewById(R.id.hygieneActivityDataPooPooSpecificSpinner);
        specificsSpinner.setOnItemSelectedListener(null);
        hygienePooPooSpecificsAdapter = new HygieneDataSpinnerAdapter(this);
        specificsSpinner.setAdapter(hygienePooPooSpecificsAdapter);
        specificsSpinner.setOnItemSelectedListener(hygieneSpecificsOnItemSelectedListener);

        Spinner spinner = (Spinner) getView().findViewById(R.id.hygieneActivityDataSizeSpinner);
        spinner.setOnItemSelectedListener(null);
        hygieneSizeAdapter = new HygieneSizeSpinnerAdapter(this);
        spinner.setAdapter(hygieneSizeAdapter);
        spinner.setOnItemSelectedListener(hygieneSizeOnItemSelectedListener);

        spinner = (Spinner) getView().findViewById(R.id.changeDiaperActivityDataWeeWeeAmount);
        spinner.setOnItemSelectedListener(null);
        weeWeeAmountAdapter = new HygieneAmountSpinnerAdapter(this);
        spinner.setAdapter(weeWeeAmountAdapter);
        spinner.setOnItemSelectedListener(weeWeeAmountOnItemSelectedListener);

        spinner = (Spinner) getView().findViewById(R.id.changeDiaperActivityDataPooPooAmount);
        spinner.setOnItemSelectedListener(null);
        pooPooAmountAdapter = new HygieneAmountSpinnerAdapter(this);
        spinner.setAdapter(pooPooAmountAdapter);
        spinner.setOnItemSelectedListener(pooPooAmountOnItemSelectedListener);

        // Each add button opens a text input dialog aimed at this fragment; its confirm handler
        // calls the matching add...Entry method.
        ImageButton imgButton = (ImageButton) getActivity().findViewById(R.id.hygieneActivityDataProducerAddButton);
        imgButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                HygieneProducerInputDialog inputDialog = new HygieneProducerInputDialog();
                inputDialog.show(HygieneFragment.this);
            }
        });

        imgButton = (ImageButton) getActivity().findViewById(R.id.hygieneActivityDataProducerDeleteButton);
        imgButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Position 0 is never deleted, and nothing happens without a shown activity or
                // when the selection is not a HygieneData.
                final Object obj = producerSpinner.getSelectedItem();

                if (obj instanceof HygieneData && currentShownActivity != null && producerSpinner.getSelectedItemPosition() > 0) {

                    final HygieneData data = (HygieneData) obj;
                    // The shown activity's producer is cleared first, so it no longer names the
                    // entry being deleted.
                    currentShownActivity.setProducer("");
                    currentShownActivity.setChanged(true);
                    // Makes the listener ignore the next selection callback, such as one caused by
                    // removing the selected item, instead of treating it as a user choice.
                    hygieneProducerOnItemSelectedListener.setEnabled(false);

                    // The entry is removed from the cached list for its own type and from the
                    // adapter, then deleted through the service.
                    hygieneProducers.get(data.getHygieneType()).remove(data);
                    hygieneProducerAdapter.remove(data);

                    // The running activity, which need not be the shown one, is what gets saved
                    // here.
                    if (currentRunningActivity != null) {

                        createOrUpdateTaskActivity(currentRunningActivity);
                    }

                    getTaskService().deleteHygieneProducer(data);
                    updateFullTaskActivityData();
                }
            }
        });

        imgButton = (ImageButton) getActivity().findViewById(R.id.hygieneActivityDataProductAddButton);
        imgButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                HygieneProductInputDialog inputDialog = new HygieneProductInputDialog();
                inputDialog.show(HygieneFragment.this);
            }
        });

        imgButton = (ImageButton) getActivity().findViewById(R.id.hygieneActivityDataProductDeleteButton);
        imgButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final Object obj = productSpinner.getSelectedItem();

                // Same flow as the producer delete handler, for the product field, list and
                // service call.
                if (obj instanceof HygieneData && currentShownActivity != null && productSpinner.getSelectedItemPosition() > 0) {

                    final HygieneData data = (HygieneData) obj;
                    currentShownActivity.setProduct("");
                    currentShownActivity.setChanged(true);
                    hygieneProductOnItemSelectedListener.setEnabled(false);

                    // This handler checks that the map and the list for the entry's type exist
                    // before removing from it.
                    if (hygieneProducts != null && data != null && hygieneProducts.get(data.getHygieneType()) != null) {

                        hygieneProducts.get(data.getHygieneType()).remove(data);
                    }

                    hygieneProductAdapter.remove(data);

                    if (currentRunningActivity != null) {

                        createOrUpdateTaskActivity(currentRunningActivity);
                    }

                    getTaskService().deleteHygieneProduct(data);
                    updateFullTaskActivityData();
                }
            }
        });

        imgButton = (ImageButton) getActivity().findViewById(R.id.hygieneActivityDataPooPooSpecificAddButton);
        imgButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                HygieneSpecificInputDialog inputDialog = new HygieneSpecificInputDialog();
                inputDialog.show(HygieneFragment.this);
            }
        });

        imgButton = (ImageButton) getActivity().findViewById(R.id.hygieneActivityDataPooPooSpecificDeleteButton);
        imgButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final Object obj = specificsSpinner.getSelectedItem();

                // Same flow for specifics: the shown activity's specific is cleared, then the
                // entry is dropped from list, adapter and service.
                if (obj instanceof HygieneData && currentShownActivity != null && specificsSpinner.getSelectedItemPosition() > 0) {

                    final HygieneData data = (HygieneData) obj;
                    currentShownActivity.setSpecific("");
                    currentShownActivity.setChanged(true);
                    hygieneSpecificsOnItemSelectedListener.setEnabled(false);

                    hygieneSpecifics.get(data.getHygieneType()).remove(data);
                    hygienePooPooSpecificsAdapter.remove(data);

                    if (currentRunningActivity != null) {

                        createOrUpdateTaskActivity(currentRunningActivity);
                    }

                    getTaskService().deleteHygieneSpecific(data);
                    updateFullTaskActivityData();
                }
            }
        });

        final CheckBox checkBoxHairWashed = (CheckBox) getView().findViewById(R.id.hygieneActivityDataHairCheckbox);
        checkBoxHairWashed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Only a real change is written, so a programmatic setChecked with the stored
                // value, as in showTaskActivityExtensionData, does not mark the activity changed.
                if (getTask() != null && currentShownActivity.isWashHair() != isChecked) {

                    currentShownActivity.setWashHair(isChecked);
                    currentShownActivity.setChanged(true);

                    // A running activity is saved at once; a stopped one is reported through
                    // onActivityChanged instead.
                    if (currentShownActivity.isRunning()) {

                        createOrUpdateTaskActivity(currentShownActivity);

                    } else {

                        onActivityChanged(currentShownActivity);
                    }
                }
            }
        });

        // Clicking anywhere in the row toggles the box, which in turn runs the listener above.
        getActivity().findViewById(R.id.hygieneActivityDataHairCheckboxLayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                checkBoxHairWashed.setChecked(!checkBoxHairWashed.isChecked());
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void showTaskActivityExtensionData(HygieneTaskActivity activity) {

        // Each data spinner is refilled from the list for the activity's hygiene type, which is
        // null when no entries of that type were loaded, and its selection is then restored.
        TextView title = (TextView) getView().findViewById(R.id.taskActivityDataTitle);
        title.setText(R.string.text_time);

        hygieneProducerAdapter.setData(hygieneProducers.get(activity.getHygieneType()));
        initProducerSpinner(activity);

        hygieneProductAdapter.setData(hygieneProducts.get(activity.getHygieneType()));
        initProductSpinner(activity);

        hygienePooPooSpecificsAdapter.setData(hygieneSpecifics.get(activity.getHygieneType()));
        initSpecificsSpinner(activity);

        Spinner spinner = (Spinner) getView().findViewById(R.id.hygieneActivityDataSizeSpinner);

        // Sizes are stored as spinner positions and 0 counts as unset, so an activity with size 0
        // takes the per-child default instead.
        if (activity.getSize() > 0) {

            final int sizePosition = activity.getSize();

            if (sizePosition > -1 && hygieneSizeAdapter.getCount() >= sizePosition) {

                if (spinner.getSelectedItemPosition() != sizePosition) {

                    hygieneSizeOnItemSelectedListener.setEnabled(false);
                    // The listener was disabled just before, so this programmatic selection is not
                    // written back as a user change.
                    spinner.setSelection(sizePosition);
                }
            }

        } else {

            // Example: a stored default of 3 with at least 3 sizes selects position 3 and copies 3
            // into the activity; the fallback of -1, returned when nothing is stored, resets the
            // spinner to position 0.
            final int lastSelectedSizePositionPreference = PreferenceUtils.getChildPreference("LAST_SELECTED_DIAPER_SIZE", -1, getSelectedChild(), getActivity());

            if (lastSelectedSizePositionPreference > -1 && hygieneSizeAdapter.getCount() >= lastSelectedSizePositionPreference) {

                if (spinner.getSelectedItemPosition() != lastSelectedSizePositionPreference) {

                    hygieneSizeOnItemSelectedListener.setEnabled(false);
                    spinner.setSelection(lastSelectedSizePositionPreference);
                }
                // The default is copied into the activity without setChanged.
                activity.setSize(lastSelectedSizePositionPreference);

            } else if (spinner.getSelectedItemPosition() != 0) {

                hygieneSizeOnItemSelectedListener.setEnabled(false);
                spinner.setSelection(0);
            }
        }

        // Only diapers show the amount, colour and size inputs; every other type shows the
        // hair-washing checkbox instead.
        if (activity.getHygieneType() == EHygieneType.DIAPER) {

            getActivity().findViewById(R.id.changeDiaperActivityDataWeeWeeLayout).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.changeDiaperActivityDataPooPooLayout).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.hygieneActivityDataSizeText).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.hygieneActivityDataSizeSpinner).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.hygieneActivityDataBottomSpace).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.hygieneActivityDataHairCheckboxLayout).setVisibility(View.GONE);
            getActivity().findViewById(R.id.hygieneActivityTopSpaceToParent).setVisibility(View.VISIBLE);

            title = (TextView) getActivity().findViewById(R.id.hygieneActivityDataTitle);
            title.setText(R.string.text_diaper);

            spinner = (Spinner) getView().findViewById(R.id.changeDiaperActivityDataWeeWeeAmount);

            // Amounts are stored as EDiaperAmount ids and mapped to positions by the adapter; an
            // amount of 0 or less resets the spinner to position 0.
            if (activity.getAmount2() > 0) {

                final int pos = weeWeeAmountAdapter.getPosition(activity.getAmount2());

                if (spinner.getSelectedItemPosition() != pos) {

                    weeWeeAmountOnItemSelectedListener.setEnabled(false);
                    spinner.setSelection(pos);
                }

            } else if (spinner.getSelectedItemPosition() != 0) {

                weeWeeAmountOnItemSelectedListener.setEnabled(false);
                spinner.setSelection(0);
            }

            // The poo-poo spinner reads and writes amount1, the wee-wee spinner amount2.
            spinner = (Spinner) getView().findViewById(R.id.changeDiaperActivityDataPooPooAmount);

            if (activity.getAmount1() > 0) {

                final int pos = pooPooAmountAdapter.getPosition(activity.getAmount1());

                if (spinner.getSelectedItemPosition() != pos) {

                    pooPooAmountOnItemSelectedListener.setEnabled(false);
                    spinner.setSelection(pos);
                }

            } else if (spinner.getSelectedItemPosition() != 0) {

                pooPooAmountOnItemSelectedListener.setEnabled(false);
                spinner.setSelection(0);
            }

            RadioGroup radioGroup = (RadioGroup) getActivity().findViewById(R.id.changeDiaperActivityDataPooPooColorRadioGroup);
            // Set again on every show, replacing the previous listener; it finds the colour id
            // whose radio button id equals checkedId and stores it in color1.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    if (currentShownActivity != null) {

                        for (int i = 0; i < pooPooResourceIdMapping.size(); i++) {

                            if (pooPooResourceIdMapping.valueAt(i) == checkedId) {

                                // Unchanged colours are skipped, so checking the stored colour's
                                // button below does not mark the activity changed.
                                if (currentShownActivity.getColor1() != pooPooResourceIdMapping.keyAt(i)) {

                                    currentShownActivity.setColor1(pooPooResourceIdMapping.keyAt(i));
                                    currentShownActivity.setChanged(true);

                                    if (currentShownActivity.isRunning()) {

                                        createOrUpdateTaskActivity(currentShownActivity);

                                    } else {

                                        onActivityChanged(currentShownActivity);
                                    }
                                }
                                // Each view id occurs once in the mapping, so the search stops at
                                // the first match.
                                break;
                            }
                        }
                    }
                }
            });

            // A color1 above 0 on the shown activity checks its button through the colour-to-view
            // mapping; otherwise every colour button is unchecked.
            if (currentShownActivity.getColor1() > 0) {

                final RadioButton button = (RadioButton) getActivity().findViewById(pooPooResourceIdMapping.valueAt(pooPooResourceIdMapping.indexOfKey(currentShownActivity.getColor1())));
                button.setChecked(true);

            } else {

                // Walks all EDiaperContentColor values, each of which has an entry appended in
                // initializeOnActivityCreated.
                for (final EDiaperContentColor diaperContentColor : EDiaperContentColor.values()) {

                    final RadioButton button = (RadioButton) getActivity().findViewById(pooPooResourceIdMapping.valueAt(pooPooResourceIdMapping.indexOfKey(diaperContentColor.getId())));
                    button.setChecked(false);
                }
            }

        } else {

            getActivity().findViewById(R.id.changeDiaperActivityDataWeeWeeLayout).setVisibility(View.GONE);
            getActivity().findViewById(R.id.changeDiaperActivityDataPooPooLayout).setVisibility(View.GONE);
            getActivity().findViewById(R.id.hygieneActivityDataSizeText).setVisibility(View.GONE);
            getActivity().findViewById(R.id.hygieneActivityDataSizeSpinner).setVisibility(View.GONE);
            getActivity().findViewById(R.id.hygieneActivityDataBottomSpace).setVisibility(View.GONE);
            getActivity().findViewById(R.id.hygieneActivityDataHairCheckboxLayout).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.hygieneActivityTopSpaceToParent).setVisibility(View.GONE);
            ((CheckBox) getView().findViewById(R.id.hygieneActivityDataHairCheckbox)).setChecked(activity.isWashHair());

            // Only BATH sets a section title here; other non-diaper types keep the title text the
            // view already has.
            if (activity.getHygieneType() == EHygieneType.BATH) {

                title = (TextView) getActivity().findViewById(R.id.hygieneActivityDataTitle);
                title.setText(R.string.text_bathing_accessories);
            }
        }
    }

    /**
     * Initializes the Producer spinner items.
     *
     * @param activity The {@link HygieneTaskActivity} object which is shown in the task activity
     *                 details view
     */
    private void initProducerSpinner(HygieneTaskActivity activity) {

        final Spinner hygieneProducerSpinner = (Spinner) getView().findViewById(R.id.hygieneActivityDataProducerSpinner);

        // An activity that already names a producer selects it when the adapter holds that name;
        // an unknown name leaves the selection untouched.
        if (StringUtils.isNotEmpty(activity.getProducer()) && hygieneProducerSpinner.getCount() > 0) {

            int pos = hygieneProducerAdapter.getPosition(activity.getProducer());

            if (pos > -1 && hygieneProducerSpinner.getSelectedItemPosition() != pos) {

                hygieneProducerOnItemSelectedListener.setEnabled(false);
                hygieneProducerSpinner.setSelection(pos);
            }

        } else if (hygieneProducerSpinner.getCount() > 0) {

            // Without a stored producer, the last one chosen for this child and type becomes the
            // default; types other than DIAPER and BATH get no default.
            String lastSelectedHygieneProducer = StringUtils.EMPTY;

            if (activity.getHygieneType() == EHygieneType.DIAPER) {

                lastSelectedHygieneProducer =
                        PreferenceUtils.getChildPreference("LAST_SELECTED_HYGIENE_DIAPER_PRODUCER", StringUtils.EMPTY, getSelectedChild(), getActivity());

            } else if (activity.getHygieneType() == EHygieneType.BATH) {

                lastSelectedHygieneProducer =
                        PreferenceUtils.getChildPreference("LAST_SELECTED_HYGIENE_BATH_PRODUCER", StringUtils.EMPTY, getSelectedChild(), getActivity());
            }

            // A default found in the adapter is also copied into the activity without setChanged;
            // a non-empty default the adapter lacks changes nothing, and an empty one resets to
            // position 0.
            if (StringUtils.isNotEmpty(lastSelectedHygieneProducer)) {

                int pos = hygieneProducerAdapter.getPosition(lastSelectedHygieneProducer);

                // The selection is changed only when it differs, because setting the same position
                // fires no callback and would leave the listener disabled.
                if (pos > -1 && hygieneProducerSpinner.getSelectedItemPosition() != pos) {

                    hygieneProducerOnItemSelectedListener.setEnabled(false);
                    hygieneProducerSpinner.setSelection(pos);
                }
                if (pos > -1) {

                    activity.setProducer(lastSelectedHygieneProducer);
                }

            } else if (hygieneProducerSpinner.getSelectedItemPosition() != 0) {

                hygieneProducerOnItemSelectedListener.setEnabled(false);
                hygieneProducerSpinner.setSelection(0);
            }
        }
    }

    /**
     * Initializes the product spinner items.
     *
     * @param activity The {@link HygieneTaskActivity} object which is shown in the task activity
     *                 details view
     */
    private void initProductSpinner(HygieneTaskActivity activity) {

        final Spinner productSpinner = (Spinner) getView().findViewById(R.id.hygieneActivityDataProductSpinner);

        // Same rules as initProducerSpinner, using the product preference keys for DIAPER and
        // BATH.
        if (StringUtils.isNotEmpty(activity.getProduct()) && productSpinner.getCount() > 0) {

            int pos = hygieneProductAdapter.getPosition(activity.getProduct());

            if (pos > -1 && productSpinner.getSelectedItemPosition() != pos) {

                hygieneProductOnItemSelectedListener.setEnabled(false);
                productSpinner.setSelection(pos);
            }

        } else if (productSpinner.getCount() > 0) {

            String lastSelectedHygieneProducer = StringUtils.EMPTY;

            if (activity.getHygieneType() == EHygieneType.DIAPER) {

                lastSelectedHygieneProducer =
                        PreferenceUtils.getChildPreference("LAST_SELECTED_HYGIENE_DIAPER_PRODUCT", StringUtils.EMPTY, getSelectedChild(), getActivity());

            } else if (activity.getHygieneType() == EHygieneType.BATH) {

                lastSelectedHygieneProducer =
                        PreferenceUtils.getChildPreference("LAST_SELECTED_HYGIENE_BATH_PRODUCT", StringUtils.EMPTY, getSelectedChild(), getActivity());
            }

            if (StringUtils.isNotEmpty(lastSelectedHygieneProducer)) {

                int pos = hygieneProductAdapter.getPosition(lastSelectedHygieneProducer);

                if (pos > -1 && productSpinner.getSelectedItemPosition() != pos) {

                    hygieneProductOnItemSelectedListener.setEnabled(false);
                    productSpinner.setSelection(pos);
                }
                if (pos > -1) {

                    activity.setProduct(lastSelectedHygieneProducer);
                }

            } else if (productSpinner.getSelectedItemPosition() != 0) {

                hygieneProductOnItemSelectedListener.setEnabled(false);
                productSpinner.setSelection(0);
            }
        }
    }

    /**
     * Initializes the specifics spinner items.
     *
     * @param activity The {@link HygieneTaskActivity} object which is shown in the task activity
     *                 details view
     */
    private void initSpecificsSpinner(HygieneTaskActivity activity) {

        final Spinner specificsSpinner = (Spinner) getView().findViewById(R.id.hygieneActivityDataPooPooSpecificSpinner);

        // A stored specific is selected when the adapter holds it; no per-child default is read
        // for specifics.
        if (StringUtils.isNotEmpty(activity.getSpecific()) && specificsSpinner.getCount() > 0) {

            int pos = hygienePooPooSpecificsAdapter.getPosition(activity.getSpecific());

            if (pos > -1 && specificsSpinner.getSelectedItemPosition() != pos) {

                hygieneSpecificsOnItemSelectedListener.setEnabled(false);
                specificsSpinner.setSelection(pos);
            }

        } else if (specificsSpinner.getCount() > 0) {

            String lastSelectedHygieneSpecifics = StringUtils.EMPTY;

            if (StringUtils.isNotEmpty(lastSelectedHygieneSpecifics)) {

                int pos = hygienePooPooSpecificsAdapter.getPosition(lastSelectedHygieneSpecifics);

                if (pos > -1 && specificsSpinner.getSelectedItemPosition() != pos) {

                    hygieneSpecificsOnItemSelectedListener.setEnabled(false);
                    specificsSpinner.setSelection(pos);
                    activity.setSpecific(lastSelectedHygieneSpecifics);
                }

            } else if (specificsSpinner.getSelectedItemPosition() != 0) {

                // With no stored specific the spinner returns to position 0.
                hygieneSpecificsOnItemSelectedListener.setEnabled(false);
                specificsSpinner.setSelection(0);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getTaskActivityDataViewExtensionLayoutId() {

        // Layout inflated into the generic detail view for the hygiene-specific inputs.
        return R.layout.fragment_task_activity_data_extension_hygiene;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ServiceHygieneTaskActivity getTaskService() {

        return serviceHygieneTaskActivity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ETaskType getTaskType() {

        return ETaskType.HYGIENE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Task<HygieneTaskActivity> loadTask(int id) {

        // Loads the task together with its hygiene activities through a new ServiceTask for this
        // activity.
        final ServiceTask service = new ServiceTask(getActivity());
        return service.getHygieneTaskActivity(id);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadAsyncDataDuringInitOrReloadTask(Task<HygieneTaskActivity> task) {

        // Replaces all three per-type maps from the service; the add and delete methods then edit
        // these maps in place.
        hygieneProducers = getTaskService().getHygieneProducers();
        hygieneProducts = getTaskService().getHygieneProducts();
        hygieneSpecifics = getTaskService().getHygieneSpecifics();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getHeaderLayoutId() {

        return R.layout.fragment_task_header_hygiene;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getToolbarTitleResourceId() {

        return R.string.text_task_hygiene;
    }

    /**
     * Sets the new producer name for the current shown task activity.
     *
     * @param producer The new producer. If it is equal to the existing producer 'do nothing'.
     */
    public void setHygieneProducer(String producer) {

        // Names are compared ignoring case, so choosing "ABC" while "abc" is stored does nothing.
        if (currentShownActivity != null && !producer.equalsIgnoreCase(currentShownActivity.getProducer())) {

            HygieneData data = new HygieneData(producer, currentShownActivity.getHygieneType());
            currentShownActivity.setProducer(data.getName());
            currentShownActivity.setChanged(true);

            // The name is remembered per child as the default for the next activity; every type
            // other than DIAPER uses the bath key.
            if (currentShownActivity.getHygieneType() == EHygieneType.DIAPER) {

                PreferenceUtils.setChildPreference("LAST_SELECTED_HYGIENE_DIAPER_PRODUCER", data.getName(), getSelectedChild(), getActivity());

            } else {

                PreferenceUtils.setChildPreference("LAST_SELECTED_HYGIENE_BATH_PRODUCER", data.getName(), getSelectedChild(), getActivity());
            }

            // A stopped activity is not saved here, only marked changed.
            if (currentShownActivity.isRunning()) {

                createOrUpdateTaskActivity(currentShownActivity);
            }

            updateFullTaskActivityData();
        }
    }

    /**
     * Sets the new product name for the current shown task activity.
     *
     * @param product The new product. If it is equal to the existing product 'do nothing'
     */
    public void setHygieneProduct(String product) {

        if (currentShownActivity != null && !product.equalsIgnoreCase(currentShownActivity.getProduct())) {

            HygieneData data = new HygieneData(product, currentShownActivity.getHygieneType());
            currentShownActivity.setProduct(data.getName());
            currentShownActivity.setChanged(true);

            // Same preference rule as for producers: DIAPER uses its own key and all other types
            // the bath key.
            if (currentShownActivity.getHygieneType() == EHygieneType.DIAPER) {

                PreferenceUtils.setChildPreference("LAST_SELECTED_HYGIENE_DIAPER_PRODUCT", data.getName(), getSelectedChild(), getActivity());

            } else {

                PreferenceUtils.setChildPreference("LAST_SELECTED_HYGIENE_BATH_PRODUCT", data.getName(), getSelectedChild(), getActivity());
            }

            if (currentShownActivity.isRunning()) {

                createOrUpdateTaskActivity(currentShownActivity);
            }

            updateFullTaskActivityData();
        }
    }

    /**
     * Sets the new specific value for the current shown task activity.
     *
     * @param specific The new specific. If it is equal to the existing specific 'do nothing'
     */
    public void setHygieneSpecific(String specific) {

        // Specifics are not remembered in preferences, unlike producers and products.
        if (currentShownActivity != null && !specific.equalsIgnoreCase(currentShownActivity.getSpecific())) {

            HygieneData data = new HygieneData(specific, currentShownActivity.getHygieneType());
            currentShownActivity.setSpecific(data.getName());
            currentShownActivity.setChanged(true);

            if (currentShownActivity.isRunning()) {

                createOrUpdateTaskActivity(currentShownActivity);
            }

            updateFullTaskActivityData();
        }
    }

    /**
     * Adds a new producer entry.
     *
     * @param data The hygiene data object which contains the new producer name
     */
    public void addHygieneProducerEntry(HygieneData data) {

        // Empty names are ignored; the list for the shown activity's type is created on first use
        // so the duplicate check and add have a list to work on.
        if (StringUtils.isNotEmpty(data.getName())) {

            // The list is chosen by the shown activity's type, not by the type stored in data.
            List<HygieneData> hygList = hygieneProducers.get(currentShownActivity.getHygieneType());

            if (hygList == null) {

                hygList = new ArrayList<>();
                hygieneProducers.put(currentShownActivity.getHygieneType(), hygList);
            }

            // The duplicate check ignores case: with "Soft" stored, adding "soft" changes nothing
            // and does not select the existing entry.
            boolean newEntry = true;

            for (final HygieneData elem : hygList) {

                if (elem.getName().equalsIgnoreCase(data.getName())) {

                    newEntry = false;
                    break;
                }
            }

            // A new entry goes into the cached list, the adapter and the service, and is then
            // selected for the shown activity through setHygieneProducer.
            if (newEntry) {

                hygList.add(data);
                hygieneProducerAdapter.addHygieneData(data);

                getTaskService().insertHygieneProducer(data);

                setHygieneProducer(data.getName());
            }
        }
    }

    /**
     * Adds a new product entry.
     *
     * @param data The hygiene data object which contains the new product name
     */
    public void addHygieneProductEntry(HygieneData data) {

        // Same flow as addHygieneProducerEntry, for products and the product preference keys.
        if (StringUtils.isNotEmpty(data.getName())) {

            List<HygieneData> prodList = hygieneProducts.get(currentShownActivity.getHygieneType());

            if (prodList == null) {

                prodList = new ArrayList<>();
                hygieneProducts.put(currentShownActivity.getHygieneType(), prodList);
            }

            boolean newEntry = true;

            for (final HygieneData elem : prodList) {

                if (elem.getName().equalsIgnoreCase(data.getName())) {

                    newEntry = false;
                    break;
                }
            }

            if (newEntry) {

                prodList.add(data);
                hygieneProductAdapter.addHygieneData(data);

                getTaskService().insertHygieneProduct(data);

                setHygieneProduct(data.getName());
            }
        }
    }

    /**
     * Adds a new specific entry.
     *
     * @param data The hygiene data object which contains the new specific name
     */
    public void addHygieneSpecificEntry(HygieneData data) {

        // Same flow for specifics, ending in setHygieneSpecific, which stores no preference.
        if (StringUtils.isNotEmpty(data.getName())) {

            List<HygieneData> perfList = hygieneSpecifics.get(currentShownActivity.getHygieneType());

            if (perfList == null) {

                perfList = new ArrayList<>();
                hygieneSpecifics.put(currentShownActivity.getHygieneType(), perfList);
            }

            boolean newEntry = true;

            for (final HygieneData elem : perfList) {

                if (elem.getName().equalsIgnoreCase(data.getName())) {

                    newEntry = false;
                    break;
                }
            }

            if (newEntry) {

                perfList.add(data);
                hygienePooPooSpecificsAdapter.addHygieneData(data);

                getTaskService().insertHygieneSpecifics(data);

                setHygieneSpecific(data.getName());
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getNotificationTaskActivityContentName() {

        // Names the running activity's hygiene type in the notification, or falls back to the base
        // text when nothing runs.
        return getCurrentRunningTaskActivity() != null ? getString(getCurrentRunningTaskActivity().getHygieneType().getResourceId()) : super.getNotificationTaskActivityContentName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected TaskViewHygieneAnimations getTaskViewAnimations() {

        // A new animations object is built on each call, bound to this fragment and its toolbar.
        return new TaskViewHygieneAnimations(this, getToolbar());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getStartButtonsExtensionLayoutTriangleResourceId() {

        return R.id.hygieneTaskActivityHeaderButtonsTriangle;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getStartButtonsLeftImageSwitcherResourceId() {

        return R.id.hygieneTaskActivityHeaderButtonImageSwitcherLeft;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isCouldStartNewTask(Task<BaseTaskActivity> task) {

        // Returns true only when the other task is of type EXPRESS_BREAST_MILK.
        return task.getTaskType() == ETaskType.EXPRESS_BREAST_MILK;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getToolbarExtensionTitle() {

        return R.string.text_task_hygiene;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getToolbarExtensionImageResource() {

        return R.drawable.ic_hygiene;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getToolbarColorResourceId() {

        return R.color.color_hygiene;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getStatusBarColorResourceId() {

        return R.color.color_statusbar_hygiene;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getStartButtonsExtensionLayoutBackgroundColorResourceId() {

        return R.color.color_hygiene;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getImageResourceForCompletedActivity(HygieneTaskActivity activity) {

        // Completed activities use the image of their hygiene type.
        return activity.getHygieneType().getImageResourceId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getImageResourceForRunningActivity(HygieneTaskActivity activity) {

        // DIAPER, POTTY and BRUSH_TEETH share the diaper running image, BATH has its own, and any
        // other type keeps this default.
        int imageResource = R.drawable.ic_hygiene_change_diaper_running;

        switch (activity.getHygieneType()) {

            case DIAPER:
                imageResource = R.drawable.ic_hygiene_change_diaper_running;
                break;
            case BATH:
                imageResource = R.drawable.ic_hygiene_bath_running;
                break;
            case POTTY:
                imageResource = R.drawable.ic_hygiene_change_diaper_running;
                break;
            case BRUSH_TEETH:
                imageResource = R.drawable.ic_hygiene_change_diaper_running;
                break;
        }

        return imageResource;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected AbstractTaskActivitiesAdapter<HygieneTaskActivity> createTaskActivitiesAdapter() {

        // A clicked row becomes the shown activity through BaseTaskActivity.cloneActivity, and the
        // full detail view is then shown for it.
        return new AbstractTaskActivitiesAdapter.HygieneTaskActivitiesAdapter(getActivity(), new AbstractTaskActivitiesAdapter.OnTaskActivityClickedListener<HygieneTaskActivity>() {

            @Override
            public void onItemClicked(HygieneTaskActivity item) {

                currentShownActivity = BaseTaskActivity.cloneActivity(item);
                showFullTaskActivityData();
            }
        });
    }

    /**
     * @return The fragment tag
     */
    public static String getFragmentTag() {

        return "HygieneFragment";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isUseTaskActivitiesList() {

        // Tells the base class this screen uses the task activity list that
        // updateTaskActivitiesListAdapter fills.
        return true;
    }

    /**
     * A {@link TaskActivityStartButtonOnClickListener} implementation for Hygiene tasks.
     */
    private class HygieneTaskActivityStartButtonOnClickListener extends AbstractBaseTaskFragment<HygieneTaskActivity, ServiceHygieneTaskActivity>.TaskActivityStartButtonOnClickListener {

        /**
         * Hygiene type given to every activity this listener creates.
         */
        private EHygieneType type;

        /**
         * Constructor.
         *
         * @param type The hygiene type of the task activity which should be created
         */
        public HygieneTaskActivityStartButtonOnClickListener(EHygieneType type) {

            this.type = type;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected HygieneTaskActivity createNewTaskActivity() {

            // Builds an activity of the bound type with id -1 and no start time argument.
            return new HygieneTaskActivity(-1, type);
        }
    }

    /**
     * A {@link TaskActivityManuelButtonOnClickListener} implementation for hygiene tasks.
     */
    private class HygieneTaskActivityManuelButtonOnClickListener extends AbstractBaseTaskFragment<HygieneTaskActivity, ServiceHygieneTaskActivity>.TaskActivityManuelButtonOnClickListener {

        private EHygieneType type;

        /**
         * Constructor.
         *
         * @param type The hygiene type of the task activity which should be created
         */
        public HygieneTaskActivityManuelButtonOnClickListener(EHygieneType type) {

            this.type = type;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected HygieneTaskActivity createNewTaskActivity() {

            // Unlike the start listener, passes the current time from DateTimeUtils to the new
            // activity.
            return new HygieneTaskActivity(-1, type, DateTimeUtils.getCurrentTime());
        }
    }

    /**
     * A {@link OnItemSelectedListener} implementation for the producer spinner view.
     */
    private class HygieneProducerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        /**
         * False at first, so the first selection callback is ignored; onItemSelected sets it true
         * after every call, so one setEnabled(false) swallows exactly one callback.
         */
        private boolean enabled = false;

        /**
         * Set if the {@link OnItemSelectedListener} is enabled or not.
         *
         * @param enabled If true then trigger data change events
         */
        public void setEnabled(boolean enabled) {

            this.enabled = enabled;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            if (enabled) {

                // The selected entry's name goes through the same case-insensitive check,
                // preference write and save as setHygieneProducer.
                String producer = ((HygieneData) parent.getItemAtPosition(position)).getName();

                if (currentShownActivity != null && !producer.equalsIgnoreCase(currentShownActivity.getProducer())) {

                    HygieneData data = new HygieneData(producer, currentShownActivity.getHygieneType());
                    currentShownActivity.setProducer(data.getName());
                    currentShownActivity.setChanged(true);

                    if (currentShownActivity.getHygieneType() == EHygieneType.DIAPER) {

                        PreferenceUtils.setChildPreference("LAST_SELECTED_HYGIENE_DIAPER_PRODUCER", data.getName(), getSelectedChild(), getActivity());

                    } else {

                        PreferenceUtils.setChildPreference("LAST_SELECTED_HYGIENE_BATH_PRODUCER", data.getName(), getSelectedChild(), getActivity());
                    }

                    if (currentShownActivity.isRunning()) {

                        createOrUpdateTaskActivity(currentShownActivity);
                    }

                    updateFullTaskActivityData();
                }
            }

            // Re-armed after every callback, whether it was handled or skipped.
            enabled = true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

            // nothing to do
        }
    }

    /**
     * A {@link OnItemSelectedListener} implementation for the product spinner view.
     */
    private class HygieneProductOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        /**
         * Same one-shot suppression flag as the producer listener.
         */
        private boolean enabled = false;

        /**
         * Set if the {@link OnItemSelectedListener} is enabled or not.
         *
         * @param enabled If true then trigger data change events
         */
        public void setEnabled(boolean enabled) {

            this.enabled = enabled;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            if (enabled) {

                // Mirrors setHygieneProduct for a user choice in the product spinner.
                String product = ((HygieneData) parent.getItemAtPosition(position)).getName();

                if (currentShownActivity != null && !product.equalsIgnoreCase(currentShownActivity.getProduct())) {

                    HygieneData data = new HygieneData(product, currentShownActivity.getHygieneType());
                    currentShownActivity.setProduct(data.getName());
                    currentShownActivity.setChanged(true);

                    if (currentShownActivity.getHygieneType() == EHygieneType.DIAPER) {

                        PreferenceUtils.setChildPreference("LAST_SELECTED_HYGIENE_DIAPER_PRODUCT", data.getName(), getSelectedChild(), getActivity());

                    } else {

                        PreferenceUtils.setChildPreference("LAST_SELECTED_HYGIENE_BATH_PRODUCT", data.getName(), getSelectedChild(), getActivity());
                    }

                    if (currentShownActivity.isRunning()) {

                        createOrUpdateTaskActivity(currentShownActivity);
                    }

                    updateFullTaskActivityData();
                }
            }

            enabled = true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

            // nothing to do
        }
    }

    /**
     * A {@link OnItemSelectedListener} implementation for the size spinner view.
     */
    private class HygieneSizeOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        /**
         * Same one-shot suppression flag; only showTaskActivityExtensionData turns it off.
         */
        private boolean enabled = false;

        /**
         * Set if the {@link OnItemSelectedListener} is enabled or not.
         *
         * @param enabled If true then trigger data change events
         */
        private void setEnabled(boolean enabled) {

            this.enabled = enabled;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // The position itself becomes the stored size, and a change is saved as the child's
            // default size for later activities.
            if (enabled && currentShownActivity != null && position != currentShownActivity.getSize()) {

                currentShownActivity.setSize(position);
                currentShownActivity.setChanged(true);

                PreferenceUtils.setChildPreference("LAST_SELECTED_DIAPER_SIZE", currentShownActivity.getSize(), getSelectedChild(), getActivity());

                if (currentShownActivity.isRunning()) {

                    createOrUpdateTaskActivity(currentShownActivity);
                }

                updateFullTaskActivityData();
            }

            enabled = true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

            // nothing to do
        }
    }

    /**
     * A {@link OnItemSelectedListener} implementation for the specifics spinner view.
     */
    private class HygieneSpecificsOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        /**
         * Same one-shot suppression flag as the other spinner listeners.
         */
        private boolean enabled = false;

        /**
         * Set if the {@link OnItemSelectedListener} is enabled or not.
         *
         * @param enabled If true then trigger data change events
         */
        public void setEnabled(boolean enabled) {

            this.enabled = enabled;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            if (enabled) {

                // Mirrors setHygieneSpecific; no preference is written for specifics.
                String specific = ((HygieneData) parent.getItemAtPosition(position)).getName();

                if (currentShownActivity != null && !specific.equalsIgnoreCase(currentShownActivity.getSpecific())) {

                    HygieneData data = new HygieneData(specific, currentShownActivity.getHygieneType());
                    currentShownActivity.setSpecific(data.getName());
                    currentShownActivity.setChanged(true);

                    if (currentShownActivity.isRunning()) {

                        createOrUpdateTaskActivity(currentShownActivity);
                    }

                    updateFullTaskActivityData();
                }
            }

            enabled = true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

            // nothing to do
        }
    }

    /**
     * A {@link AsyncTask} implementation which updates the list of task activities with additional information.
     * Should be called when new task activities is added.
     */
    private class UpdateTaskActivitiesListAsyncTask extends AsyncTask<Integer, Void, Map<Integer, Calendar>> {

        @Override
        protected Map<Integer, Calendar> doInBackground(Integer... params) {

            // Runs off the main thread and asks the service for a calendar per activity id;
            // onPostExecute measures each activity's gap from that calendar when one is present.
            return getTaskService().getLastEndedHygieneTaskActivity(getSelectedChild().getId(), getTask());
        }

        @Override
        protected void onPostExecute(final Map<Integer, Calendar> endTimesMap) {

            // Skips the update when the fragment is no longer attached or the list adapter is
            // gone.
            if (getActivity() != null && getTaskActivitiesListAdapter() != null) {

                final List<AbstractTaskActivitiesAdapter.TaskActivityData<HygieneTaskActivity>> activities = new ArrayList<>();
                final Map<EHygieneType, Calendar> endTimes = new HashMap<>();

                // Walks the task's activities from last to first and inserts each row at the
                // front, so rows keep the task's order while endTimes collects end times from
                // activities later in the list.
                for (int i = getTask().getTaskActivities().size() - 1; i >= 0; i--) {

                    final HygieneTaskActivity cur = getTask().getTaskActivities().get(i);
                    final AbstractTaskActivitiesAdapter.TaskActivityData<HygieneTaskActivity> activityData = new AbstractTaskActivitiesAdapter.TaskActivityData<>(cur);
                    activities.add(0, activityData);

                    // Example: a service calendar of 10:00 for an activity starting 12:30 gives a
                    // gap of 9,000,000 ms, 2.5 hours; if that activity has ended, its end time
                    // becomes the reference for its type.
                    if (endTimesMap.containsKey(cur.getId())) {

                        final Calendar start = endTimesMap.get(cur.getId());
                        // The gap carries the service calendar's time zone here, and the activity
                        // start's zone in the fallback below.
                        activityData.setTimeBetween(cur.getStartTime().getTimeInMillis() - start.getTimeInMillis(), start.getTimeZone());

                        if (!cur.isRunning()) {

                            endTimes.put(cur.getHygieneType(), cur.getEndTime());
                        }

                    } else {

                        // Without a service value, the gap is measured from the last recorded end
                        // of the same type, and only if this activity starts after it; a reference
                        // end of 12:45 and a start of 15:00 give 8,100,000 ms.
                        final Calendar start = endTimes.get(cur.getHygieneType());

                        if (start != null && cur.getStartTime().compareTo(start) > 0) {

                            activityData.setTimeBetween(cur.getStartTime().getTimeInMillis() - start.getTimeInMillis(), cur.getStartTime().getTimeZone());

                            if (!cur.isRunning()) {

                                endTimes.put(cur.getHygieneType(), cur.getEndTime());
                            }
                        } else if (start == null && !cur.isRunning()) {

                            // A finished activity with no reference for its type gets no gap
                            // itself but supplies the reference for the next one.
                            endTimes.put(cur.getHygieneType(), cur.getEndTime());
                        }
                    }
                }

                // Replaces the adapter's rows with the gap-annotated data built above.
                getTaskActivitiesListAdapter().setTaskActivityDataItems(activities);
            }
        }
    }

    /**
     * Reaches the fragment through getTargetFragment; the instanceof check makes it do nothing
     * when the target is missing or of another type.
     */
    public static class HygieneSpecificInputDialog extends TextInputDialog {

        /**
         * {@inheritDoc}
         */
        @Override
        protected int getTitle() {

            return R.string.dialog_hygiene_specific_title;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected View.OnClickListener getConfirmationButtonOnClickListener(Dialog dialog) {

            return new TextInputDialogOkButtonOnClickListener() {

                @Override
                protected boolean onClick(String input) {

                    if (getTargetFragment() instanceof HygieneFragment) {

                        HygieneFragment fragment = (HygieneFragment) getTargetFragment();
                        // Uses the shown activity's hygiene type, so the fragment needs a shown
                        // activity when the dialog is confirmed.
                        fragment.addHygieneSpecificEntry(new HygieneData(input, fragment.currentShownActivity.getHygieneType()));
                    }

                    return true;
                }
            };
        }
    }

    /**
     * Same pattern as the specifics dialog, passing the typed text to addHygieneProductEntry.
     */
    public static class HygieneProductInputDialog extends TextInputDialog {

        /**
         * {@inheritDoc}
         */
        @Override
        protected int getTitle() {

            return R.string.dialog_product_name;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected View.OnClickListener getConfirmationButtonOnClickListener(Dialog dialog) {

            return new TextInputDialogOkButtonOnClickListener() {

                @Override
                protected boolean onClick(String input) {

                    if (getTargetFragment() instanceof HygieneFragment) {

                        HygieneFragment fragment = (HygieneFragment) getTargetFragment();
                        fragment.addHygieneProductEntry(new HygieneData(input, fragment.currentShownActivity.getHygieneType()));
                    }

                    return true;
                }
            };
        }
    }

    /**
     * Same pattern, passing the typed text to addHygieneProducerEntry.
     */
    public static class HygieneProducerInputDialog extends TextInputDialog {

        /**
         * {@inheritDoc}
         */
        @Override
        protected int getTitle() {

            return R.string.dialog_content_company_title;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected View.OnClickListener getConfirmationButtonOnClickListener(Dialog dialog) {

            return new TextInputDialogOkButtonOnClickListener() {

                @Override
                protected boolean onClick(String input) {

                    if (getTargetFragment() instanceof HygieneFragment) {

                        HygieneFragment fragment = (HygieneFragment) getTargetFragment();
                        fragment.addHygieneProducerEntry(new HygieneData(input, fragment.currentShownActivity.getHygieneType()));
                    }

                    return true;
                }
            };
        }
    }


    /**
     * Writes the chosen EDiaperAmount id into amount2, with the same one-shot enabled flag as the
     * other spinner listeners.
     */
    private class WeeWeeAmountOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        private boolean enabled = false;

        public void setEnabled(boolean enabled) {

            this.enabled = enabled;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            if (enabled) {

                EDiaperAmount amount = (EDiaperAmount) parent.getItemAtPosition(position);

                // A null item, a missing shown activity or an unchanged id is ignored.
                if (amount != null && currentShownActivity != null && amount.getId() != currentShownActivity.getAmount2()) {

                    currentShownActivity.setAmount2(amount.getId());
                    currentShownActivity.setChanged(true);

                    if (currentShownActivity.isRunning()) {

                        createOrUpdateTaskActivity(currentShownActivity);
                    }

                    updateFullTaskActivityData();
                }
            }

            enabled = true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

            // nothing to do
        }
    }

    /**
     * Counterpart for the poo-poo spinner, writing the chosen EDiaperAmount id into amount1.
     */
    private class PooPooAmountOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        private boolean enabled = false;

        public void setEnabled(boolean enabled) {

            this.enabled = enabled;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            if (enabled) {

                EDiaperAmount amount = (EDiaperAmount) parent.getItemAtPosition(position);

                // A null item, a missing shown activity or an unchanged id is ignored; otherwise a
                // running activity is saved at once.
                if (amount != null && currentShownActivity != null && amount.getId() != currentShownActivity.getAmount1()) {

                    currentShownActivity.setAmount1(amount.getId());
                    currentShownActivity.setChanged(true);

                    if (currentShownActivity.isRunning()) {

                        createOrUpdateTaskActivity(currentShownActivity);
                    }

                    updateFullTaskActivityData();
                }
            }

            enabled = true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

            // nothing to do
        }
    }
}
