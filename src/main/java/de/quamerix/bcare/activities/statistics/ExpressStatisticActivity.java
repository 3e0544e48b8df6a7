/*
 * Sets up the breast-milk expressing statistics as two tabs on BaseStatisticTabActivity: a rhythm
 * page and an amount page. Only the page list and the toolbar title are overridden.
 */
package de.quamerix.bcare.activities.statistics;

import android.util.SparseArray;

import de.quamerix.bcare.activities.FragmentPageData;
import de.quamerix.bcare.activities.fragments.statistics.AbstractBaseStatisticFragment;
import de.quamerix.bcare.activities.fragments.statistics.express.ExpressAmountStatisticFragment;
import de.quamerix.bcare.activities.fragments.statistics.express.ExpressRhythmStatisticFragment;
import de.quamerix.bcare.base.R;

public class ExpressStatisticActivity extends BaseStatisticTabActivity
{
	/* (non-Javadoc)
	 * @see de.quamerix.bcare.activities.AbstractChildSelectionBaseTabActivity#getFragments()
	 */
	@Override
	protected SparseArray<FragmentPageData<? extends AbstractBaseStatisticFragment>> getFragments()
	{
		// Keys 0 and 1 give the rhythm page first and the amount page second. The amount title
		// reuses the general text_amount string rather than a tab-specific one.
		SparseArray<FragmentPageData<? extends AbstractBaseStatisticFragment>> fragmentTabDataArray = new SparseArray<>();

		fragmentTabDataArray.put(0, new FragmentPageData<>(ExpressRhythmStatisticFragment.class, getString(R.string.tab_statistics_rhythm)));
		fragmentTabDataArray.put(1, new FragmentPageData<>(ExpressAmountStatisticFragment.class, getString(R.string.text_amount)));

		return fragmentTabDataArray;
	}

	/* (non-Javadoc)
	 * @see de.quamerix.bcare.activities.AbstractChildSelectionBaseTabActivity#getToolbarTitleResourceId()
	 */
	@Override
	protected int getToolbarTitleResourceId()
	{
		return R.string.text_task_express_breast_milk;
	}
}
