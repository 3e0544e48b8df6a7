/*
 * Shows one RecyclerView row per child diary day. Each row has a title made of the weekday and the
 * short date, an optional height and weight text, and a line listing the day's event names.
 * setChildDiaryDays replaces the content with a copy sorted by the days' natural order, and
 * tapping a row passes the day at that row's current position to OnDiaryDayClickedListener. The
 * locale and the height and weight unit texts are captured once in the constructor, so later
 * changes to them do not affect an existing adapter.
 */
package de.quamerix.bcare.activities.adapters.childdiary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.ChildDiaryDay;
import de.quamerix.bcare.model.ChildDiaryDayEvent;
import de.quamerix.bcare.utils.DateTimeUtils;
import de.quamerix.bcare.utils.GuiViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ChildDiaryListAdapter extends RecyclerView.Adapter<ChildDiaryListAdapter.ViewHolder> {

    private final List<ChildDiaryDay> childDiaryDayItems = new ArrayList<>();
    private final Locale locale;
    private final OnDiaryDayClickedListener listener;
    private final String heightPostfix;
    private final String weightPostfix;

    public ChildDiaryListAdapter(final Context context, final OnDiaryDayClickedListener listener) {
        super();
        locale = Locale.getDefault();
        this.listener = listener;
        heightPostfix = GuiViewUtils.getHeightUnitForCm(context);
        weightPostfix = GuiViewUtils.getWeightUnitForKg(context);
    }

    public Object getItem(final int position) {
        return childDiaryDayItems.get(position);
    }

    @Override
    public int getItemCount() {
        return childDiaryDayItems.size();
    }

    /**
     * Copies the given days, then sorts the copy with ChildDiaryDay's own Comparable order. The
     * caller's list is not reordered.
     */
    public void setChildDiaryDays(List<ChildDiaryDay> items) {
        childDiaryDayItems.clear();
        childDiaryDayItems.addAll(items);
        Collections.sort(childDiaryDayItems);
        notifyDataSetChanged();
    }

    public List<ChildDiaryDay> getChildDiaryDays() {
        // A read-only view rather than a snapshot, so it reflects later calls to setChildDiaryDays
        // or clear.
        return Collections.unmodifiableList(childDiaryDayItems);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        ChildDiaryDay item = childDiaryDayItems.get(position);

        String text = "";
        // Uses the locale captured at construction and the long style, so the row reads the full
        // weekday name, a comma and the short date.
        text = item.getDate().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, locale);
        text += ", " + DateTimeUtils.getShortDate(item.getDate());

        holder.title.setText(text);

        // A value of 0 counts as not recorded. The right-hand text is hidden only when both height
        // and weight are 0.
        if (item.getWeight() != 0 || item.getHeight() != 0) {

            text = "";

            if (item.getHeight() != 0) {
                text = item.getHeight() + " " + heightPostfix;
            }
            if (item.getWeight() != 0) {
                // The separator goes in only when a height was written. For example, height 52 and
                // weight 0 gives "52 " plus the height unit, and adding a weight of 4 gives "52
                // <height unit>, 4 <weight unit>".
                if (!text.isEmpty()) {
                    text += ", ";
                }
                text += item.getWeight() + " " + weightPostfix;
            }
            holder.firstLineRightTextView.setText(text);
            holder.firstLineRightTextView.setVisibility(View.VISIBLE);
        } else {
            holder.firstLineRightTextView.setVisibility(View.GONE);
        }

        final StringBuffer events = new StringBuffer();

        for (final ChildDiaryDayEvent event : item.getDiaryDayEvents()) {
            if (events.length() > 0) {
                events.append(", ");
            }
            events.append(event.getName());
            // The check runs after a name is appended, so the text can pass 100 characters by up
            // to one name. For example, if the text is 95 characters long and the next name adds
            // 12, the loop stops at 107.
            if (events.length() >= 100) {
                break;
            }
        }
        holder.secondLineTextView.setText(events.toString());
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        final View view = inflater.inflate(R.layout.list_row_child_diary_day, parent, false);

        return new ViewHolder(view);
    }

    public void clear() {
        childDiaryDayItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, -1.
        return -1;
    }

    public interface OnDiaryDayClickedListener {
        void onItemClicked(final ChildDiaryDay item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView title;
        private final TextView firstLineRightTextView;
        private final TextView secondLineTextView;

        public ViewHolder(View view) {
            super(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looked up at click time, so the listener gets the day that is currently
                    // shown in that row. Clicks while the position is unknown are ignored.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemClicked(childDiaryDayItems.get(position));
                    }
                }
            });
            title = (TextView) view.findViewById(R.id.childDiaryDayRowTitle);
            firstLineRightTextView = (TextView) view.findViewById(R.id.childDiaryDayRowFirstLineRightTextView);
            secondLineTextView = (TextView) view.findViewById(R.id.childDiaryDayRowSecondLine);
        }
    }
}
