/*
 * Sets up the hygiene statistics screen as three tabs on BaseStatisticTabActivity: a rhythm page,
 * a bath page and a diaper-change amount page. Only the page list and the toolbar title are
 * overridden.
 */
package de.quamerix.bcare.activities.statistics;

import android.util.SparseArray;

import de.quamerix.bcare.activities.FragmentPageData;
import de.quamerix.bcare.activities.fragments.statistics.AbstractBaseStatisticFragment;
import de.quamerix.bcare.activities.fragments.statistics.hygiene.BathStatisticFragment;
import de.quamerix.bcare.activities.fragments.statistics.hygiene.ChangeDiaperAmountStatisticFragment;
import de.quamerix.bcare.activities.fragments.statistics.hygiene.HygieneRhythmStatisticFragment;
import de.quamerix.bcare.base.R;

public class HygieneStatisticActivity extends BaseStatisticTabActivity
{
	/* (non-Javadoc)
	 * @see de.quamerix.bcare.activities.AbstractChildSelectionBaseTabActivity#getFragments()
	 */
	@Override
	protected SparseArray<FragmentPageData<? extends AbstractBaseStatisticFragment>> getFragments()
	{
		// Keys 0 to 2 fix the tab order, with rhythm first. The bath title uses the same
		// text_hygiene_bath string that CommonStatisticActivity uses for its bath tab.
		SparseArray<FragmentPageData<? extends AbstractBaseStatisticFragment>> fragmentTabDataArray = new SparseArray<>();

		fragmentTabDataArray.put(0, new FragmentPageData<>(HygieneRhythmStatisticFragment.class, getString(R.string.tab_statistics_rhythm)));
		fragmentTabDataArray.put(1, new FragmentPageData<>(BathStatisticFragment.class, getString(R.string.text_hygiene_bath)));
		fragmentTabDataArray.put(2, new FragmentPageData<>(ChangeDiaperAmountStatisticFragment.class, getString(R.string.text_hygiene_change_diapers)));

		return fragmentTabDataArray;
	}

	/* (non-Javadoc)
	 * @see de.quamerix.bcare.activities.AbstractChildSelectionBaseTabActivity#getToolbarTitleResourceId()
	 */
	@Override
	protected int getToolbarTitleResourceId()
	{
		return R.string.text_task_hygiene;
	}
}
