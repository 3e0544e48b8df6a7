/*
 * Backs a RecyclerView of child diary day events that the user can pick or delete. The adapter
 * keeps its own copy of the events, sorted by name whenever a full list is set. Each row shows the
 * event name and a delete button. A tap on the name goes to the OnEventClickedListener and a tap
 * on the button goes to the OnEventDeleteButtonClickedListener, each with the event at that row's
 * current adapter position. The adapter never removes anything on a delete tap; the caller has to
 * call removeEvent itself.
 */
package de.quamerix.bcare.activities.adapters.childdiary;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.ChildDiaryDayEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ChildDiaryDayEventTypeAdapter extends RecyclerView.Adapter<ChildDiaryDayEventTypeAdapter.ViewHolder> {

    /**
     * Owned by the adapter and filled by copying, so later changes to the caller's list are not
     * reflected here.
     */
    private final List<ChildDiaryDayEvent> list = new ArrayList<>();
    private final OnEventClickedListener eventClickedListener;
    private final OnEventDeleteButtonClickedListener deleteButtonClickedListener;

    public ChildDiaryDayEventTypeAdapter(final List<ChildDiaryDayEvent> list, final OnEventClickedListener listener,
                                         final OnEventDeleteButtonClickedListener deleteButtonClickedListener) {
        super();
        // Called before the listener fields are set, which is harmless because
        // setChildDiaryDayEvents only touches the list and notifies observers.
        setChildDiaryDayEvents(list);
        eventClickedListener = listener;
        this.deleteButtonClickedListener = deleteButtonClickedListener;
    }

    /**
     * The new event gets an empty second argument and is appended at the end without re-sorting.
     * Observers are notified even when the name is null or empty and nothing was added.
     */
    public void addChildDiaryDayEvents(final String name) {
        if (StringUtils.isNotEmpty(name)) {
            list.add(new ChildDiaryDayEvent(name, ""));
        }
        notifyDataSetChanged();
    }

    public void setChildDiaryDayEvents(final List<ChildDiaryDayEvent> list) {
        // A null argument leaves the current content and skips the notification.
        if (list != null) {
            this.list.clear();
            for (final ChildDiaryDayEvent event : list) {
                this.list.add(event);
            }
            // String.compareTo is case-sensitive, so every upper-case initial sorts before any
            // lower-case one; for example "Zahn" comes before "arzt".
            Collections.sort(this.list, new Comparator<ChildDiaryDayEvent>() {
                @Override
                public int compare(ChildDiaryDayEvent lhs, ChildDiaryDayEvent rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public long getItemId(int position) {
        return list.get(position).getId();
    }

    /**
     * Matches case-insensitively, returns the first hit, and returns -1 when no entry matches.
     */
    public int getPosition(final String childDiaryEvent) {

        if (list.size() > 0) {
            int pos = 0;
            for (final ChildDiaryDayEvent event : list) {
                // Unlike removeEvent, this lookup ignores case, so "fever" finds an entry named
                // "Fever".
                if (event != null && event.getName().equalsIgnoreCase(childDiaryEvent)) {
                    return pos;
                }
                pos++;
            }
        }
        return -1;
    }

    public void removeEvent(final ChildDiaryDayEvent event) {

        int pos = 0;

        for (final ChildDiaryDayEvent e : list) {
            // Matches by exact, case-sensitive name. Only the first entry with that name is
            // removed. The break right after the removal stops the for-each loop before it touches
            // the modified list again, which would otherwise throw a
            // ConcurrentModificationException.
            if (e != null && e.getName().equals(event.getName())) {
                list.remove(pos);
                // Signals a single removal at that position so the RecyclerView can animate just
                // that row instead of redrawing the whole list.
                notifyItemRemoved(pos);
                break;
            }
            pos++;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        ChildDiaryDayEvent childDiaryDayEvent = list.get(position);
        holder.eventName.setText(childDiaryDayEvent.getName());
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.list_row_child_diary_day_event_selection, parent, false);

        return new ViewHolder(view);
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    public interface OnEventDeleteButtonClickedListener {
        void onItemClicked(final ChildDiaryDayEvent event);
    }

    public interface OnEventClickedListener {
        void onItemClicked(final ChildDiaryDayEvent event);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView eventName;
        private final ImageButton deleteButton;

        public ViewHolder(View view) {

            super(view);

            eventName = (TextView) view.findViewById(R.id.childDiaryDayEventSelection);
            eventName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the click happens, not when the row is bound, so
                    // the event passed on matches the row's current content even after earlier
                    // removals. NO_POSITION appears while the holder is detached or an update is
                    // still pending.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        eventClickedListener.onItemClicked(list.get(position));
                    }
                }
            });
            deleteButton = (ImageButton) view.findViewById(R.id.childDiaryDayEventSelectionDeleteButton);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        deleteButtonClickedListener.onItemClicked(list.get(position));
                    }
                }
            });
        }
    }
}
