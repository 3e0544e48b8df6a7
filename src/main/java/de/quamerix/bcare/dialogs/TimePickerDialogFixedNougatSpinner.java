/*
 * Time picker dialog that, after normal construction, uses reflection to swap the TimePicker's
 * internal delegate for the spinner delegate, or for the clock delegate on API level 21. Both
 * constructors call fixSpinner with their time values, which must be applied again because the new
 * delegate starts fresh. After the swap it recolours the hour, minute and AM/PM number pickers and
 * tints their selection dividers. Any reflection failure is logged and leaves the picker as the
 * platform built it.
 */
package de.quamerix.bcare.dialogs;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import de.quamerix.bcare.base.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class TimePickerDialogFixedNougatSpinner extends TimePickerDialog {

    public TimePickerDialogFixedNougatSpinner(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {

        super(context, callBack, hourOfDay, minute, is24HourView);

        // The fix runs after super, so the dialog's TimePicker already exists when it is read by
        // reflection.
        fixSpinner(context, hourOfDay, minute, is24HourView);
    }

    public TimePickerDialogFixedNougatSpinner (Context context, int themeResId, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {

        super(context, themeResId, listener, hourOfDay, minute, is24HourView);

        fixSpinner(context, hourOfDay, minute, is24HourView);
    }

    private void fixSpinner(Context context, int hourOfDay, int minute, boolean is24HourView) {

        try {

            // fails (and skips the fix) if the internal styleable is not available
            Class.forName("com.android.internal.R$styleable").getField("TimePicker");

            // findField returns null when no field matches. The following get then throws, and the
            // outer catch logs it.
            Field mTimePicker = findField(TimePickerDialog.class, TimePicker.class, "mTimePicker");
            TimePicker mTimePickerInstance = (TimePicker) mTimePicker.get(this);

            Field mDelegate = findField(TimePicker.class,Class.forName("android.widget.TimePicker$TimePickerDelegate"), "mDelegate");
            Object mDelegateInstance = mDelegate.get(mTimePickerInstance);
            Class delegateClass;
            // API level 21 gets the clock delegate; every other level gets the spinner delegate.
            if (Build.VERSION.SDK_INT != 21)
                delegateClass = Class.forName("android.widget.TimePickerSpinnerDelegate");
            else
                delegateClass = Class.forName("android.widget.TimePickerClockDelegate");

            // When the picker already uses the wanted delegate, nothing is changed.
            if (mDelegateInstance.getClass() != delegateClass) {

                // Reset field
                mDelegate.set(mTimePickerInstance, null);
                // Removes the child views built by the old delegate before the new one is created.
                mTimePickerInstance.removeAllViews();

                Constructor classConstructor = delegateClass.getConstructor(TimePicker.class, Context.class, AttributeSet.class, int.class, int.class);
                classConstructor.setAccessible(true);
                // Arguments are the picker, the context, no attribute set, the default
                // timePickerStyle attribute and no style resource.
                Object timeInstance = classConstructor.newInstance(mTimePickerInstance, context, null, android.R.attr.timePickerStyle, 0);

                // Set new delegate for the TimePicker
                mDelegate.set(mTimePickerInstance, timeInstance);

                // The new delegate starts with its own defaults, so 24-hour mode, the
                // constructor's time and the dialog as change listener are applied again. For
                // example, hourOfDay 14 and minute 5 put 14:05 back on the new spinners.
                mTimePickerInstance.setIs24HourView(is24HourView);
                mTimePickerInstance.setCurrentHour(hourOfDay);
                mTimePickerInstance.setCurrentMinute(minute);
                mTimePickerInstance.setOnTimeChangedListener(this);

                setTimepickerTextColour(mTimePickerInstance);

                // A failure here only skips the divider tint; the text colours set above remain.
                try {

                    ColorStateList colorStateList=ColorStateList.valueOf(ContextCompat.getColor(mTimePickerInstance.getContext(), R.color.color_toolbar));

                    setPickerDivider(delegateClass.getDeclaredField("mMinuteSpinner"), timeInstance, colorStateList);
                    setPickerDivider(delegateClass.getDeclaredField("mHourSpinner"), timeInstance, colorStateList);
                    setPickerDivider(delegateClass.getDeclaredField("mAmPmSpinner"), timeInstance, colorStateList);

                } catch (Exception e) {

                    Log.w ("BCARE", e);
                }
            }

        }  catch (Exception ex) {

            Log.w("BCARE", ex);
        }
    }

    /**
     * Reads the NumberPicker held in the given delegate field, then its private selection divider
     * drawable, and tints that drawable with the given colour list. A missing field throws, and
     * the caller catches it.
     */
    private void setPickerDivider(Field field, Object object, ColorStateList colorStateList) throws Exception {

        field.setAccessible(true);
        Object spinner = field.get(object);
        NumberPicker mSpinner = (NumberPicker) spinner;
        Field selectionDivider = NumberPicker.class.getDeclaredField("mSelectionDivider");
        selectionDivider.setAccessible(true);
        Drawable selectionDividerDrawable = (Drawable) selectionDivider.get(mSpinner);
        selectionDividerDrawable = DrawableCompat.wrap(selectionDividerDrawable);
        DrawableCompat.setTintList(selectionDividerDrawable, colorStateList);
    }

    /**
     * Looks up a declared field by name. If it is absent, falls back to the first declared field
     * whose type equals expectedType, and returns null when neither exists. Only fields declared
     * on type itself are searched, not those of its superclasses.
     */
    private static Field findField(Class type, Class expectedType, String name) {

        try {

            Field f = type.getDeclaredField(name);
            f.setAccessible(true);

            return f;

        } catch (NoSuchFieldException e) {

            // Search for it if it wasn't found under the expected ivar name
            for (Field f : type.getDeclaredFields()) {

                if (f.getType() == expectedType) {
                    f.setAccessible(true);
                    return f;
                }
            }

            return null;
        }
    }

    private void setTimepickerTextColour(TimePicker picker) {

        Resources system = getContext().getResources();

        // Framework ids are resolved by name from the android package; getIdentifier yields 0 when
        // an id does not exist.
        int hour_numberpicker_id = system.getIdentifier("hour", "id", "android");
        int minute_numberpicker_id = system.getIdentifier("minute", "id", "android");
        int ampm_numberpicker_id = system.getIdentifier("amPm", "id", "android");

        NumberPicker hours_picker = (NumberPicker) picker.findViewById(hour_numberpicker_id);
        NumberPicker minutes_picker = (NumberPicker) picker.findViewById(minute_numberpicker_id);
        NumberPicker am_pm_picker = (NumberPicker) picker.findViewById(ampm_numberpicker_id);

        set_numberpicker_text_colour(hours_picker);
        set_numberpicker_text_colour(minutes_picker);
        set_numberpicker_text_colour(am_pm_picker);
    }

    private void set_numberpicker_text_colour(NumberPicker number_picker) {

        // The same colour goes to every child and to the wheel paint.
        int color = this.getContext().getResources().getColor(R.color.color_data_text_entry);
        final int count = number_picker.getChildCount();

        for(int i = 0; i < count; i++){

            View child = number_picker.getChildAt(i);

            // The paint colour is set before the EditText cast. A child that is not an EditText
            // therefore still gets the paint colour, and its ClassCastException is only logged
            // while the loop goes on.
            try{

                Field selectorWheelPaintField = number_picker.getClass().getDeclaredField("mSelectorWheelPaint");
                selectorWheelPaintField.setAccessible(true);

                ((Paint)selectorWheelPaintField.get(number_picker)).setColor(color);
                ((EditText)child).setTextColor(color);
                // Redraws so the new paint colour shows on the wheel.
                number_picker.invalidate();

            } catch(Exception e){

                Log.w("BCARE", e);
            }
        }
    }

}
