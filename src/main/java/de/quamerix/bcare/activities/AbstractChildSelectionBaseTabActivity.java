/*
 * Abstract base for screens that show their content as swipeable tabs in a ViewPager, with a
 * SlidingTabLayout in the toolbar. Subclasses supply the pages as FragmentPageData entries, and
 * the inner adapter creates one tab fragment per entry. Created tab fragments are found again by
 * the tag FragmentPagerAdapter gives them, built from the pager id and item id, so the currently
 * selected child can be pushed into every tab. setToolbarBehaviour must run before onResume,
 * updateChildSelection or getTabFragments, because they all read the adapter it creates.
 */
package de.quamerix.bcare.activities;

import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.quamerix.bcare.activities.fragments.AbstractBaseChildSelectionFragment;
import de.quamerix.bcare.activities.fragments.AbstractBaseChildSelectionTabFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.widgets.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractChildSelectionBaseTabActivity<TabFragment extends AbstractBaseChildSelectionTabFragment> extends AbstractChildSelectionBaseActivity
{
    private AppSectionsPagerAdapter mAppSectionsPagerAdapter;
    private ViewPager               mViewPager;
    private boolean                 isOnCreate       = true;
    private final SparseArray<String> fragmentTags = new SparseArray<String>();
    private SlidingTabLayout mSlidingTabLayout;
        
    @Override
    protected void setToolbarBehaviour(Toolbar toolbar)
    {
        // show the view pager with the tab fragments
        mViewPager    	 = (ViewPager) findViewById(getViewPagerResourceId());
        // The adapter calls getFragments() once here, so the subclass must be able to answer it at
        // this point of setup.
        mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(this);
        
        mViewPager.setAdapter(mAppSectionsPagerAdapter);
        
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.toolbarSlidingTabs);
        mSlidingTabLayout.setViewPager(mViewPager);
        
        // The listener is handed to the tab layout, not the pager, so selection events reach it
        // through SlidingTabLayout.
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {            
            @Override
            public void onPageSelected(int position)
            {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(getFragmentTag(mAppSectionsPagerAdapter.getItemId(position)));
            
                // Tabs not yet created are not found by tag and give null, which fails this check,
                // so nothing is forwarded for them.
                if(fragment instanceof AbstractBaseChildSelectionTabFragment)
                {
                    // The hook is called only once the tab's view has been inflated, so subclasses
                    // may touch the fragment's views.
                    if(fragment.getView() != null)
                    {
                        @SuppressWarnings("unchecked")
                        TabFragment childSelectionTabFragment = (TabFragment)fragment;
                        AbstractChildSelectionBaseTabActivity.this.onPageSelected(childSelectionTabFragment, position);
                    }
                }
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int position)
            {
                
            }
        });
        
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(getTabSelectIndicatorColorResourceId()));
        mSlidingTabLayout.setDividerColors(getResources().getColor(getToolbarColorResourceId()));

        // enable the main layout inside the toolbar
        View mainLayout = toolbar.findViewById(R.id.toolbarSlidingTabsMainLayout);
        mainLayout.setVisibility(View.VISIBLE);
        
        // add optional extension layout
        if(getToolbarExtensionLayoutId() != 0)
        {
            FrameLayout toolbarExtensionContainer = (FrameLayout)toolbar.findViewById(R.id.toolbarTabExtensionLayout);
            // Inflating with attachToRoot false uses the toolbar only for layout parameters; the
            // view is then added to the container explicitly.
            toolbarExtensionContainer.addView(getLayoutInflater().inflate(getToolbarExtensionLayoutId(), toolbar, false));
            toolbarExtensionContainer.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Subclasses return a layout resource id here to show extra content below the tabs; 0 disables
     * it.
     */
    protected int getToolbarExtensionLayoutId()
    {
        return 0;
    }

    @Override
    protected void updateChildSelection(Child child)
    {
        // This pushes getSelectedChild(), not the parameter, into each tab already created; tabs
        // created later get the child in getItem instead.
        for(int i=0; i<mAppSectionsPagerAdapter.getCount(); i++)
        {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(getFragmentTag(mAppSectionsPagerAdapter.getItemId(i)));
            
            if(fragment instanceof AbstractBaseChildSelectionTabFragment)
            {
                @SuppressWarnings("unchecked")
                TabFragment tabFragment = (TabFragment)fragment;
                tabFragment.setChild(getSelectedChild());
            }
        }   
    }
    
    /**
     * Keys must be the positions 0 to n-1, because the adapter reads entries with get(position)
     * and uses size() as the count. With keys {0, 2}, the count is 2 and position 1 finds no
     * entry.
     */
    protected abstract SparseArray<FragmentPageData<? extends TabFragment>>  getFragments();
    
    /**
     * Only tabs whose fragment exists and has a view are returned, so the list can be shorter than
     * the tab count or empty.
     */
    public List<TabFragment> getTabFragments()
    {
        List<TabFragment> tabFragments = new ArrayList<TabFragment>();
        
        for(int i=0; i<mAppSectionsPagerAdapter.getCount(); i++)
        {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(getFragmentTag(mAppSectionsPagerAdapter.getItemId(i)));
            
            if(fragment != null && fragment instanceof AbstractBaseChildSelectionTabFragment)
            {
                if(fragment.getView() != null)
                {
                    @SuppressWarnings("unchecked")
                    TabFragment tabFragment = (TabFragment)fragment;
                    tabFragments.add(tabFragment);
                }
            }
        }
        
        return tabFragments;
    }
    
    /**
     * Hook called on every instantiateItem, both for new fragments and for ones the
     * FragmentManager already holds, so it may run more than once per tab.
     */
    protected void initializeTabFragment(TabFragment fragment, int position)
    {
        
    }
    
    protected void onPageSelected(TabFragment fragment, int position)
    {
        
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
         
        if (itemId == android.R.id.home)
        {
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // On the first resume after creation, the child is always pushed to the tabs. On later
        // resumes it is pushed only when loadLastSelectedChild() reports true.
        if (isOnCreate)
        {
            updateChildSelection(getSelectedChild());
            isOnCreate = false;
        }
        else
        {
            if (loadLastSelectedChild())
            {
                updateChildSelection(getSelectedChild());
            }
        }
    }
    
    private String getFragmentTag(long id)
    {
        // With the adapter's default item id, which equals the position, page 2 of pager id X gets
        // the tag "android:switcher:X:2".
        return "android:switcher:" + getViewPagerResourceId() + ":" + id;
    }

    protected abstract int getViewPagerResourceId();
    protected abstract int getTabSelectIndicatorColorResourceId();
    
    @Override
    protected AbstractBaseChildSelectionFragment getChildSelectionBaseFragment()
    {
        // Tab screens have no single child-selection fragment; the child goes to each tab through
        // updateChildSelection.
        return null;
    }
    
    private class AppSectionsPagerAdapter extends FragmentPagerAdapter
    {
        private String tabErrorText = "";   
        /**
         * The adapter keeps the array returned by getFragments(), and getCount reads its size on
         * every call.
         */
        private final SparseArray<FragmentPageData<? extends TabFragment>> fragements;
        
        @SuppressWarnings("unchecked")
        public AppSectionsPagerAdapter(AppCompatActivity activity)
        {
            super(activity.getSupportFragmentManager());
            fragements = getFragments();
            tabErrorText = activity.getString(R.string.tab_error);
        }

        @Override
        public Fragment getItem(int i)
        {
            @SuppressWarnings("unchecked")
            TabFragment fragment = null;
            FragmentPageData<TabFragment> fragmentData = (FragmentPageData<TabFragment>) fragements.get(i);
            
            if(fragmentData != null)
            {
                try
                {
                    // Tab fragment classes need a public no-argument constructor. Any failure here
                    // is logged and null is returned for the page.
                    fragment = fragmentData.getFragmentClass().newInstance();
                    // The child is set before the fragment is attached, so a tab created after
                    // onResume already holds the current selection.
                    fragment.setChild(getSelectedChild());
                }
                catch(Exception e)
                {
                    Log.e("BCARE", "Couldn't instantiate fragment! FragmentPageData: " + fragmentData, e);
                }
            }
            else
            {
                Log.e("BCARE", "No fragment found! Position: " + i);
            }

            return fragment;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            @SuppressWarnings("unchecked")
            TabFragment fragment = (TabFragment) super.instantiateItem(container, position);
            fragmentTags.append(position, fragment.getTag());
            
            initializeTabFragment(fragment, position);
            
            return fragment;
        }

        @Override
        public int getCount()
        {
            return fragements.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            FragmentPageData<? extends TabFragment> fragmentData = fragements.get(position);
            
            // Positions with no entry show the localized tab error text instead of failing.
            return fragmentData != null ? fragmentData.getTitle() : tabErrorText;
        }
    }
}
