/*
 * Sets up the activity's toolbar for fragments without child selection: title, colors, an optional
 * up arrow and an optional info button, all in onActivityCreated. Dialogs requested while the
 * fragment is paused are held and shown on the next onResume. The toolbar is looked up from the
 * activity each time rather than kept in a field, and the home button finishes the activity when
 * no parent activity is declared.
 */
package de.quamerix.bcare.activities.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.TextSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;

import de.quamerix.bcare.activities.InfoActivity;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.dialogs.AbstractDialog;
import de.quamerix.bcare.utils.GuiViewUtils;

/**
 * Base Class for all Fragments without child selection.
 *
 */
public abstract class AbstractBaseFragment extends Fragment {

    /**
     * Starts as true, so dialogs requested before the first onResume are deferred.
     */
    private boolean paused = true;
    /**
     * Holds only the most recent deferred dialog; a second request made while paused replaces the
     * first.
     */
    private AbstractDialog savedDialog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);

        // The switcher is initialized only while it holds at most one view, so it is not set up
        // twice.
        TextSwitcher textView = (TextSwitcher) toolbar.findViewById(R.id.toolbarTitle);
        if (textView.getChildCount() <= 1){
            GuiViewUtils.initializeToolbarTextSwitcher(textView, getActivity());
        }

        // The child image is optional in these layouts and is initialized only when present.
        if (toolbar.findViewById(R.id.toolbarChildImage) != null) {
            ImageSwitcher childImageSwitcher = (ImageSwitcher) toolbar.findViewById(R.id.toolbarChildImage);
            if (childImageSwitcher.getChildCount() <= 1) {
                GuiViewUtils.initializeImageSwitcher(childImageSwitcher, getActivity(), false);
            }
        }

        // A non-zero string resource wins; otherwise getTitleResource is used, which returns an
        // empty string by default.
        if (getTitleResourceId() != 0){
            setToolbarTitle(getString(getTitleResourceId()));
        } else {
            setToolbarTitle(getTitleResource());
        }

        if (isEnableUpNavigation()) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
        }

        activity.getWindow().setStatusBarColor(getResources().getColor(getStatusBarColorResourceId()));
        toolbar.setBackgroundResource(getToolbarColorResourceId());

        ImageButton button = (ImageButton) toolbar.findViewById(R.id.toolbarButtonImpressum);

        if (button != null) {

            if (isShowImpressumButton()) {
                button.setVisibility(ImageButton.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(getActivity(), InfoActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
            } else {
                // GONE also removes the button's space from the toolbar layout.
                button.setVisibility(ImageButton.GONE);
            }
        }

        setHasOptionsMenu(true);
        setToolbarBehavior(toolbar);
    }

    /**
     * Looks up the toolbar again from the activity, so it can only be called while the fragment is
     * attached.
     */
    protected void setToolbarTitle(String text){

        Toolbar toolbar = (Toolbar)getActivity().findViewById(R.id.toolbar);
        GuiViewUtils.setTextSwitcherText((TextSwitcher)toolbar.findViewById(R.id.toolbarTitle),
                text, 20, 270, getActivity());
    }

    protected int getToolbarColorResourceId() {
        return R.color.color_toolbar;
    }
    protected int getStatusBarColorResourceId() { return R.color.color_statusbar; }
    protected String getTitleResource() {
        return "";
    }
    protected abstract int getTitleResourceId();
    protected boolean isEnableUpNavigation() {
        return true;
    }
    public boolean isLogoutReceiverEnabled() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing the flag before the replay makes showDialog display the saved dialog and reset
        // savedDialog to null.
        paused = false;

        if (savedDialog != null) {
            showDialog(savedDialog);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        paused = true;
    }

    /**
     * Example: a dialog requested while paused is stored, then shown by the next onResume; when
     * not paused it is shown at once.
     */
    public void showDialog(AbstractDialog dialog) {

        if (!paused) {
            dialog.show(this);
            savedDialog = null;
        } else {
            savedDialog = dialog;
        }
    }

    protected Toolbar getToolbar(){
        return (Toolbar)getActivity().findViewById(R.id.toolbar);
    }

    protected void setToolbarBehavior(Toolbar toolbar) {

    }

    protected boolean isShowImpressumButton() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            Intent intent = NavUtils.getParentActivityIntent(getActivity());

            // getParentActivityIntent returns null when no parent activity is declared, and then
            // the activity is simply finished.
            if (intent != null) {

                if (NavUtils.shouldUpRecreateTask(getActivity(), intent)) {
                    TaskStackBuilder.create(getActivity())
                            .addNextIntentWithParentStack(intent)
                            .startActivities();
                } else {
                    NavUtils.navigateUpTo(getActivity(), intent);
                }

            } else {
                getActivity().finish();
            }
        }
        // Returns true for every item, including ones other than home.
        return true;
    }
}
