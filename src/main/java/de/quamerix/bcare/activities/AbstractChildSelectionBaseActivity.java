/*
 * Base for screens whose toolbar shows the selected child: a title switcher, the child's profile
 * image, which opens a selection popup when several children exist, and optional info and camera
 * buttons. onCreate sets the layout, builds the toolbar, calls a subclass hook, then resolves the
 * selected child from preferences, the launch intent or a fallback. Choosing a child, either in
 * that resolution or from the popup, drops the diary picture handler, notifies the subclass
 * through updateChildSelection and redraws the toolbar image. The handler is rebuilt on the next
 * camera click and then receives picture requests and camera results.
 */
package de.quamerix.bcare.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageSwitcher;
import android.widget.PopupWindow;
import android.widget.TextSwitcher;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import de.quamerix.bcare.activities.adapters.ChildToolbarSelectionAdapter;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.files.ProfileImageFileData;
import de.quamerix.bcare.services.ServiceChild;
import de.quamerix.bcare.services.ServiceImages;
import de.quamerix.bcare.utils.GuiViewUtils;
import de.quamerix.bcare.utils.PermissionsManager;

import java.util.List;

public abstract class AbstractChildSelectionBaseActivity extends AbstractBaseActivity implements ITakeDiaryPicture {
    /**
     * Recreated on every loadLastSelectedChild call; the popup is built from whichever instance is
     * current when it is first opened.
     */
    protected ChildToolbarSelectionAdapter childToolbarSelectionAdapter;

    /**
     * Null until the camera button is pressed and again after every child switch; while it is
     * null, picture requests and activity results are ignored.
     */
    private DiaryPictureHandler diaryPictureHandler;

    private Child selectedChild;

    /**
     * Built lazily on the first image tap and reset in onResume.
     */
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initToolbar, which looks up the toolbar and its views.
        setContentView(getContentViewId());

        initToolbar();
        initAfterSetContentView(savedInstanceState);

        // Runs after the subclass hook, so the first updateChildSelection call comes after any
        // setup done there.
        loadLastSelectedChild();
    }

    protected void initAfterSetContentView(Bundle savedInstanceState) {
        // nothing to do
        // call by onCreate
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar must be registered as the support action bar before the up-navigation calls
        // below, which otherwise find no action bar.
        setSupportActionBar(toolbar);

        if (isEnableUpNavigation()) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
        }

        // The built-in title is cleared because the TextSwitcher inside the toolbar shows the
        // title instead.
        toolbar.setTitle("");
        TextSwitcher textSwitcher = toolbar.findViewById(R.id.toolbarTitle);

        // A ViewSwitcher holds at most two children, so setup is skipped once both views exist.
        if (textSwitcher.getChildCount() <= 1) {
            GuiViewUtils.initializeToolbarTextSwitcher(textSwitcher, this);
        }

        // A resource id of 0 means the screen has no title.
        if (getToolbarTitleResourceId() != 0) {
            setToolbarTitle(this.getString(getToolbarTitleResourceId()));
        } else {
            textSwitcher.setText("");
        }

        // This flag is required for setStatusBarColor to take effect.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        this.getWindow().setStatusBarColor(getResources().getColor(getStatusBarColorResourceId()));

        toolbar.setBackgroundResource(getToolbarColorResourceId());

        View toolbarInfoButton = toolbar.findViewById(R.id.toolbarButtonImpressum);

        // Not every toolbar layout contains the info button.
        if (toolbarInfoButton != null) {
            toolbarInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(AbstractChildSelectionBaseActivity.this, InfoActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    // With CLEAR_TOP, an InfoActivity already in the task is reused and the
                    // activities above it are finished.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        }

        ImageSwitcher imageSwitcher = toolbar.findViewById(R.id.toolbarChildImage);

        if (imageSwitcher.getChildCount() <= 1) {
            GuiViewUtils.initializeImageSwitcher(imageSwitcher, this, false);
        }

        imageSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View imageSwitcher) {
                // Children are reloaded on each tap; with one child or none, the tap does nothing.
                if (new ServiceChild(AbstractChildSelectionBaseActivity.this).getChildren().size() > 1) {
                    if (AbstractChildSelectionBaseActivity.this.popupWindow == null) {
                        popupWindow = GuiViewUtils.createToolbarChildSelectionPopup(childToolbarSelectionAdapter, AbstractChildSelectionBaseActivity.this);
                    }

                    // 8 dp converted to pixels. At density 2.0 this gives 16, so the popup sits 16
                    // px in from the end edge and 64 px down from the top.
                    int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
                    AbstractChildSelectionBaseActivity.this.popupWindow.showAtLocation(imageSwitcher, Gravity.TOP | Gravity.END, padding, padding * 4);
                }
            }
        });

        ImageSwitcher cameraSwitcher = toolbar.findViewById(R.id.toolbarButtonCustomAction);

        // Only layouts with a custom action button get a camera button.
        if (cameraSwitcher != null) {
            GuiViewUtils.initializeImageSwitcher(cameraSwitcher, this, false);
            cameraSwitcher.setImageResource(R.drawable.selector_toolbar_camera_button);
            cameraSwitcher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As the other screens' camera button: write permission first, then the camera
                    // permission.
                    if (!PermissionsManager.lookupAndRequestForCameraPermissions(AbstractChildSelectionBaseActivity.this)) {
                        return;
                    }

                    if (diaryPictureHandler == null) {
                        // Created on the camera click, with the child id selected at that
                        // moment. A child switch clears it.
                        diaryPictureHandler = new DiaryPictureHandler(AbstractChildSelectionBaseActivity.this, selectedChild.getId(), getToolbarColorResourceId(), getStatusBarColorResourceId());
                    }

                    diaryPictureHandler.openCamera();
                }
            });
        }

        setToolbarBehaviour(toolbar);
    }

    /**
     * Without a selected child, an empty image name is used and isMale defaults to true, so the
     * last argument is false.
     */
    private void setProfilImageForToolbar() {
        String profilImageName = "";

        if (selectedChild != null) {
            profilImageName = selectedChild.getProfilImageName();
        }

        ServiceImages serviceImages = new ServiceImages(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageSwitcher imageSwitcher = toolbar.findViewById(R.id.toolbarChildImage);
        ProfileImageFileData profileImageFileData = new ProfileImageFileData(profilImageName, getResources().getDisplayMetrics().density);

        boolean gender = true;

        if (selectedChild != null) {
            gender = selectedChild.isMale();
        }

        serviceImages.getProfileBitmap(profileImageFileData, imageSwitcher, !gender);
    }

    protected void setToolbarBehaviour(Toolbar toolbar) {
    }

    protected void setToolbarTitle(String title) {
        final Toolbar toolbar = findViewById(R.id.toolbar);

        TextSwitcher textSwitcher = toolbar.findViewById(R.id.toolbarTitle);

        GuiViewUtils.setTextSwitcherText(textSwitcher, title, 20, 200, this);
    }

    protected abstract int getContentViewId();

    protected abstract int getToolbarTitleResourceId();

    protected abstract int getStatusBarColorResourceId();

    public abstract int getToolbarColorResourceId();

    protected boolean isEnableUpNavigation() {
        return true;
    }

    protected abstract void updateChildSelection(Child child);

    /**
     * Returns true only when the resolved child differs, by equals, from the previous selection.
     * The first call from onCreate therefore returns true whenever a child exists.
     */
    protected boolean loadLastSelectedChild() {
        final ServiceChild serviceChild = new ServiceChild(this);
        final List<Child> children = serviceChild.getChildren();

        boolean newSelectionDiscovered = false;

        if (!children.isEmpty()) {
            final Child oldSelectedChild = selectedChild;
            selectedChild = null;

            Intent intent = getIntent();
            Bundle extras = intent.getExtras();

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            // -1 marks a missing preference; only positive ids count as a stored selection.
            int selectedChildId = settings.getInt("LAST_SELECTED_CHILD_ID", -1);

            // load value from intent only on start up when preference doesn't have a valid value
            if (selectedChildId <= 0 && extras != null && extras.containsKey("de.quamerix.bcare.activities.constants.child_id")) {
                selectedChildId = extras.getInt("de.quamerix.bcare.activities.constants.child_id");
            }

            // try to find selected child by stored id
            if (children.size() > 1 && selectedChildId > 0) {
                for (Child child : children) {
                    if (child.getId() == selectedChildId) {
                        selectedChild = child;
                        break;
                    }
                }
            }

            // selected child is not in list
            if (selectedChild == null) {
                // use a previous child selection
                if (oldSelectedChild != null) {
                    // The previous selection is kept even when the stored id matched nothing in
                    // the current list.
                    selectedChild = oldSelectedChild;
                } else {
                    if (!children.isEmpty()) {
                        // otherwise use first child
                        selectedChild = children.get(0);
                    }
                }
            }

            if (selectedChild != null) {
                // Because Child.equals decides, an equal child reloaded from storage counts as
                // unchanged and triggers no update.
                if (selectedChild.equals(oldSelectedChild) == false) {
                    // child have to be changed
                    diaryPictureHandler = null;
                    updateChildSelection(selectedChild);

                    // set profile image on toolbar
                    setProfilImageForToolbar();

                    newSelectionDiscovered = true;
                }
            }
        }

        // The adapter is recreated here with the selected id even when the selection did not
        // change.
        childToolbarSelectionAdapter = new ChildToolbarSelectionAdapter(this, getSelectedChild().getId(), new ChildToolbarSelectionAdapter.OnChildSelectionClickedListener() {
            @Override
            public void onItemClicked(Child child) {
                // Clicking the child that is already selected only closes the popup.
                if (!child.equals(AbstractChildSelectionBaseActivity.this.selectedChild)) {
                    AbstractChildSelectionBaseActivity.this.selectedChild = child;
                    AbstractChildSelectionBaseActivity.this.diaryPictureHandler = null;

                    updateChildSelection(AbstractChildSelectionBaseActivity.this.selectedChild);

                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AbstractChildSelectionBaseActivity.this).edit();
                    editor.putInt("LAST_SELECTED_CHILD_ID", AbstractChildSelectionBaseActivity.this.selectedChild.getId());
                    // commit writes synchronously, so the choice is stored before the toast and is
                    // found by the next loadLastSelectedChild.
                    editor.commit();

                    // set profile image on toolbar
                    setProfilImageForToolbar();

                    // The {1} placeholder in the string resource is replaced by the child's first
                    // name.
                    Toast.makeText(AbstractChildSelectionBaseActivity.this, getString(R.string.text_child_switch).replace("{1}", child.getFirstname()), Toast.LENGTH_SHORT).show();
                }

                // The popup closes after every click, whether or not the child changed.
                if (AbstractChildSelectionBaseActivity.this.popupWindow != null && AbstractChildSelectionBaseActivity.this.popupWindow.isShowing() == true) {
                    AbstractChildSelectionBaseActivity.this.popupWindow.dismiss();
                }
            }
        });

        childToolbarSelectionAdapter.setChildren(children);

        return newSelectionDiscovered;
    }

    @Override
    public void takeDiaryPicture() {
        // Ignored until a camera click has created a handler for the current child.
        if (diaryPictureHandler != null) {
            diaryPictureHandler.takeDiaryPicture();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to the handler; with no handler, the result is dropped.
        if (diaryPictureHandler != null) {
            diaryPictureHandler.handleCameraResult(requestCode, resultCode, data);
        }
    }

    public Child getSelectedChild() {
        return selectedChild;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dropping the cached popup makes the next image tap build a new one from the current
        // adapter.
        popupWindow = null;

    }

    @Override
    public void onStop() {
        super.onStop();

        // Dismissing on stop keeps an open popup from staying up while the activity is no longer
        // visible.
        if (this.popupWindow != null && this.popupWindow.isShowing() == true) {
            this.popupWindow.dismiss();
        }
    }
}
