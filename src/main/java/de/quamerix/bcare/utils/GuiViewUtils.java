/*
 * Static helpers that set up and fill Android views for the app's screens: they give TextSwitchers
 * and ImageSwitchers view factories and fade animations, shrink switcher text to fit a width,
 * build popup windows around RecyclerView adapters, and write text into views looked up by id. A
 * second group reads the user's unit choices from the default SharedPreferences (volume, weight,
 * height and temperature keys, each defaulting to METRIC) and turns raw millilitre or gram counts
 * into labelled strings. The initialize methods must run before a switcher gets text, since
 * setTextSwitcherText works on the view the factory produced. Nothing is cached, so every call
 * reads resources and preferences afresh.
 */
package de.quamerix.bcare.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.quamerix.bcare.activities.adapters.ChildToolbarSelectionAdapter;
import de.quamerix.bcare.activities.adapters.childdiary.ChildDiaryDayEventTypeAdapter;
import de.quamerix.bcare.activities.fragments.settings.SettingsUnitsFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.BaseTaskActivity;
import de.quamerix.bcare.model.task.activities.EatTaskActivity;
import de.quamerix.bcare.model.task.activities.ExpressBreastMilkTaskActivity;
import de.quamerix.bcare.model.task.activities.HealthTaskActivity;
import de.quamerix.bcare.model.task.activities.HygieneTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceEatTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceExpressBreastMilkTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceHealthTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceHygieneTaskActivity;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

/**
 * Declared abstract so it is not instantiated; every member is static.
 */
public abstract class GuiViewUtils {

	/**
	 * Text alignment choices for initializeTextSwitcher; each constant wraps the
	 * android.view.Gravity flag that getLayout hands to TextView.setGravity.
	 */
	public enum ETextFieldTextGravity {
	    CENTER (Gravity.CENTER),
	    CENTER_HORIZONTAL (Gravity.CENTER_HORIZONTAL),
	    CENTER_VERTICAL (Gravity.CENTER_VERTICAL),
	    TO_END (Gravity.END);
	    
	    private int layout;

	    private ETextFieldTextGravity(int layout) {
	        this.layout = layout;
	    }

	    public int getLayout() {
	        return layout;
	    }
	}

	/**
	 * The five presets below differ only in size (sp), colour resource, bold flag and gravity; a
	 * null gravity leaves the TextView's default alignment.
	 */
	public static void initializeToolbarTextSwitcher(TextSwitcher textSwitcher, Context context) {
		
		initializeTextSwitcher(textSwitcher, 20, R.color.color_white, false, ETextFieldTextGravity.CENTER_VERTICAL, context);
	}

	public static void initializeToolbarExtensionTextSwitcher(TextSwitcher textSwitcher, Context context) {
		
		initializeTextSwitcher(textSwitcher, 14, R.color.color_white, false, null, context);
	}
	
	public static void initializeHistoryTextSwitcher(TextSwitcher textSwitcher, Context context) {
		
		initializeTextSwitcher(textSwitcher, 16, R.color.color_data_text_entry, false, null, context);
	}

	public static void initializeStatisticTextSwitcher(TextSwitcher textSwitcher, Context context) {
		
		initializeTextSwitcher(textSwitcher, 12, R.color.color_data_text_entry, true, ETextFieldTextGravity.CENTER, context);
	}

	public static void initializeTaskActivityAdapterTextSwitcher(TextSwitcher textSwitcher, Context context) {
		
		initializeTextSwitcher(textSwitcher, 12, R.color.color_data_text_entry, false, ETextFieldTextGravity.TO_END, context);
	}
	
	/**
	 * Installs a factory that the switcher calls to build each of its two TextViews, then sets
	 * matching fade-in and fade-out animations. ViewSwitcher adds the factory's views as children
	 * at once and allows at most two children, so calling this twice on the same switcher throws.
	 */
	public static void initializeTextSwitcher(TextSwitcher textSwitcher, final int textSize, final int textColorResourceId, 
			final boolean bold, final ETextFieldTextGravity textFieldTextGravity, final Context context) {
		
        textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView t = new TextView(context);
                // TextView.setTextSize(float) takes scaled pixels, so textSize is in sp.
                t.setTextSize(textSize);
                t.setTextColor(context.getResources().getColor(textColorResourceId));
                
                if (textFieldTextGravity != null) {
                	
                	t.setGravity(textFieldTextGravity.getLayout());
                }
                if (bold == true) {
                	
                	t.setTypeface(null, Typeface.BOLD);
                }
                
                return t;
            }
        });

        // Each fade lasts half the platform's medium animation time, using integer division.
        int duration = context.getResources().getInteger(android.R.integer.config_mediumAnimTime) / 2;
        
        Animation a = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);	 
        a.setDuration(duration);

        Animation b = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        b.setDuration(duration);

        textSwitcher.setInAnimation(a);
        textSwitcher.setOutAnimation(b);
	}

	/**
	 * Shrinks the font of the switcher's visible TextView one sp at a time until the text's
	 * measured width fits maxWidth (given in dp), but never below 13 sp, then puts the text into
	 * that view without animation. E.g. maxWidth 150 at density 2 gives 300 px, and text measuring
	 * 340 px at 16 sp steps down to 15, 14 and so on until it fits or reaches 13. Only the current
	 * view is resized; the other view keeps the size the factory gave it.
	 */
	public static void setTextSwitcherText(TextSwitcher textSwitcher, String text, int textSize, int maxWidth, Context context) {
		
        // If the switcher has no current view or it isn't a TextView, nothing is set at all.
        if (textSwitcher.getCurrentView() instanceof TextView) {
        
        	DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        	int max = (int) (maxWidth * metrics.density);
	        Paint paint = new Paint();
	        Rect bounds = new Rect();
	        int paintTextSize = textSize;
	        
	        // Measuring with the view's own typeface makes bold text measure as it is drawn.
	        paint.setTypeface(((TextView) textSwitcher.getCurrentView()).getTypeface());
	        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, paintTextSize, metrics));
	        paint.getTextBounds(text, 0, text.length(), bounds);

		    // A textSize of 13 or less is never reduced, and the text is then set even if it
		    // overflows.
		    while (bounds.width() > max && paintTextSize > 13) {
	    	
		    	paintTextSize--;
    	
		    	paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, paintTextSize, metrics));
		    	paint.getTextBounds(text, 0, text.length(), bounds);
		    };
		
		    // If the text already fits at textSize, the view's existing size is left as it was set
		    // earlier.
		    if (textSize != paintTextSize) {

		    	((TextView)textSwitcher.getCurrentView()).setTextSize(paintTextSize);
		    }
		    
		    textSwitcher.setCurrentText(text);
        }
	}
	
	/**
	 * A null switcher is ignored. Each ImageView fills its FrameLayout parent, and FIT_CENTER
	 * scales the image to fit while keeping its aspect ratio; without animation, images swap
	 * instantly.
	 */
	public static void initializeImageSwitcher(ImageSwitcher imageSwitcher, final Context context, boolean withAnimation) {
		
		if (imageSwitcher != null) {
			
			imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
	            @Override
	            public View makeView() {
	
	                ImageView imageView = new ImageView(context);
	                
	                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	                imageView.setAdjustViewBounds(true);
	                imageView.setCropToPadding(false);
	                imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	                
	                return imageView;
	            }
	        });	
			
			if (withAnimation == true) {
				
				int duration = context.getResources().getInteger(android.R.integer.config_mediumAnimTime) / 2;
		        
		        Animation a = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		        a.setDuration(duration);
		 
		        Animation b = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
		        b.setDuration(duration);
		 
				imageSwitcher.setInAnimation(a);
		        imageSwitcher.setOutAnimation(b);

			}
		}
	}
	
	/**
	 * Builds a popup listing the adapter's children, sized from the item count and the widest
	 * first name. Rows and columns act only as multipliers: zero or one item gives 2 and 1, two
	 * items give 3 and 2, more give 4 and 3, and the height is 16 dp per row plus 36 dp per
	 * column. E.g. two items at density 2 give 32·3 + 72·2 = 240 px.
	 */
	public static PopupWindow createToolbarChildSelectionPopup(ChildToolbarSelectionAdapter childToolbarSelectionAdapter, Activity activity) {

		View view = activity.getLayoutInflater().inflate(R.layout.toolbar_dropdown_child_selection, null, false);
		RecyclerView selectionRecyclerView = (RecyclerView) view.findViewById(R.id.toolbarChildSelectionRecyclerView);
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		int rows = 0;
		int columns = 0;
		
		if (childToolbarSelectionAdapter.getItemCount() <= 1) {
			rows = 2;
			columns = 1;
		} else if (childToolbarSelectionAdapter.getItemCount() <= 2) {
			rows = 3;
			columns = 2;
		} else {
			rows = 4;
			columns = 3;
		}
		
		// Each dp term is truncated to whole pixels before it is multiplied.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics) * rows
						+ (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, metrics) * columns;
	    Paint paint = new Paint();
	    Rect bounds = new Rect();
	    int maxWidth = 0;

        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, metrics));
		
		// calculate child selection recycler view size
		for (Child child : childToolbarSelectionAdapter.getChildren()) {
			
		    // Names are measured at 16 sp in the default typeface; an empty child list leaves
		    // maxWidth at 0.
		    paint.getTextBounds(child.getFirstname(), 0, child.getFirstname().length(), bounds);
		    
		    maxWidth = bounds.width() > maxWidth ? bounds.width() : maxWidth;
		}
		
		// The width is three 16 dp gaps, 5 dp, the widest name and 36 dp; at density 2 with a 100
		// px name this gives 96 + 10 + 100 + 72 = 278 px.
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics) * 3;
		width += (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics)
				+ maxWidth
				+ (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, metrics);
		ViewGroup.LayoutParams layoutParams = selectionRecyclerView.getLayoutParams();
		layoutParams.height = height;
		layoutParams.width = width;
		
		// Caps the width at the screen width less 16 dp on each side.
		if (layoutParams.width > metrics.widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics) * 2) {
			
			layoutParams.width = metrics.widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics) * 2;
		}

		// configure child selection recycler view
		selectionRecyclerView.setLayoutParams(layoutParams);
		selectionRecyclerView.setBackgroundColor(activity.getResources().getColor(R.color.color_white));
		selectionRecyclerView.setAdapter(childToolbarSelectionAdapter);
		selectionRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
		
        // The popup takes the size computed for the list; with a background drawable set and
        // outside touches enabled, a touch outside the popup dismisses it.
        PopupWindow popup = new PopupWindow(view, layoutParams.width, layoutParams.height);
        
        popup.setAnimationStyle(android.R.style.Animation_Toast);
        popup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(activity.getDrawable(android.R.drawable.dialog_holo_light_frame));
        popup.setOutsideTouchable(true);

		return popup;
	}

	/**
	 * Same popup set-up as the toolbar selection, but the caller supplies the width, and the
	 * height covers at most eight 38 dp rows while further items scroll in the RecyclerView. E.g.
	 * 12 items at density 2 give 8·76 = 608 px, 3 items give 228 px, and an empty adapter gives
	 * height 0.
	 */
	public static PopupWindow createChildDiaryEventsSelectionPopup(ChildDiaryDayEventTypeAdapter eventTypeAdapter, int width, Activity activity) {
		
		View view = activity.getLayoutInflater().inflate(R.layout.list_row_child_diary_day_data_event_dropdown_selection, null, false);
		RecyclerView selectionRecyclerView = (RecyclerView) view.findViewById(R.id.childDiaryDayEventSelectionRecyclerView);
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		int maxItems = 8;
		int count = eventTypeAdapter.getItemCount() < maxItems ? eventTypeAdapter.getItemCount() : maxItems;
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38, metrics) * count;
	    Paint paint = new Paint();
	    
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(16);

		// configure event selection recycler view
        ViewGroup.LayoutParams layoutParams = selectionRecyclerView.getLayoutParams();
		layoutParams.height = height;
		layoutParams.width = width;

		selectionRecyclerView.setLayoutParams(layoutParams);
		selectionRecyclerView.setBackgroundColor(activity.getResources().getColor(R.color.color_white));
		selectionRecyclerView.setAdapter(eventTypeAdapter);
		selectionRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
		
        PopupWindow popup = new PopupWindow(view, layoutParams.width, layoutParams.height);
        
        popup.setAnimationStyle(android.R.style.Animation_Toast);
        popup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(activity.getDrawable(android.R.drawable.dialog_holo_light_frame));
        popup.setOutsideTouchable(true);

		return popup;
	}
	
	/**
	 * Returns an empty string when no view has viewId; otherwise it reads getEditableText, which
	 * only editable TextViews such as EditText provide.
	 */
	public static String getText(int viewId, Activity activity) {
		
		TextView textView = null;
		String result = "";
		
		textView = (TextView) activity.findViewById(viewId);
		
		if (textView != null) {
			
			result = textView.getEditableText().toString();
		}
		
		return result;
	}

	/**
	 * The setText overloads differ only in where the view is looked up (activity, view subtree or
	 * dialog) and in plain versus styled text. A missing id is silently ignored, and a view with
	 * that id that isn't a TextView makes the cast throw ClassCastException.
	 */
	public static void setText(String text, int viewId, Activity activity) {
		
		TextView textView = null;
		
		textView = (TextView) activity.findViewById(viewId);
		
		if (textView != null) {
			
			textView.setText(text);
		}
	}
	
	public static void setText(String text, int viewId, View view) {
		
		TextView textView = null;
		
		textView = (TextView) view.findViewById(viewId);
		
		if (textView != null) {
			
			textView.setText(text);
		}
	}
	
	public static void setText(Spanned text, int viewId, View view) {
		
		TextView textView = null;
		
		textView = (TextView) view.findViewById(viewId);
		
		if (textView != null) {
			
			textView.setText(text);
		}
	}

	public static void setText(String text, int viewId, Dialog dialog) {
		
		TextView textView = null;
		
		textView = (TextView) dialog.findViewById(viewId);
		
		if (textView != null) {
			
			textView.setText(text);
		}
	}
	
	/**
	 * Returns a date range formated string if range is set
	 * 
	 * @param range1 (min)
	 * @param range2 (max - optional or null)
	 * @param context the context used to load the range text resource.
	 * @return the formated date range, or the short date of range1 if both dates are on the same day.
	 */
	public static String getDateRangeCalendar(Calendar range1, Calendar range2, Context context) {
		
		// Two calendars count as the same day when year, month and day of month match, so time of
		// day is ignored. The template's {0} and {1} placeholders are filled by plain string
		// replacement.
		String fromTo = null;
		
		if (range2 != null 
				&& (range1.get(Calendar.YEAR) != range2.get(Calendar.YEAR)
				|| range1.get(Calendar.MONTH) != range2.get(Calendar.MONTH)
				|| range1.get(Calendar.DAY_OF_MONTH) != range2.get(Calendar.DAY_OF_MONTH))) {

			fromTo = context.getString(R.string.statistic_text_date_from_to).replace("{0}", DateTimeUtils.getShortDate(range1));
			fromTo = fromTo.replace("{1}", DateTimeUtils.getShortDate(range2));
		} else {
			
			fromTo = DateTimeUtils.getShortDate(range1);
		}
		
		return fromTo;
	}

	public static int getVolumeUnitResourceIdForMl(Context context) {
		
		return getVolumeUnitResourceIdForMl(PreferenceManager.getDefaultSharedPreferences(context));
	}
	
	public static String getVolumeUnitForMl(Context context) {
		
		return context.getString(getVolumeUnitResourceIdForMl(context));
	}
	
	/**
	 * Only METRIC maps to millilitres; every other stored id, IMPERIAL and US included, yields the
	 * fluid-ounce resource.
	 */
	private static int getVolumeUnitResourceIdForMl(SharedPreferences preferences) {

		int unit = preferences.getInt("USER_SETTING_UNIT_VOLUME_TYPE", SettingsUnitsFragment.EUnitType.METRIC.getId());
		int result = R.string.text_amount_unit_ml;
		
		if (unit == SettingsUnitsFragment.EUnitType.METRIC.getId()) {

			result = R.string.text_amount_unit_ml;
		} else {
			
			result =  R.string.text_amount_unit_fl_oz;
		}
		
		return result;
	}
	
	/**
	 * Switches to a larger unit only above each threshold (strictly greater), dividing by 1000, 40
	 * or 32 and printing the double as Java formats it. E.g. metric 1500 gives 1.5 with the
	 * text_amount_unit_l string, metric 1000 stays 1000 with the ml string, and US 64 gives 2.0
	 * with the text_amount_unit_fl_quart string.
	 */
	public static String getVolumeAmount(Context context, int ml) {
		
	    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		int unit = preferences.getInt("USER_SETTING_UNIT_VOLUME_TYPE", SettingsUnitsFragment.EUnitType.METRIC.getId());
		String result = null;
		
		if (unit == SettingsUnitsFragment.EUnitType.METRIC.getId() && ml > 1000) {

			double l = ml / 1000.0;
			
			result =  l + " " + context.getString(R.string.text_amount_unit_l);
		} else if (unit == SettingsUnitsFragment.EUnitType.IMPERIAL.getId() && ml > 40) {

			double fl = ml / 40.0;
			
			result =  fl + " " + context.getString(R.string.text_amount_unit_fl_quart);
		} else if (unit == SettingsUnitsFragment.EUnitType.US.getId() && ml > 32) {

			double fl = ml / 32.0;

			result =  fl + " " + context.getString(R.string.text_amount_unit_fl_quart);
		}
		
		// When no branch applied, the raw millilitre number is printed with the unit that
		// getVolumeUnitResourceIdForMl chooses.
		if (StringUtils.isEmpty(result)) {
			
			result = ml +  " " + context.getString(getVolumeUnitResourceIdForMl(preferences));
		}
		
		return result;
	}
	
	public static int getWeightUnitResourceIdForG(Context context) {
		
		return getWeightUnitResourceIdForG(PreferenceManager.getDefaultSharedPreferences(context));
	}
	
	public static String getWeightUnitForG(Context context) {
		
		return context.getString(getWeightUnitResourceIdForG(context));
	}
	
	/**
	 * Only METRIC maps to grams; any other stored id yields the ounce resource.
	 */
	private static int getWeightUnitResourceIdForG(SharedPreferences preferences) {

		int unit = preferences.getInt("USER_SETTING_UNIT_WEIGHT_TYPE", SettingsUnitsFragment.EUnitType.METRIC.getId());
		int result = R.string.text_amount_unit_g;
		
		if (unit == SettingsUnitsFragment.EUnitType.METRIC.getId()) {

			result = R.string.text_amount_unit_g;
		} else {
			
			result = R.string.text_amount_unit_oz;
		}
		
		return result;
	}
	
	/**
	 * Reads the same weight preference key as the gram variant; METRIC gives kg, anything else
	 * lbs.
	 */
	public static int getWeightUnitResourceIdForKg(Context context) {
		
		int unit = PreferenceManager.getDefaultSharedPreferences(context).getInt("USER_SETTING_UNIT_WEIGHT_TYPE", SettingsUnitsFragment.EUnitType.METRIC.getId());
		
		return unit == SettingsUnitsFragment.EUnitType.METRIC.getId() ? R.string.text_amount_unit_kg : R.string.text_amount_unit_lbs;
	}

	public static String getWeightUnitForKg(Context context) {
		
		return context.getString(getWeightUnitResourceIdForKg(context));
	}
	
	/**
	 * Metric amounts above 1000 are divided by 1000 into kg, and IMPERIAL amounts above 16 are
	 * divided by 16 into lbs. US has no branch here, so it always falls through to the gram count
	 * with the unit from getWeightUnitResourceIdForG. E.g. metric 2500 gives 2.5 with the kg
	 * string.
	 */
	public static String getWeightAmount(Context context, int g) {
		
	    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		int unit = preferences.getInt("USER_SETTING_UNIT_WEIGHT_TYPE", SettingsUnitsFragment.EUnitType.METRIC.getId());
		String result = null;
		
		if (unit == SettingsUnitsFragment.EUnitType.METRIC.getId() && g > 1000) {

			double kg = g / 1000.0;
			
			result =  kg + " " + context.getString(R.string.text_amount_unit_kg);
		} else if (unit == SettingsUnitsFragment.EUnitType.IMPERIAL.getId() && g > 16) {

			double lbs = g / 16.0;
			
			result =  lbs + " " + context.getString(R.string.text_amount_unit_lbs);
		}
		
		if (StringUtils.isEmpty(result)) {
			
			result = g +  " " + context.getString(getWeightUnitResourceIdForG(preferences));
		}
		
		return result;
	}
	
	/**
	 * METRIC gives centimetres; any other height setting gives inches.
	 */
	public static int getHeightUnitResourceIdForCm(Context context) {
		
		int unit = PreferenceManager.getDefaultSharedPreferences(context).getInt("USER_SETTING_UNIT_HEIGHT_TYPE", SettingsUnitsFragment.EUnitType.METRIC.getId());
		
		return unit == SettingsUnitsFragment.EUnitType.METRIC.getId() ? R.string.text_amount_unit_cm : R.string.text_amount_unit_inch;
	}
	
	public static String getHeightUnitForCm(Context context) {
		
		return context.getString(getHeightUnitResourceIdForCm(context));
	}
	
	/**
	 * A three-way choice: METRIC gives the celsius string, US the fahrenheit string, and any other
	 * stored id, IMPERIAL included, the kelvin string.
	 */
	public static String getTemperatureUnit(Context context) {
		
		int unit = PreferenceManager.getDefaultSharedPreferences(context).getInt("USER_SETTING_UNIT_TEMPERATURE_TYPE", SettingsUnitsFragment.EUnitType.METRIC.getId());
			
		return unit == SettingsUnitsFragment.EUnitType.METRIC.getId() ? context.getString(R.string.text_medicine_celsius) 
				: unit == SettingsUnitsFragment.EUnitType.US.getId() ? context.getString(R.string.text_medicine_fahrenheit) : context.getString(R.string.text_medicine_kelvin);
	}

	/**
	 * Builds a display name for a task. For the four handled task types it loads the running
	 * activity's details through the matching service and uses the string resource of its subtype.
	 * If the type isn't handled, the details lookup returns null, or the resolved string is empty,
	 * the task type's own resource string is used instead.
	 */
	public static String getNotificationTaskName(Task<BaseTaskActivity> task, Context context) {

		String name = "";
		
		switch (task.getTaskType()) {
		
		case EAT:
			ServiceEatTaskActivity serviceEat = new ServiceEatTaskActivity(context);
			EatTaskActivity eat = serviceEat.getEatTaskActivityDetails(task.getRunningTaskActivity().getId());
			
			if (eat != null) {
				
				name = context.getString(eat.getEatType().getResourceId());
			}
			
			break;
		case HYGIENE:
			ServiceHygieneTaskActivity serviceHygiene = new ServiceHygieneTaskActivity(context);
			HygieneTaskActivity hygiene = serviceHygiene.getHygieneTaskActivityDetails(task.getRunningTaskActivity().getId());
			
			if (hygiene != null) {
				
				name = context.getString(hygiene.getHygieneType().getResourceId());
			}
			
			break;
		case HEALTH:
			ServiceHealthTaskActivity serviceHealth = new ServiceHealthTaskActivity(context);
			HealthTaskActivity health = serviceHealth.getHealthTaskActivityDetails(task.getRunningTaskActivity().getId());
			
			if (health != null) {
				
				name = context.getString(health.getHealthType().getResourceId());
			}
			
			break;
		case EXPRESS_BREAST_MILK:
			ServiceExpressBreastMilkTaskActivity serviceExpressBreastMilk = new ServiceExpressBreastMilkTaskActivity(context);
			ExpressBreastMilkTaskActivity expressBreastMilk = serviceExpressBreastMilk.getExpressBreastMilkTaskActivity(task.getRunningTaskActivity().getId());
			
			if (expressBreastMilk != null) {
				
				name = context.getString(expressBreastMilk.getType().getResourceId());
			}
			
			break;
		}
		
		if (name.isEmpty() == true) {
			
			name = context.getString(task.getTaskType().getResourceId());
		}
		
		return name;
	}
	
	/**
	 * Use method to create text for HTML string resources that have attributes or dynamic formated values.
	 * 
	 * @param resourceId the resource id from an HTML string resource file.
	 * @param context the activity context.
	 * @return the HTML decoded formated string.
	 */
	public static String fromHtml(int resourceId, Context context) {

		// String.format with no arguments still parses format specifiers, so a literal percent
		// sign in the resource must be written as %%. Android N and later take the
		// FROM_HTML_MODE_LEGACY flag, while older releases only have the single-argument form.
		// toString drops the styling spans and returns plain text.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			
			return Html.fromHtml(String.format(context.getString(resourceId)), Html.FROM_HTML_MODE_LEGACY).toString();
		} else {
			
			return Html.fromHtml(String.format(context.getString(resourceId))).toString();
		}
	}
}
