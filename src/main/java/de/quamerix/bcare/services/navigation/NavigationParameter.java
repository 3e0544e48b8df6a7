/*
 * Builds typed key-value parameters for navigation. Static factories pair a fixed extras key with
 * a value and return one of four subclasses, and each subclass turns itself into a one-entry
 * Bundle using the matching put method. Callers attach these to a NavigationTo with add.
 * NavigationService.Navigation.go then merges each parameter's bundle into the outgoing Intent,
 * except for the file URI and MediaStore.EXTRA_OUTPUT keys, which go handles itself by reading the
 * raw key and value.
 */
package de.quamerix.bcare.services.navigation;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quamerix.bcare.activities.SettingsActivity;
import de.quamerix.bcare.activities.constants.EReminderType;
import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.model.Child;

/**
 * Holds one immutable key and value; getKey and getValue are protected, so Navigation, in the same
 * package, reads them directly when it needs to bypass getBundle.
 */
public abstract class NavigationParameter<Value> {

    private final Value value;
    private final String key;

    public NavigationParameter(@NonNull final String key, final Value value) { // NOSONAR
        this.value = value;
        this.key = key;
    }

    protected String getKey() {
        return key;
    }

    protected Value getValue() {
        return value;
    }

    public abstract Bundle getBundle();

    public static NavigationParameterInteger childId(final int id) {
        return new NavigationParameterInteger("de.quamerix.bcare.activities.constants.child_id", id);
    }

    /**
     * Both overloads write the same key, so a receiver reads the child id the same way whichever
     * overload the caller used.
     */
    public static NavigationParameterInteger childId(final Child child) {
        return new NavigationParameterInteger("de.quamerix.bcare.activities.constants.child_id", child.getId());
    }

    public static NavigationParameterInteger childDiaryDayId(final int id) {
        return new NavigationParameterInteger("de.quamerix.bcare.activities.constants.child_diary_day_id", id);
    }

    public static NavigationParameterBoolean enableUpNavigation(final boolean id) {
        return new NavigationParameterBoolean("de.quamerix.bcare.activities.constants.enable_up_navigation", id);
    }

    public static NavigationParameterInteger cropImageToolbarColor(final int color) {
        return new NavigationParameterInteger("de.quamerix.bcare.activities.constants.crop_image_toolbar_color", color);
    }

    public static NavigationParameterInteger cropImageStatusbarColor(final int color) {
        return new NavigationParameterInteger("de.quamerix.bcare.activities.constants.crop_image_statusbar_color", color);
    }

    public static NavigationParameterInteger aspectX(final int aspect) {
        return new NavigationParameterInteger("de.quamerix.bcare.activities.constants.crop_image_aspect_x", aspect);
    }

    public static NavigationParameterInteger aspectY(final int aspect) {
        return new NavigationParameterInteger("de.quamerix.bcare.activities.constants.crop_image_aspect_y", aspect);
    }

    public static NavigationParameterString cropImageName(final String name) {
        return new NavigationParameterString("de.quamerix.bcare.activities.constants.crop_image_name", name);
    }

    /**
     * Returns null instead of a parameter when no task id is given; NavigationTo.add drops null,
     * so the result can be passed straight into add. It shares the task id key with taskId.
     */
    @Nullable
    public static NavigationParameterInteger runningTaskId(@Nullable final Integer taskId) {
        if (taskId != null) {
            return new NavigationParameterInteger("de.quamerix.bcare.activities.constants.task_id", taskId);
        }
        return null;
    }

    public static NavigationParameterInteger taskId(final int taskId) {
        return new NavigationParameterInteger("de.quamerix.bcare.activities.constants.task_id", taskId);
    }

    /**
     * The enum is sent as the int from its getId, not as the enum itself; alarmType and
     * settingsType follow the same pattern.
     */
    public static NavigationParameterInteger taskType(final ETaskType type) {
        return new NavigationParameterInteger("de.quamerix.bcare.activities.constants.task_type", type.getId());
    }

    public static NavigationParameterInteger alarmType(final EReminderType type) {
        return new NavigationParameterInteger("de.quamerix.bcare.activities.constants.alarm_type", type.getId());
    }

    /**
     * Keyed with MediaStore.EXTRA_OUTPUT, which Navigation.go recognises and rewrites into a
     * FileProvider URI with read and write grant flags instead of calling getBundle.
     */
    public static NavigationParameterExtra tmpFileUri(final Uri uri) {
        return new NavigationParameterExtra(MediaStore.EXTRA_OUTPUT, uri);
    }

    /**
     * Navigation.go matches this key and sets the URI as the Intent's data rather than as an
     * extra, converting non-content URIs through FileProvider first.
     */
    public static NavigationParameterExtra fileUri(final Uri uri) {
        return new NavigationParameterExtra("de.quamerix.bcare.activities.constants.file_uri", uri);
    }

    public static NavigationParameterInteger settingsType(final SettingsActivity.ESettingsType type) {
        return new NavigationParameterInteger("de.quamerix.bcare.activities.constants.settings_type", type.getId());
    }

    /**
     * putInt unboxes getValue, so the value has to be non-null, as the constructor annotation
     * requires.
     */
    public static class NavigationParameterInteger extends NavigationParameter<Integer> {

        public NavigationParameterInteger(@NonNull final String key, @NonNull final Integer value) {
            super(key, value);
        }

        @Override
        public Bundle getBundle() {
            // Capacity 1 because each parameter contributes exactly one entry; Intent.putExtras
            // later merges it, replacing any earlier extra with the same key.
            final Bundle bundle = new Bundle(1);
            bundle.putInt(getKey(), getValue());
            return bundle;
        }
    }

    public static class NavigationParameterBoolean extends NavigationParameter<Boolean> {

        public NavigationParameterBoolean(@NonNull final String key, @NonNull final Boolean value) {
            super(key, value);
        }

        @Override
        public Bundle getBundle() {
            final Bundle bundle = new Bundle(1);
            bundle.putBoolean(getKey(), getValue());
            return bundle;
        }
    }

    public static class NavigationParameterString extends NavigationParameter<String> {

        public NavigationParameterString(@NonNull final String key, @NonNull final String value) {
            super(key, value);
        }

        @Override
        public Bundle getBundle() {
            final Bundle bundle = new Bundle(1);
            bundle.putString(getKey(), getValue());
            return bundle;
        }
    }

    /**
     * Holds any Parcelable; the factories in this class use it only for Uri values.
     */
    public static class NavigationParameterExtra extends NavigationParameter<Parcelable> {

        public NavigationParameterExtra(@NonNull final String key, @NonNull final Parcelable value) {
            super(key, value);
        }

        @Override
        public Bundle getBundle() {
            final Bundle bundle = new Bundle(1);
            bundle.putParcelable(getKey(), getValue());
            return bundle;
        }
    }
}
