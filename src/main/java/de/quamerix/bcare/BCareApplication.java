/*
 * Installs a crash handler as soon as the application object is constructed, and keeps the system
 * locale, taken in onCreate and replaced on each configuration change, for getSystemLocale.
 */
package de.quamerix.bcare;

import android.app.Application;
import android.content.res.Configuration;

import java.util.Locale;

public class BCareApplication extends Application {

    private Locale systemLocale;

    public BCareApplication() {
        // Runs in the constructor, before onCreate, so crashes during startup already reach the
        // log file.
        Thread.setDefaultUncaughtExceptionHandler(new BCareExceptionHandler());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setSystemLocale(Locale.getDefault());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        setSystemLocale(newConfig.locale);
    }

    public Locale getSystemLocale() {
        return systemLocale;
    }

    private void setSystemLocale(Locale locale) {
        this.systemLocale = locale;

    }


}
