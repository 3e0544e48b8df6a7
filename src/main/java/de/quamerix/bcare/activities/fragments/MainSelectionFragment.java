/*
 * Runs the home screen: one tile each for eating, expressing breast milk, hygiene, health and
 * play, plus a diary tile and a side drawer whose header shows the selected child. A child change,
 * a resume or a local reload broadcast leads to updateLastTasks, which loads the latest tasks into
 * lastTasksList. updateLastTasksView then resets every tile listed in RESOURCE_IDS, fills in the
 * last-activity overlay of each accessible task, shows the newest diary entry, and starts a
 * TimeRunnable. That runnable refreshes the elapsed-time text every 20 seconds until
 * stopTimeHandler cancels it. The click listeners set up in initButtons read lastTasksList and
 * lastDiaryDayId when clicked, so they act on the latest refresh.
 */
package de.quamerix.bcare.activities.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.quamerix.bcare.activities.MainActivity;
import de.quamerix.bcare.activities.adapters.SideMenuAdapter;
import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.activities.constants.tasks.EHealthType;
import de.quamerix.bcare.activities.constants.tasks.EHygieneType;
import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.activities.menu.DrawerMenuDefinition;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.ChildDiaryDay;
import de.quamerix.bcare.model.ChildDiaryDayEvent;
import de.quamerix.bcare.model.files.ProfileImageFileData;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.BaseTaskActivity;
import de.quamerix.bcare.model.task.activities.EatTaskActivity;
import de.quamerix.bcare.model.task.activities.ExpressBreastMilkTaskActivity;
import de.quamerix.bcare.model.task.activities.HealthTaskActivity;
import de.quamerix.bcare.model.task.activities.HygieneTaskActivity;
import de.quamerix.bcare.services.ServiceChildDiary;
import de.quamerix.bcare.services.ServiceImages;
import de.quamerix.bcare.services.navigation.NavigationParameter;
import de.quamerix.bcare.services.navigation.NavigationService;
import de.quamerix.bcare.services.navigation.NavigationTo;
import de.quamerix.bcare.services.tasks.ServiceEatTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceExpressBreastMilkTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceHealthTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceHygieneTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceTask;
import de.quamerix.bcare.utils.AccessibilityManager;
import de.quamerix.bcare.utils.DateTimeUtils;
import de.quamerix.bcare.utils.GuiViewUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The tile views belong to the activity layout, not the fragment view, so each refresh looks them
 * up through the activity. The fields hold the drawer, the side menu adapter and the refresh state
 * shared by the timer and the click listeners.
 */
public class MainSelectionFragment extends AbstractBaseChildSelectionFragment
{    
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout drawerLayout;
	private RecyclerView sideMenuView;
	private SideMenuAdapter mAdapter;
	/**
	 * Id of the diary day shown on the diary overlay, or -1 when none is shown; the overlay click
	 * only navigates when this is above 0.
	 */
	private int lastDiaryDayId = -1;
	
	/**
	 * Filled once by the static block with five task types. updateLastTasksView and initButtons
	 * iterate it to reset and wire every tile, and HashMap gives no fixed iteration order. A
	 * lookup for a task type that is not one of these keys returns null.
	 */
	private static final Map<ETaskType, TaskActivityResourceIds> RESOURCE_IDS = new HashMap<>();
    /**
     * Written by updateChildSelectionChanged and updateLastTasks, and read later by TimeRunnable
     * and the overlay click listeners.
     */
    private List<Task<BaseTaskActivity>> lastTasksList;
    /**
     * A single receiver instance is kept so that onPause unregisters exactly the object that
     * onResume registered.
     */
    private ReloadTasksReceiver reloadReceiver = new ReloadTasksReceiver();
      
    static
    {
    	// The eat tile uses the generic singleWidget view ids and sets no disabledOverlay, so its
    	// disabledOverlay stays null and resetTile skips that step for it.
    	TaskActivityResourceIds eatIds = new TaskActivityResourceIds();
    	
    	eatIds.mainLayoutId 		= R.id.taskChoiceLayoutEat;
    	eatIds.lastActivityLayoutId = R.id.singleWidgetTaskChoiceLastOverlay;
    	eatIds.taskTitleId 			= R.id.singleWidgetTaskChoiceText;
    	eatIds.taskTitleResourceId 	= R.string.button_task_eat;
    	eatIds.dateTextId 			= R.id.singleWidgetTaskChoiceLastOverlayDate;
    	eatIds.taskNameId 			= R.id.singleWidgetTaskChoiceLastOverlayType;
    	eatIds.timeTextId 			= R.id.singleWidgetTaskChoiceLastOverlayTime;
    	eatIds.passedTimeTextId		= R.id.singleWidgetTaskChoiceLastOverlayPassedTime;
    	eatIds.passedTimeLayoutId	= R.id.singleWidgetTaskChoiceLastOverlayPassedTimeLayout;
    	eatIds.bigImgId 			= R.id.singleWidgetTaskChoiceImage;
    	eatIds.smallImgId 			= R.id.singleWidgetTaskChoiceImageSmall;
    	
    	RESOURCE_IDS.put(ETaskType.EAT, eatIds);
    	
    	// Unlike the eat tile, this tile and the three after it each set a disabledOverlay id,
    	// shown when the task type is not accessible.
    	TaskActivityResourceIds expressIds = new TaskActivityResourceIds();
    	
    	expressIds.mainLayoutId 		= R.id.taskChoiceLayoutExpress;
    	expressIds.taskTitleId 			= R.id.taskChoiceExpressText;
    	expressIds.taskTitleResourceId 	= R.string.button_task_express_breast_milk;
    	expressIds.lastActivityLayoutId = R.id.taskChoiceExpressLastOverlay;
    	expressIds.dateTextId 			= R.id.taskChoiceExpressLastOverlayDate;
    	expressIds.taskNameId 			= R.id.taskChoiceExpressLastOverlayType;
    	expressIds.timeTextId 			= R.id.taskChoiceExpressLastOverlayTime;
    	expressIds.passedTimeTextId		= R.id.taskChoiceExpressLastOverlayPassedTime;
    	expressIds.passedTimeLayoutId	= R.id.taskChoiceExpressLastOverlayPassedTimeLayout;
    	expressIds.bigImgId 			= R.id.taskChoiceExpressImage;
    	expressIds.smallImgId 			= R.id.taskChoiceExpressImageSmall;
    	expressIds.disabledOverlay 		= R.id.taskChoiceLayoutExpressDisabled;
    	
    	RESOURCE_IDS.put(ETaskType.EXPRESS_BREAST_MILK, expressIds);
    	
    	TaskActivityResourceIds hygieneIds = new TaskActivityResourceIds();
    	
    	hygieneIds.mainLayoutId				= R.id.taskChoiceLayoutChangeDiaper;
    	hygieneIds.taskTitleId 				= R.id.taskChoiceChangeDiaperText;
    	hygieneIds.taskTitleResourceId 		= R.string.button_task_hygiene;
    	hygieneIds.lastActivityLayoutId 	= R.id.taskChoiceChangeDiaperLastOverlay;
    	hygieneIds.dateTextId 				= R.id.taskChoiceChangeDiaperLastOverlayDate;
    	hygieneIds.taskNameId 				= R.id.taskChoiceChangeDiaperLastOverlayType;
    	hygieneIds.timeTextId 				= R.id.taskChoiceChangeDiaperLastOverlayTime;
    	hygieneIds.passedTimeTextId			= R.id.taskChoiceChangeDiaperLastOverlayPassedTime;
    	hygieneIds.passedTimeLayoutId		= R.id.taskChoiceChangeDiaperLastOverlayPassedTimeLayout;
    	hygieneIds.bigImgId 				= R.id.taskChoiceChangeDiaperImage;
    	hygieneIds.smallImgId 				= R.id.taskChoiceChangeDiaperImageSmall;
    	hygieneIds.disabledOverlay 			= R.id.taskChoiceLayoutChangeDiaperDisabled;
    	
    	RESOURCE_IDS.put(ETaskType.HYGIENE, hygieneIds);
    	    	
    	TaskActivityResourceIds healthIds = new TaskActivityResourceIds();
    	
    	healthIds.mainLayoutId 		= R.id.taskChoiceLayoutHealth;
    	healthIds.taskTitleId 		= R.id.taskChoiceHealthText;
    	healthIds.taskTitleResourceId 	= R.string.button_task_health;
    	healthIds.lastActivityLayoutId 	= R.id.taskChoiceHealthLastOverlay;
    	healthIds.dateTextId 			= R.id.taskChoiceHealthLastOverlayDate;
    	healthIds.taskNameId 			= R.id.taskChoiceHealthLastOverlayType;
    	healthIds.timeTextId 			= R.id.taskChoiceHealthLastOverlayTime;
    	healthIds.passedTimeTextId		= R.id.taskChoiceHealthLastOverlayPassedTime;
    	healthIds.passedTimeLayoutId	= R.id.taskChoiceHealthLastOverlayPassedTimeLayout;
    	healthIds.bigImgId 				= R.id.taskChoiceHealthImage;
    	healthIds.smallImgId 			= R.id.taskChoiceHealthImageSmall;
    	healthIds.disabledOverlay 		= R.id.taskChoiceLayoutHealthDisabled;
    	
    	RESOURCE_IDS.put(ETaskType.HEALTH, healthIds);
    	
    	TaskActivityResourceIds playIds = new TaskActivityResourceIds();
    	
    	playIds.mainLayoutId 			= R.id.taskChoiceLayoutPlay;
    	playIds.taskTitleId 			= R.id.taskChoicePlayText;
    	playIds.taskTitleResourceId 	= R.string.button_task_play;
    	playIds.lastActivityLayoutId 	= R.id.taskChoicePlayLastOverlay;
    	playIds.dateTextId 				= R.id.taskChoicePlayLastOverlayDate;
    	playIds.taskNameId 				= R.id.taskChoicePlayLastOverlayType;
    	playIds.timeTextId 				= R.id.taskChoicePlayLastOverlayTime;
    	playIds.passedTimeTextId		= R.id.taskChoicePlayLastOverlayPassedTime;
    	playIds.passedTimeLayoutId		= R.id.taskChoicePlayLastOverlayPassedTimeLayout;
    	playIds.bigImgId 				= R.id.taskChoicePlayImage;
    	playIds.smallImgId 				= R.id.taskChoicePlayImageSmall;
    	playIds.disabledOverlay 		= R.id.taskChoiceLayoutPlayDisabled;
    	
    	RESOURCE_IDS.put(ETaskType.PLAY, playIds);
    }
     
	/**
	 * Groups the view ids of one tile. mainLayoutId is the whole tile used as the click target,
	 * and lastActivityLayoutId is the overlay describing the last activity. bigImgId and
	 * smallImgId are the two icons that swap while that overlay is visible.
	 */
	private static class TaskActivityResourceIds
	{
		/**
		 * Boxed so a tile without a disabled overlay can leave it null.
		 */
		private Integer disabledOverlay;
		private int dateTextId;
		private int mainLayoutId;
		private int lastActivityLayoutId;
		private int taskTitleId;
		private int taskTitleResourceId;
		private int taskNameId;
		private int timeTextId;
		private int passedTimeTextId;
		private int passedTimeLayoutId;
		private int bigImgId;
		private int smallImgId;	
		
		/**
		 * Restores the default look of a tile: big icon shown, overlay and small icon hidden,
		 * title text reset and disabled overlay removed. updateLastTasksView calls it on every
		 * tile first, so a tile whose task is no longer in the list does not keep an old overlay.
		 * INVISIBLE keeps the hidden views' layout space, while the disabled overlay is set to
		 * GONE.
		 */
		private void resetTile(Activity activity)
		{
			activity.findViewById(bigImgId).setVisibility(View.VISIBLE);
    		activity.findViewById(lastActivityLayoutId).setVisibility(View.INVISIBLE);
    		activity.findViewById(smallImgId).setVisibility(View.INVISIBLE);
    		((TextView)activity.findViewById(taskTitleId)).setText(activity.getString(taskTitleResourceId));
    		
    		if (disabledOverlay != null)
			{
    			activity.findViewById(disabledOverlay).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Registered on LocalBroadcastManager only between onResume and onPause. When it receives the
	 * reload-tasks action, it reloads the tasks and redraws the tiles.
	 */
	public class ReloadTasksReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("de.quamerix.bcare.intent_action_reload_tasks"))
			{
				updateLastTasks();
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Retaining the instance keeps fields such as lastTasksList, the handler and the pending
		// runnable across configuration changes instead of re-creating the fragment.
		setRetainInstance(true);
		return inflater.inflate(R.layout.fragment_main_selection, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);
		
		// Both init steps look up views in the activity layout, which exists by onActivityCreated.
		// The drawer is set up before the tile buttons.
		initDrawerMenu();
		initButtons(getActivity());
	}
	
	@Override
	public void updateChildSelectionChanged(Child selectedChild)
	{
		// getActivity() is null while the fragment is detached; the whole refresh is skipped then.
		if (getActivity() != null)
		{
			ServiceTask serviceTask = new ServiceTask(getActivity());
			// updateLastTasks below replaces this list with the result of getLastTasks and the
			// user preference, so the tiles show that second list.
			lastTasksList = serviceTask.getLastEndedTasks(selectedChild);
			
			updateProfileImage();
			updateSideMenuHeader();
			updateLastTasks();
		}
	}
	
	public void updateProfileImage()
	{
		updateChildSelectionPopupWindow();
		reloadSelectedChild();
		setProfileImageForToolbar();
	}
	
	/**
	 * Does nothing until initDrawerMenu has set sideMenuView. Rebuilding the adapter picks up the
	 * current items from MainActivity.getSideMenuItems before the tiles are refreshed.
	 */
	public void updateSideMenuAndTiles()
	{
		if (this.sideMenuView != null)
		{
			mAdapter = createSideMenuAdapter();
			sideMenuView.setAdapter(mAdapter);
			updateLastTasks();
		}
	}
	
	/**
	 * Fills the drawer header with the selected child's name, the age computed from the birthday
	 * (null end argument) and the profile image or gender default. It then applies the collapsed
	 * or expanded header height. It needs a selected child, because every branch dereferences
	 * getSelectedChild().
	 */
	private void updateSideMenuHeader()
	{
		ServiceImages serviceImages = new ServiceImages(getActivity());
		
		TextView childName = (TextView)getActivity().findViewById(R.id.sideMenuHeaderRowChildName);
		childName.setText(getSelectedChild().getFirstname());
		
		TextView childAge = (TextView)getActivity().findViewById(R.id.sideMenuHeaderRowChildAge);
		childAge.setText(DateTimeUtils.getTimeForDateDifference(getSelectedChild().getBirthday(), null, getActivity()));
		
		ImageSwitcher fullChildImage = (ImageSwitcher)getActivity().findViewById(R.id.sideMenuHeaderRowFullChildImage);
		View expandedLayout = (View)getActivity().findViewById(R.id.sideMenuHeaderRowLayout);
		// The measured width becomes the requested image width; it is 0 if the header has not been
		// measured yet.
		int expandedImageWidth = expandedLayout.getMeasuredWidth();
		
		// setup height of header row
		ViewGroup.LayoutParams params	= expandedLayout.getLayoutParams();
		// 280 dp is converted to pixels and then halved, so the expanded header is 140 dp high; at
		// density 2.0 that is 560 px / 2 = 280 px.
		params.height 					= (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, getActivity().getResources().getDisplayMetrics()) / 2;
		expandedLayout.setLayoutParams(params);
		
		// set child profile image
		if (StringUtils.isNotEmpty(getSelectedChild().getProfilImageName()))
		{	
			// The image is requested at a 2:1 ratio, width by width / 2; a 600 px wide header asks
			// for 600 x 300. The expand animation in initDrawerMenu targets the same half-width
			// height.
			ProfileImageFileData data 	= new ProfileImageFileData(getSelectedChild().getProfilImageName(), expandedImageWidth, expandedImageWidth / 2);
			// The gender-specific default drawable is handed to loadBitmap along with the image
			// data.
			BitmapDrawable drawableImg 	= new BitmapDrawable(getActivity().getResources(), serviceImages.loadBitmap(data, true, getSelectedChild().isMale() ? R.drawable.img_no_profil_male : R.drawable.img_no_profil_female));
			fullChildImage.setImageDrawable(drawableImg);
		}
		// set default image
		else
		{
			if (getSelectedChild().isMale())
			{	
				fullChildImage.setImageResource(R.drawable.img_no_profil_male);
			}
			else
			{	
				fullChildImage.setImageResource(R.drawable.img_no_profil_female);
			}
		}
		// collapse header row if it was collapsed before
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Same preference key as the show/hide toggle in initDrawerMenu. When it is set, the
		// header is shrunk to the overlay's layout height, the image is hidden and the button
		// shows the expand icon.
		boolean sideMenuChildImageCollapsed = preferences.getBoolean("SIDE_MENU_CHILD_IMAGE_COLLAPSED", false);
		if (sideMenuChildImageCollapsed)
		{
			ViewGroup.LayoutParams parameter 		= expandedLayout.getLayoutParams();
			View children 							= (View)getActivity().findViewById(R.id.sideMenuHeaderRowImageOverlayLayout);
			parameter.height	 					= children.getLayoutParams().height;
			expandedLayout.setLayoutParams(parameter);
			fullChildImage.setVisibility(View.INVISIBLE);
			ImageButton button = (ImageButton)getActivity().findViewById(R.id.sideMenuHeaderRowShowHideFullChildImageButton);
			button.setBackgroundResource(R.drawable.selector_expand_more_button);
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// No child is selected yet on a first start, so the tiles are only refreshed when one
		// exists.
		if (getSelectedChild() != null)
		{
			updateLastTasks();
		}
		
		SharedPreferences preferences 	= PreferenceManager.getDefaultSharedPreferences(getActivity());
		boolean isRated 				= preferences.getBoolean("DO_NOT_SHOW_RATE_MENU_ITEM", false);
		int createdActivities 			= preferences.getInt("CREATED_ACTIVITIES", 0);
		
		// Once 15 activities have been created and the rate flag is still unset, every resume
		// rebuilds the side menu adapter so it reflects the current items from MainActivity.
		if (!isRated && createdActivities >= 15)
		{
			mAdapter = createSideMenuAdapter();
			sideMenuView.setAdapter(mAdapter);
		}
		
		// make the tile rows as high as the diary tile is wide
		final View row1 = getView().findViewById(R.id.taskChoiceLayoutRow1);
		// Row sizes depend on the diary tile's laid-out width, which is known only after a layout
		// pass, so the rows are resized from a global layout listener.
		ViewTreeObserver vto = row1.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{ 
		    @Override 
		    public void onGlobalLayout() 
		    { 
		    	// If the view or the diary tile is missing, the listener stays registered and
		    	// tries again on the next layout pass.
		    	if (getView() != null && getView().findViewById(R.id.taskChoiceLayoutDiary) != null)
				{
		    		// The diary tile's width is used as the height of each row, which makes the
		    		// tiles square; a 320 px wide diary tile gives rows 320 px high.
		    		int diaryHeight 				= getView().findViewById(R.id.taskChoiceLayoutDiary).getWidth();
		    		// 1.row
		    		View row1 						= getView().findViewById(R.id.taskChoiceLayoutRow1);
		    		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)row1.getLayoutParams();  
		            // The new LayoutParams keep only the old width, so any margins or weight on
		            // the old params are dropped. Removing the listener after this first
		            // successful pass stops the rows from being resized again on later layouts.
		            row1.setLayoutParams(new LinearLayout.LayoutParams(param.width, diaryHeight)); 
		            row1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		            
		            // margin between rows
		            int margin 						= (int)(16f * getActivity().getResources().getDisplayMetrics().density);
		    		
		    		// 2.row
		            View row2 						= getView().findViewById(R.id.taskChoiceLayoutRow2);
		            param 							= (LinearLayout.LayoutParams)row2.getLayoutParams();  
		            LinearLayout.LayoutParams tmp 	= new LinearLayout.LayoutParams(param.width, diaryHeight);
		            tmp.topMargin 					= margin;
		            row2.setLayoutParams(tmp); 
		            
		            // 3.row (optional)
		            View row3 						= getView().findViewById(R.id.taskChoiceLayoutRow3);
		            // findViewById returns null when the current layout has no third row, so that
		            // row is resized only when present.
		            if (row3 != null)
		            {
			            param 					= (LinearLayout.LayoutParams)row3.getLayoutParams();  
			            tmp 					= new LinearLayout.LayoutParams(param.width, diaryHeight);
			            tmp.topMargin 			= margin;
			            tmp.bottomMargin 		= tmp.topMargin;
			            row3.setLayoutParams(tmp);
		            }
				}
		    } 
		});
		
		if (getSelectedChild() != null)
		{
			updateSideMenuHeader();
		}
		
		// Paired with the unregister call in onPause, so reload broadcasts are only handled while
		// the fragment is resumed.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.reloadReceiver,
      		  new IntentFilter("de.quamerix.bcare.intent_action_reload_tasks"));
	}
	
	@Override
    public void onPause() 
	{
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.reloadReceiver);        
		// Stopping the timer keeps the elapsed-time text from being updated while paused; onResume
		// starts it again through updateLastTasks when a child is selected.
		stopTimeHandler();
	}
	
	private void updateLastTasks()
	{
		// The old runnable is cancelled first because updateLastTasksView posts a new one, so only
		// one timer chain runs at a time.
		stopTimeHandler();
		
		ServiceTask serviceTask = new ServiceTask(getActivity());
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Defaults to false, in which case getLastTasks is asked for more than just the last ended
		// task.
		boolean showLastEndedTaskOnly = preferences.getBoolean("USER_SETTING_SHOW_ONLY_LAST_TASK", false);
		lastTasksList = serviceTask.getLastTasks(getSelectedChild(), showLastEndedTaskOnly);
		
		updateLastTasksView(this.getActivity()); 
	}
	
	private void updateLastTasksView(final Activity activity)
	{
		AccessibilityManager accessManager = new AccessibilityManager(activity);
		
		// First pass over all five tiles: reset each one, then cover those whose task type the
		// AccessibilityManager denies. The second loop skips those types, so their last-activity
		// overlay stays hidden.
		for (Map.Entry<ETaskType, TaskActivityResourceIds> entry : RESOURCE_IDS.entrySet())
		{
			(((TaskActivityResourceIds)entry.getValue())).resetTile(activity);
			
			if (!accessManager.isTaskAccessible(entry.getKey()))
			{
				activity.findViewById((((TaskActivityResourceIds)entry.getValue())).disabledOverlay).setVisibility(View.VISIBLE);
			}
		}
		
		if (lastTasksList != null && !lastTasksList.isEmpty())
		{
			for (Task<BaseTaskActivity> task : lastTasksList)
			{
				if (!accessManager.isTaskAccessible(task.getTaskType()))
				{
					continue;
				}
				
				// Each task's type selects the tile whose views are filled.
				TaskActivityResourceIds ids = RESOURCE_IDS.get(task.getTaskType());
				BaseTaskActivity lastTaskActivity = task.getLastTaskActivity();
								
				TextView dateText = (TextView)activity.findViewById(ids.dateTextId);
				Calendar endTime = lastTaskActivity.getEndTime();
				// The end time is passed as is and may be null while the activity is still
				// running.
				dateText.setText(GuiViewUtils.getDateRangeCalendar(lastTaskActivity.getStartTime(), endTime, activity));
				
		    	String time = DateTimeUtils.getShortTime(lastTaskActivity.getStartTime());
		    	TextView timeText = (TextView)activity.findViewById(ids.timeTextId);
		    	String timePassedText = "";
		    	
		    	// An activity counts as ended only when the end time is set and positive. An end
		    	// 90 minutes ago gives timePassed = 5,400,000 ms for the elapsed text, and the
		    	// time text becomes start plus " - " plus end. Otherwise the text is start plus "
		    	// - " plus the pending string, with no elapsed text.
		    	if (lastTaskActivity.getEndTime() != null && lastTaskActivity.getEndTime().getTimeInMillis() > 0)
		    	{
		    		time += " - " + DateTimeUtils.getShortTime(lastTaskActivity.getEndTime());

		    		long timePassed = Calendar.getInstance().getTimeInMillis() - lastTaskActivity.getEndTime().getTimeInMillis();
		    		timePassedText = DateTimeUtils.getTimeTextWithoutSeconds(this.getActivity(), timePassed);
		    	}
		    	else
		    	{
		    		time += " - " + activity.getString(R.string.text_time_pending);
		    	}
		    	
		    	timeText.setText(time);
		    	
		    	// An empty elapsed text, as for a running activity, removes the elapsed-time row
		    	// with GONE.
		    	if (StringUtils.isEmpty(timePassedText))
				{
		    		activity.findViewById(ids.passedTimeLayoutId).setVisibility(View.GONE);
				}
		    	else
		    	{
		    		activity.findViewById(ids.passedTimeLayoutId).setVisibility(View.VISIBLE);
		    		((TextView)activity.findViewById(ids.passedTimeTextId)).setText(timePassedText);
		    	}
		    	
		    	TextView taskName = (TextView)activity.findViewById(ids.taskNameId);
		    	taskName.setText(getLastTaskActivityName(task, activity));
		    	
	    		// The icon swap and the visible overlay stay until resetTile undoes them on the
	    		// next refresh.
	    		activity.findViewById(ids.bigImgId).setVisibility(View.INVISIBLE);
	    		activity.findViewById(ids.smallImgId).setVisibility(View.VISIBLE);
	    		activity.findViewById(ids.lastActivityLayoutId).setVisibility(View.VISIBLE);
			}
		}
		
		ChildDiaryDay lastDiaryEntry = null;
		
		// The diary needs full access. Without it the diary is covered, lastDiaryEntry stays null
		// and the block after this resets the diary tile.
		if (accessManager.isFullAccessible())
		{
			activity.findViewById(R.id.taskChoiceLayoutDiaryDisabled).setVisibility(View.GONE);
			
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// Defaults to true, unlike the last-task preference above.
			boolean showLastDiaryActivity = preferences.getBoolean("USER_SETTING_SHOW_LAST_DIARY_ENTRY", true);
			
			if (showLastDiaryActivity)
			{
				ServiceChildDiary serviceDiary = new ServiceChildDiary(getActivity());
				lastDiaryEntry = serviceDiary.getLastChildDiaryDayEntry(getSelectedChild().getId());
				
				if (lastDiaryEntry != null)
				{
					// Saved for the diary overlay click, which opens this exact day.
					this.lastDiaryDayId = lastDiaryEntry.getId();
					activity.findViewById(R.id.taskChoiceDiaryImage).setVisibility(View.INVISIBLE);
					activity.findViewById(R.id.taskChoiceDiaryImageSmall).setVisibility(View.VISIBLE);
					activity.findViewById(R.id.taskChoiceDiaryLastOverlay).setVisibility(View.VISIBLE);
					
					TextView dateText = (TextView)activity.findViewById(R.id.taskChoiceDiaryLastOverlayDate);
					Calendar endTime = lastDiaryEntry.getDate();
					// The same calendar is passed as start and end, so the range covers just the
					// entry's date.
					dateText.setText(GuiViewUtils.getDateRangeCalendar(endTime, endTime, activity));
					
					String heightUnit = GuiViewUtils.getHeightUnitForCm(getActivity());
					String weightUnit = GuiViewUtils.getWeightUnitForKg(getActivity());
					
					// A zero height or weight is left out of the text. Both present gives height
					// and unit, then ", ", then weight and unit. Only one present gives just that
					// value, and both zero clears the text.
					if (lastDiaryEntry.getWeight() == 0 && lastDiaryEntry.getHeight() == 0)
					{
						((TextView)activity.findViewById(R.id.taskChoiceDiaryLastOverlayHeightAndWeight)).setText("");
					}
					else
					{
						String heightAndWeight = "";
						
						if (lastDiaryEntry.getHeight() != 0)
						{
							heightAndWeight += lastDiaryEntry.getHeight() + " " + heightUnit;
						}
						if (lastDiaryEntry.getWeight() != 0)
						{
							if (!heightAndWeight.isEmpty())
							{
								heightAndWeight += ", ";
							}
							
							heightAndWeight += lastDiaryEntry.getWeight() + " " + weightUnit;
						}
						
						((TextView)activity.findViewById(R.id.taskChoiceDiaryLastOverlayHeightAndWeight)).setText(heightAndWeight);
					}
					
					// One event shows its name, several show the first name followed by ", ...",
					// and none shows the no-event string.
					if (lastDiaryEntry.getDiaryDayEvents().size() == 1)
					{
						((TextView)activity.findViewById(R.id.taskChoiceDiaryLastOverlayEvent)).setText(((ChildDiaryDayEvent)lastDiaryEntry.getDiaryDayEvents().get(0)).getName());
					}
					else if (lastDiaryEntry.getDiaryDayEvents().size() > 1)
					{
						((TextView)activity.findViewById(R.id.taskChoiceDiaryLastOverlayEvent)).setText(((ChildDiaryDayEvent)lastDiaryEntry.getDiaryDayEvents().get(0)).getName() + ", ...");
					}
					else
					{
						((TextView)activity.findViewById(R.id.taskChoiceDiaryLastOverlayEvent)).setText(getString(R.string.text_child_diary_no_event));
					}
				}
			}
		}
		else
		{
			activity.findViewById(R.id.taskChoiceLayoutDiaryDisabled).setVisibility(View.VISIBLE);
		}
		
		((TextView)activity.findViewById(R.id.taskChoiceDiaryText)).setText(R.string.button_child_diary);
		
		// Reached when there is no entry, the preference is off or access is not full. Setting the
		// id to -1 turns the overlay click into a no-op, and the default diary icon is restored.
		if (lastDiaryEntry == null)
		{
			this.lastDiaryDayId = -1;
			activity.findViewById(R.id.taskChoiceDiaryImage).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.taskChoiceDiaryLastOverlay).setVisibility(View.INVISIBLE);					
			activity.findViewById(R.id.taskChoiceDiaryImageSmall).setVisibility(View.INVISIBLE);
		}
		
		// The first tick comes 20 seconds later; after that, TimeRunnable reposts itself every 20
		// seconds until stopTimeHandler stops it.
		runnable = new TimeRunnable(timeHandler);
		timeHandler.postDelayed(runnable, 20000L);
	}
	
	/**
	 * removeCallbacks drops a pending post, and stop() keeps a run that is already executing from
	 * reposting itself. Clearing the field lets the next refresh create a fresh runnable, and a
	 * second call does nothing.
	 */
	private void stopTimeHandler()
	{
		if (runnable != null)
		{
			timeHandler.removeCallbacks(runnable);
			this.runnable.stop();
			runnable = null;
		}
	}
	
	/**
	 * The no-argument Handler is bound to the looper of the thread that constructs the fragment,
	 * so posted runnables run on that thread.
	 */
	private final Handler timeHandler = new Handler();
    private TimeRunnable runnable;

    /**
     * Each tick refreshes only the date range and elapsed-time text of each accessible task in the
     * fragment's current lastTasksList. Names, icons and the diary tile stay as the last full
     * refresh left them.
     */
    public class TimeRunnable implements Runnable
    {
    	/**
    	 * Set by stop(); checked at the end of run() so a stopped runnable does not post itself
    	 * again.
    	 */
    	private boolean stop = false;
    	private final Handler timeHandler;
    	
    	public TimeRunnable(Handler handler)
    	{
    		this.timeHandler = handler;
    	}
    	
    	public void stop()
    	{
    		this.stop = true;
    	}
    	
    	@Override
    	public void run()
    	{
    		Activity activity = MainSelectionFragment.this.getActivity();
    		AccessibilityManager accessManager = new AccessibilityManager(activity);
    		
    		for (Task<BaseTaskActivity> task : lastTasksList)
			{
    			if (!accessManager.isTaskAccessible(task.getTaskType()))
				{
    				continue;
				}
    			
				TaskActivityResourceIds ids = RESOURCE_IDS.get(task.getTaskType());
				BaseTaskActivity lastTaskActivity = task.getLastTaskActivity();
								
				TextView dateText = (TextView)activity.findViewById(ids.dateTextId);
				Calendar endTime = lastTaskActivity.getEndTime();
				dateText.setText(GuiViewUtils.getDateRangeCalendar(lastTaskActivity.getStartTime(), endTime, activity));
				
				String timePassedText = "";
				
				// Same rule as updateLastTasksView: elapsed time is shown only for an activity
				// with a positive end time.
				if (lastTaskActivity.getEndTime() != null && lastTaskActivity.getEndTime().getTimeInMillis() > 0)
		    	{
		    		long timePassed = Calendar.getInstance().getTimeInMillis() - lastTaskActivity.getEndTime().getTimeInMillis();
		    		timePassedText = DateTimeUtils.getTimeTextWithoutSeconds(MainSelectionFragment.this.getActivity(), timePassed);
		    	}
				
				if (StringUtils.isNotEmpty(timePassedText))
				{
					activity.findViewById(ids.passedTimeLayoutId).setVisibility(View.VISIBLE);
		    		((TextView)activity.findViewById(ids.passedTimeTextId)).setText(timePassedText);
				}
				else
				{
					activity.findViewById(ids.passedTimeLayoutId).setVisibility(View.GONE);
				}
    		}
    		
    		// Keeps the chain going every 20 seconds until stop() has been called.
    		if (!this.stop)
			{
    			timeHandler.postDelayed(this, 20000L);
			}
    	}
    }
    
    /**
     * Works out the overlay label for a task's last activity. It uses the running activity if
     * there is one, otherwise the first entry of getTaskActivities. Eat, hygiene, health and
     * finished express tasks load details by activity id, while play and running express tasks use
     * fixed strings. It returns "" when the details are missing or the type matches no branch.
     */
    public static String getLastTaskActivityName(Task<BaseTaskActivity> task, Context context)
    {
    	BaseTaskActivity lastTaskActivity = task.getRunningTaskActivity() != null ? task.getRunningTaskActivity() : task.getTaskActivities().get(0);
    	String name = "";
    	boolean isTaskRunning = task.isRunning();
    	
    	switch (task.getTaskType())
    	{
	    	// While running, left and right breast share one generic text, and only a finished
	    	// feeding names the side. Any type other than left, right or bottle counts as
	    	// complementary feeding.
	    	case EAT:
	    		EatTaskActivity eatTaskActivity = new ServiceEatTaskActivity(context).getEatTaskActivityDetails(lastTaskActivity.getId());
	    		if (eatTaskActivity != null)
	    		{
	    			EEatType type = eatTaskActivity.getEatType();
	    			
	    			if (type == EEatType.LEFT_BREAST)
					{
	    				name = isTaskRunning ? context.getString(R.string.text_breast_feeding) : context.getString(R.string.text_breast_feeding_left);
					}
	    			else if (type == EEatType.RIGHT_BREAST)
	    			{
	    				name = isTaskRunning ? context.getString(R.string.text_breast_feeding) : context.getString(R.string.text_breast_feeding_right);
	    			}
	    			else if (type == EEatType.BOTTLE)
	    			{
	    				name = isTaskRunning ? context.getString(R.string.text_feeding_bottle_running) : context.getString(R.string.text_feeding_bottle);
	    			}
	    			else
					{
	    				name = isTaskRunning ? context.getString(R.string.text_feeding_complementary_runnning) : context.getString(R.string.text_feeding_complementary);
					}
	    		}
	    		break;
	    	// Play has no details, so only the running state chooses the text.
	    	case PLAY:
	    		name = isTaskRunning ? context.getString(R.string.text_playing) : context.getString(R.string.text_played);
	    		break;
	    	// Only bath and diaper have texts; any other hygiene type leaves the name empty.
	    	case HYGIENE:
	    		HygieneTaskActivity hygieneTaskActivity = new ServiceHygieneTaskActivity(context).getHygieneTaskActivityDetails(lastTaskActivity.getId());
	    		if (hygieneTaskActivity != null)
	    		{
	    			EHygieneType type = hygieneTaskActivity.getHygieneType();
	    			
	    			if (type == EHygieneType.BATH)
					{
	    				name = isTaskRunning ? context.getString(R.string.text_bath) : context.getString(R.string.text_bathed);
					}
	    			else if (type == EHygieneType.DIAPER)
	    			{
	    				name = isTaskRunning ? context.getString(R.string.text_changing_diaper) : context.getString(R.string.text_changed_diaper);
	    			}
	    		}
	    		break;
	    	// A running express task gets a fixed text without a lookup. A finished one is named
	    	// by side, left or right only.
	    	case EXPRESS_BREAST_MILK:
	    		if (isTaskRunning)
				{
	    			name = context.getString(R.string.text_express);
				}
	    		else
				{
	    			ExpressBreastMilkTaskActivity expressBreastMilkTaskActivity = new ServiceExpressBreastMilkTaskActivity(context).getExpressBreastMilkTaskActivity(lastTaskActivity.getId());
	    			
	    			if (expressBreastMilkTaskActivity != null)
		    		{
	    				EEatType type = expressBreastMilkTaskActivity.getType();
		    			
		    			if (type == EEatType.LEFT_BREAST)
						{
		    				name = context.getString(R.string.text_expressed_breast_milk_left);
						}
		    			else if (type == EEatType.RIGHT_BREAST)
		    			{
		    				name = context.getString(R.string.text_expressed_breast_milk_right);
		    			}
		    		}
				}
	    		break;
	    	// MEDICINE gets the medicine texts; every other health type gets the sleep texts.
	    	case HEALTH:
	    		HealthTaskActivity healthTaskActivity = new ServiceHealthTaskActivity(context).getHealthTaskActivityDetails(lastTaskActivity.getId());
	    		if (healthTaskActivity != null)
	    		{
	    			if (isTaskRunning)
					{
	    				name = healthTaskActivity.getHealthType() == EHealthType.MEDICINE ? context.getString(R.string.text_give_medicine) : context.getString(R.string.text_sleeping);
					}
	    			else
					{
	    				name = healthTaskActivity.getHealthType() == EHealthType.MEDICINE ? context.getString(R.string.text_given_medicine) : context.getString(R.string.text_sleeped);
					}
	    		}
	    		break;
    	}
    	
    	return name;
    }
    
	/**
	 * Wires every tile: the tile opens the task screen for its type and the child, and its overlay
	 * opens the matching task by id. The diary tile and its overlay are wired too. The listeners
	 * read the selected child, lastTasksList and lastDiaryDayId when clicked.
	 */
	private void initButtons(final Activity activity)
	{
		final AccessibilityManager accessManager = new AccessibilityManager(activity);
		
		// task tiles
		for (final Map.Entry<ETaskType, TaskActivityResourceIds> entry : RESOURCE_IDS.entrySet())
		{		
			activity.findViewById((((TaskActivityResourceIds)entry.getValue())).mainLayoutId).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Clicks on inaccessible tiles are ignored, matching the disabled overlay
					// shown by updateLastTasksView.
					if (accessManager.isTaskAccessible(entry.getKey()))
					{
						NavigationService.navigateFrom(MainSelectionFragment.this)
							.to(NavigationTo.mainTaskActivity())
							.add(NavigationParameter.taskType(entry.getKey()))
							.add(NavigationParameter.childId(getSelectedChild().getId()))
							.go();
					}
				}
			});
			
			activity.findViewById((((TaskActivityResourceIds)entry.getValue())).lastActivityLayoutId).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The first task of this type in lastTasksList supplies the task id; if none
					// matches, the click does nothing.
					ETaskType scope = entry.getKey();
					
					for (Task<BaseTaskActivity> task : lastTasksList)
					{
						if (task.getTaskType() == scope)
						{
							NavigationService.navigateFrom(MainSelectionFragment.this)
								.to(NavigationTo.mainTaskActivity())
								.add(NavigationParameter.taskType(scope))
								.add(NavigationParameter.childId(getSelectedChild().getId()))
								.add(NavigationParameter.taskId(task.getId()))
								.go();
							break;
						}
					}
				}
			});
		}
		
		// diary
		activity.findViewById(R.id.taskChoiceDiaryLastOverlay).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// -1, set when no diary entry is shown, and any id of 0 or less skip navigation.
				if (MainSelectionFragment.this.lastDiaryDayId > 0)
				{
					NavigationService.navigateFrom(MainSelectionFragment.this)
						.to(NavigationTo.childDiaryActivity())
						.add(NavigationParameter.childId(getSelectedChild().getId()))
						.add(NavigationParameter.childDiaryDayId(MainSelectionFragment.this.lastDiaryDayId))
						.go();
				}
			}
		});
		
		activity.findViewById(R.id.taskChoiceLayoutDiary).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Same full-access rule that decides whether updateLastTasksView covers the diary
				// tile.
				if (accessManager.isFullAccessible())
				{
					NavigationService.navigateFrom(MainSelectionFragment.this)
						.to(NavigationTo.childDiaryActivity())
						.add(NavigationParameter.childId(getSelectedChild().getId()))
						.go();
				}	
			}
		});
	}
	
	/**
	 * Links the drawer to the toolbar through an ActionBarDrawerToggle. syncState makes the
	 * toolbar icon match the drawer's current open state. The toggle is kept for
	 * onConfigurationChanged and for initDrawerMenu.
	 */
	@Override
	protected void setToolbarBehaviour(Toolbar toolbar)
	{
		// Side menu
		drawerLayout = (DrawerLayout)getActivity().findViewById(R.id.drawer_layout);		
		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);  
				
		drawerLayout.addDrawerListener(mDrawerToggle);
		mDrawerToggle.syncState();
	}
		
	private void initDrawerMenu()
	{
		this.drawerLayout = (DrawerLayout)getActivity().findViewById(R.id.drawer_layout);
		this.sideMenuView = (RecyclerView)getActivity().findViewById(R.id.sideMenuRecyclerView);
		// A fixed size lets RecyclerView skip re-measuring itself when adapter contents change.
		this.sideMenuView.setHasFixedSize(true);
		mAdapter = createSideMenuAdapter();
		this.sideMenuView.setAdapter(mAdapter);
		final View sideMenuHeaderRowLayout = getActivity().findViewById(R.id.sideMenuHeaderRowLayout);
		final ImageSwitcher fullChildImage = (ImageSwitcher)getActivity().findViewById(R.id.sideMenuHeaderRowFullChildImage);
		GuiViewUtils.initializeImageSwitcher(fullChildImage, getActivity(), false);
		final View sideMenuHeaderRowImageOverlayLayout = getActivity().findViewById(R.id.sideMenuHeaderRowImageOverlayLayout);
		getActivity().findViewById(R.id.sideMenuHeaderRowEditChildButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens the child editor for the selected child, passing request code 1008 to the
				// navigation.
				NavigationService.navigateFrom(getActivity())
					.withRequestCode(1008)
					.to(NavigationTo.childActivity())
					.add(NavigationParameter.childId(getSelectedChild().getId()))
					.go();
			}
		});
		
		final ImageButton showHideFullChildImageButton = (ImageButton)getActivity().findViewById(R.id.sideMenuHeaderRowShowHideFullChildImageButton);
		// Toggles the header between expanded and collapsed. The button is disabled during the
		// animation, which slides the header height and fades the child image at the same time. On
		// end or cancel, the flipped state is saved and the button re-enabled.
		showHideFullChildImageButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
				final boolean sideMenuHeaderCollapsed = preferences.getBoolean("SIDE_MENU_CHILD_IMAGE_COLLAPSED",  false);
				View expandedLayout = sideMenuHeaderRowLayout;
				View children = sideMenuHeaderRowImageOverlayLayout;
				ValueAnimator slideAnimator;
				ObjectAnimator alphaAnimator;
				
				showHideFullChildImageButton.setEnabled(false);
				
				// When expanding, the image is made visible at alpha 0 so the fade-in that follows
				// can be seen.
				if (sideMenuHeaderCollapsed)
				{
					fullChildImage.setAlpha(0);
					fullChildImage.setVisibility(View.VISIBLE);
				}
				
				if (!sideMenuHeaderCollapsed)
				{				
					// Collapsing slides from the current height to the overlay's height. Expanding
					// goes to half the overlay's width, so a 600 px wide overlay gives 300 px, the
					// same 2:1 ratio used for the profile image.
					slideAnimator 	= ValueAnimator.ofInt(expandedLayout.getMeasuredHeight(), children.getMeasuredHeight());
					alphaAnimator 	= ObjectAnimator.ofFloat(fullChildImage, View.ALPHA, 1f, 0f);
				}
				else
				{		
					slideAnimator = ValueAnimator.ofInt(children.getMeasuredHeight(), children.getWidth() / 2);
					alphaAnimator = ObjectAnimator.ofFloat(fullChildImage, View.ALPHA, 0f, 1f);
				}
				
				slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
				{
				    @Override
				    public void onAnimationUpdate(ValueAnimator animation) 
				    { 
				        // Each animation frame writes the current height into the header's layout
				        // params; setLayoutParams then triggers a new layout.
				        int value = (Integer) animation.getAnimatedValue();
				        ViewGroup.LayoutParams parameter = sideMenuHeaderRowLayout.getLayoutParams();
				        parameter.height = value;
				        sideMenuHeaderRowLayout.setLayoutParams(parameter);
				    }
				});
				
				AnimatorSet animatorSet = new AnimatorSet();
				animatorSet.addListener(new AnimatorListenerAdapter() 
				{
					@Override
					public void onAnimationEnd(Animator animation)
					{
						// The new state is the opposite of the one read at click time; it is
						// stored so updateSideMenuHeader can restore it later.
						boolean collapsed = !sideMenuHeaderCollapsed;
						preferences.edit().putBoolean("SIDE_MENU_CHILD_IMAGE_COLLAPSED", collapsed).apply();
						showHideFullChildImageButton.setEnabled(true);
						fullChildImage.setVisibility(collapsed ? View.INVISIBLE : View.VISIBLE);
						
						if (collapsed)
						{
							showHideFullChildImageButton.setBackgroundResource(R.drawable.selector_expand_more_button);
						}
						else
						{
							showHideFullChildImageButton.setBackgroundResource(R.drawable.selector_expand_less_button);
						}
					}
					
					@Override
				      public void onAnimationCancel(Animator animation)
					{
						// Cancellation runs the same completion steps, so the button does not stay
						// disabled and the preference still records the new state.
						onAnimationEnd(animation);
					}
				});
				
				animatorSet.play(slideAnimator).with(alphaAnimator);
				// Set on the AnimatorSet, the interpolator applies to both the slide and the fade.
				animatorSet.setInterpolator(new AccelerateInterpolator());
				animatorSet.start();
			}
		});
		
		this.sideMenuView.setLayoutManager(new LinearLayoutManager(getActivity()));
		this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		this.drawerLayout.setDrawerListener(mDrawerToggle);
	}
	
	/**
	 * Needs the host activity to be a MainActivity for the cast. A clicked item with a navigation
	 * runs it; otherwise its callback runs if it has one; otherwise the click does nothing.
	 */
	private SideMenuAdapter createSideMenuAdapter()
	{
		return new SideMenuAdapter(((MainActivity)this.getActivity()).getSideMenuItems(), new SideMenuAdapter.OnSideMenuItemClickedListener()
		{
			@Override
			public void onItemClicked(DrawerMenuDefinition.MenuItem menuItem)
			{
				NavigationService.Navigation navigation = menuItem.getNavigation(MainSelectionFragment.this.getActivity(), getSelectedChild());
				
				if (navigation != null)
				{
					navigation.go();
				}
				else if (menuItem.getMenuItemCallback() != null)
				{
					menuItem.getMenuItemCallback().performMenuItemClicked();
				}
			}
		});
	}
	
	@Override
    public void onConfigurationChanged(Configuration config)
	{
		super.onConfigurationChanged(config);
		// The drawer toggle is told about configuration changes so its icon stays in sync.
		mDrawerToggle.onConfigurationChanged(config);
	}
	
	@Override
	public int getToolbarColorResourceId()
	{
		return R.color.color_toolbar;
	}

	@Override
	protected int getStatusBarColorResourceId()
	{
		return R.color.color_statusbar;
	}

	@Override
	protected int getToolbarTitleResourceId()
	{
		return 0;
	}

	@Override
	public boolean isAnimationRunning()
	{	
		return false;
	}
	
	@Override
	protected boolean isEnableUpNavigation()
	{
		return false;
	}
	
	@Override
	public boolean isDelegateUpNavigation()
	{
		return false;
	}
}
