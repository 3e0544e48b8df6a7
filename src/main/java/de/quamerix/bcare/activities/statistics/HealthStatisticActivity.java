/*
 * Sets up the health statistics screen as three tabs on BaseStatisticTabActivity: a rhythm page, a
 * sleep amount page and a medicine amount page. Only the page list and the toolbar title differ
 * from the parent class.
 */
package de.quamerix.bcare.activities.statistics;

import android.util.SparseArray;

import de.quamerix.bcare.activities.FragmentPageData;
import de.quamerix.bcare.activities.fragments.statistics.AbstractBaseStatisticFragment;
import de.quamerix.bcare.activities.fragments.statistics.health.HealthRhythmStatisticFragment;
import de.quamerix.bcare.activities.fragments.statistics.health.MedicineAmountStatisticFragment;
import de.quamerix.bcare.activities.fragments.statistics.health.SleepAmountStatisticFragment;
import de.quamerix.bcare.base.R;

public class HealthStatisticActivity extends BaseStatisticTabActivity
{
	/* (non-Javadoc)
	 * @see de.quamerix.bcare.activities.AbstractChildSelectionBaseTabActivity#getFragments()
	 */
	@Override
	protected SparseArray<FragmentPageData<? extends AbstractBaseStatisticFragment>> getFragments()
	{
		// The rhythm page sits at key 0, as in the sibling screens. Sleep and medicine reuse the
		// text_sleep and text_medicine strings that CommonStatisticActivity also uses for its
		// tabs.
		SparseArray<FragmentPageData<? extends AbstractBaseStatisticFragment>> fragmentTabDataArray = new SparseArray<>();

		fragmentTabDataArray.put(0, new FragmentPageData<>(HealthRhythmStatisticFragment.class, getString(R.string.tab_statistics_rhythm)));
		fragmentTabDataArray.put(1, new FragmentPageData<>(SleepAmountStatisticFragment.class, getString(R.string.text_sleep)));
		fragmentTabDataArray.put(2, new FragmentPageData<>(MedicineAmountStatisticFragment.class, getString(R.string.text_medicine)));

		return fragmentTabDataArray;
	}

	/* (non-Javadoc)
	 * @see de.quamerix.bcare.activities.AbstractChildSelectionBaseTabActivity#getToolbarTitleResourceId()
	 */
	@Override
	protected int getToolbarTitleResourceId()
	{
		return R.string.text_task_health;
	}
}
