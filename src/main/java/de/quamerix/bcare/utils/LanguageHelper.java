/*
 * Chooses and applies the app's display language. updateLanguage(Context) reads the saved language
 * code from the default shared preferences and passes it to updateLanguage(String, Context). That
 * method falls back to another code when the saved one is not in LANGUAGE, writes the resulting
 * locale into the context's configuration and returns a wrapped context that uses it. The private
 * helpers branch on the platform version so that both the older single locale field and the newer
 * locale list of Configuration are read and written.
 */
package de.quamerix.bcare.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import de.quamerix.bcare.BCareApplication;
import de.quamerix.bcare.base.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageHelper
{
    public static class LanguageData
    {
        private String name;
        private String locale;

        public LanguageData(String name, String locale)
        {
            this.locale = locale;
            this.name = name;
        }

        public String getName()
        {
            return name;
        }

        public String getLocale()
        {
            return locale;
        }
    }

    private static String DE = "de_DE";
    private static String EN = "en_US";
    private static String RU = "ru_RU";
    private static String ZH_CN = "zh_CN";

    /**
     * Supported locale codes. updateLanguage checks membership by exact, case-sensitive string
     * equality, so "de" or "de_de" count as unsupported.
     */
    public static final List<String> LANGUAGE = new ArrayList<>();

    static
    {
        LANGUAGE.add(EN);
        LANGUAGE.add(DE);
        LANGUAGE.add(RU);
        LANGUAGE.add(ZH_CN);
    }

    public static ContextWrapper updateLanguage(String locale, Context context)
    {
        Configuration configuration = context.getResources().getConfiguration();

        // Unsupported codes fall back to the application's system locale, or to en_US when the
        // application object is of another type; the system locale is not itself checked against
        // LANGUAGE.
        if (!LANGUAGE.contains(locale))
        {
            if (context.getApplicationContext() instanceof BCareApplication)
            {
                String systemLocale = ((BCareApplication) context.getApplicationContext()).getSystemLocale().toString();
                Log.d("BCARE", "No localization found for \"" + locale + "\", using system locale!");
                locale = systemLocale;
            }
            else
            {
                locale = EN;
            }
        }
        // Compares in Locale.toString form, e.g. "de_DE". Only a code with exactly a language and
        // a country part changes the configuration; a code like "de" leaves it as it was.
        if (!getDefaultLocale(configuration).toString().equals(locale))
        {
            String[] parts = locale.split("_");
            if (parts.length == 2)
            {
                setDefaultLocale(configuration, new Locale(parts[0], parts[1]));
                // Before Android N the resources are updated in place; from N the change takes
                // effect only through the configuration context created below.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                {
                    context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            context = context.createConfigurationContext(configuration);
        }

        return new ContextWrapper(context);
    }

    private static Locale getDefaultLocale(Configuration configuration)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            return configuration.getLocales().get(0);
        }
        else
        {
            return configuration.locale;
        }
    }

    private static void setDefaultLocale(Configuration configuration, Locale locale)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            configuration.setLocale(locale);
        }
        else
        {
            configuration.locale = locale;
        }
    }

    /**
     * True only when the first locale of the activity's current configuration equals Locale.US;
     * en_GB gives false.
     */
    public static boolean isUSSystemLanguage(Activity activity)
    {
        Configuration configuration = activity.getResources().getConfiguration();
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            locale = configuration.getLocales().get(0);
        }
        else
        {
            locale = configuration.locale;
        }

        return Locale.US.equals(locale);
    }

    /**
     * A missing setting yields a code not in LANGUAGE, so the other overload takes its fallback
     * branch.
     */
    public static ContextWrapper updateLanguage(Context context)
    {
        SharedPreferences customPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String locale = customPrefs.getString("CURRENT_LANGUAGE", "");

        return updateLanguage(locale, context);
    }

    /**
     * Names are resolved through the given context, so they show in that context's current
     * language; the order matches LANGUAGE.
     */
    public static List<LanguageData> getLanguages(Context context)
    {
        List<LanguageData> languages = new ArrayList<>();
        languages.add(new LanguageData(context.getString(R.string.language_english), EN));
        languages.add(new LanguageData(context.getString(R.string.language_german), DE));
        languages.add(new LanguageData(context.getString(R.string.language_russia), RU));
        languages.add(new LanguageData(context.getString(R.string.language_chinese), ZH_CN));

        return languages;
    }
}
