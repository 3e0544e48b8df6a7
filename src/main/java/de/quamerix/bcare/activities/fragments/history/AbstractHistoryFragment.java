package de.quamerix.bcare.activities.fragments.history;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextSwitcher;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.quamerix.bcare.activities.adapters.DefaultHistoryAdapter;
import de.quamerix.bcare.activities.fragments.AbstractBaseChildSelectionTabFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.BaseTaskActivity;
import de.quamerix.bcare.services.navigation.NavigationParameter;
import de.quamerix.bcare.services.navigation.NavigationService;
import de.quamerix.bcare.services.navigation.NavigationTo;
import de.quamerix.bcare.services.tasks.ServiceTask;
import de.quamerix.bcare.utils.GuiViewUtils;
import de.quamerix.bcare.widgets.progress.MaterialProgressBar;

import java.util.Calendar;
import java.util.List;

/**
 * Base class for task history fragments.<br> 
 * <br>
 * History tab fragments are based on {@link AbstractBaseChildSelectionTabFragment}.<br> 
 * <br>
 * History tab fragments support postponed loading. E.g. if 
 * the history fragment is in background, no history entries will be loaded until the
 * history fragment is revealed.<br> 
 * <br>
 * For each fragment subclass (e.g. HygieneTaskHistoryFragment for showing history of hygiene tasks) an 
 * {@link DefaultHistoryAdapter} child may be supplied.<br> 
 *
 * @param <TaskActivity> Subclass of {@link BaseTaskActivity}, which is used in the history fragment,
 *                       e.g. EatTaskActivity, HygieneTaskActivity, ...
 */
public abstract class AbstractHistoryFragment<TaskActivity extends BaseTaskActivity> extends AbstractBaseChildSelectionTabFragment {

	/**
	 * Date whose history is shown or being loaded. Subclasses read it in loadTasks, which runs on
	 * the background thread.
	 */
	protected Calendar currentSelectedDate;
	/**
	 * Date held back while the fragment is paused. It is applied once by
	 * updateChildSelectionChanged and then reset to null.
	 */
	private Calendar  currentPendingSelectedDate;
	/**
	 * Starts as true, so a date set before the first onResume is only stored and not loaded.
	 */
	private boolean   isPaused = true;
	private AbstractHistoryFragment<TaskActivity>.LoadTasksAsyncTask loadTasksAsyncTask;

	private RecyclerView listViewTasks;
	private DefaultHistoryAdapter<TaskActivity> historyAdapter;
	private View                   nothingFoundLayout;
	private ImageView              nothingFoundImageView;
	private MaterialProgressBar    historyLoadingProgressBar;
	private TextSwitcher           nothingFoundText;

	private ServiceTask serviceTask;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The instance survives configuration changes, so historyAdapter and its rows outlive the
		// recreated views.
		setRetainInstance(true);
		
		View root = inflater.inflate(R.layout.fragment_history, container, false);

		listViewTasks = (RecyclerView)root.findViewById(R.id.historyTaskList);
		listViewTasks.setHasFixedSize(true);
		listViewTasks.setLayoutManager(new LinearLayoutManager(getActivity()));

		nothingFoundLayout        = root.findViewById(R.id.historyLoadingLayout);
		nothingFoundImageView     = (ImageView)root.findViewById(R.id.historyNoTasksImageView);
		historyLoadingProgressBar = (MaterialProgressBar)root.findViewById(R.id.historyLoadingProgressBar);

		nothingFoundText = (TextSwitcher)root.findViewById(R.id.historyNoTasksText);
		GuiViewUtils.initializeHistoryTextSwitcher(nothingFoundText, getActivity());

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		serviceTask = new ServiceTask(this.getActivity());

		// The adapter is only created when missing, because a retained instance keeps its adapter.
		// Only the new RecyclerView has to be bound to it again.
		if (historyAdapter == null) {
			historyAdapter = getHistoryAdapter(new DefaultHistoryAdapter.OnTaskClickedListener() {
				  @Override
				  public void onItemClicked(Task<?> task) {
					  // The child id is read at click time, so it belongs to the child selected at
					  // that moment.
					  NavigationService.navigateFrom(AbstractHistoryFragment.this.getActivity())
					  .to(NavigationTo.mainTaskActivity())
					  .add(NavigationParameter.taskType(task.getTaskType()))
					  .add(NavigationParameter.childId(getSelectedChild().getId()))
					  .add(NavigationParameter.taskId(task.getId()))
					  .go();
				  }
			  });
		}

		listViewTasks.setAdapter(historyAdapter);
	}

	/**
	 * Creates the {@link DefaultHistoryAdapter} used by the history fragment.
	 * Subclasses override this method to supply a specific {@link DefaultHistoryAdapter} child.
	 */
	protected DefaultHistoryAdapter<TaskActivity> getHistoryAdapter(DefaultHistoryAdapter.OnTaskClickedListener onItemClickListener) {
		return new DefaultHistoryAdapter<TaskActivity>(getActivity(), onItemClickListener);
	}

	/**
	 * Puts the history fragment in a postponed loading state and stores
	 * the selected date for later use.
	 * @see #updateChildSelectionChanged(Child)
	 */
	public void setSelectedDate(Calendar selectedDate) {
		currentPendingSelectedDate = selectedDate;
	}
	
	/**
	 * Loads history data with respect to the selected date.<br>
	 * This method considers whether the history fragment is currently
	 * in foreground. In case of background, the history load process is postponed
	 * until the fragment is revealed.
	 * 
	 * @param selectedDate Selected date, from which history has to be loaded.
	 */
	public void loadTaskData(Calendar selectedDate) {
		// In background only the latest date is kept. It is loaded on the next onResume.
		if (isPaused) {
			currentPendingSelectedDate = selectedDate;
		} else if (this.getSelectedChild() != null && selectedDate != currentSelectedDate) {
			currentSelectedDate = selectedDate;

			showLoadingLayout();

			// Cancelling without interrupting lets the old load finish, but AsyncTask then skips
			// its onPostExecute, so its rows never replace the new ones.
			if (loadTasksAsyncTask != null && loadTasksAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
				loadTasksAsyncTask.cancel(false);

				loadTasksAsyncTask = new LoadTasksAsyncTask();
			}

			loadTasksAsyncTask = new LoadTasksAsyncTask();
			historyAdapter.clear();

			loadTasksAsyncTask.execute();
		} else {
			// Reached only after onResume, which follows onActivityCreated, so historyAdapter is
			// set. With nothing to reload, only the visibility is brought in line with the
			// adapter's content.
			if (historyAdapter.getItemCount() == 0) {
				showNotFoundLayout();
			} else {
				nothingFoundLayout.setVisibility(View.GONE);
				listViewTasks.setVisibility(View.VISIBLE);
			}
		}
	}

	private void showLoadingLayout() {
		nothingFoundText.setText(getString(R.string.text_loading));

		listViewTasks.setVisibility(View.GONE);
		nothingFoundImageView.setVisibility(View.INVISIBLE);
		nothingFoundLayout.setVisibility(View.VISIBLE);
		historyLoadingProgressBar.setVisibility(View.VISIBLE);
	}

	private void showNotFoundLayout() {
		nothingFoundText.setText(getString(R.string.text_no_entries));

		listViewTasks.setVisibility(View.GONE);
		historyLoadingProgressBar.setVisibility(View.GONE);
		nothingFoundLayout.setVisibility(View.VISIBLE);
		nothingFoundImageView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Must be cleared before the reload call, otherwise loadTaskData would only store the date
		// again.
		isPaused = false;
		updateChildSelectionChanged(this.getSelectedChild());
	}

	@Override
	public void onPause() {
		super.onPause();

		// A load already running is not cancelled here. Date changes are only stored until the
		// next onResume.
		isPaused = true;

	}

	/**
	 * This method is required by the superclass {@link AbstractBaseChildSelectionTabFragment}.
	 * 
	 * Due to the additional postpone state which is not consolidated in the superclass, the implementation is as follows:
	 * If a previous pending date selection is not consolidated, the history load process is done
	 * with the postponed date. Otherwise the current date is passed again, which only updates the
	 * visibility; HistoryActivity reloads the tabs with a new date object when the child changes.
	 * 
	 * @see AbstractBaseChildSelectionTabFragment#updateChildSelectionChanged(Child)
	 */
	@Override
	public void updateChildSelectionChanged(Child selectedChild) {
		// A pending date takes priority over the current one.
		if (currentPendingSelectedDate != null) {
			Calendar pendingDate = currentPendingSelectedDate;
			// Cleared so the same pending date is not applied a second time.
			currentPendingSelectedDate = null;
			loadTaskData(pendingDate);
		} else {
			loadTaskData(currentSelectedDate);
		}

	}

	/**
	 * Returns a list of tasks in which the history fragment is interested in.<br>
	 */
	protected abstract List<Task<TaskActivity>> loadTasks(ServiceTask serviceTask);

	
	/** {@link AsyncTask} class for the history fragment.<br>
	 * <br>
	 * In the background the task loads the tasks, stores them in the {@link DefaultHistoryAdapter} child
	 * used by the history fragment subclass and sets the current visibility state of the history layout.<br> 
	 */
	private class LoadTasksAsyncTask extends AsyncTask<Void, Void, List<Task<TaskActivity>>> {

		/**
		 * Runs off the UI thread, so loadTasks implementations must not touch views.
		 */
		@Override
		protected List<Task<TaskActivity>> doInBackground(Void... params) {
			return loadTasks(serviceTask);
		}
		
		@Override
		protected void onPostExecute(List<Task<TaskActivity>> loadedTasks) {
			// Guards against a replaced load overwriting the views of a newer one.
			if (!isCancelled()) {
				// A null result and an empty result both lead to the "no entries" layout.
				if (historyAdapter == null || loadedTasks == null || loadedTasks.isEmpty()) {
					showNotFoundLayout();
				} else {
					nothingFoundLayout.setVisibility(View.GONE);
					historyAdapter.setTaskItems(loadedTasks);

					listViewTasks.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
