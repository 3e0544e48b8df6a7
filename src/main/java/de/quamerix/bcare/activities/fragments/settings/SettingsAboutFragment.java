package de.quamerix.bcare.activities.fragments.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.quamerix.bcare.activities.MainActivity;
import de.quamerix.bcare.activities.fragments.AbstractBaseFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.utils.DateTimeUtils;

import java.util.Calendar;

/**
 * Fragment to show settings/about page.
 */
public class SettingsAboutFragment extends AbstractBaseFragment {

	/**
	 * Stored only so they can be passed to the rating dialog when the button is tapped. They are
	 * kept in the arguments, so they survive the re-creation of the fragment.
	 */
	private String marketAppUrl;
	private String marketWebsiteUrl;
	
	/**
	 * Custom AppRatingDialog without a middle button listener.
	 */
	public static class AppRatingDialogForAboutFragment extends MainActivity.AppRatingDialog {
		
		@Override
		protected View.OnClickListener getMiddleButtonOnClickListener(Dialog dialog) {
			return null;
		}
	}
	
	/**
	 * Used by the fragment manager when it re-creates the fragment.
	 */
	public SettingsAboutFragment() {
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param marketAppUrl url to market application.
	 * @param marketWebsiteUrl url to website.
	 */
	public SettingsAboutFragment(String marketAppUrl, String marketWebsiteUrl) {
		super();
		Bundle urls = new Bundle();
		urls.putString("marketAppUrl", marketAppUrl);
		urls.putString("marketWebsiteUrl", marketWebsiteUrl);
		setArguments(urls);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_settings_about, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		marketAppUrl = getArguments().getString("marketAppUrl");
		marketWebsiteUrl = getArguments().getString("marketWebsiteUrl");
        // get first install date for user
        long firstInstallDateSet = PreferenceManager.getDefaultSharedPreferences(getActivity())
        		.getLong("FIRST_INSTALL_DATE", 0);
        String firstInstallDateText = null;
        // 0 is the default for a missing FIRST_INSTALL_DATE key. In that case the placeholder text
        // is shown instead of a date for epoch 0.
        if(firstInstallDateSet == 0) {
            firstInstallDateText = getString(R.string.text_dummy);
        } else {
            // The stored value is epoch milliseconds, read into a Calendar for the device's
            // default zone and locale.
            Calendar firstInstallDate = Calendar.getInstance();
            firstInstallDate.setTimeInMillis(firstInstallDateSet);
            firstInstallDateText = DateTimeUtils.getDate(firstInstallDate);
        }
        ((TextView) getActivity().findViewById(R.id.aboutTextFirstInstallDate)).setText(firstInstallDateText);
        // set version
        ((TextView) getActivity().findViewById(R.id.aboutTextVersionNumber)).setText("1.20.1");
        
        // register on click listener
        getActivity().findViewById(R.id.aboutRatingButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new dialog is built on each tap. This variant's middle button has no listener.
				AppRatingDialogForAboutFragment dialog = new AppRatingDialogForAboutFragment();
				dialog.setTitleResourceId(R.string.dialog_title_rate);
				dialog.setMessage(R.string.dialog_rate_bcare_note);
				dialog.setMarketAppUrl(marketAppUrl);
				dialog.setMarketWebsiteUrl(marketWebsiteUrl);
				dialog.show(SettingsAboutFragment.this);
			}
		});
	}

	@Override
	protected int getTitleResourceId() {
		return R.string.settings_text_categorie_about_title;
	}
	
	@Override
	protected boolean isShowImpressumButton() {
		return false;
	}
}
