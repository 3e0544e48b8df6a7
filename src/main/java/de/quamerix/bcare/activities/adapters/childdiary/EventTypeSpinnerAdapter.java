/*
 * Feeds ChildDiaryDayEvent names to a spinner. Each closed item is a plain TextView created in
 * code, and each drop-down row is inflated from a layout resource through the fragment's activity.
 * The adapter keeps the list passed to its constructor by reference, so adding events here also
 * changes the caller's list, and the caller has to pass a list that accepts additions. Unlike
 * ChildDiaryDayEventTypeAdapter, it does not sort the events.
 */
package de.quamerix.bcare.activities.adapters.childdiary;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.ChildDiaryDayEvent;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class EventTypeSpinnerAdapter extends BaseAdapter {

    private final Fragment fragment;
    private List<ChildDiaryDayEvent> list = Collections.emptyList();

    public EventTypeSpinnerAdapter(Fragment fragment, List<ChildDiaryDayEvent> list) {
        super();
        this.fragment = fragment;
        // Replaces the empty default list with the caller's own instance rather than a copy.
        this.list = list;
    }

    public void addChildDiaryDayEvents(final String name) {
        if (StringUtils.isNotEmpty(name)) {
            list.add(new ChildDiaryDayEvent(name, ""));
        }
        notifyDataSetChanged();
    }

    /**
     * Appends to the existing entries instead of replacing them. A null argument still triggers a
     * notification.
     */
    public void setChildDiaryDayEvents(final List<ChildDiaryDayEvent> list) {
        if (list != null) {
            for (final ChildDiaryDayEvent event : list) {
                this.list.add(event);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return list.get(position).getId();
    }

    /**
     * Same rule as the other adapter: case-insensitive first match, -1 when no entry matches.
     */
    public int getPosition(final String childDiaryEvent) {

        if (list.size() > 0) {
            int pos = 0;
            for (final ChildDiaryDayEvent event : list) {
                if (event != null && event.getName().equalsIgnoreCase(childDiaryEvent)) {
                    return pos;
                }
                pos++;
            }
        }
        return -1;
    }

    public void remove(final ChildDiaryDayEvent event) {
        // The loop only checks that some entry has the same case-sensitive name. The removal
        // itself goes through List.remove(Object), which relies on ChildDiaryDayEvent's equals.
        // The break stops iteration right after the list changes.
        for (final ChildDiaryDayEvent e : list) {
            if (e != null && e.getName().equals(event.getName())) {
                list.remove(event);
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = null;
        }
        if (convertView == null) {
            // Needs the fragment to be attached, because the inflater comes from its activity.
            convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.spinner_row_text_only, parent, false);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.spinnerRowTextOnlyTextView);
        textView.setText(list.get(position).getName());

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled view is cast directly to TextView, which holds because getView only ever
        // returns TextViews it created itself.
        TextView textView = (TextView)convertView;

        if (convertView == null) {
            textView = null;
        }
        if (textView == null) {
            textView = new TextView(fragment.getActivity());
            // The float overload of setTextSize uses scaled pixels, so 16 here means 16sp.
            textView.setTextSize(16);
        }
        textView.setText(list.get(position).getName());
        return textView;
    }
}
