/*
 * Immutable pair of a tab fragment class and its title, describing one page for
 * AbstractChildSelectionBaseTabActivity. The adapter creates the fragment from the class with
 * newInstance, shows the title as the tab label, and writes toString into its log when creation
 * fails.
 */
package de.quamerix.bcare.activities;

import de.quamerix.bcare.activities.fragments.AbstractBaseChildSelectionTabFragment;

public class FragmentPageData<TabFragment extends AbstractBaseChildSelectionTabFragment>
{
    /**
     * The class needs a public no-argument constructor, because pages are created through
     * newInstance.
     */
    private final Class<TabFragment> fragmentClass;
    private final String title;

    public FragmentPageData(Class<TabFragment> fragmentClass, String title)
    {
        this.fragmentClass = fragmentClass;
        this.title = title;
    }

    public Class<TabFragment> getFragmentClass()
    {
        return this.fragmentClass;
    }
    
    public String getTitle()
    {
        return this.title;
    }

    @Override
    public String toString()
    {
        return new StringBuffer().append("[FragmentClass: ").append(this.fragmentClass).append("; Title: ")
                .append(this.title).append("]").toString();
    }   
}
