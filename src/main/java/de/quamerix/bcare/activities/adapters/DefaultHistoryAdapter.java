/*
 * Shows a sorted list of tasks as history rows in a RecyclerView. Each row gets a type icon on a
 * coloured background, a title from the task type, a date range, a start-to-end time, and an
 * overlay for task types the access check rejects. Data enters through setTaskItems, which copies
 * and sorts the list and then triggers a full rebind; onCreateViewHolder inflates rows and
 * onBindViewHolder fills them from that shared list. The icon map and the set of inaccessible
 * types are filled once in the constructor and only read afterwards. A row click maps the holder's
 * current position back to a task and hands it to the listener given at construction.
 */
package de.quamerix.bcare.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.BaseTaskActivity;
import de.quamerix.bcare.utils.AccessibilityManager;
import de.quamerix.bcare.utils.DateTimeUtils;
import de.quamerix.bcare.utils.GuiViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Custom RecyclerView Adapter (implements ViewHolder Pattern) to display history data.
 *
 */
public class DefaultHistoryAdapter<TaskActivity extends BaseTaskActivity>
        extends RecyclerView.Adapter<DefaultHistoryAdapter<TaskActivity>.ViewHolder> {

    /**
     * Receives the task behind a tapped row; the ViewHolder click handler calls it only when the
     * row still has a valid adapter position.
     */
    public interface OnTaskClickedListener {
        public void onItemClicked(Task<?> item);
    }

    /**
     * Helper class for transporting resource ids together.
     */
    public class ImageResourceIds {
        /**
         * Drawable ids for the row icon (imageResourdeId) and for the background drawn behind that
         * icon.
         */
        public int imageResourdeId;
        public int backgroundResourceId;

        /**
         * Constructor, fill internal values.
         *
         * @param imageResourdeId
         * @param backgroundResourceId
         */
        public ImageResourceIds(int imageResourdeId, int backgroundResourceId) {
            this.imageResourdeId = imageResourdeId;
            this.backgroundResourceId = backgroundResourceId;
        }
    }

    /**
     * Maps a task type to its row drawables. Only the five types put in the constructor have
     * entries, and onBindViewHolder uses the lookup result without a null check, so every task
     * type shown in the list needs an entry here.
     */
    private final Map<ETaskType, ImageResourceIds> imageResourceIds = new HashMap<ETaskType, ImageResourceIds>();

    /**
     * Task types that get the disabled overlay; the set stays empty when the accessibility manager
     * reports full access.
     */
    protected final Set<ETaskType> notAccessibleTaskType = new HashSet<ETaskType>();
    /**
     * Localized text that takes the place of the end time for a task without a valid end time.
     */
    protected final String pending;
    protected final Context context;
    /**
     * Adapter-owned copy of the rows. It is replaced only through setTaskItems, so later changes
     * to a caller's list don't reach the adapter.
     */
    private final List<Task<TaskActivity>> taskItems = new ArrayList<Task<TaskActivity>>();
    private final OnTaskClickedListener listener;

    /**
     * Constructor fill internal values.
     *
     * @param context the context used to resolve resources
     * @param listener implementation of interface OnTaskClickedListener
     */
    public DefaultHistoryAdapter(Context context, OnTaskClickedListener listener) {

        this.context = context;
        this.listener = listener;

        // Resolved once here so that binding does not look up the string again for every row.
        pending = context.getString(R.string.text_time_pending);

        imageResourceIds.put(ETaskType.EAT,
                new ImageResourceIds(R.drawable.ic_eat, R.drawable.task_choice_layout_eat_rounded_corners_small));
        imageResourceIds.put(ETaskType.EXPRESS_BREAST_MILK,
                new ImageResourceIds(R.drawable.ic_express, R.drawable.task_choice_layout_express_rounded_corners_small));
        imageResourceIds.put(ETaskType.HYGIENE,
                new ImageResourceIds(R.drawable.ic_hygiene, R.drawable.task_choice_layout_hygiene_rounded_corners_small));
        imageResourceIds.put(ETaskType.HEALTH,
                new ImageResourceIds(R.drawable.ic_sleep, R.drawable.task_choice_layout_health_rounded_corners_small));
        imageResourceIds.put(ETaskType.PLAY,
                new ImageResourceIds(R.drawable.ic_play, R.drawable.task_choice_layout_play_rounded_corners_small));

        // Types are checked one by one only when access is not full; each type the manager rejects
        // is added to notAccessibleTaskType.
        AccessibilityManager accessibilityManager = new AccessibilityManager(context);
        if (! accessibilityManager.isFullAccessible()) {
            for (ETaskType taskType : ETaskType.values()) {
                if (! accessibilityManager.isTaskAccessible(taskType)) {
                    notAccessibleTaskType.add(taskType);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return taskItems.size();
    }

    /**
     * Returns the task untyped; a position outside 0..getItemCount()-1 throws
     * IndexOutOfBoundsException from the list.
     */
    public Object getItem(int position) {
        return taskItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the task's own id. RecyclerView reads this only when stable ids are enabled on the
        // adapter.
        return taskItems.get(position).getId();
    }

    /**
     * Set the data elements of the adapter.
     *
     * @param taskItems list of data elements
     */
    public void setTaskItems(List<Task<TaskActivity>> taskItems) {

        // Clearing and then adding copies the caller's elements. An empty list empties the
        // adapter, which is how clear() works.
        this.taskItems.clear();
        this.taskItems.addAll(taskItems);

        // Order follows Task's natural ordering; only the adapter's copy is sorted, so the
        // caller's list order is untouched.
        Collections.sort(this.taskItems);

        // Full rebind, since any row may have moved after sorting.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        Task<?> task = taskItems.get(position);
        // Must be non-null, because ids is dereferenced for the image and the background just
        // below.
        ImageResourceIds ids = imageResourceIds.get(task.getTaskType());

        holder.historyTaskRowTitle.setText(context.getString(task.getTaskType().getResourceId()));
        holder.historyTaskRowImageView.setImageResource(ids.imageResourdeId);
        holder.historyTaskRowImageView.setBackgroundResource(ids.backgroundResourceId);

        holder.historyTaskRowDate.setText(
                GuiViewUtils.getDateRangeCalendar(task.getFirstStartTime(), task.getLastEndTime(), context));

        // Short time style, without seconds but with AM/PM where the locale uses it.
        String timeText = DateTimeUtils.getShortTime(task.getFirstStartTime());

        // An end time counts only if it is present and after the epoch start; null, zero or
        // negative millis are treated as still running. Example: start 9:15 and end 10:40 give
        // "9:15 - 10:40" with the postfix shown; with no end it becomes "9:15 - " plus the pending
        // text, and the postfix is hidden.
        if (task.getLastEndTime() != null && task.getLastEndTime().getTimeInMillis() > 0) {
            timeText += " - " + DateTimeUtils.getShortTime(task.getLastEndTime());
            holder.historyTaskRowTimePostfix.setVisibility(View.VISIBLE);
        }
        else {
            timeText += " - " + pending;
            // INVISIBLE rather than GONE keeps the postfix's space in the layout, so the time text
            // stays in the same place on every row.
            holder.historyTaskRowTimePostfix.setVisibility(View.INVISIBLE);
        }
        holder.historyTaskRowTime.setText(timeText);

        // Both branches set visibility because holders are recycled; without the else branch, a
        // reused row would keep the overlay from an earlier task.
        if (notAccessibleTaskType.contains(task.getTaskType())) {
            holder.disabledView.setVisibility(View.VISIBLE);
        }
        else {
            holder.disabledView.setVisibility(View.GONE);
        }

    }

    @Override
    public DefaultHistoryAdapter<TaskActivity>.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The parent is passed so the XML layout params apply, while attachToRoot is false because
        // RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_history, parent, false);

        return new ViewHolder(v);
    }

    /**
     * Clear the data element in the adapter. Goes through setTaskItems, so subclasses that keep
     * their own rows are emptied as well.
     */
    public void clear() {
        setTaskItems(new ArrayList<Task<TaskActivity>>());
    }

    /**
     * Get a selected element from the adapter.
     *
     * @param viewPosition position in the view
     * @return selected element
     */
    protected Task<TaskActivity> getSelectedTask(int viewPosition) {
        // Same lookup as getItem but typed; the row click handler uses it to get the task for the
        // listener.
        return taskItems.get(viewPosition);
    }

    /**
     * Implementation of RecyclerView viewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View disabledView;
        public final TextView historyTaskRowTitle;
        public final TextView historyTaskRowDate;
        public final TextView historyTaskRowTime;
        public final TextView historyTaskRowTimePostfix;
        public final ImageView historyTaskRowImageView;

        /**
         * Constructor fill widgets an listeners on data row.
         *
         * @param v The row view inflated from list_row_history
         */
        public ViewHolder(View v) {

            super(v);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns NO_POSITION while an update is pending or after
                    // the item is removed, and the click is then dropped instead of resolving to a
                    // wrong task.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemClicked(getSelectedTask(position));
                    }
                }
            });

            // Views are looked up once per holder, so binding only sets their values.
            historyTaskRowImageView = (ImageView) v.findViewById(R.id.historyRowImageView);
            historyTaskRowTitle = (TextView) v.findViewById(R.id.historyRowTitle);
            historyTaskRowDate = (TextView) v.findViewById(R.id.historyRowDate);
            historyTaskRowTime = (TextView) v.findViewById(R.id.historyRowTime);
            historyTaskRowTimePostfix = (TextView) v.findViewById(R.id.historyRowTimePostfix);
            disabledView = v.findViewById(R.id.historyRowDisabled);
        }
    }
}
