/*
 * Sets up the play statistics screen as two tabs on BaseStatisticTabActivity: a rhythm page and a
 * play-period page. Only the page list and the toolbar title are overridden.
 */
package de.quamerix.bcare.activities.statistics;

import android.util.SparseArray;

import de.quamerix.bcare.activities.FragmentPageData;
import de.quamerix.bcare.activities.fragments.statistics.AbstractBaseStatisticFragment;
import de.quamerix.bcare.activities.fragments.statistics.play.PlayPeriodStatisticFragment;
import de.quamerix.bcare.activities.fragments.statistics.play.PlayRhythmStatisticFragment;
import de.quamerix.bcare.base.R;

public class PlayStatisticActivity extends BaseStatisticTabActivity
{
	/* (non-Javadoc)
	 * @see de.quamerix.bcare.activities.AbstractChildSelectionBaseTabActivity#getFragments()
	 */
	@Override
	protected SparseArray<FragmentPageData<? extends AbstractBaseStatisticFragment>> getFragments()
	{
		// Keys 0 and 1 put rhythm first and period second. The period tab uses its own
		// tab_statistics_period string, which no other shown screen uses.
		SparseArray<FragmentPageData<? extends AbstractBaseStatisticFragment>> fragmentTabDataArray = new SparseArray<>();

		fragmentTabDataArray.put(0, new FragmentPageData<>(PlayRhythmStatisticFragment.class, getString(R.string.tab_statistics_rhythm)));
		fragmentTabDataArray.put(1, new FragmentPageData<>(PlayPeriodStatisticFragment.class, getString(R.string.tab_statistics_period)));

		return fragmentTabDataArray;
	}
	
	/* (non-Javadoc)
	 * @see de.quamerix.bcare.activities.AbstractChildSelectionBaseTabActivity#getToolbarTitleResourceId()
	 */
	@Override
	protected int getToolbarTitleResourceId()
	{
		return R.string.text_task_play;
	}		
}
