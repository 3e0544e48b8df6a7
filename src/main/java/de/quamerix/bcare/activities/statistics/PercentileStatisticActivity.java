/*
 * Shows height and weight percentile charts for the selected child, stepping through the child's
 * age in fixed 32-day windows instead of calendar months. periodStart, periodEnd and currentMonth
 * are shared state: calculateDefaultPeriod derives them from the birthday, the toolbar arrows
 * shift them by one window, and the private onNewDateSelected redraws the label, sets the arrow
 * visibility and, when asked, notifies the tab fragments. A pair of toggle buttons chooses between
 * a month view and a complete view; the chosen ETimeUnit is exposed through IStatisticActivity and
 * drives a height animation of the toolbar extension that holds the arrows.
 */
package de.quamerix.bcare.activities.statistics;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextSwitcher;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;

import de.quamerix.bcare.activities.AbstractChildSelectionBaseTabActivity;
import de.quamerix.bcare.activities.FragmentPageData;
import de.quamerix.bcare.activities.constants.ETimeUnit;
import de.quamerix.bcare.activities.fragments.statistics.model.ToggleButtonData;
import de.quamerix.bcare.activities.fragments.statistics.percentile.PercentileBaseStatisticFragment;
import de.quamerix.bcare.activities.fragments.statistics.percentile.PercentileHeightStatisticFragment;
import de.quamerix.bcare.activities.fragments.statistics.percentile.PercentileWeightStatisticFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.utils.DateTimeUtils;
import de.quamerix.bcare.utils.GuiViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PercentileStatisticActivity extends AbstractChildSelectionBaseTabActivity<PercentileBaseStatisticFragment> implements IStatisticActivity
{	
	private TextSwitcher selectedDateTextView;
	private ImageButton previousButton;
	private ImageButton nextButton;
	/**
	 * Null stands for the complete view and ETimeUnit.MONTH for the month view. It also decides
	 * whether the toolbar extension is visible.
	 */
	private ETimeUnit selectedTimeUnit = null;
	private boolean listenerActivated = false;
	/**
	 * Bounds of the current age window in epoch milliseconds. periodEnd lies 31 days after
	 * periodStart, and each arrow step moves both bounds by 32 days, so neighbouring windows never
	 * overlap.
	 */
	private long periodStart = 0;
	private long periodEnd = 0;
	/**
	 * Zero-based window index, shown to the user as currentMonth + 1. calculateDefaultPeriod never
	 * sets it below 0, and the previous arrow is hidden once it reaches 0.
	 */
	private int currentMonth = 0;
	/**
	 * Label template containing a {0} placeholder. It is filled with the window number on every
	 * date update.
	 */
	private String monthStr = "";
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see de.quamerix.bcare.activities.BaseTabActivity#getContentViewId()
	 */
	@Override
	protected int getContentViewId()
	{
		return R.layout.activity_statistic_percentile;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.quamerix.bcare.activities.BaseTabActivity#getViewPagerResourceId()
	 */
	@Override
	protected int getViewPagerResourceId()
	{
		return R.id.percentileViewPager;
	}

	/* (non-Javadoc)
	 * @see de.quamerix.bcare.activities.AbstractChildSelectionBaseTabActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must be loaded before calculateDefaultPeriod, because its call to onNewDateSelected
		// formats this template.
		monthStr = getString(R.string.statistic_text_percentile_month);

		ToggleButton monthButton = (ToggleButton) findViewById(R.id.statisticsPercentileChartDataSelectionButtonMonth);
		ToggleButton completeButton = (ToggleButton) findViewById(R.id.statisticsPercentileChartDataSelectionButtonComplete);
		// Both buttons share one listener so it can see both states and keep exactly one of them
		// checked.
		final ToggleButtonOnCheckedChangeListener listener = new ToggleButtonOnCheckedChangeListener(monthButton, completeButton);
		monthButton.setOnCheckedChangeListener(listener);
		completeButton.setOnCheckedChangeListener(listener);

		// Kept after super.onCreate: it needs the selected child, and it needs the date views and
		// arrows that are only assigned in setToolbarBehaviour.
		calculateDefaultPeriod();
	}
	
	private void calculateDefaultPeriod()
	{
		// Finds the window that contains today. Example: a child born 70 days ago gives
		// calculateMonth = 2 and daysToAdd = 2 + 2 * 31 = 64, so periodStart is the birth date
		// plus 64 days and periodEnd falls 31 days later, on day 95. A birthday in the future
		// gives a month of 0 or less, so daysToAdd stays 0 and the window starts at the birth
		// date.
		Calendar now = Calendar.getInstance();
		final long millisecondsForAge = now.getTimeInMillis() - getSelectedChild().getBirthday().getTimeInMillis();
		final int calcuatedMonth = calculateMonth(millisecondsForAge);
		
		currentMonth = Math.max(calcuatedMonth, 0);		
		int daysToAdd = 0;
		
		if (calcuatedMonth > 0)
		{
			// This equals calcuatedMonth * 32, the window length used by calculateMonth, so the
			// computed start is the first day of the window that today falls in.
			daysToAdd = calcuatedMonth + (calcuatedMonth * 31);
		}
		
		// The start is taken from the birthday's date part. The arrow handlers, by contrast, step
		// from the stored bounds with getCalendar.
		Calendar startCalendar = DateTimeUtils.getCalendarForDatePart(getSelectedChild().getBirthday().getTimeInMillis());
		startCalendar.add(Calendar.DAY_OF_YEAR, daysToAdd);
		periodStart =  startCalendar.getTimeInMillis();
		startCalendar.add(Calendar.DAY_OF_MONTH, 31);
		periodEnd = startCalendar.getTimeInMillis();
		
		// false leaves the fragments alone here; updateChildSelection requests the refresh itself
		// right after this call.
		onNewDateSelected(false);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		listenerActivated = true;
	}
	
	/* (non-Javadoc)
	 * @see de.quamerix.bcare.activities.BaseTabActivity#setToolbarBehaviour(androidx.appcompat.widget.Toolbar)
	 */
	@Override
	protected void setToolbarBehaviour(Toolbar toolbar)
	{
		super.setToolbarBehaviour(toolbar);

		FrameLayout extensionLayout = (FrameLayout) toolbar.findViewById(R.id.toolbarTabExtensionLayout);
		extensionLayout.addView(getLayoutInflater().inflate(R.layout.toolbar_child_selection_extension_statistic, toolbar, false));
		// The extension starts hidden while the complete view (null unit) is active. The toggle
		// listener later animates its height open or closed.
		extensionLayout.setVisibility((selectedTimeUnit == null) ? View.GONE : View.VISIBLE);

		// init date text view and buttons		
		selectedDateTextView = (TextSwitcher) toolbar.findViewById(R.id.statisticDate);
		GuiViewUtils.initializeToolbarExtensionTextSwitcher(selectedDateTextView, this);		
		previousButton = (ImageButton) toolbar.findViewById(R.id.statisticButtonPrevious);
		nextButton = (ImageButton) toolbar.findViewById(R.id.statisticButtonNext);
		
		previousButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{	
				// Steps back one window: the new end is the day before the old start, and the new
				// start is 31 days before that, so the start moves back 32 days in total.
				Calendar startCal = DateTimeUtils.getCalendar(periodStart);				
				startCal.add(Calendar.DAY_OF_MONTH, -1);
				periodEnd = startCal.getTimeInMillis();
				
				startCal.add(Calendar.DAY_OF_MONTH, -31);
				periodStart = startCal.getTimeInMillis();
				
				--currentMonth;
				
				onNewDateSelected(true);
			}							
		});

		nextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Mirrors the previous arrow: the new start is the day after the old end and the
				// new end is 31 days later, so both bounds advance by 32 days.
				Calendar endCal = DateTimeUtils.getCalendar(periodEnd);
				endCal.add(Calendar.DAY_OF_MONTH, 1);
				periodStart = endCal.getTimeInMillis();
				
				endCal.add(Calendar.DAY_OF_MONTH, 31);				
				periodEnd = endCal.getTimeInMillis();
				
				++currentMonth;
				
				onNewDateSelected(true);
			}
		});
	}
	private void onNewDateSelected(boolean refreshFragments)
	{		
		// currentMonth 0 is shown as 1, so the first window after birth reads as the first month.
		selectedDateTextView.setText(monthStr.replace("{0}", String.valueOf(currentMonth + 1)));

		if (currentMonth <= 0)
		{
			previousButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			previousButton.setVisibility(View.VISIBLE);
		}
		
		// The next arrow is hidden as soon as periodEnd is at or past the current time, so it
		// cannot step beyond the window that contains today.
		if (periodEnd >= Calendar.getInstance().getTimeInMillis())
		{
			nextButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			nextButton.setVisibility(View.VISIBLE);			
		}
		 
		// Fragments are notified only on request, through updateTimeSelectionChanged on each tab
		// fragment.
		if (refreshFragments == true)
		{
			for (PercentileBaseStatisticFragment fragment : getTabFragments())
			{
				fragment.updateTimeSelectionChanged();
			}
		}
	}
	
	/**
	 * Converts a duration to the index of the 32-day window it falls in.
	 */
	private int calculateMonth(final long millis)
	{
		long months;		
		// convert truncates, so partial days are dropped: 20 days gives 0, 40 gives 1 and 64
		// gives 2.
		final long days =  TimeUnit.DAYS.convert(millis, TimeUnit.MILLISECONDS);	
		// Dividing by 32 matches the 32-day step of the arrows. Integer division truncates toward
		// zero, so ages from -31 to 31 days all give 0, and -40 days gives -1.
		months = days / 32;		
		
		return (int)months;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see de.quamerix.bcare.activities.AbstractChildSelectionBaseTabActivity#updateChildSelection(de.quamerix.bcare.model.Child)
	 */
	@Override
	protected void updateChildSelection(Child selectedChild)
	{
		// Recomputes the window for the newly selected child and then refreshes every tab, because
		// calculateDefaultPeriod on its own only updates the toolbar.
		super.updateChildSelection(selectedChild);
		
		calculateDefaultPeriod();
		
		onNewDateSelected(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.quamerix.bcare.activities.AbstractChildSelectionBaseTabActivity#getToolbarColorResourceId()
	 */
	@Override
	public int getToolbarColorResourceId()
	{
		return R.color.color_statistic;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.quamerix.bcare.activities.AbstractChildSelectionBaseTabActivity#getStatusBarColorResourceId()
	 */
	@Override
	protected int getStatusBarColorResourceId()
	{
		return R.color.color_statusbar_statistic;
	}

	/* (non-Javadoc)
	 * @see de.quamerix.bcare.activities.AbstractChildSelectionBaseTabActivity#getFragments()
	 */
	@Override
	protected SparseArray<FragmentPageData<? extends PercentileBaseStatisticFragment>> getFragments()
	{
		SparseArray<FragmentPageData<? extends PercentileBaseStatisticFragment>> fragmentTabDataArray = new SparseArray<>();

		fragmentTabDataArray.put(0, new FragmentPageData<>(PercentileHeightStatisticFragment.class, getString(R.string.tab_statistics_percentile_lenght)));
		fragmentTabDataArray.put(1, new FragmentPageData<>(PercentileWeightStatisticFragment.class, getString(R.string.tab_statistics_percentile_weight)));

		return fragmentTabDataArray;
	}

	/* (non-Javadoc)
	 * @see de.quamerix.bcare.activities.AbstractChildSelectionBaseTabActivity#getToolbarTitleResourceId()
	 */
	@Override
	protected int getToolbarTitleResourceId()
	{
		return R.string.statistic_text_percentile;
	}

	/* (non-Javadoc)
	 * @see de.quamerix.bcare.activities.AbstractChildSelectionBaseTabActivity#getTabSelectIndicatorColorResourceId()
	 */
	@Override
	protected int getTabSelectIndicatorColorResourceId()
	{
		return R.color.color_tab_select_indicator;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.quamerix.bcare.activities.statistics.IStatisticActivity#getSelectedTimeUnit()
	 */
	@Override
	public ETimeUnit getSelectedTimeUnit()
	{
		// Null while the complete view is selected, so callers must handle a missing unit.
		return selectedTimeUnit;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see de.quamerix.bcare.activities.statistics.IStatisticActivity#getPeriodStart()
	 */
	@Override
	public long getPeriodStart()
	{
		return periodStart;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see de.quamerix.bcare.activities.statistics.IStatisticActivity#getPeriodEnd()
	 */
	@Override
	public long getPeriodEnd()
	{
		return periodEnd;
	}
	
	/**
	 * @return the currentMonth
	 */
	public int getCurrentMonth()
	{
		// Gives access to the window index, which is not part of IStatisticActivity.
		return currentMonth;
	}

	/**
	 * This listener updates the charts for the corresponding data selection and makes sure that at least one button
	 * is selected.
	 */
	private class ToggleButtonOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
	{
		/**
		 * Pairs each button with its time unit; the complete button maps to null.
		 */
		private final List<ToggleButtonData> toggleButtonDataArray;

		public ToggleButtonOnCheckedChangeListener(final ToggleButton monthButton, final ToggleButton completeButton)
		{
			super();

			toggleButtonDataArray = new ArrayList<>();
			toggleButtonDataArray.add(new ToggleButtonData(monthButton, ETimeUnit.MONTH));
			toggleButtonDataArray.add(new ToggleButtonData(completeButton, null));
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
		 */
		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
		{
			// button was deselected, keep it checked if no other button is checked
			if (isChecked == false)
			{
				boolean oneIsActivated = false;

				for (final ToggleButtonData buttonData : toggleButtonDataArray)
				{
					// Buttons are compared by identity with the one that fired, which is excluded
					// from the check.
					if (buttonData.getToggleButton() != buttonView && buttonData.getToggleButton().isChecked() == true)
					{
						oneIsActivated = true;
						break;
					}
				}

				if (oneIsActivated == false)
				{
					// Re-checking the button raises a nested onCheckedChanged with isChecked true.
					// That nested call runs the selection branch below, including the animation.
					buttonView.setChecked(true);
				}
				// Deselections end here without animating; any nested re-check has already done
				// that work.
				return;
			}
			// button is selected, deselect other buttons
			else
			{
				for (ToggleButtonData buttonData : toggleButtonDataArray)
				{
					if (buttonData.getToggleButton() != buttonView)
					{
						// Each setChecked(false) re-enters this listener as a deselection. That
						// nested call returns early, because the button that fired is still
						// checked.
						buttonData.getToggleButton().setChecked(false);
						buttonData.getToggleButton().setTextColor(getResources().getColor(R.color.color_statistic));
					}
					else
					{						
						// Stores null for the complete button, which later picks the collapse
						// animation.
						selectedTimeUnit = buttonData.getTimeUnit();
						buttonData.getToggleButton().setTextColor(getResources().getColor(R.color.color_white));
						
						// Charts refresh as soon as the unit changes, before the toolbar animation
						// starts.
						onNewDateSelected(true);
					}
				}
			}

			// This runs only on selection callbacks, including the nested one raised by setChecked above.
			final View toolbarExtensionLayout = findViewById(R.id.toolbarTabExtensionLayout);
			final long duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
			ValueAnimator valueAnimator = null;
			
			// Collapses only if the layout currently has height. At 0 there is nothing to shrink,
			// so valueAnimator stays null.
			if (selectedTimeUnit == null && toolbarExtensionLayout.getMeasuredHeight() > 0)
			{
				// On each frame the animated value is written into layoutParams.height and the
				// params are reapplied, which makes the view lay out again at the new height.
				valueAnimator = ValueAnimator.ofInt(toolbarExtensionLayout.getMeasuredHeight(), 0);
				valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
				{
					@Override
					public void onAnimationUpdate(ValueAnimator animation)
					{
						int animationValue = (Integer) animation.getAnimatedValue();
						ViewGroup.LayoutParams layoutParams = toolbarExtensionLayout.getLayoutParams();
						layoutParams.height = animationValue;
						toolbarExtensionLayout.setLayoutParams(layoutParams);
					}
				});
				valueAnimator.setDuration(duration);
			}
			else if (selectedTimeUnit != null)
			{
				// Expands from 0 to 40dp converted to pixels, e.g. 80 px on a screen with density
				// 2.
				valueAnimator = ValueAnimator.ofInt(0,
				        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0f, getResources().getDisplayMetrics()));
				valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
				{
					@Override
					public void onAnimationUpdate(ValueAnimator animation)
					{
						int animationValue = (Integer) animation.getAnimatedValue();
						ViewGroup.LayoutParams layoutParams = toolbarExtensionLayout.getLayoutParams();
						layoutParams.height = animationValue;
						toolbarExtensionLayout.setLayoutParams(layoutParams);
					}
				});
				valueAnimator.setDuration(duration);
				// Visibility is switched on when the animation starts, so a layout left GONE by
				// setToolbarBehaviour appears while it grows.
				valueAnimator.addListener(new AnimatorListenerAdapter()
				{
					@Override
					public void onAnimationStart(Animator animation)
					{
						toolbarExtensionLayout.setVisibility(View.VISIBLE);
					}
				});
			}

			// valueAnimator is still null when the complete view is chosen and the layout is
			// already collapsed.
			if (valueAnimator != null)
			{
				AnimatorSet animationSet = new AnimatorSet();
				animationSet.play(valueAnimator);
				// A linear interpolator replaces the default easing, so the height changes at a
				// constant rate.
				animationSet.setInterpolator(new LinearInterpolator());
				animationSet.start();
			}
		}
	}

	/* (non-Javadoc)
	 * @see de.quamerix.bcare.activities.statistics.IStatisticActivity#onNewDateSelected(java.util.Calendar)
	 */
	@Override
	public void onNewDateSelected(Calendar date)
	{
	}
}
