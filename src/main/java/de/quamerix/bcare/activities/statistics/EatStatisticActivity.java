/*
 * Configures the feeding statistics screen as four tabs on top of BaseStatisticTabActivity: an
 * overall rhythm page followed by breast feeding, bottle and complementary food pages. Only the
 * page list and the toolbar title are overridden here; the layout, the colours and the rest of the
 * behaviour come from the parent class.
 */
package de.quamerix.bcare.activities.statistics;

import android.util.SparseArray;

import de.quamerix.bcare.activities.FragmentPageData;
import de.quamerix.bcare.activities.fragments.statistics.AbstractBaseStatisticFragment;
import de.quamerix.bcare.activities.fragments.statistics.eat.BottleStatisticFragment;
import de.quamerix.bcare.activities.fragments.statistics.eat.BreastFeedingStatisticFragment;
import de.quamerix.bcare.activities.fragments.statistics.eat.ComplementaryFoodStatisticFragment;
import de.quamerix.bcare.activities.fragments.statistics.eat.EatRhythmStatisticFragment;
import de.quamerix.bcare.base.R;

public class EatStatisticActivity extends BaseStatisticTabActivity
{
	/* (non-Javadoc)
	 * @see de.quamerix.bcare.activities.AbstractChildSelectionBaseTabActivity#getFragments()
	 */
	@Override
	protected SparseArray<FragmentPageData<? extends AbstractBaseStatisticFragment>> getFragments()
	{
		// Key 0 holds the rhythm page, as in the other BaseStatisticTabActivity screens. Keys must
		// stay unique, since SparseArray.put overwrites a repeated key, e.g. a second put at 2
		// would silently replace the bottle page.
		SparseArray<FragmentPageData<? extends AbstractBaseStatisticFragment>> fragmentTabDataArray = new SparseArray<>();

		fragmentTabDataArray.put(0, new FragmentPageData<>(EatRhythmStatisticFragment.class, getString(R.string.tab_statistics_rhythm)));
		fragmentTabDataArray.put(1, new FragmentPageData<>(BreastFeedingStatisticFragment.class, getString(R.string.tab_statistics_eat_breast_feeding)));
		fragmentTabDataArray.put(2, new FragmentPageData<>(BottleStatisticFragment.class, getString(R.string.tab_statistics_eat_bottle)));
		fragmentTabDataArray.put(3, new FragmentPageData<>(ComplementaryFoodStatisticFragment.class, getString(R.string.tab_statistics_eat_complementary_food)));

		return fragmentTabDataArray;
	}

	/* (non-Javadoc)
	 * @see de.quamerix.bcare.activities.AbstractChildSelectionBaseTabActivity#getToolbarTitleResourceId()
	 */
	@Override
	protected int getToolbarTitleResourceId()
	{
		return R.string.statistic_text_eat;
	}		
}
