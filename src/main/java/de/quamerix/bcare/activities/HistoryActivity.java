/*
 * Shows one day's task entries for the selected child in six tabs: all tasks, plus one tab per
 * task type. The toolbar has previous and next buttons and a date label that opens a date picker.
 * Every date change goes through onNewDateSelected, whether it comes from the buttons, the picker,
 * resuming or switching child. That method sets the day to midnight, updates the label and the
 * visibility of both buttons, and makes each tab reload its data.
 */
package de.quamerix.bcare.activities;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextSwitcher;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import de.quamerix.bcare.activities.fragments.history.AbstractHistoryFragment;
import de.quamerix.bcare.activities.fragments.history.AllTaskHistoryFragment;
import de.quamerix.bcare.activities.fragments.history.EatTaskHistoryFragment;
import de.quamerix.bcare.activities.fragments.history.ExpressTaskHistoryFragment;
import de.quamerix.bcare.activities.fragments.history.HealthTaskHistoryFragment;
import de.quamerix.bcare.activities.fragments.history.HygieneTaskHistoryFragment;
import de.quamerix.bcare.activities.fragments.history.PlayTaskHistoryFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.dialogs.AbstractDatePickerFragmentDialog;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.utils.DateTimeUtils;
import de.quamerix.bcare.utils.GuiViewUtils;

import java.util.Calendar;
import java.util.Locale;

/**
 * Show all task entries for all task types for one day.
 */
public class HistoryActivity extends AbstractChildSelectionBaseTabActivity<AbstractHistoryFragment> {

    private ImageButton previousButton;
    private TextSwitcher selectedDateTextView;
    private ImageButton nextButton;
    /**
     * The shown day. It is null until the first onResume, after which onNewDateSelected stores it
     * truncated to midnight.
     */
    private Calendar currentSelectedDate;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_history;
    }

    @Override
    protected int getViewPagerResourceId() {
        return R.id.historyViewPager;
    }

    @Override
    protected int getToolbarExtensionLayoutId() {
        return R.layout.toolbar_child_selection_tabs_extension_history;
    }

    @Override
    protected int getTabSelectIndicatorColorResourceId() {
        return R.color.color_tab_select_indicator_history;
    }

    @Override
    protected void setToolbarBehaviour(Toolbar toolbar) {
        super.setToolbarBehaviour(toolbar);
        // These views live in the toolbar extension layout, so they exist only after the toolbar
        // is set up, and onNewDateSelected relies on them.
        previousButton = toolbar.findViewById(R.id.historyButtonPrevious);
        nextButton = toolbar.findViewById(R.id.historyButtonNext);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works on a copy, so the stored day stays unchanged and the new instance passes
                // the identity check in onNewDateSelected. For example, a shown 1st of March
                // becomes the last day of February, because add rolls the month and year too.
                Calendar previousDate = Calendar.getInstance();
                previousDate.setTimeInMillis(HistoryActivity.this.currentSelectedDate.getTimeInMillis());
                previousDate.add(Calendar.DAY_OF_MONTH, -1);
                onNewDateSelected(previousDate);
            }
        });
        selectedDateTextView = toolbar.findViewById(R.id.historyDate);
        GuiViewUtils.initializeToolbarExtensionTextSwitcher(selectedDateTextView, this);
        selectedDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllTasksSelectionDateDatePicker selectionDateDatePicker = new AllTasksSelectionDateDatePicker();
                selectionDateDatePicker.setDefaultDate(currentSelectedDate);
                // Limits picking to days from the child's birthday up to the current moment.
                selectionDateDatePicker.setMinimumDate(getSelectedChild().getBirthday().getTimeInMillis());
                selectionDateDatePicker.setMaximumDate(Calendar.getInstance().getTimeInMillis());
                selectionDateDatePicker.show(HistoryActivity.this);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the shown day and moves it one day forward; the button is hidden from
                // today onward, so clicking it never leads past today.
                Calendar nextDate = Calendar.getInstance();
                nextDate.setTimeInMillis(HistoryActivity.this.currentSelectedDate.getTimeInMillis());
                nextDate.add(Calendar.DAY_OF_MONTH, 1);
                onNewDateSelected(nextDate);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume starts at today's midnight. Later resumes pass a copy of the shown day,
        // so the tabs reload and show changes made meanwhile, e.g. on a task screen.
        if (currentSelectedDate == null) {
            Calendar currentSelectDate = Calendar.getInstance();
            currentSelectDate.set(Calendar.HOUR_OF_DAY, 0);
            currentSelectDate.set(Calendar.MINUTE, 0);
            currentSelectDate.set(Calendar.SECOND, 0);
            currentSelectDate.set(Calendar.MILLISECOND, 0);
            onNewDateSelected(currentSelectDate);
        } else {
            onNewDateSelected((Calendar) currentSelectedDate.clone());
        }
    }

    private void onNewDateSelected(Calendar newDate) {
        // The identity check skips all work when the stored instance itself is passed again, so
        // callers pass a fresh Calendar or a clone to force the tabs to reload.
        if (currentSelectedDate != newDate) {
            // On the first call there is no stored day yet, so the new one is stored before the
            // birthday comparison below.
            if (currentSelectedDate == null) {
                currentSelectedDate = newDate;
            }
            if (newDate == null) {
                newDate = Calendar.getInstance();
            } else if (currentSelectedDate.compareTo(getSelectedChild().getBirthday()) < 0) {
                // selected Date < child birthday
                // => adjust selection date
                newDate = DateTimeUtils.getCalendar(getSelectedChild().getBirthday());
            }
            // Truncates to midnight so the comparisons below compare whole days; for example,
            // 14:35 becomes 00:00 of the same day.
            newDate.set(Calendar.HOUR_OF_DAY, 0);
            newDate.set(Calendar.MINUTE, 0);
            newDate.set(Calendar.SECOND, 0);
            newDate.set(Calendar.MILLISECOND, 0);
            // Today's midnight is the upper bound: once the shown day reaches it, the next button
            // is hidden.
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            if (currentSelectedDate != newDate) {
                currentSelectedDate = newDate;
            }
            // The label shows the weekday name in the device locale, then a comma and the short
            // date.
            selectedDateTextView.setText(currentSelectedDate.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()) + ", " + DateTimeUtils.getShortDate(currentSelectedDate));
            if (currentSelectedDate.compareTo(today) >= 0) {
                nextButton.setVisibility(View.INVISIBLE);
            } else {
                nextButton.setVisibility(View.VISIBLE);
            }
            // The birthday is compared with its time of day, and a day's midnight is never after a
            // birthday falling on that day, so the previous button hides on the birthday's day and
            // on any earlier day.
            if (currentSelectedDate.compareTo(getSelectedChild().getBirthday()) <= 0) {
                previousButton.setVisibility(View.INVISIBLE);
            } else {
                previousButton.setVisibility(View.VISIBLE);
            }

            // Each tab fragment returned by getTabFragments reloads its entries for the stored
            // day.
            for (AbstractHistoryFragment fragment : getTabFragments()) {
                fragment.loadTaskData(this.currentSelectedDate);
            }
        }
    }

    @Override
    protected SparseArray<FragmentPageData<? extends AbstractHistoryFragment>> getFragments() {
        SparseArray<FragmentPageData<? extends AbstractHistoryFragment>> fragmentData = new SparseArray<>();
        // Keys are tab positions 0 to 5; each entry pairs a fragment class with the title string
        // shown on its tab.
        fragmentData.put(0, new FragmentPageData<>(AllTaskHistoryFragment.class, getString(R.string.text_all)));
        fragmentData.put(1, new FragmentPageData<>(EatTaskHistoryFragment.class, getString(R.string.text_task_eat)));
        fragmentData.put(2, new FragmentPageData<>(ExpressTaskHistoryFragment.class, getString(R.string.text_task_express_breast_milk)));
        fragmentData.put(3, new FragmentPageData<>(HygieneTaskHistoryFragment.class, getString(R.string.text_task_hygiene)));
        fragmentData.put(4, new FragmentPageData<>(HealthTaskHistoryFragment.class, getString(R.string.text_task_health)));
        fragmentData.put(5, new FragmentPageData<>(PlayTaskHistoryFragment.class, getString(R.string.text_task_play)));
        return fragmentData;
    }

    @Override
    protected void updateChildSelection(Child child) {
        super.updateChildSelection(child);
        // A copy of the shown day passes the identity checks, so every tab reloads for the new
        // child and the day is checked against the new child's birthday.
        if (currentSelectedDate != null) {
            onNewDateSelected((Calendar) currentSelectedDate.clone());
        }
    }

    @Override
    protected void initializeTabFragment(AbstractHistoryFragment fragment, int index) {
        // A new tab gets the same Calendar instance that onNewDateSelected stored, not a copy.
        fragment.setSelectedDate(currentSelectedDate);
    }

    @Override
    protected void onPageSelected(AbstractHistoryFragment fragment, int position) {
        // Reloads when a tab comes into view, so it shows entries for the day stored at that
        // moment.
        fragment.loadTaskData(currentSelectedDate);
    }

    /**
     * Date picker to select a date.
     */
    public static class AllTasksSelectionDateDatePicker extends AbstractDatePickerFragmentDialog {
        @Override
        public void onDateSet(Calendar date) {
            // Acts only when the dialog's host is a HistoryActivity; otherwise the picked date is
            // ignored.
            FragmentActivity activity = getActivity();
            if (activity instanceof HistoryActivity) {
                // HOUR is the 12-hour field, so AM_PM is also set to AM to reach midnight;
                // onNewDateSelected truncates again using HOUR_OF_DAY.
                date.set(Calendar.HOUR, 0);
                date.set(Calendar.MINUTE, 0);
                date.set(Calendar.SECOND, 0);
                date.set(Calendar.MILLISECOND, 0);
                date.set(Calendar.AM_PM, Calendar.AM);

                ((HistoryActivity) activity).onNewDateSelected(date);
            }
        }
    }

    @Override
    protected int getToolbarTitleResourceId() {
        // The toolbar title here, and the toolbar and status bar colours below, all come from
        // history resources.
        return R.string.menu_history;
    }

    @Override
    public int getToolbarColorResourceId() {
        return R.color.color_history;
    }

    @Override
    protected int getStatusBarColorResourceId() {
        return R.color.color_statusbar_history;
    }

}
