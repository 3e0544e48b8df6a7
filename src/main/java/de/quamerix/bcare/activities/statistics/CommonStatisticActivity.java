/*
 * Builds an overview statistics screen with one tab for each tracked activity, from breast feeding
 * through play, on top of the child-selection tab activity. The class only answers the base
 * class's configuration hooks: the layout, view pager, tab indicator colour, toolbar title,
 * toolbar and status bar colours, and the page list. Every page class is a nested type of
 * CommonStatisticFragment, which is why the generic parameter is that fragment type and not
 * AbstractBaseStatisticFragment.
 */
package de.quamerix.bcare.activities.statistics;

import android.util.SparseArray;

import de.quamerix.bcare.activities.AbstractChildSelectionBaseTabActivity;
import de.quamerix.bcare.activities.FragmentPageData;
import de.quamerix.bcare.activities.fragments.statistics.CommonStatisticFragment;
import de.quamerix.bcare.base.R;

public class CommonStatisticActivity extends AbstractChildSelectionBaseTabActivity<CommonStatisticFragment>
{

	/* (non-Javadoc)
	 * @see de.quamerix.bcare.activities.AbstractChildSelectionBaseTabActivity#getContentViewId()
	 */
	@Override
	protected int getContentViewId()
	{
		// This layout and the view pager id below are supplied as a pair, because this screen,
		// unlike the BaseStatisticTabActivity screens in this package, overrides both hooks
		// itself.
		return R.layout.activity_statistic_common;
	}

	/* (non-Javadoc)
	 * @see de.quamerix.bcare.activities.AbstractChildSelectionBaseTabActivity#getViewPagerResourceId()
	 */
	@Override
	protected int getViewPagerResourceId()
	{
		return R.id.statisticCommonViewPager;
	}

	/* (non-Javadoc)
	 * @see de.quamerix.bcare.activities.AbstractChildSelectionBaseTabActivity#getTabSelectIndicatorColorResourceId()
	 */
	@Override
	protected int getTabSelectIndicatorColorResourceId()
	{
		return R.color.color_tab_select_indicator_history;
	}

	/* (non-Javadoc)
	 * @see de.quamerix.bcare.activities.AbstractChildSelectionBaseTabActivity#getFragments()
	 */
	@Override
	protected SparseArray<FragmentPageData<? extends CommonStatisticFragment>> getFragments()
	{
		// Keys 0 to 8 are consecutive with no gaps, one per page. A new page needs the next free
		// key, because SparseArray.put replaces the entry of a key that is already present.
		SparseArray<FragmentPageData<? extends CommonStatisticFragment>> fragmentTabDataArray = new SparseArray<>();

		// Each title is fetched with getString in the current locale when the list is built.
		// Several of these strings are also used as toolbar or tab titles by the topic-specific
		// statistic activities.
		fragmentTabDataArray.put(0, new FragmentPageData<>(
				CommonStatisticFragment.CommonStatisticBreastFeedingFragment.class, getString(R.string.statistic_text_breast_feeding)));
		fragmentTabDataArray.put(1, new FragmentPageData<>(CommonStatisticFragment.CommonStatisticBottleFragment.class, getString(R.string.statistic_text_eat_bottle)));
		fragmentTabDataArray.put(2, new FragmentPageData<>(CommonStatisticFragment.CommonStatisticComplementaryFoodFragment.class, getString(R.string.statistic_text_eat_complementary)));
		fragmentTabDataArray.put(3, new FragmentPageData<>(CommonStatisticFragment.CommonStatisticExpressFragment.class, getString(R.string.text_task_express_breast_milk)));
		fragmentTabDataArray.put(4, new FragmentPageData<>(CommonStatisticFragment.CommonStatisticDiapersFragment.class, getString(R.string.text_diaper)));
		fragmentTabDataArray.put(5, new FragmentPageData<>(CommonStatisticFragment.CommonStatisticBathFragment.class, getString(R.string.text_hygiene_bath)));
		fragmentTabDataArray.put(6, new FragmentPageData<>(CommonStatisticFragment.CommonStatisticSleepFragment.class, getString(R.string.text_sleep)));
		fragmentTabDataArray.put(7, new FragmentPageData<>(CommonStatisticFragment.CommonStatisticMedicineFragment.class, getString(R.string.text_medicine)));
		fragmentTabDataArray.put(8, new FragmentPageData<>(CommonStatisticFragment.CommonStatisticPlayFragment.class, getString(R.string.text_task_play)));

		return fragmentTabDataArray;
	}

	/* (non-Javadoc)
	 * @see de.quamerix.bcare.activities.AbstractChildSelectionBaseTabActivity#getToolbarTitleResourceId()
	 */
	@Override
	protected int getToolbarTitleResourceId()
	{
		return R.string.statistic_text_common;		
	}

	/* (non-Javadoc)
	 * @see de.quamerix.bcare.activities.AbstractChildSelectionBaseTabActivity#getToolbarColorResourceId()
	 */
	@Override
	public int getToolbarColorResourceId()
	{
		// This colour and the status bar colour below are the same ones
		// PercentileStatisticActivity returns.
		return R.color.color_statistic;
	}

	/* (non-Javadoc)
	 * @see de.quamerix.bcare.activities.AbstractChildSelectionBaseTabActivity#getStatusBarColorResourceId()
	 */
	@Override
	protected int getStatusBarColorResourceId()
	{
		return R.color.color_statusbar_statistic;
	}
}
