/*
 * Shows a list of common statistics for the selected child, one statistic type per small subclass.
 * onCreateView inflates the layout and retains the instance. onActivityCreated attaches the
 * adapter, which outlives view recreation, and loads only when the adapter is empty. A change of
 * child always triggers a new load. Each load cancels an unfinished earlier task and runs a new
 * AsyncTask. Its result either fills the adapter and shows the list, or clears the adapter and
 * shows the no-data layout. CommonStatisticDataSet and CommonStatisticDataEntry carry the rows
 * from ServiceCommonStatistics to the adapter.
 */
package de.quamerix.bcare.activities.fragments.statistics;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.quamerix.bcare.activities.adapters.CommonStatisticListAdapter;
import de.quamerix.bcare.activities.constants.ECommonStatisticType;
import de.quamerix.bcare.activities.fragments.AbstractBaseChildSelectionTabFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.services.statistics.ServiceCommonStatistics;
import de.quamerix.bcare.utils.GuiViewUtils;
import de.quamerix.bcare.widgets.progress.MaterialProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class CommonStatisticFragment extends AbstractBaseChildSelectionTabFragment {

    private RecyclerView listView;
    private CommonStatisticListAdapter commonStatisticListAdapter;
    private AsyncDataLoadTask asyncDataLoadTask;
    private View noDataFoundView;
    private MaterialProgressBar progressBar;
    private TextSwitcher progressBarTextView;
    private View statisticCommonNoTasksImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retaining the instance keeps the adapter and running task across configuration changes.
        // The views are still rebuilt below each time.
        setRetainInstance(true);

        final View rootView = inflater.inflate(R.layout.fragment_statistic_common, container, false);

        this.listView = rootView.findViewById(R.id.statisticsCommonListView);
        this.listView.setHasFixedSize(true);
        this.listView.setLayoutManager(new LinearLayoutManager(getActivity()));

        noDataFoundView = rootView.findViewById(R.id.statisticCommonLoadingLayout);
        progressBar = rootView.findViewById(R.id.statisticCommonLoadingProgressBar);
        statisticCommonNoTasksImageView = rootView.findViewById(R.id.statisticCommonNoTasksImageView);
        progressBarTextView = rootView.findViewById(R.id.statisticCommonNoTasksText);
        GuiViewUtils.initializeHistoryTextSwitcher(progressBarTextView, getActivity());

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A freshly inflated list has no adapter, so the retained adapter, or a new one, is
        // attached here.
        if (listView.getAdapter() == null) {
            if (this.commonStatisticListAdapter == null) {
                this.commonStatisticListAdapter = new CommonStatisticListAdapter();
            }
            listView.setAdapter(commonStatisticListAdapter);

            // An adapter that already holds rows is shown directly, which avoids a reload after
            // recreation.
            if (commonStatisticListAdapter.getItemCount() == 0) {
                loadData();
            }
            else {
                noDataFoundView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void updateChildSelectionChanged(Child selectedChild) {
        loadData();
    }

    private void loadData() {
        showLoadingLayout();

        // A cancelled AsyncTask does not deliver its result to onPostExecute, so only the newest
        // load updates the list.
        if (this.asyncDataLoadTask != null && this.asyncDataLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.asyncDataLoadTask.cancel(true);
        }

        this.asyncDataLoadTask = new AsyncDataLoadTask();
        // The thread pool lets the new task start without waiting for a cancelled one on the
        // default serial executor. The statistic type arrives as params[0].
        this.asyncDataLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getStatisticType());
    }

    private void showLoadingLayout() {
        if (progressBarTextView != null) {
            progressBarTextView.setText(getString(R.string.text_loading));
        }
        this.listView.setVisibility(View.GONE);
        // While loading, the container and spinner are shown with the no-data image hidden.
        // showNotFoundLayout shows the image and hides the spinner.
        this.statisticCommonNoTasksImageView.setVisibility(View.INVISIBLE);
        this.noDataFoundView.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.VISIBLE);
    }

    private void showNotFoundLayout() {

        progressBarTextView.setText(getString(R.string.statistic_text_no_data));
        this.listView.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.GONE);
        this.noDataFoundView.setVisibility(View.VISIBLE);
        this.statisticCommonNoTasksImageView.setVisibility(View.VISIBLE);
    }

    protected abstract ECommonStatisticType getStatisticType();

    public static class CommonStatisticDataSet {
        private final List<CommonStatisticDataEntry> entries = new ArrayList<>();
        private final List<CommonStatisticDataEntry> extendedEntries = new ArrayList<>();
        private final ECommonStatisticType commonStatisticType;

        public CommonStatisticDataSet(final ECommonStatisticType commonStatisticType) {
            this.commonStatisticType = commonStatisticType;
        }

        /**
         * A row with a null or empty name or a null value is dropped without notice. An empty
         * value string is still kept.
         */
        public void add(final String name, final String value, final boolean isHead) {
            if (StringUtils.isNotEmpty(name) && value != null) {
                entries.add(new CommonStatisticDataEntry(name, value, isHead));
            }
        }

        public void add(final String name, final String value) {
            if (StringUtils.isNotEmpty(name) && value != null) {
                entries.add(new CommonStatisticDataEntry(name, value, false));
            }
        }

        /**
         * Extended rows are kept apart from the main rows and are not filtered; a null list adds
         * nothing.
         */
        public void addAllExtendedData(final List<CommonStatisticDataEntry> extendedData) {
            if (extendedData != null) {
                extendedEntries.addAll(extendedData);
            }
        }

        public List<CommonStatisticDataEntry> getEntries() {
            return entries;
        }

        public List<CommonStatisticDataEntry> getExtendedEntries() {
            return extendedEntries;
        }

        public ECommonStatisticType getCommonStatisticType() {
            return commonStatisticType;
        }
    }

    public static class CommonStatisticDataEntry {
        private final String name;
        private final String value;
        private final boolean isHeader;

        public CommonStatisticDataEntry(final String name, final String value, final boolean isHeader) {
            this.name = name;
            this.value = value;
            this.isHeader = isHeader;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public boolean isHeader() {
            return isHeader;
        }
    }

    private class AsyncDataLoadTask extends AsyncTask<ECommonStatisticType, Void, CommonStatisticDataSet> {

        @Override
        protected CommonStatisticDataSet doInBackground(ECommonStatisticType... params) {

            // This runs on a background thread and reads the selected child when the task runs,
            // not when it was queued.
            return new ServiceCommonStatistics(getActivity()).getCommonStatisticData(getSelectedChild(), params[0]);
        }

        @Override
        protected void onPostExecute(CommonStatisticDataSet commonStatisticDataSet) {

            if (!isCancelled() && commonStatisticListAdapter != null) {

                // Only the main entries decide: a set that has just extended entries counts as no
                // data.
                if (commonStatisticDataSet != null && !commonStatisticDataSet.getEntries().isEmpty()) {
                    commonStatisticListAdapter.setCommonStatisticData(commonStatisticDataSet);

                        noDataFoundView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                }
                else {
                    commonStatisticListAdapter.clear();
                    showNotFoundLayout();
                }
            }
        }
    }

    /**
     * Each subclass only chooses the statistic type that is loaded and displayed.
     */
    public static class CommonStatisticBreastFeedingFragment extends CommonStatisticFragment {

        @Override
        protected ECommonStatisticType getStatisticType() {
            return ECommonStatisticType.BREAST_FEEDING;
        }
    }

    public static class CommonStatisticBottleFragment extends CommonStatisticFragment {

        @Override
        protected ECommonStatisticType getStatisticType() {
            return ECommonStatisticType.BOTTLE;
        }
    }

    public static class CommonStatisticComplementaryFoodFragment extends CommonStatisticFragment {

        @Override
        protected ECommonStatisticType getStatisticType() {
            return ECommonStatisticType.COMPLEMENTARY_FOOD;
        }
    }

    public static class CommonStatisticExpressFragment extends CommonStatisticFragment {

        @Override
        protected ECommonStatisticType getStatisticType() {
            return ECommonStatisticType.EXPRESS;
        }
    }

    public static class CommonStatisticBathFragment extends CommonStatisticFragment {

        @Override
        protected ECommonStatisticType getStatisticType() {
            return ECommonStatisticType.BATH;
        }
    }

    public static class CommonStatisticDiapersFragment extends CommonStatisticFragment {

        @Override
        protected ECommonStatisticType getStatisticType() {
            return ECommonStatisticType.DIAPERS;
        }
    }

    public static class CommonStatisticSleepFragment extends CommonStatisticFragment {

        @Override
        protected ECommonStatisticType getStatisticType() {
            return ECommonStatisticType.SLEEP;
        }
    }

    public static class CommonStatisticMedicineFragment extends CommonStatisticFragment {

        @Override
        protected ECommonStatisticType getStatisticType() {
            return ECommonStatisticType.MEDICINE;
        }
    }

    public static class CommonStatisticPlayFragment extends CommonStatisticFragment {

        @Override
        protected ECommonStatisticType getStatisticType() {
            return ECommonStatisticType.PLAY;
        }
    }
}
