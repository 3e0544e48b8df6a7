package de.quamerix.bcare.services.tasks;

import android.content.Context;

import de.quamerix.bcare.activities.constants.tasks.EHealthType;
import de.quamerix.bcare.model.HealthData;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.HealthTaskActivity;
import de.quamerix.bcare.services.daos.tasks.HealthTaskActivityDao;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Class provides methods for fetching task activities of health task.
 */
public class ServiceHealthTaskActivity extends AbstractServiceTaskActivity<HealthTaskActivity, HealthTaskActivityDao> {

    /**
     * Constructor creates an instance of the dao to fetch task values.
     *
     * @param context application context
     */
    public ServiceHealthTaskActivity(final Context context) {
        // One dao per service instance, built from the given context.
        super(new HealthTaskActivityDao(context));
    }

    /**
     * Method returns details of given activity identified by the activity id.
     *
     * @param id id of task activity
     *
     * @return activity object
     */
    public HealthTaskActivity getHealthTaskActivityDetails(final int id) {
        return getDao().getHealthTaskActivityDetails(id);
    }

    /**
     * Method returns the end date and the index of the last ended task activities of given task.
     *
     * @param childId id of child to which the activity belongs
     * @param task    task to which the task activities belongs
     *
     * @return map of the end date (Calendar) and index (Integer) inside given task
     */
    public Map<Integer, Calendar> getLastEndedHealthTaskActivity(final int childId, final Task<HealthTaskActivity> task) {
        // The map key is the activity index inside the task, and the value is its end time.
        return getDao().getLastEndedHealthTaskActivity(childId, task);
    }

    /**
     * Method returns running health task of given type.
     *
     * @param childId id of child to which the task activity belongs
     * @param type    type of running health task activity
     *
     * @return health task activity, otherwise <code>null</code>
     */
    public HealthTaskActivity getLastRunningHealthTaskActivity(final int childId, final EHealthType type) {
        // Only one type is accepted here, while the eat service takes several; null is the result
        // when nothing of that type is running.
        return getDao().getLastRunningHealthTaskActivity(childId, type);
    }

    /**
     * Method returns all health producers grouped by health type.
     *
     * @return all health producers
     */
    public Map<EHealthType, List<HealthData>> getHealthProducers() {
        // Producers and products are kept in separate catalogues, and each is grouped by health
        // type.
        return getDao().getHealthProducers();
    }

    /**
     * Method inserts a health producer into the database.
     *
     * @param healthData health producer data
     */
    public void insertHealthProducer(final HealthData healthData) {
        // Whatever id the insert returns replaces the object's id, with no check that it is
        // positive, unlike createTaskActivity.
        healthData.setId(getDao().insertHealthProducer(healthData));
    }

    /**
     * Method deletes a health producer from the database.
     *
     * @param healthData health producer data
     *
     * @return if true deletion was successful
     */
    public boolean deleteHealthProducer(final HealthData healthData) {
        // The result comes straight from the dao, and the object's id is not reset afterwards.
        return getDao().deleteHealthProducer(healthData);
    }

    /**
     * Method returns all health products grouped by health type.
     *
     * @return all health products
     */
    public Map<EHealthType, List<HealthData>> getHealthProducts() {
        return getDao().getHealthProducts();
    }

    /**
     * Method inserts a health product into the database.
     *
     * @param healthData health product data
     */
    public void insertHealthProduct(final HealthData healthData) {
        // As for producers, the returned id overwrites the object's id without a positivity check.
        healthData.setId(getDao().insertHealthProduct(healthData));
    }

    /**
     * Method deletes a health product from the database.
     *
     * @param healthData health product data
     *
     * @return if true deletion was successful
     */
    public boolean deleteHealthProduct(final HealthData healthData) {
        return getDao().deleteHealthProduct(healthData);
    }
}
