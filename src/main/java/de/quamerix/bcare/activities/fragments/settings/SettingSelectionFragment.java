/*
 * Shows the list of settings categories and turns each of six category views into a button that
 * opens the settings screen for one category. Every click builds a navigation request from this
 * fragment to the settings target, adds a single settingsType parameter naming the chosen
 * ESettingsType, and starts it with go(). Only that enum value differs between the six handlers.
 * The views are looked up through the hosting activity, so the listeners can only be attached once
 * the inflated layout is part of the activity's view hierarchy, which holds by onActivityCreated.
 */
package de.quamerix.bcare.activities.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.quamerix.bcare.activities.SettingsActivity;
import de.quamerix.bcare.activities.fragments.AbstractBaseFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.services.navigation.NavigationParameter;
import de.quamerix.bcare.services.navigation.NavigationService;
import de.quamerix.bcare.services.navigation.NavigationTo;

/**
 * Fragment to show a list of all available settings categories.
 */
public class SettingSelectionFragment extends AbstractBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_setting_selection, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// register on click listeners
		getActivity().findViewById(R.id.settingsCommon).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builder chain: source fragment, target screen, the category parameter, then go()
				// to navigate. A new category needs a view id, an ESettingsType value and one more
				// handler of this shape.
				NavigationService
					.navigateFrom(SettingSelectionFragment.this)
					.to(NavigationTo.settings())
					.add(NavigationParameter.settingsType(SettingsActivity.ESettingsType.COMMON))
					.go();
			}
		});
		getActivity().findViewById(R.id.settingsActivities).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NavigationService
					.navigateFrom(SettingSelectionFragment.this)
					.to(NavigationTo.settings())
					.add(NavigationParameter.settingsType(SettingsActivity.ESettingsType.ACTIVITIES))
					.go();
			}
		});
		getActivity().findViewById(R.id.settingsUnits).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NavigationService
					.navigateFrom(SettingSelectionFragment.this)
					.to(NavigationTo.settings())
					.add(NavigationParameter.settingsType(SettingsActivity.ESettingsType.UNITS))
					.go();
			}
		});
		
		getActivity().findViewById(R.id.settingsBackup).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NavigationService
					.navigateFrom(SettingSelectionFragment.this)
					.to(NavigationTo.settings())
					.add(NavigationParameter.settingsType(SettingsActivity.ESettingsType.BACKUP))
					.go();
			}
		});
		
		getActivity().findViewById(R.id.settingsLicenses).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NavigationService
					.navigateFrom(SettingSelectionFragment.this)
					.to(NavigationTo.settings())
					.add(NavigationParameter.settingsType(SettingsActivity.ESettingsType.LICENSES))
					.go();
			}
		});
		
		getActivity().findViewById(R.id.settingsAbout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NavigationService
					.navigateFrom(SettingSelectionFragment.this)
					.to(NavigationTo.settings())
					.add(NavigationParameter.settingsType(SettingsActivity.ESettingsType.ABOUT))
					.go();
			}
		});
	}
		
	@Override
	protected int getTitleResourceId() {
		// String resource used as this screen's title.
		return R.string.menu_settings;
	}
	
	@Override
	protected boolean isShowImpressumButton() {
		return false;
	}
}
