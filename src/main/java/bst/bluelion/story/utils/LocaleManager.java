/*
 * Switches the app language by building a Locale from a language code, applying it to the process
 * default and the given context's resources, and returning a context configured with it for
 * attachBaseContext.
 */
package bst.bluelion.story.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the language saved in the "locale" preference to a context's resources.
 */
public class LocaleManager {

    public static Context setLocale(Context context) {
        return updateResources(context, Helpers.getLocale(context));
    }

    /**
     * Takes an explicit code instead of the saved one; this method stores nothing, and setLocale
     * reads the saved value.
     */
    public static Context setNewLocale(Context context, String language) {
        return updateResources(context, language);
    }

    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        // Also changes the process-wide default Locale used for formatting.
        Locale.setDefault(locale);
        Resources res = context.getResources();
        // Copied so the live configuration changes only through updateConfiguration below.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
        return context.createConfigurationContext(config);
    }
}
