package de.quamerix.bcare.services.tasks;

import android.content.Context;

import de.quamerix.bcare.activities.constants.tasks.EHygieneType;
import de.quamerix.bcare.model.HygieneData;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.HygieneTaskActivity;
import de.quamerix.bcare.services.daos.tasks.HygieneTaskActivityDao;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Class provides methods for fetching task activities of hygiene task.
 */
public class ServiceHygieneTaskActivity extends AbstractServiceTaskActivity<HygieneTaskActivity, HygieneTaskActivityDao> {

    /**
     * Constructor creates an instance of the dao to fetch task values.
     *
     * @param context application context
     */
    public ServiceHygieneTaskActivity(final Context context) {
        // The dao is created here once per service instance.
        super(new HygieneTaskActivityDao(context));
    }

    /**
     * Method returns details of given activity identified by the activity id.
     *
     * @param hygieneActivityId id of activity of which the details should be shown
     *
     * @return detail information about the task activity
     */
    public HygieneTaskActivity getHygieneTaskActivityDetails(final int hygieneActivityId) {
        return getDao().getHygieneTaskActivityDetails(hygieneActivityId);
    }

    /**
     * Method returns the end date and the index of the last ended task activities of given task.
     *
     * @param childId id of child to which the activity belongs
     * @param task    task to which the task activities belongs
     *
     * @return map of the end date (Calendar) and index (Integer) inside given task
     */
    public Map<Integer, Calendar> getLastEndedHygieneTaskActivity(final int childId, final Task<HygieneTaskActivity> task) {
        // The map key is the index of the activity inside the task, and the value is its end time.
        return getDao().getLastEndedHygieneTaskActivity(childId, task);
    }

    /**
     * Method returns running hygiene task of given type.
     *
     * @param childId id of child to which the task activity belongs
     * @param type    type of running hygiene task activity
     *
     * @return hygiene task activity, otherwise <code>null</code>
     */
    public HygieneTaskActivity getLastRunningHygieneTaskActivity(final int childId, final EHygieneType type) {
        // One type per query; null comes back when no activity of that type is running.
        return getDao().getLastRunningHygieneTaskActivity(childId, type);
    }

    /**
     * Method returns all hygiene producers grouped by hygiene type.
     *
     * @return all hygiene producers
     */
    public Map<EHygieneType, List<HygieneData>> getHygieneProducers() {
        // Hygiene has three separate catalogues: producers, products and specifics, each grouped
        // by hygiene type.
        return getDao().getHygieneProducers();
    }

    /**
     * Method inserts a hygiene producer into the database.
     *
     * @param hygieneData hygiene producer data
     */
    public void insertHygieneProducer(final HygieneData hygieneData) {
        // The dao's return value replaces the object's id with no check that it is positive, so
        // the object always takes whatever the insert reports.
        hygieneData.setId(getDao().insertHygieneProducer(hygieneData));
    }

    /**
     * Method deletes a hygiene producer from the database.
     *
     * @param hygieneData hygiene producer data
     *
     * @return if true deletion was successful
     */
    public boolean deleteHygieneProducer(final HygieneData hygieneData) {
        // The boolean is the dao's result, passed on unchanged; the object's id is not reset after
        // deletion.
        return getDao().deleteHygieneProducer(hygieneData);
    }

    /**
     * Method returns all hygiene products grouped by hygiene type.
     *
     * @return all hygiene products
     */
    public Map<EHygieneType, List<HygieneData>> getHygieneProducts() {
        return getDao().getHygieneProducts();
    }

    /**
     * Method inserts a hygiene product into the database.
     *
     * @param hygieneData hygiene product data
     */
    public void insertHygieneProduct(final HygieneData hygieneData) {
        // The same rule applies as for producers: the returned id is written back unchecked.
        hygieneData.setId(getDao().insertHygieneProduct(hygieneData));
    }

    /**
     * Method deletes a hygiene product from the database.
     *
     * @param hygieneData hygiene product data
     *
     * @return if true deletion was successful
     */
    public boolean deleteHygieneProduct(final HygieneData hygieneData) {
        return getDao().deleteHygieneProduct(hygieneData);
    }

    /**
     * Method returns all hygiene specifics.
     *
     * @return all hygiene specifics
     */
    public Map<EHygieneType, List<HygieneData>> getHygieneSpecifics() {
        return getDao().getHygieneSpecifics();
    }

    /**
     * Method inserts a hygiene specific into the database.
     *
     * @param hygieneData hygiene specific data
     */
    public void insertHygieneSpecifics(final HygieneData hygieneData) {
        // A single specific is inserted, and its id is overwritten with the dao's result, as for
        // producers and products.
        hygieneData.setId(getDao().insertHygieneSpecific(hygieneData));
    }

    /**
     * Method deletes a hygiene specific from the database.
     *
     * @param hygieneData hygiene specific data
     *
     * @return if true deletion was successful
     */
    public boolean deleteHygieneSpecific(final HygieneData hygieneData) {
        return getDao().deleteHygieneSpecific(hygieneData);
    }

}
