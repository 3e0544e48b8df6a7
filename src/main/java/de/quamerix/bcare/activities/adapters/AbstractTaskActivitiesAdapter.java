package de.quamerix.bcare.activities.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.activities.constants.tasks.EHealthType;
import de.quamerix.bcare.activities.constants.tasks.EHygieneType;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.task.activities.BaseTaskActivity;
import de.quamerix.bcare.model.task.activities.EatTaskActivity;
import de.quamerix.bcare.model.task.activities.ExpressBreastMilkTaskActivity;
import de.quamerix.bcare.model.task.activities.HealthTaskActivity;
import de.quamerix.bcare.model.task.activities.HygieneTaskActivity;
import de.quamerix.bcare.model.task.activities.PlayTaskActivity;
import de.quamerix.bcare.utils.DateTimeUtils;
import de.quamerix.bcare.utils.GuiViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * A base adapter for showing task activities (detail) from the selected time interval.
 * Basis definitions for interactions with the views will be set.
 */
public abstract class AbstractTaskActivitiesAdapter<TaskActivity extends BaseTaskActivity> extends RecyclerView.Adapter<AbstractTaskActivitiesAdapter<TaskActivity>.ViewHolder> {

    /**
     * These are the view types returned by getItemViewType. Position 0 is always the header, and
     * data item i is shown at position i + 1.
     */
    private static int HEADER = 1;
    private static int ROW = 2;

    private final OnTaskActivityClickedListener<TaskActivity> listener;
    private final List<TaskActivityData<TaskActivity>> taskActivityItems = new ArrayList<>();
    final Context context;

    /**
     * Constructor for the task activities adapter.
     *
     * @param context  the context for understanding i18n
     * @param listener the listener which will be notified if a row was clicked
     */
    public AbstractTaskActivitiesAdapter(Context context, OnTaskActivityClickedListener<TaskActivity> listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns the task activity datalayer object at the given index of the item list.
     *
     * @param position the index to get the task activity datalayer object for
     * @return the task activity datalayer object at the given index
     */
    public Object getItem(int position) {
        // This indexes the data list directly, which has no header entry, so the argument is not
        // an adapter position.
        return taskActivityItems.get(position);
    }

    @Override
    public int getItemCount() {
        // The header exists only when there is at least one item. For example, 3 items give 4
        // positions, while 0 items give 0 positions and no header.
        return taskActivityItems.size() == 0 ? 0 : taskActivityItems.size() + 1;
    }

    /**
     * Set the task activities to display as rows. A {@code TaskActivity} will be only added
     * to the list if it is not running.
     *
     * @param items the items which should be displayed
     */
    public void setTaskActivityDataItems(List<TaskActivityData<TaskActivity>> items) {
        taskActivityItems.clear();

        for (TaskActivityData<TaskActivity> item : items) {
            // Running activities are skipped, so the row count can be lower than the input size.
            // The whole list is replaced and then redrawn at once.
            if (item.activity.isRunning()) {
                continue;
            }
            taskActivityItems.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Set the task activities to display as rows. A {@code TaskActivity} will be only added
     * to the list if it is not running.
     *
     * @param items the items which should be displayed
     */
    public void setTaskActivityItems(List<TaskActivity> items) {
        taskActivityItems.clear();

        for (TaskActivity activity : items) {
            if (activity.isRunning()) {
                continue;
            }

            taskActivityItems.add(new TaskActivityData<TaskActivity>(activity));
        }
        notifyDataSetChanged();
    }

    /**
     * Returns displayed activities.
     *
     * @return the displayed activities
     */
    public List<TaskActivityData<TaskActivity>> getTaskActivityItems() {
        // This returns the internal list itself. Changes made through it show only after a notify
        // call.
        return taskActivityItems;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Header holders have no row views, so nothing is bound for them.
        if (!holder.isHeader) {
            // Holders are recycled, so this visibility is set on every bind and may be hidden
            // again below.
            holder.taskActivitiesRowLastBeforeText.setVisibility(View.VISIBLE);
            // The index is shifted past the header, so position 1 shows item 0.
            TaskActivityData<TaskActivity> taskData = taskActivityItems.get(position - 1);
            holder.taskRowImageView.setBackgroundResource(getBackgroundResourceId(taskData.activity));
            holder.taskRowTitle.setText(getActivityName(taskData.activity));
            holder.taskRowDate.setText(GuiViewUtils.getDateRangeCalendar(taskData.activity.getStartTime(), taskData.activity.getEndTime(), context));

            String rowTime = DateTimeUtils.getShortTime(taskData.activity.getStartTime());

            // End time and duration are shown only for an end time set after 0 ms. For example, a
            // start at 10:00 and an end at 10:45 pass 2,700,000 ms to the converter.
            if (taskData.activity.getEndTime() != null && taskData.activity.getEndTime().getTimeInMillis() > 0) {
                rowTime += " - " + DateTimeUtils.getShortTime(taskData.activity.getEndTime());

                // get duration
                DateTimeUtils.TimeParts timeParts = DateTimeUtils.getHoursMinutesAndSecondsFromMilliseconds(
                        taskData.activity.getEndTime().getTimeInMillis() - taskData.activity.getStartTime().getTimeInMillis(),
                        context);

                holder.taskRowDuration.setText(DateTimeUtils.getHoursMinutesAndSecondsFromTimeParts(timeParts, false));
                holder.taskRowDurationPostfix.setText(timeParts.getTimepostfix());
            }


            // The gap to the previous activity is shown only when a positive time was set. Null,
            // meaning never set, and 0 both hide the label and its value.
            if (taskData.getTimeBetween() != null && taskData.getTimeBetween() > 0) {
                holder.taskActivitiesRowLastBeforeText.setVisibility(View.VISIBLE);
                holder.taskActivitiesRowLastBefore.setVisibility(View.VISIBLE);
                holder.taskActivitiesRowLastBefore.setText(DateTimeUtils.getStatisticTimeText(context, taskData.getTimeBetween(), true));
            } else {
                holder.taskActivitiesRowLastBeforeText.setVisibility(View.GONE);
                holder.taskActivitiesRowLastBefore.setVisibility(View.GONE);
            }

            holder.taskRowTime.setText(rowTime);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ViewHolder vh = null;

        // Only HEADER and ROW come from getItemViewType. Any other type would leave vh null.
        if (viewType == HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_task_activities_header, parent, false);
            vh = new ViewHolder(view, true);
        } else if (viewType == ROW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_task_activities, parent, false);
            vh = new ViewHolder(view, false);
        }

        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? HEADER : ROW;
    }

    /**
     * Clears the content of the list and notifying data set changed.
     */
    public void clear() {
        taskActivityItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Must return the name of the activity which will be displayed.
     *
     * @param activity the activity to display the name for
     * @return the name which will be displayed
     */
    protected abstract String getActivityName(TaskActivity activity);

    /**
     * Must return the background resource id for the selected task.
     *
     * @param activity the activity to return the image resource id for
     * @return the background resource id for the selected task
     */
    protected abstract int getBackgroundResourceId(TaskActivity activity);

    /**
     * The default implementation return -1 for all items.
     */
    @Override
    public long getItemId(int position) {
        // Every row shares the id -1, so ids cannot tell rows apart.
        return -1;
    }

    /**
     * The listener called if a row was clicked.
     */
    public interface OnTaskActivityClickedListener<TaskActivity> {
        void onItemClicked(TaskActivity activity);
    }

    /**
     * Data object for every task activity which should be displayed.
     *
     * @see #taskActivityItems
     */
    public static class TaskActivityData<TaskActivity> {

        private TaskActivity activity;
        /**
         * This stays null until setTimeBetween is called. onBindViewHolder treats null like 0 and
         * hides the gap.
         */
        private Long timeBetween;
        private TimeZone timezone;

        /**
         * Default constructor.
         *
         * @param activity the activity which should be displayed
         */
        public TaskActivityData(TaskActivity activity) {
            this.activity = activity;
        }

        /**
         * Returns the activity which is contained in this datalayer object.
         *
         * @return the activity
         */
        public TaskActivity getActivity() {
            return activity;
        }

        /**
         * Returns the time between the last row and the row that represents {@code this.activity}.
         *
         * @return the time between this row and the last time
         */
        public Long getTimeBetween() {
            return timeBetween;
        }

        /**
         * Returns the timezone that was used for beginning time of activity.
         *
         * @return the timezone that was used for beginning time of activity
         */
        public TimeZone getTimezone() {
            return timezone;
        }

        /**
         * Set the time and timezone between the beginning time of the given activity and a second activity.
         *
         * @param timeBetween the time between activity and an other activity
         * @param timezone    the timezone active at the beginning of activity
         */
        public void setTimeBetween(long timeBetween, TimeZone timezone) {
            this.timeBetween = timeBetween;
            this.timezone = timezone;
        }
    }

    /**
     * The holder class for the single rows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView taskRowTitle;
        private TextView taskRowDate;
        private TextView taskRowTime;
        private TextView taskRowDuration;
        private TextView taskRowDurationPostfix;
        private TextView taskActivitiesRowLastBeforeText;
        private ImageView taskRowImageView;
        private TextSwitcher taskActivitiesRowLastBefore;
        private final boolean isHeader;

        /**
         * Default constructor.
         *
         * @param view     the view to initialize
         * @param isHeader {@code true} if the view represents the header, otherwise {@code false}
         */
        public ViewHolder(View view, boolean isHeader) {
            super(view);
            this.isHeader = isHeader;

            // list row
            if (!isHeader) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // This excludes the header at 0 and the -1 that getAdapterPosition returns
                        // while no position is known. The upper bound keeps position - 1 inside
                        // the list: with 3 items, positions 1 to 3 map to items 0 to 2.
                        if (getAdapterPosition() > 0 && taskActivityItems.size() >= getAdapterPosition()) {
                            listener.onItemClicked(taskActivityItems.get(getAdapterPosition() - 1).activity);
                        }
                    }
                });
                taskRowImageView = (ImageView) view.findViewById(R.id.taskActivitiesRowImageView);
                taskRowTitle = (TextView) view.findViewById(R.id.taskActivitiesRowTitle);
                taskRowDate = (TextView) view.findViewById(R.id.taskActivitiesRowDate);
                taskRowTime = (TextView) view.findViewById(R.id.taskActivitiesRowTime);
                taskRowDuration = (TextView) view.findViewById(R.id.taskActivitiesRowDuration);
                taskRowDurationPostfix = (TextView) view.findViewById(R.id.taskActivitiesRowDurationPostfix);
                taskActivitiesRowLastBeforeText = (TextView) view.findViewById(R.id.taskActivitiesRowLastBeforeText);
                taskActivitiesRowLastBefore = (TextSwitcher) view.findViewById(R.id.taskActivitiesRowLastBefore);

                // The switcher is set up once per row holder, before any bind sets its text.
                GuiViewUtils.initializeTaskActivityAdapterTextSwitcher(taskActivitiesRowLastBefore, context);
            }
        }
    }

    /**
     * An adapter for showing fed times.
     */
    public static class EatTaskActivitiesAdapter extends AbstractTaskActivitiesAdapter<EatTaskActivity> {

        private final SparseArray<String> typeNames = new SparseArray<String>();

        /**
         * Default constructor.
         *
         * @param context  the application context
         * @param listener the listener which will be notified if a row was clicked
         */
        public EatTaskActivitiesAdapter(Context context, OnTaskActivityClickedListener<EatTaskActivity> listener) {
            super(context, listener);

            for (EEatType type : EEatType.values()) {
                // Names are resolved from resources once per adapter and keyed by type id, so
                // binding does no resource lookups.
                typeNames.append(type.getId(), context.getString(type.getResourceId()));
            }
        }

        @Override
        protected String getActivityName(EatTaskActivity activity) {
            // An id with no entry in typeNames yields an empty name, not null.
            return typeNames.get(activity.getEatType().getId(), "");
        }

        @Override
        protected int getBackgroundResourceId(EatTaskActivity activity) {
            return R.drawable.task_choice_layout_eat_rounded_corners_small;
        }
    }

    /**
     * An adapter for showing express times.
     */
    public static class ExpressTaskActivitiesAdapter extends AbstractTaskActivitiesAdapter<ExpressBreastMilkTaskActivity> {

        private final SparseArray<String> typeNames = new SparseArray<String>();

        /**
         * Default constructor.
         *
         * @param context  the application context
         * @param listener the listener which will be notified if a row was clicked
         */
        public ExpressTaskActivitiesAdapter(Context context, OnTaskActivityClickedListener<ExpressBreastMilkTaskActivity> listener) {
            super(context, listener);

            for (EEatType type : EEatType.values()) {
                typeNames.append(type.getId(), context.getString(type.getResourceId()));
            }
        }

        @Override
        protected String getActivityName(ExpressBreastMilkTaskActivity activity) {
            return typeNames.get(activity.getType().getId(), "");
        }

        @Override
        protected int getBackgroundResourceId(ExpressBreastMilkTaskActivity activity) {
            return R.drawable.task_choice_layout_express_rounded_corners_small;
        }
    }

    /**
     * An adapter for showing hygiene times.
     */
    public static class HygieneTaskActivitiesAdapter extends AbstractTaskActivitiesAdapter<HygieneTaskActivity> {

        private final SparseArray<String> typeNames = new SparseArray<String>();

        /**
         * Default constructor.
         *
         * @param context  the application context
         * @param listener the listener which will be notified if a row was clicked
         */
        public HygieneTaskActivitiesAdapter(Context context, OnTaskActivityClickedListener<HygieneTaskActivity> listener) {
            super(context, listener);

            for (EHygieneType type : EHygieneType.values()) {
                typeNames.append(type.getId(), context.getString(type.getResourceId()));
            }
        }

        @Override
        protected String getActivityName(HygieneTaskActivity activity) {
            return typeNames.get(activity.getHygieneType().getId(), "");
        }

        @Override
        protected int getBackgroundResourceId(HygieneTaskActivity activity) {
            return R.drawable.task_choice_layout_hygiene_rounded_corners_small;
        }
    }

    /**
     * An adapter for showing health times.
     */
    public static class HealthTaskActivitiesAdapter extends AbstractTaskActivitiesAdapter<HealthTaskActivity> {

        private final SparseArray<String> typeNames = new SparseArray<String>();

        /**
         * Default constructor.
         *
         * @param context  the application context
         * @param listener the listener which will be notified if a row was clicked
         */
        public HealthTaskActivitiesAdapter(Context context, OnTaskActivityClickedListener<HealthTaskActivity> listener) {
            super(context, listener);

            for (EHealthType type : EHealthType.values()) {
                typeNames.append(type.getId(), context.getString(type.getResourceId()));
            }
        }

        @Override
        protected String getActivityName(HealthTaskActivity activity) {
            return typeNames.get(activity.getHealthType().getId(), "");
        }

        @Override
        protected int getBackgroundResourceId(HealthTaskActivity activity) {
            return R.drawable.task_choice_layout_health_rounded_corners_small;
        }
    }

    /**
     * An adapter for showing play times.
     */
    public static class PlayTaskActivitiesAdapter extends AbstractTaskActivitiesAdapter<PlayTaskActivity> {

        /**
         * Default constructor.
         *
         * @param context  the application context
         * @param listener the listener which will be notified if a row was clicked
         */
        public PlayTaskActivitiesAdapter(Context context, OnTaskActivityClickedListener<PlayTaskActivity> listener) {
            super(context, listener);
        }

        @Override
        protected String getActivityName(PlayTaskActivity activity) {
            // Every play row gets the same name, whatever the activity holds.
            return context.getString(R.string.text_task_play);
        }

        @Override
        protected int getBackgroundResourceId(PlayTaskActivity activity) {
            return R.drawable.task_choice_layout_play_rounded_corners_small;
        }
    }
}
