/*
 * Keeps track of which child is selected and builds the shared toolbar around that choice: status
 * bar and toolbar colors, a title switcher, the child's profile image that opens a selection
 * popup, a camera button for diary pictures and an info button. onActivityCreated loads the
 * children, picks the selection from the intent extras or the LAST_SELECTED_CHILD_ID default
 * preference, builds the selection adapter and only then calls initToolbar. onResume compares the
 * stored id and the CHILD_DATA_CHANGED flag with the current selection, which picks up changes
 * made while the fragment was not in the foreground. Subclasses learn of every new selection
 * through updateChildSelectionChanged.
 */
package de.quamerix.bcare.activities.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.PopupWindow;
import android.widget.TextSwitcher;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;

import de.quamerix.bcare.activities.DiaryPictureHandler;
import de.quamerix.bcare.activities.InfoActivity;
import de.quamerix.bcare.activities.adapters.ChildToolbarSelectionAdapter;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.files.ProfileImageFileData;
import de.quamerix.bcare.services.ServiceChild;
import de.quamerix.bcare.services.ServiceImages;
import de.quamerix.bcare.utils.GuiViewUtils;
import de.quamerix.bcare.utils.PermissionsManager;

import java.util.List;

public abstract class AbstractBaseChildSelectionFragment extends Fragment {

    private ChildToolbarSelectionAdapter childToolbarSelectionAdapter;
    /**
     * Created lazily on the first click on the child image, rebuilt by
     * updateChildSelectionPopupWindow and reset to null on each onResume so the next click creates
     * a new one.
     */
    private PopupWindow popupWindow;
    private Toolbar toolbar;
    /**
     * Stays null only when the child list is empty; the camera button and the popup listener
     * dereference it.
     */
    private Child selectedChild;
    private List<Child> children;
    /**
     * Bound to the id of the child that was selected when it was created, so it is set to null
     * whenever the selection changes and the next camera click creates one for the new child.
     */
    private DiaryPictureHandler diaryPictureHandler;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ServiceChild service = new ServiceChild(getActivity());
        children = service.getChildren();

        Bundle bundle = getActivity().getIntent().getExtras();

        // Because && binds tighter than ||, this reads as (notification extra present) ||
        // selectedChild == null; on first creation selectedChild is null, so the lookup always
        // runs then.
        if (bundle != null && bundle.containsKey("de.quamerix.bcare.activities.constants.notification_call") || selectedChild == null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // -1 is the value used when no child id has been stored yet.
            int id = preferences.getInt("LAST_SELECTED_CHILD_ID", -1);

            // A child id carried in the intent takes precedence over the stored one.
            if (bundle != null && bundle.containsKey("de.quamerix.bcare.activities.constants.child_id")) {
                id = bundle.getInt("de.quamerix.bcare.activities.constants.child_id");
            }

            // Lookup child data
            for (Child child : children) {
                // Example: stored id 5, intent id 3, children with ids 3 and 5 gives child 3, and
                // 3 is written back; if no id matches, nothing is selected or saved here.
                if (child.getId() == id) {
                    selectedChild = child;
                    // Save selected child id
                    preferences.edit().putInt("LAST_SELECTED_CHILD_ID", selectedChild.getId()).apply();
                    break;
                }
            }
        }

        // Fallback to the first child; unlike the same fallback in onResume, this choice is not
        // written to the preferences.
        if (selectedChild == null && !children.isEmpty()) {
            selectedChild = children.get(0);
        }

        if (isChildSelectionEnabled()) {
            // The adapter receives the current id, or -1 when there are no children, so it can
            // mark the selected entry.
            childToolbarSelectionAdapter = new ChildToolbarSelectionAdapter(getActivity(),
                    selectedChild != null ? selectedChild.getId() : -1, new ChildToolbarSelectionAdapter.OnChildSelectionClickedListener() {

                @Override
                public void onItemClicked(Child item) {

                    // Clicking the child that is already selected changes nothing, but the popup
                    // is still dismissed below.
                    if (!selectedChild.equals(item)) {
                        selectedChild = item;
                        diaryPictureHandler = null;
                        updateChildSelectionChanged(item);
                        setProfileImageForToolbar();

                        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        // commit writes synchronously, while the other writes to this key use
                        // apply.
                        defaultSharedPreferences.edit().putInt("LAST_SELECTED_CHILD_ID", selectedChild.getId()).commit();

                        // The {1} placeholder in the string resource is replaced by the child's
                        // first name.
                        Toast toast = Toast.makeText(getActivity(), getString(R.string.text_child_switch).replace("{1}", item.getFirstname()), Toast.LENGTH_SHORT);
                        toast.show();
                    }

                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
            childToolbarSelectionAdapter.setChildren(children);
        }

        // The options menu must be enabled for onOptionsItemSelected to receive the home button;
        // initToolbar runs last so the profile image already reflects the resolved child.
        setHasOptionsMenu(true);
        initToolbar();
    }

    public AppCompatActivity getAppCompatActivity() {
        return (AppCompatActivity)getActivity();
    }

    /**
     * Reloads the adapter's list from the service and builds a new popup, so the popup shows
     * children added or removed since creation; does nothing when child selection is disabled,
     * because the adapter is then null.
     */
    protected void updateChildSelectionPopupWindow() {

        if (childToolbarSelectionAdapter != null) {
            ServiceChild childService = new ServiceChild(getActivity());
            childToolbarSelectionAdapter.setChildren(childService.getChildren());
            popupWindow = GuiViewUtils.createToolbarChildSelectionPopup(childToolbarSelectionAdapter, getActivity());
        }
    }

    public abstract void updateChildSelectionChanged(Child child);
    /**
     * If either isDelegateUpNavigation or isAnimationRunning returns true, doUpNavigation does
     * nothing.
     */
    public abstract boolean isDelegateUpNavigation();
    public abstract boolean isAnimationRunning();
    public abstract int getToolbarColorResourceId();

    protected abstract int getStatusBarColorResourceId();
    protected abstract int getToolbarTitleResourceId();

    protected void initToolbar() {

        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        final AppCompatActivity activity = getAppCompatActivity();
        activity.setSupportActionBar(toolbar);

        if (isEnableUpNavigation()) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Window.setStatusBarColor only takes effect when the window draws the system bar
        // backgrounds, so this flag is added first.
        getAppCompatActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getAppCompatActivity().getWindow().setStatusBarColor(getResources().getColor(getStatusBarColorResourceId()));
        toolbar.setBackgroundResource(getToolbarColorResourceId());

        TextSwitcher textView = (TextSwitcher) toolbar.findViewById(R.id.toolbarTitle);
        // The switcher is set up only while it holds at most one view, so repeated calls on the
        // same activity toolbar do not initialize it again.
        if (textView.getChildCount() <= 1){
            GuiViewUtils.initializeToolbarTextSwitcher(textView, getActivity());
        }
        final ImageSwitcher childImageSwitcher = (ImageSwitcher) toolbar.findViewById(R.id.toolbarChildImage);
        if (childImageSwitcher.getChildCount() <= 1){
            GuiViewUtils.initializeImageSwitcher(childImageSwitcher, getActivity(), false);
        }

        if (isChildSelectionEnabled()) {
            childImageSwitcher.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Uses the adapter built in onActivityCreated, which exists whenever child
                    // selection is enabled.
                    if (popupWindow == null) {
                        popupWindow = GuiViewUtils.createToolbarChildSelectionPopup(childToolbarSelectionAdapter, getActivity());
                    }

                    // 8 dp converted to pixels; at density 2.0 this is 16 px, so the popup is
                    // placed 16 px from the end edge and 64 px from the top.
                    int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                            getResources().getDisplayMetrics());
                    popupWindow.showAtLocation(childImageSwitcher, Gravity.END | Gravity.TOP, offset, offset * 4);
                }
            });

        }

        // A title resource id of 0 means no title, so the switcher text is cleared instead.
        if (getToolbarTitleResourceId() != 0){
            setToolbarTitle(getString(getToolbarTitleResourceId()));
        } else {
            textView.setText("");
        }

        setProfileImageForToolbar();

        // Add button for an diary picture
        ImageSwitcher button = (ImageSwitcher) toolbar.findViewById(R.id.toolbarButtonCustomAction);

        // The layout may not contain this button, so it is only configured when found.
        if (button != null){

            if (isTakeDiaryPictureButtonUsed()) {
                GuiViewUtils.initializeImageSwitcher(button, getActivity(), false);
                button.setImageResource(R.drawable.selector_toolbar_camera_button);
                button.setVisibility(ImageButton.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Write permission is checked or requested first. Only then is the camera
                        // permission checked or requested.
                        if (PermissionsManager.lookupAndRequestForCameraPermissions(getActivity())) {

                            // The handler is created once per selected child and reused, and
                            // onActivityResult forwards camera results to it.
                            if (diaryPictureHandler == null) {

                                // The handler is given this fragment and the selected child's id;
                                // selectedChild must be non-null here.
                                diaryPictureHandler = new DiaryPictureHandler(AbstractBaseChildSelectionFragment.this,
                                                        selectedChild.getId(),
                                                        getToolbarColorResourceId(),
                                                        getStatusBarColorResourceId());
                            }
                            diaryPictureHandler.openCamera();
                        }
                    }
                });
            } else {
                // INVISIBLE keeps the button's space in the toolbar layout.
                button.setVisibility(ImageButton.INVISIBLE);
            }
        }

        // The info button, when present, always gets its click listener; its visibility is not
        // changed here.
        ImageButton button2 = (ImageButton) toolbar.findViewById(R.id.toolbarButtonImpressum);

        if (button2 != null) {

            button2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), InfoActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        }

        // A non-zero layout id from a subclass is inflated without attaching, then added to the
        // extension frame, which is made visible.
        if (getToolbarExtensionLayoutId() != 0) {

            FrameLayout frame = (FrameLayout)toolbar.findViewById(R.id.toolbarExtensionLayout);
            frame.addView(getActivity().getLayoutInflater().inflate(getToolbarExtensionLayoutId(), toolbar, false));
            frame.setVisibility(FrameLayout.VISIBLE);
        }

        // Hook called after all toolbar setup; the default does nothing.
        setToolbarBehaviour(toolbar);
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int id = defaultSharedPreferences.getInt("LAST_SELECTED_CHILD_ID", -1);

        // Reloads when nothing is selected, when another screen stored a different id, or when the
        // CHILD_DATA_CHANGED flag is set.
        if (selectedChild == null || id != selectedChild.getId() || defaultSharedPreferences.getBoolean("CHILD_DATA_CHANGED", false)) {
            ServiceChild serviceChild = new ServiceChild(getActivity());
            int previousChildId = selectedChild != null ? selectedChild.getId() : -1;

            // Only positive ids are looked up; with the -1 sentinel the previous selection is
            // kept, and a null lookup result falls through to the first-child fallback below.
            if (id > 0){
                selectedChild = serviceChild.getChild(id);
            }
            // If selected element is deleted in every child view, select first child and save id
            if (selectedChild == null) {
                List<Child> remainingChildren = serviceChild.getChildren();
                if (!remainingChildren.isEmpty()) {
                    selectedChild = remainingChildren.get(0);
                    defaultSharedPreferences.edit().putInt("LAST_SELECTED_CHILD_ID", selectedChild.getId()).apply();
                }
            }

            // The flag is cleared so the next resume does not reload again without a new change.
            defaultSharedPreferences.edit().putBoolean("CHILD_DATA_CHANGED", false).apply();
            // Example: previous id 3, now 5, so the handler is dropped and the next picture goes
            // to child 5; with an unchanged id it is kept.
            if (selectedChild == null || selectedChild.getId() != previousChildId) {
                diaryPictureHandler = null;
            }
            if (selectedChild != null) {
                updateChildSelectionChanged(selectedChild);
            }
            setProfileImageForToolbar();
        }
        popupWindow = null;
    }

    /**
     * Replaces the selected child with fresh data for the same id, keeping the old object when the
     * lookup returns null; subclasses are not notified and the toolbar image is not refreshed.
     */
    protected void reloadSelectedChild(){

        if (selectedChild != null){
            ServiceChild serviceChild = new ServiceChild(getActivity());
            Child child = serviceChild.getChild(selectedChild.getId());

            if (child != null){
                selectedChild = child;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Dismisses an open popup so it does not stay on screen after the fragment stops.
        if (popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    /**
     * Does nothing before initToolbar has assigned the toolbar; without a selected child it passes
     * an empty file name and the female flag.
     */
    protected void setProfileImageForToolbar() {

        if (toolbar != null) {
            String imageFileName = "";
            boolean isFemaleChild = true;

            if (selectedChild != null) {
                imageFileName = selectedChild.getProfilImageName();
                isFemaleChild = selectedChild.isMale() ? false : true;
            }
            ServiceImages serviceImages = new ServiceImages(getActivity());
            ImageSwitcher toolbarChildImage = (ImageSwitcher) toolbar.findViewById(R.id.toolbarChildImage);
            // The screen density is passed along with the file name, and the female flag is the
            // inverse of isMale.
            serviceImages.getProfileBitmap(new ProfileImageFileData(imageFileName, getResources().getDisplayMetrics().density),
                    toolbarChildImage, isFemaleChild);
        }
    }

    /**
     * Requires initToolbar to have run, since it uses the toolbar field.
     */
    public void setToolbarTitle(String text){

        GuiViewUtils.setTextSwitcherText((TextSwitcher)toolbar.findViewById(R.id.toolbarTitle),
                text, 20, 200, getActivity());
    }

    /**
     * Subclasses override this to turn off the popup and its adapter; the default enables them.
     */
    public boolean isChildSelectionEnabled() {
        return true;
    }

    protected int getToolbarExtensionLayoutId() {
        return 0;
    }

    protected boolean isEnableUpNavigation() {
        return true;
    }

    protected Toolbar getToolbar(){
        return toolbar;
    }

    protected boolean isTakeDiaryPictureButtonUsed() {
        return true;
    }

    /**
     * Does nothing until the camera button has created a handler for the current child.
     */
    public void takeDiaryPicture() {

        if (diaryPictureHandler != null) {
            diaryPictureHandler.takeDiaryPicture();
        }
    }

    protected void setToolbarBehaviour(Toolbar toolbar) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every activity result is forwarded to the handler when one exists.
        if (diaryPictureHandler != null) {
            diaryPictureHandler.handleCameraResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home item triggers navigation, but true is returned for every item, so each one
        // counts as handled.
        if (item.getItemId() == android.R.id.home) {
            doUpNavigation(false);
        }
        return true;
    }

    /**
     * When triggered by back, the activity's own back handling runs; otherwise the parent intent
     * is used, and a new task stack is built when the parent does not belong to the current task.
     */
    public void doUpNavigation(boolean triggeredByBack){

        if (!isDelegateUpNavigation() && !isAnimationRunning()) {

            if (triggeredByBack){
                getActivity().onBackPressed();
            } else {
                Intent intent = NavUtils.getParentActivityIntent(getActivity());

                if (NavUtils.shouldUpRecreateTask(getActivity(), intent)) {
                    TaskStackBuilder.create(getActivity())
                            .addNextIntentWithParentStack(intent)
                            .startActivities();
                } else {
                    NavUtils.navigateUpTo(getActivity(), intent);
                }
            }
        }
    }

    public Child getSelectedChild() {
        return selectedChild;
    }
}
