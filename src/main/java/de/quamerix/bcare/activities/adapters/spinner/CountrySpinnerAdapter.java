/*
 * Builds spinner rows for countries from a list of locales: the constructor keeps only locales
 * whose country code has a name resource in the static map, resolves each name through the
 * fragment, and sorts the pairs by that name. getView and getDropDownView show the name, while
 * getItem and getPosition map between positions and locales, matching on the country code alone.
 */
package de.quamerix.bcare.activities.adapters.spinner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.quamerix.bcare.base.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Adapter for spinner that shows the current set countries of application.
 */
public class CountrySpinnerAdapter extends BaseAdapter
{
    /**
     * Keys are compared against Locale.getCountry(), so a locale without an entry here never
     * appears in the spinner.
     */
    private static final Map<String, Integer> COUNTRY_NAMES_MAP;

    private final Fragment fragment;
    private final List<CountryData> countries;

    static
    {
        COUNTRY_NAMES_MAP = new HashMap<>();
        COUNTRY_NAMES_MAP.put("DE", R.string.country_germany);
        COUNTRY_NAMES_MAP.put("EN", R.string.country_england);
        COUNTRY_NAMES_MAP.put("US", R.string.country_usa);
        COUNTRY_NAMES_MAP.put("AT", R.string.country_austria);
        COUNTRY_NAMES_MAP.put("CH", R.string.country_switzerland);
    }
    
    /**
     * Constructor.
     * 
     * @param   fragment  fragment of this adapter
     *
     * @param   locales   locales that are running in current application
     */
    public CountrySpinnerAdapter(Fragment fragment, List<Locale> locales)
    {
        super();
        
        this.fragment = fragment;
        this.countries = new ArrayList<>();

        for (Locale locale : locales)
        {
            if (COUNTRY_NAMES_MAP.containsKey(locale.getCountry()))
            {
                // Names are resolved once through the fragment, so it must already be attached to
                // a context when the adapter is built.
                String name = fragment.getString(COUNTRY_NAMES_MAP.get(locale.getCountry()));
                this.countries.add(new CountryData(locale, name));
            }
        }

        // sort list of countries
        Collections.sort(this.countries, new Comparator<CountryData>()
        {
            @Override
            public int compare(CountryData lhs, CountryData rhs)
            {
                // String.compareTo orders by character codes, not by locale collation, so
                // uppercase and accented initials may not sort as a reader expects.
                return lhs.name.compareTo(rhs.name);
            }
        });
    }
    
    /**
     * Returns position of given country in this adapter.
     * 
     * @param   locale  country to get position for
     * 
     * @return  position of the given country
     */
    public int getPosition(Locale locale)
    {
        // Stays 0 when no entry has the same country or the list is empty, so an unknown locale
        // selects the first row.
        int result = 0;

        for (int i = 0; i < this.countries.size(); i++)
        {
            if (this.countries.get(i).locale.getCountry().equals(locale.getCountry()))
            {
                result = i;
                break;
            }
        }
        
        return result;
    }

    @Override
    public Object getItem(int position)
    {
        // A position at or past the end yields null rather than an exception; a negative position
        // still fails in get.
        return (this.countries.size() > position) ? this.countries.get(position).locale : null;
    }

    @Override
    public int getCount()
    {
        return this.countries.size();
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports the same id, so ids cannot tell rows apart.
        return -1L;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        
        if (view == null)
        {
            // A new row is inflated only when the spinner offers no view to reuse.
            view = this.fragment.getActivity().getLayoutInflater().inflate(R.layout.spinner_row_text_only, parent, false);
        }

        TextView textView = (TextView) view.findViewById(R.id.spinnerRowTextOnlyTextView);
        textView.setText(this.countries.get(position).name);
        
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TextView view = (TextView) convertView;
        
        if (view == null)
        {
            view = new TextView(this.fragment.getActivity());
            view.setTextSize(16f);
        }

        view.setText(this.countries.get(position).name);
        
        return view;
    }

    /**
     * Returns fragment of this adapter.
     * 
     * @return  fragment of this adapter
     */
    protected Fragment getFragment()
    {
        return this.fragment;
    }

    /**
     * Pairs a locale with its resolved display name; the name is what rows show and what the sort
     * compares.
     */
    private static class CountryData
    {
        private Locale locale;
        private String name;

        public CountryData(Locale locale, String name)
        {
            this.locale = locale;
            this.name = name;
        }
    }
}
