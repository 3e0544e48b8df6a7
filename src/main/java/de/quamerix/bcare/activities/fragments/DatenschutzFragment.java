/*
 * Shows a privacy statement taken from a string resource. Its HTML markup is parsed and then
 * flattened to plain text with toString, so styling and links are dropped. Up navigation is turned
 * off for this screen.
 */
package de.quamerix.bcare.activities.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.quamerix.bcare.base.R;

public class DatenschutzFragment extends AbstractBaseFragment
{

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_datenschutz, container, false);

        final TextView datenschutzText = (TextView) view.findViewById(R.id.datenschutzText);

        final String privacyStatement = String.format(getString(R.string.datenschutz));

        // String.format with no arguments still reads format specifiers, so a literal percent sign
        // in the resource has to be written as %%.
        datenschutzText.setText(Html.fromHtml(privacyStatement).toString());

        return view;
    }

    @Override
    protected int getTitleResourceId()
    {
        return R.string.datenschutz_title;
    }

    @Override
    protected boolean isEnableUpNavigation()
    {
        return false;
    }
}
