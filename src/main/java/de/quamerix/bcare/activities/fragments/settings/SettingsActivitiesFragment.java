/*
 * Binds the activity-related user settings to the default SharedPreferences. Four checkboxes are
 * written as soon as they change, and a default duration field is only saved when the fragment
 * pauses. Each checkbox gets its stored value before its listener is attached, and both a tap on
 * its surrounding row and a direct change of the box lead to the same setter. Changing the
 * running-task notification setting also shows or removes the ongoing notification for each child
 * right away. The inner LanguageSpinner adapter lists the available languages behind a system
 * default entry at position 0.
 */
package de.quamerix.bcare.activities.fragments.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import de.quamerix.bcare.activities.fragments.AbstractBaseFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.dialogs.input.MinMaxIntegerInputFilter;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.BaseTaskActivity;
import de.quamerix.bcare.services.ServiceChild;
import de.quamerix.bcare.services.tasks.ServiceTask;
import de.quamerix.bcare.utils.GuiViewUtils;
import de.quamerix.bcare.utils.LanguageHelper;
import de.quamerix.bcare.utils.NotificationUtils;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Fragment to show settings/activities page.
 */
public class SettingsActivitiesFragment extends AbstractBaseFragment {
	
	/**
	 * Set in onActivityCreated; the setters and onPause read it, so they must not run before that.
	 */
	private SharedPreferences sharedPreferences;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_settings_activities, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        
        // restore settings
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        
        // card view: show only last activity
        final CheckBox showLastTask = (CheckBox) getActivity().findViewById(R.id.activitiesSettingsShowOnlyLastTask);
        // Restored before the change listener is registered, so loading the stored value (false if
        // absent) does not write it back. The other checkboxes below default to true instead.
        showLastTask.setChecked(this.sharedPreferences.getBoolean("USER_SETTING_SHOW_ONLY_LAST_TASK", false));
        getActivity().findViewById(R.id.activitiesSettingsShowOnlyLastTaskLayout).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// setChecked also fires the change listener registered below, so a row tap stores
				// the value through both this call and the listener; the same holds for the other
				// rows.
				showLastTask.setChecked(!showLastTask.isChecked());
				setShowOnlyLastTask(showLastTask.isChecked());
			}
		});
        showLastTask.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setShowOnlyLastTask(isChecked);
			}
		});
        
        // card view: default task activity duration
        final EditText defaultTaskActivityDuration = (EditText) getActivity().findViewById(R.id.activitiesSettingsDefaultTaskActivityDuration);
        // Falls back to 5 when nothing is stored; this default must match the one passed in
        // onPause, which compares against it.
        String durationString = String.valueOf(this.sharedPreferences.getInt("USER_SETTING_DEFAULT_TASK_ACTIVITY_DURATION_TIME", 5));
        defaultTaskActivityDuration.setText(durationString);
        // Replaces any existing input filters with a single MinMaxIntegerInputFilter built with 8
        // * 60 = 480.
        defaultTaskActivityDuration.setFilters(new InputFilter[] {new MinMaxIntegerInputFilter(8 * 60)});
        
        // card view: running task notification
        final CheckBox showRunningTaskNotification = (CheckBox) getActivity().findViewById(R.id.activitiesSettingsShowTaskRunningNotification);
        showRunningTaskNotification.setChecked(this.sharedPreferences.getBoolean("SHOW_RUNNING_TASK_NOTIFICATION", true));
        getActivity().findViewById(R.id.activitiesSettingsShowTaskRunningNotificationLayout).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				showRunningTaskNotification.setChecked(!showRunningTaskNotification.isChecked());
				setShowRunningTaskNotification(showRunningTaskNotification.isChecked());
			}
		});
        showRunningTaskNotification.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setShowRunningTaskNotification(isChecked);
			}
		});
        
        // card view: navigate to task on notification finish
        final CheckBox navigateOnNotifcationFinished = (CheckBox) getActivity().findViewById(R.id.activitiesSettingsNavigateToTaskOnNotificationFinish);
        navigateOnNotifcationFinished.setChecked(this.sharedPreferences.getBoolean("USER_SETTING_NAVIGATE_ON_NOTIFICATION_FINISHED", true));
        getActivity().findViewById(R.id.activitiesSettingsNavigateToTaskOnNotificationFinishLayout).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				navigateOnNotifcationFinished.setChecked(!navigateOnNotifcationFinished.isChecked());
				setNavigateOnNotificationFinished(navigateOnNotifcationFinished.isChecked());
			}
		});
        navigateOnNotifcationFinished.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setNavigateOnNotificationFinished(isChecked);
			}
		});
        
        // card view: navigate to task on widget finish
        final CheckBox navigateOnWidgetFinished = (CheckBox) getActivity().findViewById(R.id.activitiesSettingsNavigateToTaskOnWidgetFinish);
        navigateOnWidgetFinished.setChecked(this.sharedPreferences.getBoolean("USER_SETTING_NAVIGATE_ON_WIDGET_FINISHED", true));
        getActivity().findViewById(R.id.activitiesSettingsNavigateToTaskOnWidgetFinishLayout).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				navigateOnWidgetFinished.setChecked(!navigateOnWidgetFinished.isChecked());
				setNavigateOnWidgetFinished(navigateOnWidgetFinished.isChecked());
			}
		});
        navigateOnWidgetFinished.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setNavigateOnWidgetFinished(isChecked);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
        // save values
        EditText text = (EditText) getActivity().findViewById(R.id.activitiesSettingsDefaultTaskActivityDuration);
        // The duration is only persisted here, when the fragment pauses; the same default 5 is
        // used to detect whether the text differs from what is stored.
        updateSharedPreferencesValue(text.getText().toString(), 5, "USER_SETTING_DEFAULT_TASK_ACTIVITY_DURATION_TIME");
	}
	
	/**
	 * Stores value as an integer under key only when it parses, is at least 1 and differs from the
	 * stored value (or defaultValue if none). Example with stored 5: "10" writes 10, while "5",
	 * "0", "-3" and "" write nothing.
	 */
	private void updateSharedPreferencesValue(String value, int defaultValue, String key) {
		int lastValue = this.sharedPreferences.getInt(key, defaultValue);
		// NumberUtils.isNumber also accepts forms such as "2.5" or "99999999999" that
		// Integer.valueOf rejects; those reach the catch below and are only logged, leaving the
		// old value.
		if(StringUtils.isNotEmpty(value) && NumberUtils.isNumber(value)) {
			try {
				int intValue = Integer.valueOf(value);
				if(intValue != lastValue && intValue >= 1) {
					// apply() writes to disk asynchronously, unlike the commit() calls in the
					// boolean setters, which write synchronously on the calling thread.
					sharedPreferences.edit().putInt(key, intValue).apply();
				}
			} catch(NumberFormatException nfe) {
				Log.w("BCARE", "Couldn't get an integer from value \"" + value + "\"!", nfe);
			}
		}
	}
	
	@Override
	protected int getTitleResourceId() {
		return R.string.settings_text_categorie_activities_title;
	}
	
	@Override
	protected boolean isShowImpressumButton() {
		return false;
	}
	
	private void setShowOnlyLastTask(boolean value) {
		sharedPreferences.edit()
			.putBoolean("USER_SETTING_SHOW_ONLY_LAST_TASK", value)
			.commit();
	}
	
	private void setNavigateOnNotificationFinished(boolean value) {
		sharedPreferences.edit()
			.putBoolean("USER_SETTING_NAVIGATE_ON_NOTIFICATION_FINISHED", value)
			.commit();
	}
	
	private void setNavigateOnWidgetFinished(boolean value) {
		sharedPreferences.edit()
			.putBoolean("USER_SETTING_NAVIGATE_ON_WIDGET_FINISHED", value)
			.commit();
	}
	
	/**
	 * Stores the flag, then brings the notifications in line with it at once. When enabled, each
	 * child that has a running task gets a notification for it; when disabled, the running-task
	 * notification is removed for every child.
	 */
	private void setShowRunningTaskNotification(boolean value) {
		sharedPreferences.edit()
			.putBoolean("SHOW_RUNNING_TASK_NOTIFICATION", value)
			.commit();
		// update notifications
		NotificationUtils notificationUtils = new NotificationUtils(getActivity());
		ServiceChild serviceChild = new ServiceChild(getActivity());
		List<Child> children = serviceChild.getChildren();
		if(value) {
			ServiceTask serviceTask = new ServiceTask(getActivity());
			for(Child child : children) {
				// Only the first task returned for a child is shown; children with no running task
				// are skipped.
				Iterator<Task<BaseTaskActivity>> tasks = serviceTask.getCurrentRunningTasks(child.getId()).iterator();
				if(tasks.hasNext()) {
					Task<BaseTaskActivity> runningTask = tasks.next();
					notificationUtils.showRunningTaskNotification(
							runningTask, 
							child, 
							GuiViewUtils.getNotificationTaskName(runningTask, getActivity()));
				}
			}
		} else {
			for(Child child : children) {
				// Called for each child without checking whether it has a running task.
				notificationUtils.removeRunningTaskNotification(child);
			}
		}
	}
	
	/**
	 * Internal class to show all available languages.
	 */
	public class LanguageSpinner extends BaseAdapter {

		/**
		 * Field initializers run before the constructor body and call getActivity() on the
		 * enclosing fragment, so the adapter can only be built while the fragment is attached.
		 */
		private final List<LanguageHelper.LanguageData> languages = LanguageHelper.getLanguages(getActivity());
		
		public LanguageSpinner() {
			// add system default language
			this.languages.add(0, new LanguageHelper.LanguageData(getString(R.string.text_language_system_default), ""));
		}

		/**
		 * Gets the position inside the adapter by a given locale.
		 * 
		 * @param locale locale.
		 * 
		 * @return position inside the adapter.
		 */
		public int getPosition(String locale) {
			// Linear search returning the first index whose locale equals the argument. With no
			// match, including a null argument, it falls back to 0, the system default entry.
			// Example: for [system default, de, en], "en" gives 2 and "fr" gives 0.
			int result = 0;
			for(int i = 0; i < this.languages.size(); i++) {
				LanguageHelper.LanguageData language = this.languages.get(i);
				if(language.getLocale().equals(locale)) {
					result = i;
					break;
				}
			}
			return result;
		}
		
		@Override
		public Object getItem(int position) {
			return this.languages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports the same id -1, so items are identified by position only.
			return -1;
		}

		@Override
		public int getCount() {
			return this.languages.size();
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			if(rowView == null) {
				rowView = null;
			}

			// Inflates a row only when no recycled view is offered; otherwise the given view is
			// reused and only its text is replaced.
			if(rowView == null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				rowView = inflater.inflate(R.layout.spinner_row_text_only, parent, false);
			}

			LanguageHelper.LanguageData o = this.languages.get(position);

			TextView textView = (TextView) rowView.findViewById(R.id.spinnerRowTextOnlyTextView);
			textView.setLines(1);
			textView.setText(o.getName());

			return rowView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The collapsed spinner view is a plain TextView created in code; a recycled
			// convertView is cast directly, so it must come from this method.
			TextView view = (convertView != null) ? (TextView) convertView : null;

			if(view == null) {
				view = new TextView(getActivity());
				view.setEllipsize(TextUtils.TruncateAt.END);
				view.setLines(1);
				view.setTextSize(16);
			}

			LanguageHelper.LanguageData o = this.languages.get(position);
			view.setText(o.getName());
			return view;
		}
	}
}
