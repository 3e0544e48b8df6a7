/*
 * Shows the info screen, with the contact address and the disclaimer read from HTML string
 * resources and set on two text views. Once the activity exists, the toolbar's own info button is
 * removed with GONE, since this screen is what it opens, and up navigation is enabled.
 */
package de.quamerix.bcare.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.quamerix.bcare.base.R;
import de.quamerix.bcare.utils.GuiViewUtils;

/**
 * Shows information about the application: contact address and disclaimer.
 *
 * Handles and visualize UI actions.
 *
 *
 */
public class InfoFragment extends AbstractBaseFragment {

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);

        TextView address = (TextView) view.findViewById(R.id.impressumTextAddress);
        // GuiViewUtils.fromHtml receives the string resource id and the activity, and its result
        // is set as the styled text.
        address.setText(GuiViewUtils.fromHtml(R.string.impressum_address, getActivity()));

        TextView disclaimer = (TextView) view.findViewById(R.id.impressumTextDisclaimer);
        disclaimer.setText(GuiViewUtils.fromHtml(R.string.impressum_disclaimer, getActivity()));

        return view;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // GONE also removes the button's space from the toolbar layout, unlike the INVISIBLE state
        // used elsewhere.
        View impressumButton = getToolbar().findViewById(R.id.toolbarButtonImpressum);
        impressumButton.setVisibility(View.GONE);
    }

    @Override protected int getTitleResourceId() {
        return R.string.impressum_title;
    }

    @Override protected boolean isEnableUpNavigation() {
        return true;
    }
}
