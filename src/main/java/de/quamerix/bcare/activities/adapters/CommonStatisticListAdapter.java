/*
 * Shows one statistic data set as a list whose first row is a summary of up to six name and value
 * pairs and whose further rows each show one extended entry. Position 0 always maps to the general
 * view type and every later position to the extended type. onCreateViewHolder inflates the
 * matching layout and tells the ViewHolder which set of views to look up. setCommonStatisticData
 * and clear replace the single shared data set and ask for a full rebind, and while that set is
 * null the list has no rows to bind. Extended rows pick between a header layout and a value layout
 * for each entry.
 */
package de.quamerix.bcare.activities.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.quamerix.bcare.activities.fragments.statistics.CommonStatisticFragment;
import de.quamerix.bcare.base.R;

import java.util.List;

/**
 * An adapter for the common statistic list.
 */
public class CommonStatisticListAdapter extends RecyclerView.Adapter<CommonStatisticListAdapter.ViewHolder>
{
    // View type of the first row with the general data
    private static final int VIEW_TYPE_GENERAL = 1;

    // View type of the extended data rows
    private static final int VIEW_TYPE_EXTENDED = 2;

    /**
     * The only data source, where null means nothing to show. Its entries fill the first row and
     * its extended entries fill the rows after it.
     */
    private CommonStatisticFragment.CommonStatisticDataSet commonStatisticDataSet;

    /**
     * Any set, including null, is accepted; notifyDataSetChanged makes the list recount and rebind
     * every row against the new set.
     */
    public void setCommonStatisticData(CommonStatisticFragment.CommonStatisticDataSet commonStatisticDataSet)
    {
        this.commonStatisticDataSet = commonStatisticDataSet;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        // One row for the general summary plus one per extended entry. With three extended entries
        // this returns 4, and with an empty extended list it still returns 1 so the summary row
        // appears; a null set gives 0.
        return (commonStatisticDataSet == null ? 0 : (commonStatisticDataSet.getExtendedEntries().size() + 1));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        if(getItemViewType(position) == VIEW_TYPE_GENERAL)
        {
            setGeneralData(holder, commonStatisticDataSet);
        }
        else
        {
            // The summary occupies position 0, so extended entries are shifted by one: position 1
            // reads index 0 and position 4 reads index 3.
            CommonStatisticFragment.CommonStatisticDataEntry entry = commonStatisticDataSet.getExtendedEntries().get(position - 1);

            // Each branch shows one layout and hides the other, since a recycled holder may have
            // last shown the opposite kind of entry. In both cases the entry's name and value go
            // into the visible layout's two text views.
            if(entry.isHeader())
            {
                holder.statisticsCommonListExtendedDataRowHeaderLayout.setVisibility(View.VISIBLE);
                holder.statisticsCommonListExtendedDataRowValueLayout.setVisibility(View.GONE);
                holder.statisticsCommonListExtendedDataRowHeaderMainText.setText(entry.getName());
                holder.statisticsCommonListExtendedDataRowHeaderValue.setText(entry.getValue());
            }
            else
            {
                holder.statisticsCommonListExtendedDataRowValueLayout.setVisibility(View.VISIBLE);
                holder.statisticsCommonListExtendedDataRowHeaderLayout.setVisibility(View.GONE);
                holder.statisticsCommonListExtendedDataRowValueHeaderText.setText(entry.getName());
                holder.statisticsCommonListExtendedDataRowValueText.setText(entry.getValue());
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view;
        // Records which layout was inflated, so the ViewHolder only looks up views that exist in
        // it.
        boolean generalView = true;

        // viewType comes from getItemViewType, so only position 0 gets the general layout.
        if(viewType == VIEW_TYPE_GENERAL)
        {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_statistic_common, parent, false);
        }
        else
        {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_statistic_common_extended_data, parent, false);
            generalView = false;
        }

        return new ViewHolder(view, generalView);
    }

    /**
     * Used to set general child data information into views. This is the header of statistics widget.
     *
     * @param viewHolder Reference to all UI elements.
     * @param dataSet The data set with all values.
     */
    private void setGeneralData(ViewHolder viewHolder, CommonStatisticFragment.CommonStatisticDataSet dataSet)
    {
        // The six blocks below follow one pattern: row n is shown with entry n-1 when the list has
        // at least n entries and is hidden otherwise. With four entries, rows 1 to 4 show entries
        // 0 to 3 and rows 5 and 6 are gone; entries past the sixth are never shown.
        List<CommonStatisticFragment.CommonStatisticDataEntry> entries = commonStatisticDataSet.getEntries();

        if(entries.size() >= 1)
        {
            viewHolder.statisticsCommonListRow1Text.setVisibility(View.VISIBLE);
            viewHolder.statisticsCommonListRow1Value.setVisibility(View.VISIBLE);

            CommonStatisticFragment.CommonStatisticDataEntry entry = entries.get(0);
            viewHolder.statisticsCommonListRow1Text.setText(entry.getName());
            viewHolder.statisticsCommonListRow1Value.setText(entry.getValue());
        }
        else
        {
            // For rows 1 and 2 only the two text views are hidden, while rows 3 to 6 below also
            // hide their enclosing LinearLayout.
            viewHolder.statisticsCommonListRow1Text.setVisibility(View.GONE);
            viewHolder.statisticsCommonListRow1Value.setVisibility(View.GONE);
        }

        if(entries.size() >= 2)
        {
            viewHolder.statisticsCommonListRow2Text.setVisibility(View.VISIBLE);
            viewHolder.statisticsCommonListRow2Value.setVisibility(View.VISIBLE);

            CommonStatisticFragment.CommonStatisticDataEntry entry = entries.get(1);
            viewHolder.statisticsCommonListRow2Text.setText(entry.getName());
            viewHolder.statisticsCommonListRow2Value.setText(entry.getValue());
        }
        else
        {
            viewHolder.statisticsCommonListRow2Text.setVisibility(View.GONE);
            viewHolder.statisticsCommonListRow2Value.setVisibility(View.GONE);
        }

        if(entries.size() >= 3)
        {
            // The container is made visible again together with its text views, because a recycled
            // holder may have hidden it when it was bound to a shorter entry list.
            viewHolder.statisticsCommonListRow3.setVisibility(View.VISIBLE);
            viewHolder.statisticsCommonListRow3Text.setVisibility(View.VISIBLE);
            viewHolder.statisticsCommonListRow3Value.setVisibility(View.VISIBLE);

            CommonStatisticFragment.CommonStatisticDataEntry entry = entries.get(2);
            viewHolder.statisticsCommonListRow3Text.setText(entry.getName());
            viewHolder.statisticsCommonListRow3Value.setText(entry.getValue());
        }
        else
        {
            viewHolder.statisticsCommonListRow3.setVisibility(View.GONE);
            viewHolder.statisticsCommonListRow3Text.setVisibility(View.GONE);
            viewHolder.statisticsCommonListRow3Value.setVisibility(View.GONE);
        }

        if(entries.size() >= 4)
        {
            viewHolder.statisticsCommonListRow4.setVisibility(View.VISIBLE);
            viewHolder.statisticsCommonListRow4Text.setVisibility(View.VISIBLE);
            viewHolder.statisticsCommonListRow4Value.setVisibility(View.VISIBLE);

            CommonStatisticFragment.CommonStatisticDataEntry entry = entries.get(3);
            viewHolder.statisticsCommonListRow4Text.setText(entry.getName());
            viewHolder.statisticsCommonListRow4Value.setText(entry.getValue());
        }
        else
        {
            viewHolder.statisticsCommonListRow4.setVisibility(View.GONE);
            viewHolder.statisticsCommonListRow4Text.setVisibility(View.GONE);
            viewHolder.statisticsCommonListRow4Value.setVisibility(View.GONE);
        }

        if(entries.size() >= 5)
        {
            viewHolder.statisticsCommonListRow5.setVisibility(View.VISIBLE);
            viewHolder.statisticsCommonListRow5Text.setVisibility(View.VISIBLE);
            viewHolder.statisticsCommonListRow5Value.setVisibility(View.VISIBLE);

            CommonStatisticFragment.CommonStatisticDataEntry entry = entries.get(4);
            viewHolder.statisticsCommonListRow5Text.setText(entry.getName());
            viewHolder.statisticsCommonListRow5Value.setText(entry.getValue());
        }
        else
        {
            viewHolder.statisticsCommonListRow5.setVisibility(View.GONE);
            viewHolder.statisticsCommonListRow5Text.setVisibility(View.GONE);
            viewHolder.statisticsCommonListRow5Value.setVisibility(View.GONE);
        }

        if(entries.size() >= 6)
        {
            viewHolder.statisticsCommonListRow6.setVisibility(View.VISIBLE);
            viewHolder.statisticsCommonListRow6Text.setVisibility(View.VISIBLE);
            viewHolder.statisticsCommonListRow6Value.setVisibility(View.VISIBLE);

            CommonStatisticFragment.CommonStatisticDataEntry entry = entries.get(5);
            viewHolder.statisticsCommonListRow6Text.setText(entry.getName());
            viewHolder.statisticsCommonListRow6Value.setText(entry.getValue());
        }
        else
        {
            viewHolder.statisticsCommonListRow6.setVisibility(View.GONE);
            viewHolder.statisticsCommonListRow6Text.setVisibility(View.GONE);
            viewHolder.statisticsCommonListRow6Value.setVisibility(View.GONE);
        }
    }

    /**
     * Drops the data set, so getItemCount becomes 0 and every row is removed on the next layout.
     */
    public void clear()
    {
        commonStatisticDataSet = null;
        notifyDataSetChanged();
    }

    /**
     * Determines the view type depending on the position.
     *
     * @param position The position of record.
     * @return The view type for the given position.
     */
    @Override
    public int getItemViewType(int position)
    {
        // Position alone decides the type, independent of the data, so the summary row is always
        // first.
        if(position == 0)
        {
            return VIEW_TYPE_GENERAL;
        }

        return VIEW_TYPE_EXTENDED;
    }

    /**
     * Holds the view UI references.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        // Layout #1
        private TextView statisticsCommonListRow1Text;
        private TextView statisticsCommonListRow1Value;
        private TextView statisticsCommonListRow2Text;
        private TextView statisticsCommonListRow2Value;
        /**
         * Rows 3 to 6 keep a reference to their LinearLayout, so the whole row can be hidden and
         * not just its text.
         */
        private LinearLayout statisticsCommonListRow3;
        private TextView statisticsCommonListRow3Text;
        private TextView statisticsCommonListRow3Value;
        private LinearLayout statisticsCommonListRow4;
        private TextView statisticsCommonListRow4Text;
        private TextView statisticsCommonListRow4Value;
        private LinearLayout statisticsCommonListRow5;
        private TextView statisticsCommonListRow5Text;
        private TextView statisticsCommonListRow5Value;
        private LinearLayout statisticsCommonListRow6;
        private TextView statisticsCommonListRow6Text;
        private TextView statisticsCommonListRow6Value;

        // Layout #2
        private View statisticsCommonListExtendedDataRowHeaderLayout;
        private TextView statisticsCommonListExtendedDataRowHeaderMainText;
        private TextView statisticsCommonListExtendedDataRowHeaderValue;
        /**
         * Only one of the two extended layouts, header or value, is visible at a time;
         * onBindViewHolder switches between them for each entry.
         */
        private View statisticsCommonListExtendedDataRowValueLayout;
        private TextView statisticsCommonListExtendedDataRowValueHeaderText;
        private TextView statisticsCommonListExtendedDataRowValueText;

        /**
         * generalView selects which group of fields is filled, and the fields of the other group
         * stay null. A holder must therefore only be bound at a position of the view type it was
         * created for, which RecyclerView keeps by reusing holders only within the same type from
         * getItemViewType.
         */
        public ViewHolder(View view, boolean generalView)
        {
            super(view);

            if(generalView)
            {
                statisticsCommonListRow1Text = view.findViewById(R.id.statisticsCommonListRow1Text);
                statisticsCommonListRow1Value = view.findViewById(R.id.statisticsCommonListRow1Value);
                statisticsCommonListRow2Text = view.findViewById(R.id.statisticsCommonListRow2Text);
                statisticsCommonListRow2Value = view.findViewById(R.id.statisticsCommonListRow2Value);
                statisticsCommonListRow3 = view.findViewById(R.id.statisticsCommonListRow3);
                statisticsCommonListRow3Text = view.findViewById(R.id.statisticsCommonListRow3Text);
                statisticsCommonListRow3Value = view.findViewById(R.id.statisticsCommonListRow3Value);
                statisticsCommonListRow4 = view.findViewById(R.id.statisticsCommonListRow4);
                statisticsCommonListRow4Text = view.findViewById(R.id.statisticsCommonListRow4Text);
                statisticsCommonListRow4Value = view.findViewById(R.id.statisticsCommonListRow4Value);
                statisticsCommonListRow5 = view.findViewById(R.id.statisticsCommonListRow5);
                statisticsCommonListRow5Text = view.findViewById(R.id.statisticsCommonListRow5Text);
                statisticsCommonListRow5Value = view.findViewById(R.id.statisticsCommonListRow5Value);
                statisticsCommonListRow6 = view.findViewById(R.id.statisticsCommonListRow6);
                statisticsCommonListRow6Text = view.findViewById(R.id.statisticsCommonListRow6Text);
                statisticsCommonListRow6Value = view.findViewById(R.id.statisticsCommonListRow6Value);
            }
            else
            {
                // These ids come from the extended row layout; looking them up in the general
                // layout would return null.
                statisticsCommonListExtendedDataRowHeaderLayout = view.findViewById(R.id.statisticsCommonListExtendedDataRowHeaderLayout);
                statisticsCommonListExtendedDataRowHeaderMainText = view.findViewById(R.id.statisticsCommonListExtendedDataRowHeaderMainText);
                statisticsCommonListExtendedDataRowHeaderValue = view.findViewById(R.id.statisticsCommonListExtendedDataRowHeaderValue);
                statisticsCommonListExtendedDataRowValueLayout = view.findViewById(R.id.statisticsCommonListExtendedDataRowValueLayout);
                statisticsCommonListExtendedDataRowValueHeaderText = view.findViewById(R.id.statisticsCommonListExtendedDataRowValueHeaderText);
                statisticsCommonListExtendedDataRowValueText = view.findViewById(R.id.statisticsCommonListExtendedDataRowValueText);
            }
        }
    }
}
